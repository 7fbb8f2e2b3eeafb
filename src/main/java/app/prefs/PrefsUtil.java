package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.lorvelio.sender.filetransfer.sharefile.app_data.TransferApplication;
import com.lorvelio.sender.filetransfer.sharefile.app_data.util.pref.SharedPrefProvider;

import app.share.model.FileSource;
import app.util2.Flags;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Each getter and setter uses the local SharedPreferences file in the main process
 * (Flags.isMainProcess). Otherwise it passes the same key, value and file name to
 * SharedPrefProvider.
 */
public final class PrefsUtil {

	/**
	 * Keyed by file name and guarded by locking the map itself. Entries are never removed.
	 */
	public static final HashMap<String, SharedPreferences> preferenceCache = new HashMap<String, SharedPreferences>();

	/** 
	 * 获取保存配置的SharePreference实例
	 * 
	 */
	public static SharedPreferences getPreferences(String file) {
		// TransferApplication.instance must already be set on first use.
		Context ctx = TransferApplication.instance;
		// 如果没有指定文件名，就选择默认的
		if (TextUtils.isEmpty(file)) {
			synchronized (preferenceCache) {
				SharedPreferences preferences = preferenceCache.get("__default__");
				if (preferences == null) {
					preferences = ctx.getSharedPreferences("__default__", Context.MODE_PRIVATE);
					preferenceCache.put("__default__", preferences);
				}
				return preferences;
			}
		}

		synchronized (preferenceCache) {
			SharedPreferences preferences = preferenceCache.get(file);
			if (preferences == null) {
				preferences = ctx.getSharedPreferences(file, Context.MODE_PRIVATE);
				preferenceCache.put(file, preferences);
			}
			return preferences;
		}
	}

	/**
	 * 获取配置
	 * 
	 * @param key
	 *            配置的key
	 * @param defValue
	 *            该配置的默认值
	 * @return float 获取到的配置值
	 */
	public static float getFloat(String key, float defValue, String filename) {
		if (Flags.isMainProcess) {
			SharedPreferences pref = getPreferences(filename);
			return pref.getFloat(key, defValue);
		} else {
			return SharedPrefProvider.getFloat(key, defValue, filename);
		}
	}

	/**
	 * 获取配置
	 * 
	 * @param key
	 *            配置的key
	 * @param defValue
	 *            该配置的默认值
	 * @return String 获取到的配置值
	 */
	public static String getString(String key, String defValue) {
		if (Flags.isMainProcess) {
			// A null file selects the default file on the local path. The provider path receives
			// the null as given.
			SharedPreferences pref = getPreferences(null);
			return pref.getString(key, defValue);
		} else {
			return SharedPrefProvider.getString(key, defValue, null);
		}
	}

	/**
	 * 获取配置
	 * 
	 * @param key
	 *            配置的key
	 * @param defValue
	 *            该配置的默认值
	 * @return int 获取到的配置值
	 */
	public static int getInt(String key, int defValue, String file) {
		if (Flags.isMainProcess) {
			SharedPreferences pref = getPreferences(file);
			return pref.getInt(key, defValue);
		} else {
			return SharedPrefProvider.getInt(key, defValue, file);
		}
	}

	/**
	 * 获取配置
	 * 
	 * @param key
	 *            配置的key
	 * @return String 获取到的配置值
	 */
	public static String getStringFromFile(String key, String defaultValue, String filename) {
		String ret;
		if (Flags.isMainProcess) {
			SharedPreferences pref = getPreferences(filename);
			ret = pref.getString(key, defaultValue);
		} else {
			ret = SharedPrefProvider.getString(key, defaultValue, filename);
		}
		return ret;
	}

	/**
	 * 获取配置
	 * 
	 * @param key
	 *            配置的key
	 * @return long 获取到的配置值
	 */
	public static long getLong(String key, long defaultValue, String filename) {
		if (Flags.isMainProcess) {
			SharedPreferences pref = getPreferences(filename);
			return pref.getLong(key, defaultValue);
		} else {
			return SharedPrefProvider.getLong(key, defaultValue, filename);
		}
	}

