/*
 * Holds the per-connection state of a message channel: byte counters and report times for sending
 * and receiving, buffers for framing and file data, the files and channels being read or written,
 * and the peer and MessageInfo of the current transfers. allocateBuffers must run before the
 * buffers are used, because they start out null, and releaseBuffers drops them again. Neither
 * method touches the counters, flags or file handles.
 */
package app.nio.message;

import app.transfer.data.UserInfo;
import app.transfer.session.TransferManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ChannelState {


    public long sendReportTime = 0L;

    public long sentAtReport = 0L;

    public long receivedBytes = 0L;

    public long lastTime = 0L;

    public long receivedAtReport = 0L;

    public long receiveReportTime = 0L;

    public long sessionId = 0L;

    public boolean closed = false;


    public ByteBuffer inputBuffer;


    public ByteBuffer outputBuffer;

    public MessageInfo receiveInfo;


    public File receiveFile;


    public RandomAccessFile spoolAccess;


    public FileChannel spoolChannel;


    public long sendLength;


    public boolean sendCancelled = false;


    public boolean receiveCancelled = false;


    public File spoolFile;


    public FileChannel fileChannel;


    public RandomAccessFile randomFile;


    public long sentBytes;


    public ByteBuffer messageBuffer;


    public ByteBuffer dataBuffer;


    public ByteBuffer tempBuffer;


    public ByteBuffer sendBuffer;

    public ByteBuffer frameHeader;



    public byte[] readBuffer;



    public MessageInfo sendInfo;


    public boolean paused;


    public UserInfo peer;


    public String receiveDir;


    /**
     * Both state fields start at 256, and no method in this class changes them.
     */
    public int sendState = 256;


    public int receiveState = 256;


    public long totalRead = 0L;


    public ChannelState() {
    }


    /**
     * Drops any old buffers and allocates fresh ones. readBuffer is 64*1024-6 = 65530 bytes, six
     * short of dataBuffer's 65536, matching the 6-byte frameHeader.
     */
    public void allocateBuffers() {
        // tempBuffer and sendBuffer are set to null here and not reallocated, so they stay null
        // until something assigns them; dataBuffer and readBuffer are simply replaced.
        this.messageBuffer = null;
        this.tempBuffer = null;
        this.frameHeader = null;
        this.sendBuffer = null;
        this.frameHeader = ByteBuffer.allocate(6);
        // messageBuffer's size is read from TransferManager.bufferSize at call time, so a later
        // change affects only new allocations.
        this.messageBuffer = ByteBuffer.allocate(TransferManager.bufferSize);
        this.dataBuffer = ByteBuffer.allocate(64 * 1024);
        this.readBuffer = new byte[64 * 1024 - 6];
    }


    /**
     * Clears and nulls each buffer that is set, then drops inputBuffer, outputBuffer, readBuffer
     * and both MessageInfo references; spoolChannel, randomFile and the other file fields are left
     * untouched.
     */
    public void releaseBuffers() {
        if(this.messageBuffer != null) {
            this.messageBuffer.clear();
            this.messageBuffer = null;
        }

        if(this.tempBuffer != null) {
            this.tempBuffer.clear();
            this.tempBuffer = null;
        }

        if(this.sendBuffer != null) {
            this.sendBuffer.clear();
            this.sendBuffer = null;
        }

        if(this.frameHeader != null) {
            this.frameHeader.clear();
            this.frameHeader = null;
        }


        if(this.dataBuffer != null) {
            this.dataBuffer.clear();
            this.dataBuffer = null;
        }

        this.inputBuffer = null;
        this.outputBuffer = null;
        this.readBuffer = null;
        this.sendInfo = null;
        this.receiveInfo = null;
    }
}
