/*
 * Static helpers that let the given activity appear above the lock screen and turn the screen on.
 */
package app.alarm;

import com.quadalia.version2.MainActivity;

public abstract class ActivityWindowFlags {
    public static void showOverLockScreen(MainActivity mainActivity) {
        mainActivity.setShowWhenLocked(true);
    }

    public static void enableTurnScreenOn(MainActivity mainActivity) {
        mainActivity.setTurnScreenOn(true);
    }
}
