/*
 * Static wrappers over Kotlin standard-library calls; listOf returns an immutable list holding
 * just the given element.
 */
package common;

import java.util.List;

public final class Helpers {
    // Throws the failure a coroutine resumed with, if it resumed with one.
    public static void throwOnFailure(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }

    public static <T> List<T> listOf(T element) {
        return kotlin.collections.CollectionsKt.listOf(element);
    }
}
