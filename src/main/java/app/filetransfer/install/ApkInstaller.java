/*
 * Installs received APK files and reads package details from archives and installed apps. A single
 * file is handed to the system installer through a view intent, using a FileProvider content URI
 * on Android N and later. A directory is treated as a set of split APKs: each regular file in it
 * is streamed into one PackageInstaller session sized to their total. That session is then
 * committed with a PendingIntent aimed at APKInstallService. The lazily created singleton shares
 * one context and one PackageInstaller across callers.
 */
package app.filetransfer.install;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageInstaller.Session;
import android.content.pm.PackageInstaller.SessionParams;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.util.AppUtils;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.TransferApplication;
import com.lorvelio.sender.filetransfer.sharefile.app_data.service.APKInstallService;

import app.log.Logger;
import app.share.model.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ApkInstaller {

    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile ApkInstaller instance;
    public PackageInstaller installer;
    public Context context;

    /**
     * Carries the SessionParams from buildSessionParams to createSession.
     */
    public static class InstallParams {
        public SessionParams params;
    }

    public ApkInstaller(Context context) {
        this.installer = context.getPackageManager().getPackageInstaller();
        this.context = context;
    }

    /**
     * The unsynchronized read skips the lock once an instance exists. The second check inside the
     * lock stops two threads that both saw null from each building one. AppUtils.appContext has to
     * be set before the first call.
     */
    public static ApkInstaller getInstance() {
        if (instance == null) {
            synchronized (ApkInstaller.class) {
                if (instance == null) {
                    instance = new ApkInstaller(AppUtils.appContext);
                }
            }
        }

        return instance;
    }

    //获取安装包中的包名
    public String getArchivePackageName(String path) {
        // Parses the archive at path without installing it, and returns null when the file cannot
        // be read as a package.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (info == null)
            return null;
        ApplicationInfo appInfo = info.applicationInfo;
        appInfo.sourceDir = path;
        appInfo.publicSourceDir = path;

        return appInfo.packageName;
    }

    //获取安装包中的app图标
    public Drawable getArchiveIcon(String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (info == null)
            return null;

        ApplicationInfo appInfo = info.applicationInfo;
        // The package is not installed, so loadIcon needs these directories pointed at the archive
        // to find its resources.
        appInfo.sourceDir = path;
        appInfo.publicSourceDir = path;

        return appInfo.loadIcon(pm);
    }

    //获取APP版本号
    public int getVersionCode(String packageName) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (info == null)
            return 0;

        return info.versionCode;
    }

    @SuppressLint("WrongConstant")
    public void installFile(FileInfo fileInfo) {
        Logger.debug("ApkInstaller", "install path " + fileInfo.path + " info " + fileInfo);

        String filePath = fileInfo.path;
        File file = new File(filePath);
        // For an empty path or a missing file, a long toast tells the user and nothing is
        // installed.
        if (TextUtils.isEmpty(filePath) || !file.exists()) {
            Toast.makeText(TransferApplication.instance, context.getString(R.string.file_not_exist),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (file.isDirectory()) {
            try {
                File[] files = file.listFiles();
                // This array is indexed like files, so slots for subdirectories stay null and are
                // skipped below. For example, [base.apk, dir, split.apk] gives [path, null, path].
                String[] filePaths = new String[files.length]; //最多问length个文件（有可能有文件夹）
                for (int i = 0; i < files.length; ++i) {
                    File entry = files[i];
                    if (entry.isFile()) {
                        filePaths[i] = entry.getPath();
                    }
                }

                // Both maps are keyed by file name, so each writeApkStream call gets a file's size
                // and path together. totalSize adds up the lengths to size the session.
                Map<String, Long> apkSizes = new HashMap<>();
                Map<String, String> apkPaths = new HashMap<>();
                long totalSize = 0;
                for (int i = 0; i < filePaths.length; ++i) {
                    String pathItem = filePaths[i];
                    if (pathItem == null) {
                        continue; // folder entries have no path
                    }
                    File fileItem = new File(pathItem);
                    if (fileItem.isFile()) {
                        apkSizes.put(fileItem.getName(), fileItem.length());
                        apkPaths.put(fileItem.getName(), pathItem);
                        totalSize += fileItem.length();
                    }
                }

                // The order matters: the params fix the total size, the session is created from
                // them, every file is written into it, and only then does commit start the
                // install.
                InstallParams params = buildSessionParams(totalSize);
                int sessionId = createSession(params);
                for (Map.Entry<String, Long> entry : apkSizes.entrySet()) {
                    writeApkStream(entry.getValue(), sessionId, entry.getKey(), apkPaths.get(entry.getKey()));
                }

                commitSession(sessionId);
                Logger.info("ApkInstaller", "Success");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File apk = new File(fileInfo.path);
            Uri uriForFile = null;

            // Lets the installer activity read the content URI set below.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = Uri.fromFile(apk);
            String authority = context.getPackageName() + ".fileprovider";
            // From N on, file URIs cannot be passed to other apps, so the file is exposed through
            // the FileProvider authority built from the package name plus .fileprovider. Older
            // releases use the plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uriForFile = FileProvider.getUriForFile(context, authority, apk);
            } else {
                uriForFile = uri;
            }
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * Copies one APK into the session under name. It returns 1 on success, or 0 when an
     * IOException occurs. When srcPath names a real file, that file's length replaces the size
     * passed in. A null or "-" path keeps the given size and opens no input.
     */
    public final int writeApkStream(long size, int sessionId, String name, String srcPath) {
        if (null == srcPath || "-".equals(srcPath)) {
            srcPath = null;
        } else {
            // Create a file instance to get the file size.
            final File file = new File(srcPath);
            if (file.isFile()) {
                size = file.length();
            }
        }

        InputStream in = null;
        OutputStream out = null;
        Session session = null;
        int writeResult = 0;
        try {
            try {
                // Open the install session.
                session = installer.openSession(sessionId);
                in = null;
                if (srcPath != null) {
                    in = new FileInputStream(srcPath);
                }

                // Opens the named entry at offset 0 with the length worked out above.
                out = session.openWrite(name, 0, size);

                // Copies in 100-byte chunks until read returns -1 at the end of the file.
                byte[] buffer = new byte[100];
                int c;
                while ((c = in.read(buffer)) != -1) {
                    out.write(buffer, 0, c);
                }
                // fsync pushes the written bytes out to storage before the session is committed.
                session.fsync(out);
                writeResult = 1;
            } catch (IOException e) {
                Logger.debug("ApkInstaller", "Error: failed to write; " + e.getMessage());
            }
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return writeResult;
    }

    /**
     * Creates a session from the wrapped params and returns its id, or 0 if creation throws an
     * IOException. A null params value is only logged before the call.
     */
    public final int createSession(InstallParams params) {
        SessionParams param = params.params;
        if (param == null) {
            Logger.info("ApkInstaller", "doCreateSession: !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" +
                                 "param is null");
        }
        int sessionId = 0;
        try {
            sessionId = installer.createSession(param);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.debug("ApkInstaller", "Success: created install session [" + sessionId + "]");
        return sessionId;
    }

    @SuppressLint("NewApi")
    public final InstallParams buildSessionParams(long size) {
        // Full install mode installs the app from only the files written to this session, rather
        // than adding them to an already installed copy.
        SessionParams params = new SessionParams(SessionParams.MODE_FULL_INSTALL);
        InstallParams installParams = new InstallParams();

        try {
            // setDontKillApp is not public API, so it is called via reflection
            Method method = params.getClass().getMethod("setDontKillApp", boolean.class);
            // If the method is missing or throws, the failure is printed and the params are used
            // without it.
            method.invoke(params, true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        installParams.params = params;

        // The total bytes of all files, given so the system can check there is enough free space
        // before installing.
        params.setSize(size);

        return installParams;
    }

    @SuppressLint("NewApi")
    public final int commitSession(int sessionId) {
        Session session = null;
        try {
            session = installer.openSession(sessionId);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Uses request code 0 with no update flag, so repeated commits get back the same
            // PendingIntent for this service intent.
            Intent intent = new Intent(TransferApplication.instance, APKInstallService.class);
            // Mutable, so the installer can add the status extras to it.
            PendingIntent pendingIntent = PendingIntent.getService(TransferApplication.instance,
                                                                   0, intent, PendingIntent.FLAG_MUTABLE);
            session.commit(pendingIntent.getIntentSender());
            // Closing only releases this handle; the committed install carries on in the system.
            session.close();
            Logger.info("ApkInstaller", "install request sent");
            Logger.debug("ApkInstaller", "doCommitSession: " + installer.getMySessions());
        }

        return 1;
    }

    /**
     * Returns false for a null or empty name without looking it up. Otherwise it returns true only
     * when the package manager finds the package.
     */
    public boolean isPackageInstalled(String packageName) {
        if (packageName == null || packageName.isEmpty()) return false;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }
}
