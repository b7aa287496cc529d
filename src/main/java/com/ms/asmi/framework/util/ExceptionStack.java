/*
 * List used as a stack of Throwables whose top is the last element; peek and pop return null
 * instead of throwing when it is empty.
 */
package com.ms.asmi.framework.util;

import java.util.ArrayList;

public class ExceptionStack extends ArrayList<Throwable> {

    public ExceptionStack() {
        super();
    }

    public ExceptionStack(int aCount) {
        super(aCount);
    }

    public void push(Throwable t) {
        this.add(t);
    }

    public Throwable peek() {
        if (!this.isEmpty())
            return this.get(this.size() - 1);
        return null;
    }

    public Throwable pop() {
        // Example: push a, push b, then three pops give b, a and null.
        if (!this.isEmpty())
            return this.remove(this.size() - 1);
        return null;
    }

    public boolean isThrowable() {
        return !this.isEmpty();
    }
}
