/*
 * Holds a start and end position of a byte stream as two public longs.
 */
package app.util2;

/**
 *
 * 二进制流起始及结束位置
 *
 */

public class ByteRange {

    /**
     * 起始位
     */
    public long start;
    /**
     * 结束位
     */
    public long end;

    public ByteRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
