/*
 * Tracks one incoming transfer on the receiving side. A JSON manifest announces categories and
 * files, each file becomes a FileInfo with a save path, and later per-file messages update
 * progress, history and listeners. handleFileReceived sends the manifest to processManifest, which
 * parses it through addCategory, parseFileInfos and resolveSavePath, primes BlockSizeTracker and
 * answers the sender according to free space. Later messages are matched to entries by findInfo.
 * State lives in one lazily created shared instance, the per-file methods lock on it, and reset
 * clears it between sessions.
 */
package app.cache.task;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import app.cache.db.HistoryDbOperator;
import app.filetransfer.adapter.FileNameComparator;
import app.filetransfer.stats.StatisticsQueue;
import app.filetransfer.type.FileType;
import app.log.Logger;
import app.nio.message.MessageInfo;
import app.recorder.callback.Pausable;
import app.share.model.AppFileInfo;
import app.share.model.AudioFileInfo;
import app.share.model.ContactFileInfo;
import app.share.model.DocumentFileInfo;
import app.share.model.FileInfo;
import app.share.model.ImageFileInfo;
import app.share.model.ShareResult;
import app.share.model.VideoFileInfo;
import app.transfer.callback.TransferCallback;
import app.transfer.core.BlockSizeTracker;
import app.transfer.core.SendManager;
import app.transfer.core.WifiApManager;
import app.transfer.log.TransferLog;
import app.transfer.model.ResponseData;
import app.util.AppUtils;
import app.util2.ByteRange;
import app.util2.FileStorage;
import app.util3.ThreadUtil;

import androidx.collection.LongSparseArray;

