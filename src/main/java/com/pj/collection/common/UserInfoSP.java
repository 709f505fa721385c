package com.pj.collection.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.pj.collection.model.UserBean;

/**
 * The signed-in user, kept in SharedPreferences as the JSON the page handed over.
 */
public class UserInfoSP {
    private static final String NAME = "user_info";
    private static final String KEY_USER = "user";
    // Numbers keep their text, so a user id 12 stays 12 rather than 12.0.
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveUser(Context context, String json) {
        sp(context).edit().putString(KEY_USER, GSON.toJson(GSON.fromJson(json, UserBean.class))).apply();
    }

    /** The signed-in user; with no one signed in, a user without fields. */
    public static UserBean getUser(Context context) {
        return GSON.fromJson(sp(context).getString(KEY_USER, "{}"), UserBean.class);
    }
}
