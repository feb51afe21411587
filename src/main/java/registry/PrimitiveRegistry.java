/*
 * Two HashMaps with no locking: constructors keyed by PrimitiveKey, wrappers by input class.
 */
package registry;

import java.util.HashMap;
import java.util.Map;

import wrapper.PrimitiveWrapper;

public final class PrimitiveRegistry {
    public final Map<PrimitiveKey, PrimitiveConstructor> constructors = new HashMap<>();
    public final Map<Class<?>, PrimitiveWrapper> wrappers = new HashMap<>();
}
