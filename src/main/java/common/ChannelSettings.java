/*
 * An immutable pair; both fields are set once and neither is checked for null.
 */
package common;

import channel.MessageCodec;

// A message channel's name and the codec for its messages.
public final class ChannelSettings {
    public final String name;
    public final MessageCodec codec;

    public ChannelSettings(String name, MessageCodec codec) {
        this.name = name;
        this.codec = codec;
    }
}
