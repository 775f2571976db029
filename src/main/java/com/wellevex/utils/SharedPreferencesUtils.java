/*
 * Reads and writes values in a single private SharedPreferences file named by APP_NAME.
 * getUserEditor and getUserSharedPreferences open the same file, so a string written by update can
 * be read back by getValueStr under the same key. getVersionCode reads an int from that file.
 */
package com.wellevex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * shared保存值
 */
public class SharedPreferencesUtils {
    public static final String SP_BALANCE = "balance";
    public static final String SP_VERSION_CODE = "versionCode";

    public static final String APP_NAME = "ebopark";

    /**
     * 获取版本号
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        // Returns 0 when nothing is stored. The stored value must be an int, and update only
        // writes strings.
        return getUserSharedPreferences(context).getInt(SP_VERSION_CODE, 0);
    }

    /**
     * 获得用户的编辑器
     *
     * @param context
     * @return
     */
    public static SharedPreferences.Editor getUserEditor(Context context) {
        SharedPreferences sp = context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
        return sp.edit();
    }

    /**
     * 获得用户的SharedPreferences
     *
     * @param context
     * @return
     */
    public static SharedPreferences getUserSharedPreferences(Context context) {
        return context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 更新 SP
     *
     * @param context
     * @param key
     * @param value
     */
    public static void update(Context context, String key, String value) {
        SharedPreferences.Editor editor = SharedPreferencesUtils.getUserEditor(context);
        editor.putString(key, value);
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // not checked here.
        editor.commit();
    }

    /**
     * 获取SP
     *
     * @param context
     */
    public static String getValueStr(Context context, String key) {
        // Returns "" when the key has never been written.
        return getUserSharedPreferences(context).getString(key, "");
    }


}
