/*
 * Maps lowercase file extensions to holders that carry the extension, a MIME type string, a
 * drawable id and a FileType category, and answers category lookups against that table. The static
 * initializer fills the table once, when the class is first loaded, so every entry is present
 * before getCategory can run. getCategory lowercases the extension before looking it up, and it
 * returns FileType.UNKNOWN for empty or unmatched input. The map is public, static and mutable, so
 * all callers share the same entries, and any code that changes them changes what later lookups
 * return.
 */
package app.cache.task;

import android.text.TextUtils;

import com.lorvelio.sender.filetransfer.sharefile.R;

import java.util.HashMap;

import app.filetransfer.type.FileType;
import app.transfer.model.FileTypeHolder;

/**
 * Holds only static members, so callers use the class itself and never need an instance.
 */
public class FileTypes {

    /**
     * Keys are lowercase extensions without a leading dot, and each key equals the first argument
     * of its holder. getCategory lowercases its query, so a key put here with an uppercase letter
     * could never be matched by it. Because this is a HashMap, putting a key a second time
     * replaces the earlier holder rather than adding a second one.
     */
    public static HashMap<String, FileTypeHolder> extensionMap = new HashMap<>();

    static {
        // apk and zpk share the package-archive MIME type and R.drawable.ic_file_apk. They are the
        // only two entries given a drawable resource; every other entry passes -1 in that slot.
        extensionMap.put("apk", new FileTypeHolder("apk", "application/vnd.android.package-archive",
                R.drawable.ic_file_apk, FileType.APK));
        extensionMap.put("zpk", new FileTypeHolder("zpk", "application/vnd.android.package-archive",
                R.drawable.ic_file_apk, FileType.APK));

        // Several audio extensions share one MIME string. For example, aif, aifc and aiff all map
        // to audio/x-aiff, so a MIME type cannot be traced back to a single extension through this
        // table.
        extensionMap.put("aif", new FileTypeHolder("aif", "audio/x-aiff", -1, FileType.AUDIO));
        extensionMap.put("aifc", new FileTypeHolder("aifc", "audio/x-aiff", -1, FileType.AUDIO));
        extensionMap.put("aiff", new FileTypeHolder("aiff", "audio/x-aiff", -1, FileType.AUDIO));
        extensionMap.put("gsm", new FileTypeHolder("gsm", "audio/x-gsm", -1, FileType.AUDIO));
        extensionMap.put("kar", new FileTypeHolder("kar", "audio/midi", -1, FileType.AUDIO));
        extensionMap.put("m3u", new FileTypeHolder("m3u", "audio/mpegurl", -1, FileType.AUDIO));
        extensionMap.put("m4a", new FileTypeHolder("m4a", "audio/mpeg", -1, FileType.AUDIO));
        extensionMap.put("mp2", new FileTypeHolder("mp2", "audio/mpeg", -1, FileType.AUDIO));
        extensionMap.put("mp3", new FileTypeHolder("mp3", "audio/mpeg", -1, FileType.AUDIO));
        extensionMap.put("mid", new FileTypeHolder("mid", "audio/midi", -1, FileType.AUDIO));
        extensionMap.put("midi", new FileTypeHolder("midi", "audio/midi", -1, FileType.AUDIO));
        extensionMap.put("mpega", new FileTypeHolder("mpega", "audio/mpeg", -1, FileType.AUDIO));
        extensionMap.put("mpga", new FileTypeHolder("mpga", "audio/mpeg", -1, FileType.AUDIO));
        // The category comes from the fourth argument and is not derived from the MIME prefix. ogg
        // carries application/ogg, yet getCategory("ogg") returns FileType.AUDIO.
        extensionMap.put("ogg", new FileTypeHolder("ogg", "application/ogg", -1, FileType.AUDIO));
        extensionMap.put("pls", new FileTypeHolder("pls", "audio/x-scpls", -1, FileType.AUDIO));
        extensionMap.put("ra", new FileTypeHolder("ra", "audio/x-realaudio", -1, FileType.AUDIO));
        extensionMap.put("ram", new FileTypeHolder("ram", "audio/x-pn-realaudio", -1, FileType.AUDIO));
        extensionMap.put("sd2", new FileTypeHolder("sd2", "audio/x-sd2", -1, FileType.AUDIO));
        extensionMap.put("sid", new FileTypeHolder("sid", "audio/prs.sid", -1, FileType.AUDIO));
        extensionMap.put("snd", new FileTypeHolder("snd", "audio/basic", -1, FileType.AUDIO));
        extensionMap.put("wav", new FileTypeHolder("wav", "audio/x-wav", -1, FileType.AUDIO));
        extensionMap.put("ape", new FileTypeHolder("ape", "audio/x-ape", -1, FileType.AUDIO));
        extensionMap.put("amr", new FileTypeHolder("amr", "audio/x-amr", -1, FileType.AUDIO));
        extensionMap.put("wax", new FileTypeHolder("wax", "audio/x-ms-wax", -1, FileType.AUDIO));
        extensionMap.put("wma", new FileTypeHolder("wma", "audio/x-ms-wma", -1, FileType.AUDIO));
        extensionMap.put("aac", new FileTypeHolder("aac", "audio/x-aac", -1, FileType.AUDIO));
        extensionMap.put("awb", new FileTypeHolder("awb", "audio/amr-wb", -1, FileType.AUDIO));
        extensionMap.put("imy", new FileTypeHolder("imy", "audio/imelody", -1, FileType.AUDIO));
        extensionMap.put("m3u8", new FileTypeHolder("m3u8", "audio/mpegurl", -1, FileType.AUDIO));
        extensionMap.put("mka", new FileTypeHolder("mka", "audio/x-matroska", -1, FileType.AUDIO));
        extensionMap.put("mxmf", new FileTypeHolder("mxmf", "audio/midi", -1, FileType.AUDIO));
        extensionMap.put("ota", new FileTypeHolder("ota", "audio/midi", -1, FileType.AUDIO));
        extensionMap.put("qcp", new FileTypeHolder("qcp", "audio/qcp", -1, FileType.AUDIO));
        extensionMap.put("rtttl", new FileTypeHolder("rtttl", "audio/midi", -1, FileType.AUDIO));
        extensionMap.put("xmf", new FileTypeHolder("xmf", "audio/midi", -1, FileType.AUDIO));
        // flac follows the same pattern: an application/ MIME string with an AUDIO category.
        extensionMap.put("flac", new FileTypeHolder("flac", "application/x-flac", -1, FileType.AUDIO));

        // Besides text formats, the DOCUMENT group also holds the archive extensions jar and zip.
        // Any lookup of those extensions therefore reports DOCUMENT.
        extensionMap.put("doc", new FileTypeHolder("doc", "application/msword", -1, FileType.DOCUMENT));
        extensionMap.put("docx", new FileTypeHolder("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", -1, FileType.DOCUMENT));
        extensionMap.put("pdf", new FileTypeHolder("pdf", "application/pdf", -1, FileType.DOCUMENT));
        extensionMap.put("txt", new FileTypeHolder("txt", "text/plain", -1, FileType.DOCUMENT));
        extensionMap.put("umd", new FileTypeHolder("umd", "text/umd", -1, FileType.DOCUMENT));
        extensionMap.put("epub", new FileTypeHolder("epub", "application/*", -1, FileType.DOCUMENT));
        extensionMap.put("jar", new FileTypeHolder("jar", "application/java-archive", -1, FileType.DOCUMENT));
        extensionMap.put("zip", new FileTypeHolder("zip", "application/zip", -1, FileType.DOCUMENT));

        // Aliases of one format get separate keys with identical MIME strings. For example, jpe,
        // jpeg and jpg each map to image/jpeg with category IMAGE.
        extensionMap.put("art", new FileTypeHolder("art", "image/x-jg", -1, FileType.IMAGE));
        extensionMap.put("bmp", new FileTypeHolder("bmp", "image/bmp", -1, FileType.IMAGE));
        extensionMap.put("cdr", new FileTypeHolder("cdr", "image/x-coreldraw", -1, FileType.IMAGE));
        extensionMap.put("cdt", new FileTypeHolder("cdt", "image/x-coreldrawtemplate", -1, FileType.IMAGE));
        extensionMap.put("cur", new FileTypeHolder("cur", "image/ico", -1, FileType.IMAGE));
        extensionMap.put("djv", new FileTypeHolder("djv", "image/vnd.djvu", -1, FileType.IMAGE));
        extensionMap.put("djvu", new FileTypeHolder("djvu", "image/vnd.djvu", -1, FileType.IMAGE));
        extensionMap.put("gif", new FileTypeHolder("gif", "image/gif", -1, FileType.IMAGE));
        extensionMap.put("ico", new FileTypeHolder("ico", "image/ico", -1, FileType.IMAGE));
        extensionMap.put("ief", new FileTypeHolder("ief", "image/ief", -1, FileType.IMAGE));
        extensionMap.put("jng", new FileTypeHolder("jng", "image/x-jng", -1, FileType.IMAGE));
        extensionMap.put("jpe", new FileTypeHolder("jpe", "image/jpeg", -1, FileType.IMAGE));
        extensionMap.put("jpeg", new FileTypeHolder("jpeg", "image/jpeg", -1, FileType.IMAGE));
        extensionMap.put("jpg", new FileTypeHolder("jpg", "image/jpeg", -1, FileType.IMAGE));
        extensionMap.put("pat", new FileTypeHolder("pat", "image/x-coreldrawpattern", -1, FileType.IMAGE));
        extensionMap.put("pbm", new FileTypeHolder("pbm", "image/x-portable-bitmap", -1, FileType.IMAGE));
        extensionMap.put("pcx", new FileTypeHolder("pcx", "image/pcx", -1, FileType.IMAGE));
        extensionMap.put("pgm", new FileTypeHolder("pgm", "image/x-portable-graymap", -1, FileType.IMAGE));
        extensionMap.put("png", new FileTypeHolder("png", "image/png", -1, FileType.IMAGE));
        extensionMap.put("pnm", new FileTypeHolder("pnm", "image/x-portable-anymap", -1, FileType.IMAGE));
        extensionMap.put("ppm", new FileTypeHolder("ppm", "image/x-portable-pixmap", -1, FileType.IMAGE));
        extensionMap.put("psd", new FileTypeHolder("psd", "image/x-photoshop", -1, FileType.IMAGE));
        extensionMap.put("ras", new FileTypeHolder("ras", "image/x-cmu-raster", -1, FileType.IMAGE));
        extensionMap.put("rgb", new FileTypeHolder("rgb", "image/x-rgb", -1, FileType.IMAGE));
        extensionMap.put("svg", new FileTypeHolder("svg", "image/svg+xml", -1, FileType.IMAGE));
        extensionMap.put("svgz", new FileTypeHolder("svgz", "image/svg+xml", -1, FileType.IMAGE));
        extensionMap.put("tif", new FileTypeHolder("tif", "image/tiff", -1, FileType.IMAGE));
        extensionMap.put("tiff", new FileTypeHolder("tiff", "image/tiff", -1, FileType.IMAGE));
        extensionMap.put("xbm", new FileTypeHolder("xbm", "image/x-xbitmap", -1, FileType.IMAGE));
        extensionMap.put("wbmp", new FileTypeHolder("wbmp", "image/vnd.wap.wbmp", -1, FileType.IMAGE));
        extensionMap.put("xpm", new FileTypeHolder("xpm", "image/x-xpixmap", -1, FileType.IMAGE));
        extensionMap.put("xwd", new FileTypeHolder("xwd", "image/x-xwindowdump", -1, FileType.IMAGE));
        extensionMap.put("webp", new FileTypeHolder("webp", "image/webp", -1, FileType.IMAGE));

        // Each spelling in the 3GPP family is its own key. 3gpp2 and 3gp2 carry different MIME
        // strings, while 3g2, 3gp and 3gpp share video/3gpp.
        extensionMap.put("3g2", new FileTypeHolder("3g2", "video/3gpp", -1, FileType.VIDEO));
        extensionMap.put("3gp", new FileTypeHolder("3gp", "video/3gpp", -1, FileType.VIDEO));
        extensionMap.put("3gpp2", new FileTypeHolder("3gpp2", "video/3gpp2", -1, FileType.VIDEO));
        extensionMap.put("3gp2", new FileTypeHolder("3gp2", "video/3gp2", -1, FileType.VIDEO));
        extensionMap.put("avi", new FileTypeHolder("avi", "video/x-msvideo", -1, FileType.VIDEO));
        extensionMap.put("flv", new FileTypeHolder("flv", "video/x-flv", -1, FileType.VIDEO));
        extensionMap.put("mkv", new FileTypeHolder("mkv", "video/x-matroska", -1, FileType.VIDEO));
        extensionMap.put("mov", new FileTypeHolder("mov", "video/quicktime", -1, FileType.VIDEO));
        extensionMap.put("mp4", new FileTypeHolder("mp4", "video/mp4", -1, FileType.VIDEO));
        extensionMap.put("mpe", new FileTypeHolder("mpe", "video/mpeg", -1, FileType.VIDEO));
        extensionMap.put("mpeg", new FileTypeHolder("mpeg", "video/mpeg", -1, FileType.VIDEO));
        extensionMap.put("mpg", new FileTypeHolder("mpg", "video/mpeg", -1, FileType.VIDEO));
        extensionMap.put("mxu", new FileTypeHolder("mxu", "video/vnd.mpegurl", -1, FileType.VIDEO));
        extensionMap.put("qt", new FileTypeHolder("qt", "video/quicktime", -1, FileType.VIDEO));
        extensionMap.put("rm", new FileTypeHolder("rm", "audio/x-pn-realaudio", -1, FileType.VIDEO));
        extensionMap.put("rmvb", new FileTypeHolder("rmvb", "video/rmvb", -1, FileType.VIDEO));
        extensionMap.put("wmv", new FileTypeHolder("wmv", "video/x-ms-wmv", -1, FileType.VIDEO));
        extensionMap.put("f4v", new FileTypeHolder("f4v", "video/x-flv", -1, FileType.VIDEO));
        // The order of puts has no effect on lookups because every key in this block is distinct.
        // 3gpp can sit at the end without changing any result.
        extensionMap.put("3gpp", new FileTypeHolder("3gpp", "video/3gpp", -1, FileType.VIDEO));
    }

    /**
     * Returns the category for an extension given without its dot, matched case-insensitively.
     * Traces: "MP3" becomes "mp3", is found, and yields AUDIO; "Docx" yields DOCUMENT; ".mp3"
     * keeps its dot, matches no key and yields UNKNOWN; "xyz" yields UNKNOWN.
     */
    public static FileType getCategory(String extension) {
        // TextUtils.isEmpty is true for both null and "". This check therefore also guards the
        // toLowerCase call below, which would otherwise throw on null.
        if (TextUtils.isEmpty(extension)) {
            return FileType.UNKNOWN;
        }
        // Lowercasing the query lets mixed-case extensions from file names match the all-lowercase
        // keys.
        FileTypeHolder fileTypeHolder = extensionMap.get(extension.toLowerCase());
        // HashMap.get returns null for an absent key. That null check is what routes unknown
        // extensions to the UNKNOWN fallback below, instead of dereferencing a missing holder.
        if (fileTypeHolder != null) {
            return fileTypeHolder.fileType;
        }
        // The same UNKNOWN value is returned for empty input, so callers cannot tell a blank
        // extension from an unrecognized one.
        return FileType.UNKNOWN;
    }

}
