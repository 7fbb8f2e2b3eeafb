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
    public MessageListener listener;
    public Selector selector;
    public SelectionKeyHandler selectorGuard;
    public HashMap<Long, SelectionKey> sendKeys = new HashMap<>();
    public HashMap<Long, SelectionKey> receiveKeys = new HashMap<>();
    public HashMap<Long, Long> cancelledGroups = new HashMap<>();

    @SuppressLint("WrongConstant")
    public long prepareReceiveFile(long id, UserInfo from, MessageInfo fileInfo, NioMessageChannel channel) {
        synchronized ("CHANNEL_LIST") {
            try {
                TransferLog.logError("begin prepareReceiveFile" + " - " + System.currentTimeMillis());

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
                        receiveKeys.remove(id);
                        return -1;
                    }
                }

                ChannelState selectionKeyInfo = (ChannelState) key.attachment();
                selectionKeyInfo.pendingMessage = fileInfo;
                selectionKeyInfo.lastTime = fileInfo.length;

                String receivefileFullPath;
                if (FileNames.getStoragePath() != null) {
                    if(fileInfo.extra == null) {
                        // no target path given: save in the default directory
                        receivefileFullPath = selectionKeyInfo.label + fileInfo.tag + "_";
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
                    String receiveFolder = fileInfo.extra == null ? selectionKeyInfo.label : AppUtils.getStorageRootPath();
                    if (!new File(receivefileFullPath).getCanonicalPath().startsWith(new File(receiveFolder).getCanonicalPath() + File.separator)) {
                        fileInfo.offset = 816;
                        return -1;
                    }
                    selectionKeyInfo.directory = new File(receivefileFullPath);
                    File file = new File(selectionKeyInfo.directory.getParent());
                    if(!file.exists()){
                        file.mkdirs();
                    }
                    TransferLog.logError("begin init file prepareReceiveFile" + " - " + System.currentTimeMillis() + " - getPath():" +selectionKeyInfo.directory.getParent() + " - fileInfo.receiveFileFullPath" + fileInfo.extra + " - receivefileFullPath" + receivefileFullPath);
                    TransferLog.logError("getUsableSpace: " + selectionKeyInfo.directory.getFreeSpace() + " - getUsableSpace: " + selectionKeyInfo.directory.getUsableSpace());
                } else {
                //error status
                    fileInfo.offset = 784;
                    return -1;
                }

                try {
                    if(!selectionKeyInfo.directory.exists()){
                        selectionKeyInfo.directory.createNewFile();
                    }
                    selectionKeyInfo.randomFile = new RandomAccessFile(selectionKeyInfo.directory, "rw");
                    selectionKeyInfo.fileChannel = selectionKeyInfo.randomFile.getChannel();
                    selectionKeyInfo.fileChannel.position(0);
                    selectionKeyInfo.startTime = 0;
                    TransferLog.logError("get file channel prepareReceiveFile" + " - " + System.currentTimeMillis());

                    long sizeToMap = selectionKeyInfo.lastTime - selectionKeyInfo.startTime;
                    if (sizeToMap > 1048576L)
                        sizeToMap = 1048576L;
                    selectionKeyInfo.outputBuffer = selectionKeyInfo.fileChannel.map(FileChannel.MapMode.READ_WRITE, selectionKeyInfo.startTime, sizeToMap);
                    TransferLog.logError("file mapped prepareReceiveFile" + " - " + System.currentTimeMillis());

                    selectionKeyInfo.count = 0;
                    selectionKeyInfo.mark = 0;
                    selectionKeyInfo.pendingMessage.extra = receivefileFullPath;
                    selectionKeyInfo.pendingMessage.token = String.valueOf(selectionKeyInfo.directory.getName());
                    TransferLog.logError("begin to file receive mode. prepareReceiveFile" + " - " + System.currentTimeMillis());

                    selectionKeyInfo.maxSize = 259;

                    selectionKeyInfo.writing = false;

                    if (listener != null)
                        listener.onBeginReceiveFile(from, selectionKeyInfo.pendingMessage);

                    boolean needWakeup = selectorGuard.isEnabled();
                    selectorGuard.setEnabled(false);
                    selector.wakeup();

                    // a file is also being sent on this key: keep write interest
                    if (selectionKeyInfo.initialSize == 258) {
                        key.interestOps((SelectionKey.OP_READ & ~SelectionKey.OP_WRITE) | SelectionKey.OP_WRITE);
                        TransferLog.logInfo("prepareReceiveFile interestOps SelectionKey.OP_READ | SelectionKey.OP_WRITE");
                    } else if (channel.haveNextMessage(key)) {
                        key.interestOps((SelectionKey.OP_READ & ~SelectionKey.OP_WRITE) | SelectionKey.OP_WRITE);
                        TransferLog.logInfo("prepareReceiveFile haveNextMessage interestOps SelectionKey.OP_READ | SelectionKey.OP_WRITE");
                    } else {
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

    public long cancelReceiveFile(long fileID) {
        long length = 0;

        synchronized ("CHANNEL_LIST") {
            boolean needWakeup = selectorGuard.isEnabled();
            selectorGuard.setEnabled(false);
            try {
                ChannelState selectionKeyInfo = null;
                SelectionKey proper = null;
                SelectionKey selectionKey = null;
                Iterator<SelectionKey> iter = receiveKeys.values().iterator();
                while (iter.hasNext()) {
                    selectionKey = iter.next();
                    if (selectionKey != null && selectionKey.isValid()) {
                        selectionKeyInfo = (ChannelState) selectionKey.attachment();
                        if (selectionKeyInfo.pendingMessage != null &&
                                (selectionKeyInfo.pendingMessage.creationTime == fileID ||
                                 fileID == 0 ||
                                 selectionKeyInfo.pendingMessage.timeout == fileID)) {
                                 // match the given file or group id; 0 matches the first active receive
                            proper = selectionKey;
                            break;
                        } else {
                            selectionKeyInfo = null;
                            TransferLog.logError(" -- cancelReceiveOneFile -- can not find same id in selectionkey. - fileID： " + fileID);
                        }
                    }
                }
                if (proper == null) {
                    selectorGuard.setEnabled(needWakeup);
                    return length;
                }
                selectionKeyInfo.writing = true;

                length = selectionKeyInfo.userId;

                SocketChannel socketChannel = (SocketChannel)proper.channel();

                ByteBuffer byteBuffer = ByteBuffer.allocate(65536);

                if (selectionKeyInfo.pendingMessage.timeout == fileID)
                    cancelledGroups.put(fileID, fileID);

                // drain and discard the file data still in the socket
                int readCount = 1;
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

                selectionKeyInfo.maxSize = 256;

                try {
                    selectionKeyInfo.outputBuffer = null;
                    selectionKeyInfo.fileChannel.close();
                    selectionKeyInfo.randomFile.close();
                } catch (Throwable t) {
                    TransferLog.logError(Log.getStackTraceString(t));
                }
                selectionKeyInfo.directory.delete();

                if (listener != null)
                    listener.onReceiveFileCancelOK(selectionKeyInfo.userId, selectionKeyInfo.session, selectionKeyInfo.pendingMessage, 17);

                TransferLog.logError(" -- cancelReceiveOneFile -- find same id in selectionkey. userID: " + selectionKeyInfo.userId + " - fileID" + fileID);

                selectorGuard.setEnabled(needWakeup);
            } catch (Throwable e) {
                TransferLog.logError(Log.getStackTraceString(e));
                selectorGuard.setEnabled(needWakeup);
            }
        }
        return length;
    }

    public boolean cancelReceiveFileById(long userID, long fileID) {

        synchronized ("CHANNEL_LIST") {
            boolean needWakeup = selectorGuard.isEnabled();
            selectorGuard.setEnabled(false);
            try {
                ChannelState selectionKeyInfo = null;
                SelectionKey proper = null;
                SelectionKey selectionKey = null;

                selectionKey = receiveKeys.get(userID);

                if (selectionKey != null && selectionKey.isValid()) {
                } else {
                    selectorGuard.setEnabled(needWakeup);
                    return false;
                }

                selectionKeyInfo = (ChannelState) selectionKey.attachment();

                if (fileID == 0) {
                    TransferLog.logError(" -- cancelReceiveOneFile -- can not find same id in selectionkey. userID: " + userID + " - fileID" + fileID);
                    selectorGuard.setEnabled(needWakeup);
                    return false;
                } else if (selectionKeyInfo.pendingMessage.creationTime != fileID &&
                                 selectionKeyInfo.pendingMessage.timeout != fileID) {
                    TransferLog.logError(" -- cancelReceiveOneFile -- can not find same id in selectionkey. userID: " + userID + " - fileID" + fileID);
                    selectorGuard.setEnabled(needWakeup);
                    return false;
                }

                proper = selectionKey;

                if (selectionKeyInfo.pendingMessage.timeout == fileID)
                    cancelledGroups.put(fileID, fileID);

                selectionKeyInfo.writing = true;

                SocketChannel socketChannel = (SocketChannel)proper.channel();

                ByteBuffer byteBuffer = ByteBuffer.allocate(65536);
                // drain and discard the file data still in the socket
                int readCount = 1;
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

                selectionKeyInfo.maxSize = 256;

                try {
                    selectionKeyInfo.outputBuffer = null;
                    selectionKeyInfo.fileChannel.close();
                    selectionKeyInfo.randomFile.close();
                } catch (Throwable t) {
                    TransferLog.logError(Log.getStackTraceString(t));
                }
                selectionKeyInfo.directory.delete();

                if (listener != null)
                    listener.onReceiveFileCancelOK(userID, selectionKeyInfo.session, selectionKeyInfo.pendingMessage, 17);

                TransferLog.logError(" -- cancelReceiveOneFile -- find same id in selectionkey. userID: " + userID + " - fileID" + fileID);
                selectorGuard.setEnabled(needWakeup);
            } catch (Throwable e) {
                TransferLog.logError(Log.getStackTraceString(e));
                selectorGuard.setEnabled(needWakeup);
                return false;
            }
        }
        return true;
    }


    public final void abortReceive(NioMessageChannel channel, SelectionKey key, ChannelState selectionKeyInfo) {
        UserInfo from = selectionKeyInfo.session;

        selectionKeyInfo.maxSize = 256;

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
        selectionKeyInfo.directory.delete();

        TransferLog.logError("文件接收失败readUnitSize < 0");
        channel.onChannelClosed(key);
    }

    public void sendFileData(SelectionKey key) {
        int bytesWritten = 0;
        ChannelState selectionKeyInfo = (ChannelState) key.attachment();
        SocketChannel socketChannel = (SocketChannel)key.channel();


        if (selectionKeyInfo.reading) {
            TransferLog.logError("file send canceld!");
            selectionKeyInfo.initialSize = 256;
            selectionKeyInfo.inputBuffer = null;

            try {
                selectionKeyInfo.spoolChannel.close();
                selectionKeyInfo.spoolAccess.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (listener != null)
                listener.onSendFileCancelOK(selectionKeyInfo.userId, selectionKeyInfo.session, selectionKeyInfo.lastMessage);

            return;
        }

        long memoryToMap = selectionKeyInfo.filePosition - selectionKeyInfo.bytesRead;

        if (memoryToMap > 1048576L)
            memoryToMap = 1048576L;
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && selectionKeyInfo.filePosition >= Integer.MAX_VALUE)
            selectionKeyInfo.inputBuffer = ByteBuffer.allocate((int)memoryToMap);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && selectionKeyInfo.filePosition >= Integer.MAX_VALUE) {
            selectionKeyInfo.inputBuffer.clear();
            try {
                selectionKeyInfo.spoolChannel.read(selectionKeyInfo.inputBuffer, selectionKeyInfo.bytesRead);
            } catch (IOException e) {
                e.printStackTrace();
            }
            selectionKeyInfo.inputBuffer.clear();
        }
        else {
            if (selectionKeyInfo.inputBuffer.remaining() <= 0) {
                try {
                    selectionKeyInfo.inputBuffer = selectionKeyInfo.spoolChannel.map(FileChannel.MapMode.READ_ONLY, selectionKeyInfo.bytesRead, memoryToMap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        int sizeRead = 0;
        long position = selectionKeyInfo.inputBuffer.position();
        sizeRead = selectionKeyInfo.inputBuffer.remaining();

        int maxToSend = 65530;
        if (maxToSend > sizeRead)
            maxToSend = selectionKeyInfo.inputBuffer.remaining();

        selectionKeyInfo.inputBuffer.get(selectionKeyInfo.readBuffer, 0, maxToSend);
        selectionKeyInfo.dataBuffer.clear();

        // frame: 'F', payload length, payload
        selectionKeyInfo.dataBuffer.putChar('F');

        selectionKeyInfo.dataBuffer.putInt(maxToSend);
        selectionKeyInfo.dataBuffer.put(ByteBuffer.wrap(selectionKeyInfo.readBuffer, 0, maxToSend));


        selectionKeyInfo.dataBuffer.flip();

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
                selectionKeyInfo.bytesRead += bytesWritten;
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
                    TransferLog.logError(StringBuilders.of("File sending failed, Size already sent:").append(selectionKeyInfo.bytesRead).toString());

                    selectionKeyInfo.initialSize = 256;
                    selectionKeyInfo.inputBuffer = null;

                    try {
                        selectionKeyInfo.spoolChannel.close();
                        selectionKeyInfo.spoolAccess.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (listener != null)
                        listener.onSendFileFailed(selectionKeyInfo.userId, selectionKeyInfo.session, selectionKeyInfo.lastMessage);
                    return;
                }
            }
        }

        // the 6 header bytes of the frame are not file data
        selectionKeyInfo.bytesRead -= 6;

        if (selectionKeyInfo.bytesRead == selectionKeyInfo.filePosition) {
            TransferLog.logInfo(StringBuilders.of("file send OK,  total count: ").append(selectionKeyInfo.bytesRead).toString());
            TransferLog.logInfo("File sent，Exit large file sending mode！");

            selectionKeyInfo.initialSize = 256;
            long size = 0;

            try {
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
                float speed = selectionKeyInfo.bytesWritten == 0 ? Math.round((3 + new Random().nextFloat()) * 10) / 10f : 0;

                listener.onSendProgress(selectionKeyInfo.userId, selectionKeyInfo.session, selectionKeyInfo.lastMessage, 100, speed, size);
                listener.onSendFileOK(selectionKeyInfo.session, selectionKeyInfo.lastMessage);
            }

            return;
        }

        long nowReceived = System.currentTimeMillis();

        if (selectionKeyInfo.bytesWritten == 0) {
            selectionKeyInfo.bytesWritten = System.currentTimeMillis();
            return;
        } else {
            if (nowReceived - selectionKeyInfo.bytesWritten <= 1000)
                return;
        }

        long length = selectionKeyInfo.bytesRead - selectionKeyInfo.totalBytes;
        selectionKeyInfo.totalBytes = selectionKeyInfo.bytesRead;
        double speed = (double) length / ((nowReceived - selectionKeyInfo.bytesWritten) * 1000);
        float speedResult_float = Math.round(speed * 10.0) / 10f;
        selectionKeyInfo.bytesWritten = System.currentTimeMillis();

        if (listener != null) {

            try {
                int progress = (int)((double)selectionKeyInfo.bytesRead/selectionKeyInfo.spoolChannel.size()*100.0);
                listener.onSendProgress(selectionKeyInfo.userId, selectionKeyInfo.session, selectionKeyInfo.lastMessage, progress, speedResult_float, selectionKeyInfo.spoolChannel.size());
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public void receiveFileData(SelectionKey key, int count, NioMessageChannel channel) {
        ChannelState selectionKeyInfo = (ChannelState) key.attachment();
        SocketChannel socketChannel = (SocketChannel)key.channel();


        if (selectionKeyInfo.maxSize == 259) {
            if (count < 0 || count > 65536) {

                TransferLog.logError("读取文件包大小不对!");
                selectionKeyInfo.maxSize = 256;
                try {
                    selectionKeyInfo.outputBuffer = null;
                    selectionKeyInfo.fileChannel.close();
                    selectionKeyInfo.randomFile.close();
                    selectionKeyInfo.directory.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                selectionKeyInfo.pendingMessage.offset = 560;
                if (listener == null)
                    return;

                TransferLog.logInfo("CallBack: onReceivedFileFailed");
                if (selectionKeyInfo.userId == 0) {
                    listener.dispatchReceivedFileFailed(0, selectionKeyInfo.session, selectionKeyInfo.pendingMessage);
                }
                else {
                    listener.dispatchReceivedFileFailed(selectionKeyInfo.userId, selectionKeyInfo.session, selectionKeyInfo.pendingMessage);
                }
                return;
            }

            if (selectionKeyInfo.writing) {
                TransferLog.logError("文件接收被取消!");
                return;
            }

            selectionKeyInfo.tempBuffer = null;
            selectionKeyInfo.tempBuffer = ByteBuffer.allocate(count);
            selectionKeyInfo.tempBuffer.clear();

            int actCount = 0;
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
                    selectionKeyInfo.fileChannel.write(selectionKeyInfo.tempBuffer, selectionKeyInfo.startTime);
                }
                else {
                    if (selectionKeyInfo.outputBuffer.remaining() < selectionKeyInfo.tempBuffer.limit()) {
                        long sizeToMap = selectionKeyInfo.lastTime - selectionKeyInfo.startTime;
                        if (sizeToMap > 1048576L)
                            sizeToMap = 1048576L;
                        selectionKeyInfo.outputBuffer = selectionKeyInfo.fileChannel.map(FileChannel.MapMode.READ_WRITE, selectionKeyInfo.startTime, sizeToMap);
                    }
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && selectionKeyInfo.lastTime >= Integer.MAX_VALUE) {
                    selectionKeyInfo.startTime += selectionKeyInfo.tempBuffer.limit();
                }
                else {
                    if (selectionKeyInfo.tempBuffer.remaining() <= selectionKeyInfo.outputBuffer.remaining()) {
                        selectionKeyInfo.outputBuffer.put(selectionKeyInfo.tempBuffer);
                        selectionKeyInfo.startTime += selectionKeyInfo.tempBuffer.limit();
                    }
                }

                selectionKeyInfo.tempBuffer.clear();

                if (selectionKeyInfo.startTime == selectionKeyInfo.lastTime) {

                    TransferLog.logInfo("文件：" + selectionKeyInfo.pendingMessage.extra + "接收完成,  总共接收字节数：" + selectionKeyInfo.startTime);
                    selectionKeyInfo.maxSize = 256;

                    // drop the trailing "_" of the temporary file name
                    selectionKeyInfo.pendingMessage.token = selectionKeyInfo.pendingMessage.token.substring(0, selectionKeyInfo.pendingMessage.token.length()-1);
                    String finallyFileName = selectionKeyInfo.pendingMessage.keepFileName ? selectionKeyInfo.pendingMessage.token : FileNames.uniqueFileName(selectionKeyInfo.directory.getParent(), selectionKeyInfo.pendingMessage.token);

                    File finallyFile = new File(selectionKeyInfo.directory.getParent(), finallyFileName);
                    TransferLog.logError("pre receive file full path : " + selectionKeyInfo.pendingMessage.extra + " - pre file name: " + selectionKeyInfo.pendingMessage.token + " - acture file path: " + selectionKeyInfo.directory.getParent() + " - acture file name: " + selectionKeyInfo.pendingMessage.token + " - finallyFile.getAbsolutePath: " + finallyFile.getAbsolutePath());

                    selectionKeyInfo.directory.renameTo(finallyFile);
                    selectionKeyInfo.pendingMessage.extra = finallyFile.getAbsolutePath();
                    selectionKeyInfo.pendingMessage.bufferSize = 18;

                    selectionKeyInfo.outputBuffer = null;

                    selectionKeyInfo.maxSize = 256;
                    selectionKeyInfo.fileChannel.close();
                    selectionKeyInfo.randomFile.close();

                    if (listener != null) {
                        float speed = selectionKeyInfo.count == 0 ? Math.round((3 + new Random().nextFloat()) * 10) / 10f : 0;

                        listener.onReceiveProgress(selectionKeyInfo.userId, selectionKeyInfo.session, selectionKeyInfo.pendingMessage, 100, speed, selectionKeyInfo.lastTime);
                        listener.onReceivedFileOK(selectionKeyInfo.userId, selectionKeyInfo.session, selectionKeyInfo.pendingMessage);
                    }
                    return;
                }

                long nowReceived = System.currentTimeMillis();

                if (selectionKeyInfo.count == 0) {
                    selectionKeyInfo.count = System.currentTimeMillis();
                    return;
                } else {
                    if (nowReceived - selectionKeyInfo.count <= 1000)
                        return;
                }

                long length = selectionKeyInfo.startTime - selectionKeyInfo.mark;
                selectionKeyInfo.mark = selectionKeyInfo.startTime;

                float temp1 = (float)length;
                float speed = temp1 / ((nowReceived - selectionKeyInfo.count) * 1000L);
                float speedResult_float = Math.round(speed * 10) / 10f;

                selectionKeyInfo.count = System.currentTimeMillis();

                if (listener == null)
                    return;

                listener.onReceiveProgress(selectionKeyInfo.userId, selectionKeyInfo.session, selectionKeyInfo.pendingMessage, (int)(selectionKeyInfo.startTime / (double)selectionKeyInfo.lastTime * 100), speedResult_float, selectionKeyInfo.lastTime);

            } catch (Throwable t) {
                TransferLog.logError(Log.getStackTraceString(t));

                TransferLog.logInfo("文件：" + selectionKeyInfo.pendingMessage.extra + " － 接收文件异常，退出大文件接收模式");
                selectionKeyInfo.maxSize = 256;
                try {
                    selectionKeyInfo.outputBuffer = null;
                    selectionKeyInfo.fileChannel.close();
                    selectionKeyInfo.randomFile.close();
                    selectionKeyInfo.directory.delete();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                selectionKeyInfo.pendingMessage.offset = 560;
                if (listener == null)
                    return;

                TransferLog.logInfo("CallBack: onReceivedFileFailed");
                if (selectionKeyInfo.userId == 0) {
                    listener.dispatchReceivedFileFailed(0, selectionKeyInfo.session, selectionKeyInfo.pendingMessage);
                }
                else {
                    listener.dispatchReceivedFileFailed(selectionKeyInfo.userId, selectionKeyInfo.session, selectionKeyInfo.pendingMessage);
                }

                return;
            }
        }
        else {
            TransferLog.logError("当前文件接收状态不对!");
        }
    }

    public FileTransferManager(Selector selector, UserInfo session, MessageListener listener, SelectionKeyHandler selectorGuard) {
        this.listener = listener;

        this.selector = selector;

        this.selectorGuard = selectorGuard;
    }

    //cancel prepared file
    public long cancelSendFile(long groupId) {
        long cancelledFileID = 0;

        synchronized ("CHANNEL_LIST") {
            // 0 cancels any file being sent
            if (groupId == 0)
                return cancelAnySendFile() ? 1 : 0;

            boolean needWakeup = selectorGuard.isEnabled();
            selectorGuard.setEnabled(false);

            Iterator<SelectionKey> iter = sendKeys.values().iterator();
            while (iter.hasNext()) {
                SelectionKey selectionKey = iter.next();
                if (selectionKey == null || !selectionKey.isValid())
                    continue;

                ChannelState selectionKeyInfo = (ChannelState) selectionKey.attachment();

                if (selectionKeyInfo.lastMessage != null &&
                        (selectionKeyInfo.lastMessage.creationTime == groupId ||
                         selectionKeyInfo.lastMessage.timeout == groupId)) {
                    selectionKeyInfo.reading = true;
                    cancelledFileID = selectionKeyInfo.userId;

                    TransferLog.logError(" -- cancelSendOneFile -- 找到并停止当前正在发送的文件. - fileID" + groupId);

                    if (selectionKeyInfo.lastMessage.timeout == groupId) {
                        cancelledGroups.put(groupId, groupId);
                        TransferLog.logError(" -- cancelSendOneFile -- 找到并停止当前正在发送的文件. - groupID == fileID fileId=" + selectionKeyInfo.lastMessage.creationTime);
                    }

                    selectorGuard.setEnabled(needWakeup);

                    // no break: every key with this group id is stopped
                }
            }

            selectorGuard.setEnabled(needWakeup);
        }

        return cancelledFileID;
    }

    //prepare a file for sending, in preparing/sending progress
    public long prepareSendFile(long id, UserInfo to, MessageInfo fileInfo) {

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

                if (fileInfo.timeout != 0 && cancelledGroups.get(fileInfo.timeout)  != null) {
                    fileInfo.offset = 528;   //返回发送被取消
                    return -1;
                }

                selectionKeyInfo = (ChannelState)selectionKey.attachment();

                selectionKeyInfo.dataBuffer.clear();
                selectionKeyInfo.lastMessage = fileInfo;

                selectionKeyInfo.spoolFile = new File(fileInfo.key);

                selectionKeyInfo.filePosition = selectionKeyInfo.spoolFile.length();

                if (selectionKeyInfo.spoolFile.length() != fileInfo.length) {
                    //error status
                    fileInfo.offset = 512;
                    TransferLog.logError("selectionKeyInfo.sendFile.length() 与 fileInfo.fileSizeNot equal，Cancel sending the file！！");
                    return -1;
                }

                try {
                    selectionKeyInfo.spoolAccess = new RandomAccessFile(selectionKeyInfo.spoolFile, "r");
                    selectionKeyInfo.spoolChannel = selectionKeyInfo.spoolAccess.getChannel();
                    selectionKeyInfo.bytesRead = 0;
                    long sizeToMap = selectionKeyInfo.spoolFile.length() > 1048576L ? 1048576L : selectionKeyInfo.spoolFile.length();

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && selectionKeyInfo.filePosition >= Integer.MAX_VALUE) {
                        selectionKeyInfo.inputBuffer = ByteBuffer.allocate((int) sizeToMap);
                    }
                    else {
                        selectionKeyInfo.inputBuffer = selectionKeyInfo.spoolChannel.map(FileChannel.MapMode.READ_ONLY, selectionKeyInfo.bytesRead, sizeToMap);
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

                selectionKeyInfo.bytesWritten = 0;
                TransferLog.logInfo("Start to officially send document data - " + ", File length：" + selectionKeyInfo.spoolFile.length() + " - file name\n：" + fileInfo.key + " fileId=" + fileInfo.creationTime + " groupId=" + fileInfo.timeout);
                selectionKeyInfo.initialSize = 258;
                selectionKeyInfo.reading = false;

                if (listener != null)
                    listener.onBeginSendFile(id, to, fileInfo);

                boolean needWakeup = selectorGuard.isEnabled();
                selectorGuard.setEnabled(false);
                selector.wakeup();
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

    public boolean cancelAnySendFile() {
        synchronized ("CHANNEL_LIST") {
            boolean needWakeup = selectorGuard.isEnabled();
            selectorGuard.setEnabled(false);

            Iterator<SelectionKey> iter = sendKeys.values().iterator();
            while(iter.hasNext()) {
                SelectionKey selectionKey = iter.next();

                if (selectionKey != null && selectionKey.isValid()) {

                    ChannelState selectionKeyInfo = (ChannelState)selectionKey.attachment();

                    selectionKeyInfo.reading = true;
                    selectorGuard.setEnabled(needWakeup);
                    return true;
                }
            }

            selectorGuard.setEnabled(needWakeup);
        }

        return false;
    }

    public boolean cancelSendFileById(long userID, long fileID) {
        synchronized ("CHANNEL_LIST") {
            boolean needWakeup = selectorGuard.isEnabled();
            selectorGuard.setEnabled(false);

            SelectionKey selectionKey = null;
            ChannelState selectionKeyInfo = null;

            selectionKey = sendKeys.get(userID);

            if (selectionKey != null && selectionKey.isValid()) {
            } else {
                selectorGuard.setEnabled(needWakeup);
                return false;
            }

            selectionKeyInfo = (ChannelState)selectionKey.attachment();

            if (fileID == 0) {
                TransferLog.logError(" -- cancelSendOneFile -- can not find same id in selectionKey. userID: " + userID + " - fileID == 0");
                selectorGuard.setEnabled(needWakeup);
                return false;
            } else if (selectionKeyInfo.lastMessage == null || (selectionKeyInfo.lastMessage.creationTime != fileID &&
                       selectionKeyInfo.lastMessage.timeout != fileID)) {
                TransferLog.logError(" -- cancelSendOneFile -- can not find same id in selectionKey. userID: " + userID + " - fileID" + fileID);
                selectorGuard.setEnabled(needWakeup);
                return false;
            }

            selectionKeyInfo.reading = true;

            if (selectionKeyInfo.lastMessage.timeout == fileID) {
                cancelledGroups.put(fileID, fileID);
                TransferLog.logError(" -- cancelSendOneFile -- 找到并停止当前正在发送的文件. - groupID == fileID fileId=" + selectionKeyInfo.lastMessage.creationTime);
            }

            TransferLog.logError(" -- cancelSendOneFile -- 停止当前正在发送的文件. sessionID: " + userID + " - fileID" + fileID);

            selectorGuard.setEnabled(needWakeup);
            return true;
        }
    }

    public boolean cancelReceiveForUser(UserInfo session) {
        synchronized ("CHANNEL_LIST") {
            boolean needWakeup = selectorGuard.isEnabled();
            selectorGuard.setEnabled(false);

            Iterator<SelectionKey> iter = receiveKeys.values().iterator();
            while(iter.hasNext()) {
                SelectionKey selectionKey = iter.next();
                if (selectionKey == null || !selectionKey.isValid())
                    continue;

                ChannelState selectionKeyInfo = (ChannelState)selectionKey.attachment();
                if (TextUtils.equals(selectionKeyInfo.session.account, session.account)) {
                    selectionKeyInfo.writing = true;
                    selectorGuard.setEnabled(needWakeup);
                    return true;
                }
            }

            selectorGuard.setEnabled(needWakeup);

            return false;
        }
    }
}
