/*
 * JsonWriter backed by an in-memory StringWriter; toString gives the written text only while mode
 * is 'd', and null otherwise.
 */
package com.ms.asmi.framework.json;

import java.io.StringWriter;

public class JsonStringer extends JsonWriter {
    public JsonStringer() {
        super(new StringWriter());
    }

    public String toString() {
        return (this.mode == 'd') ? this.writer.toString() : null;
    }
}
