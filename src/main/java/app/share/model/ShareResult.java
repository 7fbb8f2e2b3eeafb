/*
 * Collects the numbers for one sharing session: peak speed, bytes, times, file count and the types
 * of the files sent. reset starts over, and copyFrom takes another result's values.
 */
package app.share.model;

import app.filetransfer.type.FileType;

import java.util.ArrayList;
import java.util.List;

public class ShareResult {
    public float maxSpeed = 0.0f;
    public long totalBytes = 0;
    public long lastStart = 0;
    public long totalSpendTime = 0;
    public long spendTime = 0;
    public int fileCount = 0;
    public List<FileType> files = new ArrayList<>();
    public boolean startShare = false;
    public boolean finished = false;

    public void reset() {
        maxSpeed = 0;
        totalBytes = 0;
        totalSpendTime = 0;
        fileCount = 0;
        spendTime = 0;
        lastStart = 0;
        startShare = false;
        this.finished = false;
        files.clear();
    }

    /**
     * Copies everything except spendTime and startShare, and appends files instead of replacing
     * them. Call reset first to avoid doubled entries.
     */
    public void copyFrom(ShareResult dest) {
        maxSpeed = dest.maxSpeed;
        totalBytes = dest.totalBytes;
        totalSpendTime = dest.totalSpendTime;
        fileCount = dest.fileCount;
        lastStart = dest.lastStart;
        this.finished = dest.finished;
        files.addAll(dest.files);
    }

    public String toString() {
        return "ShareResult{" + "maxSpeed=" + maxSpeed + ", totalBytes=" + totalBytes + ", totalSpendTime=" + totalSpendTime + ", spendTime=" + spendTime + ", fileCount=" + fileCount + ", startShare=" + this.startShare + '}';
    }
}
