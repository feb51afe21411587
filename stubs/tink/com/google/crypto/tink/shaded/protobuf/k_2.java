// Stand-in for a shaded protobuf-lite class (the real one's members are not public): a run of bytes
// made from an array.
package com.google.crypto.tink.shaded.protobuf;

public class k_2 extends l_2 {
    public k_2(byte[] bytes) {
        super(bytes);
    }
}
