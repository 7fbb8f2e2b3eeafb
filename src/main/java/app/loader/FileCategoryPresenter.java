/*
 * Holds a fixed array of five drawable selector resource ids, one per file category; release()
 * does nothing.
 */
package app.loader;

import ui.base.BasePresenter;

import com.lorvelio.sender.filetransfer.sharefile.R;

public class FileCategoryPresenter extends BasePresenter {
	public int[] categoryIcons = new int[]{
			R.drawable.selector_explore_files,
			R.drawable.selector_video_files,
			R.drawable.selector_app_files,
			R.drawable.selector_image_files,
			R.drawable.selector_music_files
	};


	@Override
	public void release() {

	}
}
