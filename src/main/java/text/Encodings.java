package text;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Encodings {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public static final Charset primary = CHARSET;
    public static final Charset secondary = CHARSET;
}
