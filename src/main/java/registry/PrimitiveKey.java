/*
 * A value type for map lookups: equals and hashCode both use the two classes, so keys built from
 * the same pair find the same entry. toString gives text such as "String with primitive type:
 * Integer".
 */
package registry;

import java.util.Objects;

// Map key for a constructor: the key type and the primitive type it makes.
public final class PrimitiveKey {
    public final Class<?> keyType;
    public final Class<?> primitiveType;

    public PrimitiveKey(Class<?> keyType, Class<?> primitiveType) {
        this.keyType = keyType;
        this.primitiveType = primitiveType;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PrimitiveKey && ((PrimitiveKey) other).keyType.equals(keyType)
                && ((PrimitiveKey) other).primitiveType.equals(primitiveType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(keyType, primitiveType);
    }

    @Override
    public String toString() {
        return keyType.getSimpleName() + " with primitive type: " + primitiveType.getSimpleName();
    }
}
