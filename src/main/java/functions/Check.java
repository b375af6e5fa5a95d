package functions;

public interface Check {
    Object check(Object value);
}
