/*
 * Robolectric tests of PersonalInfoActivity, which saves a user name and avatar as a FileSource
 * under the preference key user_info and then finishes with RESULT_OK. Each test builds the
 * activity, drives its views by clicks and reads the stored result back through PrefsUtil. The
 * tests cover a save with a preset avatar, a cancelled camera or crop, and a blank name.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lorvelio.sender.filetransfer.sharefile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.prefs.PrefsUtil;
import app.share.model.FileSource;
import app.util.CommonUtils;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

    @Before
    public void newProcess() {
        // the preferences and the shared toast of an earlier test's application stay in this JVM
        PrefsUtil.preferenceCache.clear();
        CommonUtils.toast = null;
    }

    @Test
    public void savedNameAndWomanPresetReadBack() {
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        activity.nameEdit.setText("Alice");
        // The woman preset points the avatar at the app's ic_woman drawable.
        activity.findViewById(R.id.woman).performClick();
        activity.findViewById(R.id.save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        FileSource saved = PrefsUtil.getUserInfo("user_info");
        assertEquals("Alice", saved.path);
        // The name is kept in path and the avatar in sourceUri, as a resource URI made of the
        // package name followed by the drawable's resource id.
        assertEquals("android.resource://" + activity.getPackageName() + "/" + R.drawable.ic_woman, saved.sourceUri);
        // A new activity must prefill the name from the stored preference.
        PersonalInfoActivity again = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        assertEquals("Alice", again.nameEdit.getText().toString());
    }

    /** Saves the name Alice and returns the stored avatar. */
    static String saveAlice(PersonalInfoActivity activity) {
        activity.nameEdit.setText("Alice");
        activity.findViewById(R.id.save).performClick();
        // Read from the preferences, not from the activity, so the returned value is what the save
        // actually stored.
        return PrefsUtil.getUserInfo("user_info").sourceUri;
    }

    @Test
    public void cancelledCameraOrCropKeepsTheAvatar() {
        // The expected avatar is the sourceUri that a fresh FileSource starts with, because
        // neither flow below supplies a picture.
        String preset = new FileSource("").sourceUri;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PersonalInfoActivity camera = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        camera.findViewById(R.id.camera).performClick();
        // The camera activity started by the click returns cancelled with no data.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(preset, saveAlice(camera));

        // Clearing the cache drops the info saved by the camera run, so the gallery run starts
        // with nothing stored.
        PrefsUtil.preferenceCache.clear();
        PersonalInfoActivity gallery = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        gallery.findViewById(R.id.choose).performClick();
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The picked image starts a second activity, the crop, which is then cancelled; the picked
        // image alone must not replace the avatar.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(preset, saveAlice(gallery));
    }

    @Test
    public void blankNameShowsToastAndSavesNothing() {
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        // Whitespace alone counts as blank, not only an empty field.
        activity.nameEdit.setText("  ");
        activity.findViewById(R.id.man).performClick();
        activity.findViewById(R.id.save).performClick();

        assertEquals(activity.getString(R.string.txt_user_name_canot_empty), ShadowToast.getTextOfLatestToast());
        // No user_info entry may be written.
        assertNull(PrefsUtil.getPreferences(null).getString("user_info", null));
        assertFalse(activity.isFinishing());
    }
}
