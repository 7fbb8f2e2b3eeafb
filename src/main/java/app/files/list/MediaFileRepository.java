package app.files.list;

import android.database.Cursor;

import app.filetransfer.util.FileTypes;
import app.share.model.DocumentFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Singleton that splits MediaStore file rows into general, image and media lists, each sorted
 * newest first.
 */
public class MediaFileRepository implements FileSource {
    public static volatile MediaFileRepository instance;
    public List<DocumentFileInfo> allFiles;
    public List<DocumentFileInfo> generalFiles;
    public List<DocumentFileInfo> imageFiles;
    public boolean loaded;
    public List<DocumentFileInfo> mediaFiles = new ArrayList();

    /**
     * Expects the columns _size, _id, _data and date_added. Clears the three type lists and
     * allFiles, and closes the cursor when done, so the caller must not reuse it.
     */
    public void loadFromCursor(Cursor cursor) {
        this.allFiles.clear();
        this.generalFiles.clear();
        this.imageFiles.clear();
        this.mediaFiles.clear();

        while (cursor.moveToNext()) {
            try {
                long size = cursor.getLong(cursor.getColumnIndex("_size"));
                // Rows with zero size are skipped, as are paths that no longer exist or cannot be
                // read.
                if (size > 0L) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String filePath = cursor.getString(cursor.getColumnIndex("_data"));
                    File file = new File(filePath);
                    if (!file.exists() || !file.canRead()) {
                        continue;
                    }

                    String title = file.getName();
                    int itemType = FileTypes.getTypeCode(filePath, false);
                    // A missing date_added column throws. The Exception catch then drops only this
                    // row and moves on.
                    long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
                    DocumentFileInfo item = new DocumentFileInfo(id, filePath, title, size, itemType, dateModified);
                    // Type codes 0, 1 and 3 go to generalFiles, 2 to imageFiles, and 4 and 8 to
                    // mediaFiles. Rows with any other code are dropped.
                    switch (itemType) {
                        case 0:
                        case 1:
                            this.generalFiles.add(item);
                            break;
                        case 2:
                            this.imageFiles.add(item);
                            break;
                        case 3:
                            this.generalFiles.add(item);
                            break;
                        case 4:
                            this.mediaFiles.add(item);
                            break;
                        case 8:
                            this.mediaFiles.add(item);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable th) {
                cursor.close();
                throw th;
            }
        }

        cursor.close();
        // newest first
        Comparator compare = new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                DocumentFileInfo aa, bb;
                aa = (DocumentFileInfo) a;
                bb = (DocumentFileInfo) b;

                if (aa == null && bb == null) {
                    return 0;
                } else if (aa == null || bb == null) {
                    return -1;
                } else {
                    if (aa.dateModified > bb.dateModified) {
                        return -1;
                    } else {
                        return (aa.dateModified < bb.dateModified) ? 1 : 0;
                    }
                }
            }
        };
        Collections.sort(this.generalFiles, compare);
        Collections.sort(this.mediaFiles, compare);
        Collections.sort(this.imageFiles, compare);
    }


    public static MediaFileRepository getInstance() {
        if (instance == null) {
            synchronized (MediaFileRepository.class) {
                if (instance == null) {
                    instance = new MediaFileRepository();
                }
            }
        }
        return instance;
    }

    public MediaFileRepository() {
        this.generalFiles = new ArrayList();
        this.imageFiles = new ArrayList();
        this.allFiles = new ArrayList();
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

    public List<DocumentFileInfo> getAllFiles() {
        if (this.allFiles.size() > 0) {
            return new ArrayList(this.allFiles);
        }
        this.allFiles.addAll(this.generalFiles);
        this.allFiles.addAll(this.imageFiles);
        this.allFiles.addAll(this.mediaFiles);
        return new ArrayList(this.allFiles);
    }

    /**
     * Reloads on this instance run one at a time. Calling loadFromCursor directly takes no lock.
     */
    public synchronized void reload(Cursor cursor) {
        loadFromCursor(cursor);
    }
}
