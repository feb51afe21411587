/*
 * Receives the reply to one channel message as a single object.
 */
package channel;

public interface ReplyListener {
    void onReply(Object reply);
}
