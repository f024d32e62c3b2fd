/*
 * Both checks accept null without throwing: isEmpty returns true for it and isMobile returns
 * false.
 */
package com.belrotec.qlgshop.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null、空串或只有空白时为 true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 手机号：1 开头的 11 位数字
     */
    public static boolean isMobile(String str) {
        return str != null && str.matches("1\\d{10}");
    }
}
