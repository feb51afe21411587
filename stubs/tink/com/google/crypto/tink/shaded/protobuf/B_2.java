// Stand-in for a shaded protobuf-lite class (the real one's members are not public): the message
// that KeyRegistry.serializeKey sizes, writes and names in its error. Called members only.
package com.google.crypto.tink.shaded.protobuf;

import java.io.IOException;

public abstract class B_2 {
    /** The serialized size in bytes; the argument is unused here. */
    public abstract int c(Object schema);

    /** Writes the message to the output. */
    public abstract void g(p_2 output) throws IOException;

    /** Parses a message of this message's type from the bytes. */
    public abstract B_2 parseFrom(l_2 bytes) throws H_2;

    /** The text of the error thrown when writing to the given type fails. */
    public String d(String type) {
        return "Serializing " + getClass().getName() + " to a " + type + " threw an IOException (should never happen).";
    }
}
