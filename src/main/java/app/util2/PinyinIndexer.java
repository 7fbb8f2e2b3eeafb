/*
 * Builds, once at class load, a table that maps Chinese characters to pinyin by collation order.
 * The chars U+4E00..U+9FFF that pinyin4j can read are sorted with the Chinese collator, and each
 * place where the first reading changes becomes a boundary. Lookups can then search boundaryChars
 * instead of calling pinyin4j for every character. The singleton records whether Chinese collation
 * exists, and addToken cuts a name into tokens.
 */
package app.util2;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 *
 * 汉字转拼音: 按中文排序规则查找字符所在的拼音段
 *
 */

public class PinyinIndexer {

    public static final Collator collator = Collator.getInstance(Locale.CHINA);

    /**
     * boundaryChars[i] is the first char, in collator order from U+963F on, of a run of chars
     * read pinyinBytes[i] (upper-case ASCII, e.g. "ZHANG"; ü is written V). The runs come from
     * sorting the CJK chars U+4E00..U+9FFF by the collator and reading each with pinyin4j's first
     * reading, so a char's row is the last boundary at or below it.
     */
    public static final char[] boundaryChars;
    public static final byte[][] pinyinBytes;

    static {
        List<CollationKey> keys = new ArrayList<>();
        // Incrementing past U+9FFF gives U+A000, which ends the loop; chars with no reading are
        // left out.
        for (char c = '\u4e00'; c <= '\u9fff'; c++) {
            if (readingOf(c) != null) {
                keys.add(collator.getCollationKey(String.valueOf(c)));
            }
        }
        Collections.sort(keys);
        CollationKey lowest = collator.getCollationKey("\u963f");
        StringBuilder chars = new StringBuilder();
        List<byte[]> readings = new ArrayList<>();
        String last = null;
        for (CollationKey key : keys) {
            // Chars that collate before U+963F are skipped, so the table starts there.
            if (key.compareTo(lowest) < 0) {
                continue;
            }
            char c = key.getSourceString().charAt(0);
            String reading = readingOf(c);
            // Only a change of reading opens a new row. Sorted readings A, A, AI, AN give three
            // rows: at the first A char, the AI char and the AN char.
            if (!reading.equals(last)) {
                chars.append(c);
                readings.add(reading.getBytes());
                last = reading;
            }
        }
        boundaryChars = chars.toString().toCharArray();
        pinyinBytes = readings.toArray(new byte[0][]);
    }

    private static PinyinIndexer instance;

    /**
     * False where the system has no Chinese collation; names are then not split.
     */
    public boolean enabled = Arrays.asList(Collator.getAvailableLocales()).contains(Locale.CHINA);

    public static synchronized PinyinIndexer getInstance() {
        if (instance == null) {
            instance = new PinyinIndexer();
        }
        return instance;
    }

    private static String readingOf(char c) {
        String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
        if (readings == null || readings.length == 0) {
            return null;
        }
        // pinyin4j's default form is lowercase with a tone digit. For example, lu:3 becomes lv3,
        // then LV once the digit is stripped and the case raised.
        return readings[0].replace("u:", "v").replaceAll("[^a-z]", "").toUpperCase(Locale.US);
    }

    /**
     * Closes the pending run in builder as one token of the given type and empties builder.
     */
    public void addToken(StringBuilder builder, ArrayList<Token> tokens, int type) {
        Token token = new Token();
        token.source = builder.toString();
        // target starts equal to source, so unless it is changed later a token keeps its own text.
        token.target = token.source;
        token.type = type;
        tokens.add(token);
        // Resetting the length lets the same builder collect the next run.
        builder.setLength(0);
    }

    /**
     * A piece of a name: type 1 latin, 2 one char with its pinyin in target, 3 other.
     */
    public static class Token {
        public String source;
        public String target;
        public int type;
    }
}
