package com.ms.asmi.framework.egi;

import android.content.Context;

import com.ms.asmi.framework.struct.Alerts;
import com.ms.asmi.framework.struct.Pair;

/**
 * 消息接口
 */
public interface IMessageBox {
    /**
     * 提示消息
     *
     * @param context 调用对象 Activity
     * @param text    提示文本
     */
    void show(Context context, String text);

    /**
     * 提示消息
     *
     * @param context 调用对象 Activity
     * @param text    提示文本
     * @param duration 提示时长
     */
    void show(Context context, String text, int duration);

    /**
     * 询问消息
     *
     * @param context              调用对象 Activity
     * @param text                 提示文本
     * @param callback 确认回调
     */
    void info(Context context, String text, ICallbackValue<Boolean> callback);

    /**
     * @param context 调用对象 Activity
     * @param text    提示文本
     */
    void info(Context context, String text);

    /**
     * 警告消息
     *
     * @param context              调用对象 Activity
     * @param text                 提示文本
     * @param callback 确认回调
     */
    void warn(Context context, String text, ICallbackValue<Boolean> callback);

    /**
     * @param context 调用对象 Activity
     * @param text    提示文本
     */
    void warn(Context context, String text);

    /**
     * 错误消息
     *
     * @param context              调用对象 Activity
     * @param text                 提示文本
     * @param callback 确认回调
     */
    void error(Context context, String text, ICallbackValue<Boolean> callback);

    /**
     * @param context 调用对象 Activity
     * @param text    提示文本
     */
    void error(Context context, String text);

    /**
     * 消息详情展示
     *
     * @param context      调用对象 Activity
     * @param reasoncode   错误编号
     * @param reasonremark 错误描述
     * @param alerts       提示消息
     */
    void reasonAnalysis(Context context, String reasoncode, String reasonremark, Alerts alerts);

    /**
     * 消息展示
     *
     * @param title     标题
     * @param message   内容
     * @param okAttr    确定按键回调
     * @param buttonBox 其他按钮
     */
    void show(Context context, String title, String message, ICallbackValue<Boolean> okAttr, Pair... buttonBox);

    /**
     * 消息展示
     *
     * @param title     标题
     * @param message   内容
     * @param buttonBox 其他按钮
     */
    void show(Context context, String title, String message, Pair... buttonBox);
}
