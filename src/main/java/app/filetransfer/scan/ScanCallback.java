/*
 * Marker type for scan callbacks; listDirectory requires a ListCollector.
 */
package app.filetransfer.scan;

public interface ScanCallback {}
