package com.google.protobuf;

/** A lite message or its builder. */
public interface z1_2 {
}
