/*
 * Declares no fields or methods, so an instance carries no state.
 */
package support;

public final class KeyFactoryHolder {
}
