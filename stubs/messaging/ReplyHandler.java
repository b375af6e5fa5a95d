// Stand-in for the UI engine's channel API: what takes the engine's reply to a message.
package messaging;

public interface ReplyHandler {
    void onReply(Object reply);
}
