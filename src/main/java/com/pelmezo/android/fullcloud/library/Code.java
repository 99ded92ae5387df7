/*
 * Integer request codes, written in hex. The fourteen values 0x1 to 0xe are each used once, so a
 * result can be matched to its request by code alone, and any new code must avoid these values.
 */
package com.pelmezo.android.fullcloud.library;

public class Code {
    public static final int DBX_CHOOSER_REQUEST = 0x4;
    public static final int FROM_CAMERA = 0x2;
    public static final int FROM_GALLERY = 0x3;
    public static final int REQUEST_CONTACTS = 0x1;
    public static final int REQUEST_CONTACTS_FORWARD = 0x8;
    public static final int REQUEST_CONVERSATION = 0xd;
    public static final int REQUEST_FILE = 0x9;
    public static final int REQUEST_GOOGLE_OAUTH_SIGN_IN = 0xe;
    public static final int REQUEST_GOOGLE_SIGN_IN = 0xb;
    public static final int REQUEST_NEW_THREAD = 0xa;
    public static final int REQUEST_OAUTH_SIGN_IN = 0xc;
    public static final int REQUEST_SEND_A_NEW_EMAIL = 0x7;
    public static final int REQUEST_SIGN_IN = 0x5;
    public static final int REQUEST_THREAD_NEW = 0x6;
}
