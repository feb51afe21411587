package com.quadalia.version2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndAnswersTheChannel() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(MainActivity.methodChannel);
        List<Object> replies = new ArrayList<>();
        MethodChannel.Result result = new MethodChannel.Result() {
            public void success(Object value) { replies.add(value); }
            public void error(String code, String message, Object details) { replies.add(code); }
            public void notImplemented() { replies.add("notImplemented"); }
        };
        MethodChannel channel = MainActivity.methodChannel;
        channel.messenger.handlers.get(channel.name).onMethodCall(new MethodCall("getSubnetPrefix", null), result);
        channel.messenger.handlers.get(channel.name).onMethodCall(new MethodCall("noSuchMethod", null), result);
        assertEquals(List.of("0.0.0", "notImplemented"), replies);
    }
}
