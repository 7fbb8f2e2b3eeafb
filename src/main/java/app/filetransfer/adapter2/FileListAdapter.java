/*
 * Base RecyclerView adapter for file lists that turns a FileInfo into an action label and then
 * carries that action out. getStatusText and openItem switch on the same category ordinals. For
 * apps and APK archives, both compare the installed version code with the archive's. The
 * constructor registers the adapter as a FileCatalog listener, and release removes it and detaches
 * the RecyclerView's data observer. The public recyclerView field is never assigned here and feeds
 * getCachedHolder and release. A non-null statsContext makes each open, play, install or update
 * also queue a statistics event. Static helpers build Glide request options for thumbnails and
 * icons.
 */
package app.filetransfer.adapter2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.files.list.FileCatalog;
import app.filetransfer.install.ApkInstaller;
import app.filetransfer.stats.StatisticsQueue;
import app.filetransfer.stats.StringHolder;
import app.filetransfer.type.FileType;
import app.filetransfer.open.FileOpener;
import app.filetransfer.util.FileEntry;
import app.filetransfer.util.FileTypes;
import app.log.Logger;
import app.share.model.AppFileInfo;
import app.share.model.DocumentFileInfo;
import app.share.model.FileInfo;
import app.util.AppUtils;
import app.util.CommonUtils;

