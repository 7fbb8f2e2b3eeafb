/*
 * Routes typed preference reads and writes through ContentResolver calls rather than PrefsUtil
 * directly. Each static helper packs a type code (1 boolean, 2 int, 3 long, 4 string, 5 float), a
 * key, a value and a file name into ContentValues. Setters send these through update and getters
 * through insert. On the provider side, update writes the value with the matching PrefsUtil put
 * method. insert reads the value and returns it as text after CONTENT_URI and a slash, which the
 * getter strips with uriPrefixLength and parses. Getters fall back to the caller's default on
 * failure.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.util.pref;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lorvelio.sender.filetransfer.sharefile.app_data.TransferApplication;

import app.prefs.PrefsUtil;

public class SharedPrefProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.example.sender.filetransfer.sharefile.main.SharedPrefProvider");
    /**
     * These column names must match between the static helpers and the provider methods that
     * unpack them.
     */
    public static String TYPE_COLUMN = "type";
    public static String KEY_COLUMN = "key";
    public static String VALUE_COLUMN = "value";
    public static String FILE_NAME_COLUMN = "file_name";
    /**
     * The extra 1 skips the slash that insert places before the value, so
     * substring(uriPrefixLength) leaves only the value text, for example "42" from CONTENT_URI
     * followed by "/42".
     */
    public static final int uriPrefixLength = CONTENT_URI.toString().length() + 1;

    public static ContentResolver getResolver() {
        // Uses the application's static instance, so helpers need no Context, but that instance
        // must already be set.
        return TransferApplication.instance.getContentResolver();
    }

    public static void setFloat(String str, float f, String file_name) {
        ContentValues cv = new ContentValues();
        cv.put(TYPE_COLUMN, 5);
        cv.put(KEY_COLUMN, str);
        cv.put(VALUE_COLUMN, f);
        cv.put(FILE_NAME_COLUMN, file_name);
        // Every setter ends the same way: any exception is printed and dropped, so a failed write
        // does not reach the caller.
        try {
            // The null selection arguments are ignored by update.
            getResolver().update(CONTENT_URI,cv,null,null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public static void setInt(String str, int i,String file_name) {
        ContentValues cv = new ContentValues();
        cv.put(TYPE_COLUMN, 2);
        cv.put(KEY_COLUMN, str);
        cv.put(VALUE_COLUMN, i);
        cv.put(FILE_NAME_COLUMN, file_name);
        try {
            getResolver().update(CONTENT_URI, cv, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public static void setLong(String str, long j, String file_name) {
        ContentValues cv = new ContentValues();
        cv.put(TYPE_COLUMN, 3);
        cv.put(KEY_COLUMN, str);
        cv.put(VALUE_COLUMN, j);
        cv.put(FILE_NAME_COLUMN, file_name);

        try {
            getResolver().update(CONTENT_URI, cv, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void setString(String str, String str2, String file_name) {
        ContentValues cv = new ContentValues();
        cv.put(TYPE_COLUMN, 4);
        cv.put(KEY_COLUMN, str);
        cv.put(VALUE_COLUMN, str2);
        cv.put(FILE_NAME_COLUMN, file_name);

        try {
            getResolver().update(CONTENT_URI, cv, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setBoolean(String str, boolean z, String file_name) {
        ContentValues cv = new ContentValues();
        cv.put(TYPE_COLUMN, 1);
        cv.put(KEY_COLUMN, str);
        cv.put(VALUE_COLUMN, z);
        cv.put(FILE_NAME_COLUMN, file_name);
        try {
            getResolver().update(CONTENT_URI, cv, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static float getFloat(String key, float defaultValue, String file_name) {
        ContentValues cv = new ContentValues();
        cv.put(TYPE_COLUMN, 5);
        cv.put(KEY_COLUMN, key);
        // The default travels with the request and becomes the default argument of the PrefsUtil
        // read inside insert.
        cv.put(VALUE_COLUMN, defaultValue);
        cv.put(FILE_NAME_COLUMN, file_name);
        try {
            Uri result = getResolver().insert(CONTENT_URI, cv);
            if (result == null) {
                return defaultValue;
            }
            String resultStr = result.toString();
            // An empty suffix, which insert produces for an unknown type code, returns the default
            // before Float.valueOf is reached.
            if (TextUtils.isEmpty(resultStr) || resultStr.length() <= uriPrefixLength) {
                return defaultValue;
            }
            // insert built the suffix by concatenating the float, for example "1.5", which
            // Float.valueOf reads back.
            return Float.valueOf(result.toString().substring(uriPrefixLength));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int getInt(String key, int defaultValue, String file_name) {
        ContentValues cv = new ContentValues();
        cv.put(TYPE_COLUMN, 2);
        cv.put(KEY_COLUMN, key);
        cv.put(VALUE_COLUMN, defaultValue);
        cv.put(FILE_NAME_COLUMN, file_name);
        try {
            Uri result = getResolver().insert(CONTENT_URI, cv);
            if (result == null) {
                return defaultValue;
            }
            // With an empty suffix, parseInt throws, and the catch turns that into the default.
            return Integer.parseInt(result.toString().substring(uriPrefixLength));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long getLong(String key, long defaultValue, String file_name) {
        ContentValues cv = new ContentValues();
        cv.put(TYPE_COLUMN, 3);
        cv.put(KEY_COLUMN, key);
        cv.put(VALUE_COLUMN, defaultValue);
        cv.put(FILE_NAME_COLUMN, file_name);
        try {
            Uri result = getResolver().insert(CONTENT_URI, cv);
            if (result == null) {
                return defaultValue;
            }
            String resultStr = result.toString();
            if (TextUtils.isEmpty(resultStr) || resultStr.length() <= uriPrefixLength) {
                return defaultValue;
            }
            return Long.parseLong(result.toString().substring(uriPrefixLength));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String getString(String key, String defaultValue,String file_name) {
        ContentValues cv = new ContentValues();
        cv.put(TYPE_COLUMN, 4);
        cv.put(KEY_COLUMN, key);
        cv.put(VALUE_COLUMN, defaultValue);
        cv.put(FILE_NAME_COLUMN, file_name);

        try {
            if (null == getResolver()) {
                return defaultValue;
            }
            Uri result = getResolver().insert(CONTENT_URI, cv);
            if (result == null) {
                return defaultValue;
            }
            String resultStr = result.toString();
            // The string comes back verbatim, so a stored empty string returns "" rather than the
            // default.
            return resultStr.substring(uriPrefixLength);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue, String file_name) {
        ContentValues cv = new ContentValues();
        cv.put(TYPE_COLUMN, 1);
        cv.put(KEY_COLUMN, key);
        cv.put(VALUE_COLUMN, defaultValue);
        cv.put(FILE_NAME_COLUMN, file_name);

        try {
            Uri result = getResolver().insert(CONTENT_URI, cv);
            if (result != null) {
                // Any suffix other than "true" (case ignored) parses as false. The catch below
                // swallows every Throwable and keeps the default.
                defaultValue = Boolean.valueOf(result.toString().substring(uriPrefixLength)).booleanValue();
            }
        } catch (Throwable th) {

        }
        return defaultValue;
    }

    @Override
    public boolean onCreate() {
        // Returns true with no setup, since PrefsUtil is reached only through static calls.
        return true;
    }

    // Used as a read: the stored value is returned appended to the content URI.
    @Override
    public Uri insert(Uri uri,
                      ContentValues contentValues) {
        // Stays empty for an unknown type code, which gives a URI with nothing after the slash.
        String valueStr = "";
        // Branches mirror the helpers' type codes; each one reads with the matching PrefsUtil
        // getter and passes the request's value as its default.
        if (contentValues.getAsInteger(TYPE_COLUMN) == 1) {
            valueStr = "" + PrefsUtil.getBooleanFromFile(contentValues.getAsString(
                    KEY_COLUMN), contentValues.getAsBoolean(VALUE_COLUMN), contentValues.
                    getAsString(FILE_NAME_COLUMN));
        } else if (contentValues.getAsInteger(TYPE_COLUMN) == 4) {
            String value = PrefsUtil.getStringFromFile(contentValues.getAsString(
                    KEY_COLUMN), contentValues.getAsString(VALUE_COLUMN),
                    contentValues.getAsString(FILE_NAME_COLUMN));
            // A missing string with a null default returns no URI, so getString hands back null.
            if (value == null) {
                return null;
            }
            valueStr = value;
        } else if (contentValues.getAsInteger(TYPE_COLUMN) == 2) {
            valueStr = "" + PrefsUtil.getInt(contentValues.getAsString(
                    KEY_COLUMN), contentValues.getAsInteger(VALUE_COLUMN),
                    contentValues.getAsString(FILE_NAME_COLUMN));
        } else if (contentValues.getAsInteger(TYPE_COLUMN) == 3) {
            valueStr = "" + PrefsUtil.getLong(contentValues.getAsString(
                    KEY_COLUMN), contentValues.getAsLong(VALUE_COLUMN),
                    contentValues.getAsString(FILE_NAME_COLUMN));
        } else if (contentValues.getAsInteger(TYPE_COLUMN) == 5) {
            valueStr = "" + PrefsUtil.getFloat(contentValues.getAsString(
                    KEY_COLUMN), contentValues.getAsFloat(VALUE_COLUMN),
                    contentValues.getAsString(FILE_NAME_COLUMN));
        }
        // Encodes the result in the returned URI: reading an int 7 gives CONTENT_URI followed by
        // "/7".
        return Uri.parse(CONTENT_URI.toString() + "/" + valueStr);
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        // Reads go through insert, so no cursor is offered.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String s, String[] strings) {
        // Writes with the PrefsUtil setter for the request's type code; an unknown code writes
        // nothing.
        if (values.getAsInteger(TYPE_COLUMN) == 1) {
            PrefsUtil.putBoolean(values.getAsString(KEY_COLUMN), values.getAsBoolean(VALUE_COLUMN), values.getAsString(FILE_NAME_COLUMN));
        } else if (values.getAsInteger(TYPE_COLUMN) == 4) {
            PrefsUtil.putString(values.getAsString(KEY_COLUMN), values.getAsString(VALUE_COLUMN), values.getAsString(FILE_NAME_COLUMN));
        } else if (values.getAsInteger(TYPE_COLUMN) == 2) {
            PrefsUtil.putInt(values.getAsString(KEY_COLUMN), values.getAsInteger(VALUE_COLUMN), values.getAsString(FILE_NAME_COLUMN));
        } else if (values.getAsInteger(TYPE_COLUMN) == 3) {
            PrefsUtil.putLong(values.getAsString(KEY_COLUMN), values.getAsLong(VALUE_COLUMN), values.getAsString(FILE_NAME_COLUMN));
        } else if (values.getAsInteger(TYPE_COLUMN) == 5) {
            PrefsUtil.putFloat(values.getAsString(KEY_COLUMN), values.getAsFloat(VALUE_COLUMN), values.getAsString(FILE_NAME_COLUMN));
        }
        // Reports one row whether or not a branch ran; the static setters do not read this count.
        return 1;
    }
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }
}
