/*
 * Hands out SharedPreferences by name and keeps each one in a static map, so later lookups for the
 * same name reuse that object. Both the lookup and the insert run under one lock on the map, so
 * two threads cannot each create and store an entry. An empty or null name maps to a default file.
 */
package app.util3;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util.AppUtils;

import java.util.HashMap;

/**
 * 名称：PreferencesProvider
 * 描述：统一管理SharedPreferences
 */

public final class PreferencesProvider{

    public static final HashMap<String, SharedPreferences> preferencesCache =
            new HashMap<String, SharedPreferences>();

    /**
     * 获得Preferences
     */
    public static SharedPreferences getPreferences(String name){

        SharedPreferences preferences = null;

        Context context = AppUtils.appContext;

        if(TextUtils.isEmpty(name)){

            synchronized (preferencesCache) {

                // Builds the default name from the package and process names, for example "com.x"
                // and "com.x:remote" give "com.x_com.x:remote_framework_preferences". A null
                // process name is joined as the text "null".
                name = context.getPackageName() +"_"+ ProcessInfo.getProcessName() + "_framework_preferences";

                preferences = preferencesCache.get(name);

                if (null == preferences) {

                    preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);

                    preferencesCache.put(name, preferences);
                }
            }

        }else{
            synchronized (preferencesCache) {
                preferences =  preferencesCache.get(name);
                if (null == preferences) {
                    preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                    preferencesCache.put(name, preferences);
                }
            }
        }

        return  preferences;
    }

}
