/*
 * Wraps a source that can be opened as a stream: either one of two bundled drawable resources,
 * read through the content resolver, or a plain file path.
 */
package app.share.model;

import android.net.Uri;

import app.util.AppUtils;

import com.lorvelio.sender.filetransfer.sharefile.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;

public class FileSource implements Serializable {

    public String sourceUri;
    public String path;

    public final InputStream openStream() {
        try {
            if (("android.resource://com.lorvelio.sender.filetransfer.sharefile/" + R.drawable.ic_man).equals(sourceUri)
                    || ("android.resource://com.lorvelio.sender.filetransfer.sharefile/" + R.drawable.ic_woman).equals(sourceUri))
                return AppUtils.appContext.getContentResolver().openInputStream(Uri.parse(sourceUri));
            // Any other value is read as a file path. A missing file yields null, and the caller
            // must close the returned stream.
            return new FileInputStream(sourceUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public FileSource(String path) {
        // sourceUri always starts as the ic_man resource reference, and path is kept separately.
        this.sourceUri = "android.resource://com.lorvelio.sender.filetransfer.sharefile/" + R.drawable.ic_man;
        this.path = path;
    }
}
