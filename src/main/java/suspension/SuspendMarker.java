/*
 * A single constant that can be compared by identity with ==.
 */
package suspension;

public enum SuspendMarker {
    COROUTINE_SUSPENDED
}
