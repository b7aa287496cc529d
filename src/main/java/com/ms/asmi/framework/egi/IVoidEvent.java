/*
 * Declares a single no-argument callback, onRuntime, that returns nothing.
 */
package com.ms.asmi.framework.egi;

public interface IVoidEvent {

    void onRuntime();
}
