// Stand-in for the UI engine's channel API: how a channel answers a method call.
package reply;

public interface MethodResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
