/*
 * Typed reads and writes over Android SharedPreferences, with lists and objects kept as Gson JSON
 * strings. The boolean and long accessors take an optional account id: a null or empty id selects
 * the app-wide file, and any other id selects the file of that name. Writes go through apply(),
 * which returns at once and writes to disk later. The two clear methods use commit() instead, so
 * they block until the file is written.
 */
package com.pelmezo.android.fullcloud.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelmezo.android.Mailtime;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Static helpers over the app-wide preference file FILE_NAME, plus per-account files named by the
 * account id; all reach storage through Mailtime.getInstance().
 */
public class SharedPreferencesManager {
    public static final String FILE_NAME = "mailtime_preference";

    public static void clear() {
        // commit() blocks the calling thread until the cleared file is on disk, unlike the put and
        // remove methods here, which use apply().
        getSharedPreferences().edit().clear().commit();
    }

    public static void remove(String key) {
        getSharedPreferences().edit().remove(key).apply();
    }

    public static void clearUserSharedPreferences(String account_id) {
        Mailtime.getInstance().getSharedPreferences(account_id, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static SharedPreferences.Editor getEditor() {
        return getSharedPreferences().edit();
    }

    /**
     * A missing key and a stored empty string both return null rather than an empty list. The Type
     * must be the full generic type, such as one from a Gson TypeToken, so that Gson builds the
     * right element class. Read back with the same Type that was given to putList.
     */
    public static List<?> getList(String key, Type type) {
        Gson gson = new Gson();
        String jsonStr = getSharedPreferences().getString(key, "");
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        } else {
            return gson.fromJson(jsonStr, type);
        }
    }

    /**
     * Returns null for a missing or empty value; otherwise Gson builds an instance of classOfT
     * from the stored JSON, so the class must match what putObject wrote.
     */
    public static Object getObject(String key, Class<?> classOfT) {
        Gson gson = new Gson();
        String jsonStr = getSharedPreferences().getString(key, "");
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        } else {
            return gson.fromJson(jsonStr, classOfT);
        }
    }

    public static SharedPreferences getSharedPreferences() {
        return Mailtime.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The account id is used directly as the preference file name, so each account's keys are kept
     * apart from the app-wide file.
     */
    public static SharedPreferences getUserSharedPreferences(String account_id) {
        return Mailtime.getInstance().getSharedPreferences(account_id, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getBoolean(key, defValue, null);
    }

    /**
     * Both getBoolean("k", false, null) and getBoolean("k", false, "") read the app-wide file;
     * only a non-empty id such as "acc1" reads that account's file.
     */
    public static boolean getBoolean(String key, boolean defValue, String account_id) {
        SharedPreferences mSharedPreferences = TextUtils.isEmpty(account_id) ? getSharedPreferences() :
                getUserSharedPreferences(account_id);
        return mSharedPreferences.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getSharedPreferences().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getLong(key, defValue, null);
    }

    public static long getLong(String key, long defValue, String account_id) {
        SharedPreferences mSharedPreferences = TextUtils.isEmpty(account_id) ? getSharedPreferences() :
                getUserSharedPreferences(account_id);
        return mSharedPreferences.getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getSharedPreferences().getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        putBoolean(key, value, null);
    }

    public static void putBoolean(String key, boolean value, String account_id) {
        SharedPreferences mSharedPreferences = TextUtils.isEmpty(account_id) ? getSharedPreferences() :
                getUserSharedPreferences(account_id);
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).apply();
    }

    /**
     * Serialises with the given Type so generic element types are written in full; the string is
     * stored under the key that getList reads.
     */
    public static void putList(String key, List<?> list, Type type) {
        String json = new Gson().toJson(list, type);
        getSharedPreferences().edit().putString(key, json).apply();
    }

    public static void putLong(String key, long value) {
        putLong(key, value, null);
    }

    public static void putLong(String key, long value, String account_id) {
        SharedPreferences mSharedPreferences = TextUtils.isEmpty(account_id) ? getSharedPreferences() :
                getUserSharedPreferences(account_id);
        mSharedPreferences.edit().putLong(key, value).apply();
    }

    /**
     * Gson serialises src using its runtime class; read it back with getObject and the same class.
     */
    public static void putObject(String key, Object src) {
        String json = new Gson().toJson(src);
        getSharedPreferences().edit().putString(key, json).apply();
    }

    /**
     * Storing an empty string here makes getList and getObject on the same key return null.
     */
    public static void putString(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }
}
