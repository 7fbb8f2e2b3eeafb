/*
 * Lists the package names of APKs recorded in the transfer history, one entry each, newest first.
 * The list comes from a single query against the historyInfo table that HistoryDbOperator's
 * database holds.
 */
package app.data;

import android.database.Cursor;
import android.text.TextUtils;

import app.cache.db.HistoryDbOperator;
import app.filetransfer.type.FileType;

import java.util.ArrayList;
import java.util.List;

/**
 * The "hot" apps: package names of the apps in the transfer history, most recent first.
 */
public class HotAppsProvider {

    public static volatile HotAppsProvider instance;

    /**
     * Double-checked creation: because instance is volatile, later calls skip the lock once it is
     * set.
     */
    public static HotAppsProvider getInstance() {
        if (instance == null) {
            synchronized (HotAppsProvider.class) {
                if (instance == null) {
                    instance = new HotAppsProvider();
                }
            }
        }
        return instance;
    }

    public List<String> getHotApps() {
        List<String> packageNames = new ArrayList<>();
        HistoryDbOperator operator = HistoryDbOperator.getInstance();
        operator.openDatabase();
        // Only rows whose type equals FileType.APK's ordinal are returned, sorted by time with the
        // newest row first.
        Cursor cursor = operator.database.query("historyInfo", new String[]{"packageName"}, "type = ?",
                new String[]{String.valueOf(FileType.APK.ordinal())}, null, null, "time DESC");
        while (cursor.moveToNext()) {
            String packageName = cursor.getString(0);
            // Empty names are skipped. A package seen earlier was newer, so a repeat keeps only
            // its newest position. For example, rows a, b, a give [a, b].
            if (!TextUtils.isEmpty(packageName) && !packageNames.contains(packageName)) {
                packageNames.add(packageName);
            }
        }
        cursor.close();
        return packageNames;
    }
}
