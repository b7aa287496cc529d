/*
 * Keeps one process-wide registry that maps a class key to an IReqAction and runs the registered
 * action against a ReqStream on request. Callers register with add before calling request; a key
 * with nothing registered makes request return false and do nothing.
 */
package com.ms.asmi.framework.facade;

import com.ms.asmi.framework.buffer.ReqStream;
import com.ms.asmi.framework.egi.IReqAction;

import java.util.HashMap;
import java.util.Map;

public class AppState {
    /**
     * volatile so the double-checked test in instance sees a fully built object once it reads a
     * non-null reference.
     */
    private static volatile AppState _instance;
    private Map<Class, IReqAction> reqActions = new HashMap<>();

    public static AppState instance() {
        if (_instance == null) {
            synchronized (AppState.class) {
                if (_instance == null) {
                    _instance = new AppState();
                }
            }
        }
        return _instance;
    }

    public void add(Class aClass, IReqAction reqAction) {
        reqActions.put(aClass, reqAction);
    }

    public IReqAction remove(Class aClass) {
        return reqActions.remove(aClass);
    }

    public IReqAction get(Class aClass) {
        return reqActions.get(aClass);
    }

    public boolean request(Class aClass, ReqStream reqStream) {
        IReqAction reqAction = get(aClass);
        if (reqAction != null) {
            reqAction.execute(reqStream);
            return true;
        }
        return false;
    }
}
