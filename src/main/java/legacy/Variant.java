/*
 * A single constant; the legacy counterpart of common.KeyVariant.
 */
package legacy;

public enum Variant {
    DEFAULT
}
