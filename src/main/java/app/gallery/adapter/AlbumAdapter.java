/*
 * Supplies the album grid's data and cell holders, and turns taps on photo cells into changes on
 * the hosting AlbumFragment. SectionAdapter lays out the rows and creates and binds these holders;
 * the holders only find their views and handle input. A thumbnail tap opens the preview activity
 * with the fragment's whole files list. A checkbox tap or a thumbnail long press adds or removes
 * that file in the fragment's selectedFiles, then redraws the fragment's count text and its send
 * and delete buttons. Both paths reach the fragment through callback and index files with the
 * holder's position.
 */
package app.gallery.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.grid.SpanMarker;
import app.camera.ui.AlbumFragment;
import app.crash.Logger;
import app.media.scan.MediaAlbum;

import com.lantevan.paipai.R;
import com.lantevan.paipai.act.PhotoesViewActivity;

import java.util.List;

/************************************************************/
//********************RecyclerView的adapter*******************
/************************************************************/
public class AlbumAdapter extends SectionAdapter<AlbumAdapter.HeaderHolder, AlbumAdapter.PhotoHolder, AlbumAdapter.FooterHolder> {
	public Context context;
	/**
	 * Albums to show, in order. SectionAdapter.rebuildPositions turns them into header, item and
	 * footer rows, so any change must be followed by a notify call to rebuild them.
	 */
	public List<MediaAlbum> groups;
	public String tag = "AlbumAdapter";
	/**
	 * When set, this must be an AlbumFragment: the handlers cast it and read files,
	 * selectedFiles and the selection views. While it is null, taps only log.
	 */
	public SpanMarker callback;
	
	/**
	 * The SectionAdapter constructor runs before these fields are set, so row positions are built
	 * later, when the adapter is attached or notified.
	 */
	public AlbumAdapter(Context context, List<MediaAlbum> groups) {
		this.context = context;
		this.groups = groups;
	}
		
	/**
	 * One grid cell. position is used as an index into the fragment's files. The logged
	 * getAdapterPosition also counts headers and footers, so the two can differ.
	 */
	public class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
		public int position;
		public ImageView thumbView;
		public TextView durationView;
		public CheckBox checkBox;

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.item_iv://点击一般在预览界面打开
					if(callback!=null) {
						AlbumFragment fragment = (AlbumFragment) callback;
						// The whole files list goes with the tapped index so the preview
						// opens at that file.
						Intent intent = new Intent().setClass(fragment.getContext(), PhotoesViewActivity.class);
						intent.putExtra("view", 2);
						intent.putExtra("refresh", 321);
						intent.putExtra("position", position);
						intent.putParcelableArrayListExtra("vfiles", fragment.files);
						fragment.startActivity(intent);
					}
					Logger.error(tag, "image item :" + this.getAdapterPosition());
					break;

				case R.id.cb_item:
					if(callback!=null) {
						AlbumFragment fragment = (AlbumFragment) callback;
						// A CheckBox flips its state before calling its click listener, so
						// isChecked here is already the new state.
						if (((CheckBox) view).isChecked()) {
							fragment.selectedFiles.add(fragment.files.get(position));
						} else {
							fragment.selectedFiles.remove(fragment.files.get(position));
						}
						// Example: with fileCount 12 and three files selected, the text is the
						// files_number string, then 12 / 3. With none selected, the / part is
						// dropped.
						fragment.countView.setText(fragment.getString(R.string.files_number) + fragment.fileCount
								+ (fragment.selectedFiles.size() > 0 ? " / " + fragment.selectedFiles.size() : ""));
						// Send and delete show only while at least one file is selected.
						fragment.sendButton.setVisibility(fragment.selectedFiles.size() > 0 ? View.VISIBLE : View.GONE);
						fragment.deleteButton.setVisibility(fragment.selectedFiles.size() <= 0 ? View.GONE : View.VISIBLE);
					}
					Logger.error(tag, "checkbox item :" + this.getAdapterPosition());
					break;
			}
		}
		
		@Override
		public boolean onLongClick(View view) {
			switch (view.getId()) {
				case R.id.item_iv:
					if(callback!=null) {
						AlbumFragment fragment = (AlbumFragment) callback;
						// setChecked does not fire the click listener, so the list is updated here
						// and the box is set to match. The next tap on the box then sees the same
						// state.
						if (!checkBox.isChecked()) {
							fragment.selectedFiles.add(fragment.files.get(position));
							checkBox.setChecked(true);
						} else {
							fragment.selectedFiles.remove(fragment.files.get(position));
							checkBox.setChecked(false);
						}
						fragment.countView.setText(fragment.getString(R.string.files_number) + fragment.fileCount
								+ (fragment.selectedFiles.size() > 0 ? " / " + fragment.selectedFiles.size() : ""));
						fragment.sendButton.setVisibility(fragment.selectedFiles.size() > 0 ? View.VISIBLE : View.GONE);
						fragment.deleteButton.setVisibility(fragment.selectedFiles.size() > 0 ? View.VISIBLE : View.GONE);
					}
					 break;
			}
			// Returning true consumes the long press, so lifting the finger delivers no click.
			return true;
		} 
		
		/**
		 * The thumbnail takes both taps and long presses; the checkbox takes only taps.
		 */
		public PhotoHolder(@NonNull View itemView) {
			super(itemView);
			this.thumbView = itemView.findViewById(R.id.item_iv);
			this.durationView = itemView.findViewById(R.id.tv_duration);
			this.checkBox = itemView.findViewById(R.id.cb_item);
			
			this.thumbView.setOnClickListener(this);
			this.thumbView.setOnLongClickListener(this);
			this.checkBox.setOnClickListener(this);
		}	
	}
	
	
	/**
	 * 头部
	 */
	public class HeaderHolder extends RecyclerView.ViewHolder{

		/**
		 * Filled by SectionAdapter.onBindViewHolder with the album name and its image and video
		 * counts.
		 */
		public TextView titleView;
		public TextView counterView;
		
		public HeaderHolder(@NonNull View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.item_header_title);
			counterView = itemView.findViewById(R.id.item_header_counter);

		}
	}

	/**
	 * 尾部
	 */
	public class FooterHolder extends RecyclerView.ViewHolder{
		public TextView titleView;

		public FooterHolder(@NonNull View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.item_footer_title);
		}
	}

		
}
