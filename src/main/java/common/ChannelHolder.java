/*
 * The queue is concurrent, so configurations can be added and removed from different threads
 * without locking.
 */
package common;

import config.GenerationConfig;

import java.util.concurrent.ConcurrentLinkedQueue;

// The configurations sent and not yet answered, and the callback installed on the holder.
public final class ChannelHolder {
    public final ConcurrentLinkedQueue<GenerationConfig> configurations = new ConcurrentLinkedQueue<>();
    public Object callback;
}
