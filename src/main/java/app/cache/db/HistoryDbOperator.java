/*
 * Stores a history of shared files and simple action statistics in a local SQLite database named
 * historyDB, version 2, through one lazily created shared instance. Inserts open the database on
 * demand through openDatabase, while queries and deletes do nothing until the database has been
 * opened. queryHistory turns each historyInfo row back into the FileInfo subclass that matches its
 * stored type code, and rebuilds thumbnail paths and APK icons along the way. The nested helper
 * creates both tables on a fresh install and adds the statistics table when upgrading from version
 * 1.
 */
package app.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lorvelio.sender.filetransfer.sharefile.app_data.TransferApplication;

import app.log.Logger;
import app.filetransfer.install.ApkInstaller;
import app.share.model.AppFileInfo;
import app.share.model.AudioFileInfo;
import app.share.model.ContactFileInfo;
import app.share.model.DocumentFileInfo;
import app.share.model.FileInfo;
import app.share.model.ImageFileInfo;
import app.share.model.VideoFileInfo;
import app.filetransfer.type.FileType;
import app.util2.FileStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryDbOperator {
   /**
    * Volatile so the double-checked locking in getInstance publishes a fully built instance to
    * other threads.
    */
   public static volatile HistoryDbOperator instance;
   public DatabaseHelper dbHelper;
   public SQLiteDatabase database;
   /**
    * Taken from TransferApplication.instance when the singleton is built, and used only to
    * construct the open helper.
    */
   public final Context context;

   public HistoryDbOperator() {
      this.context = TransferApplication.instance;
   }

   /**
    * Opens the database if needed and writes one historyInfo row. Returns true when insert yields
    * a row id, and false when the database stays closed or insert reports -1. The username column
    * is read back into FileInfo.note by queryHistory.
    */
   public synchronized boolean insertHistory(FileInfo fileInfo, String username) {
      this.openDatabase();
      if(!this.database.isOpen()) {
         return false;
      } else {
         ContentValues values = new ContentValues();
         values.put("fileId", Long.valueOf(fileInfo.fileId));
         values.put("time", Long.valueOf(fileInfo.dateModified));
         values.put("filepath", fileInfo.path);
         values.put("displayName", fileInfo.getDisplayName());
         String value = fileInfo.thumbnailName;
         // A null thumbnail is stored as an empty string, matching the column default, so
         // queryHistory sees it as empty and builds no sourceName.
         if(value == null) {
            value = "";
         }

         values.put("thumbnailName", value);
         value = "";
         // Only APK rows carry a package name, and the cast relies on every APK-typed FileInfo
         // being an AppFileInfo.
         if(fileInfo.fileType == FileType.APK) {
            value = ((AppFileInfo)fileInfo).packageName;
         }

         values.put("packageName", value);
         values.put("size", Long.valueOf(fileInfo.size));
         // Stored as the enum ordinal and decoded by FileType.fromCode in queryHistory, so that
         // mapping must stay consistent with FileType's declaration order.
         values.put("type", Integer.valueOf(fileInfo.fileType.ordinal()));
         // ContentValues stores the Boolean as integer 1 or 0, which is why queryHistory tests for
         // 1.
         values.put("dir", Boolean.valueOf(fileInfo.isDirectory));
         values.put("username", username);
         values.put("duration", Long.valueOf(fileInfo.durationMs));
         return this.database.insert("historyInfo", (String)null, values) != -1L;
      }
   }

   /**
    * Returns every history row as FileInfo objects, newest first by time. It returns an empty list
    * instead of opening the database when it is closed.
    */
   public List<FileInfo> queryHistory() {
      ArrayList<FileInfo> history = new ArrayList<>();
      if(!this.isDatabaseOpen()) {
         return history;
      } else {
         // The order of this projection fixes the indexes read below, for example type at 7,
         // username at 9 and duration at 10.
         Cursor cursor = this.database.query("historyInfo", new String[]{"fileId", "time", "filepath", "displayName", "thumbnailName", "packageName", "size", "type", "dir", "username", "duration"}, (String)null, (String[])null, (String)null, (String)null, "time DESC");
         if(cursor != null) {
            if(cursor.moveToFirst()) {
               do {
                  // APK rows become AppFileInfo with packageName from column 5, the other known
                  // types get their matching subclass, and any other code gets a plain FileInfo.
                  FileType type = FileType.fromCode(cursor.getInt(7));
                  FileInfo fileInfo;
                  if(type == FileType.APK) {
                     AppFileInfo appInfo = new AppFileInfo();
                     fileInfo = appInfo;
                     appInfo.packageName = cursor.getString(5);
                  } else if(type == FileType.IMAGE) {
                     fileInfo = new ImageFileInfo();
                  } else if(type == FileType.AUDIO) {
                     fileInfo = new AudioFileInfo();
                  } else if(type == FileType.VIDEO) {
                     fileInfo = new VideoFileInfo();
                  } else if(type == FileType.DOCUMENT) {
                     fileInfo = new DocumentFileInfo();
                  } else if(type == FileType.CONTACT) {
                     fileInfo = new ContactFileInfo();
                  } else {
                     fileInfo = new FileInfo();
                  }

                  fileInfo.fileType = type;
                  fileInfo.fileId = cursor.getLong(0);
                  fileInfo.dateModified = cursor.getLong(1);
                  fileInfo.path = cursor.getString(2);
                  // The displayName column fills title, and the username column fills note further
                  // down.
                  fileInfo.title = cursor.getString(3);
                  fileInfo.thumbnailName = cursor.getString(4);
                  fileInfo.size = cursor.getLong(6);
                  if(cursor.getInt(8) == 1) {
                     fileInfo.isDirectory = true;
                  }

                  fileInfo.note = cursor.getString(9);
                  fileInfo.durationMs = cursor.getLong(10);
                  // For example, thumbnailName "a.png" gives the thumbnails directory's absolute
                  // path plus separator plus "a.png".
                  if(!TextUtils.isEmpty(fileInfo.thumbnailName)) {
                     fileInfo.sourceName = FileStorage.getThumbnailsDir().getAbsolutePath() + File.separator + fileInfo.thumbnailName;
                  }

                  if(type == FileType.APK) {
                     // for a split APK directory, take the icon from the base APK
                     String apkPath = fileInfo.path;
                     // When no child's name contains "base", apkPath stays the directory path and
                     // that path is passed to getArchiveIcon.
                     if(!TextUtils.isEmpty(apkPath) && (new File(apkPath)).isDirectory()) {
                        File[] children = (new File(apkPath)).listFiles();
                        int childCount = children.length;

                        for(int childIndex = 0; childIndex < childCount; ++childIndex) {
                           File child = children[childIndex];
                           if(child != null && !TextUtils.isEmpty(child.getName()) && child.getName().contains("base")) {
                              apkPath = child.getPath();
                              break;
                           }
                        }
                     }

                     fileInfo.icon = ApkInstaller.getInstance().getArchiveIcon(apkPath);
                  }

                  history.add(fileInfo);
               } while(cursor.moveToNext());
            }

            cursor.close();
         }

         return history;
      }
   }

   /**
    * The lock is taken only while instance is still null, so later calls skip synchronization.
    */
   public static HistoryDbOperator getInstance() {
      if(instance == null) {
         synchronized(HistoryDbOperator.class) {
            if(instance == null) {
               instance = new HistoryDbOperator();
            }
         }
      }

      return instance;
   }

   /**
    * Builds a new helper and a writable handle whenever the database is null or closed. Version 2
    * makes the helper run onCreate for a new file and onUpgrade for a version 1 file.
    */
   public synchronized void openDatabase() {
      if(!this.isDatabaseOpen()) {
         this.dbHelper = new HistoryDbOperator.DatabaseHelper(this.context, "historyDB", (SQLiteDatabase.CursorFactory)null, 2);
         this.database = this.dbHelper.getWritableDatabase();
      }

   }

   /**
    * Removes every row with this fileId, which the fileId index serves. The database is not opened
    * here.
    */
   public synchronized void deleteHistory(long fileId) {
      if(this.isDatabaseOpen()) {
         String[] args = new String[]{String.valueOf(fileId)};
         this.database.delete("historyInfo", "fileId = ?", args);
      }

   }

   /**
    * Deletes only rows that match all three values exactly. insertStatistics stores an empty extra
    * as "", so passing "" matches those rows.
    */
   public synchronized void deleteStatistics(String type, String action, String extra) {
      if(this.isDatabaseOpen()) {
         String[] args = new String[]{type, action, extra};
         this.database.delete("statisticsInfo", "type = ? AND _action = ? AND ex1 = ?", args);
      }

   }

   /**
    * Opens the database if needed. cache is stored as 1 or 0, ex2 is always stored empty, and the
    * result follows the same rule as insertHistory.
    */
   public synchronized boolean insertStatistics(String type, String action, boolean cache, String extra) {
      this.openDatabase();
      if(!this.database.isOpen()) {
         return false;
      } else {
         ContentValues values = new ContentValues();
         values.put("type", type);
         values.put("_action", action);
         values.put("cache", Boolean.valueOf(cache));
         String ex1 = extra;
         if(TextUtils.isEmpty(extra)) {
            ex1 = "";
         }

         values.put("ex1", ex1);
         values.put("ex2", "");
         return this.database.insert("statisticsInfo", "", values) != -1L;
      }
   }

   public boolean isDatabaseOpen() {
      if(this.database == null) {
         return false;
      } else {
         return this.database.isOpen();
      }
   }

   /**
    * Closes the handle and then the helper. A later openDatabase builds a fresh helper because
    * isDatabaseOpen then reports false.
    */
   public synchronized void close() {
      if(this.isDatabaseOpen()) {
         this.database.close();
         this.dbHelper.close();
      }

   }

   public class DatabaseHelper extends SQLiteOpenHelper {
      public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
         super(context, name, factory, version);
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
         Logger.debug("DBHistoryOperator", "====DatabaseHelper - onCreate - Begin to init db...");
         // The fileId, time and filepath columns are declared not null, so insertHistory must
         // supply them. The other columns fall back to defaults.
         db.execSQL("create table historyInfo (_id integer primary key autoincrement, fileId integer not null, time integer not null, filepath text not null, displayName text default '', thumbnailName text default '', packageName text default '', size integer default 0, type integer default 0, dir integer default 0, username text default '', duration integer default 0);");
         db.execSQL("create index index_historyInfo on historyInfo (fileId);");
         db.execSQL("create table statisticsInfo (_id integer primary key autoincrement, type text default '', _action text default '', cache integer default 0, ex1 text default '', ex2 text default '');");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         Logger.debug("DBHistoryOperator", "====DatabaseHelper - onUpgrade - Begin to upgrade db...", new Object[]{Integer.valueOf(oldVersion), Integer.valueOf(newVersion)});
         // version 1 had no statistics table
         if(oldVersion == 1) {
            db.execSQL("create table statisticsInfo (_id integer primary key autoincrement, type text default '', _action text default '', cache integer default 0, ex1 text default '', ex2 text default '');");
         }

      }
   }
}
