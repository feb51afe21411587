/*
 * A single constant, DEFAULT, the only non-null variant available.
 */
package common;

public enum KeyVariant {
    DEFAULT
}
