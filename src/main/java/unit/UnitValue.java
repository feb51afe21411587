/*
 * A single-constant enum whose only value is INSTANCE.
 */
package unit;

public enum UnitValue {
    INSTANCE
}
