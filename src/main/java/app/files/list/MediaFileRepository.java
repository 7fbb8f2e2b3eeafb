/*
 * loadFromCursor, also reached through the synchronized reload, fills the type lists from a
 * MediaStore cursor. getAllFiles later joins those lists into allFiles on demand. isLoaded just
 * reports the public loaded flag.
 */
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
 * Singleton that splits MediaStore file rows into document, archive and book lists, each sorted
 * newest first.
 */
public class MediaFileRepository implements FileSource {
    public static volatile MediaFileRepository instance;
    public List<DocumentFileInfo> allFiles;
    public List<DocumentFileInfo> documentFiles;
    public List<DocumentFileInfo> archiveFiles;
    public boolean loaded;
    public List<DocumentFileInfo> bookFiles = new ArrayList();

    /**
     * Expects the columns _size, _id, _data and date_added. Clears the three type lists and
     * allFiles, and closes the cursor when done, so the caller must not reuse it.
     */
    public void loadFromCursor(Cursor cursor) {
        this.allFiles.clear();
        this.documentFiles.clear();
        this.archiveFiles.clear();
        this.bookFiles.clear();

        while (cursor.moveToNext()) {
            try {
                long size = cursor.getLong(cursor.getColumnIndex("_size"));
                // Rows with a size of 0 or less are dropped before any file-system check.
                if (size > 0L) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String filePath = cursor.getString(cursor.getColumnIndex("_data"));
                    File file = new File(filePath);
                    // Rows whose file is gone or can't be read are skipped, so each list holds
                    // only files readable at load time.
                    if (!file.exists() || !file.canRead()) {
                        continue;
                    }

                    String title = file.getName();
                    int itemType = FileTypes.getTypeCode(filePath, false);
                    // getColumnIndexOrThrow throws IllegalArgumentException when date_added is
                    // absent; the Exception handler below prints it and only that row is lost.
                    long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
                    DocumentFileInfo item = new DocumentFileInfo(id, filePath, title, size, itemType, dateAdded);
                    // Word, Excel and PowerPoint files go to documentFiles, archives to
                    // archiveFiles, and e-books and PDFs to bookFiles. Rows of any other type are
                    // dropped.
                    switch (itemType) {
                        case FileTypes.TYPE_WORD:
                        case FileTypes.TYPE_EXCEL:
                            this.documentFiles.add(item);
                            break;
                        case FileTypes.TYPE_ZIP:
                            this.archiveFiles.add(item);
                            break;
                        case FileTypes.TYPE_PPT:
                            this.documentFiles.add(item);
                            break;
                        case FileTypes.TYPE_EBOOK:
                            this.bookFiles.add(item);
                            break;
                        case FileTypes.TYPE_PDF:
                            this.bookFiles.add(item);
                            break;
                    }
                }
            } catch (Exception e) {
                // Any Exception costs just the current row and the loop goes on. Other Throwables
                // close the cursor before they propagate.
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
        Collections.sort(this.documentFiles, compare);
        Collections.sort(this.bookFiles, compare);
        Collections.sort(this.archiveFiles, compare);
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
        this.documentFiles = new ArrayList();
        this.archiveFiles = new ArrayList();
        this.allFiles = new ArrayList();
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * allFiles is built once after each load, in the order documents, archives, books; for example
     * 2 documents, 1 archive and no books give 3 items. If all three lists are empty it stays
     * empty and the joining reruns on each call. Callers get a copy, so their changes don't touch
     * allFiles.
     */
    public List<DocumentFileInfo> getAllFiles() {
        if (this.allFiles.size() > 0) {
            return new ArrayList(this.allFiles);
        }
        this.allFiles.addAll(this.documentFiles);
        this.allFiles.addAll(this.archiveFiles);
        this.allFiles.addAll(this.bookFiles);
        return new ArrayList(this.allFiles);
    }

    /**
     * Only this entry point is synchronized; a direct loadFromCursor or getAllFiles call takes no
     * lock.
     */
    public synchronized void reload(Cursor cursor) {
        loadFromCursor(cursor);
    }
}
