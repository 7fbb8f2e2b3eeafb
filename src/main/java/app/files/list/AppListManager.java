/*
 * Builds and caches the list of installed apps that lack the system flag, as AppFileInfo items
 * split into a hot group (package names listed in hotPackageNames) and all the rest. loadApps
 * resets every shared list, asks the package manager for installed apps, sorts them by label and
 * passes each one to buildAppItem, which cleans the label, loads the icon and adds up the APK file
 * sizes. The results land in allApps, hotApps and otherApps, and in the parallel sections and
 * sectionTitles lists, so getSections gives an empty list until loadApps has run. encodeIcon and
 * toBitmap are static helpers that turn a Drawable into Base64 PNG text.
 */
package app.files.list;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.TransferApplication;

import app.share.model.AppFileInfo;
import app.share.model.FileInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppListManager {
    /**
     * Volatile, so the double-checked lazy creation in getInstance publishes a fully built object
     * to other threads.
     */
    public static volatile AppListManager instance;
    public List<AppFileInfo> allApps;
    public List<AppFileInfo> hotApps;
    public List<AppFileInfo> otherApps;
    public List<AppsListener> listeners;
    public PackageManager packageManager;
    /**
     * Kept parallel to sections: title i describes list i, and loadApps adds both together.
     */
    public List<String> sectionTitles;
    /**
     * Filled only by loadApps. It holds at most two lists, with the hot list first when present.
     */
    public List<List<AppFileInfo>> sections = new ArrayList();
    /**
     * loadApps only reads this list, to pick the hot group; while it is empty every app goes to
     * otherApps.
     */
    public List<String> hotPackageNames = new ArrayList();

    public interface AppsListener {
        void onChanged();
    }

    /**
     * Synchronized like loadApps, so a caller never gets the list while it is half rebuilt; it
     * returns the live list, not a copy.
     */
    public synchronized List<List<AppFileInfo>> getSections() {
        return this.sections;
    }

    public AppListManager() {
        this.otherApps = new ArrayList();
        this.hotApps = new ArrayList();
        this.sectionTitles = new ArrayList();
        this.allApps = new ArrayList();
        this.listeners = new ArrayList();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static AppListManager getInstance() {
        if (instance == null) {
            synchronized (AppListManager.class) {
                if (instance == null) {
                    instance = new AppListManager();
                }
            }
        }
        return instance;
    }

    /**
     * Everything is cleared first, so repeated calls replace the lists instead of appending; the
     * returned list is the live allApps field.
     */
    public synchronized List<AppFileInfo> loadApps() {
        this.allApps.clear();
        this.hotApps.clear();
        this.otherApps.clear();
        this.sections.clear();
        this.sectionTitles.clear();
        // Stored in a field because buildAppItem reads it; buildAppItem must not run before this
        // assignment, or it would use a null manager.
        this.packageManager = TransferApplication.instance.getPackageManager();
        // MATCH_UNINSTALLED_PACKAGES also returns apps that were uninstalled but kept their data.
        List<ApplicationInfo> installedApps = this.packageManager.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES);
        // Sorting here puts both sections in label order, since items are appended in this loop
        // order.
        Collections.sort(installedApps, new ApplicationInfo.DisplayNameComparator(this.packageManager));
        for (ApplicationInfo appInfo : installedApps) {
            // skip system apps
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                AppFileInfo item = buildAppItem(appInfo);
                // buildAppItem returns null when the APK path is missing or the package lookup
                // fails; such apps appear in none of the lists.
                if (item != null) {
                    if (this.hotPackageNames.contains(item.packageName)) {
                        this.hotApps.add(item);
                    } else {
                        this.otherApps.add(item);
                    }
                    this.allApps.add(item);
                }
            }
        }
        if (!this.hotApps.isEmpty()) {
            // The count is passed as a string into the resource's format, for example 3 hot apps
            // puts "3" into the hot_apps text. Hot is added first, so sections index 0 is the hot
            // list whenever it exists.
            this.sectionTitles.add(String.format(TransferApplication.instance.getString(R.string.hot_apps), new Object[]{String.valueOf(this.hotApps.size())}));
            this.sections.add(this.hotApps);
        }
        if (!this.otherApps.isEmpty()) {
            this.sectionTitles.add(String.format(TransferApplication.instance.getString(R.string.other_apps), new Object[]{String.valueOf(this.otherApps.size())}));
            this.sections.add(this.otherApps);
        }
        return this.allApps;
    }

    /**
     * The label loses non-breaking spaces and the characters ? / : * | > < \ and "; for example
     * "A/B: C?" becomes "AB C". replaceAll takes a regex, so ?, *, | and the backslash are
     * escaped, and "\\\\" matches one backslash.
     */
    public final AppFileInfo buildAppItem(ApplicationInfo pkg) {
        AppFileInfo item = null;
        String appName = pkg.loadLabel(this.packageManager).toString().replaceAll("\u00a0", "").replaceAll("\\?", "");
        appName = appName.replaceAll("/", "");
        appName = appName.replaceAll(":", "");
        appName = appName.replaceAll("\\*", "");
        appName = appName.replaceAll("\\|", "");
        appName = appName.replaceAll(">", "");
        appName = appName.replaceAll("<", "");
        appName = appName.replaceAll("\\\\", "");
        appName = appName.replaceAll("\"", "");
        Drawable icon = pkg.loadIcon(packageManager);
        String packageName = pkg.packageName;
        long size = 0L;

        String[] apkSplits;
        String apkFile;
        try {
            // getApplicationInfo throws NameNotFoundException if the package went away after
            // listing; item then stays null.
            apkSplits = packageManager.getApplicationInfo(pkg.packageName, 0).splitSourceDirs;
            apkFile = packageManager.getApplicationInfo(pkg.packageName, 0).publicSourceDir;

            if (apkFile == null) {
                Log.e("APPLOG", "publicSourceDir == null");
                return null;
            }

            // Size is the base APK plus every split; for example a 20 MB base with 3 MB and 1 MB
            // splits gives 24 MB. File.length returns 0 for a path that does not exist, so such
            // files add nothing.
            if (apkSplits != null && apkSplits.length > 0) {
                size = new File(apkFile).length();
                for (String split : apkSplits) {
                    size += new File(split).length();
                }
            } else {
                size = new File(apkFile).length();
            }
            // apkSplits is passed on as is and can be null for single-APK apps.
            item = new AppFileInfo(icon, appName, packageName, size, apkFile, apkSplits);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return item;
    }


    /**
     * Writes the icon as Base64 PNG text into item.encodedIcon. With a null icon or no usable bitmap
     * the field keeps its old value. Every error is printed and swallowed, including close
     * failures.
     */
    public static void encodeIcon(Drawable icon, FileInfo item) {
        if (icon != null) {
            try {
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                try {
                    Bitmap bmp = toBitmap(icon);
                    if (bmp != null && !bmp.isRecycled()) {
                        // PNG is lossless, so the quality value 100 has no effect on the output.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, bs);
                        // Base64.DEFAULT wraps the output with line breaks, so the stored text is
                        // multi-line.
                        item.encodedIcon = new String(Base64.encode(bs.toByteArray(), Base64.DEFAULT));
                    }
                    try {
                        bs.close();
                    } catch (IOException e) {
                    }
                } catch (Throwable th) {
                    try {
                        bs.close();
                    } catch (IOException e) {
                    }
                    // The rethrow reaches the outer catch, which only prints it.
                    throw th;
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * A BitmapDrawable gives its own bitmap, an adaptive icon is drawn at its intrinsic size, and
     * any other drawable yields a blank square that the drawable is never drawn into.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (drawable instanceof AdaptiveIconDrawable)) {
            AdaptiveIconDrawable adaptiveIcon = (AdaptiveIconDrawable) drawable;
            int size = adaptiveIcon.getIntrinsicWidth();
            int height = adaptiveIcon.getIntrinsicHeight();
            // createBitmap throws for a width or height of 0 or less; encodeIcon catches that
            // through its Throwable handler.
            Bitmap icon = Bitmap.createBitmap(size, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(icon);
            adaptiveIcon.setBounds(0, 0, size, height);
            adaptiveIcon.draw(canvas);
            return icon;
        }
        // empty 48dp bitmap for other drawables
        int width = (int) (TransferApplication.instance.getResources().getDisplayMetrics().density * 48.0f);
        return Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
    }
}
