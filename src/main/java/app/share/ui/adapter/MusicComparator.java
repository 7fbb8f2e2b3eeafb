/*
 * Sorts audio entries newest first by dateModified and breaks ties by title, ignoring case.
 */
package app.share.ui.adapter;

import app.share.model.AudioFileInfo;

import java.util.Comparator;

public class MusicComparator implements Comparator<AudioFileInfo> {
  public int compare(AudioFileInfo x, AudioFileInfo y) {
    if (x == null && y == null) {
      return 0;
    } else if (x == null || y == null) {
      return -1;
    } else if (x.dateModified > y.dateModified) {
      return -1;
    } else if (x.dateModified < y.dateModified) {
      return 1;
    } else {
      // Equal dates compare lowercased titles, so "beta" and "Alpha" sort as "Alpha" then "beta".
      return x.title.toLowerCase().compareTo(y.title.toLowerCase());
    }
  }

  public MusicComparator(MusicAdapter adapter) {}
}
