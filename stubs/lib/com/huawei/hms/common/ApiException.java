package com.huawei.hms.common;

/**
 * Stand-in for Huawei HMS's ApiException (not served here).
 */
public class ApiException extends Exception {
}
