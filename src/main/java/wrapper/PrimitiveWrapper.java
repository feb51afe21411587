/*
 * A single-method interface, so a lambda returning a class can implement it.
 */
package wrapper;

// Wraps primitives of one input class; KeyRegistry keys wrappers by that class.
public interface PrimitiveWrapper {
    Class<?> getInputClass();
}
