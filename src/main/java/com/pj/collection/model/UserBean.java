package com.pj.collection.model;

import java.util.LinkedHashMap;

/**
 * The signed-in user as the page handed it over: all its fields, serialised whole for the page.
 */
public class UserBean extends LinkedHashMap<String, Object> {
    public String getToken() {
        Object token = get("token");
        return token == null ? "" : token.toString();
    }
}
