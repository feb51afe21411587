/*
 * The two output prefix kinds a key can carry.
 */
package proto;

public enum OutputPrefix {
    TINK, RAW
}
