/*
 * Subclasses supply the parser, the key type name and the output prefix. The factory map is stored
 * as passed, not copied, so later changes to a mutable map show through.
 */
package keymanager;

import com.google.crypto.tink.shaded.protobuf.B_2;

import java.util.Map;

import proto.OutputPrefix;

// A key type's manager: its parser, type name, output prefix and primitive factories by class.
public abstract class InternalKeyManager {
    public final Map<Class<?>, Object> primitiveFactories;

    protected InternalKeyManager(Map<Class<?>, Object> primitiveFactories) {
        this.primitiveFactories = primitiveFactories;
    }

    public abstract B_2 getParser();

    public abstract String getKeyType();

    public abstract OutputPrefix getOutputPrefix();
}
