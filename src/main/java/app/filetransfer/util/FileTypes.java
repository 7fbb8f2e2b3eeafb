/*
 * Classifies a file path into an integer type code and maps that code to a drawable. Static blocks
 * fill a table from MIME type to code through register, which rejects duplicates. getTypeCode asks
 * MimeUtils for the path's MIME type, tries an exact table hit, then falls back to the major type
 * (text, image, video, audio). getIconRes builds on getTypeCode, so both rely on the table that
 * class initialization fills.
 */
package app.filetransfer.util;

import com.lorvelio.sender.filetransfer.sharefile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileTypes {

    public static final List<String> extensions = new ArrayList<String>();

    static {
        extensions.add("umd");
        extensions.add("pdf");
        extensions.add("txt");
        extensions.add("ebk");
        extensions.add("chm");
    }


    /**
     * Codes chain from -1, giving 0 to 10; adding or reordering a constant renumbers the rest,
     * which changes the codes FileEntry writes into parcels and switches on.
     */
    public static final int UNKNOWN_TYPE_CODE = -1;

    public static final int TYPE_WORD = UNKNOWN_TYPE_CODE + 1; // 0
    public static final int TYPE_EXCEL = TYPE_WORD + 1; // 1
    public static final int TYPE_ZIP = TYPE_EXCEL + 1; // 2
    public static final int TYPE_PPT = TYPE_ZIP + 1; // 3

    public static final int TYPE_EBOOK = TYPE_PPT + 1; // 4

    public static final int TYPE_FOLDER = TYPE_EBOOK + 1; // 5
    public static final int TYPE_APK = TYPE_FOLDER + 1; // 6
    public static final int TYPE_MUSIC = TYPE_APK + 1; // 7
    public static final int TYPE_PDF = TYPE_MUSIC + 1; // 8
    public static final int TYPE_PHOTO = TYPE_PDF + 1; // 9
    public static final int TYPE_VIDEO = TYPE_PHOTO + 1; // 10

    /**
     * Must be declared above the static register blocks: static initializers run in text order, so
     * the map must already exist when they call put. Lookups are exact, case-sensitive string
     * matches.
     */
    public static HashMap<String, Integer> mimeTypes = new HashMap<>();

    public static void register(int type, String... mimeTypesToRegister) {
        for (String mimeType : mimeTypesToRegister) {
            // put runs before the check, so a duplicate first overwrites the earlier code and then
            // throws; inside a static block that failure aborts initialization of the whole class.
            Object prevType = FileTypes.mimeTypes.put(mimeType, type);

            // Each MIME type may be registered only once
            if (prevType != null) {
                throw new RuntimeException(mimeType + " already registered!");
            }
        }
    }

    static {
        register(TYPE_WORD, "application/msword",
                "application/vnd.ms-works",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document");

    }

    static {
        register(TYPE_EXCEL, "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
    }

    static {
        register(TYPE_ZIP, "application/x-7z-compressed", "application/zip",
                "application/x-rar-compressed", "application/x-iso9660-image",
                "application/rar");
    }

    static {
        register(TYPE_PPT, "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation");
    }

    static {
        register(TYPE_EBOOK, "application/x-expandedbook",
                "application/vnd.ms-htmlhelp", "application/vnd.amazon.ebook");
    }

    static {
        register(TYPE_APK, "application/vnd.android.package-archive");
    }

    static {
        register(TYPE_MUSIC, "application/ogg", "application/x-flac");
    }

    static {
        register(TYPE_PDF, "application/pdf");
    }

    static {
        register(TYPE_PHOTO, "application/vnd.oasis.opendocument.graphics",
                "application/vnd.oasis.opendocument.graphics-template",
                "application/vnd.oasis.opendocument.image",
                "application/vnd.stardivision.draw",
                "application/vnd.sun.xml.draw",
                "application/vnd.sun.xml.draw.template", "image/jpeg",
                "image/png");
    }

    static {
        register(TYPE_VIDEO, "application/x-quicktimeplayer",
                "application/x-shockwave-flash");
    }

    public static int getIconRes(final String extension, boolean isDir) {
        // The parent entry ".." is caught before any MIME lookup and always shows the folder icon,
        // whatever isDir says.
        if (extension.equals("..")) {
            return R.drawable.ic_folder;
        }

        final int type = getTypeCode(extension, isDir);

        switch (type) {
            case TYPE_WORD:
                return R.drawable.ic_word;

            case TYPE_EXCEL:
                return R.drawable.ic_excel;

            case TYPE_ZIP:
                return R.drawable.ic_zip;

            case TYPE_PPT:
                return R.drawable.ic_ppt;

            case TYPE_EBOOK:
                return R.drawable.ic_e_book;

            case TYPE_APK:
                return R.drawable.ic_file_apk;

            case TYPE_MUSIC:
                return R.drawable.ic_file_music;

            case TYPE_PDF:
                return R.drawable.ic_file_pdf;

            // Photos, videos, folders and unknown codes land here and fall back to ic_folder for a
            // directory or ic_file_unknow otherwise.
            default:
                break;
        }

        return isDir ? R.drawable.ic_folder : R.drawable.ic_file_unknow;
    }

    public static boolean hasMajorType(final String mimeType,
                                       final String majorType) {
        // Compares the text before the first slash: for example, image/png yields image, while a
        // null value or one without a slash gives false.
        return (mimeType != null) && mimeType.contains("/")
                && majorType.equals(mimeType.substring(0, mimeType.indexOf("/")));
    }

    public static int getTypeCode(final String filePath, final boolean isDir) {
        if (isDir) {
            return TYPE_FOLDER;
        }

        final String mimeType = MimeUtils.getMimeType(filePath, isDir);

        if (mimeType == null) {
            return UNKNOWN_TYPE_CODE;
        }

        // An exact registered entry wins over the major-type fallback; for example,
        // application/ogg maps to TYPE_MUSIC even though its major type is application.
        final Integer type = mimeTypes.get(mimeType);
        if (type != null) {
            return type;
        }

        if (hasMajorType(mimeType, "text")) {
            // text files count as e-books only when the MIME type contains their extension
            final String fileNameExt = MimeUtils.getExtension(filePath);
            // For example, with a MIME type of text/plain, an extension of txt is not a substring,
            // so the result is unknown.
            if (mimeType.contains(fileNameExt)) {
                return TYPE_EBOOK;
            }
            return UNKNOWN_TYPE_CODE;
        } else if (hasMajorType(mimeType, "image")) {
            return TYPE_PHOTO;
        } else if (hasMajorType(mimeType, "video")) {
            return TYPE_VIDEO;
        } else if (hasMajorType(mimeType, "audio")) {
            return TYPE_MUSIC;
        }

        return UNKNOWN_TYPE_CODE;
    }
}
