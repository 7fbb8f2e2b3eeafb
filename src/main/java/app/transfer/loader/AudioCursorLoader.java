/*
 * Runs the given content query in the background and copies its rows into the shared static
 * SongRepository, rebuilding its song list and its album and artist groupings from scratch on each
 * load. The store field must be assigned before the loader starts, because loadInBackground
 * dereferences it directly. A row is kept only when its size is positive, its file exists and is
 * readable, and is_music is non-zero. The store, not the returned cursor, carries the results: the
 * cursor is closed after the scan.
 */
package app.transfer.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lorvelio.sender.filetransfer.sharefile.app_data.TransferApplication;

import app.files.list.SongRepository;
import app.share.model.AudioFileInfo;
import androidx.loader.content.CursorLoader;

import java.io.File;

public class AudioCursorLoader extends CursorLoader {
    /**
     * Projection for the query; if a column is left out, getColumnIndex returns -1, the read on
     * that index throws, and every row is skipped by the catch below.
     */
    public static String[] columns = new String[]{"_id", "title", "artist", "album", "_display_name", "album_id", "duration", "_size", "_data", "is_music", "date_added"};
    public static SongRepository store;

    public AudioCursorLoader(Context context, Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        super(context, uri, strArr, str, strArr2, str2);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        if (cursor == null) {
            return null;
        }
        TransferApplication application = TransferApplication.instance;
        // Clearing before the scan makes a reload replace the lists rather than append to them.
        store.songs.clear();
        store.songsByAlbum.clear();
        store.songsByArtist.clear();
        while (cursor.moveToNext()) {
            try {
                long j = cursor.getLong(cursor.getColumnIndex("_size"));
                if (j > 0) {
                    int i = cursor.getInt(cursor.getColumnIndex("_id"));
                    String string = cursor.getString(cursor.getColumnIndex("title"));
                    String string2 = cursor.getString(cursor.getColumnIndex("artist"));
                    String string3 = cursor.getString(cursor.getColumnIndex("album"));
                    String string4 = cursor.getString(cursor.getColumnIndex("_display_name"));
                    // album_id is read as an int and widened to long.
                    long j2 = cursor.getInt(cursor.getColumnIndex("album_id"));
                    long j3 = cursor.getLong(cursor.getColumnIndex("duration"));
                    String string5 = cursor.getString(cursor.getColumnIndex("_data"));
                    int i2 = cursor.getInt(cursor.getColumnIndex("is_music"));
                    long j4 = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
                    String name = new File(string5).getName();
                    File file = new File(string5);
                    if (file.exists() && file.canRead()) {
                        AudioFileInfo audioFileInfo = new AudioFileInfo(i, string, string3, j2, string4, string2, j3, j, string5, name, j4);
                        if (i2 != 0) {
                            store.songs.add(audioFileInfo);
                            store.addSongToAlbum(audioFileInfo, string2);
                            store.addSongToArtist(audioFileInfo, string3);
                        }
                    }
                }
            } catch (Exception e) {
                // A failing row is logged and skipped; the scan continues with the next row.
                e.printStackTrace();
            } catch (Throwable th) {
                // Errors that are not Exceptions close the cursor before propagating.
                cursor.close();
                throw th;
            }
        }
        cursor.close();

        return cursor;
    }
}
