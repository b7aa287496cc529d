/*
 * Defines the framework's runtime exception, whose text comes from numbered codes. Public static
 * fields starting with an underscore hold message templates; translates files each one under its
 * bare code in one shared map and rewrites the field to that code. Constructors take a code and
 * arguments: Throwables go onto an ExceptionStack, which comes from an ISurestream when one is
 * given, and the rest fill the template to form the remark. The getters prefer the remark, then
 * the template, then the raw code.
 */
package com.ms.asmi.framework.exception;

import com.ms.asmi.framework.egi.ISurestream;
import com.ms.asmi.framework.util.ExceptionStack;
import com.ms.asmi.framework.util.Validate;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 组件开发运行错误异常
 */
public class RException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * 成功
     */
    public static String _000000 = "{0}";
    /**
     * 处理原因错.
     */
    public static String _999999 = "{0}";
    /**
     * Its {0} template makes the first non-Throwable argument the whole message, e.g. new
     * RException(RException._999998, "text", e) gives the remark "text".
     */
    public static String _999998 = "{0}";

    /*组件与key翻译对照表*/
    protected final static Map<String, String> translates = new HashMap<>();

    static {
        // Registers this class's codes before any code field is read. Each public field starting
        // with '_' has its text stored in translates under its name without the underscore, and
        // the field is rewritten to that code, so RException._999999 then reads "999999". The
        // instance only supplies the class; the fields are static.
        RException.translates(new RException(""));
    }

    /**
     * Reads public fields, inherited ones included. A code already mapped is skipped, so a
     * duplicate keeps the first template and its field is not rewritten.
     */
    public static void translates(Object object) {
        Field[] fields = object.getClass().getFields();
        if (fields != null) {
            try {
                for (Field field : fields) {
                    field.setAccessible(true);
                    Object tmp = field.get(object);
                    if (field.getName().charAt(0) == '_') {
                        String key = field.getName().substring(1);
                        if (!RException.translates.containsKey(key)) {
                            RException.translates.put(key, tmp.toString());
                            field.set(object, key);
                        }
                    }
                }
            } catch (Exception e) {
                throw new RException(RException._999999, "处理原因码错，", e);
            }
        }
    }

    /**
     * When set, the stack comes from it, so errors collect on the surestream.
     */
    private ISurestream surestream;

    ExceptionStack exceptionStack;
    protected String key;

    private Throwable targetException;

    /**
     * Formatted text; when non-null it wins over the template in getMessage, getReason and
     * getRemark.
     */
    protected String remark;

    public RException(String message) {
        super(message);
        this.key = message;
    }

    public RException(ISurestream surestream, String key, Object... args) {
        super(key);
        this.surestream = surestream;
        if (this.surestream != null) {
            this.exceptionStack = surestream.exceptionStack();
        }
        this.key = key;
        // Unregistered key with exactly one argument: the key is the text itself, and the argument
        // supplies the remark, either a Throwable's message or any other value's toString.
        if (!RException.translates.containsKey(key) && args != null && args.length == 1) {
            if (args[0] instanceof Throwable) {
                Throwable e = (Throwable) args[0];
                this.targetException = e;

                if (e instanceof RException) {

                    // A chained RException shares its stack, which then holds the cause before
                    // this.
                    if (this.exceptionStack == null) {
                        this.exceptionStack = ((RException) e).exceptionStack();
                    }
                    this.exceptionStack.push(this.targetException);
                    this.exceptionStack.push(this);
                } else {
                    if (this.exceptionStack == null) {
                        this.exceptionStack = new ExceptionStack(1);
                    }
                    this.exceptionStack.push(this.targetException);
                    this.exceptionStack.push(this);
                }
                this.remark = this.targetException.getMessage();
            } else {
                this.remark = args[0].toString();
            }
        } else if (args != null && args.length > 0) {
            List<Object> argsfilter = new LinkedList<>();
            for (Object obj : args) {
                if (obj instanceof Throwable) {
                    Throwable e = (Throwable) obj;
                    this.targetException = e;
                    if (e instanceof RException) {
                        if (this.exceptionStack == null) {
                            this.exceptionStack = ((RException) e).exceptionStack();
                        }
                        this.exceptionStack.push(this.targetException);

                    } else {
                        if (this.exceptionStack == null) {
                            this.exceptionStack = new ExceptionStack(1);
                        }
                        this.exceptionStack.push(this.targetException);
                    }
                } else {
                    argsfilter.add(obj);
                }
            }
            // Pushed once after all causes, only when a Throwable or the surestream supplied a
            // stack.
            if (this.exceptionStack != null) {
                this.exceptionStack.push(this);
            }
            Object[] array = argsfilter.toArray(new Object[0]);
            this.remark = format(key, array);
        }
    }

    public RException(String key, Object... args) {
        this((ISurestream) null, key, args);
    }


    /**
     * With no remark, e.g. new RWarn(RWarn._999796), the registered template is returned; an empty
     * or missing one falls back to the raw message.
     */
    @Override
    public String getMessage() {
        String mes = super.getMessage();
        if (this.remark != null) {
            return this.remark;
        }
        String val = RException.translates.get(mes);
        return Validate.isEmpty(val) ? mes : val;
    }

    /**
     * 详细错误消息
     */
    public String getReason() {
        // Gives "code:text", e.g. "999796:" plus the template, or the code twice when nothing is
        // registered.
        String mes = super.getMessage();
        if (this.remark != null) {
            return mformat("{0}:{1}", mes, this.remark);
        }
        String val = RException.translates.get(mes);
        return mformat("{0}:{1}", mes, val != null ? val : mes);
    }

    /**
     * Values become Strings first so MessageFormat does not apply locale formatting: 12345 stays
     * "12345", not "12,345"; null prints as "null".
     */
    private static String mformat(String pattern, Object... values) {
        List<String> params = new LinkedList<String>();
        for (Object p : values) {
            if (p == null) params.add(null);
            else if (p instanceof String) {
                params.add(p.toString());
            } else params.add(String.valueOf(p));
        }
        return MessageFormat.format(pattern, params.toArray());
    }

    public static String t(String key) {
        return RException.translates.get(key);
    }


    /**
     * The success code without arguments gives the fixed success text; an unknown code keeps only
     * the first argument through "{0}".
     */
    public static String format(String key, Object... args) {
        String value = RException.t(key);
        if (key.equals(RException._000000) && ((args == null || args.length == 0))) {
            return "成功";
        }

        return value != null ? RException.mformat(value, args) : RException.mformat("{0}", args);
    }

    public static Map<String, String> getTranslates() {
        return RException.translates;
    }


    /**
     * Unlike getMessage, returns the registered template even when it is empty.
     */
    public String getRemark() {
        if (this.remark == null) {
            if (RException.translates.containsKey(this.key)) {
                return RException.translates.get(this.key);
            } else {
                return this.key;
            }
        } else {
            return this.remark;
        }
    }

    public String getKey() {
        return this.key;
    }

    /**
     * Returns the cause, or this; a cause that is not an RException has its stack trace replaced
     * by getStackTrace's result.
     */
    public Throwable getTargetException() {
        Throwable throwable = this.targetException != null ? this.targetException : this;
        if (!(throwable instanceof RException)) {
            throwable.setStackTrace(this.getStackTrace(throwable));
        }

        return throwable;
    }

    /**
     * Prepends a frame whose method is the key and whose file slot holds the message: key "999998"
     * with frames [a, b] gives a frame of class "Error code " and method "999998" ahead of a and
     * b. A second call finds that frame and returns the trace as is, so repeated calls add no
     * more.
     */
    private StackTraceElement[] getStackTrace(Throwable throwable) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        if (throwable instanceof RException) {
            return stackTrace;
        }
        if (stackTrace != null) {
            List<StackTraceElement> elements = new ArrayList<>(stackTrace.length + 1);
            elements.add(new StackTraceElement("Error code ", this.key == null ? "" : this.key, this.getMessage(), -1));
            for (StackTraceElement tmp : stackTrace) {
                if (this.key != null && tmp.getMethodName() != null && tmp.getMethodName().equals(this.key)) {
                    return stackTrace;
                }
                elements.add(tmp);
            }
            return elements.toArray(new StackTraceElement[0]);
        } else {
            return stackTrace;
        }
    }

    @Override
    public String toString() {
        return this.getMessage();
    }


    /**
     * With a surestream the stack is re-read from it on each call; otherwise one is created once
     * and kept.
     */
    public synchronized ExceptionStack exceptionStack() {
        if (this.surestream != null) {
            this.exceptionStack = this.surestream.exceptionStack();
        } else if (this.exceptionStack == null) {
            this.exceptionStack = new ExceptionStack(0);
        }
        return this.exceptionStack;
    }
}
