/*
 * Receives a reply as a byte buffer, still in encoded form.
 */
package messaging;

import java.nio.ByteBuffer;

public interface ReplyCallback {
    void reply(ByteBuffer reply);
}
