// Stand-in for the UI engine's channel API: what takes the method calls of a channel.
package messaging;

import calls.MethodCall;
import reply.MethodResult;

public interface CallHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
