/*
 * Starts the activity through the Flutter test class and checks that the method channel is set,
 * that getSubnetPrefix answers "0.0.0" here, and that an unknown method gets "not implemented".
 */
package com.quadalia.version2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndAnswersTheChannel() {
        Flutter flutter = new Flutter().start();
        assertNotNull(MainActivity.methodChannel);
        assertEquals("0.0.0", flutter.call("getSubnetPrefix"));
        assertEquals("not implemented", flutter.call("noSuchMethod"));
    }
}
