/*
 * Robolectric tests of HistoryActivity against a real history database. Rows are inserted through
 * HistoryDbOperator, the activity is built and the main looper idled, and the laid-out
 * RecyclerView children are read by position. newProcess makes background loading run inline, so
 * one idle after setup is enough for the list to appear. The tests cover grouping by day and file
 * type, deleting a selected file with its thumbnail, leaving selection mode while loading, a
 * refused storage permission, a file outside the receive folder and the empty state.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvelio.sender.filetransfer.sharefile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import app.cache.db.HistoryDbOperator;
import app.files.list.FileListCache;
import app.filetransfer.type.FileType;
import app.prefs.PrefsUtil;
import app.share.model.FileInfo;
import app.util2.FileStorage;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Before
    public void newProcess() {
        // singletons of an earlier test's application stay in this JVM
        PrefsUtil.preferenceCache.clear();
        // Dropping the singleton makes getInstance open this test's application database instead
        // of reusing a handle kept from the previous test.
        HistoryDbOperator.instance = null;
        FileListCache.getInstance().items.clear();
        // Each AsyncTask runs on the calling thread, so the history query finishes during setup or
        // the next looper idle; one test swaps in an executor that drops tasks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granted up front so the activity loads at once instead of asking; the denial test
        // revokes both again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Writes a 100-byte file at the given path under the receive root and records it in history
     * with the given id, type and thumbnail name.
     */
    private static File received(long id, String path, FileType type, String thumbnail) throws Exception {
        File file = new File(FileStorage.getRootDir(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100]);
        }
        FileInfo info = new FileInfo();
        info.fileId = id;
        info.path = file.getPath();
        info.title = file.getName();
        info.fileType = type;
        info.size = file.length();
        info.thumbnailName = thumbnail;
        Calendar time = Calendar.getInstance();
        // Every row lands on the same day and minute with the id as the second, so id 1 is one
        // second older than id 2 and all rows share one day header.
        time.set(2026, Calendar.DECEMBER, 14, 12, 0, (int) id);
        info.dateModified = time.getTimeInMillis();
        HistoryDbOperator.getInstance().insertHistory(info, "Alice");
        return file;
    }

    /**
     * getChildAt counts laid-out child views, so a row index equals the adapter position only
     * while every row fits on screen, as it does with these short lists.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsReceivedFilesByDayAndTypeAndDeletesOne() throws Exception {
        File thumbnail = new File(FileStorage.getThumbnailsDir(), "cat.thumb");
        thumbnail.createNewFile();
        File picture = received(1, "pictures/cat.jpg", FileType.IMAGE, thumbnail.getName());
        File document = received(2, "documents/notes.pdf", FileType.DOCUMENT, "");

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // one day header, then per type a title and its files
        RecyclerView list = activity.recyclerView;
        // Five rows: day header, Images title, the picture, Documents title, the document.
        assertEquals(5, list.getChildCount());
        assertEquals("2026-12-14", text(list, 0, com.karumi.dexter.R.id.time));
        assertEquals("Images (1)", text(list, 1, R.id.rv_title));
        assertEquals("Documents (1)", text(list, 3, R.id.rv_title));
        assertEquals("notes.pdf", text(list, 4, R.id.transfer_name));

        activity.findViewById(R.id.edit).performClick();
        // Row 2 is the picture, so only the picture is selected.
        list.getChildAt(2).findViewById(R.id.img_checkbox).performClick();
        activity.findViewById(R.id.delete).performClick();
        // Deletion runs only after the confirmation dialog's continue button; idling afterwards
        // lets the list refresh.
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(picture.exists());
        // The thumbnail named in the history row is deleted with the picture, while the document
        // and its row stay.
        assertFalse(thumbnail.exists());
        assertTrue(document.exists());
        assertEquals(1, HistoryDbOperator.getInstance().queryHistory().size());
        // With its only file gone the Images group disappears entirely, leaving the header, the
        // Documents title and the document.
        assertEquals(3, list.getChildCount());
        assertEquals("Documents (1)", text(list, 1, R.id.rv_title));
    }

    @Test
    public void backInSelectionWhileLoadingLeavesSelection() {
        // the history query never finishes
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        activity.findViewById(R.id.edit).performClick();
        // Back in selection mode must leave selection mode and restore the edit label, and it must
        // not finish the activity even though nothing has loaded.
        activity.onBackPressed();

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.toolbar_edit), activity.editButton.getText().toString());
    }

    @Test
    public void denialOnceAndForGoodOffersTheRequestAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        // the last one asked is denied for good, the other one only this time
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(asked[1], false);
        // -1 is PackageManager.PERMISSION_DENIED for both; the activity must stay open and show
        // its own permission dialog.
        activity.onRequestPermissionsResult(request.requestCode, asked, new int[]{-1, -1});

        assertFalse(activity.isFinishing());
        app.dialog.PermissionDialog dialog = (app.dialog.PermissionDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.txt_permission_desc_storage), dialog.descView.getText().toString());
        // Confirming must ask for the permissions again, and the new request must carry code 1000.
        dialog.confirmButton.performClick();
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void listsAFileKeptOutsideTheReceiveFolder() throws Exception {
        // An empty file in a Download folder two levels above the receive root must still be
        // listed from its history row.
        File file = new File(FileStorage.getRootDir().getParentFile().getParentFile(), "Download/report.pdf");
        file.getParentFile().mkdirs();
        file.createNewFile();
        FileInfo info = new FileInfo();
        info.fileId = 1;
        info.path = file.getPath();
        info.title = file.getName();
        info.fileType = FileType.DOCUMENT;
        info.dateModified = System.currentTimeMillis();
        HistoryDbOperator.getInstance().insertHistory(info, "Alice");

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.recyclerView;
        // Header, Documents title and the file make three rows.
        assertEquals(3, list.getChildCount());
        assertEquals("report.pdf", text(list, 2, R.id.transfer_name));
    }

    @Test
    public void emptyHistoryShowsNoFileReceived() {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_empty).getVisibility());
        assertEquals(activity.getString(R.string.no_file_received),
                ((TextView) activity.findViewById(R.id.text_empty_title)).getText().toString());
        // INVISIBLE rather than GONE, so the edit button keeps its place in the layout while
        // hidden.
        assertEquals(View.INVISIBLE, activity.editButton.getVisibility());
    }
}
