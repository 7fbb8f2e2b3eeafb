/*
 * Opens a file from the device with whatever app handles its kind, and cleans up names and
 * durations for display. openFile first maps the path onto the emulated storage target. It then
 * asks findMediaUri for a MediaStore content URI on the external and then the internal volume, and
 * falls back to a FileProvider or file URI when neither table has the path. The chosen URI is
 * paired with a MIME type picked from the type code, except that folders go to FolderActivity
 * instead. The three environment values are read once at class load and are null where the
 * variables are unset.
 */
package app.filetransfer.open;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.filetransfer.util.FileTypes;
import app.filetransfer.util.MimeUtils;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.TransferApplication;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.FolderActivity;

import java.io.File;

public class FileOpener {
    public static final String emulatedStorageSource = System.getenv("EMULATED_STORAGE_SOURCE");
    public static final String emulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
    public static final String externalStorage = System.getenv("EXTERNAL_STORAGE");

    /**
     * Formats a millisecond count as mm:ss. Minutes under 10 get one leading zero and larger
     * counts are not cut, so 6,000,000 gives "100:00". The remainder is padded to five digits:
     * 75,300 ms gives minute 1 and remainder "15300", so "01:15"; 3,050 ms pads to "03050" and
     * gives "00:03".
     */
    public static String formatDuration(long duration) {
        long minute = duration / 60000L;
        long remainder = duration % 60000L;
        String minuteStr = (("" + minute).length() < 2 ? "0" : "") + minute;
        String remainderStr = "" + remainder;
        if (remainderStr.length() == 4) {
            remainderStr = "0" + remainder;
        } else if (remainderStr.length() == 3) {
            remainderStr = "00" + remainder;
        } else if (remainderStr.length() == 2) {
            remainderStr = "000" + remainder;
        } else if (remainderStr.length() == 1) {
            remainderStr = "0000" + remainder;
        }
        // the first two digits of the zero-padded milliseconds are the seconds
        return minuteStr + ":" + remainderStr.trim().substring(0, 2);
    }

    /**
     * Strips the non-breaking space and the nine characters ? / : * | > < \ " from name, then
     * lowercases it in the default locale, so "My:File?.TXT" becomes "myfile.txt". A null name
     * throws NullPointerException.
     */
    public static String sanitizeFileName(String name) {
        return name.replace("\u00A0","")
                .replace("?","")
                .replace("/","")
                .replace(":","")
                .replace("*","")
                .replace("|","")
                .replace(">","")
                .replace("<","")
                .replace("\\","")
                .replace("\"","")
                .toLowerCase();
    }

