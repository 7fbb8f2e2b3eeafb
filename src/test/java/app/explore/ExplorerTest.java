/*
 * Runs the real main screen under Robolectric and checks each explorer tab end to end. Rows are
 * staged in static tables, and RowsProvider serves them through the content resolver. The screens
 * load them, and the tests then tick items to check the shared FileCatalog selection. Each test
 * starts with setUp, which empties the tables and the scan latch and registers the provider, and
 * then calls page(), which builds the activity and returns one tab. Loading runs off the main
 * thread, so tests poll with waitFor, which also drains the main looper between checks. file()
 * writes under external storage so that real paths and sizes match the staged rows.
 */
package app.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities.TransferMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import app.explore.ui.ContactsFragment;
import app.explore.ui.DocFilesFragment;
import app.explore.ui.ExploreFragment;
import app.explore.ui.MusicTabFragment;
import app.explore.ui.PictureTabFragment;
import app.explore.ui.SearchFragment;
import app.explore.ui.VideoPagerFragment;
import app.files.list.FileCatalog;

/**
 * The explorer tabs on the main screen; MediaStore and contacts rows come from a provider the test
 * registers.
 */
@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {

    /** Rows per table ("file", "images", "video", "audio", "contacts"), columns by name. */
    public static final Map<String, List<Map<String, Object>>> ROWS = new HashMap<>();
    /** While set, queries of the "file" table wait for it: a media scan still running. */
    public static volatile CountDownLatch fileScan;

    /**
     * Serves every query from ROWS; insert, delete and update change nothing.
     */
    public static class RowsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> segments = uri.getPathSegments();
            String table = uri.getAuthority().contains("contacts") ? "contacts"
                    : segments.size() > 1 ? segments.get(1) : segments.get(0);
            // Read once into a local, so a test resetting the field between the check and the
            // await cannot cause a null.
            CountDownLatch scan = fileScan;
            if (scan != null && table.equals("file")) {
                try {
                    // Blocks the querying thread until the test counts the latch down.
                    scan.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // Columns follow the caller's projection, so a projection must be passed. A staged row
            // that lacks a column yields null there, and an unknown table yields an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : ROWS.getOrDefault(table, new ArrayList<>())) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    TransferMainActivity main;

    @Before
    public void setUp() {
        // ROWS and fileScan are static, so they are reset before every test.
        ROWS.clear();
        fileScan = null;
        // Registers the provider under the media and contacts authorities, so MediaStore and
        // contacts URIs resolve to it.
        Robolectric.setupContentProvider(RowsProvider.class, "media");
        Robolectric.setupContentProvider(RowsProvider.class, "com.android.contacts");
        // Only the storage permissions are granted up front. The contacts permission is left out,
        // which contactsOpenAfterGrantAndTickSelects relies on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Starts the main screen and returns its tab page at position. */
    <T> T page(int position) {
        // setup() takes the activity through create, start and resume; main is kept for the
        // assertions.
        main = Robolectric.buildActivity(TransferMainActivity.class).setup().get();
        // The unchecked cast takes T from the caller's variable, so a wrong tab fails there with
        // ClassCastException. The positions used below are 0 explore, 1 video, 2 apps, 3 pictures
        // and 4 music.
        return (T) main.pageSource.getItem(position);
    }

    static File file(String name, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is only padding, so size is all that matters here.
            out.write(new byte[size]);
        }
        return file;
    }

    static Map<String, Object> row(File file, Object... pairs) {
        Map<String, Object> row = new HashMap<>();
        // _id comes from the size: 2048 bytes gives 48 + 1 = 49.
        row.put("_id", (int) (file.length() % 1000) + 1);
        row.put("_data", file.getPath());
        row.put("_size", file.length());
        row.put("_display_name", file.getName());
        row.put("title", file.getName());
        // Every row gets the same fixed added and modified times.
        row.put("date_added", 1700000000L);
        row.put("date_modified", 1700000000L);
        // The pairs alternate name and value and override the defaults above, for example
        // "mime_type", "application/pdf".
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    public static void add(String table, Map<String, Object> row) {
        ROWS.computeIfAbsent(table, k -> new ArrayList<>()).add(row);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits at most about 200 × 25 ms = 5 s. The main looper is drained after each sleep so
        // that posted results land, and the final check fails the test if the condition never
        // holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static int selected() {
        // Counts the items currently selected across all tabs.
        return FileCatalog.getInstance().itemsByKey.size();
    }

    /** Ticks the box with the given id in the row at position. */
    static void tick(RecyclerView list, int position, int boxId) {
        // position is a child index among the laid-out rows, which matches the adapter position
        // only while the list is scrolled to its top.
        list.getChildAt(position).findViewById(boxId).performClick();
    }

    @Test
    public void exploreTilesOpenDocumentsAndTickSelects() throws Exception {
        // Two files are staged, yet tile 2 is expected to end with "(1)".
        add("file", row(file("Docs/report.pdf", 2048), "mime_type", "application/pdf"));
        add("file", row(file("Docs/notes.zip", 100), "mime_type", "application/zip"));
        ExploreFragment explore = page(0);
        waitFor(() -> explore.adapter.items.size() == 4
                && ((app.share.model.CategoryInfo) explore.adapter.items.get(2)).title.endsWith("(1)"));
        assertEquals("Contacts (0)", ((app.share.model.CategoryInfo) explore.adapter.items.get(3)).title);

        // Item 1 of the explore page opens the documents list as currentFragment.
        explore.onItemClick(null, null, 1, 1);
        DocFilesFragment books = (DocFilesFragment) explore.currentFragment;
        waitFor(() -> books.recyclerView != null && books.recyclerView.getChildCount() > 0);
        assertEquals("report.pdf", ((TextView) books.recyclerView.getChildAt(0).findViewById(R.id.doc_name)).getText().toString());
        tick(books.recyclerView, 0, R.id.doc_select_checkbox);
        assertEquals(1, selected());
        // Ticking also updates the count on the main screen's button.
        assertEquals("1", main.chooseFileCountButton.getText().toString());
    }

    @Test
    public void documentsOpenedDuringTheScanShowOnceItEnds() throws Exception {
        add("file", row(file("Docs/early.pdf", 2048), "mime_type", "application/pdf"));
        // From here on, every query of the "file" table blocks until the latch opens.
        CountDownLatch scan = fileScan = new CountDownLatch(1);
        ExploreFragment explore = page(0);
        explore.onItemClick(null, null, 1, 1);
        DocFilesFragment books = (DocFilesFragment) explore.currentFragment;
        // isListLoaded must turn true while the queries are still held. The latch opens in finally
        // even if that wait fails, so the provider thread is never left blocked.
        try {
            waitFor(() -> books.isListLoaded);
        } finally {
            scan.countDown();
        }
        // The row can come only from a load that ran after the latch opened.
        waitFor(() -> books.recyclerView.getChildCount() > 0);
        assertEquals("early.pdf", ((TextView) books.recyclerView.getChildAt(0).findViewById(R.id.doc_name)).getText().toString());
        assertEquals(View.GONE, books.contentView.getVisibility());
    }

    @Test
    public void contactsOpenAfterGrantAndTickSelects() throws Exception {
        Map<String, Object> alice = new HashMap<>();
        alice.put("display_name", "Alice");
        // Only display_name is staged, so every other column asked for comes back null.
        add("contacts", alice);
        ExploreFragment explore = page(0);
        // Tile 3 needs the contacts permission, which setUp did not grant, so no fragment opens
        // yet and a request is made instead.
        explore.onItemClick(null, null, 3, 3);
        assertEquals(null, explore.currentFragment);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // The requested permissions are granted first; the result then passes two 0 entries, 0
        // being PERMISSION_GRANTED for each of them.
        shadowOf(main.getApplication()).grantPermissions(asked);
        // The main screen hands the answer on to the explore page.
        main.onRequestPermissionsResult(1003, asked, new int[]{0, 0});
        ContactsFragment contacts = (ContactsFragment) explore.currentFragment;
        // The contacts query runs only after the grant, so the list fills asynchronously.
        waitFor(() -> contacts.recyclerView.getChildCount() > 0);
        assertEquals(1, contacts.recyclerView.getChildCount());
        tick(contacts.recyclerView, 0, R.id.contact_checkbox);
        assertEquals("Alice", FileCatalog.getInstance().itemsByKey.values().iterator().next().title);
    }

    @Test
    public void videoTabListsVideosAndTickSelects() throws Exception {
        add("video", row(file("Movies/clip.mp4", 300), "mime_type", "video/mp4", "duration", 1000));
        VideoPagerFragment video = page(1);
        RecyclerView list = video.videoListFragment.recyclerView;
        // One staged clip is expected to give two children, with the clip's name at child 0.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("clip.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.video_name)).getText().toString());
        tick(list, 0, R.id.video_select_all_checkbox);
        assertEquals(1, selected());

        // A media change marks the tab for one reload on its next resume.
        add("video", row(file("Movies/next.mp4", 301), "mime_type", "video/mp4", "duration", 1000));
        // The new row is staged before the change notice, so the reload it leads to can find both
        // clips.
        main.getContentResolver().notifyChange(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        // onResume is called by hand, and the reload it runs should bring the list to three
        // children.
        video.onResume();
        waitFor(() -> list.getChildCount() == 3);
    }

    @Test
    public void musicTabListsSongsAndTickSelects() throws Exception {
        add("audio", row(file("Music/song.mp3", 400), "artist", "Ann", "album", "First", "album_id", 1,
                "duration", 2000L, "is_music", 1));
        // Only one song is staged, with artist Ann and album First, so the artist key checked
        // below comes from that row.
        MusicTabFragment music = page(4);
        RecyclerView list = music.fileListFragment.recyclerView;
        waitFor(() -> list.getChildCount() == 2);
        // The singer page (mode 3) reads songsByAlbum, which the loader keys by artist.
        assertTrue(app.files.list.SongRepository.getInstance().songsByAlbum.containsKey("Ann"));
        tick(list, 0, R.id.music_select_all_checkbox);
        assertEquals(1, selected());
    }

    @Test
    public void pictureTabGroupsByDayAndTickSelects() throws Exception {
        add("images", row(file("DCIM/a.jpg", 500), "mime_type", "image/jpeg"));
        PictureTabFragment pictures = page(3);
        RecyclerView grid = pictures.fileListFragment.recyclerView;
        // One photo is expected to give three children, with the day header at child 0 and the
        // photo at child 1, as the reads below assume.
        waitFor(() -> grid.getChildCount() == 3);
        String header = ((TextView) grid.getChildAt(0).findViewById(R.id.rv_title)).getText().toString();
        assertTrue(header, header.endsWith(" (1)"));
        tick(grid, 1, R.id.img_checkbox);
        assertEquals(1, selected());
    }

    @Test
    public void pictureFolderTickedWholeShowsItsDayHeaderTicked() throws Exception {
        add("images", row(file("DCIM/a.jpg", 500), "mime_type", "image/jpeg"));
        add("images", row(file("DCIM/b.jpg", 501), "mime_type", "image/jpeg"));
        PictureTabFragment pictures = page(3);
        RecyclerView folders = pictures.folderListFragment.recyclerView;
        waitFor(() -> folders.getChildCount() == 2);
        // Both photos sit in DCIM; the folder's select-all box is ticked before the folder is
        // opened.
        tick(folders, 0, R.id.folder_select_all_checkbox);
        folders.getChildAt(0).findViewById(R.id.folder_layout).performClick();
        // Drains the main looper so the folder's page is open before its grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = ((app.explore.ui.PictureFragment) pictures.folderListFragment.childPage).recyclerView;
        waitFor(() -> grid.getChildCount() == 4);
        // The folder is held whole, so its day header shows ticked like its photos.
        assertTrue(((android.widget.CheckBox) grid.getChildAt(0).findViewById(R.id.select_all_checkbox)).isChecked());
        assertTrue(((android.widget.CheckBox) grid.getChildAt(1).findViewById(R.id.img_checkbox)).isChecked());
    }

    @Test
    public void searchFindsPartOfANameAndReportsNoResult() throws Exception {
        add("file", row(file("Docs/quarterly-report.pdf", 2048), "mime_type", "application/pdf"));
        page(0);
        // Waits until the document list holds the pdf so that the search has something to find.
        waitFor(() -> app.files.list.MediaFileRepository.getInstance().bookFiles.size() == 1);
        main.searchIcon.performClick();
        SearchFragment search = main.searchFragment;
        shadowOf(Looper.getMainLooper()).idle();
        // An app installed before anything is typed re-runs the empty query.
        main.sendBroadcast(new android.content.Intent("android.intent.action.PACKAGE_ADDED",
                android.net.Uri.parse("package:org.example.alpha")));
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.EditText query = search.searchView.findViewById(R.id.search_src_text);
        query.setText("report");
        // "report" is only part of quarterly-report.pdf, and the match is expected at child 1.
        waitFor(() -> search.resultAdapter != null && search.recyclerView.getChildCount() == 3);
        assertEquals("quarterly-report.pdf", ((TextView) search.recyclerView.getChildAt(1)
                .findViewById(R.id.search_name)).getText().toString());
        // A tap on the row selects the file, and a tap on its box then deselects it.
        search.recyclerView.getChildAt(1).findViewById(R.id.search_list).performClick();
        assertEquals(1, selected());
        tick(search.recyclerView, 1, R.id.search_checkbox);
        assertEquals(0, selected());
        assertTrue(!((android.widget.CheckBox) search.recyclerView.getChildAt(1).findViewById(R.id.search_checkbox)).isChecked());
        // A query that matches nothing must bring up the no-result title.
        query.setText("nothing-like-this");
        waitFor(() -> search.contentView.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.search_no_result), search.emptyTitleView.getText().toString());
    }

    @Test
    public void selectionDialogShowsTotalSizeAndRemovalLowersCount() throws Exception {
        add("file", row(file("Docs/a.pdf", 1000), "mime_type", "application/pdf"));
        add("file", row(file("Docs/b.pdf", 3000), "mime_type", "application/pdf"));
        ExploreFragment explore = page(0);
        explore.onItemClick(null, null, 1, 1);
        DocFilesFragment docs = (DocFilesFragment) explore.currentFragment;
        // Two rows and the list's closing placeholder.
        waitFor(() -> docs.recyclerView != null && docs.recyclerView.getChildCount() == 3);
        tick(docs.recyclerView, 0, R.id.doc_select_checkbox);
        tick(docs.recyclerView, 1, R.id.doc_select_checkbox);
        main.chooseFileCountButton.performClick();
        app.dialog.FileSelectDialog dialog = main.fileListDialog;
        // Built with the same formatter so the expected text follows the locale; 1000 + 3000 =
        // 4000 bytes.
        String total = app.util2.SizeFormatter.formatSizeLocalized(4000);
        waitFor(() -> dialog.totalSize == 4000 && dialog.recyclerView.getChildCount() == 2);
        assertTrue(dialog.hotpotCreateText.getText().toString().contains(total));
        // Deleting a row in the dialog removes it from the selection as well.
        dialog.recyclerView.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals(1, selected());
    }

    @Test
    public void storageBrowserWalksFoldersAndGoesUp() throws Exception {
        file("Walk/inner/deep.txt", 10);
        ExploreFragment explore = page(0);
        explore.storageLayout.performClick();
        app.explore.ui.StorageFilesFragment storage = (app.explore.ui.StorageFilesFragment) explore.currentFragment;
        // The root of external storage is expected to hold only Walk.
        waitFor(() -> storage.files != null && storage.files.size() == 1);
        storage.recyclerView.getChildAt(0).findViewById(R.id.file_list_item).performClick();
        waitFor(() -> storage.currentPath.endsWith("Walk") && storage.recyclerView.getChildCount() == 2);
        storage.recyclerView.getChildAt(0).findViewById(R.id.file_list_item).performClick();
        waitFor(() -> storage.currentPath.endsWith("inner") && "deep.txt".equals(storage.files.get(0).fileName));
        tick(storage.recyclerView, 0, R.id.doc_select_checkbox);
        assertEquals(1, selected());
        // Back from inner returns false, and the browser moves up to Walk.
        assertTrue(!storage.onBackClicked());
        waitFor(() -> storage.currentPath.endsWith("Walk"));
    }

    static void install(String packageName, CharSequence label) throws Exception {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The label's text names the apk file, so each install gets its own path.
        info.applicationInfo.publicSourceDir = file("apps/" + label + ".apk", 700).getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void appsTabListsHotAppsFirstAndTickSelects() throws Exception {
        install("org.example.alpha", "Alpha");
        install("org.example.notes", "Notes");
        // Notes was received before, so it is a hot app.
        app.share.model.AppFileInfo received = new app.share.model.AppFileInfo(null, "Notes", "org.example.notes", 700,
                file("apps/received.apk", 700).getPath(), null);
        app.cache.db.HistoryDbOperator.getInstance().insertHistory(received, "Ann");
        app.explore.ui.AppListFragment apps = page(2);
        waitFor(() -> apps.recyclerView.getChildCount() > 2);
        // Child 0 is the hot apps header with "1", holding a nested list that contains only Notes.
        assertEquals(main.getString(R.string.hot_apps, "1"), ((TextView) apps.recyclerView.getChildAt(0)
                .findViewById(R.id.rv_title)).getText().toString());
        RecyclerView hot = apps.recyclerView.getChildAt(0).findViewById(R.id.recycle_item_list);
        assertEquals(1, hot.getChildCount());
        // The app row itself is ticked, not a separate checkbox.
        tick(hot, 0, R.id.app_info_list_layout);
        assertEquals("org.example.notes", ((app.share.model.AppFileInfo) FileCatalog.getInstance().itemsByKey
                .values().iterator().next()).packageName);
    }

    @Test
    public void appWithAStyledLabelIsListedByItsText() throws Exception {
        install("org.example.bold", new android.text.SpannableString("Bold: Notes"));
        List<app.share.model.AppFileInfo> apps = app.files.list.AppListManager.getInstance().loadApps();
        // The expected title lacks the colon of "Bold: Notes", so loadApps changes the label's
        // text and does not only drop its styling.
        assertTrue(apps.stream().anyMatch(item -> "Bold Notes".equals(item.title)));
    }

    @Test
    public void allFilesFollowTheLatestReload() throws Exception {
        // A fresh repository, not the shared getInstance one, so no earlier loads count.
        app.files.list.MediaFileRepository repository = new app.files.list.MediaFileRepository();
        String[] columns = {"_id", "_data", "_size", "date_added"};
        MatrixCursor first = new MatrixCursor(columns);
        first.addRow(new Object[]{1, file("Docs/first.pdf", 100).getPath(), 100L, 1700000000L});
        repository.reload(first);
        assertEquals(1, repository.getAllFiles().size());
        MatrixCursor second = new MatrixCursor(columns);
        second.addRow(new Object[]{1, file("Docs/first.pdf", 100).getPath(), 100L, 1700000000L});
        second.addRow(new Object[]{2, file("Docs/second.pdf", 200).getPath(), 200L, 1700000001L});
        // Two, not three: reload replaces the list rather than appending to it, even though row 1
        // appears in both cursors.
        repository.reload(second);
        assertEquals(2, repository.getAllFiles().size());
    }
}
