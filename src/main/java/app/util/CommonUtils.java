/*
 * UI and file helpers used across screens: a single reused toast, dp-to-pixel conversion,
 * recursive folder emptying, Java serialization to bytes, grouping of the transfer history by day
 * and sender, and intents for the system crop screen and app stores. Failures in serialization and
 * in starting the store are logged and become null or are ignored.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.collection.LongSparseArray;
import app.cache.db.HistoryDbOperator;
import app.log.Logger;
import app.share.model.FileInfo;
import app.share.model.GroupedResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 工具: 提示, 尺寸换算, 存储根目录, 删除, 序列化, 历史记录分组, 图片裁剪, 应用市场
 */
public class CommonUtils {

    /**
     * The one Toast every message reuses, so a new text replaces the shown one.
     */
    public static Toast toast;

    /**
     * The first call creates the toast with appContext; later calls only swap its text, so quick
     * messages don't queue up one after another.
     */
    public static void showToast(String message) {
        if (toast == null) {
            toast = Toast.makeText(AppUtils.appContext, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    public static void showToast(int resId) {
        showToast(AppUtils.appContext.getString(resId));
    }

    /**
     * dp to px.
     */
    public static float dpToPx(Context context, float dp) {
        // density is pixels per dp; for example, 2.75 turns 16 dp into 44.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * dp to px, rounded.
     */
    public static int dpToPxRounded(Context context, float dp) {
        // Adding 0.5 before the cast rounds half up for positive values: 10 dp at density 2.75 is
        // 27.5 px, which gives 28.
        return (int) (dpToPx(context, dp) + 0.5f);
    }

    /**
     * The external storage root without a trailing separator, e.g. /storage/emulated/0.
     */
    public static String getStorageRoot() {
        // Unlike AppUtils.getStorageRootPath, no separator is appended.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Deletes everything below dir; dir itself stays.
     */
    public static void deleteChildren(File dir) {
        File[] children = dir.listFiles();
        // listFiles is null when dir isn't a directory or can't be listed; nothing happens then.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // A folder is emptied first because File.delete fails on a non-empty directory.
                deleteChildren(child);
            }
            // A failed delete is ignored and the loop moves on.
            child.delete();
        }
    }

    /**
     * Java serialization; null if the object can't be written.
     */
    public static byte[] serialize(Object obj) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            // Closing flushes the stream's buffer; taking the bytes before close could miss the
            // end of the data.
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            Logger.debug("serialize", e);
            return null;
        }
    }

    /**
     * Restores an object written by serialize; null if the bytes can't be read.
     */
    public static Object deserialize(byte[] data) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            Object obj = in.readObject();
            in.close();
            return obj;
        } catch (Exception e) {
            // Any failure, including a class that no longer matches the stored form, is logged and
            // gives null.
            Logger.debug("deserialize", e);
            return null;
        }
    }

    /**
     * The history, newest first, in one group per day and sender: key is the day (yyyy-MM-dd),
     * label the sender's name, and results holds the files by type ordinal.
     */
    @SuppressWarnings("unchecked")
    public static List<GroupedResult> loadHistoryGroups() {
        HistoryDbOperator operator = HistoryDbOperator.getInstance();
        // The database is opened only when it is closed, so repeated calls reuse the open
        // connection.
        if (!operator.isDatabaseOpen()) {
            operator.openDatabase();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // LinkedHashMap keeps groups in the order their first file appears, so the list follows
        // the order queryHistory returns.
        Map<String, GroupedResult> groups = new LinkedHashMap<>();
        for (FileInfo info : operator.queryHistory()) {
            String day = format.format(new Date(info.dateModified));
            // Day and note together form the key: two files from the same sender on the same day
            // share a group, while the same sender on another day starts a new one.
            String groupKey = day + "/" + info.note;
            GroupedResult group = groups.get(groupKey);
            if (group == null) {
                group = new GroupedResult(new LongSparseArray<List<? extends FileInfo>>(), day, info.note);
                groups.put(groupKey, group);
            }
            // The enum ordinal is the sparse-array key, so reordering the file type enum changes
            // which key each type gets.
            long type = info.fileType.ordinal();
            // The cast is unchecked because results is declared with List<? extends FileInfo>;
            // every list put here is created as a List<FileInfo>.
            List<FileInfo> files = (List<FileInfo>) group.results.get(type);
            if (files == null) {
                files = new ArrayList<>();
                group.results.put(type, files);
            }
            files.add(info);
        }
        return new ArrayList<>(groups.values());
    }

    /**
     * Starts the system crop for the picture at uri with the aspect aspectX:aspectY, writing the
     * result to outPath; the result comes back to activity under requestCode.
     */
    public static void startCrop(Activity activity, Uri uri, String outPath, int requestCode, int aspectX, int aspectY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The grant flags let the crop app read the source uri and write to it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        // return-data false asks for the image in the output file rather than inside the result
        // intent.
        intent.putExtra("return-data", false);
        intent.putExtra("output", Uri.fromFile(new File(outPath)));
        intent.putExtra("outputFormat", "JPEG");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens this app's page in the store app storePackage.
     */
    public static void openInStore(Context context, String storePackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.setPackage(storePackage);
        // NEW_TASK is needed when context isn't an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.debug("store", e);
        }
    }
}
