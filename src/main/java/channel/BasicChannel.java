/*
 * Receives a decoded message and answers it through the given reply listener.
 */
package channel;

public interface BasicChannel {
    void handle(Object message, ReplyListener reply);
}
