/*
 * Maps a file path to its lower-case extension and, through Android's MimeTypeMap, to a MIME type.
 */
package app.filetransfer.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * MIME type and extension of a file path.
 */
public class MimeUtils {

    /**
     * The MIME type the system knows for the path's extension; null for a directory or an
     * unknown extension.
     */
    public static String getMimeType(String path, boolean isDir) {
        if (isDir) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(path));
    }

    /**
     * Lower-case text after the last dot of the file name, e.g. "a/b.TXT" gives "txt"; "" when
     * there is none.
     */
    public static String getExtension(String path) {
        // With no '/', lastIndexOf gives -1, so +1 is 0 and the whole path counts as the name.
        String name = path.substring(path.lastIndexOf('/') + 1);
        // The dot is searched only in the name, so "a.b/c" gives "". ".bashrc" gives "bashrc", and
        // "file." gives "".
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }
}
