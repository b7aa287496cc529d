package com.ms.asmi.framework.egi;

import android.content.Context;

import com.ms.asmi.framework.struct.BufferPair;
import com.ms.asmi.framework.struct.Esbmode;
import com.ms.asmi.framework.struct.Msgmode;
import com.ms.asmi.framework.util.ExceptionStack;
import com.ms.asmi.framework.util.HashMap;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * 数据仓库接口
 */
public interface ISurestream {

    // ----------------------------------------------------------

    /**
     * Android上下文
     */
    Context context();

    /**
     * 获取ESB处理模式
     */
    Esbmode esbconfig();

    /**
     * 设置ESB处理模式
     */
    void esbconfig(Esbmode config);

    /**
     * 获取报文处理模式
     */
    Msgmode msgmode();

    /**
     * 设置报文处理模式
     */
    void msgmode(Msgmode config);

    /**
     * 获取交易码
     */
    String transcode();

    /**
     * 设置交易码
     */
    void transcode(String transcode);

    /**
     * 获取交易命名空间
     */
    String namespace();

    /**
     * 操作结果
     */
    boolean isSuccess();

    /**
     * 错误编号
     */
    String reasoncode();

    /**
     * 错误说明
     */
    String reasonremark();

    /**
     * 获取路由
     */
    String route();

    /**
     * 设置路由
     */
    void route(String route);

    /**
     * 获取自身对象
     */
    <T> T self();

    /**
     * 设置自身对象
     */
    void self(Object self);

    /**
     * 异常记录器，记录插件执行产生对异常信息
     */
    ExceptionStack exceptionStack();

    /**
     * 标签对象，用来存放临时缓存对象
     */
    <T> T tag();

    /**
     * 设置标签对象，用来存放临时缓存对象
     */
    void tag(Object tag);

    // ----------------------------------------------------------

    /**
     * 获取上行原始报文缓存
     */
    HashMap getUpbuf();

    /**
     * 获取上行格式化后的缓存
     */
    HashMap getDownbuf();

    /**
     * 获取框架使用缓存
     */
    HashMap getInternal();

    /**
     * 获取上行原始缓存块
     */
    HashMap wrapUp(String key);

    /**
     * 获取上行格式化后的块
     */
    HashMap wrapDown(String key);

    /**
     * 获取框架使用的缓存内容
     */
    <T> T internal(String name);

    /**
     * 设置框架使用的缓存内容
     */
    void internal(String name, Object value);

    /**
     * 取出数据
     *
     * @param source 数据源标识
     */
    <T> T get(String source);

    /**
     * 取出数据
     *
     * @param source 数据源标识
     * @param type   期望的值类型
     */
    <T> T get(String source, Class<T> type);

    /**
     * 获取列表
     *
     * @param keyvalue 数据对
     */
    List getList(String keyvalue);

    /**
     * 获取列表
     *
     * @param keyvalue 数据对
     */
    <T> List<T> getList(String keyvalue, Class<T> type);

    /**
     * 获取Map
     *
     * @param keyvalue 数据对
     */
    HashMap getMap(String keyvalue);

    /**
     * 获取Map
     *
     * @param keyvalue 数据对
     */
    <T> T getMap(String keyvalue, Class<T> type);

    /**
     * 获取数组
     *
     * @param keyvalue 数据对
     */
    Object[] getArray(String keyvalue);

    /**
     * 取出数据
     *
     * @param source 数据源标识
     * @param target 目标缓存
     */
    void get(String source, Object target);

    /**
     * 取出缓存
     *
     * @param source 数据源标识
     */
    void get(BufferPair source);

    /**
     * 取出Map
     *
     * @param target 目标缓存
     */
    void getAll(HashMap target);

    /**
     * 取出Map
     *
     * @param source 复制源
     */
    void getAll(ISurestream source);

    /**
     * 缓存数据内容中取出指定内容（内容不可以嵌套内容,keys顺序表示取值渠道）
     *
     * @param source 数据源标识
     */
    String getString(String source);

    /**
     * 缓存数据内容中取出指定内容（内容不可以嵌套内容,keys顺序表示取值渠道）
     *
     * @param source       数据源标识
     * @param defaultValue 默认值
     */
    String getString(String source, String defaultValue);

    /**
     * 缓存数据内容中取出指定内容（内容不可以嵌套内容,keys顺序表示取值渠道）
     *
     * @param source 数据源标识
     */
    Long getLong(String source);

    /**
     * 缓存数据内容中取出指定内容（内容不可以嵌套内容,keys顺序表示取值渠道）
     *
     * @param source       数据源标识
     * @param defaultValue 默认值
     */
    Long getLong(String source, Long defaultValue);

    /**
     * 缓存数据内容中取出指定内容（内容不可以嵌套内容,keys顺序表示取值渠道）
     *
     * @param source 数据源标识
     */
    Double getDouble(String source);

