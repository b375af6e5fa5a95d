// Stand-in for the UI engine's channel API: told whether the engine handled a key event.
package keys;

public interface KeyEventCallback {
    void onHandled(boolean handled);
}
