/*
 * Converts channel messages to and from their byte buffer form.
 */
package channel;

import java.nio.ByteBuffer;

public interface MessageCodec {
    Object decodeMessage(ByteBuffer message);

    ByteBuffer encodeMessage(Object message);
}
