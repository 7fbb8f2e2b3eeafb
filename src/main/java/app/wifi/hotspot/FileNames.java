/*
 * Finds a free file name in a directory by adding or raising a count in parentheses before the
 * extension, and returns the external storage root when it is mounted. uniqueFileName lists the
 * directory and keeps only entries whose extension matches the requested one. It sorts their base
 * names so the counts run in numeric order, then walks them to find the highest count in an
 * unbroken run that starts at the requested base name. The result is one past that count. Both
 * methods are static and keep no state between calls.
 */
package app.wifi.hotspot;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FileNames {
    // Resolve o caminho do armazenamento externo ao carregar a classe.
    static {
        Environment.getExternalStorageDirectory().getPath();
        Environment.getExternalStorageDirectory().getPath();
    }

    public FileNames() {

    }

    /**
     * Returns null for any storage state other than mounted. Otherwise it returns the root path
     * with a trailing slash, so a file name can be appended directly.
     */
    public static String getStoragePath() {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        return Environment.getExternalStorageDirectory().getPath() + "/";
    }

    /**
     * Procure uma string única para um arquivo em um diretorio X, caso o nome não seja único,
     * é colocado um numero entre parenteses depois do nome, antes da extensão.
     *
     * @param dir      Diretorio onde o arquivo será salvo.
     * @param fileName Nome do arquivo.
     * @return Nome do arquivo Validado.
     */
    public static String uniqueFileName(String dir, String fileName) {
        String pureFileName = fileName;
        File file = new File(dir);

        // A null or empty name, or a dir that is missing or is not a directory, comes back
        // unchanged, so a null name returns null.
        if (TextUtils.isEmpty(fileName) || !file.exists() || !file.isDirectory()) {
            return pureFileName;
        }

        String pureExt = "";
        String pureFileNameWOExt = fileName;
        String temp = "";

        // Only a dot after the first character splits off an extension. "notes.txt" gives "notes"
        // and "txt", while ".hidden" or "README" keep the whole name and no extension.
        int lastDotIndex = fileName.lastIndexOf(".");
        if (lastDotIndex > 0) {
            pureFileNameWOExt = fileName.substring(0, lastDotIndex);
            pureExt = fileName.substring(lastDotIndex + 1);
        }

        String[] files = file.list();
        // A directory that cannot be listed gets the name back unchanged.
        if (files == null) {
            return pureFileName;
        }
        List<String> filesList = new ArrayList<>();

        for (String fileNameTMP : files) {
            temp = fileNameTMP;
            String fileNameWOExt = fileNameTMP;
            String tempExt = "";

            int lastDotIndexTMP = temp.lastIndexOf(".");
            if (lastDotIndexTMP > 0) {
                fileNameWOExt = temp.substring(0, lastDotIndexTMP);
                tempExt = temp.substring(lastDotIndexTMP + 1);
            }

            // Only entries with the same extension compete, so "a.png" never blocks "a.txt". From
            // here on, entries are compared by base name alone.
            if (pureExt.equals(tempExt)) {
                filesList.add(fileNameWOExt);
            }
        }
        // Shorter names first, then string order, so counts come in numeric order: "a" comes
        // before "a(1)", and "a(2)" before "a(10)".
        Collections.sort(filesList, (a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));

        boolean exists = false;
        boolean hasCount = false;
        String newFileNameWOExt = pureFileNameWOExt;
        int newFileCount = 0;
        // Walks the sorted base names. An exact match marks the name as taken, and each later
        // "base(n)" with n at most one above the last count extends the run; the first larger n
        // ends the walk at the gap. With "a.txt" requested and a.txt, a(1).txt and a(3).txt
        // present: a sets exists, a(1) sets the count to 1, and a(3) breaks with "a(1)", which
        // becomes "a(2)" below.
        for (String filto : filesList) {
            if (pureFileNameWOExt.equals(filto)) {
                exists = true;
                newFileNameWOExt = filto;

                int lastBraIndex = filto.lastIndexOf("(");
                int lastKetIndex = filto.lastIndexOf(")");

                // When the requested name already carries a count, as in "a(1).txt", its ")" at 3
                // sits just before the requested dot at 4. The count then becomes the starting
                // point, and the base is cut to "a" so later "a(2)" entries still match.
                if (lastKetIndex > lastBraIndex && lastKetIndex == lastDotIndex - 1) {
                    try {
                        newFileCount = Integer.parseInt(filto.substring(lastBraIndex + 1, lastKetIndex));
                        pureFileNameWOExt = filto.substring(0, lastBraIndex);
                        hasCount = true;
                    } catch (NumberFormatException exp) {
                    }
                }

                continue;

            }

            // Counted names that sort before the exact match are skipped, because exists is still
            // false.
            if (exists && filto.startsWith(pureFileNameWOExt + "(")
                    && filto.endsWith(")")) {
                int lastBraIndex = filto.lastIndexOf("(");
                int lastKetIndex = filto.lastIndexOf(")");

                // Skips empty parentheses such as "a()" and names that begin with "(".
                if (lastBraIndex <= 0 || lastKetIndex <= lastBraIndex + 1) {
                    continue;
                }

                try {
                    int fileCountTMP = Integer.parseInt(filto.substring(lastBraIndex + 1, lastKetIndex));
                    if (fileCountTMP <= newFileCount + 1) {
                        hasCount = true;
                        newFileCount = fileCountTMP;
                        newFileNameWOExt = filto;
                    } else {
                        newFileNameWOExt = pureFileNameWOExt + "(" + newFileCount + ")";
                        break;
                    }

                } catch (NumberFormatException exp) {
                }
            }

        }

        // A name not found in the listing is returned as requested. A taken name gets the last
        // counted name plus one, or "(1)" when no count was found.
        if (exists) {
            if (hasCount) {
                int lastBraIndex = newFileNameWOExt.lastIndexOf("(");
                int lastKetIndex = newFileNameWOExt.lastIndexOf(")");

                if (lastBraIndex > 0 && lastKetIndex > lastBraIndex + 1) {
                    try {
                        temp = newFileNameWOExt.substring(0, lastBraIndex);

                        int count = Integer.parseInt(newFileNameWOExt.substring(lastBraIndex + 1, lastKetIndex));
                        newFileNameWOExt = temp + "(" + (count + 1) + ")";

                    } catch (NumberFormatException exp) {
                        newFileNameWOExt = pureFileNameWOExt + "(1)";
                    }
                } else {
                    newFileNameWOExt = pureFileNameWOExt + "(1)";
                }

            } else {
                newFileNameWOExt = pureFileNameWOExt + "(1)";
            }
        }

        // With no extension, no dot is added back.
        if ("".equals(pureExt)) {
            temp = newFileNameWOExt;
        } else {
            temp = newFileNameWOExt + "." + pureExt;
        }

        return temp;
    }
}
