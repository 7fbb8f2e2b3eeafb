/*
 * Singleton that holds song and album lists, plus maps that group songs by album key and by artist
 * key. addSongToAlbum and addSongToArtist append a song to the list for a key and create that list
 * on first use.
 */
package app.files.list;

import android.graphics.BitmapFactory;
import android.net.Uri;

import app.share.model.AudioFileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SongRepository implements FileSource {
    public static volatile SongRepository instance;

    public List<AudioFileInfo> albums;
    public List<AudioFileInfo> songs;
    public HashMap<String, List<AudioFileInfo>> songsByAlbum;
    public HashMap<String, List<AudioFileInfo>> songsByArtist;
    public boolean loaded;

    public static SongRepository getInstance() {
        if (instance == null) {
            synchronized (SongRepository.class) {
                if (instance == null) {
                    instance = new SongRepository();
                }
            }
        }
        return instance;
    }

    public SongRepository() {
        Uri ART_WORK_URI = Uri.parse("content://media/external/audio/albumart");
        BitmapFactory.Options OPTIONS = new BitmapFactory.Options();
        this.songs = new ArrayList();
        this.albums = new ArrayList();
        this.songsByAlbum = new HashMap();
        this.songsByArtist = new HashMap();
    }

    /**
     * A key seen for the first time gets a new one-item list, and later songs with that key are
     * appended in call order. HashMap accepts a null key, so a null album key is grouped like any
     * other.
     */
    public final void addSongToAlbum(AudioFileInfo song, String albumKey) {
        if (this.songsByAlbum.containsKey(albumKey)) {
            ((List) this.songsByAlbum.get(albumKey)).add(song);
            return;
        }
        List<AudioFileInfo> songs = new ArrayList();
        songs.add(song);
        this.songsByAlbum.put(albumKey, songs);
    }

    /**
     * Works like addSongToAlbum but fills songsByArtist; one song can sit in both maps at once.
     */
    public final void addSongToArtist(AudioFileInfo song, String artistKey) {
        if (this.songsByArtist.containsKey(artistKey)) {
            ((List) this.songsByArtist.get(artistKey)).add(song);
            return;
        }
        List<AudioFileInfo> songs = new ArrayList();
        songs.add(song);
        this.songsByArtist.put(artistKey, songs);
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }
}
