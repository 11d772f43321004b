package com.google.protobuf;

/** Base of the lite messages: a builder edits its own copy of one (see j0_2). */
public abstract class o0_2 implements z1_2 {
    /** A new instance with the same field values, for a builder to change. */
    protected abstract o0_2 copy();
}
