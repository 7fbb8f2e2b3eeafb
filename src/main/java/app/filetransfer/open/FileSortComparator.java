/*
 * Orders FileEntry items for a file list. A grouping step first puts folders before or after
 * files, then one of four keys compares what remains, multiplied by order to flip the direction.
 * The three public fields are read on every compare, so changing them between sorts changes the
 * result.
 */
package app.filetransfer.open;

import app.filetransfer.util.FileEntry;

import java.util.Comparator;

public class FileSortComparator implements Comparator {

	public int sortMode = 0;	// 0:文件夹在前，1:文件在前

	public int order = 1;		// 排序方向 1:从小到大，-1:从大到小

	public int sortKey = 0;	// 排序关键字 0:按文件名排序，1:按大小排序，2:按最后修改时间排序，3：按文件扩展名排序

	@Override
	public int compare(Object obj1, Object obj2) {
		FileEntry f1 = (FileEntry)obj1;	
		FileEntry f2 = (FileEntry)obj2;
		
		// 文件夹和文件
		if (sortMode == 0) {	
			// Any sortMode other than 0 or 1 skips grouping, so folders and files mix.
			if (f1.isDirectory && (!f2.isDirectory))
				return -1;
			if (f2.isDirectory && (!f1.isDirectory))
				return 1;
		} else if (sortMode == 1) {
			if (f1.isDirectory && (!f2.isDirectory))
				return 1;
			if (f2.isDirectory && (!f1.isDirectory))
				return -1;
		}
		
		// 按关键字升序、降序
		
		if (sortKey == 0)	// 文件名
			return order * f1.fileName.compareToIgnoreCase(f2.fileName);
		else if (sortKey == 1) 	// 大小
			return order * Long.compare(f1.fileSize, f2.fileSize);
		else if (sortKey == 2) {	// 最后修改时间
			// When either side is a folder the pair falls back to ascending name order and ignores
			// order. Two files compare their length field.
			if (f1.isDirectory || f2.isDirectory)
				return f1.fileName.compareToIgnoreCase(f2.fileName);
			return order * Long.compare(f1.length, f2.length);
		}
		
		else if (sortKey == 3){	// 文件扩展名
			if (!f1.isDirectory && !f2.isDirectory) {
				// The extension is the text after the last dot, or the whole name when there is
				// none, since lastIndexOf gives -1. "a.TXT" and "b.txt" tie on "txt" and fall back
				// to full names.
				int r = order * f1.fileName.substring(f1.fileName.lastIndexOf(".")+1).toLowerCase().compareTo(f2.fileName.substring(f2.fileName.lastIndexOf(".")+1).toLowerCase());
				if (r == 0)
					return order * f1.fileName.compareToIgnoreCase(f2.fileName);
				else
					return r;
			}
			else
				return f1.fileName.compareToIgnoreCase(f2.fileName);
		}
		
		// An unknown sortKey makes every pair equal, so a stable sort keeps the current order.
		return 0;
	}
	
	//构造函数
	public FileSortComparator(int sortMode, int sortKey, int order)
	{
		// The arguments arrive as sortMode, sortKey, order, unlike the field order above.
		this.sortMode = sortMode;
		this.order = order;
		this.sortKey = sortKey;
	}
}
