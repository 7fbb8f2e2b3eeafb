/*
 * Checks APK installation against Robolectric's package installer. A folder holding a base APK and
 * a split APK goes through ApkInstaller as one install session, and a pending-user-action status
 * sent to APKInstallService starts the system confirmation screen. Each test first clears the
 * ApkInstaller singleton, so getInstance builds a new installer for the current test's
 * application.
 */
package app.filetransfer.install;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.lorvelio.sender.filetransfer.sharefile.app_data.service.APKInstallService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.share.model.FileInfo;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallerTest {

    @Before
    public void newProcess() {
        // the installer of an earlier test's application stays in this JVM
        ApkInstaller.instance = null;
    }

    @Test
    public void splitApkFolderIsCommittedInOneSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getFilesDir(), "game");
        folder.mkdirs();
        // Two 300-byte files are named as a base and an ABI split; the test depends only on their
        // names and count, not on their content.
        for (String name : new String[]{"base.apk", "split_config.arm64_v8a.apk"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write(new byte[300]);
            }
        }
        FileInfo info = new FileInfo();
        // FileInfo gets only the folder's path, and the assertion below expects both files to land
        // in exactly one session.
        info.path = folder.getPath();

        ApkInstaller.getInstance().installFile(info);

        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        List<PackageInstaller.SessionInfo> sessions = installer.getAllSessions();
        assertEquals(1, sessions.size());
        // the committed session reports its result to APKInstallService
        shadowOf(installer).setSessionSucceeds(sessions.get(0).getSessionId());
        Intent status;
        // Services started earlier may come first in the queue, so the loop skips them until
        // APKInstallService appears; if the queue empties first, the null status makes the test
        // fail.
        do {
            status = shadowOf(app).getNextStartedService();
        } while (!APKInstallService.class.getName().equals(status.getComponent().getClassName()));
    }

    @Test
    public void pendingUserActionOpensTheSystemConfirmation() {
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        Intent status = new Intent(RuntimeEnvironment.getApplication(), APKInstallService.class)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm);

        // Delivers the status intent as a fresh start command with flags 0 and startId 1.
        Robolectric.buildService(APKInstallService.class, status).create().startCommand(0, 1);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(confirm.getAction(), started.getAction());
        // Masks out the one flag, because an activity started from a service context needs
        // FLAG_ACTIVITY_NEW_TASK whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
