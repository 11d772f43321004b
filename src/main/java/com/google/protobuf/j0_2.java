package com.google.protobuf;

/**
 * Builder of a lite message. It edits instance in place; after build() the next mutator copies it
 * first (copyOnWrite), so a built message never changes.
 */
public abstract class j0_2 implements z1_2 {
    protected final o0_2 defaultInstance;
    protected o0_2 instance;
    protected boolean isBuilt;

    protected j0_2(o0_2 defaultInstance) {
        this.defaultInstance = defaultInstance;
        this.instance = defaultInstance.copy();
    }

    protected final void copyOnWrite() {
        if (isBuilt) {
            instance = instance.copy();
            isBuilt = false;
        }
    }

    public o0_2 build() {
        isBuilt = true;
        return instance;
    }
}
