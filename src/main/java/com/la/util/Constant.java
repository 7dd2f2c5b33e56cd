/*
 * String keys and integer codes shared for video download progress and for diary publishing and
 * deletion.
 */
package com.la.util;

public class Constant {
    public static final String DOWN_VIDEO_PRO = "DOWN_VIDEO_PRO";
    public static final String PUSH_DIARY_STATE = "PUSH_DIARY_STATE";
    public static final int PUBLISH_DIARY = 0x65;
    public static final int DEL_LOCAL_DIARY = 0x1f;

}
