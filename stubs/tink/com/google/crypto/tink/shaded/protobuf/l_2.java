// Stand-in for a shaded protobuf-lite class (the real one's members are not public): an immutable
// run of bytes.
package com.google.crypto.tink.shaded.protobuf;

public class l_2 {
    private final byte[] bytes;

    public l_2(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }
}
