// Stand-in for a shaded protobuf-lite class (the real one's members are not public): a message
// builder; c holds the message being built, f readies it for a change and c() gives it.
package com.google.crypto.tink.shaded.protobuf;

public class z_2 {
    public Object c;

    public z_2(Object message) {
        this.c = message;
    }

    public void f() {
    }

    public Object c() {
        return c;
    }
}
