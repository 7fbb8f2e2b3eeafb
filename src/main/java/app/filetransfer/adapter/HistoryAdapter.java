/*
 * Shows transfer history as a RecyclerView list that mixes four row kinds, picked by each
 * FileTask's type: receive headers, group titles, file rows and image tiles. Selection lives in a
 * boolean checked array that runs parallel to the rows. A group title sits just before its
 * children, so a group's child rows start at title+1 and run for items.size() rows. Click
 * listeners built in onBindViewHolder write to checked and push the matching FileInfo into the
 * shared FileListCache, which then notifies its listeners. This adapter is one of those listeners,
 * so onItemsAdded re-derives the title checkboxes from their children.
 */
package app.filetransfer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvelio.sender.filetransfer.sharefile.R;

import app.files.list.FileListCache;
import app.filetransfer.adapter2.FileListAdapter;
import app.filetransfer.install.ApkInstaller;
import app.filetransfer.open.FileOpener;
import app.filetransfer.type.FileType;
import app.filetransfer.util.FileTask;
import app.filetransfer.util.FileTypes;
import app.log.Logger;
import app.share.model.AppFileInfo;
import app.share.model.AudioFileInfo;
import app.share.model.DocumentFileInfo;
import app.share.model.FileInfo;
import app.share.model.VideoFileInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends FileListAdapter<HistoryAdapter.ReceiveHolder>
		implements FileListCache.ItemsListener {

	/**
	 * The adapter's own copy of the rows; checked is sized from it once, in the constructor, so
	 * the two must keep the same length.
	 */
	public List<FileTask> items;
	public Context context;
	
	public HistoryAdapter(Context context, List<FileTask> items, RecyclerView rv) {
		super();
		// Copying into a new list means later changes to the caller's list do not add, drop or
		// reorder rows here.
		this.items = new ArrayList<>();
		this.items.addAll(items);
		this.context = context;
		recyclerView = rv;
		checked = new boolean[this.items.size()];
		// Registering with the cache means any notification the cache sends to its listeners
		// reaches onItemsAdded.
		FileListCache.getInstance().listeners.add(this);
	}

	@Override
	public int getItemViewType(int position) {
		// The view type is the task's type field, so onCreateViewHolder and onBindViewHolder
		// switch on the same codes 0 to 3.
		return items.get(position).type;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		switch (viewType) {
		case 0:
			return new ReceiveHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_recycle, parent, false));
		case 1:
			return new TitleHolder(LayoutInflater.from(context).inflate(R.layout.item_history_tite, parent, false));
		case 2:
			return new TransferHolder(LayoutInflater.from(context).inflate(R.layout.item_history_file, parent, false));
		case 3:
			return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.item_date_single_img, parent, false));
		}
		return null;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final FileTask task = items.get(position);
		FileInfo item;
		switch (task.type) {
		case 0:
			ReceiveHolder receiveHolder = (ReceiveHolder) holder;
			receiveHolder.timeText.setText(task.path);
			receiveHolder.nameText.setText(context.getResources().getString(R.string.receive_from, task.name));
			break;
		case 1:
			TitleHolder titleHolder = (TitleHolder) holder;
			// typeIndex indexes the file-type name array and must be within its bounds.
			final String title = context.getResources().getStringArray(R.array.array_file_type)[task.typeIndex];
			titleHolder.titleText.setText(title + " (" + task.items.size() + ")");
			String internal_storage = context.getString(R.string.internal_storage);
			String file_location = context.getResources().getString(R.string.file_location);
			// The folder name comes from the first child, so a title task needs at least one item.
			titleHolder.locationText.setText(String.format(file_location, internal_storage + "/" + getRelativeFolder(task.items.get(0))));
			// A new listener is built on each bind and captures this position and task, so it
			// always acts on the row the holder shows now.
			titleHolder.allCheckBox.setOnClickListener(new GroupCheckListener(this, position, titleHolder, task));
			// In selection mode the location text is hidden but keeps its space (INVISIBLE) and
			// the select-all box appears; outside it the box is GONE.
			titleHolder.locationText.setVisibility(selectable ? View.INVISIBLE : View.VISIBLE);
			titleHolder.allCheckBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
			// The title's flag is recomputed from its children on every bind, so the title box
			// matches them even after they were changed one by one.
			checked[position] = isGroupSelected(task, position);
			titleHolder.allCheckBox.setChecked(checked[position]);
			break;
		case 2:
			TransferHolder transferHolder = (TransferHolder) holder;
			item = task.item;
			if (item != null) {
				// The preview source is picked by the ordinal of the item's file type.
				switch (item.fileType.ordinal()) {
				case 0:
					// An AppFileInfo that carries an icon drawable uses that drawable directly as
					// the Glide model; otherwise the source name is loaded with icon options 6.
					Drawable icon = item instanceof AppFileInfo ? (
							(AppFileInfo) item).icon : null;
					if (icon != null) {
						RequestBuilder request = Glide.with(context).asDrawable();
						request.model = icon;
						request.isModelSet = true;
						request.thumbnail(0.1f);
						request.into(transferHolder.linePreview);
					} else {
						RequestBuilder request = Glide.with(context)
								.load((Object) item.getSourceName())
								.apply(buildIconOptions(6));
						request.thumbnail(0.1f);
						request.into(transferHolder.linePreview);
					}
					break;
				case 2: {
					RequestBuilder request = Glide.with(context)
							.load((Object) getFilePath(item))
							.apply(buildImageOptions(item));
					request.thumbnail(0.1f);
					request.into(transferHolder.linePreview);
					break;
				}
				case 3: {
					RequestBuilder request = Glide.with(context)
							.load((Object) Integer.valueOf(R.drawable.ic_music_default));
					request.thumbnail(0.1f);
					request.into(transferHolder.linePreview);
					break;
				}
				case 4:
					if (item instanceof DocumentFileInfo) {
						DocumentFileInfo docFile = (DocumentFileInfo) item;
						int type = FileTypes.getTypeCode(docFile.path, false);
						switch (type) {
						case FileTypes.TYPE_APK:
							// A stored icon is reused, so the archive is read only while
							// docFile.icon is still null, and a non-null result sticks to the
							// item.
							if (docFile.icon == null) {
								docFile.icon = ApkInstaller.getInstance().getArchiveIcon(item.path);
							}
							Glide.with(context)
									.load(docFile.icon)
									.apply(buildIconOptions(type))
									.into(transferHolder.linePreview);
							break;
						case FileTypes.TYPE_PHOTO:
						case FileTypes.TYPE_VIDEO:
							RequestBuilder request = Glide.with(context)
									.load((Object) getFilePath(docFile))
									.apply(buildImageOptions(docFile));
							request.thumbnail(0.1f);
							request.into(transferHolder.linePreview);
							break;
						default:
							// Every other type code gets a fixed icon resource, chosen from the
							// path and the directory flag.
							transferHolder.linePreview.setImageResource(FileTypes.getIconRes(docFile.path, docFile.isDirectory));
							break;
						}
					}
					break;
				}
				transferHolder.nameText.setText(item.getDisplayName());
				transferHolder.sizeText.setText(item.getFormattedSize());
				transferHolder.operateButton.setText(getStatusText(context, item));
				transferHolder.operateButton.setOnClickListener(new OpenClickListener(this, item));
				transferHolder.checkBox.setOnClickListener(new TransferCheckListener(this, position, transferHolder, item));
				transferHolder.checkBox.setChecked(checked[position]);
				// The open button is hidden in selection mode or when isSpecialApp matches the
				// item; INVISIBLE keeps the row's layout the same.
				boolean hideButton = selectable || isSpecialApp(item);
				transferHolder.operateButton.setVisibility(hideButton ? View.INVISIBLE : View.VISIBLE);
				transferHolder.checkBox.setVisibility(selectable ? View.VISIBLE : View.INVISIBLE);
				transferHolder.transferRow.setOnClickListener(new TransferRowListener(this, position, transferHolder, item));
				// Only audio and video items show a duration label, formatted from durationMs.
				if (item instanceof AudioFileInfo || item instanceof VideoFileInfo) {
					transferHolder.imageLabel.setVisibility(View.VISIBLE);
					transferHolder.imageLabel.setText(FileOpener.formatDuration(item.durationMs));
				} else {
					transferHolder.imageLabel.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case 3:
			ImageHolder imageHolder = (ImageHolder) holder;
			item = task.item;
			if (item != null) {
				RequestBuilder request = Glide.with(context)
						.load((Object) getFilePath(item))
						.apply(buildImageOptions(item));
				request.thumbnail(0.1f);
				request.into(imageHolder.preview);
				// Outside selection mode, image tiles remove the checkbox entirely (GONE).
				imageHolder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
				imageHolder.checkBox.setOnClickListener(new ImageCheckListener(this, position, imageHolder, item));
				imageHolder.checkBox.setChecked(checked[position]);
				// Tapping the picture opens the file; only the checkbox changes the selection.
				imageHolder.preview.setOnClickListener(new PhotoClickListener(this, item));
			}
			break;
		}
	}

	/**
	 * Adds or removes one file in the shared cache and then notifies every cache listener. Because
	 * this adapter is one of them, group title boxes refresh as well. The checkbox and row
	 * listeners call this after they have set checked.
	 */
	public void updateSelection(boolean isSelect, FileInfo item) {
		if (isSelect) {
			FileListCache cache = FileListCache.getInstance();
			cache.items.add(item);
			if (cache.listeners.size() > 0) {
				for (FileListCache.ItemsListener listener : cache.listeners) {
					listener.onItemsAdded();
				}
			}
		} else {
			FileListCache cache = FileListCache.getInstance();
			cache.items.remove(item);
			if (cache.listeners.size() > 0) {
				for (FileListCache.ItemsListener listener : cache.listeners) {
					listener.onItemsAdded();
				}
			}
		}
	}

	/**
	 * True only when the package is in excludedPackages and isPackageInstalled reports it; an empty
	 * list gives false. APK items use their AppFileInfo package name; other items ask ApkInstaller
	 * for the one at item.path.
	 */
	public boolean isSpecialApp(FileInfo item) {
		for (int i = 0; i < excludedPackages.length; i++) {
			String pkg;
			if (item.fileType == FileType.APK && item instanceof AppFileInfo) {
				AppFileInfo appFile = (AppFileInfo) item;
				pkg = appFile.packageName;
			} else {
				pkg = ApkInstaller.getInstance()
						.getArchivePackageName(item.path);
			}
			Logger.info(
					"HistoryAdapter",
					"isSpacialApp " + pkg  + " spacialApps[i] "
							+ excludedPackages[i] + " type " + item.depth
							+ " path " + item.path + " type " + item.fileType + " pkg " + pkg);
			// The first matching entry decides the result; later entries are not compared.
			if (excludedPackages[i].equals(pkg)) {
				return ApkInstaller.getInstance().isPackageInstalled(pkg);
			}
		}
		return false;
	}

	/**
	 * Sets every row's flag to isSelect. Deselecting first empties the whole shared cache, not
	 * only this adapter's files, and notifies the listeners. Selecting adds each group's items
	 * through addItems. notifyChanged then rebinds all rows, which also recomputes the title
	 * boxes.
	 */
	public void selectAll(boolean isSelect) {
		if (!isSelect) {
			FileListCache cache = FileListCache.getInstance();
			cache.items.clear();
			if (cache.listeners.size() > 0) {
				for (FileListCache.ItemsListener listener : cache.listeners) {
					listener.onItemsAdded();
				}
			}
		}
		int position = 0;
		for (int i = 0; i < items.size(); i++) {
			FileTask task = items.get(i);
			if (isSelect && task.items != null && !task.items.isEmpty()) {
				FileListCache.getInstance().addItems(task.items);
			}
			// Every row is marked, including receive rows, which carry no file.
			checked[position] = isSelect;
			position++;
		}
		mObservable.notifyChanged();
	}

	/**
	 * True only when the group has items and all of their rows are checked; a null or empty item
	 * list gives false. Example: a title at row 2 with 2 items needs rows 3 and 4 to be checked.
	 */
	public boolean isGroupSelected(FileTask group, int position) {
		if (group.items != null && !group.items.isEmpty()) {
			int start = position + 1;
			int end = start + group.items.size();
			for (int i = start; i < end; i++) {
				if (!checked[i]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void onItemsAdded() {
		// Only title rows whose holder getCachedHolder returns are updated, by setting their boxes
		// directly instead of rebinding. Other titles get the same value from onBindViewHolder
		// when they are next bound.
		for (int i = 0; i < items.size(); i++) {
			FileTask task = items.get(i);
			RecyclerView.ViewHolder cachedHolder = getCachedHolder(i);
			if (cachedHolder != null && task.type == 1 && cachedHolder instanceof TitleHolder) {
				checked[i] = isGroupSelected(task, i);
				(((TitleHolder) cachedHolder)).allCheckBox.setChecked(checked[i]);
			}
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	/**
	 * Holder for type 0 rows: timeText shows the task's path and nameText shows the receive-from
	 * line.
	 */
	public class ReceiveHolder extends RecyclerView.ViewHolder {
		
		public TextView timeText;
		public TextView nameText;

		public ReceiveHolder(View itemView) {
			super(itemView);
			timeText = itemView.findViewById(com.karumi.dexter.R.id.time);
			nameText = itemView.findViewById(R.id.name);
		}
	}
	
	/**
	 * Holder for type 1 group titles, whose allCheckBox is wired to GroupCheckListener.
	 */
	public class TitleHolder extends RecyclerView.ViewHolder {
		
		public TextView titleText;
		public AppCompatCheckBox allCheckBox;
		public TextView locationText;
		public View divider;

		public TitleHolder(View itemView) {
			super(itemView);
			titleText = itemView.findViewById(R.id.rv_title);
			allCheckBox = itemView.findViewById(R.id.all_checkbox);
			locationText = itemView.findViewById(R.id.location);
			divider = itemView.findViewById(R.id.line);
		}
	}

	/**
	 * Holder for type 2 file rows; transferRow is the tap target for the whole row and drives
	 * TransferRowListener.
	 */
	public class TransferHolder extends RecyclerView.ViewHolder {
		
		public Button operateButton;
		public TextView imageLabel;
		public ImageView linePreview;
		public View transferRow;
		public TextView nameText;
		public TextView sizeText;
		public AppCompatCheckBox checkBox;
		public View divider;
		
		public TransferHolder(View itemView) {
			super(itemView);
			operateButton = itemView.findViewById(R.id.operate_btn);
			imageLabel = itemView.findViewById(R.id.tv_image);
			linePreview = itemView.findViewById(R.id.transfer_img_line);
			transferRow = itemView.findViewById(R.id.transfer_list);
			nameText = itemView.findViewById(R.id.transfer_name);
			sizeText = itemView.findViewById(R.id.transfer_size);
			checkBox = itemView.findViewById(R.id.transfer_checkbox);
			divider = itemView.findViewById(R.id.line);
		}
	}
	
	/**
	 * Holder for type 3 image tiles, with a preview image and a selection checkbox.
	 */
	public class ImageHolder extends RecyclerView.ViewHolder {
		
		public ImageView preview;
		public AppCompatCheckBox checkBox;

		public ImageHolder(View itemView) {
			super(itemView);
			preview = itemView.findViewById(R.id.image_preview);
			checkBox = itemView.findViewById(R.id.img_checkbox);
		}
	}
	
}
