// Stand-in for Flutter's MethodChannel (the Flutter engine is not here): the app's handler is kept
// in the messenger under the channel's name, and invokeMethod hands the call to the Flutter side.
package io.flutter.plugin.common;

public class MethodChannel {
    public final BinaryMessenger messenger;
    public final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.handlers.put(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /**
     * Calls the Flutter side at once, on the caller's thread, and drops the call when none is set;
     * Flutter's channel encodes it and sends it as an asynchronous message.
     */
    public void invokeMethod(String method, Object arguments, Result callback) {
        MethodCallHandler flutter = messenger.flutter;
        if (flutter != null) {
            flutter.onMethodCall(new MethodCall(method, arguments), callback);
        }
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