import com.lorvelio.sender.filetransfer.sharefile.R;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter<I extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter implements FileCatalog.ListChangeListener {

    public boolean selectable;
    public boolean[] checked;
    public RecyclerView recyclerView;
    public StringHolder statsContext;
    public String[] excludedPackages = {"com.example.sender.filetransfer.sharefile", "com.google.android.gms",
            "com.google.android.gsf", "com.google.android.instantapps.supervisor"};

    public FileListAdapter() {
        // Pairs with the removal at the end of release; each instance stays in the catalog's
        // listener list until release runs.
        FileCatalog.getInstance().listeners.add(this);
    }

    // the last position is shown as a placeholder row with its own view type
    @Override
    public int getItemViewType(int position) {
        // Only the final index gets the separate type 123456; every other row shares type 0, the
        // type getCachedHolder borrows from the recycled pool.
        if (isLastPosition(position)) return 123456;
        else return 0;
    }

    /**
     * An empty full-width row 100 dp tall, used as the trailing spacer.
     */
    public RecyclerView.ViewHolder createPlaceholder() {
        // Built on the application context instead of a parent view, so the spacer needs no
        // ViewGroup; the 100 dp height is converted to whole pixels.
        RelativeLayout relativeLayout = new RelativeLayout(AppUtils.appContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPxRounded(AppUtils.appContext, 100.0F));
        relativeLayout.setLayoutParams(layoutParams);
        return new PlaceholderHolder(relativeLayout);
    }

    public void updateItems(ArrayList<FileEntry> newList) {
    }

    public boolean containsSameItem(FileInfo item, List<? extends FileInfo> model) {
        if (item == null || model == null || model.isEmpty()) return false;
        for (FileInfo obj : model) {
            // The scan stops with false as soon as the item has no unique name or it meets a null
            // entry, even if a later entry matches; for example, item B against [A, null, B] gives
            // false.
            if (TextUtils.isEmpty(item.getUniqueName()) || obj == null) {
                return false;
            } else if (item.getUniqueName().equals(obj.getUniqueName())) {
                return true;
            }
        }
        return false;
    }

    public boolean isFolderSelected(DocumentFileInfo info) {
        // A folder counts as selected when the catalog holds its own unique name; otherwise it
        // falls back to whether the catalog contains all of its children.
        boolean selected = FileCatalog.getInstance().containsPath(info.getUniqueName());
        if (!selected) {
            selected = FileCatalog.getInstance().containsAll(info.children);
        }
        return selected;
    }

    public String getStatusText(Context context, FileInfo info) {
        if (info == null) return "";


        String mConId;
        String packageName;
        // category ordinals: 0 app, 2 video, 3 audio, 4 file
        switch (info.fileType.ordinal()) {
            case 0:
                packageName = ((AppFileInfo) info).packageName;
                mConId = getActionLabel(context, info, packageName);
                break;
            case 2:
            case 3:
                return context.getString(R.string.play);

            case 4:
                // Files are classified again from their path: an APK archive is labelled from the
                // package name read out of the archive, and anything else gets the open string.
                int type = FileTypes.getTypeCode(info.path, info.isDirectory);

                if (type == FileTypes.TYPE_APK) {
                    packageName = ApkInstaller.getInstance().getArchivePackageName(info.path);
                    mConId = getActionLabel(context, info, packageName);
                } else {
                    mConId = context.getString(R.string.open);
                }
                break;

            // Ordinal 1 and any ordinal above 4 get an empty label.
            default:
                mConId = "";
                break;
        }

        return mConId;
    }

    /**
     * Returns the install string when the package is absent. Otherwise it returns update when the
     * archive at info.path has a higher version code than the installed app, and open if not. An
     * unreadable archive counts as version 0, so it never asks for an update. Example: installed 5
     * with archive 7 gives update; installed 7 with archive 7 gives open.
     */
    public final String getActionLabel(Context context, FileInfo info, String packageName) {
        int mConId;
        int major;
        boolean installed;
        installed = ApkInstaller.getInstance().isPackageInstalled(packageName);
        if (installed) {
            major = ApkInstaller.getInstance().getVersionCode(packageName);
            PackageInfo packageInfo = ApkInstaller.getInstance().context.getPackageManager().getPackageArchiveInfo(info.path, 0);
            if (major < (packageInfo != null ? packageInfo.versionCode : 0)) {
                mConId = R.string.txt_update;
            } else {
                mConId = R.string.open;
            }
        } else {
            mConId = R.string.open;
        }
        return context.getString(installed ? mConId : R.string.install);
    }

    /**
     * Performs the action that getStatusText labels for the same item. Ordinal 0 and APK files go
     * through openOrInstall, video and audio play through FileOpener, and other files open with
     * their detected type code. Ordinal 1 and unknown ordinals do nothing. item.path must be
     * non-null, because the File constructor rejects null.
     */
    public void openItem(Context context, FileInfo item) {
        File file = new File(item.path);
        String packageName;
        // category ordinals: 0 app, 2 video, 3 audio, 4 file
        switch (item.fileType.ordinal()) {
            case 0:
                packageName = ((AppFileInfo) item).packageName;
                openOrInstall(item, packageName);
                break;
            // Each statistics event is queued only when statsContext is set; the file opens either
            // way.
            case 2:
                if (statsContext != null) {
                    StatisticsQueue.getInstance().enqueueSimpleEvent(statsContext.value, "video_play", false);
                }
                FileOpener.openFile(file, context, FileTypes.TYPE_VIDEO);
                break;
            case 3:
                if (statsContext != null) {
                    StatisticsQueue.getInstance().enqueueSimpleEvent(statsContext.value, "music_play", false);
                }
                FileOpener.openFile(file, context, FileTypes.TYPE_MUSIC);
                break;

            case 4:
                int fileType = FileTypes.getTypeCode(item.path, item.isDirectory);

                if (fileType == FileTypes.TYPE_APK) {
                    packageName = ApkInstaller.getInstance().getArchivePackageName(item.path);
                    openOrInstall(item, packageName);
                } else {
                    // Photos and other files differ only in the event name; both open with the
                    // detected type code.
                    if (fileType == FileTypes.TYPE_PHOTO) {
                        if (statsContext != null) {
                            StatisticsQueue.getInstance().enqueueSimpleEvent(statsContext.value, "photo_click", false);
                        }
                    } else {
                        if (statsContext != null) {
                            StatisticsQueue.getInstance().enqueueSimpleEvent(statsContext.value, "file_open", false);
                        }
                    }
                    FileOpener.openFile(file, context, fileType);
                }
                break;
        }
    }

    /**
     * Prefers the source name when it is non-empty and names an existing file, and falls back to
     * item.path otherwise, including when the source is gone.
     */
    public String getFilePath(FileInfo item) {
        String path = item.getSourceName();
        if (TextUtils.isEmpty(path)) {
            return item.path;
        } else {
            File file = new File(path);
            return !file.exists() ? item.path : path;
        }
    }

    /**
     * Starts at "Sender" in the parent path. For example, /sdcard/Sender/apk/a.apk gives
     * Sender/apk; a parent path without "Sender" is given whole.
     */
    public String getRelativeFolder(FileInfo item) {
        String path = "";
        if (item != null && !TextUtils.isEmpty(item.path)) {
            File file = new File(item.path);
            String name = file.getParent();
            // This is a plain substring search for the first occurrence, not a folder-name match:
            // a parent of /sdcard/MySender/x yields Sender/x.
            int startIndex = name.indexOf("Sender");
            path = name.substring(Math.max(startIndex, 0));
        }
        return path;
    }

    /**
     * Launches the installed app unless the archive has a higher version code. Both an update and
     * a fresh install go through installFile.
     */
    public final void openOrInstall(FileInfo item, String packageName) {
        final ApkInstaller installer;
        // The version test matches getActionLabel, so the action taken agrees with the label
        // shown; missing archive info counts as version 0 and leads to launching.
        boolean installed = ApkInstaller.getInstance().isPackageInstalled(packageName);
        if (installed) {
            int installedVersionCode = ApkInstaller.getInstance().getVersionCode(packageName);
            ApkInstaller archiveReader = ApkInstaller.getInstance();
            PackageInfo packageInfo = archiveReader.context.getPackageManager().getPackageArchiveInfo(item.path, 0);
            boolean needNewVersion = installedVersionCode < (packageInfo != null ? packageInfo.versionCode : 0);
            if (!needNewVersion) {
                if (statsContext != null) {
                    StatisticsQueue.getInstance().enqueueSimpleEvent(statsContext.value, "app_open", false);
                }
                installer = ApkInstaller.getInstance();
                if (installer == null) throw new NullPointerException();
                // Any exception while launching is only logged, and the return below still skips
                // installFile.
                try {
                    installer.context.startActivity(
                            installer.context.getPackageManager().getLaunchIntentForPackage(packageName));
                } catch (Exception e) {
                    Logger.info("ApkInstaller", e.toString());
                }

                return;
            } else {
                if (statsContext != null) {
                    StatisticsQueue.getInstance().enqueueSimpleEvent(statsContext.value, "app_update", false);
                }
            }
        } else {
            if (statsContext != null) {
                StatisticsQueue.getInstance().enqueueSimpleEvent(statsContext.value, "app_install", false);
            }
        }
        // Reached for both a fresh install and an update, after the matching app_install or
        // app_update event.
        ApkInstaller.getInstance().installFile(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * True for the trailing placeholder row; with an empty adapter no valid position matches,
     * because the last index would be -1.
     */
    public boolean isLastPosition(int position) {
        return position == getItemCount() - 1;
    }

    @Override
    public void onItemRemoved(FileInfo item) {
    }

    @Override
    public void onItemAdded(FileInfo item) {

    }

    @Override
    public void onListChanged() {

    }

    @Override
    public void onItemsRemoved() {
    }

    @Override
    public void onSectionsChanged() {

    }

    @Override
    public void onDataChanged() {

    }

    @Override
    public void onRefresh() {
    }

    public RecyclerView.ViewHolder getCachedHolder(int position) {
        // Returns null without a RecyclerView, with no items, or for an index outside 0 to
        // getItemCount() - 1.
        if (getItemCount() == 0 || recyclerView == null ||
                position < 0 || position > getItemCount() - 1) {
            return null;
        }

        // An attached holder for the position is preferred. Otherwise a recycled type 0 holder is
        // taken and put straight back, so the pool keeps it and the caller gets a holder that is
        // not bound to this position.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForPosition(position);
        if (holder == null) {
            RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
            holder = pool.getRecycledView(0);
            if (holder != null) {
                try {
                    pool.putRecycledView(holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return holder;
    }

    public void release() {
        if (recyclerView != null) {
            // look up the RecyclerView's data observer by reflection to detach it from this adapter
            Object mObserver = null;
            // getDeclaredField sees only one class's own fields, so the search climbs superclasses
            // until the field is read or Object is reached; a failed read also moves up a level.
            Class rvClass = recyclerView.getClass();
            while (rvClass != Object.class) {
                try {
                    Field observerField = rvClass.getDeclaredField("mObserver");
                    observerField.setAccessible(true);
                    mObserver = observerField.get(recyclerView);
                    break;
                } catch (Exception e) {
                    rvClass = rvClass.getSuperclass();
                }
            }
            // The observer is unregistered only when the field held an AdapterDataObserver, and
            // the RecyclerView reference is dropped either way.
            if (mObserver instanceof RecyclerView.AdapterDataObserver) {
                mObservable.unregisterObserver((RecyclerView.AdapterDataObserver) mObserver);
            }
            recyclerView = null;
        }

        // Runs even when no RecyclerView was set, undoing the registration made by the
        // constructor.
        FileCatalog.getInstance().listeners.remove(this);
    }

    public static RequestOptions buildImageOptions(FileInfo item) {
        RequestOptions options = new RequestOptions();

        // Images, videos and APKs get their own placeholder drawable; other categories load with
        // none.
        FileType category = item.fileType;
        if (category == FileType.IMAGE) {
            options.placeholder(R.drawable.ic_img_default);
        } else if (category == FileType.VIDEO) {
            options.placeholder(R.drawable.ic_video_default);
        } else if (category == FileType.APK) {
            options.placeholder(R.drawable.ic_file_apk);
        }
        // DATA caches the source data rather than the transformed result, and the thumbnail is
        // center-cropped before its corners are rounded with a 20 pixel radius.
        options.diskCacheStrategy(DiskCacheStrategy.DATA);
        options.transform(new Transformation[]{new CenterCrop(), new RoundedCorners(20)});
        return options;
    }

    /**
     * Only TYPE_APK gets a default drawable.
     */
    public static RequestOptions buildIconOptions(int fileType) {
        final RequestOptions iconOpts = new RequestOptions();
        if (fileType == FileTypes.TYPE_APK) {
            iconOpts.placeholder(R.drawable.ic_file_apk);
        }

        iconOpts.diskCacheStrategy(DiskCacheStrategy.DATA);
        iconOpts.transform(new Transformation[]{new CenterCrop(), new RoundedCorners(20)});
        return iconOpts;
    }

    public static class PlaceholderHolder extends RecyclerView.ViewHolder {
        public PlaceholderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Returns the index of the first entry whose unique name equals the file's, or -1 for a null
     * file, an empty list or no match; for example, B in [A, B, B] gives 1.
     */
    public int indexOfItem(FileInfo file, final List<? extends FileInfo> currentItems) {
        if ((file == null) || (currentItems.size() == 0)) return -1;
        for (int i = 0; i < currentItems.size(); i++) {
            if (file.getUniqueName().equals(currentItems.get(i).getUniqueName())) {
                return i;
            }
        }
        return -1;
    }

}
