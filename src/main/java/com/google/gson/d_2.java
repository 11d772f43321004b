package com.google.gson;

/** Gson could not create or read an object (I/O-level failure); the message says what. */
public final class d_2 extends JsonParseException {
    public d_2(String message) {
        super(message);
    }
}
