package dispatch;

public interface ListenerExecutor {
    void execute(Runnable command);
}
