/*
 * Drives a RecyclerView of transfer rows: title rows, location rows, file rows with a circular
 * progress bar, and single-image rows, picked by each FileTask's type (0 to 3). onCreateViewHolder
 * inflates a layout per type, and onBindViewHolder sets headings and click listeners.
 * onViewAttachedToWindow draws thumbnails and progress from the stored task state. Transfer events
 * (started, progress, finished, failed, canceled) find the row with findPosition, update its
 * FileTask in transferItems, and repaint the holder only when getCachedHolder returns one, so
 * state outlives views that are off screen. File rows keep progress as given, while image rows
 * keep the remaining share, 100 minus progress.
 */
package app.filetransfer.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvelio.sender.filetransfer.sharefile.R;
import com.lorvelio.sender.filetransfer.sharefile.app_data.ui.view.customview.CircleProgressBar;

import app.filetransfer.install.ApkInstaller;
import app.filetransfer.type.FileType;
import app.filetransfer.util.FileTask;
import app.filetransfer.util.FileTypes;
import app.log.Logger;
import app.share.model.AppFileInfo;
import app.share.model.DocumentFileInfo;
import app.share.model.FileInfo;
import app.transfer.holder.ImageHolder;
import app.transfer.holder.LocationHolder;
import app.transfer.holder.TitleHolder;
import app.transfer.holder.TransferHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class TransRecyclerAdapter extends FileListAdapter<RecyclerView.ViewHolder> {

    private static final String TAG = "BaseTransRecyclerAdapter";

    /**
     * Used for Glide requests, inflation and string lookups without a null check, so it must be
     * set before rows are bound or transfer events arrive.
     */
    public Context context;

    /**
     * One FileTask per adapter position; the index here is the position used by findPosition,
     * getCachedHolder, getItemViewType and onViewAttachedToWindow.
     */
    public List<FileTask> transferItems = new ArrayList<>();

    /**
     * Paints a file row from its task and file: thumbnail, name, size, button text, and the
     * progress bar's visibility and status. Any null argument leaves the row untouched. It is
     * called from onViewAttachedToWindow and notifyTransFinished, so the row it draws depends only
     * on the task and file passed in.
     */
    public final void bindTransferView(TransferHolder fileItemHolder, FileTask fileTaskItem, FileInfo fileInfo) {
        if (fileItemHolder == null) return;
        if (fileTaskItem == null) return;
        if (fileInfo == null) return;
        // An empty directory has nothing to transfer, so its task is marked Finish here, which
        // lets the operate button show below when depth isn't 1.
        if (fileInfo.isDirectory && fileInfo.size == 0) {
            fileTaskItem.status = CircleProgressBar.Status.Finish;
        }

        // show thumbnail/icon, chosen by the ordinal of the file category
        switch (fileInfo.fileType.ordinal()) {
            // Ordinals without a case, such as 1, leave lineImage showing whatever it had before.
            case 0:
                // app preload icon
                Drawable icon = null;
                if (fileInfo instanceof AppFileInfo) {
                    icon = ((AppFileInfo) fileInfo).icon;
                }
                RequestBuilder thumbnailRequest;
                // With a preloaded drawable it is set as the request's model directly; without
                // one, the request loads getSourceName with the image options instead.
                if (icon != null) {
                    thumbnailRequest = Glide.with(context)
                            .asDrawable();
                    // use the preloaded drawable as the request's model
                    thumbnailRequest.model = icon;
                    thumbnailRequest.isModelSet = true;
                } else {
                    thumbnailRequest = Glide.with(context)
                            .load(fileInfo.getSourceName())
                            .apply(buildImageOptions(fileInfo));
                }
                // thumbnail(0.1f) makes Glide show a tenth-size load first while the full image
                // loads.
                thumbnailRequest.thumbnail(0.1f);
                thumbnailRequest.into(fileItemHolder.lineImage);

                break;
            case 2:
                // Previewed from the path built by getFilePath, with the same image options as
                // other previews.
                thumbnailRequest = Glide.with(context)
                        .load(getFilePath(fileInfo))
                        .apply(buildImageOptions(fileInfo));
                thumbnailRequest.thumbnail(0.1f);
                thumbnailRequest.into(fileItemHolder.lineImage);
                break;
            case 3:
                // music default icon
                thumbnailRequest = Glide.with(context)
                        .load(Integer.valueOf(R.drawable.ic_music_default));
                thumbnailRequest.thumbnail(0.1f);
                thumbnailRequest.into(fileItemHolder.lineImage);
                break;
            case 4:
                if (fileInfo instanceof DocumentFileInfo) {
                    DocumentFileInfo document = ((DocumentFileInfo) fileInfo);
                    switch (FileTypes.getTypeCode(document.path, false)) {
                        case FileTypes.TYPE_APK:
                            // load the archive icon once and keep it on the item
                            if (document.icon == null) {
                                // The archive icon is read only while document.icon is null, so
                                // later binds of the same item reuse the stored drawable.
                                document.icon = ApkInstaller.getInstance().getArchiveIcon(fileInfo.path);
                            }
                            thumbnailRequest = Glide.with(context)
                                    .load(document.icon)
                                    .apply(buildIconOptions(6));
                            thumbnailRequest.into(fileItemHolder.lineImage);
                            break;
                        case FileTypes.TYPE_PHOTO:
                        case FileTypes.TYPE_VIDEO:
                            // preview of the document itself
                            thumbnailRequest = Glide.with(context)
                                    .load(getFilePath(document))
                                    .apply(buildImageOptions(document));
                            thumbnailRequest.thumbnail(0.1f);
                            thumbnailRequest.into(fileItemHolder.lineImage);
                            break;
                        default:
                            // file drawable icon
                            int iconRes = FileTypes.getIconRes(document.path, document.isDirectory);
                            fileItemHolder.lineImage.setImageResource(iconRes);
                            break;
                    }
                }
                break;
            default:
                break;
        }

        fileItemHolder.name.setText(fileInfo.getDisplayName());
        fileItemHolder.size.setText(fileInfo.getFormattedSize());
        fileItemHolder.operateButton.setText(getStatusText(context, fileInfo));

        // A selected task hides both button and progress; notifyTransFinished sets selected for
        // installed special apps.
        if (fileTaskItem.selected) {
            fileItemHolder.operateButton.setVisibility(View.GONE);
            fileItemHolder.progress.setVisibility(View.GONE);
        } else {

            fileItemHolder.progress.setProgress(fileTaskItem.progress);
            // Worked cases: Finish at depth 0 shows the button and hides progress; Loading at any
            // depth makes the button INVISIBLE, still taking space, and shows progress; Finish at
            // depth 1 also shows progress, since showButton is false and the status isn't Cancel.
            boolean showButton = fileInfo.depth != 1
                    && fileTaskItem.status == CircleProgressBar.Status.Finish;
            fileItemHolder.operateButton.setVisibility(showButton ? View.VISIBLE : View.INVISIBLE);

            boolean showProgress = !showButton
                    && fileTaskItem.status != CircleProgressBar.Status.Cancel;
            fileItemHolder.progress.setVisibility(showProgress ? View.VISIBLE : View.GONE);

            // Cancel overrides the size text set above with the cancel string, and hides the
            // progress bar.
            if (fileTaskItem.status == CircleProgressBar.Status.Cancel) {
                fileItemHolder.progress.setVisibility(View.GONE);
                fileItemHolder.size.setText(R.string.transfer_cancel);
            }
            fileItemHolder.progress.setStatus(fileTaskItem.status);
        }
    }

    /**
     * Finds the row for fileInfo and marks it done; a file not in transferItems (pos -1) is
     * ignored. Task state is updated even when no holder of the matching kind is cached, and
     * onViewAttachedToWindow then paints it when the row appears.
     */
    public void notifyTransFinished(FileInfo fileInfo) {
        Logger.debug(TAG, "notifyTransFinished " + fileInfo.getDisplayName() + " path " + fileInfo.path);
        int pos = findPosition(fileInfo);
        if (pos >= 0) {
            FileTask task = transferItems.get(pos);
            RecyclerView.ViewHolder holder = getCachedHolder(pos);
            switch (task.type) {
                case 2:
                    task.status = CircleProgressBar.Status.Finish;
                    task.maxProgress = 100;
                    if (task.item != null) {
                        // An installed special app becomes selected, which makes bindTransferView
                        // hide its button and progress.
                        task.selected = isSpecialApp(task.item);
                    }
                    if (holder instanceof TransferHolder) {
                        bindTransferView((TransferHolder) holder, task, task.item);
                    }
                    break;
                case 3:
                    // Image rows store the remaining share, so 0 means nothing left; the preview
                    // is then reloaded from the file path.
                    task.maxProgress = 0;
                    if (holder instanceof ImageHolder) {
                        ImageHolder imageHolder = (ImageHolder) holder;
                        imageHolder.progress.setProgress(0);
                        RequestBuilder loader = Glide.with(context)
                                .load(getFilePath(task.item)).apply(buildImageOptions(task.item));
                        loader.thumbnail(0.1f);
                        loader.into(imageHolder.preview);
                    }
                    break;
            }
        }
    }

    /**
     * Only file rows (type 2) react: the status becomes Cancel so a later bindTransferView shows
     * the cancel text, and a cached holder is updated at once when its progress and size views
     * exist.
     */
    public void notifyTransCanceled(FileInfo fileInfo) {
        int pos = findPosition(fileInfo);
        if (pos >= 0) {
            FileTask task = transferItems.get(pos);
            RecyclerView.ViewHolder holder = getCachedHolder(pos);
            Logger.debug(TAG, "notifyCanceled " + pos + " status " + task.status);
            switch (task.type) {
                case 2:
                    task.status = CircleProgressBar.Status.Cancel;
                    if (holder instanceof TransferHolder) {
                        TransferHolder transferHolder = (TransferHolder) holder;
                        if (transferHolder.progress != null
                                && transferHolder.size != null) {
                            transferHolder.progress.setVisibility(View.GONE);
                            transferHolder.size.setText(R.string.transfer_cancel);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Only depth-0 items can match. The first listed package that equals the item's package
     * decides the result through its install state. With an empty excludedPackages list this
     * returns false. item must be non-null.
     */
    public final boolean isSpecialApp(FileInfo item) {
        // packageName doesn't depend on i: an APK-typed AppFileInfo supplies it directly, anything
        // else has it read from the archive at item.path.
        for (int i = 0; i < excludedPackages.length; i++) {
            String packageName = null;
            if (item.fileType == FileType.APK && item instanceof AppFileInfo) {
                packageName = ((AppFileInfo) item).packageName;
            } else {
                packageName = ApkInstaller.getInstance().getArchivePackageName(item.path);
            }
            Logger.debug(TAG, "isSpacialApp " + packageName + " spacialApps[i] " + excludedPackages[i] + " type " + item.depth + " path " + item.path);
            if (excludedPackages[i].equals(packageName) && item.depth == 0) {
                // The first matching entry decides, so a listed package that is not installed
                // returns false without checking later entries.
                return ApkInstaller.getInstance().isPackageInstalled(packageName);
            }
        }
        return false;
    }

    /**
     * Rows are matched by getNameWithAddedTime, and the first match wins, so duplicate keys always
     * resolve to the earlier row. A null key on finfo yields -1. finfo itself must be non-null.
     */
    public int findPosition(FileInfo finfo) {
        for (int i = 0; i < transferItems.size(); i++) {
            FileTask task = transferItems.get(i);
            if (task != null && task.item != null && finfo.getNameWithAddedTime() != null && finfo.getNameWithAddedTime().equals(task.item.getNameWithAddedTime())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Appends the tasks, reports their range, then scrolls to the last row. The offset is taken
     * after addAll, so it uses the new size: with 5 rows and 3 new tasks, size is 8, firstPos is 8
     * - 3 = 5, and rows 5 to 7 are reported. An empty list reports a range of 0. recyclerView must
     * already be set.
     */
    public void addItems(List<FileTask> transferTasks) {
        transferItems.addAll(transferTasks);
        int firstPos = transferItems.size() - transferTasks.size();
        mObservable.notifyItemRangeChanged(firstPos, transferTasks.size());
        recyclerView.scrollToPosition(getItemCount() - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only text and listeners are set here; thumbnails and progress for types 2 and 3 are
        // drawn in onViewAttachedToWindow.
        FileTask item = transferItems.get(position);
        switch (item.type) {
            // Direction 0 picks the receive-from text, and any other direction picks send-to;
            // item.path fills the format argument.
            case 0:
                TitleHolder textHolder = (TitleHolder) holder;
                String title;
                if (item.direction == 0) {
                    title = String.format(context.getString(R.string.receive_from), item.path);
                } else {
                    title = String.format(context.getString(R.string.send_to), item.path);
                }
                Logger.debug(TAG, "onBindViewHolder isSend " + item + " name " + item.path + " name " + title);
                textHolder.title.setText(title);
                break;
            case 1:
                LocationHolder fileHolder = (LocationHolder) holder;
                if (item.items == null || fileHolder == null) {
                    break;
                }
                // The divider line shows on every location row except the one at position 0.
                if (position == 0) {
                    fileHolder.line.setVisibility(View.GONE);
                } else {
                    fileHolder.line.setVisibility(View.VISIBLE);
                }
                // typeIndex indexes array_file_type and must lie within that array's bounds.
                String typ = context.getResources().getStringArray(R.array.array_file_type)[item.typeIndex];
                // Example: with 3 files the title is the type name followed by " (3)".
                String typeTitle = typ + " (" + item.items.size() + ")";
                fileHolder.title.setText(typeTitle);

                // The location line appears only for direction 0, built as internal_storage + "/" +
                // the first item's relative folder and placed into file_location.
                boolean isExternal = item.direction == 0;

                if (!isExternal) {
                    fileHolder.location.setVisibility(View.INVISIBLE);
                } else if (item.items != null && !item.items.isEmpty()) {
                    FileInfo firstItem = item.items.get(0);
                    String myPhone = context.getString(R.string.internal_storage);
                    String loca = context.getResources().getString(R.string.file_location);
                    String path = myPhone + "/" + getRelativeFolder(firstItem);
                    path = String.format(loca, path);
                    fileHolder.location.setText(path);
                    fileHolder.location.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                TransferHolder dataHolder = (TransferHolder) holder;
                if (item.item != null) {
                    FileInfo fileInfo = item.item;
                    // A new listener is set on every bind, so a recycled holder always acts on the
                    // file of its current row.
                    dataHolder.operateButton.setOnClickListener(new ItemClickListener(this, fileInfo));
                }
                break;
            case 3:
                ImageHolder imageHolder = (ImageHolder) holder;
                if (item.item != null) {
                    FileInfo fileInfo = item.item;
                    // The photo listener also gets the task, in addition to the adapter and the
                    // file.
                    imageHolder.preview.setOnClickListener(new PhotoClickListener(this, fileInfo, item));
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        FileTask item = transferItems.get(position);
        // The task type doubles as the view type, so onCreateViewHolder receives 0 to 3 for the
        // known row kinds.
        return item.type;
    }

    @Override
    public int getItemCount() {
        return transferItems.size();
    }

    @SuppressLint("WrongConstant")
    public void refreshSpecialApps() {
        for (int i = 0; i < transferItems.size(); i++) {
            FileTask task = transferItems.get(i);
            RecyclerView.ViewHolder holder = getCachedHolder(i);
            if (holder != null && task.type == 2) {
                if (holder instanceof TransferHolder) {
                    TransferHolder transferHolder = (TransferHolder) holder;
                    FileInfo fileInfo = task.item;
                    if (fileInfo != null) {
                        if (isSpecialApp(fileInfo)) {
                            transferHolder.operateButton.setVisibility(View.GONE);
                        }
                        transferHolder.operateButton.setText(getStatusText(context, fileInfo));
                    }
                }
            }
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The adapter position indexes transferItems and must be within its bounds.
        int pos = holder.getAdapterPosition();
        FileTask task = transferItems.get(pos);
        if (task == null) return;

        Logger.debug(TAG, "onViewAttachedToWindow " + pos + " status " + task.status + " progress " + task.maxProgress + " file "
                + task.progress);
        // Attaching repaints from stored state: file rows go through bindTransferView, and image
        // rows reload the preview and show maxProgress, which holds the remaining share.
        switch (task.type) {
            case 2:
                if (holder instanceof TransferHolder) {
                    bindTransferView((TransferHolder) holder, task, task.item);
                }
                break;
            case 3:
                if (holder instanceof ImageHolder) {
                    ImageHolder imageHolder = (ImageHolder) holder;
                    RequestBuilder iconLoader = Glide.with(context)
                            .load(getFilePath(task.item)).apply(buildImageOptions(task.item));
                    iconLoader.thumbnail(0.1f);
                    iconLoader.into(imageHolder.preview);

                    imageHolder.progress.setVisibility(View.VISIBLE);
                    imageHolder.progress.setProgress(task.maxProgress);
                    imageHolder.progress.setProgress(task.maxProgress);
                }
                break;
        }
    }

    /**
     * progress is taken on a 0 to 100 scale, as the image case subtracts it from 100. Files not
     * found are ignored.
     */
    public void updateProgress(FileInfo fileInfo, int progress) {
        int pos = findPosition(fileInfo);
        if (pos >= 0) {
            FileTask task = transferItems.get(pos);
            RecyclerView.ViewHolder holder = getCachedHolder(pos);
            Logger.debug(TAG, "updateProgress " + pos + " status " + task.status
                    + " progress " + progress + " holder " + holder);
            switch (task.type) {
                case 2:
                    // File rows move to Loading and keep progress as given, both on the task and
                    // on a cached holder.
                    task.status = CircleProgressBar.Status.Loading;
                    task.progress = progress;
                    if (holder instanceof TransferHolder) {
                        TransferHolder secondaryHolder = (TransferHolder) holder;
                        secondaryHolder.progress.setStatus(CircleProgressBar.Status.Loading);
                        secondaryHolder.progress.setProgress(progress);
                    }
                    break;
                case 3:
                    // max - loading
                    task.maxProgress = 100 - progress;
                    if (holder instanceof ImageHolder) {
                        ImageHolder imageHolder = (ImageHolder) holder;
                        imageHolder.progress.setProgress(100 - progress);
                    }
                    break;
            }
        }
    }

    /**
     * File rows move to Error; image rows are set to 100 remaining, the same value
     * notifyTransStarted sets.
     */
    public void notifyTransFailed(FileInfo fileInfo) {
        int pos = findPosition(fileInfo);
        if (pos >= 0) {
            FileTask task = transferItems.get(pos);
            RecyclerView.ViewHolder holder = getCachedHolder(pos);
            Logger.debug(TAG, "notifyTransFailed " + pos + " status " + task.status + " holder " + holder);
            switch (task.type) {
                case 2:
                    task.status = CircleProgressBar.Status.Error;
                    if (holder instanceof TransferHolder) {
                        TransferHolder secondaryHolder = (TransferHolder) holder;
                        secondaryHolder.progress.setStatus(CircleProgressBar.Status.Error);
                    }
                    break;
                case 3:
                    task.maxProgress = 100;
                    if (holder instanceof ImageHolder) {
                        ImageHolder imageHolder = (ImageHolder) holder;
                        imageHolder.progress.setProgress(100);
                    }
                    break;
            }
        }
    }

    public void notifyTransStarted(FileInfo fileInfo) {
        int pos = findPosition(fileInfo);
        if (pos >= 0) {
            FileTask task = transferItems.get(pos);
            RecyclerView.ViewHolder holder = getCachedHolder(pos);
            Logger.debug(TAG, "notifyTransStarted " + pos + " status " + task.status
                    + " key " + fileInfo.getNameWithAddedTime() + " fileId " + fileInfo.fileId);
            // Every row found is set to Loading before the switch, including types other than 2
            // and 3.
            task.status = CircleProgressBar.Status.Loading;
            switch (task.type) {
                case 2:
                    // A started file row begins again from 0, so earlier progress from a previous
                    // attempt is dropped.
                    task.progress = 0;
                    if (holder instanceof TransferHolder) {
                        ((TransferHolder) holder).progress.setStatus(CircleProgressBar.Status.Loading);
                    }
                    break;
                case 3:
                    // 100 remaining means none of the image is done yet, matching the count-down
                    // that updateProgress applies.
                    task.maxProgress = 100;
                    if (holder instanceof ImageHolder) {
                        ImageHolder imageHolder = (ImageHolder) holder;
                        imageHolder.progress.setProgress(100);
                    }
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types outside 0 to 3 leave holder null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                // Title rows inflate with the parent's context; the other kinds use the adapter's
                // context field.
                holder = new TitleHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_transfer_title, parent, false));
                break;
            case 1:
                holder = new LocationHolder(LayoutInflater.from(context)
                        .inflate(R.layout.item_transfer_recycle, parent, false));
                break;
            case 2:
                holder = new TransferHolder(LayoutInflater.from(context)
                        .inflate(R.layout.item_transfer_file, parent, false));
                break;
            case 3:
                holder = new ImageHolder(LayoutInflater.from(context)
                        .inflate(R.layout.item_transfer_single_img, parent, false));
                break;
        }
        return holder;
    }
}
