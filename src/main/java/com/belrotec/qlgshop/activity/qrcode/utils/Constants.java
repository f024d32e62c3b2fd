/*
 * Message identifiers, each offset from the one base 0x100; ID_DECODE, for example, is 0x100 +
 * 0x14 = 0x114.
 */
package com.belrotec.qlgshop.activity.qrcode.utils;

public class Constants {
    public static final int ID_START = 0x100;
    public static final int ID_DECODE = ID_START+0x14;
    public static final int ID_RESTART_PREVIEW = ID_START+0x0a;
    public static final int ID_DECODE_FAILED = ID_START+0x1e;
    public static final int ID_DECODE_SUCCESS = ID_START+0x28;
    public static final int ID_QUIT = ID_START+0x32;
}
