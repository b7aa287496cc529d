package com.ms.asmi.framework.json;

import java.io.Writer;

/**
 * Json 文本输出的基类
 */
public class JsonWriter {
    /**
     * 'i' until the text is complete, then 'd'.
     */
    protected char mode;
    protected Writer writer;

    public JsonWriter(Writer w) {
        this.mode = 'i';
        this.writer = w;
    }
}
