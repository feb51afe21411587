/*
 * Told of each playing-state change; the boxed Boolean also allows null.
 */
package playback;

public interface StateListener {
    void setPlaying(Boolean playing);
}
