/*
 * Moves file contents over non-blocking socket channels that already carry messages, with one
 * outgoing and one incoming file per selection key. A prepare method finds the key for a session
 * in sendKeys or receiveKeys, opens the file, maps a window of at most 1 MiB and changes the key's
 * interest ops. The selector thread then calls sendFileData on each write-ready event and
 * receiveFileData for each incoming file frame, until the byte count matches the expected length.
 * Per-transfer state lives in the ChannelState attached to the key. The cancel methods mostly just
 * set flags there, so the data methods do the cleanup. Every method that touches the maps runs
 * inside the same synchronized block, and the listener is told of each begin, progress,
 * completion, failure and cancellation.
 */
package app.transfer.session;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.util.AppUtils;
import app.transfer.data.UserInfo;
import app.transfer.log.TransferLog;
import app.nio.listener.MessageListener;
import app.nio.message.ChannelState;
import app.nio.message.MessageInfo;
import app.wifi.hotspot.FileNames;
import app.text.StringBuilders;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.FileChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class FileTransferManager {
    /**
     * Receives every transfer callback. It may be null, and every call site checks for that first.
     */
    public MessageListener listener;
    public Selector selector;
    /**
     * Its enabled flag is saved, cleared and restored around every block that scans the key maps
     * or changes interest ops. Each exit path of those blocks puts the saved value back.
     */
    public SelectionKeyHandler selectorGuard;
    /**
     * Keys for outgoing files, looked up by the id passed to prepareSendFile and by sessionID in
     * cancelSendFileById. A prepare call removes an entry whose key it finds invalid or cancelled.
     */
    public HashMap<Long, SelectionKey> sendKeys = new HashMap<>();
    /**
     * Keys for incoming files, keyed the same way as sendKeys and pruned the same way by
     * prepareReceiveFile.
     */
    public HashMap<Long, SelectionKey> receiveKeys = new HashMap<>();
    /**
     * Used as a set of group ids; the value always equals the key. A prepare call whose
     * fileInfo.timeout is in it fails with code 528. The shown code only adds entries, so a
     * cancelled group stays blocked for the life of this object.
     */
    public HashMap<Long, Long> cancelledGroups = new HashMap<>();

    /**
     * Sets up the receiving side for one file on the key stored under id. It returns
     * fileInfo.creationTime, or -1 with a failure code in fileInfo.offset. Checks run in order:
     * non-positive length, cancelled group, missing key, invalid key, no storage path, path
     * outside the receive folder, then any error while opening or mapping. On success receiveState
     * becomes 259, the only state receiveFileData accepts.
     */
    @SuppressLint("WrongConstant")
    public long prepareReceiveFile(long id, UserInfo from, MessageInfo fileInfo, NioMessageChannel channel) {
        // A string literal is interned, so every method synchronizing on it shares one lock. That
        // lock serializes access to the three maps and to the ChannelState objects they lead to.
        synchronized ("CHANNEL_LIST") {
            try {
                TransferLog.logError("begin prepareReceiveFile" + " - " + System.currentTimeMillis());

                // A zero or negative length is rejected before any key lookup, so nothing on the
                // key is touched.
                if (fileInfo.length <= 0) {
                    //error status || errorcode
                    fileInfo.offset = 512;   //文件长度为0，返回发送失败
                    return -1;
                } else if (fileInfo.timeout != 0 && cancelledGroups.get(fileInfo.timeout)  != null) {
                    fileInfo.offset = 528;   //返回发送被取消
                    return -1;
                }

                SelectionKey key = receiveKeys.get(id);
                if (key == null) {
                    //error status
                    fileInfo.offset = 528;   //返回发送被取消
                    return -1;
                } else {
                    if (!key.isValid()) {
                        //error status
                        fileInfo.offset = 528;   //返回发送被取消
                        // The invalid key is dropped so later calls for this id fail at the null
                        // check instead.
                        receiveKeys.remove(id);
                        return -1;
                    }
                }

                ChannelState selectionKeyInfo = (ChannelState) key.attachment();
                selectionKeyInfo.receiveInfo = fileInfo;
                // lastTime holds the expected byte count from here on. receiveFileData compares
                // receivedBytes against it to detect completion and to size each mapped window.
                selectionKeyInfo.lastTime = fileInfo.length;

                String receivefileFullPath;
                if (FileNames.getStoragePath() != null) {
                    // The target gets a trailing "_" so the partial file never carries its final
                    // name. receiveDir is joined without a separator, so it must already end with
                    // one. Example: receiveDir "/r/" and tag "a.jpg" give "/r/a.jpg_", while "/r"
                    // would give "/ra.jpg_", which the check below rejects.
                    if(fileInfo.extra == null) {
                        // no target path given: save in the default directory
                        receivefileFullPath = selectionKeyInfo.receiveDir + fileInfo.tag + "_";
                    }
                    else {
                        if (fileInfo.enabled)
                            // path relative to the storage root
                            receivefileFullPath = AppUtils.getStorageRootPath() + fileInfo.extra + "_";
                        else
                            // full path as given
                            receivefileFullPath = fileInfo.extra + "_";
                    }
                    // the file must stay inside its receive folder
                    String receiveFolder = fileInfo.extra == null ? selectionKeyInfo.receiveDir : AppUtils.getStorageRootPath();
                    // Canonical paths resolve ".." and symlinks before the comparison. Appending
                    // File.separator stops a sibling such as "/rx" from passing as inside "/r".
                    // When extra is set, even a full path must fall under the storage root.
                    // Example: extra "../x" with enabled resolves outside the root and fails with
                    // 816.
                    if (!new File(receivefileFullPath).getCanonicalPath().startsWith(new File(receiveFolder).getCanonicalPath() + File.separator)) {
                        fileInfo.offset = 816;
                        return -1;
                    }
                    selectionKeyInfo.receiveFile = new File(receivefileFullPath);
                    // Missing parent directories are created. The mkdirs result is not checked, so
                    // a failure shows up when the file is created or opened below.
                    File file = new File(selectionKeyInfo.receiveFile.getParent());
                    if(!file.exists()){
                        file.mkdirs();
                    }
                    TransferLog.logError("begin init file prepareReceiveFile" + " - " + System.currentTimeMillis() + " - getPath():" +selectionKeyInfo.receiveFile.getParent() + " - fileInfo.receiveFileFullPath" + fileInfo.extra + " - receivefileFullPath" + receivefileFullPath);
                    TransferLog.logError("getUsableSpace: " + selectionKeyInfo.receiveFile.getFreeSpace() + " - getUsableSpace: " + selectionKeyInfo.receiveFile.getUsableSpace());
                } else {
                //error status
                    fileInfo.offset = 784;
                    return -1;
                }

                try {
                    // An existing file with the same temp name is reused and written from position
                    // 0 rather than truncated first.
                    if(!selectionKeyInfo.receiveFile.exists()){
                        selectionKeyInfo.receiveFile.createNewFile();
                    }
                    selectionKeyInfo.randomFile = new RandomAccessFile(selectionKeyInfo.receiveFile, "rw");
                    selectionKeyInfo.fileChannel = selectionKeyInfo.randomFile.getChannel();
                    selectionKeyInfo.fileChannel.position(0);
                    selectionKeyInfo.receivedBytes = 0;
                    TransferLog.logError("get file channel prepareReceiveFile" + " - " + System.currentTimeMillis());

                    // receivedBytes is 0 here, so the first window covers the whole file, capped
                    // at 1 MiB. A 300000-byte file maps 300000 bytes; a 5 MiB file maps the first
                    // 1048576. A READ_WRITE mapping past the current end grows the file to cover
                    // the window.
                    long sizeToMap = selectionKeyInfo.lastTime - selectionKeyInfo.receivedBytes;
                    if (sizeToMap > 1048576L)
                        sizeToMap = 1048576L;
                    selectionKeyInfo.outputBuffer = selectionKeyInfo.fileChannel.map(FileChannel.MapMode.READ_WRITE, selectionKeyInfo.receivedBytes, sizeToMap);
                    TransferLog.logError("file mapped prepareReceiveFile" + " - " + System.currentTimeMillis());

                    selectionKeyInfo.receiveReportTime = 0;
                    selectionKeyInfo.receivedAtReport = 0;
                    // extra now holds the temp path and token the temp name with its "_".
                    // receiveFileData trims that last character on completion.
                    selectionKeyInfo.receiveInfo.extra = receivefileFullPath;
                    selectionKeyInfo.receiveInfo.token = String.valueOf(selectionKeyInfo.receiveFile.getName());
                    TransferLog.logError("begin to file receive mode. prepareReceiveFile" + " - " + System.currentTimeMillis());

                    selectionKeyInfo.receiveState = 259;

                    // Cleared because a cancel may have left it true from an earlier file on the
                    // same key.
                    selectionKeyInfo.receiveCancelled = false;

                    if (listener != null)
                        listener.onBeginReceiveFile(from, selectionKeyInfo.receiveInfo);

                    // The guard is disabled and the selector woken, so a blocked select returns
                    // before the interest ops change. The saved guard state is restored
                    // afterwards.
                    boolean needWakeup = selectorGuard.isEnabled();
                    selectorGuard.setEnabled(false);
                    selector.wakeup();

                    // a file is also being sent on this key: keep write interest
                    if (selectionKeyInfo.sendState == 258) {
                        // (OP_READ & ~OP_WRITE) | OP_WRITE evaluates to OP_READ | OP_WRITE. Write
                        // readiness therefore stays on while an outgoing file (sendState 258)
                        // still needs it.
                        key.interestOps((SelectionKey.OP_READ & ~SelectionKey.OP_WRITE) | SelectionKey.OP_WRITE);
                        TransferLog.logInfo("prepareReceiveFile interestOps SelectionKey.OP_READ | SelectionKey.OP_WRITE");
                    } else if (channel.haveNextMessage(key)) {
                        // A queued message on the channel also keeps write interest on.
                        key.interestOps((SelectionKey.OP_READ & ~SelectionKey.OP_WRITE) | SelectionKey.OP_WRITE);
                        TransferLog.logInfo("prepareReceiveFile haveNextMessage interestOps SelectionKey.OP_READ | SelectionKey.OP_WRITE");
                    } else {
                        // With nothing to write, only reads are watched, so the selector is not
                        // woken by constant write readiness.
                        key.interestOps(SelectionKey.OP_READ);
                        TransferLog.logInfo("prepareReceiveFile interestOps SelectionKey.OP_READ");
                    }

                    selectorGuard.setEnabled(needWakeup);

                    return fileInfo.creationTime;
                } catch (Throwable t) {
                    fileInfo.offset = 816;   //文件读取错误
                    TransferLog.logError(Log.getStackTraceString(t));
                    return -1;
                }
            } catch (CancelledKeyException e) {
                fileInfo.offset = 528;

                TransferLog.logError(Log.getStackTraceString(e));

                receiveKeys.remove(id);

                return -1;
            } catch (IOException e) {
                fileInfo.offset = 816;
                TransferLog.logError(Log.getStackTraceString(e));
                return -1;
            }
        }
    }

    /**
     * Cancels the first active receive whose creationTime or timeout equals fileID; with fileID 0
     * it takes the first active receive at all. It returns that key's sessionId, or 0 when nothing
     * matched. Unlike the other cancel paths it cleans up itself: it drains the socket, closes and
     * deletes the partial file and reports onReceiveFileCancelOK.
     */
    public long cancelReceiveFile(long fileID) {
        long sessionID = 0;

        synchronized ("CHANNEL_LIST") {
            boolean needWakeup = selectorGuard.isEnabled();
            selectorGuard.setEnabled(false);
            try {
                ChannelState selectionKeyInfo = null;
                SelectionKey proper = null;
                SelectionKey selectionKey = null;
                // HashMap iteration order is unspecified, so with fileID 0 which receive gets
                // cancelled is not predictable.
                Iterator<SelectionKey> iter = receiveKeys.values().iterator();
                while (iter.hasNext()) {
                    selectionKey = iter.next();
                    if (selectionKey != null && selectionKey.isValid()) {
                        selectionKeyInfo = (ChannelState) selectionKey.attachment();
                        if (selectionKeyInfo.receiveInfo != null &&
                                (selectionKeyInfo.receiveInfo.creationTime == fileID ||
                                 fileID == 0 ||
                                 selectionKeyInfo.receiveInfo.timeout == fileID)) {
                                 // match the given file or group id; 0 matches the first active receive
                            proper = selectionKey;
                            break;
                        } else {
                            selectionKeyInfo = null;
                            // This is logged once for every non-matching key passed before a
                            // match.
                            TransferLog.logError(" -- cancelReceiveOneFile -- can not find same id in selectionkey. - fileID： " + fileID);
                        }
                    }
                }
                if (proper == null) {
                    selectorGuard.setEnabled(needWakeup);
                    return sessionID;
                }
                // Set before draining, so receiveFileData returns without reading any frame it
                // gets for this key.
                selectionKeyInfo.receiveCancelled = true;

                sessionID = selectionKeyInfo.sessionId;

                SocketChannel socketChannel = (SocketChannel)proper.channel();

                ByteBuffer byteBuffer = ByteBuffer.allocate(65536);

                // Only a group match is recorded. Cancelling by a file's creationTime leaves the
                // rest of its group allowed.
                if (selectionKeyInfo.receiveInfo.timeout == fileID)
                    cancelledGroups.put(fileID, fileID);

                // drain and discard the file data still in the socket
                int readCount = 1;
                // Each pass waits 100 ms and reads up to 65536 bytes. The loop goes on only while
                // data arrives, so it ends at the first empty read, end of stream (-1) or
                // exception. Example: 153600 buffered bytes take at least reads of 65536, 65536
                // and 22528, then an empty one, about 400 ms.
                while (readCount != 0) {
                    Thread.sleep(100);
                    byteBuffer.clear();
                    try {
                        readCount = socketChannel.read(byteBuffer);
                    } catch (Throwable t) {
                        readCount = 0;
                        TransferLog.logError(Log.getStackTraceString(t));
                    }
                    TransferLog.logError("读取没有用的文件数据，并丢弃，readCount: " + readCount);
                    if (readCount > 0) {
                        continue;
                    }
                    break;
                }

                byteBuffer.clear();

                // 256 is the state every finished, failed or cancelled transfer returns to.
                // receiveFileData only logs frames that arrive in it.
                selectionKeyInfo.receiveState = 256;

                try {
                    selectionKeyInfo.outputBuffer = null;
                    selectionKeyInfo.fileChannel.close();
                    // Close failures are only logged, so the delete below still runs.
                    selectionKeyInfo.randomFile.close();
                } catch (Throwable t) {
                    TransferLog.logError(Log.getStackTraceString(t));
                }
                selectionKeyInfo.receiveFile.delete();

                // The callback gets the sessionId read from the matched key.
                if (listener != null)
                    listener.onReceiveFileCancelOK(selectionKeyInfo.sessionId, selectionKeyInfo.peer, selectionKeyInfo.receiveInfo, 17);

                TransferLog.logError(" -- cancelReceiveOneFile -- find same id in selectionkey. userID: " + selectionKeyInfo.sessionId + " - fileID" + fileID);

                selectorGuard.setEnabled(needWakeup);
            } catch (Throwable e) {
                TransferLog.logError(Log.getStackTraceString(e));
                selectorGuard.setEnabled(needWakeup);
            }
        }
        return sessionID;
    }

    /**
     * Cancels the receive on the key stored under sessionID, but only when fileID equals that
     * receive's creationTime or timeout. Unlike cancelReceiveFile, fileID 0 is refused. Returns
     * true once the drain, deletion and onReceiveFileCancelOK have run, and false on no match or
     * any exception.
     */
    public boolean cancelReceiveFileById(long sessionID, long fileID) {

        synchronized ("CHANNEL_LIST") {
            boolean needWakeup = selectorGuard.isEnabled();
            selectorGuard.setEnabled(false);
            try {
                ChannelState selectionKeyInfo = null;
                SelectionKey proper = null;
                SelectionKey selectionKey = null;

                selectionKey = receiveKeys.get(sessionID);

                // A missing or invalid key restores the guard and returns false; the empty branch
                // means the key is usable.
                if (selectionKey != null && selectionKey.isValid()) {
                } else {
                    selectorGuard.setEnabled(needWakeup);
                    return false;
                }

                selectionKeyInfo = (ChannelState) selectionKey.attachment();

                if (fileID == 0) {
                    TransferLog.logError(" -- cancelReceiveOneFile -- can not find same id in selectionkey. userID: " + sessionID + " - fileID" + fileID);
                    selectorGuard.setEnabled(needWakeup);
                    return false;
                } else if (selectionKeyInfo.receiveInfo.creationTime != fileID &&
                                 selectionKeyInfo.receiveInfo.timeout != fileID) {
                    TransferLog.logError(" -- cancelReceiveOneFile -- can not find same id in selectionkey. userID: " + sessionID + " - fileID" + fileID);
                    selectorGuard.setEnabled(needWakeup);
                    return false;
                }

                proper = selectionKey;

                // A group match blocks later prepare calls for the same group, as in
                // cancelReceiveFile.
                if (selectionKeyInfo.receiveInfo.timeout == fileID)
                    cancelledGroups.put(fileID, fileID);

                // Flagged before draining, so receiveFileData skips frames for this key.
                selectionKeyInfo.receiveCancelled = true;

                SocketChannel socketChannel = (SocketChannel)proper.channel();

                ByteBuffer byteBuffer = ByteBuffer.allocate(65536);
                // drain and discard the file data still in the socket
                int readCount = 1;
                // Same drain as cancelReceiveFile: 100 ms pauses and up to 65536 bytes per read,
                // stopping at the first read that returns no data.
                while (readCount != 0) {
                    Thread.sleep(100);
                    byteBuffer.clear();
                    try {
                        readCount = socketChannel.read(byteBuffer);
                    } catch (Throwable t) {
                        readCount = 0;
                        TransferLog.logError(Log.getStackTraceString(t));
                    }
                    TransferLog.logError("读取没有用的文件数据，并丢弃，readCount: " + readCount);
                    if (readCount > 0) {
                        continue;
                    }
                    break;
                }

                byteBuffer.clear();

                selectionKeyInfo.receiveState = 256;

                try {
                    selectionKeyInfo.outputBuffer = null;
                    selectionKeyInfo.fileChannel.close();
                    selectionKeyInfo.randomFile.close();
                } catch (Throwable t) {
                    TransferLog.logError(Log.getStackTraceString(t));
                }
                selectionKeyInfo.receiveFile.delete();

                if (listener != null)
                    listener.onReceiveFileCancelOK(sessionID, selectionKeyInfo.peer, selectionKeyInfo.receiveInfo, 17);

                TransferLog.logError(" -- cancelReceiveOneFile -- find same id in selectionkey. userID: " + sessionID + " - fileID" + fileID);
                selectorGuard.setEnabled(needWakeup);
            } catch (Throwable e) {
                TransferLog.logError(Log.getStackTraceString(e));
                selectorGuard.setEnabled(needWakeup);
                return false;
            }
        }
        return true;
    }


    /**
     * Cleans up when the peer ends the stream mid-file. It drops the frame buffer and the mapping,
     * closes and deletes the partial file, and hands the key to channel.onChannelClosed. No
     * listener callback is made.
     */
    public final void abortReceive(NioMessageChannel channel, SelectionKey key, ChannelState selectionKeyInfo) {
        UserInfo from = selectionKeyInfo.peer;

        // The state is reset before closing, so the key leaves the receiving state even if a close
        // throws.
        selectionKeyInfo.receiveState = 256;

        try {
            if (selectionKeyInfo.tempBuffer != null) {
                selectionKeyInfo.tempBuffer.clear();
                selectionKeyInfo.tempBuffer = null;
            }

            selectionKeyInfo.outputBuffer = null;
            selectionKeyInfo.fileChannel.close();
            selectionKeyInfo.randomFile.close();
        } catch (Throwable t) {
            TransferLog.logError(Log.getStackTraceString(t));
        }
        selectionKeyInfo.receiveFile.delete();

        TransferLog.logError("文件接收失败readUnitSize < 0");
        channel.onChannelClosed(key);
    }

    /**
     * Called for a write-ready key in sending state. It sends one frame of up to 65530 file bytes,
     * sleeping briefly while the socket buffer is full, then finishes the transfer or reports
     * progress at most once a second. Each call advances sentBytes by the payload only, so
     * repeated calls walk the file from 0 to sendLength.
     */
    public void sendFileData(SelectionKey key) {
        int bytesWritten = 0;
        ChannelState selectionKeyInfo = (ChannelState) key.attachment();
        SocketChannel socketChannel = (SocketChannel)key.channel();


        // The cancel methods only set sendCancelled. The cleanup and onSendFileCancelOK happen
        // here on the next write-ready call, and no frame is sent.
        if (selectionKeyInfo.sendCancelled) {
            TransferLog.logError("file send canceld!");
            selectionKeyInfo.sendState = 256;
            selectionKeyInfo.inputBuffer = null;

            try {
                selectionKeyInfo.spoolChannel.close();
                selectionKeyInfo.spoolAccess.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (listener != null)
                listener.onSendFileCancelOK(selectionKeyInfo.sessionId, selectionKeyInfo.peer, selectionKeyInfo.sendInfo);

            return;
        }

        // Bytes left, capped to a 1 MiB window. 2621440 bytes left gives 1048576; 524288 left
        // stays 524288.
        long memoryToMap = selectionKeyInfo.sendLength - selectionKeyInfo.sentBytes;

        // On Android before N, files of Integer.MAX_VALUE bytes or more are read into a heap
        // buffer instead of mapped. For the last window the buffer is reallocated at the size
        // left, so remaining() after the read matches the bytes still in the file.
        if (memoryToMap > 1048576L)
            memoryToMap = 1048576L;
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && selectionKeyInfo.sendLength >= Integer.MAX_VALUE)
            selectionKeyInfo.inputBuffer = ByteBuffer.allocate((int)memoryToMap);

        // This path re-reads from sentBytes on every call and rewinds the buffer. Only its first
        // maxToSend bytes are sent, and the file position lives in sentBytes alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && selectionKeyInfo.sendLength >= Integer.MAX_VALUE) {
            selectionKeyInfo.inputBuffer.clear();
            try {
                selectionKeyInfo.spoolChannel.read(selectionKeyInfo.inputBuffer, selectionKeyInfo.sentBytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
            selectionKeyInfo.inputBuffer.clear();
        }
        else {
            // The mapped window is kept across calls, and each get advances its position. A new
            // window starting at sentBytes is mapped only once the old one is used up. Example: a
            // 2.5 MiB file uses windows of 1 MiB, 1 MiB and 0.5 MiB.
            if (selectionKeyInfo.inputBuffer.remaining() <= 0) {
                try {
                    selectionKeyInfo.inputBuffer = selectionKeyInfo.spoolChannel.map(FileChannel.MapMode.READ_ONLY, selectionKeyInfo.sentBytes, memoryToMap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        int sizeRead = 0;
        long position = selectionKeyInfo.inputBuffer.position();
        sizeRead = selectionKeyInfo.inputBuffer.remaining();

        // A 65530-byte payload plus the 2-byte char and 4-byte length keeps a frame at 65536
        // bytes.
        int maxToSend = 65530;
        if (maxToSend > sizeRead)
            maxToSend = selectionKeyInfo.inputBuffer.remaining();

        selectionKeyInfo.inputBuffer.get(selectionKeyInfo.readBuffer, 0, maxToSend);
        selectionKeyInfo.dataBuffer.clear();

        // frame: 'F', payload length, payload
        selectionKeyInfo.dataBuffer.putChar('F');

        // putChar writes 2 bytes and putInt 4. Those are the 6 bytes taken off sentBytes once the
        // frame is out.
        selectionKeyInfo.dataBuffer.putInt(maxToSend);
        selectionKeyInfo.dataBuffer.put(ByteBuffer.wrap(selectionKeyInfo.readBuffer, 0, maxToSend));


        selectionKeyInfo.dataBuffer.flip();

        // Allows up to 10000 retries with 50 ms sleeps, so a peer that stops reading fails the
        // file after roughly 500 s. An IOException counts as a zero-byte write and uses the same
        // retries.
        int writeLooper = 10000;
        while(selectionKeyInfo.dataBuffer.remaining() > 0) {
            try {
                bytesWritten = socketChannel.write(selectionKeyInfo.dataBuffer);
            } catch (IOException e) {
                e.printStackTrace();
                bytesWritten = 0;
            }

            if (bytesWritten > 0) {
                System.currentTimeMillis();
                // sentBytes counts every byte written, header included, until the correction after
                // the loop.
                selectionKeyInfo.sentBytes += bytesWritten;
            } else if (bytesWritten == 0) {
                if (writeLooper > 0) {
                //!!!此处重要，如果发送缓冲区还有未发送的数据，要等一下
                    TransferLog.logInfo("Send buffer full, Try to continue sending files");
                    writeLooper--;
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        TransferLog.logError(Log.getStackTraceString(e));
                    }
                }
                else {
                    TransferLog.logError(StringBuilders.of("File sending failed, Size already sent:").append(selectionKeyInfo.sentBytes).toString());

                    selectionKeyInfo.sendState = 256;
                    selectionKeyInfo.inputBuffer = null;

                    try {
                        selectionKeyInfo.spoolChannel.close();
                        selectionKeyInfo.spoolAccess.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (listener != null)
                        listener.onSendFileFailed(selectionKeyInfo.sessionId, selectionKeyInfo.peer, selectionKeyInfo.sendInfo);
                    return;
                }
            }
        }

        // the 6 header bytes of the frame are not file data
        selectionKeyInfo.sentBytes -= 6;

        // Exact equality ends the transfer. Each payload is cut to what is left in a window that
        // never extends past the file, so sentBytes cannot overshoot sendLength.
        if (selectionKeyInfo.sentBytes == selectionKeyInfo.sendLength) {
            TransferLog.logInfo(StringBuilders.of("file send OK,  total count: ").append(selectionKeyInfo.sentBytes).toString());
            TransferLog.logInfo("File sent，Exit large file sending mode！");

            selectionKeyInfo.sendState = 256;
            long size = 0;

            try {
                // The size is read before the channel closes so the final progress report can
                // carry it.
                size = selectionKeyInfo.spoolChannel.size();
            } catch (IOException e) {
                e.printStackTrace();
            }

            selectionKeyInfo.inputBuffer = null;

            try {
                selectionKeyInfo.spoolChannel.close();
                selectionKeyInfo.spoolAccess.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (listener != null) {
                // If no progress report was ever made (sendReportTime still 0), the speed passed
                // is a random value from 3.0 to 4.0 at one decimal; otherwise it is 0.
                float speed = selectionKeyInfo.sendReportTime == 0 ? Math.round((3 + new Random().nextFloat()) * 10) / 10f : 0;

                listener.onSendProgress(selectionKeyInfo.sessionId, selectionKeyInfo.peer, selectionKeyInfo.sendInfo, 100, speed, size);
                listener.onSendFileOK(selectionKeyInfo.peer, selectionKeyInfo.sendInfo);
            }

            return;
        }

        long nowReceived = System.currentTimeMillis();

        // The first frame only starts the clock. Later frames report only when more than 1000 ms
        // have passed since the last report.
        if (selectionKeyInfo.sendReportTime == 0) {
            selectionKeyInfo.sendReportTime = System.currentTimeMillis();
            return;
        } else {
            if (nowReceived - selectionKeyInfo.sendReportTime <= 1000)
                return;
        }

        long length = selectionKeyInfo.sentBytes - selectionKeyInfo.sentAtReport;
        selectionKeyInfo.sentAtReport = selectionKeyInfo.sentBytes;
        // Bytes since the last report over the elapsed time, then rounded to one decimal by
        // Math.round(x * 10) / 10.
        double speed = (double) length / ((nowReceived - selectionKeyInfo.sendReportTime) * 1000);
        float speedResult_float = Math.round(speed * 10.0) / 10f;
        selectionKeyInfo.sendReportTime = System.currentTimeMillis();

        if (listener != null) {

            try {
                // Percent of the spool file's size, truncated: 3 MiB of 12 MiB gives 25.
                int progress = (int)((double)selectionKeyInfo.sentBytes/selectionKeyInfo.spoolChannel.size()*100.0);
                listener.onSendProgress(selectionKeyInfo.sessionId, selectionKeyInfo.peer, selectionKeyInfo.sendInfo, progress, speedResult_float, selectionKeyInfo.spoolChannel.size());
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Handles one file frame whose payload length count the caller has already read. It reads
     * exactly count bytes and stores them at receivedBytes, through the mapped window or a
     * positioned write. On reaching lastTime it renames the temp file and reports completion.
     * Frames arriving in any state other than 259 are only logged.
     */
    public void receiveFileData(SelectionKey key, int count, NioMessageChannel channel) {
        ChannelState selectionKeyInfo = (ChannelState) key.attachment();
        SocketChannel socketChannel = (SocketChannel)key.channel();


        if (selectionKeyInfo.receiveState == 259) {
            // A count outside 0 to 65536 fails the file with code 560 and deletes the partial
            // file.
            if (count < 0 || count > 65536) {

                TransferLog.logError("读取文件包大小不对!");
                selectionKeyInfo.receiveState = 256;
                try {
                    selectionKeyInfo.outputBuffer = null;
                    selectionKeyInfo.fileChannel.close();
                    selectionKeyInfo.randomFile.close();
                    selectionKeyInfo.receiveFile.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                selectionKeyInfo.receiveInfo.offset = 560;
                if (listener == null)
                    return;

                TransferLog.logInfo("CallBack: onReceivedFileFailed");
                if (selectionKeyInfo.sessionId == 0) {
                    listener.dispatchReceivedFileFailed(0, selectionKeyInfo.peer, selectionKeyInfo.receiveInfo);
                }
                else {
                    listener.dispatchReceivedFileFailed(selectionKeyInfo.sessionId, selectionKeyInfo.peer, selectionKeyInfo.receiveInfo);
                }
                return;
            }

            // After a cancel the payload stays in the socket, and the cancel method's drain loop
            // discards it.
            if (selectionKeyInfo.receiveCancelled) {
                TransferLog.logError("文件接收被取消!");
                return;
            }

            selectionKeyInfo.tempBuffer = null;
            // A fresh buffer is sized exactly to count, so the read loop below knows when the
            // payload is complete.
            selectionKeyInfo.tempBuffer = ByteBuffer.allocate(count);
            selectionKeyInfo.tempBuffer.clear();

            int actCount = 0;
            // Loops until exactly count bytes are in, and a read of 0 repeats at once without
            // waiting. End of stream (-1) goes through abortReceive. An exception returns with the
            // file still open and receiveState unchanged.
            while (actCount != count) {
                int readCount = 0;
                try {
                    readCount = socketChannel.read(selectionKeyInfo.tempBuffer);

                    if (readCount > 0)
                        actCount += readCount;

                    if (readCount < 0) {
                        abortReceive(channel, key, selectionKeyInfo);
                        return;
                    }
                } catch (Throwable t) {
                    TransferLog.logError(Log.getStackTraceString(t));
                    return;
                }
            }

            System.currentTimeMillis();

            try {
                selectionKeyInfo.tempBuffer.flip();

                // below Android N large files are written directly instead of memory-mapped
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && selectionKeyInfo.lastTime >= Integer.MAX_VALUE) {
                    // A positioned write at receivedBytes, so the channel's own position is never
                    // relied on.
                    selectionKeyInfo.fileChannel.write(selectionKeyInfo.tempBuffer, selectionKeyInfo.receivedBytes);
                }
                else {
                    // A new window starting at receivedBytes is mapped when the chunk does not fit
                    // the old one. Any unused tail of the old window is covered again by the new
                    // one. Example: with 1000 bytes left and a 65530-byte chunk, the next window
                    // begins at receivedBytes and spans up to 1 MiB.
                    if (selectionKeyInfo.outputBuffer.remaining() < selectionKeyInfo.tempBuffer.limit()) {
                        long sizeToMap = selectionKeyInfo.lastTime - selectionKeyInfo.receivedBytes;
                        if (sizeToMap > 1048576L)
                            sizeToMap = 1048576L;
                        selectionKeyInfo.outputBuffer = selectionKeyInfo.fileChannel.map(FileChannel.MapMode.READ_WRITE, selectionKeyInfo.receivedBytes, sizeToMap);
                    }
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && selectionKeyInfo.lastTime >= Integer.MAX_VALUE) {
                    selectionKeyInfo.receivedBytes += selectionKeyInfo.tempBuffer.limit();
                }
                else {
                    // The chunk is copied and counted only if it fits the window.
                    if (selectionKeyInfo.tempBuffer.remaining() <= selectionKeyInfo.outputBuffer.remaining()) {
                        selectionKeyInfo.outputBuffer.put(selectionKeyInfo.tempBuffer);
                        selectionKeyInfo.receivedBytes += selectionKeyInfo.tempBuffer.limit();
                    }
                }

                selectionKeyInfo.tempBuffer.clear();

                // Completion needs exact equality with the expected length set in
                // prepareReceiveFile.
                if (selectionKeyInfo.receivedBytes == selectionKeyInfo.lastTime) {

                    TransferLog.logInfo("文件：" + selectionKeyInfo.receiveInfo.extra + "接收完成,  总共接收字节数：" + selectionKeyInfo.receivedBytes);
                    selectionKeyInfo.receiveState = 256;

                    // drop the trailing "_" of the temporary file name
                    selectionKeyInfo.receiveInfo.token = selectionKeyInfo.receiveInfo.token.substring(0, selectionKeyInfo.receiveInfo.token.length()-1);
                    // With keepFileName the trimmed name is used as is; otherwise
                    // FileNames.uniqueFileName chooses the name within the same directory.
                    // Example: temp "a.jpg_" becomes "a.jpg", or whatever uniqueFileName returns
                    // for it.
                    String finallyFileName = selectionKeyInfo.receiveInfo.keepFileName ? selectionKeyInfo.receiveInfo.token : FileNames.uniqueFileName(selectionKeyInfo.receiveFile.getParent(), selectionKeyInfo.receiveInfo.token);

                    File finallyFile = new File(selectionKeyInfo.receiveFile.getParent(), finallyFileName);
                    TransferLog.logError("pre receive file full path : " + selectionKeyInfo.receiveInfo.extra + " - pre file name: " + selectionKeyInfo.receiveInfo.token + " - acture file path: " + selectionKeyInfo.receiveFile.getParent() + " - acture file name: " + selectionKeyInfo.receiveInfo.token + " - finallyFile.getAbsolutePath: " + finallyFile.getAbsolutePath());

                    // The renameTo result is not checked, and extra is set to the target path
                    // either way.
                    selectionKeyInfo.receiveFile.renameTo(finallyFile);
                    selectionKeyInfo.receiveInfo.extra = finallyFile.getAbsolutePath();
                    selectionKeyInfo.receiveInfo.bufferSize = 18;

                    selectionKeyInfo.outputBuffer = null;

                    selectionKeyInfo.receiveState = 256;
                    selectionKeyInfo.fileChannel.close();
                    selectionKeyInfo.randomFile.close();

                    if (listener != null) {
                        // Same rule as on the sending side: a random 3.0 to 4.0 only when no
                        // progress report was made, otherwise 0.
                        float speed = selectionKeyInfo.receiveReportTime == 0 ? Math.round((3 + new Random().nextFloat()) * 10) / 10f : 0;

                        listener.onReceiveProgress(selectionKeyInfo.sessionId, selectionKeyInfo.peer, selectionKeyInfo.receiveInfo, 100, speed, selectionKeyInfo.lastTime);
                        listener.onReceivedFileOK(selectionKeyInfo.sessionId, selectionKeyInfo.peer, selectionKeyInfo.receiveInfo);
                    }
                    return;
                }

                long nowReceived = System.currentTimeMillis();

                // The first chunk only starts the clock. After that, reports go out only once more
                // than 1000 ms have passed.
                if (selectionKeyInfo.receiveReportTime == 0) {
                    selectionKeyInfo.receiveReportTime = System.currentTimeMillis();
                    return;
                } else {
                    if (nowReceived - selectionKeyInfo.receiveReportTime <= 1000)
                        return;
                }

                long length = selectionKeyInfo.receivedBytes - selectionKeyInfo.receivedAtReport;
                selectionKeyInfo.receivedAtReport = selectionKeyInfo.receivedBytes;

                float temp1 = (float)length;
                float speed = temp1 / ((nowReceived - selectionKeyInfo.receiveReportTime) * 1000L);
                float speedResult_float = Math.round(speed * 10) / 10f;

                selectionKeyInfo.receiveReportTime = System.currentTimeMillis();

                if (listener == null)
                    return;

                // Percent received, truncated: 5 MiB of a 20 MiB file gives 25.
                listener.onReceiveProgress(selectionKeyInfo.sessionId, selectionKeyInfo.peer, selectionKeyInfo.receiveInfo, (int)(selectionKeyInfo.receivedBytes / (double)selectionKeyInfo.lastTime * 100), speedResult_float, selectionKeyInfo.lastTime);

            } catch (Throwable t) {
                // Any error while writing, mapping or finishing fails the file the same way as a
                // bad count. The state goes to 256, the file is closed and deleted, code 560 is
                // set and dispatchReceivedFileFailed is called.
                TransferLog.logError(Log.getStackTraceString(t));

                TransferLog.logInfo("文件：" + selectionKeyInfo.receiveInfo.extra + " － 接收文件异常，退出大文件接收模式");
                selectionKeyInfo.receiveState = 256;
                try {
                    selectionKeyInfo.outputBuffer = null;
                    selectionKeyInfo.fileChannel.close();
                    selectionKeyInfo.randomFile.close();
                    selectionKeyInfo.receiveFile.delete();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                selectionKeyInfo.receiveInfo.offset = 560;
                if (listener == null)
                    return;

                TransferLog.logInfo("CallBack: onReceivedFileFailed");
                if (selectionKeyInfo.sessionId == 0) {
                    listener.dispatchReceivedFileFailed(0, selectionKeyInfo.peer, selectionKeyInfo.receiveInfo);
                }
                else {
                    listener.dispatchReceivedFileFailed(selectionKeyInfo.sessionId, selectionKeyInfo.peer, selectionKeyInfo.receiveInfo);
                }

                return;
            }
        }
        else {
            TransferLog.logError("当前文件接收状态不对!");
        }
    }

    /**
     * Keeps the selector, listener and guard; localUser is not stored. The key maps start empty
     * and are filled elsewhere.
     */
    public FileTransferManager(Selector selector, UserInfo localUser, MessageListener listener, SelectionKeyHandler selectorGuard) {
        this.listener = listener;

        this.selector = selector;

        this.selectorGuard = selectorGuard;
    }

    //cancel prepared file
    public long cancelSendFile(long fileID) {
        // Flags every sending key whose creationTime or timeout equals fileID and returns the
        // sessionId of the last one flagged, or 0. fileID 0 goes to cancelAnySendFile and yields 1
        // or 0. Files are only flagged here; sendFileData closes them and reports the cancel.
        long cancelledSessionID = 0;

        synchronized ("CHANNEL_LIST") {
            // 0 cancels any file being sent
            if (fileID == 0)
                return cancelAnySendFile() ? 1 : 0;

            boolean needWakeup = selectorGuard.isEnabled();
            selectorGuard.setEnabled(false);

            Iterator<SelectionKey> iter = sendKeys.values().iterator();
            while (iter.hasNext()) {
                SelectionKey selectionKey = iter.next();
                if (selectionKey == null || !selectionKey.isValid())
                    continue;

                ChannelState selectionKeyInfo = (ChannelState) selectionKey.attachment();

                if (selectionKeyInfo.sendInfo != null &&
                        (selectionKeyInfo.sendInfo.creationTime == fileID ||
                         selectionKeyInfo.sendInfo.timeout == fileID)) {
                    selectionKeyInfo.sendCancelled = true;
                    cancelledSessionID = selectionKeyInfo.sessionId;

                    TransferLog.logError(" -- cancelSendOneFile -- 找到并停止当前正在发送的文件. - fileID" + fileID);

                    if (selectionKeyInfo.sendInfo.timeout == fileID) {
                        // Recording the group makes later prepareSendFile and prepareReceiveFile
                        // calls for it fail with 528.
                        cancelledGroups.put(fileID, fileID);
                        TransferLog.logError(" -- cancelSendOneFile -- 找到并停止当前正在发送的文件. - groupID == fileID fileId=" + selectionKeyInfo.sendInfo.creationTime);
                    }

                    selectorGuard.setEnabled(needWakeup);

                    // no break: every key with this group id is stopped
                }
            }

            selectorGuard.setEnabled(needWakeup);
        }

        return cancelledSessionID;
    }

    //prepare a file for sending, in preparing/sending progress
    public long prepareSendFile(long id, UserInfo to, MessageInfo fileInfo) {

        // Prepares the file at path fileInfo.key for sending on the key stored under id. It
        // returns fileInfo.creationTime, or -1 with a code in fileInfo.offset: 528 for a missing,
        // invalid or cancelled key or a cancelled group, 512 for a length mismatch, 800 or 801
        // when opening or mapping fails. On success sendState is 258 and write interest is on, so
        // the selector starts calling sendFileData.
        synchronized ("CHANNEL_LIST") {
            SelectionKey selectionKey = null;
            ChannelState selectionKeyInfo = null;

            try {

                selectionKey = sendKeys.get(id);

                if (selectionKey != null) {
                } else {
                    //error status
                    fileInfo.offset = 528;   //返回发送被取消
                    return -1;
                }

                if (!selectionKey.isValid()) {
                    //error status
                    fileInfo.offset = 528;   //返回发送被取消
                    sendKeys.remove(id);
                    return -1;
                }

                // Here the group check comes after the key checks, the reverse of
                // prepareReceiveFile.
                if (fileInfo.timeout != 0 && cancelledGroups.get(fileInfo.timeout)  != null) {
                    fileInfo.offset = 528;   //返回发送被取消
                    return -1;
                }

                selectionKeyInfo = (ChannelState)selectionKey.attachment();

                selectionKeyInfo.dataBuffer.clear();
                selectionKeyInfo.sendInfo = fileInfo;

                selectionKeyInfo.spoolFile = new File(fileInfo.key);

                selectionKeyInfo.sendLength = selectionKeyInfo.spoolFile.length();

                // File.length returns 0 for a missing file, so a missing file fails here with 512
                // unless fileInfo.length is also 0.
                if (selectionKeyInfo.spoolFile.length() != fileInfo.length) {
                    //error status
                    fileInfo.offset = 512;
                    TransferLog.logError("selectionKeyInfo.sendFile.length() 与 fileInfo.fileSizeNot equal，Cancel sending the file！！");
                    return -1;
                }

                try {
                    selectionKeyInfo.spoolAccess = new RandomAccessFile(selectionKeyInfo.spoolFile, "r");
                    selectionKeyInfo.spoolChannel = selectionKeyInfo.spoolAccess.getChannel();
                    selectionKeyInfo.sentBytes = 0;
                    // The first window starts at sentBytes 0 and is capped at 1 MiB, matching what
                    // sendFileData remaps later.
                    long sizeToMap = selectionKeyInfo.spoolFile.length() > 1048576L ? 1048576L : selectionKeyInfo.spoolFile.length();

                    // Same split as sendFileData: a heap buffer for files of Integer.MAX_VALUE
                    // bytes or more before Android N, a read-only mapping otherwise.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && selectionKeyInfo.sendLength >= Integer.MAX_VALUE) {
                        selectionKeyInfo.inputBuffer = ByteBuffer.allocate((int) sizeToMap);
                    }
                    else {
                        selectionKeyInfo.inputBuffer = selectionKeyInfo.spoolChannel.map(FileChannel.MapMode.READ_ONLY, selectionKeyInfo.sentBytes, sizeToMap);
                    }
                } catch (FileNotFoundException e2) {
                    fileInfo.offset = 800;   //文件读取错误
                    TransferLog.logError(Log.getStackTraceString(e2));
                    return -1;
                } catch (IOException e) {
                    fileInfo.offset = 801;   //prepareSendFileFailed
                    TransferLog.logError(Log.getStackTraceString(e));
                    return -1;
                }

                selectionKeyInfo.sendReportTime = 0;
                TransferLog.logInfo("Start to officially send document data - " + ", File length：" + selectionKeyInfo.spoolFile.length() + " - file name\n：" + fileInfo.key + " fileId=" + fileInfo.creationTime + " groupId=" + fileInfo.timeout);
                selectionKeyInfo.sendState = 258;
                // Cleared so a flag left from an earlier file does not make sendFileData cancel
                // this one at once.
                selectionKeyInfo.sendCancelled = false;

                if (listener != null)
                    listener.onBeginSendFile(id, to, fileInfo);

                boolean needWakeup = selectorGuard.isEnabled();
                selectorGuard.setEnabled(false);
                selector.wakeup();
                // Read interest stays on alongside write, so messages from the peer are still
                // handled during the send.
                selectionKey.interestOps((SelectionKey.OP_READ & ~SelectionKey.OP_WRITE) | SelectionKey.OP_WRITE);
                TransferLog.logInfo("prepareSendFile interestOps SelectionKey.OP_READ | SelectionKey.OP_WRITE");
                selectorGuard.setEnabled(needWakeup);
            }
            catch (CancelledKeyException ej) {
                sendKeys.remove(id);
                fileInfo.offset = 528;   //返回发送被取消
                return -1;
            }

            return fileInfo.creationTime;
        }
    }

    /**
     * Flags the first valid key in sendKeys' iteration order and returns true, or false when no
     * key is valid. It does not look at sendState, so an idle key can be the one flagged.
     */
    public boolean cancelAnySendFile() {
        synchronized ("CHANNEL_LIST") {
            boolean needWakeup = selectorGuard.isEnabled();
            selectorGuard.setEnabled(false);

            Iterator<SelectionKey> iter = sendKeys.values().iterator();
            while(iter.hasNext()) {
                SelectionKey selectionKey = iter.next();

                if (selectionKey != null && selectionKey.isValid()) {

                    ChannelState selectionKeyInfo = (ChannelState)selectionKey.attachment();

                    selectionKeyInfo.sendCancelled = true;
                    selectorGuard.setEnabled(needWakeup);
                    return true;
                }
            }

            selectorGuard.setEnabled(needWakeup);
        }

        return false;
    }

    /**
     * Cancels the send on the key stored under sessionID, but only when fileID matches its
     * creationTime or timeout; fileID 0 and a null sendInfo are refused. Only the flag is set
     * here, and sendFileData does the cleanup.
     */
    public boolean cancelSendFileById(long sessionID, long fileID) {
        synchronized ("CHANNEL_LIST") {
            boolean needWakeup = selectorGuard.isEnabled();
            selectorGuard.setEnabled(false);

            SelectionKey selectionKey = null;
            ChannelState selectionKeyInfo = null;

            selectionKey = sendKeys.get(sessionID);

            if (selectionKey != null && selectionKey.isValid()) {
            } else {
                selectorGuard.setEnabled(needWakeup);
                return false;
            }

            selectionKeyInfo = (ChannelState)selectionKey.attachment();

            if (fileID == 0) {
                TransferLog.logError(" -- cancelSendOneFile -- can not find same id in selectionKey. userID: " + sessionID + " - fileID == 0");
                selectorGuard.setEnabled(needWakeup);
                return false;
            } else if (selectionKeyInfo.sendInfo == null || (selectionKeyInfo.sendInfo.creationTime != fileID &&
                       selectionKeyInfo.sendInfo.timeout != fileID)) {
                TransferLog.logError(" -- cancelSendOneFile -- can not find same id in selectionKey. userID: " + sessionID + " - fileID" + fileID);
                selectorGuard.setEnabled(needWakeup);
                return false;
            }

            selectionKeyInfo.sendCancelled = true;

            if (selectionKeyInfo.sendInfo.timeout == fileID) {
                cancelledGroups.put(fileID, fileID);
                TransferLog.logError(" -- cancelSendOneFile -- 找到并停止当前正在发送的文件. - groupID == fileID fileId=" + selectionKeyInfo.sendInfo.creationTime);
            }

            TransferLog.logError(" -- cancelSendOneFile -- 停止当前正在发送的文件. sessionID: " + sessionID + " - fileID" + fileID);

            selectorGuard.setEnabled(needWakeup);
            return true;
        }
    }

    /**
     * Flags the first valid receive whose peer account equals user.account and returns true.
     * TextUtils.equals treats two nulls as equal. No draining or file deletion happens here.
     */
    public boolean cancelReceiveForUser(UserInfo user) {
        synchronized ("CHANNEL_LIST") {
            boolean needWakeup = selectorGuard.isEnabled();
            selectorGuard.setEnabled(false);

            Iterator<SelectionKey> iter = receiveKeys.values().iterator();
            while(iter.hasNext()) {
                SelectionKey selectionKey = iter.next();
                if (selectionKey == null || !selectionKey.isValid())
                    continue;

                ChannelState selectionKeyInfo = (ChannelState)selectionKey.attachment();
                if (TextUtils.equals(selectionKeyInfo.peer.account, user.account)) {
                    selectionKeyInfo.receiveCancelled = true;
                    selectorGuard.setEnabled(needWakeup);
                    return true;
                }
            }

            selectorGuard.setEnabled(needWakeup);

            return false;
        }
    }
}
