package channel;

// Where a relay's reply goes.
public interface ChannelResult {
}
