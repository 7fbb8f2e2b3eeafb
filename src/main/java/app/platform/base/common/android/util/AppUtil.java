/*
 * Finds the build channel by scanning the entry names of the installed APK. It returns the text
 * that follows the channel prefix.
 */
package app.platform.base.common.android.util;

import android.content.Context;

import app.channel.reader.model.ChannelInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the build channel, which packaging writes as an empty entry META-INF/channel_NAME into the
 * APK.
 */
public class AppUtil {

    /**
     * null when the APK can't be read or has no channel entry.
     */
    public static ChannelInfo getChannelInfo(Context context) throws IOException {
        // sourceDir is the path of the installed APK. An unreadable file throws IOException to the
        // caller.
        ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir);
        try {
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String entry = entries.nextElement().getName();
                // The first matching entry wins. Later channel entries are never looked at.
                if (entry.startsWith("META-INF/channel_")) {
                    ChannelInfo info = new ChannelInfo();
                    // For example, "META-INF/channel_abc" gives the name "abc", and a bare
                    // "META-INF/channel_" gives "".
                    info.name = entry.substring("META-INF/channel_".length());
                    return info;
                }
            }
            return null;
        } finally {
            // finally closes the zip on every path, including the early return with a result.
            apk.close();
        }
    }
}
