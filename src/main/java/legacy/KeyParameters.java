/*
 * Same shape as common.KeyParameters, but its variant comes from legacy.Variant.
 */
package legacy;

// A key size with its legacy variant.
public final class KeyParameters {
    public final Integer keySize;
    public final Variant variant;

    public KeyParameters(Integer keySize, Variant variant) {
        this.keySize = keySize;
        this.variant = variant;
    }
}
