/*
 * current is a single process-wide static slot; null means there is no session.
 */
package session;

import playback.StateListener;

// The audio session in use, if any, and who is told when its playing state changes.
public final class AudioSession {
    public static AudioSession current;
    public StateListener listener;
}
