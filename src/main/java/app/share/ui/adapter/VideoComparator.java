/*
 * Sorts video entries newest first by dateModified and breaks ties by display name, ignoring case.
 */
package app.share.ui.adapter;

import app.share.model.VideoFileInfo;

import java.util.Comparator;

public class VideoComparator implements Comparator<VideoFileInfo> {

  public int compare(VideoFileInfo x, VideoFileInfo y) {
    if (x == null && y == null) {
      return 0;
    } else if (x == null || y == null) {
      return -1;
    } else if (x.dateModified > y.dateModified) {
      return -1;
    } else if (x.dateModified < y.dateModified) {
      return 1;
    } else {
      // With equal dates the lowercased names compare as plain strings, so "clip10" sorts before
      // "clip2".
      return x.getDisplayName().toLowerCase().compareTo(y.getDisplayName().toLowerCase());
    }
  }

  public VideoComparator(VideoAdapter adapter) {}
}
