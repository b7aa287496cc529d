/*
 * Framework Surestream whose namespace is a settable field, null until namespace(String) is
 * called.
 */
package com.ms.iportal.buffer;

public class Surestream extends com.ms.asmi.framework.buffer.Surestream {

    private String namespace;


    @Override
    public String namespace() {
        return namespace;
    }

    public void namespace(String ns) {
        namespace = ns;
    }
}
