/*
 * concat delegates to Kotlin's stringPlus, so a null text or value appears as "null".
 */
package text;

public final class StringHelper {
    public static String concat(String text, Object value) {
        return kotlin.jvm.internal.Intrinsics.stringPlus(text, value);
    }
}