    @SuppressLint("WrongConstant")
    public static void openFile(File file, Context context,int type){
        if (!file.exists()) {
            Toast.makeText(TransferApplication.instance,context.getString(R.string.file_not_exist),Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        Uri initialUri;
        String path = file.getAbsolutePath();
        // The prefix is swapped only when all three variables are set, so with source /a and
        // target /b the path /a/x.jpg is looked up as /b/x.jpg.
        if (!TextUtils.isEmpty(emulatedStorageSource) && !TextUtils.isEmpty(emulatedStorageTarget) && !TextUtils.isEmpty(externalStorage))
            if (path.startsWith(emulatedStorageSource)) {
                path = path.replace(emulatedStorageSource, emulatedStorageTarget);
            }
        // The rewritten path, not the file's own path, is what findMediaUri matches against the
        // DATA column.
        if(file.isDirectory()){
            initialUri= findMediaUri(context,path,"external",type);
        }else{
            initialUri= findMediaUri(context,path,"external",type);
        }

        // The internal volume is tried only when the external one has no row. For photos, videos
        // and music findMediaUri ignores the volume name, so the retry queries the same table.
        if(initialUri == null){
            if(file.isDirectory()){
                initialUri= findMediaUri(context,path,"internal",type);
            }else{
                initialUri= findMediaUri(context,path,"internal",type);
            }
            if(initialUri == null){
                // With no MediaStore row the file itself is shared: a file URI before Android 7.0,
                // and from then on a FileProvider URI with authority package name plus
                // ".fileprovider". getUriForFile throws IllegalArgumentException for a file
                // outside the provider's configured paths. The read grant is added only on this
                // fallback path.
                initialUri = Uri.fromFile(file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
                // 初始化支持7.0的uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    initialUri = FileProvider.getUriForFile(context,context.getPackageName() + ".fileprovider",file);
                }
            }
        }

        intent.setAction(Intent.ACTION_VIEW);
        switch (type) {
            case FileTypes.TYPE_FOLDER:
                // A folder replaces the intent entirely. The ACTION_VIEW, the URI and any flags set
                // above are dropped, and only the folder path is passed.
                intent = new Intent(context, FolderActivity.class);
                intent.putExtra("folder_path",file.getPath());
                break;
            case FileTypes.TYPE_PHOTO:
                intent.setDataAndType(initialUri, "image/*");
                break;
            case FileTypes.TYPE_MUSIC:
                intent.setDataAndType(initialUri, "audio/*");
                break;
            case FileTypes.TYPE_VIDEO:
                intent.setDataAndType(initialUri, "video/*");
                break;
            case FileTypes.TYPE_ZIP:
                intent.setDataAndType(initialUri, "application/zip");
                break;
            case FileTypes.TYPE_PPT:
                intent.setDataAndType(
                        initialUri, "application/vnd.ms-powerpoint");
                break;
            case FileTypes.TYPE_EXCEL:
                intent.setDataAndType(
                        initialUri, "application/vnd.ms-excel");
                break;
            case FileTypes.TYPE_PDF:
                intent.setDataAndType(
                        initialUri,
                                "application/pdf");
                break;
            // Every type not listed opens with the file's own MIME type, or as plain text when it
            // has none.
            default:
                String mimeType = MimeUtils.getMimeType(path, false);
                intent.setDataAndType(initialUri, mimeType != null ? mimeType : "text/plain");
                break;
        }
        try {
            // NEW_TASK lets the start work when context is not an Activity. Any exception from
            // startActivity, such as no app handling the type, is caught and the call ends with
            // nothing shown.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the content URI of the row whose DATA column equals path, or null when there is
     * none.
     */
    public static Uri findMediaUri(Context context, String path,String volumeName,int fileType) {
        Uri contentUri;
        String[] projection = {MediaStore.MediaColumns._ID};
        // Photos, videos and music query their own external table whatever volumeName says. Any
        // other type queries the Files table of the named volume and also fetches MEDIA_TYPE,
        // which the check below reads only for those types.
        if (fileType == FileTypes.TYPE_VIDEO) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (fileType == FileTypes.TYPE_PHOTO) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (fileType == FileTypes.TYPE_MUSIC) {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            contentUri = MediaStore.Files.getContentUri(volumeName);
            projection = new String[]{MediaStore.MediaColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE};
        }

        // The path goes in as a selection argument, so its characters are bound as a value rather
        // than read as SQL.
        Cursor cursor = context.getContentResolver().query(contentUri, projection,
                MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, null);
        if (cursor != null) {
            try {
                // Check that the media type also matches.
                if (cursor.moveToNext() && (fileType == FileTypes.TYPE_PHOTO || fileType == FileTypes.TYPE_VIDEO || fileType == FileTypes.TYPE_MUSIC
                        || cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE)) != MediaStore.Files.FileColumns.MEDIA_TYPE_NONE)) {
                    // The id is appended to the same table URI that was queried. Photos, videos and
                    // music take the first match. Other types also need a MEDIA_TYPE other than none.
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                    return Uri.withAppendedPath(contentUri, String.valueOf(id));
                }
            } finally {
                cursor.close();
            }
        }
        if (cursor != null)
            cursor.close();
        // Reached when there is no row, the media-type check fails, or the query returned no
        // cursor.
        return null;
    }
}
