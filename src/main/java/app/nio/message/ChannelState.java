package app.nio.message;

import app.transfer.data.UserInfo;
import app.transfer.session.TransferManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Per-channel transfer state. All buffers stay null until allocateBuffers runs.
 */
public class ChannelState {


    public long bytesWritten = 0L;

    public long totalBytes = 0L;

    public long startTime = 0L;

    public long lastTime = 0L;

    public long mark = 0L;

    public long count = 0L;

    public long userId = 0L;

    public boolean closed = false;


    public ByteBuffer inputBuffer;


    public ByteBuffer outputBuffer;

    public MessageInfo pendingMessage;


    public File directory;


    public RandomAccessFile spoolAccess;


    public FileChannel spoolChannel;


    public long filePosition;


    public boolean reading = false;


    public boolean writing = false;


    public File spoolFile;


    public FileChannel fileChannel;


    public RandomAccessFile randomFile;


    public long bytesRead;


    public ByteBuffer headerBuffer;


    public ByteBuffer dataBuffer;


    public ByteBuffer tempBuffer;


    public ByteBuffer sendBuffer;

    public ByteBuffer recvBuffer;



    public byte[] readBuffer;



    public MessageInfo lastMessage;


    public boolean paused;


    public UserInfo session;


    public String label;


    public int initialSize = 256;


    public int maxSize = 256;


    public long totalRead = 0L;


    public ChannelState() {
    }


    /**
     * Drops any old buffers and allocates fresh ones. readBuffer is 64*1024-6 = 65530 bytes, six
     * short of dataBuffer's 65536, matching the 6-byte recvBuffer.
     */
    public void allocateBuffers() {
        this.headerBuffer = null;
        this.tempBuffer = null;
        this.recvBuffer = null;
        this.sendBuffer = null;
        this.recvBuffer = ByteBuffer.allocate(6);
        // headerBuffer's size is read from TransferManager.bufferSize at call time, so a later
        // change affects only new allocations.
        this.headerBuffer = ByteBuffer.allocate(TransferManager.bufferSize);
        this.dataBuffer = ByteBuffer.allocate(64 * 1024);
        this.readBuffer = new byte[64 * 1024 - 6];
    }


    /**
     * Each buffer is null-checked, so calling this twice is harmless. After it runs, every buffer
     * and message reference is null.
     */
    public void releaseBuffers() {
        if(this.headerBuffer != null) {
            this.headerBuffer.clear();
            this.headerBuffer = null;
        }

        if(this.tempBuffer != null) {
            this.tempBuffer.clear();
            this.tempBuffer = null;
        }

        if(this.sendBuffer != null) {
            this.sendBuffer.clear();
            this.sendBuffer = null;
        }

        if(this.recvBuffer != null) {
            this.recvBuffer.clear();
            this.recvBuffer = null;
        }


        if(this.dataBuffer != null) {
            this.dataBuffer.clear();
            this.dataBuffer = null;
        }

        // These are only dropped, not cleared, because this class never allocates them.
        this.inputBuffer = null;
        this.outputBuffer = null;
        this.readBuffer = null;
        this.lastMessage = null;
        this.pendingMessage = null;
    }
}
