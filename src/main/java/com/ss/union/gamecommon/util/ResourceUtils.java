/*
 * Resolves resource ids by name in the package of AppContext's context, and reads strings through
 * them. Every id lookup goes through getIdentifier, so the alias methods give the same result for
 * the same type and name. Styleables come by reflection from the package's R$styleable class.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;

import com.ss.union.sdk.base.AppContext;

/**
 * Looks resources up by type and name in the app's package; an id is 0 and a text null when missing.
 */
public class ResourceUtils {

    /**
     * One shared instance; it holds no state, and each call reads AppContext afresh.
     */
    private static final ResourceUtils instance = new ResourceUtils();

    public static ResourceUtils getInstance() {
        return instance;
    }

    public int getIdentifier(String type, String name) {
        // Needs AppContext to hold a context; there is no null check here.
        Context context = AppContext.getContext();
        // an empty type is a view id
        return context.getResources().getIdentifier(name, type.isEmpty() ? "id" : type, context.getPackageName());
    }

    public int getResourceId(String type, String name) {
        return getIdentifier(type, name);
    }

    public int getResId(String type, String name) {
        return getIdentifier(type, name);
    }

    public int getId(String type, String name) {
        return getIdentifier(type, name);
    }

    public int getLayoutId(String name) {
        return getIdentifier("layout", name);
    }

    public int getLayout(String name) {
        return getLayoutId(name);
    }

    public int getDrawableId(String name) {
        return getIdentifier("drawable", name);
    }

    public String getString(String name) {
        int id = getIdentifier("string", name);
        // Id 0 means the name was not found, so null is returned instead of calling getString,
        // which throws for an unknown id.
        return id == 0 ? null : AppContext.getContext().getString(id);
    }

    public String getStringValue(String name) {
        return getString(name);
    }

    public String getResource(String type, String name) {
        int id = getIdentifier(type, name);
        // Unlike getString, this reads through Resources with the caller's type; for a type that
        // is not a string resource, getString on the id fails.
        return id == 0 ? null : AppContext.getContext().getResources().getString(id);
    }

    public int[] getStyleable(String type, String name) {
        Object value = styleableField(name);
        // An int[] field is an attribute set; a missing field or an index field gives null.
        return value instanceof int[] ? (int[]) value : null;
    }

    public int getStyleableIndex(String type, String name) {
        Object value = styleableField(name);
        // A missing field or one holding no Integer gives 0.
        return value instanceof Integer ? (Integer) value : 0;
    }

    // styleables are not in the resource table: read them from the generated R$styleable
    private Object styleableField(String name) {
        try {
            Class<?> styleable = Class.forName(AppContext.getContext().getPackageName() + ".R$styleable");
            return styleable.getField(name).get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
