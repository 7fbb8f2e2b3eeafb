/*
 * Tracks the progress of one transfer in a shared, lazily created instance and derives blockSize
 * from the remaining bytes divided by the observed rate. Callers set totalBytes, remainingBytes,
 * startTime and maxBlockSize first.
 */
package app.transfer.core;

public class BlockSizeTracker {
    public long remainingBytes = 0;
    public long blockSize = 0;
    public long startTime = 0;
    public boolean active = false;
    public long totalBytes = 0;
    public long maxBlockSize = 0;

    public static BlockSizeTracker instance;

    public static BlockSizeTracker getInstance(){
        if (instance == null){
            instance = new BlockSizeTracker();
        }
        return instance;
    }

    public long getClampedBlockSize(){
        return Math.min(blockSize, maxBlockSize);
    }

    public void consumeBytes(long bytes){
        this.remainingBytes -= bytes;
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed <= 0){
            elapsed = 1;
        }
        // Rate in bytes per ms. For example, 400,000 bytes done in 2,000 ms gives 200, and 600,000
        // remaining bytes divided by 200 gives 3000. A zero rate falls back to 2000, and any
        // result below 2000 is raised to 2000.
        long bytesPerMs = (totalBytes - remainingBytes) / elapsed;
        if (bytesPerMs <= 0){
            bytesPerMs = 2000;
        }
        this.blockSize = remainingBytes / bytesPerMs;
        if (blockSize < 2000){
            blockSize = 2000;
        }
    }

    /**
     * Runs the same computation for a possible consumption of bytes; it changes blockSize but
     * leaves remainingBytes as it was.
     */
    public void previewBlockSize(long bytes){
        long remainingOffset = remainingBytes - bytes;
        long elapsed = System.currentTimeMillis() - startTime;

        if (elapsed <= 0){
            elapsed = 1;
        }

        long bytesPerMs = (totalBytes - remainingOffset) / elapsed;
        if (bytesPerMs <= 0){
            bytesPerMs = 2000;
        }

        this.blockSize = remainingOffset / bytesPerMs;
        if (blockSize < 2000){
            blockSize = 2000;
        }

    }
}