import com.lorvelio.sender.filetransfer.sharefile.app_data.TransferApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiveDataCenter {
    /**
     * Every entry parsed from manifests, keyed by fileId; within this class only reset clears it,
     * so ids from earlier manifests stay resolvable by findInfo.
     */
    public HashMap<Long, FileInfo> infoById = new HashMap<>();
    /**
     * Entries not yet handed out: each manifest clears it before parsing, and getCategorizedInfos
     * empties it after grouping, so each entry is returned once.
     */
    public ConcurrentHashMap<Long, FileInfo> pendingInfos = new ConcurrentHashMap<>();
    public LongSparseArray<List<? extends FileInfo>> infosByCategory = new LongSparseArray<>();

    /**
     * Byte total of the latest manifest only; processManifest zeroes it first, unlike
     * stats.totalBytes, which accumulates.
     */
    public long totalSize = 0;
    /**
     * Bytes of file messages summed since the last reset; the numerator of progress.
     */
    public long receivedSize = 0;

    public String pendingPath = null;
    public String userName;

    /**
     * Null until assigned from outside; every loop over it checks for null first.
     */
    public Vector<TransferCallback> listeners = null;
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    public static volatile ReceiveDataCenter instance = null;

    public boolean manifestReady = false;
    public ShareResult stats = new ShareResult();

    public ReceiveDataCenter() {
        HistoryDbOperator.getInstance();
    }

    /**
     * Before a file arrives, compares its length with the external storage status: if the span end
     * minus start is at most length plus 100, listeners get onFinish instead of a start event.
     * Example: span 1000 and length 950 gives 1000 <= 1050, so onFinish. A null msgInfo does
     * nothing.
     */
    public synchronized void notifyFileStart(final MessageInfo msgInfo) {
        if (msgInfo != null) {
            long size = msgInfo.length;
            ByteRange info = AppUtils.getDeviceStorageStatus(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator);
            if (info.end - info.start <= size + 100) {
                if (listeners != null) {
                    for (TransferCallback listener : listeners) {
                        listener.onFinish();
                    }
                }
            } else {
                FileInfo fileInfo = findInfo(msgInfo);
                if (listeners != null && fileInfo != null) {
                    for (final TransferCallback listener : listeners) {
                        listener.onReceiveFileStart(fileInfo);
                    }
                }
            }

            // Only the first start stamps the clock; later calls see spendTime non-zero.
            if (stats.spendTime == 0) {
                stats.spendTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * A key ending in transfer.cfg is the manifest, read from the local path in extra. Any other
     * message that is not closed adds its bytes, and when listeners exist and the id is known it
     * updates the entry, saves it to history, notifies and reports progress. With no listeners the
     * bytes are counted but the entry is neither updated nor saved.
     */
    public void handleFileReceived(MessageInfo msgInfo) {
        synchronized (ReceiveDataCenter.this) {
            if (msgInfo.key.endsWith("transfer.cfg")) {
                File manifestFile = new File(msgInfo.extra);
                String jsonStr = AppUtils.readFileToString(manifestFile);
                processManifest(jsonStr);
            } else if (!msgInfo.closed) {
                receivedSize = receivedSize + msgInfo.length;
                // A manifest total of zero or below becomes 1, so calculatePercent never receives
                // zero.
                long total = stats.totalBytes > 0 ? stats.totalBytes : 1;
                int progress = FileStorage.calculatePercent(receivedSize, total);
                if (listeners != null) {
                    FileInfo info = findInfo(msgInfo);
                    if (info != null) {
                        // A directory finishes only after fileCount child messages: extraFlag
                        // counts them and lastModified sums their bytes. Example: fileCount 3
                        // finishes on the third child.
                        if (info.isDirectory) {
                            info.extraFlag++;
                            info.lastModified += msgInfo.length;
                            if (info.extraFlag == info.fileCount) {
                                info.sortOrder = 1;
                                saveInfoAsync(info);
                                for (TransferCallback listener : listeners) {
                                    listener.onReceiveFileFinish(info);
                                }
                                // App directories count as one file, added on completion.
                                if (info instanceof AppFileInfo) {
                                    stats.fileCount++;
                                }
                            }
                            // Other directories count every child file, the completing one
                            // included.
                            if (!(info instanceof AppFileInfo)) {
                                stats.fileCount++;
                            }
                        } else {
                            // A single file takes its final local path from the message, replacing
                            // the one from resolveSavePath.
                            info.path = msgInfo.extra;
                            info.sortOrder = 1;
                            saveInfoAsync(info);
                            for (TransferCallback listener : listeners) {
                                listener.onReceiveFileFinish(info);
                            }
                            stats.fileCount++;
                        }
                        for (TransferCallback listener : listeners) {
                            listener.onProgress(progress, receivedSize, total, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Expects totalSize, username and a data array of categories, each holding an info list, then
     * replies to the sender. An empty string only zeroes totalSize and logs the start event,
     * sending no reply. Any exception is logged and ends processing, so a failure before
     * sendMessage sends no reply.
     */
    public void processManifest(final String jsonStr) {
        try {
            TransferLog.logDebug("=============================processManifest================================");
            StatisticsQueue.getInstance().enqueueSimpleEvent("receive", "receive_start_receive", false);
            totalSize = 0;
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject root = new JSONObject(jsonStr);
                totalSize = root.getLong("totalSize");
                userName = root.getString("username");
                JSONArray array = root.getJSONArray("data");
                TransferLog.logDebug("Received:JSON->" + jsonStr);
                int length = array.length();
                // Starts a fresh pending set for this manifest; infoById keeps older entries.
                pendingInfos.clear();
                //解析发来的数据
                for (int j = 0; j < length; j++) {
                    JSONObject typeObj = (JSONObject) array.get(j);
                    String categoryCode = typeObj.getString("category");
                    typeObj.getInt("count");
                    addCategory(categoryCode);
                    parseFileInfos(typeObj);
                }
                // Set before the storage check, so entries are listable even when the reply is
                // code 105.
                manifestReady = true;
                long tempTotal = totalSize;
                long mStatsbytes = stats.totalBytes;
                // stats.totalBytes adds this manifest's total to earlier ones, while totalSize was
                // replaced.
                stats.totalBytes = mStatsbytes + totalSize;
                BlockSizeTracker tracker = BlockSizeTracker.getInstance();
                tracker.totalBytes = tempTotal;
                tracker.remainingBytes = tempTotal;
                // Block limit is a 500th of the total; e.g. 1,000,000 bytes gives 2000.
                tracker.maxBlockSize = tempTotal / 500;
                tracker.active = true;
                SendManager manager = WifiApManager.getInstance().initWifiAp(TransferApplication.instance);
                int code;
                String msg;
                Pausable task;
                ByteRange info = AppUtils.getDeviceStorageStatus(AppUtils.getStorageRootPath());
                // A null storage status counts as no space. The span must exceed total plus 5120;
                // e.g. a total of 10,000 needs a span above 15,120.
                if ((info != null ? info.end - info.start : 0) > totalSize + 5120) {
                    code = 102;
                    msg = "requestSendData";
                    if (!stats.startShare) {
                        stats.startShare = true;
                    }
                    // Task handed to sendMessage with the 102 reply; when run, it reads listeners
                    // then and calls onReset on each.
                    task = new Pausable() {
                        @Override
                        public void stop() {
                            Vector<TransferCallback> current = listeners;
                            if (current != null) {
                                for (TransferCallback listener : current) {
                                    listener.onReset();
                                }
                            }
                        }
                    };
                } else {
                    code = 105;
                    msg = null;
                    task = new ListenerStopTask(ReceiveDataCenter.this);
                }
                ResponseData respData = new ResponseData(code, msg);
                manager.sendMessage(respData, task);
                TransferLog.logDebug("=============================End ProcessManifest================================");
            }
        } catch (Throwable err) {
            TransferLog.logError(Log.getStackTraceString(err));
        }
    }

    /**
     * Maps an entry to a file under its category's storage directory through childPath. APK
     * entries must be AppFileInfo objects, as parseFileInfos builds them from the same type code.
     */
    public final String resolveSavePath(FileInfo info) {
        FileType category = info.fileType;
        String displayName = info.getDisplayName();
        boolean dir = info.isDirectory;
        String path = null;
        // 分类设置打开路径
        if (category == FileType.APK) {//for android app
            // Non-directory app names gain .apk unless they already end with it; e.g. Maps becomes
            // Maps.apk.
            if (!dir && !displayName.endsWith(".apk")) {
                displayName = displayName + ".apk";
            }
            AppFileInfo appInfo = (AppFileInfo) info;
            // Bound apps are stored under their package name, others under the display name.
            if (appInfo.appBound) { //installed app
                path = childPath(FileStorage.getAppsDir(), appInfo.packageName);
            } else {
                path = childPath(FileStorage.getAppsDir(), displayName);
            }
        } else if (category == FileType.IMAGE) { //for image
            path = childPath(FileStorage.getPicturesDir(), displayName);
        } else if (category == FileType.VIDEO) { //for video
            path = childPath(FileStorage.getVideosDir(), displayName);
        } else if (category == FileType.AUDIO) { // for audio
            path = childPath(FileStorage.getAudiosDir(), displayName);
        } else if (category == FileType.DOCUMENT || category == FileType.UNKNOWN) { // for document
            // UNKNOWN shares the documents directory with DOCUMENT.
            path = childPath(FileStorage.getFilesDir(), displayName);
        } else if (category == FileType.CONTACT) { // for contact
            path = childPath(FileStorage.getContactsDir(), displayName);
        } else {
            // OTHER and any remaining type land in the others directory.
            path = childPath(FileStorage.getOthersDir(), displayName);
        }
        return path;
    }

    /**
     * Keeps base plus name when its canonical form lies strictly inside the canonical base.
     * Otherwise, or when canonicalizing fails, only the last segment of name is kept, with empty,
     * dot and dot-dot replaced by an underscore. Example: ../x falls outside, giving base/x; a/b
     * stays base/a/b.
     */
    private static String childPath(File baseDir, String name) {
        String base = baseDir.getAbsolutePath();
        String path = base + File.separator + name;
        try {
            String basePath = baseDir.getCanonicalPath();
            // The appended separator stops a sibling such as base2 from matching base.
            if (new File(path).getCanonicalPath().startsWith(basePath + File.separator)) {
                return path;
            }
        } catch (IOException e) {
            Logger.warn("ReceiveDataCenter", "cannot resolve " + path);
        }
        // String.valueOf turns a null name into the text null, so File never gets null.
        String last = new File(String.valueOf(name)).getName();
        if (last.isEmpty() || ".".equals(last) || "..".equals(last)) {
            last = "_";
        }
        return base + File.separator + last;
    }

    /**
     * Builds one FileInfo per item of a category's info list: the subclass and its extra fields
     * come from the type code, then a save path, then registration in infoById and pendingInfos.
     * Items with an empty displayName are skipped. Any exception, such as a missing key, is logged
     * and stops the remaining items, while earlier ones stay registered.
     */
    public final void parseFileInfos(JSONObject typeObj) { //解析每种类型中的list文件
        try {
            JSONArray infos = typeObj.getJSONArray("info");
            int length = infos.length();
            //文件的时间与今天保持一致
            long TENTH_MILLIS_PER_DAY = 86400000L;
            // Start of the current UTC day minus the zone's raw offset; e.g. time 100,000,000 ms
            // and offset 3,600,000 gives 86,400,000 - 3,600,000 = 82,800,000.
            long baseLong = System.currentTimeMillis() / TENTH_MILLIS_PER_DAY * TENTH_MILLIS_PER_DAY - TimeZone.getDefault().getRawOffset();
            for (int index = 0; index < length; index++) {
                FileInfo info;
                JSONObject item = (JSONObject) infos.get(index);

                FileType fileType = FileType.fromCode(item.getInt("type"));
                if (fileType == FileType.APK) {
                    AppFileInfo appInfo = new AppFileInfo();
                    info = appInfo;
                    appInfo.packageName = item.getString("packageName");
                    appInfo.appBound = item.getBoolean("isAppBound");
                } else if (fileType == FileType.IMAGE) {
                    info = new ImageFileInfo();
                } else if (fileType == FileType.AUDIO) {
                    info = new AudioFileInfo();
                    info.durationMs = item.getLong("duration");
                } else if (fileType == FileType.VIDEO) {
                    info = new VideoFileInfo();
                    info.durationMs = item.getLong("duration");
                } else if (fileType == FileType.DOCUMENT) {
                    info = new DocumentFileInfo();
                    info.isEmptyDir = item.getBoolean("isEmptyDir");
                } else if (fileType == FileType.CONTACT) {
                    info = new ContactFileInfo();
                } else {
                    info = new FileInfo();
                }

                String displayName = item.getString("displayName");
                // Type-specific keys were read above, so a missing one throws even for an item
                // skipped here.
                if (!TextUtils.isEmpty(displayName)) {
                    //文件的时间与今天保持一致
                    info.dateModified = baseLong;
                    info.fileId = item.getLong("fileId");
                    info.groupFileId = item.getLong("groupFileId");
                    info.isGroupMember = item.getBoolean("isGroupMember");
                    info.isDirectory = item.getBoolean("isDirectory");
                    info.fileCount = item.getInt("count");
                    info.fileType = FileType.fromCode(item.getInt("type"));
                    info.title = item.getString("displayName");
                    info.size = item.getLong("size");
                    info.addedTime = System.currentTimeMillis();
                    if (!TextUtils.isEmpty(info.thumbnailName)) {
                        info.sourceName = FileStorage.getThumbnailsDir().getAbsolutePath() + File.separator + info.thumbnailName;
                    }
                    // Resolved only after the fields above are set, since the path depends on
                    // type, name and directory flag.
                    String filePath = resolveSavePath(info);
                    info.path = filePath;
                    if (info.isEmptyDir) {//empty dir
                        AppUtils.ensureDirectory(filePath);
                    }
                    TransferLog.logDebug("processObjData filename=" + info.getDisplayName());
                    // A repeated fileId replaces the earlier entry in both maps.
                    infoById.put(info.fileId, info);
                    pendingInfos.put(info.fileId, info);
                }
            }
        } catch (Throwable exp) {
            Log.e("Send", "JSONException", exp);
        }
    }

    /**
     * Clears the per-session data. Listeners and userName are kept, and only the tracker's
     * startTime is zeroed.
     */
    public void reset() {
        infoById.clear();
        pendingInfos.clear();
        manifestReady = false;
        stats.reset();
        totalSize = 0;
        BlockSizeTracker.getInstance().startTime = 0;
        receivedSize = 0;
    }

    /**
     * Groups pending entries by FileType ordinal, sorts each group with FileNameComparator,
     * returns a fresh array of the groups and empties pendingInfos. Returns an empty array until a
     * manifest is ready or while infoById is empty.
     */
    public synchronized LongSparseArray<List<? extends FileInfo>> getCategorizedInfos() {
        infosByCategory.clear();
        // The result holds the same list objects; later clears of infosByCategory remove only
        // mappings, so returned lists keep their contents.
        LongSparseArray<List<? extends FileInfo>> result = new LongSparseArray<>();
        if (manifestReady && !infoById.isEmpty()) {
            List<FileInfo> list = new ArrayList<FileInfo>();
            list.addAll(pendingInfos.values());

            // 分类 按照具体的分类选择相应的分组和排序
            Iterator<FileInfo> iter = list.iterator();
            while (iter.hasNext()) {
                FileInfo entry = iter.next();
                long type = entry.fileType.ordinal();
                entry.depth = 0;
                if (infosByCategory.containsKey(type)) {
                    ((List<FileInfo>) infosByCategory.get(type)).add(entry);
                } else {
                    List<FileInfo> newList = new ArrayList<FileInfo>();
                    newList.add(entry);
                    infosByCategory.put(type, newList);
                }
            }
            //对分好类的所有种类进行排序
            for (int i = 0; i < infosByCategory.size(); i++) {
                long key = infosByCategory.keyAt(i);
                List<? extends FileInfo> infoList = infosByCategory.get(key);
                if (infoList != null) {
                    Collections.sort(infoList, new FileNameComparator());
                }
            }
            result.putAll(infosByCategory);
            pendingInfos.clear();
        }
        return result;
    }

    /**
     * Lazily creates the shared instance with double-checked locking on the class.
     */
    public static ReceiveDataCenter getInstance() {
        if (instance == null) {
            synchronized (ReceiveDataCenter.class) {
                if (instance == null) {
                    instance = new ReceiveDataCenter();
                }
            }
        }
        return instance;
    }

    /**
     * The lock covers only queueing; userName is read when the insert runs, not when it is queued.
     */
    public final synchronized void saveInfoAsync(final FileInfo info) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                HistoryDbOperator.getInstance().insertHistory(info, userName);
            }
        });
    }

    /**
     * Names other than the seven listed become UNKNOWN, so type is never null; each type enters
     * stats.files once.
     */
    public void addCategory(String category) {
        FileType type = FileType.APK;
        if ("APK".equals(category)) {
            type = FileType.APK;
        } else if ("CONTACT".equals(category)) {
            type = FileType.CONTACT;
        } else if ("IMAGE".equals(category)) {
            type = FileType.IMAGE;
        } else if ("VIDEO".equals(category)) {
            type = FileType.VIDEO;
        } else if ("DOCUMENT".equals(category)) {
            type = FileType.DOCUMENT;
        } else if ("AUDIO".equals(category)) {
            type = FileType.AUDIO;
        } else if ("OTHER".equals(category)) {
            type = FileType.OTHER;
        } else {
            type = FileType.UNKNOWN;
        }
        if (type != null && !stats.files.contains(type)) {
            stats.files.add(type);
        }
    }

    /**
     * Uses timeout as the id when positive, else creationTime; e.g. timeout 0 and creationTime 42
     * looks up 42. A miss logs a warning and returns null, which both callers check.
     */
    public FileInfo findInfo(MessageInfo msgInfo) {
        long infoKey = msgInfo.timeout > 0 ? msgInfo.timeout : msgInfo.creationTime;
        FileInfo info = infoById.get(infoKey);
        if (info == null) {
            Logger.warn("ReceiveDataCenter", "info is null");
        }
        return info;
    }
}
