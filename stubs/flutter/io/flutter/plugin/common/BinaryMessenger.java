// Stand-in for Flutter's BinaryMessenger (the Flutter engine is not here): it keeps each channel's
// handler by channel name, so the Flutter side can send a call, and hands what the app invokes to
// the Flutter side's handler, when one is set.
package io.flutter.plugin.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A class with public fields here; Flutter's BinaryMessenger is an interface that sends encoded
 * byte messages.
 */
public class BinaryMessenger {
    public final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    public volatile MethodChannel.MethodCallHandler flutter;
}
