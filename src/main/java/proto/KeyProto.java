/*
 * Plain mutable fields, set through static setters that each take the key to change. newBuilder
 * hands z_2 a fresh instance whose fields stay null until set.
 */
package proto;

import com.google.crypto.tink.shaded.protobuf.k_2;
import com.google.crypto.tink.shaded.protobuf.z_2;

// A serialized key: its type, its bytes and its output prefix.
public final class KeyProto {
    public String keyType;
    public k_2 value;
    public OutputPrefix outputPrefix;

    public static z_2 newBuilder() {
        return new z_2(new KeyProto());
    }

    public static void setKeyType(KeyProto key, String keyType) {
        key.keyType = keyType;
    }

    public static void setValue(KeyProto key, k_2 value) {
        key.value = value;
    }

    public static void setOutputPrefix(KeyProto key, OutputPrefix outputPrefix) {
        key.outputPrefix = outputPrefix;
    }
}
