package com.google.gson.internal;

/** Creates an instance of the type it was made for. */
public interface k_2<T> {
    T x();
}
