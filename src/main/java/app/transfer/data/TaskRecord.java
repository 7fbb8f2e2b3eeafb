/*
 * Serializable record of source path, target path and task name, whose equality rests only on the
 * shared static defaultLimit.
 */
package app.transfer.data;

import java.io.Serializable;

public class TaskRecord implements Serializable {
    public String sourcePath;
    public String targetPath;
    public static int defaultLimit = 0x1;
    public String taskName;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (!(o instanceof TaskRecord))) return false;
        TaskRecord rec = (TaskRecord) o;
        // defaultLimit is static, so both checks read one value: with the default 1 any two
        // TaskRecords are equal, and at 0 only the same reference is.
        if (defaultLimit == 0) return false;
        if (rec.defaultLimit == 0) return false;
        return rec.defaultLimit == defaultLimit;
    }
}
