package json.stream;

import java.io.IOException;

public final class JsonStreamException extends IOException {
    private static final long serialVersionUID = 1;

    public JsonStreamException(String message) {
        super(message);
    }

    public JsonStreamException(String message, Throwable cause) {
        // initCause may run only once, and this superclass constructor sets no cause.
        super(message);
        initCause(cause);
    }

    public JsonStreamException(Throwable cause) {
        // The message stays null; only the cause is recorded.
        initCause(cause);
    }
}
