// Stand-in for a shaded protobuf-lite class (the real one's members are not public): an output that
// writes into a fixed array; d is its limit and e its position.
package com.google.crypto.tink.shaded.protobuf;

import java.io.IOException;

public class p_2 {
    private final byte[] buffer;
    public final int d;
    public int e;

    public p_2(byte[] buffer, int size) {
        this.buffer = buffer;
        this.d = size;
    }

    public void write(byte[] bytes) throws IOException {
        if (bytes.length > d - e) {
            throw new IOException("Out of space: " + bytes.length + " bytes, " + (d - e) + " left");
        }
        System.arraycopy(bytes, 0, buffer, e, bytes.length);
        e += bytes.length;
    }
}
