/*
 * Answers a pending call either with a result or with an error code, message and details.
 */
package reply;

import channel.ChannelResult;

public interface PendingReply extends ChannelResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);
}
