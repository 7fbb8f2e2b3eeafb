/*
 * Edits the local user profile, a display name and an avatar. The profile is saved as a Base64
 * string of the serialized FileSource under the "user_info" preference. The avatar is one of two
 * built-in resource URIs, a camera shot or a gallery pick. Camera and gallery images both go
 * through a crop into a new file under photoDir before photoPath changes. updateSaveButton enables
 * saving only when the name or the photo differs from the stored profile. onDestroy hands work to
 * a PersonalInfoRefresher on a background thread.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.util.AppUtils;
import app.util.CommonUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.TransferApplication;

import app.text.StringBuilders;
import app.ui.callback.PermissionActivity;
import app.ui.callback.PersonalInfoRefresher;
import app.ui.callback.PersonalInfoTextWatcher;
import app.share.model.FileSource;
import app.prefs.PrefsUtil;
import app.filetransfer.stats.StatisticsQueue;
import app.util3.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.regex.Pattern;

public class PersonalInfoActivity extends PermissionActivity implements View.OnClickListener {
    public ImageView avatarView;
    public ImageView backButton;
    public TextView titleView;

    public ImageView manButton;
    public ImageView womanButton;
    public ImageView chooseButton;
    public ImageView cameraButton;
    public Button saveButton;

    public EditText nameEdit;
    /**
     * The avatar file path or URI currently chosen. It starts as the stored sourceUri and is what
     * save writes.
     */
    public String photoPath;
    /**
     * The camera or crop target; it becomes photoPath only when the crop returns OK.
     */
    public String pendingPhotoPath;
    /**
     * The photo folder is CommonUtils.getStorageRoot()/Sender/UserPhoto. Each new photo is named by the current millis,
     * so millis 123 gives 123.jpg.
     */
    public String photoDir = StringBuilders.appendPath(new StringBuilder().append(CommonUtils.getStorageRoot()).append(File.separator).append("Sender"),
            File.separator, "UserPhoto");
    /**
     * Set when the last crop started from the camera, so save can send the camera or photos event.
     */
    public boolean fromCamera = false;
    /**
     * Read by updateSaveButton alongside photoChanged; nothing in this class assigns it.
     */
    public boolean nameChanged = false;
    public boolean photoChanged = false;

    /**
     * The stored profile that edits are compared against. onCreate copies from it only when it is
     * non-null.
     */
    public FileSource originalInfo;
    /**
     * The profile being edited, built from Build.MODEL, then given the stored name and photo when
     * a stored profile exists. Save writes this object.
     */
    public FileSource userInfo;

    // Whether the text contains emoji or other symbol characters
    public static boolean containsEmoji(PersonalInfoActivity activity, String text) {
        // find() matches anywhere in the text, so a single character from these ranges makes the
        // result true.
        return Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\ud83e\udc00-\ud83e\udfff]|[\u2100-\u32ff]|[0-\u007f][\u20d0-\u20ff]|[\u0080-\u00ff]")
                .matcher(text).find();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        avatarView = (ImageView) findViewById(R.id.person_photo);
        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(R.string.person_info_title);
        backButton.setOnClickListener(this);

        manButton = (ImageView) findViewById(R.id.man);
        manButton.setOnClickListener(this);
        womanButton = (ImageView) findViewById(R.id.woman);
        womanButton.setOnClickListener(this);
        chooseButton = (ImageView) findViewById(R.id.choose);
        chooseButton.setOnClickListener(this);
        cameraButton = (ImageView) findViewById(R.id.camera);
        cameraButton.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.edit_name);
        nameEdit.setOnClickListener(this);

        originalInfo = PrefsUtil.getUserInfo("user_info");
        userInfo = new FileSource(Build.MODEL);
        if (originalInfo != null) {
            // Glide shows a tenth-size thumbnail first while the full stored avatar loads.
            RequestBuilder<Drawable> imageRequest = Glide.with(getBaseContext()).load(originalInfo.sourceUri);
            imageRequest.thumbnail(0.1f);
            imageRequest.into(avatarView);
            String name = originalInfo.path;
            nameEdit.setText(name);
            // The cursor goes to the end of the name. The watcher is added after setText, so
            // loading the stored name does not count as an edit.
            nameEdit.setSelection(name.length());
            nameEdit.addTextChangedListener(new PersonalInfoTextWatcher(this));
            photoPath = originalInfo.sourceUri;
            userInfo.path = originalInfo.path;
            userInfo.sourceUri = photoPath;
        }
        CommonUtils.serialize(photoDir);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The refresher runs on a background thread once the screen is going away.
        ThreadUtil.execute(new PersonalInfoRefresher(this));
    }

    public final void updateSaveButton() {
        // Only the photo decides photoChanged. TextUtils.equals treats two nulls as equal, so an
        // unset photo on both sides counts as unchanged.
        photoChanged = !TextUtils.equals(photoPath, originalInfo.sourceUri);
        // Save is enabled if either flag is set, for example after picking the man avatar when the
        // stored photo is the woman one.
        saveButton.setEnabled(nameChanged || photoChanged);
    }

    // Removes every photo in the photo folder except the one currently chosen
    public static void deleteStalePhotos(PersonalInfoActivity activity) {
        File dir = new File(activity.photoDir);
        File[] files = dir.listFiles();
        // Nothing is deleted when the folder is missing, empty, or no photo is chosen.
        if (!dir.exists() || !dir.isDirectory() ||
                files.length <= 0)
            return;
        if (TextUtils.isEmpty(activity.photoPath)) {
            return;
        }
        String name = "";
        File f = new File(activity.photoPath);
        // When photoPath is not an existing file, such as a built-in resource URI, name stays
        // empty and every file in the folder is removed.
        if (f.exists()) {
            name = f.getName();
        }
        for (File file : files) {
            String fileName = file.getName();
            if (file.exists() && !fileName.equals(name))
                file.delete();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // The camera target file is fixed before capture so that onActivityResult can find it
        // through pendingPhotoPath.
        pendingPhotoPath = photoDir + "/" + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(pendingPhotoPath);
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera result returns here as request 1000 and is written to pendingPhotoPath.
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1000 is the camera and 1001 is the gallery pick. Both hand off to CommonUtils.startCrop
        // with 1002, and an OK result for 1002 takes pendingPhotoPath as photoPath and reloads the
        // avatar from it.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            File file = new File(pendingPhotoPath);
            Uri uri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            }
            CommonUtils.startCrop(this, uri, pendingPhotoPath, 1002, 1, 1);
            // Recorded so that save sends the camera event for this photo.
            fromCamera = true;
        }

        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // pendingPhotoPath is set to a new file under photoDir before CommonUtils.startCrop is called with it.
            pendingPhotoPath = photoDir + "/" + System.currentTimeMillis() + ".jpg";
            CommonUtils.startCrop(this, data.getData(), pendingPhotoPath, 1002, 1, 1);
            // A gallery pick clears fromCamera. updateSaveButton runs here before the crop, while
            // photoPath is still unchanged.
            fromCamera = false;
            updateSaveButton();
        }

        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            // Only a successful crop adopts the new file; a cancelled crop leaves photoPath and
            // the avatar as they were.
            photoPath = pendingPhotoPath;
            RequestBuilder<Drawable> imageRequest = Glide.with(this).load(photoPath);
            imageRequest.thumbnail(0.1f);
            imageRequest.into(avatarView);
            updateSaveButton();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera:
                PermissionActivity.PermissionGroup g = new PermissionActivity.PermissionGroup();
                g.permissions = new String[] {
                        "android.permission.CAMERA"
                };
                g.descriptionId = R.string.txt_permission_desc_camera;
                // Camera permission is requested first, and onPermissionsGranted opens the camera
                // once it is granted.
                requestPermissions(false, Collections.singleton(g), 1000, false);
                break;
            case R.id.choose:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1001);
                break;
            case R.id.man:
                // Built-in avatars are stored as resource URIs, so photoPath can be a URI rather
                // than a file. Save compares against these same strings to tell male from female.
                photoPath = "android.resource://com.lorvelio.sender.filetransfer.sharefile/2131230892";
                avatarView.setImageResource(R.drawable.ic_man);
                updateSaveButton();
                break;
            case R.id.woman:
                photoPath = "android.resource://com.lorvelio.sender.filetransfer.sharefile/2131230924";
                avatarView.setImageResource(R.drawable.ic_woman);
                updateSaveButton();
                break;
            case R.id.save:
                String name = nameEdit.getText().toString();
                // A name that is empty or only whitespace is refused with a toast. The shared
                // toast in CommonUtils.toast is reused, so repeated taps replace its text instead of queueing
                // new toasts.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                    String message = AppUtils.appContext.getString(R.string.txt_user_name_canot_empty);
                    TransferApplication application = TransferApplication.instance;
                    if (application != null) {
                        Toast toast = CommonUtils.toast;
                        if (toast == null) {
                            CommonUtils.toast = Toast.makeText(application, message, Toast.LENGTH_SHORT);
                        } else {
                            toast.setText(message);
                        }
                        CommonUtils.toast.show();
                    }
                } else {
                    // photoPath replaces the photo only when it is set, so an empty photoPath
                    // keeps the one already in userInfo.
                    userInfo.path = name;

                    if (!TextUtils.isEmpty(photoPath)) {
                        userInfo.sourceUri = photoPath;
                    }

                    // A changed name and a changed photo each send their own event. A photo change
                    // is labelled male, female, camera or photos by comparing it with the two
                    // resource URIs and then with fromCamera.
                    if (!TextUtils.equals(userInfo.path, originalInfo.path)) {
                        StatisticsQueue.getInstance().enqueueSimpleEvent(
                                "setting", "personal_modify_user_name", false);
                    }

                    if (!TextUtils.equals(userInfo.sourceUri, originalInfo.sourceUri)) {
                        if (TextUtils.equals(userInfo.sourceUri, "android.resource://com.lorvelio.sender.filetransfer.sharefile/2131230892")) {
                            StatisticsQueue.getInstance().enqueueEvent(
                                    "setting", "personal_modify_portrait", "male", false);
                        } else if (TextUtils.equals(userInfo.sourceUri, "android.resource://com.lorvelio.sender.filetransfer.sharefile/2131230924")) {
                            StatisticsQueue.getInstance().enqueueEvent(
                                    "setting", "personal_modify_portrait", "female", false);
                        } else {
                            if (fromCamera) {
                                StatisticsQueue.getInstance().enqueueSimpleEvent(
                                        "setting", "personal_upload_portrait_camera", false);
                            } else {
                                StatisticsQueue.getInstance().enqueueSimpleEvent(
                                        "setting", "personal_upload_portrait_photos", false);
                            }
                        }
                    }
                    // Store the user info serialized and Base64 encoded
                    FileSource info = userInfo;
                    // Base64 DEFAULT inserts line breaks into the stored string.
                    SharedPreferences.Editor editor = PrefsUtil.getPreferences(null).edit();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    try {
                        // If serialization throws an IOException, nothing is stored and the editor
                        // is not applied.
                        new ObjectOutputStream(stream).writeObject(info);
                        editor.putString("user_info", new String(Base64.encode(stream.toByteArray(), Base64.DEFAULT)));
                        editor.apply();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The caller gets RESULT_OK, then the screen closes.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            case R.id.back:
                // Back falls through to default and closes without saving.
                finish();
            default:
                break;
        }
    }
}
