/*
 * Holds its values as given; keySize is a boxed Integer and may be null.
 */
package common;

// A key size with its variant.
public final class KeyParameters {
    public final Integer keySize;
    public final KeyVariant variant;

    public KeyParameters(Integer keySize, KeyVariant variant) {
        this.keySize = keySize;
        this.variant = variant;
    }
}
