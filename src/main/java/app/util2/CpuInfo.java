/*
 * Builds and caches a text descriptor of the device CPU: a core count and, on non-x86 devices, the
 * implementer, part, variant, revision and architecture values read from /proc/cpuinfo. getCpuInfo
 * counts cores two ways, from processor lines in /proc/cpuinfo and from cpuN entries under
 * /sys/devices/system/cpu, and keeps the larger count. It then reads the five CPU fields line by
 * line, normalizes each value with normalizeHex, merges identical cores through CpuCoreInfo's
 * equals and hashCode, and joins the distinct values with "&". The result sits in the static
 * cachedInfo, so later calls return it without rereading files once it is non-empty.
 */
package app.util2;

import android.text.TextUtils;

import app.log.Logger;
import app.util.AppUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CpuInfo {

    /**
     * Process-wide cache of the descriptor; null or empty makes getCpuInfo rebuild it from the
     * files.
     */
    public static String cachedInfo;

    /**
     * Returns either the bare count, such as "8", or "count.impl.part.variant.revision.arch". It
     * returns the bare count on x86 devices or when building the full form throws. If the per-core
     * path finds no core lines, it returns cachedInfo unchanged.
     */
    public static String getCpuInfo() {

        if (TextUtils.isEmpty(cachedInfo)) {

            // 从/proc/cpuinfo获取核心数
            String cpuInfoString = "/proc/cpuinfo";

            String cpuListContent = "";
            if (!TextUtils.isEmpty(cpuInfoString)) {

                File f = new File(cpuInfoString);
                // The file is read only if AppUtils.isSafeAbsolutePath accepts the path; otherwise
                // processorCount stays 0.
                if (AppUtils.isSafeAbsolutePath(f.getAbsolutePath())) {

                    if (f.exists()) {
                        FileInputStream is;

                        try {
                            is = new FileInputStream(f);
                            cpuListContent = AppUtils.readStreamToString(is);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

            int processorCount = 0;

            if (!TextUtils.isEmpty(cpuListContent)) {

                // MULTILINE lets ^ and $ match at each line, so every line that contains lowercase
                // "processor" and ends in a digit counts once; "processor\t: 3" is one match.
                String patternProcessor = "^.*processor.*\\d$";
                Matcher m = Pattern.compile(patternProcessor, Pattern.MULTILINE).matcher(cpuListContent);

                while (m.find()) {
                    processorCount++;
                }
            }

            // 从/sys/devices/system/cpu/获取核心数
            int cpuDirCount = 1;
            try {
                File cpuDir = new File("/sys/devices/system/cpu/");
                // CpuDirFilter matches the whole name, so only cpu0 to cpu9 are counted and
                // entries such as cpufreq or cpuidle are skipped.
                cpuDirCount = cpuDir.listFiles(new CpuDirFilter()).length;
            } catch (Exception e) {

            }

            // Example: 8 matching processor lines and 8 cpu directories give 8; an unreadable
            // /proc/cpuinfo gives max(0, 8) = 8.
            int cpuNum = Math.max(processorCount, cpuDirCount);

            // intel X86设备
            if (DeviceIdentifier.isX86Device()) {
                cachedInfo = "" + cpuNum;

            } else {

                // 由cpuinfo中的CPU字段拼接描述串
                try {
                    // The order implementer, architecture, variant, part, revision is fixed,
                    // because list.get(0) to list.get(4) below read the lists back by position.
                    // Each list holds one entry per matching line.
                    List<List<String>> stringList = Arrays.asList(
                            AppUtils.readLinesStartingWith("/proc/cpuinfo", "CPU implementer"),
                            AppUtils.readLinesStartingWith("/proc/cpuinfo", "CPU architecture"),
                            AppUtils.readLinesStartingWith("/proc/cpuinfo", "CPU variant"),
                            AppUtils.readLinesStartingWith("/proc/cpuinfo", "CPU part")
                            , AppUtils.readLinesStartingWith("/proc/cpuinfo", "CPU revision")
                    );
                    List<List<String>> list = new ArrayList<>();
                    for (List<String> item : stringList) {
                        List<String> cpuList = new ArrayList<>();
                        for (String line : item) {
                            if (!TextUtils.isEmpty(line)) {
                                // The value kept is the segment after the first colon, so "CPU
                                // part\t: 0xD03" becomes "d03". A line with nothing after the
                                // colon splits to one element and adds "", which keeps one slot
                                // per line so indices still line up across the five lists.
                                String[] ar = line.split(":");
                                if (ar.length > 1) {
                                    cpuList.add(normalizeHex(ar[1]));
                                    continue;
                                }
                            }
                            cpuList.add("");
                        }
                        list.add(cpuList);
                    }

                    // verify is true only when all five lists have the same length, which the
                    // per-index pairing of fields below relies on.
                    boolean verify = true;
                    for (int i = 1; i < list.size(); ++i) {
                        if (list.get(i).size() != list.get(i - 1).size()) {
                            verify = false;
                            break;
                        }
                    }

                    List<String> implArr = list.get(0);
                    List<String> archArr = list.get(1);
                    List<String> variantArr = list.get(2);
                    List<String> partArr = list.get(3);
                    List<String> revisionArr = list.get(4);
                    // The per-core path runs when lengths agree and there is not exactly one
                    // implementer line. It also runs for five empty lists, which yield no cores
                    // and leave cachedInfo unset.
                    if (verify && implArr.size() != 1) {
                        List<CpuCoreInfo> arr = new ArrayList<>();
                        for (int i = 0; i < partArr.size(); ++i) {
                            CpuCoreInfo item = new CpuCoreInfo();
                            item.architecture = archArr.get(i);
                            item.implementer = implArr.get(i);
                            item.part = partArr.get(i);
                            item.variant = variantArr.get(i);
                            item.revision = revisionArr.get(i);
                            arr.add(item);
                        }

                        // The HashSet keeps one CpuCoreInfo per distinct combination of all five
                        // fields. Eight cores of two designs therefore shrink to two entries.
                        List<CpuCoreInfo> cores = new ArrayList(new HashSet(arr));
                        Collections.sort(cores, new Comparator<CpuCoreInfo>() {
                            @Override
                            public int compare(CpuCoreInfo o1, CpuCoreInfo o2) {
                                // Cores are sorted by part in descending string order, so "d05"
                                // comes before "d03".
                                return o2.part.compareTo(o1.part);
                            }
                        });

                        String variant = "";
                        String part = "";
                        String revision = "";
                        // Variant, part and revision are each joined with "&" in the sorted core
                        // order, so position k in all three strings refers to the same core.
                        for (int i = 0; i < cores.size(); ++i) {
                            if (i == 0) {
                                variant = cores.get(i).variant;
                                part = cores.get(i).part;
                                revision = cores.get(i).revision;
                            } else {
                                variant += "&" + cores.get(i).variant;
                                part += "&" + cores.get(i).part;
                                revision += "&" + cores.get(i).revision;
                            }
                        }

                        if (cores.size() > 0) {
                            String arch = cores.get(0).architecture;
                            String impl = cores.get(0).implementer;
                            // Implementer and architecture come from the first sorted core only.
                            // Example: cpuNum 8, four cores with impl 41, arch 8, part d05,
                            // variant 2, revision 0, and four cores with part d03, variant 0,
                            // revision 4, give "8.41.d05&d03.2&0.0&4.8".
                            cachedInfo = String.format("%d.%s.%s.%s.%s.%s", cpuNum, impl, part, variant, revision, arch);
                        }
                    } else {
                        String impl = implArr.get(0);
                        String arch = archArr.get(0);

                        // This branch handles a single line that already holds two values joined
                        // by "&". Since normalizeHex ran on the whole line, only the first half is
                        // already normalized: "0xd05&0xD03" arrives as "d05&0xd03", so part1 is
                        // "d05" and the second half is normalized here to "d03".
                        if (partArr.get(0).contains("&")) {
                            String[] arr1 = partArr.get(0).split("&");
                            String part1 = arr1[0].trim();
                            String part2 = normalizeHex(arr1[1]);

                            String[] varArr = variantArr.get(0).split("&");
                            String variant1 = "";
                            String variant2 = "";
                            // When the variant has no "&", both halves reuse the same value, so
                            // the output keeps the a&b shape for every field.
                            if (varArr.length > 1) {
                                variant1 = varArr[0].trim();
                                variant2 = normalizeHex(varArr[1]);
                            } else {
                                variant1 = varArr[0].trim();
                                variant2 = variant1;
                            }

                            String[] ersArr = revisionArr.get(0).split("&");
                            String revision1 = "";
                            String revision2 = "";
                            if (ersArr.length > 1) {
                                revision1 = ersArr[0].trim();
                                revision2 = normalizeHex(ersArr[1]);
                            } else {
                                revision1 = ersArr[0].trim();
                                revision2 = revision1;
                            }

                            // The larger part string goes first, and the variant and revision
                            // halves swap with it so each pair stays aligned. With part1 "d03" and
                            // part2 "d05", the output reads "d05&d03".
                            if (part1.compareTo(part2) > 0) {
                                cachedInfo = String.format("%d.%s.%s&%s.%s&%s.%s&%s.%s", cpuNum, impl, part1, part2, variant1, variant2, revision1, revision2, arch);
                            } else {
                                cachedInfo = String.format("%d.%s.%s&%s.%s&%s.%s&%s.%s", cpuNum, impl, part2, part1, variant2, variant1, revision2, revision1, arch);
                            }
                        } else {
                            String part = partArr.get(0).trim();
                            String variant = variantArr.get(0).trim();
                            String revision = revisionArr.get(0).trim();
                            cachedInfo = String.format("%d.%s.%s.%s.%s.%s", cpuNum, impl, part, variant, revision, arch);
                        }
                    }
                } catch (Throwable e) {
                    cachedInfo = "" + cpuNum;
                    Logger.log(Logger.Level.WARN, null, "CPUHelper", e);
                }
            }
        }

        return cachedInfo;
    }

    /**
     * Trims, lowercases and drops a leading "0x", so " 0xD03 " becomes "d03"; a null or empty
     * input is returned as it came in.
     */
    public static String normalizeHex(String hexString) {
        if (!TextUtils.isEmpty(hexString)) {
            String tmp = hexString.trim().toLowerCase();
            return tmp.startsWith("0x") ? tmp.substring(2) : tmp;
        } else {
            return hexString;
        }
    }

    /**
     * Accepts a name only if all of it matches "cpu" plus one digit, so "cpu10" and "cpufreq" are
     * rejected.
     */
    public static class CpuDirFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                return true;
            }
            return false;
        }
    }

    /**
     * The five fields of one core. equals compares all five with TextUtils.equals, and hashCode
     * hashes their concatenation, so equal cores always share a hash and a HashSet can remove
     * duplicates.
     */
    public static class CpuCoreInfo {
        public String architecture;
        public String implementer;
        public String part;
        public String variant;
        public String revision;
        @Override
        public boolean equals(Object o) {
            CpuCoreInfo item = (CpuCoreInfo)o;
            return (TextUtils.equals(implementer, item.implementer)
                    && TextUtils.equals(architecture, item.architecture)
                    && TextUtils.equals(variant, item.variant)
                    && TextUtils.equals(part, item.part)
                    && TextUtils.equals(revision, item.revision));
        }

        @Override
        public int hashCode() {
            return (implementer + architecture + variant + part + revision).hashCode();
        }
    }
}
