/*
 * Gets the current process name by passing /proc/self/cmdline to AppUtils.readLineAt with index 1
 * and trims the result. A missing file gives null, and a failed path check or a read that throws
 * gives an empty string, so callers must handle both null and empty.
 */
package app.util3;

import android.text.TextUtils;

import app.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;

/**
 * 名称：ProcessInfo.java
 * 描述：获取进程信息
 */

public class ProcessInfo {

    public static String getProcessName() {
        String processName = null;

        {
            String procFile = "/proc/self/cmdline";

            if (!TextUtils.isEmpty(procFile)) {

                //security assert
                File file = new File(procFile);
                if (AppUtils.isSafeAbsolutePath(file.getAbsolutePath())) {
                    if (!file.exists()) {
                        processName = null;

                    } else {

                        {
                            try {
                                processName = AppUtils.readLineAt(new FileInputStream(file), 1);

                            } catch (Throwable t) {
                                //ignore
                                processName = "";
                            }
                        }
                    }
                }else{
                    processName = "";
                }
            }else{
                processName = "";
            }
        }

        // Only non-empty results are trimmed; null and empty strings pass through unchanged.
        if (!TextUtils.isEmpty(processName)) {
            processName = processName.trim();
        }

        return processName;
    }
}
