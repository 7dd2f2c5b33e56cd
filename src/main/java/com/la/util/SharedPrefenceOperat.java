/*
 * Wraps Android SharedPreferences to keep login, push, counter and network settings. Most pairs of
 * setters and getters open a preference file named after the key they store, so each of those
 * values sits alone in its own file. The login token, the auto-login flag and getSharePrefence
 * share the FILENAME file. Every write goes through Editor.commit, which writes synchronously.
 * When a key is missing, each getter returns its own default: null, an empty string, false, true
 * or 0.
 */
package com.la.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefenceOperat {
  //保存用户统一标识
  public static final String FILENAME = "token";
  /**
   * Key inside the FILENAME file that saveToken writes and getLoginToken reads.
   */
  public static final String AUTO_LGOIN_TOKEN = "autoLoginToken";
  /**
   * Used only as a key inside the NUMBER_FILE file, by saveNum and getNumPasswd.
   */
  public static final String ACCOUNT = "account";
  public static final String IS_AUTO_LOGIN = "isAutoLogin";
  public static final String DEVICE_REGISTER = "device_register";
  public static final String AIT_NUM = "ait_num";
  public static final String UN_READ_MSG_NUM = "un_read_msg_num";
  /*是否开启推送*/
  public static final String J_PUSH = "J_PUSH";
  /*推送唯一标识*/
  public static final String J_PUSH_TOKEN = "J_PUSH_TOKEN";
  /*app 启动次数*/
  public static final String APP_STARTS = "APP_STARTS";
  /**
   * Serves as both the file name and the key for setNetwork and getNetwork.
   */
  public final static String AUTO_WIFI = "AUTO_WIFI";
 /**
  * Kept in a different file from AUTO_WIFI, so the two flags are set and cleared independently.
  */
 public final static String AUTO_WIFI_DOWN = "AUTO_WIFI_DOWN";
  /**
   * Serves as both the file name and the key for saveFrist and getFrist.
   */
  public final static String FRIST = "FRIST";
  public static final String NUMBER_FILE = "number";

  /**
   * Overwrites any earlier token. commit blocks until the file is written.
   */
  public static void saveToken(String token, Context context) {
    SharedPreferences share = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = share.edit();
    edit.putString(AUTO_LGOIN_TOKEN, token);
    edit.commit();
  }

  /**
   * Returns null if no token was saved, or if the FILENAME file has been cleared.
   */
  public static String getLoginToken(Context context) {
    return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).getString(AUTO_LGOIN_TOKEN,
        null);
  }

  /**
   * The caller chooses the file, so getShareFileString must be given the same shareFileName and
   * key to read the value back.
   */
  public static void saveShareFileString(String shareFileName, String key, String value,
      Context context) {
    SharedPreferences share = context.getSharedPreferences(shareFileName, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = share.edit();
    edit.putString(key, value);
    edit.commit();
  }

  public static void saveShareFileBoolean(String shareFileName, String key, boolean value,
      Context context) {
    SharedPreferences share = context.getSharedPreferences(shareFileName, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = share.edit();
    edit.putBoolean(key, value);
    edit.commit();
  }

  /**
   * A missing key reads as "", so an unset key and a stored empty string cannot be told apart.
   * getLoginToken and getSharePrefence return null instead.
   */
  public static String getShareFileString(String shareFileName, String key, Context context) {
    return context.getSharedPreferences(shareFileName, Context.MODE_PRIVATE).getString(key, "");
  }

  /**
   * 如果获取有误就取默认值，这里默认值为false
   **/
  public static boolean getShareFileBoolean(String shareFileName, String key, Context context) {
    // The false default applies only when the key is absent. A key holding a non-boolean value
    // makes getBoolean throw ClassCastException.
    SharedPreferences share = context.getSharedPreferences(shareFileName, Context.MODE_PRIVATE);
    return share.getBoolean(key, false);
  }

  /**
   * Reads any string key from FILENAME. For example, getSharePrefence(AUTO_LGOIN_TOKEN, ctx) gives
   * the same result as getLoginToken(ctx).
   */
  public static String getSharePrefence(String tokenName, Context context) {
    return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).getString(tokenName, null);
  }

  /**
   * Removes every key in the named file. Clearing FILENAME resets the token to null and auto-login
   * to false at the same time.
   */
  public static void clearShareFile(Context context, String fileName) {
    SharedPreferences share = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = share.edit();
    edit.clear();
    edit.commit();

  }

  public static void saveFrist(Context context, boolean value) {
    SharedPreferences share = context.getSharedPreferences(FRIST, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = share.edit();
    edit.putBoolean(FRIST, value);
    edit.commit();

  }

  /**
   * The default is true, so this returns true until saveFrist stores false.
   */
  public static boolean getFrist(Context context) {
    return context.getSharedPreferences(FRIST, Context.MODE_PRIVATE).getBoolean(FRIST, true);
  }

  public static void saveNum(Context context, String value) {
    SharedPreferences share = context.getSharedPreferences(NUMBER_FILE, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = share.edit();
    edit.putString(ACCOUNT, value);
    edit.commit();

  }

  /**
   * Reads the value saveNum stored under ACCOUNT in NUMBER_FILE, or null if nothing was saved.
   */
  public static String getNumPasswd(Context context) {
    return context.getSharedPreferences(NUMBER_FILE, Context.MODE_PRIVATE).getString(ACCOUNT, null);
  }

  /**
   * Shares FILENAME with the token, so clearShareFile on FILENAME also turns this flag back to
   * false.
   */
  public static void setAutoLogin(Context context, boolean value) {
    SharedPreferences share = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = share.edit();
    edit.putBoolean(IS_AUTO_LOGIN, value);
    edit.commit();
  }

  public static boolean getAutoLogin(Context context) {
    return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).getBoolean(IS_AUTO_LOGIN,
        false);
  }

  public static void setDerviceRegister(Context context, boolean value) {
    SharedPreferences share = context.getSharedPreferences(DEVICE_REGISTER, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = share.edit();
    edit.putBoolean(DEVICE_REGISTER, value);
    edit.commit();
  }

  public static boolean getDerviceRegister(Context context) {
    return context.getSharedPreferences(DEVICE_REGISTER, Context.MODE_PRIVATE).getBoolean(
        DEVICE_REGISTER, false);
  }

  /**
   * Overwrites the stored count rather than adding to it. Storing 0 reads back the same as never
   * storing a value.
   */
  public static void setUnReadMsgnum(Context context, int value) {
    SharedPreferences share = context.getSharedPreferences(UN_READ_MSG_NUM, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = share.edit();
    edit.putInt(UN_READ_MSG_NUM, value);
    edit.commit();
  }

  public static int getUnReadMsgNum(Context context) {
    return context.getSharedPreferences(UN_READ_MSG_NUM, Context.MODE_PRIVATE).getInt(
        UN_READ_MSG_NUM, 0);
  }

  /**
   * Like setUnReadMsgnum, but kept in its own AIT_NUM file.
   */
  public static void setAitenum(Context context, int value) {
    SharedPreferences share = context.getSharedPreferences(AIT_NUM, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = share.edit();
    edit.putInt(AIT_NUM, value);
    edit.commit();
  }

  public static int getAiteMsgNum(Context context) {
    return context.getSharedPreferences(AIT_NUM, Context.MODE_PRIVATE).getInt(AIT_NUM, 0);

  }

  public static void setPush(Context context, boolean value) {
    SharedPreferences share = context.getSharedPreferences(J_PUSH, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = share.edit();
    edit.putBoolean(J_PUSH, value);
    edit.commit();
  }

  /**
   * The default is true, so push counts as on until setPush(false) is called.
   */
  public static boolean getPush(Context context) {
    return context.getSharedPreferences(J_PUSH, Context.MODE_PRIVATE).getBoolean(J_PUSH, true);
  }

  public static void setPushToken(Context context, String value) {
    SharedPreferences share = context.getSharedPreferences(J_PUSH_TOKEN, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = share.edit();
    edit.putString(J_PUSH_TOKEN, value);
    edit.commit();
  }

  public static String getPushToken(Context context) {
    return context.getSharedPreferences(J_PUSH_TOKEN, Context.MODE_PRIVATE).getString(J_PUSH_TOKEN,
        null);
  }

  /**
   * Stores the count given; it does not increment it. getAppStarts returns 0 before the first
   * call.
   */
  public static void setAppStarts(Context context, int value) {
    SharedPreferences share = context.getSharedPreferences(APP_STARTS, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = share.edit();
    edit.putInt(APP_STARTS, value);
    edit.commit();
  }

  public static int getAppStarts(Context context) {
    return context.getSharedPreferences(APP_STARTS, Context.MODE_PRIVATE).getInt(APP_STARTS, 0);
  }

  public static void setNetwork(Context context, boolean value) {
    SharedPreferences share = context.getSharedPreferences(AUTO_WIFI, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = share.edit();
    edit.putBoolean(AUTO_WIFI, value);
    edit.commit();
  }

  /**
   * Returns false until setNetwork(true) has been called.
   */
  public static boolean getNetwork(Context context) {
    return context.getSharedPreferences(AUTO_WIFI, Context.MODE_PRIVATE).getBoolean(AUTO_WIFI,
        false);
  }
  public static void setDownNetwork(Context context, boolean value) {
    SharedPreferences share = context.getSharedPreferences(AUTO_WIFI_DOWN, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = share.edit();
    edit.putBoolean(AUTO_WIFI_DOWN, value);
    edit.commit();
  }

  /**
   * Independent of getNetwork. It also returns false until its own setter stores true.
   */
  public static boolean getDownNetwork(Context context) {
    return context.getSharedPreferences(AUTO_WIFI_DOWN, Context.MODE_PRIVATE).getBoolean(AUTO_WIFI_DOWN,
        false);
  }
}
