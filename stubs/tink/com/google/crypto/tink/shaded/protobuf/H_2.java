// Stand-in for a shaded protobuf-lite class (the real one's members are not public): the exception
// thrown when bytes do not parse as the expected message.
package com.google.crypto.tink.shaded.protobuf;

import java.io.IOException;

public class H_2 extends IOException {
    public H_2(String message) {
        super(message);
    }
}