	/**
	 * 设置一个配置项
	 * 
	 * @param key
	 *            配置的key
	 * @param value
	 *            要设置的值
	 */
	public static void putFloat(String key, float value, String filename) {
		if (Flags.isMainProcess) {
			SharedPreferences pref = getPreferences(filename);
			SharedPreferences.Editor editor = pref.edit();
			editor.putFloat(key, value);
			// apply() persists asynchronously. The new value is visible through the same instance
			// at once.
			editor.apply();
		} else {
			SharedPrefProvider.setFloat(key, value, filename);
		}
	}

	/**
	 * 设置一个配置项
	 * 
	 * @param key
	 *            配置的key
	 * @param value
	 *            要设置的值
	 */
	public static void putString(String key, String value, String filename) {
		if (Flags.isMainProcess) {
			SharedPreferences pref = getPreferences(filename);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(key, value);
			editor.apply();
		} else {
			SharedPrefProvider.setString(key, value, filename);
		}
	}

	/**
	 * 设置一个配置项
	 * 
	 * @param key
	 *            配置的key
	 * @param value
	 *            要设置的值
	 */
	public static void putInt(String key, int value, String filename) {
		if (Flags.isMainProcess) {
			SharedPreferences pref = getPreferences(filename);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(key, value);
			editor.apply();
		} else {
			SharedPrefProvider.setInt(key, value, filename);
		}
	}

	/**
	 * 设置一个配置项
	 * 
	 * @param key
	 *            配置的key
	 * @param value
	 *            要设置的值
	 */
	public static void putBoolean(String key, boolean value, String filename) {
		if (Flags.isMainProcess) {
			SharedPreferences pref = getPreferences(filename);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(key, value);
			editor.apply();
		} else {
			SharedPrefProvider.setBoolean(key, value, filename);
		}
	}

	/**
	 * 设置一个配置项
	 * 
	 * @param key
	 *            配置的key
	 * @param value
	 *            要设置的值
	 */
	public static void putLong(String key, long value, String filename) {
		if (Flags.isMainProcess) {
			SharedPreferences pref = getPreferences(filename);
			SharedPreferences.Editor editor = pref.edit();
			editor.putLong(key, value);
			editor.apply();
		} else {
			SharedPrefProvider.setLong(key, value, filename);
		}
	}

	/**
	 * 获取配置
	 * 
	 * @param key
	 *            配置的key
	 * @param defaultValue
	 *            该配置的默认值
	 * @return boolean 获取到的配置值
	 */
	public static boolean getBooleanFromFile(String key, boolean defaultValue, String filename) {
		boolean ret;
		if (Flags.isMainProcess) {
			SharedPreferences pref = getPreferences(filename);
			ret = pref.getBoolean(key, defaultValue);
		} else {
			ret = SharedPrefProvider.getBoolean(key, defaultValue, filename);
		}
		return ret;
	}

	/**
	 * 获取配置
	 * 
	 * @param key
	 *            配置的key
	 * @param defaultValue
	 *            该配置的默认值
	 * @return boolean 获取到的配置值
	 */
	public static boolean getBoolean(String key, boolean defaultValue) {
		// A null file name means the default file on the local path.
		return getBooleanFromFile(key, defaultValue, null);
	}

	/**
	 * Always reads the default local file, regardless of Flags.isMainProcess. A missing or
	 * undecodable entry yields new FileSource(Build.MODEL).
	 */
	public static FileSource getUserInfo(String key) {
		FileSource out = new FileSource(Build.MODEL);
		String userInfoStr = getPreferences(null).getString(key, null);

		if (userInfoStr == null) {
			return out;
		}

		FileSource userInfo = null;
		try {
			// The stored value is a Base64 (DEFAULT flags) serialized Java object. Any decode,
			// read or cast failure is swallowed and the fallback is returned.
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(userInfoStr.getBytes(), Base64.DEFAULT)));
			userInfo = (FileSource) ois.readObject();
		} catch (Exception ignore) {
		}

		if (userInfo != null) {
			out = userInfo;
		}

		return out;
	}

}
