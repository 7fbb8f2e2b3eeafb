/*
 * Checks FileStorage.buildTargetPath. The source path is kept, and the target is a relative path
 * under a per-type folder, with an extra parent folder when the file is a group member.
 */
package app.util2;

import static org.junit.Assert.assertEquals;

import app.filetransfer.type.FileType;
import app.share.model.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileStorageTest {

    /**
     * isGroupMember chooses between the two layouts: a plain file in its category folder, or a
     * file under its parent folder name.
     */
    private static FileInfo file(String path, FileType type, boolean groupMember) {
        FileInfo info = new FileInfo();
        info.path = path;
        info.fileType = type;
        info.isGroupMember = groupMember;
        return info;
    }

    @Test
    public void singleFileLandsInItsCategoryFolder() {
        FileStorage.FileTarget target = FileStorage.buildTargetPath(file("/sdcard/DCIM/a.jpg", FileType.IMAGE, false));

        assertEquals("/sdcard/DCIM/a.jpg", target.sourcePath);
        // A single image goes straight into the pictures folder, and its source folder name does
        // not appear in the target.
        assertEquals("Sender/FileShare/pictures/a.jpg", target.targetPath);
    }

    @Test
    public void folderMemberKeepsItsParentFolder() {
        FileStorage.FileTarget target = FileStorage.buildTargetPath(file("/sdcard/Music/Album/song.mp3", FileType.AUDIO, true));

        // A group member keeps its immediate parent folder, here "Album", between the category
        // folder and the file name.
        assertEquals("Sender/FileShare/audios/Album/song.mp3", target.targetPath);
    }
}
