/*
 * Takes a raw message buffer and answers through a reply callback.
 */
package channel;

import java.nio.ByteBuffer;

import messaging.ReplyCallback;

public interface BinaryHandler {
    void onMessage(ByteBuffer message, ReplyCallback reply);
}
