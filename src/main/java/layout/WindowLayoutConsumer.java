package layout;

public interface WindowLayoutConsumer {
    void accept(WindowLayoutInfo info);
}
