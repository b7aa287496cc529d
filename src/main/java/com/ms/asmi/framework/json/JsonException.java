package com.ms.asmi.framework.json;

/**
 * Json 解析、取值错
 */
public class JsonException extends Exception {
    private static final long serialVersionUID = 1L;

    public JsonException(Throwable cause) {
        // Reuses the cause's message, so callers see the underlying org.json text.
        super(cause.getMessage(), cause);
    }
}
