/*
 * ScanCallback for PathScanTask that keeps the task and the list the task sorts and returns after
 * listDirectory.
 */
package app.tasks;

import app.filetransfer.scan.ScanCallback;

import java.util.ArrayList;

public class ListCollector implements ScanCallback {

    public final PathScanTask owner;
    public final ArrayList list;

    public ListCollector(PathScanTask listener, ArrayList list) {
        owner = listener;
        this.list = list;
    }
}
