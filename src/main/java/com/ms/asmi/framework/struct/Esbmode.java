/*
 * Request settings map: besides the entries it inherits from the framework HashMap, it carries an
 * action code, a timeout, a retry flag, an alert level, a process prompt and a transaction status,
 * each with a getter and setter.
 */
package com.ms.asmi.framework.struct;

import com.ms.asmi.framework.util.HashMap;

public class Esbmode extends HashMap {
    public Esbmode() {
        super();
    }

    public Esbmode(int size) {
        super(size);
    }

    /**
     * 交易码
     */
    private String action;
    /**
     * 超时设置
     */
    private int timeout = 1000 * 60;
    /**
     * 是否重试
     */
    private boolean retry;
    /**
     * 告警类型
     */
    private Alerts alerts = Alerts.Default;
    /**
     * 请求提示
     */
    private Processprompt processprompt = Processprompt.Load;

    /**
     * Starts at Prompted_Wait; the other defaults are Alerts.Default, Processprompt.Load, a
     * timeout of 1000 * 60 = 60000, retry false and a null action.
     */
    private Transstatus transstatus = Transstatus.Prompted_Wait;

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return this.action;
    }

    public Alerts getAlerts() {
        return alerts;
    }

    public void setAlerts(Alerts alerts) {
        this.alerts = alerts;
    }

    public Processprompt getProcessprompt() {
        return processprompt;
    }

    public void setProcessprompt(Processprompt processprompt) {
        this.processprompt = processprompt;
    }

    public Transstatus getTransstatus() {
        return transstatus;
    }

    public void setTransstatus(Transstatus transstatus) {
        this.transstatus = transstatus;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        // No range check; whatever value is given is what getTimeout returns.
        this.timeout = timeout;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }
}
