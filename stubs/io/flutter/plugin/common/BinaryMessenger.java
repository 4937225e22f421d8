package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the Flutter engine's messenger (the Flutter embedding is not served here). It joins
 * the platform's channels to the Dart side in the same process and thread: the Dart side (the
 * example, the tests) calls a method channel's handler and gets its Result, listens on an event
 * channel, and receives the calls that the platform makes with MethodChannel.invokeMethod.
 */
public class BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> methodCallHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private final Map<String, Consumer<MethodCall>> dartReceivers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        methodCallHandlers.put(channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    void sendToDart(String channel, MethodCall call) {
        Consumer<MethodCall> receiver = dartReceivers.get(channel);
        if (receiver != null) {
            receiver.accept(call);
        }
    }

    /** Dart side: calls a method on a channel; a channel without handler answers not-implemented. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodCallHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    /** Dart side: starts listening on an event channel. */
    public void listen(String channel, EventChannel.EventSink events) {
        streamHandlers.get(channel).onListen(null, events);
    }

    /** Dart side: receives the platform's method calls on a channel. */
    public void setDartReceiver(String channel, Consumer<MethodCall> receiver) {
        dartReceivers.put(channel, receiver);
    }
}
