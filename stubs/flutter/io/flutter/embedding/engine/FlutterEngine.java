// Stand-in for the Flutter embedding's FlutterEngine (the Flutter engine is not here): it only
// holds the messenger that the app's method channels use.
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    private final BinaryMessenger dartExecutor = new BinaryMessenger();

    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }
}
