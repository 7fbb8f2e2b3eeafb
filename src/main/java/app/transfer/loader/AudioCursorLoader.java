package app.transfer.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.files.list.SongRepository;
import app.share.model.AudioFileInfo;
import androidx.loader.content.CursorLoader;

import java.io.File;

public class AudioCursorLoader extends CursorLoader {
    public static String[] columns = new String[]{"_id", "title", "artist", "album", "_display_name", "album_id", "duration", "_size", "_data", "is_music", "date_added"};
    public static SongRepository store;

    public AudioCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        if (cursor == null) {
            return null;
        }
        // All three song collections are cleared before the scan, so each load rebuilds them from
        // scratch. store must be assigned first.
        store.songs.clear();
        store.songsByAlbum.clear();
        store.songsByArtist.clear();
        while (cursor.moveToNext()) {
            try {
                long size = cursor.getLong(cursor.getColumnIndex("_size"));
                if (size > 0) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String artist = cursor.getString(cursor.getColumnIndex("artist"));
                    String album = cursor.getString(cursor.getColumnIndex("album"));
                    String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                    // album_id is read as an int and then widened to long.
                    long albumId = cursor.getInt(cursor.getColumnIndex("album_id"));
                    long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    int isMusic = cursor.getInt(cursor.getColumnIndex("is_music"));
                    // Only date_added uses getColumnIndexOrThrow. The other columns are looked up
                    // with getColumnIndex.
                    long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
                    String name = new File(path).getName();
                    File file = new File(path);
                    // A row is kept only if its file exists and can be read. Entries left in the
                    // index for deleted files are skipped.
                    if (file.exists() && file.canRead()) {
                        AudioFileInfo audioFileInfo = new AudioFileInfo(id, title, album, albumId, displayName, artist, duration, size, path, name, dateAdded);
                        // Only rows whose is_music is nonzero are stored. Other audio rows are
                        // read and then discarded.
                        if (isMusic != 0) {
                            store.songs.add(audioFileInfo);
                            store.addSongToAlbum(audioFileInfo, artist);
                            store.addSongToArtist(audioFileInfo, album);
                        }
                    }
                }
            } catch (Exception e) {
                // An exception on one row is logged, and the loop moves on to the next row.
                e.printStackTrace();
            } catch (Throwable th) {
                cursor.close();
                throw th;
            }
        }
        cursor.close();

        // The cursor is closed before it is returned, so callers take the results from store.
        return cursor;
    }
}
