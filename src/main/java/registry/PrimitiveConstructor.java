/*
 * Not final, so it can be subclassed; both classes are fixed at construction and not checked for
 * null.
 */
package registry;

// Makes primitives of one type from keys of one type.
public class PrimitiveConstructor {
    public final Class<?> keyType;
    public final Class<?> primitiveType;

    public PrimitiveConstructor(Class<?> keyType, Class<?> primitiveType) {
        this.keyType = keyType;
        this.primitiveType = primitiveType;
    }
}