    /**
     * 缓存数据内容中取出指定内容（内容不可以嵌套内容,keys顺序表示取值渠道）
     *
     * @param source       数据源标识
     * @param defaultValue 默认值
     */
    Double getDouble(String source, Double defaultValue);

    /**
     * 缓存数据内容中取出指定内容（内容不可以嵌套内容,keys顺序表示取值渠道）
     *
     * @param source 数据源标识
     */
    Float getFloat(String source);

    /**
     * 缓存数据内容中取出指定内容（内容不可以嵌套内容,keys顺序表示取值渠道）
     *
     * @param source       数据源标识
     * @param defaultValue 默认值
     */
    Float getFloat(String source, Float defaultValue);

    /**
     * 缓存数据内容中取出指定内容（内容不可以嵌套内容,keys顺序表示取值渠道）
     *
     * @param source 数据源标识
     */
    Boolean getBoolean(String source);

    /**
     * 缓存数据内容中取出指定内容（内容不可以嵌套内容,keys顺序表示取值渠道）
     *
     * @param source       数据源标识
     * @param defaultValue 默认值
     */
    Boolean getBoolean(String source, Boolean defaultValue);

    /**
     * 缓存数据内容中取出指定内容（内容不可以嵌套内容,keys顺序表示取值渠道）
     *
     * @param source 数据源标识
     */
    BigDecimal getBigDecimal(String source);

    /**
     * 缓存数据内容中取出指定内容（内容不可以嵌套内容,keys顺序表示取值渠道）
     *
     * @param source       数据源标识
     * @param defaultValue 默认值
     */
    BigDecimal getBigDecimal(String source, BigDecimal defaultValue);

    /**
     * 缓存数据内容中取出指定内容（内容不可以嵌套内容,keys顺序表示取值渠道）
     *
     * @param source 数据源标识
     */
    Timestamp getTimestamp(String source);

    /**
     * 缓存数据内容中取出指定内容（内容不可以嵌套内容,keys顺序表示取值渠道）
     *
     * @param source        数据源标识
     * @param datePattern 日期格式化模式
     */
    Timestamp getTimestamp(String source, String datePattern);

    /**
     * 缓存数据内容中取出指定内容（内容不可以嵌套内容,keys顺序表示取值渠道）
     *
     * @param source          数据源标识
     * @param datePattern     日期格式化模式
     * @param defaultTimestamp 默认值
     */
    Timestamp getTimestamp(String source, String datePattern, Timestamp defaultTimestamp);

    /**
     * 缓存数据内容中取出指定内容（内容不可以嵌套内容）
     *
     * @param source 数据源标识
     */
    Date getDate(String source);

    /**
     * 缓存数据内容中取出指定内容（内容不可以嵌套内容）
     *
     * @param source        数据源标识
     * @param datePattern 日期格式化模式
     */
    Date getDate(String source, String datePattern);

    /**
     * 缓存数据内容中取出指定内容（内容不可以嵌套内容）
     *
     * @param source        数据源标识
     * @param datePattern 日期格式化模式
     * @param defaultDate   默认值
     */
    Date getDate(String source, String datePattern, Date defaultDate);

    /**
     * 取出数据
     * 定位数据用set来描述，以“,”分割数据源
     *
     * @param source 数据源标识
     */
    Object getObject(String source);

    /**
     * 循环遍历取数
     *
     * @param source        数据源标识
     */
    <T> T getErgodicity(String source);

    /**
     * 循环遍历取数
     *
     * @param source        数据源标识
     * @param expectedClass 期望的值类型
     */
    <T> T getErgodicity(String source, Class<T> expectedClass);

    /**
     * 所有的值是否都为Empty
     * Null和Empty（0长度，标准byte不计算在内）
     *
     * @param source        数据源标识
     */
    boolean isGetsOfValueEmpty(String source);

    // ----------------------------------------------------------

    /**
     * 放入数据
     *
     * @param reasoncode 原因码
     * @param params    参数
     */
    void putReason(String reasoncode, Object... params);

    /**
     * 放入文件对象
     *
     * @param keyvalue 数据对
     */
    void putFile(String keyvalue, File filevalue);

    /**
     * 加入数据
     * 定位数据用set来描述，以“,”分割数据源
     *
     * @param source 数据源标识
     */
    void put(String source, Object value);

    /**
     * 加入缓存Map
     * 定位数据用set来描述，以“,”分割数据源
     *
     * @param source 数据源标识
     */
    void put(BufferPair source);

    /**
     * 放入Map
     *
     * @param target 目标缓存
     */
    void putAll(ISurestream target);

    /**
     * 放入Map
     *
     * @param source 复制源
     */
    void putAll(HashMap source);

    /**
     * 循环遍历取数
     *
     * @param source        数据源标识
     */
    <T> T putErgodicity(String source);

    /**
     * 循环遍历取数
     *
     * @param source        数据源标识
     * @param expectedClass 期望的值类型
     */
    <T> T putErgodicity(String source, Class<T> expectedClass);

    // ----------------------------------------------------------

    /**
     * 情空缓存
     */
    void clear();
}
