/*
 * Turns a send request, a map from file type code to the chosen FileInfo items, into a queued send
 * item for SendManager. It copies the request into a new FileScanner, expands each item into the
 * concrete entries to send, and groups those entries by type ordinal. The entries are split APK
 * parts, directory contents or the file itself. It then writes a JSON manifest with per-category
 * counts and sizes, and adds the totals to SendManager's shared statistics. Finally it enqueues
 * the scanner and hands it to sendItem, popping the next item first when none is in progress.
 */
package app.cache.task;

import android.text.TextUtils;

import app.transfer.model.FileScanner;
import app.share.model.AppFileInfo;
import app.share.model.FileInfo;
import app.share.model.ShareResult;
import app.filetransfer.type.FileType;
import app.prefs.PrefsUtil;

import androidx.collection.LongSparseArray;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScanTask implements Runnable {
   public final SendManager sendManager;
   /**
    * Keys are FileType codes later decoded by FileType.fromCode, and values are lists of FileInfo.
    */
   public final LongSparseArray request;

   @Override
   public void run() {
      FileScanner scan = new FileScanner();
      // With an empty request no entries or manifest are built, but the empty scanner is still
      // counted, queued and sent below.
      if(!this.request.isEmpty()) {
         scan.requestByType.putAll(this.request);
         ArrayList fileList = new ArrayList();

         for(int itor = 0; itor < scan.requestByType.size(); ++itor) {
            List group = (List)scan.requestByType.valueAt(itor);
            if(group != null) {
               fileList.addAll(group);
            }
         }

         ArrayList entries = new ArrayList();
         Iterator fileIterator = fileList.iterator();

         // The outer loop runs once: the inner loop handles every file, then the manifest is built
         // and the break leaves.
         while(true) {
            while(fileIterator.hasNext()) {
               FileInfo fileInfo = (FileInfo)fileIterator.next();
               if(!TextUtils.isEmpty(fileInfo.path)) {
                  // Each item with a path is registered by fileId before expansion. Items with an
                  // empty path are skipped entirely.
                  SendManager.getInstance().getFileInfos().put(Long.valueOf(fileInfo.fileId), fileInfo);
                  // The list is reused for each item, so it is safe to clear because entriesByType
                  // only receives copies, through addAll or new ArrayList.
                  entries.clear();
                  boolean splitApk = false;
                  if(fileInfo.fileType == FileType.APK) {
                     AppFileInfo appInfo = (AppFileInfo)fileInfo;
                     // split APK: one entry per split, then one for the base path
                     if(appInfo.splitNames != null && appInfo.splitNames.length > 0) {
                        splitApk = true;
                        String[] splitNames = appInfo.splitNames;
                        int splitCount = splitNames.length;

                        for(int splitIndex = 0; splitIndex < splitCount; ++splitIndex) {
                           String name = splitNames[splitIndex];
                           entries.add(scan.buildTask(appInfo, name));
                        }

                        entries.add(scan.buildTask(appInfo, appInfo.path));
                     }
                  }

                  if(!splitApk) {
                     File dir = new File(fileInfo.path);
                     if(dir.isDirectory()) {
                        // Only an empty child array marks the item as an empty directory. A null
                        // listing still falls through to the branches below.
                        if(dir.listFiles() == null || dir.listFiles().length != 0) {
                           // With suffixIndex 1 or 2, only the direct children that are files and
                           // pass matchesType are added. Any other value hands the directory to
                           // scanDirectory.
                           if(fileInfo.suffixIndex == 1 || fileInfo.suffixIndex == 2) {
                              File[] children = dir.listFiles();
                              if(children != null) {
                                 int childCount = children.length;

                                 for(int childIndex = 0; childIndex < childCount; ++childIndex) {
                                    File child = children[childIndex];
                                    if(child.isFile() && scan.matchesType(fileInfo, child.getAbsolutePath())) {
                                       scan.addFileEntry(fileInfo, entries, child);
                                    }
                                 }
                              }
                           } else {
                              scan.scanDirectory(fileInfo, entries, dir);
                           }
                        } else {
                           fileInfo.isEmptyDir = true;
                        }
                     } else {
                        entries.add(fileInfo);
                     }
                  }

                  if(fileInfo.fileType == FileType.DOCUMENT) {
                     // A document item records how many entries it produced, for example 4 for a
                     // folder with four added files.
                     fileInfo.fileCount = entries.size();
                  }

                  List grouped = null;
                  FileType category = fileInfo.fileType;
                  // When the category already has a list, non-empty entries are appended and empty
                  // ones skipped. The first item of a category stores a copy even when it is
                  // empty.
                  if(scan.entriesByType.containsKey(category.ordinal())) {
                     grouped = (List)scan.entriesByType.get(category.ordinal());
                     if(grouped == null || entries.isEmpty()) {
                        continue;
                     }

                     grouped.addAll(entries);
                  } else {
                     grouped = new ArrayList(entries);
                  }

                  scan.entriesByType.put(category.ordinal(), grouped);
               }
            }

            JSONObject result = new JSONObject();
            JSONArray data = new JSONArray();

            // Counts and sizes come from the request groups, not from the expanded entriesByType
            // lists, so a folder counts as one item of its listed size.
            for(int index = 0; index < scan.requestByType.size(); ++index) {
               // Reset per group so "size" is per category while totalSize sums all groups. For
               // example, items of 100 and 250 bytes give size 350. Items whose toPropertyMap is null add
               // no bytes.
               scan.groupSize = 0L;
               List group = (List)scan.requestByType.valueAt(index);
               FileType category = FileType.fromCode((int)scan.requestByType.keyAt(index));
               if(group != null && group.size() != 0) {
                  JSONObject categoryJson = new JSONObject();
                  categoryJson.put("category", category.toString());
                  // Count is the full group size, even if some items are left out of "info"
                  // because their map is null.
                  categoryJson.put("count", Integer.valueOf(group.size()));
                  JSONArray infoArray = new JSONArray();

                  for(Iterator groupIterator = group.iterator(); groupIterator.hasNext(); ) {
                     FileInfo item = (FileInfo)groupIterator.next();
                     JSONObject itemJson = item.toPropertyMap();
                     if(itemJson != null) {
                        infoArray.add(itemJson);
                        scan.groupSize += item.size;
                     }
                  }

                  categoryJson.put("size", Long.valueOf(scan.groupSize));
                  categoryJson.put("info", infoArray);
                  data.add(categoryJson);
               }

               // Every request category is recorded, even a null or empty group, and fileCount
               // adds that group's item count.
               scan.fileTypes.add(category);
               scan.fileCount += group != null ? group.size() : 0;
               scan.totalSize += scan.groupSize;
            }

            result.put("totalSize", Long.valueOf(scan.totalSize));
            result.put("username", PrefsUtil.getUserInfo("user_info").path);
            result.put("data", data);
            scan.manifest = JSONObject.toJSONString(result);
            break;
         }
      }

      // The statistics accumulate across tasks, and each file type is added only once.
      ShareResult statistics = this.sendManager.statistics;
      statistics.totalBytes += scan.totalSize;
      statistics.fileCount += scan.fileCount;
      Iterator typeIterator = scan.fileTypes.iterator();

      while(typeIterator.hasNext()) {
         FileType type = (FileType)typeIterator.next();
         if(!this.sendManager.statistics.files.contains(type)) {
            this.sendManager.statistics.files.add(type);
         }
      }

      // The scanner is queued before the check below, so popNextItem can take it when nothing is
      // in progress.
      this.sendManager.sendQueue.add(scan);
      if(this.sendManager.currentItem == null) {
         this.sendManager.popNextItem();
         // When the receiver is already ready, sendItem receives null and resumes the current item.
         // The statistics and queue were already updated.
         if(this.sendManager.ready) {
            scan = null;
         }
      }

      // The scanner reaches sendItem unless the ready branch above set it to null.
      this.sendManager.sendItem(scan);
   }

   public ScanTask(SendManager sendManager, LongSparseArray request) {
      this.sendManager = sendManager;
      this.request = request;
   }
}
