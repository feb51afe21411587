/*
 * Controls an AudioTrack's output level and shuts down its playback thread. setVolume clamps the
 * level and applies per-channel gains to the track; stop clears running, waits for the play
 * thread, notifies the current session, then stops the track.
 */
package app.audio;

import android.media.AudioTrack;

import playback.StateListener;
import session.AudioSession;

public final class AudioTrackPlayer {
  public AudioTrack audioTrack;
  public StateListener stateListener;
  public float leftGain;
  public int channelCount;
  public Thread playThread;
  public boolean running;
  public float rightGain;
  public int sampleRate;
  public float volume;
  public float volumeDb;
  public boolean muted;

  /**
   * Level is clamped to 0..1, so 0.5 gives about -6.02 dB and anything below 1e-6 gives -120. Each
   * side gets its gain times the clamped level; with updateDb false, volumeDb keeps its previous
   * value.
   */
  public final void setVolume(float level, boolean updateDb) {
    float max = Math.max(0.0f, Math.min(1.0f, level));
    this.volume = max;
    if (updateDb) {
      this.volumeDb = max >= 1e-06f ? (float) Math.log10(max) * 20.0f : -120.0f;
    }
    AudioTrack audioTrack2 = this.audioTrack;
    if (audioTrack2 != null) {
      audioTrack2.setStereoVolume(this.leftGain * max, this.rightGain * max);
    }
  }

  public final void stop() {
    Thread thread = this.playThread;
    if (thread == null) {
      return;
    }
    this.running = false;
    try {
      // join blocks until the play thread ends; an interrupt is only printed and the shutdown goes
      // on.
      thread.join();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    if (AudioSession.current != null && AudioSession.current.listener != null) {
      AudioSession.current.listener.setPlaying(Boolean.FALSE);
    }
    this.playThread = null;
    AudioTrack audioTrack2 = this.audioTrack;
    if (audioTrack2 != null) {
      audioTrack2.stop();
    }
  }
}
