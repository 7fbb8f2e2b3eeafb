package app.filetransfer.open;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.FolderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.explore.ExplorerTest;

@RunWith(RobolectricTestRunner.class)
public class FileOpenerTest {

    /**
     * Creates the parent folders and an empty file; the tests depend only on path and extension,
     * never on content.
     */
    private static File received(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void receivedPictureOpensAsImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The third argument differs per test (9, 0, 5, 8); these tests assert only the intent
        // that results.
        FileOpener.openFile(received("Sender/FileShare/pictures/cat.jpg"), app, 9);

        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals(app.getPackageName() + ".fileprovider", view.getData().getAuthority());
    }

    @Test
    public void documentOpensWithItsMimeType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileOpener.openFile(received("Sender/FileShare/documents/report.docx"), app, 0);

        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                shadowOf(app).getNextStartedActivity().getType());
    }

    @Test
    public void folderOpensFolderActivityAtItsPath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The folder is created by creating a file inside it, so it exists and is not empty when
        // opened.
        File folder = received("Sender/FileShare/documents/report.docx").getParentFile();
        FileOpener.openFile(folder, app, 5);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FolderActivity.class.getName(), intent.getComponent().getClassName());
        FolderActivity activity = Robolectric.buildActivity(FolderActivity.class, intent).setup().get();
        assertEquals(folder.getPath(), activity.storageFragment.rootPath);
        // The title is only the folder's last path segment, not the full path.
        assertEquals("documents", activity.toolbarTitle.getText().toString());
    }

    @Test
    public void documentInTheMediaStoreOpensByItsContentUri() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File report = received("Sender/FileShare/documents/report.pdf");
        // Clears rows left by other tests, so the provider answers with only this one row.
        ExplorerTest.ROWS.clear();
        Map<String, Object> row = new HashMap<>();
        row.put("_id", 7);
        row.put("_data", report.getAbsolutePath());
        row.put("media_type", 1);
        ExplorerTest.add("file", row);
        Robolectric.setupContentProvider(ExplorerTest.RowsProvider.class, "media");
        FileOpener.openFile(report, app, 8);

        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals("content://media/external/file/7", view.getData().toString());
        assertEquals("application/pdf", view.getType());
    }
}
