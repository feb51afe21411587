/*
 * parse ignores kind and casts value to B_2, so it works only for a factory holding one. Any other
 * value makes the cast throw ClassCastException.
 */
package serial;

import com.google.crypto.tink.shaded.protobuf.B_2;
import com.google.crypto.tink.shaded.protobuf.H_2;
import com.google.crypto.tink.shaded.protobuf.l_2;

// Kind 5 parses with the message it holds; kind 22 is a holder's callback and keeps its owner.
public final class SerializerFactory {
    public final int kind;
    public final Object value;

    public SerializerFactory(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public B_2 parse(l_2 bytes) throws H_2 {
        return ((B_2) value).parseFrom(bytes);
    }
}
