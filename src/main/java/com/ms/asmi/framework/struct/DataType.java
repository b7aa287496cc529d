package com.ms.asmi.framework.struct;

/**
 * 内置数据类型
 */
public enum DataType {
    // 货币类型
    Amount,
    // 百分比
    Percentage,
    // 大于
    GreatThan,
    // 日期
    Date,
    // 日期时间
    Datetime,
    // 整型
    Int,
    // 非负浮点型
    Float,
    // 邮箱
    Emain,
    // 电话号码
    Hpone,
    // 中文字符,姓名如：中国
    Subject,
    // 英文数字及!@#$%^……&*(),.".;':在内
    Dak,
    // 身份证编码
    IdCard

}
