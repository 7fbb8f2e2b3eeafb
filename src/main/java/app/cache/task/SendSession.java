/*
 * Sends file entries to a connected peer in batches of at most 100 and turns the channel's
 * per-file callbacks into start, progress, finish, failure and cancel events for the TransferTask
 * listeners. sendNextBatch drains pendingFiles, skips entries of cancelled groups, sizes the
 * message buffer from a trial serialization, registers this object as a send listener and sends a
 * ListMessage. onAllFilesEnd calls sendNextBatch again, so batches chain until the list is empty.
 * Then the SendManager singleton either closes the run, finishing the timing statistics, or moves
 * on to its next queued item. Callbacks map each MessageInfo to a FileInfo with findTaskInfo and
 * keep sentCount and sentBytes, from which progress is computed.
 */
package app.cache.task;

import android.content.Context;
import android.util.Log;

import app.util.CommonUtils;

import app.recorder.callback.TrackListener;
import app.transfer.callback.TransferTask;
import app.transfer.model.ResponseData;
import app.transfer.log.TransferLog;
import app.transfer.data.UserInfo;
import app.transfer.session.NioMessageChannel;
import app.transfer.session.TransferManager;
import app.transfer.core.WifiApManager;
import app.nio.message.MessageInfo;
import app.nio.message.type.ListMessage;
import app.share.model.FileInfo;
import app.util2.FileStorage;
import app.log.Logger;
import app.filetransfer.type.TransferConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SendSession implements TrackListener {

    /**
     * 每次发送文件的最大数量。
     */
    public static final int MAX_SEND_COUNT = 100;

    /**
     * 发送进度监听
     */
    public List<TransferTask> listeners;

    /**
     * 已发的文件总数量
     */
    public int sentCount;

    /**
     * 总的文件数量
     */
    public int totalCount;

    /**
     * 已取消发送的groupId
     */
    public HashMap<Long, Long> cancelledGroups = new HashMap<>();

    /**
     * 总共已经发送的大小
     */
    public long sentBytes = 0L;

    /**
     * 剩余待发文件
     */
    public List<MessageInfo> pendingFiles = new ArrayList<>();

    /**
     * Obtained from initWifiAp in the constructor; sendNextBatch reads its sendListeners,
     * remotePeer and eventForwarder, and the end-of-run branch sends a response through it.
     */
    public app.transfer.core.SendManager controller;

    /**
     * 初始化服务
     */
    public SendSession(Context context) {
        /**
         * 初始化Wifi热点相关
         */
        WifiApManager apManager = WifiApManager.getInstance();
        controller = apManager.initWifiAp(context);
    }

    /**
     * 发送下一批文件
     */
    public void sendNextBatch() {
        // Collects the entries of this batch; entries of cancelled groups never enter it.
        List<MessageInfo> fileList = new ArrayList<>();
        if (pendingFiles != null && pendingFiles.size() > 0) {
            Logger.debug("SendData", new Object[]{"剩余文件：" + pendingFiles.size()});

            // 每次发送最多100条
            if (pendingFiles.size() < MAX_SEND_COUNT) {
                // Below 100 entries the whole list goes in one batch and is then cleared; an entry
                // whose non-zero timeout is a key in cancelledGroups is counted in sentCount but
                // not sent. Example: 40 pending with 5 from a cancelled group gives a batch of 35
                // and raises sentCount by 5.
                Iterator<MessageInfo> iterator = pendingFiles.iterator();
                while(iterator.hasNext()) {
                    MessageInfo fileInfo = iterator.next();
                    if (fileInfo.timeout != 0 && cancelledGroups.get(fileInfo.timeout) != null) {
                        // If try to send a file which is cancelled before, ignore it
                        sentCount ++;
                        continue;
                    }
                    fileList.add(fileInfo);
                }
                pendingFiles.clear();
            } else {
                // At 100 or more, exactly 100 entries are taken from the head, so 250 pending
                // leave 150, then 50, which the branch above then sends in full.
                for(int i = 0; i < MAX_SEND_COUNT; i++) {
                    MessageInfo fileInfo = pendingFiles.remove(0); // remove(0)是从列表中删除元素
                    if (fileInfo.timeout != 0 && cancelledGroups.get(fileInfo.timeout) != null) {
                        // If try to send a file which is cancelled before, ignore it
                        sentCount ++;
                        continue;
                    }
                    fileList.add(fileInfo);
                }
            }

            //注意：上面的数据可能全部被跳过，这时直接发送下一批
            if (fileList.isEmpty()) {
                // pendingFiles has already shrunk, so the recursion ends once it is empty and the
                // else branch below runs.
                sendNextBatch();
                return;
            }

            // This message is serialized only to measure the batch size; the one actually sent is
            // built below with the real sender and receiver.
            ListMessage lm = new ListMessage();
            lm.sender = null;
            lm.targets = fileList;
            lm.receiver = null;
            byte[] bytes = CommonUtils.serialize(lm);
            TransferLog.logDebug("===>发送数据Serialize大小："+(bytes!=null? bytes.length : 0));

            // check from first to see if this is a large amount data
            if (bytes == null || bytes.length == 0) {
                // The batch is already out of pendingFiles, so on a serialization failure its
                // entries are dropped and the next batch is tried.
                TransferLog.logError("============================Serialize error !!");
                sendNextBatch();
                return;
            } else {
                // Above 3 MiB (3,145,728 bytes) the shared static buffer size is set to the
                // payload plus 100 KiB, e.g. 4,000,000 bytes gives 4,102,400.
                if (bytes.length > 3 * 1024 * 1024) {
                    int bufferSize = bytes.length + 100 * 1024;
                    if (TransferConfig.debugEnabled) {
                        Log.d("Send", "***setMessageBuffer***bufferSize=" + bufferSize + "[" + System.currentTimeMillis());
                    }
                    if (controller.eventForwarder != null) {
                        TransferManager.bufferSize = bufferSize;
                    }
                }
            }

            // 注册发送回调后发送文件列表
            if (!controller.sendListeners.contains(this)) {
                // Checked before adding so that repeated batches do not register this listener
                // twice and receive every callback doubled.
                controller.sendListeners.add(this);
            }
            UserInfo remoteUser = controller.remotePeer;
            TransferManager manager = controller.eventForwarder.transferManager;
            TransferLog.logInfo("Begin file transfer test...");
            TransferLog.logInfo("发送 fileList... -- remote userId: " + remoteUser + " - 文件数量：" + fileList.size());
            NioMessageChannel channel = manager.getSession();
            if (channel != null) {
                try {
                    ListMessage message = new ListMessage();
                    message.sender = manager.localUserInfo;
                    message.targets = fileList;
                    message.receiver = remoteUser;
                    // When the peer finishes the batch, onAllFilesEnd calls sendNextBatch again,
                    // which is what chains the batches.
                    channel.sendMessage(message);
                } catch (Throwable e) {
                    TransferLog.logError(Log.getStackTraceString(e));
                    // The batch is already out of pendingFiles and no end callback will come, so
                    // the run stops here.
                    onSendStopped();
                }
            }
        } else {
            TransferLog.logDebug("******doSendEndJob******** sendJobIsFinish=" + SendManager.getInstance().sendQueue.isEmpty());
            // Reached when no entries remain: an empty sendQueue means the whole run is over,
            // otherwise the next queued item is started.
            if (SendManager.getInstance().sendQueue.isEmpty()) {
                SendManager.getInstance().isSending = false;
                // spendTime holds a start timestamp until here, where it is turned into a duration;
                // a value of 0 means no start was recorded.
                if (SendManager.getInstance().statistics.spendTime > 0) {
                    SendManager.getInstance().statistics.spendTime = System.currentTimeMillis() - SendManager.getInstance().statistics.spendTime;
                    SendManager.getInstance().statistics.totalSpendTime += SendManager.getInstance().statistics.spendTime;
                }
                SendManager.getInstance().statistics.startShare = false;
                if (totalCount == 0) {
                    SendManager.getInstance().isSending = false;
                }
                // Tells the peer the run ended, carrying the total spent time in milliseconds as
                // text with code 104.
                controller.sendMessage(new ResponseData(104, String.valueOf(SendManager.getInstance().statistics.totalSpendTime)), null);
                //  set stat of current
                if (listeners != null) {
                    for(TransferTask listener : listeners) {
                        // Each listener gets the final statistics object.
                        listener.setState(SendManager.getInstance().statistics);
                    }
                }
            } else {
                // Same timestamp-to-duration step as above, then the clock restarts for the next
                // item.
                SendManager.getInstance().statistics.spendTime = System.currentTimeMillis() - SendManager.getInstance().statistics.spendTime;
                SendManager.getInstance().statistics.totalSpendTime += SendManager.getInstance().statistics.spendTime;
                SendManager.getInstance().statistics.spendTime = System.currentTimeMillis();
                TransferLog.logDebug("继续发送下一个任务");
                // Pops the next queued item and then assembles its send list.
                SendManager.getInstance().popNextItem();
                SendManager.getInstance().assembleSendList();
            }

        }


    }

    @Override
    public void onBlockProgress(int progress, long pos, long total, float speed, MessageInfo fileInfo) {
        TransferLog.logError("inside a(int i, long j, long j2, float f, NioFileInfo aVar)");

        // Closed entries and transfer.cfg files give no progress.
        if (!isSkipped(fileInfo)) {
            FileInfo baseInfo = findTaskInfo(fileInfo);
            if (listeners != null && baseInfo != null) {
                // maxSpeed keeps the highest speed seen in the run.
                if (SendManager.getInstance().statistics.maxSpeed < speed) {
                    SendManager.getInstance().statistics.maxSpeed = speed;
                }

                // A single file passes the channel's progress, position and total through
                // unchanged.
                if (!baseInfo.isDirectory) {
                    TransferLog.logDebug("filename=" + baseInfo.getDisplayName() + " progress=" + progress + " sent size=" + baseInfo.lastModified + " total size=" + baseInfo.size + " speed=" + speed);
                    for(TransferTask listener : listeners) {
                        listener.transferChunk(baseInfo, progress, pos, total);
                    }
                } else {
                    // For a directory, lastModified holds the bytes of its children already done,
                    // so progress is that plus the current child's position over the directory
                    // size, e.g. 600 done plus 200 gives calculatePercent(800, 1000) for a
                    // 1000-byte directory; a directory of size 0 gets no update.
                    long fileSize = baseInfo.size;
                    if (fileSize > 0) {
                        int percent = FileStorage.calculatePercent(baseInfo.lastModified + pos, fileSize);
                        for(TransferTask listener : listeners) {
                            listener.transferChunk(baseInfo, percent, baseInfo.lastModified + pos, baseInfo.size);
                        }
                        TransferLog.logDebug("filename=" + baseInfo.getDisplayName() + " progress=" + percent + " sent size=" + baseInfo.lastModified + " total size=" + baseInfo.size);
                    }
                }
                // Overall progress adds the current position to sentBytes, which counts only
                // completed files, over the run's totalBytes.
                int percent2 = FileStorage.calculatePercent(sentBytes + pos, SendManager.getInstance().statistics.totalBytes);
                for(TransferTask listener : listeners) {
                    listener.updateProgress(percent2, sentBytes + pos, SendManager.getInstance().statistics.totalBytes, speed);
                }
            } else {
                TransferLog.logError("Send baseInfo is null, 导致UI进度没更新");
            }
        }
    }

    /**
     * 发送被停止，未开始的任务标记为取消
     */
    @Override
    public void onSendStopped() {
        if (listeners != null) {
            SendManager.getInstance().isSending = false;
            for (FileInfo baseInfo : SendManager.getInstance().getFileInfos().values()) {
                // Only entries still at sortOrder 0 are changed: they become 3 and are reported
                // failed, while ones already at 1 or 2 keep their state.
                if (baseInfo.sortOrder == 0) {
                    baseInfo.sortOrder = 3;
                    for(TransferTask listener : listeners) {
                        listener.onSendFileFailed(baseInfo);
                    }
                }
            }
            for(TransferTask listener : listeners) {
                listener.start();
            }
        }
        // The queue, current item and finished flag are reset even when no listeners are set.
        SendManager manager = SendManager.getInstance();
        manager.sendQueue.clear();
        manager.currentItem = null;
        manager.statistics.finished = true;
    }

    /**
     * 中止了
     */
    @Override
    public void onFileCancelled(MessageInfo fileInfo) {
        // A cancelled file counts as handled in sentCount but adds nothing to sentBytes.
        sentCount ++;
        TransferLog.logDebug("++++++++onSendFileCancelOK=" + fileInfo.creationTime + " groupId=" + fileInfo.timeout);

        // Recording the group id lets sendNextBatch skip the group's later entries; 0 means the
        // file has no group.
        if (fileInfo.timeout != 0) {
            cancelledGroups.put(fileInfo.timeout, fileInfo.timeout);
        }


        FileInfo baseInfo = findTaskInfo(fileInfo);
        if (this.listeners != null && baseInfo != null) {
            baseInfo.sortOrder = 2;
            for(TransferTask listener : listeners) {
                listener.onSendFileCancelled(baseInfo);
            }
        }
    }

    /**
     * 发送结束事件
     */
    @Override
    public void onAllFilesEnd() {
        TransferLog.logDebug("===========================onAllFilesSendEnd "
                + "发送其他数据 sentFileCount=" + sentCount + " totalFileCount=" + totalCount);
        // The channel finished a batch, so the next one is sent or the run is closed.
        sendNextBatch();
    }


    @Override
    public void onFileComplete(MessageInfo fileInfo, float speed) {
        TransferLog.logError("inside a(NioFileInfo aVar, float f)");
        TransferLog.logError("CallBack Send File Finished=" + fileInfo.tag);

        // Skipped entries change neither sentCount nor sentBytes.
        if (isSkipped(fileInfo))	// 对于config文件，以及出错的文件，不显示
            return;
        sentCount ++;
        // sentBytes is the base to which onBlockProgress adds the live position.
        sentBytes += fileInfo.length;
        FileInfo baseInfo = findTaskInfo(fileInfo);
        if (listeners != null && baseInfo != null) {
            if (baseInfo.isDirectory) {
                // extraFlag counts a directory's finished children and lastModified their bytes;
                // only when the count reaches fileCount is the directory marked 1 and reported,
                // e.g. on the third completion of a three-file directory.
                int finished = ++baseInfo.extraFlag;
                baseInfo.lastModified += fileInfo.length;
                if (finished == baseInfo.fileCount) {
                    baseInfo.sortOrder = 1;
                    for(TransferTask listener : listeners) {
                        listener.onSendFileFinish(baseInfo);
                    }
                }
            } else {
                baseInfo.sortOrder = 1;
                for(TransferTask listener : listeners) {
                    listener.onSendFileFinish(baseInfo);
                }
            }
            // Overall progress after a completion is reported with speed 0.
            int percent = FileStorage.calculatePercent(sentBytes, SendManager.getInstance().statistics.totalBytes);
            List<TransferTask> listeners;
            listeners = this.listeners;
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).updateProgress(percent, sentBytes, SendManager.getInstance().statistics.totalBytes, 0);
            }
        }
    }

    /**
     * 文件发送失败
     */
    @Override
    public void onFileFailed(MessageInfo fileInfo) {
        TransferLog.logErrorWithTag("SendData", "CallBack onSendFileFailed =" + fileInfo.tag);

        if (isSkipped(fileInfo))
            return;
        sentCount ++;
        FileInfo baseInfo = findTaskInfo(fileInfo);
        // A failed child still counts toward its directory, which is reported through
        // onSendFileFinish with sortOrder 2 once all children are in; this branch runs even
        // without listeners.
        if (baseInfo != null && baseInfo.isDirectory) {
            int finished = ++baseInfo.extraFlag;
            baseInfo.lastModified += fileInfo.length;
            if (finished == baseInfo.fileCount) {
                baseInfo.sortOrder = 2;
                if (listeners != null) {
                    for(TransferTask listener : listeners) {
                        listener.onSendFileFinish(baseInfo);
                    }
                }
            }
        } else if (listeners != null && baseInfo != null) {
            // A failed single file is marked 2, reported to the listeners and put back into
            // pendingItems.
            baseInfo.sortOrder = 2;
            for(TransferTask listener : listeners) {
                listener.onSendFileFailed(baseInfo);
            }

            /**
             * 把错误的任务放回队列
             */
            SendManager.getInstance().pendingItems.add(baseInfo);

        }
    }

    public FileInfo findTaskInfo(MessageInfo fileInfo) {
        // Tries creationTime as the key first and then timeout, the group id; returns null when
        // neither is present.
        FileInfo info = SendManager.getInstance().fileInfos.get(fileInfo.creationTime);
        if (info == null) // may be it is a dir, use id instead
            info = SendManager.getInstance().fileInfos.get(fileInfo.timeout);
        return info;
    }

    @Override
    public void onFileStart(MessageInfo fileInfo) {
        TransferLog.logError("CallBack Send File Start=" + fileInfo.tag);

        if (isSkipped(fileInfo))
            return;
        FileInfo baseInfo = findTaskInfo(fileInfo);
        if (listeners != null && baseInfo != null) {
            for(TransferTask listener : listeners) {
                listener.onSendFileStart(baseInfo);
            }
        }
    }

    public final boolean isSkipped(MessageInfo fileInfo) {
        // True for entries flagged closed or whose tag ends in transfer.cfg; callbacks leave these
        // out of the listener events and the counts.
        return fileInfo.closed || fileInfo.tag.endsWith("transfer.cfg");
    }
}
