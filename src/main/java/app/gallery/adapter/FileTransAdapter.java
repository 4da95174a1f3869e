/*
 * Draws file-transfer rows for a list or grid built on ItemBaseAdapter, one MediaItem per row,
 * reusing inflated views through a holder kept in each view's tag. viewType decides whether a row
 * is built and which parts it shows. Each row's pause and delete buttons work through callback,
 * cast to WddFilesTransActivity. Pause tells the activity's videoRtc to change that transfer and
 * records the new state in the item's sortKey; delete opens a confirmation dialog. The holder's
 * position is reset on every getView, so button taps address the row currently shown.
 */
package app.gallery.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.camera.grid.SpanRule;
import app.crash.Logger;
import app.dialog.DialogUtil;
import app.listener.view.FileTransClickListener;
import app.listener.view.NoOpClickListener;
import app.media.scan.FileUtils;
import app.media.scan.MediaItem;

import com.lantevan.paipai.R;
import com.lantevan.paipai.act.WddFilesTransActivity;

import java.util.ArrayList;

/************************************************************/
//********************普通列表的adapter ************************
/************************************************************/
public class FileTransAdapter extends ItemBaseAdapter<MediaItem> {

	public String tag = "AFileTransAdapter";
	public Context hostContext;
	/**
	 * viewType selects the row layout: 3 builds nothing here, 4 to 6 inflate item_grid, 5 and 6
	 * add the progress bar, percent text and cancel button, and only 6 uses fixed placeholder icons by file kind.
	 */
	public int viewType = 3;
	/**
	 * Must be a WddFilesTransActivity when set, since onClick casts it. While it is null, button
	 * taps only log.
	 */
	public SpanRule callback;
	
	public FileTransAdapter(Context context, ArrayList<MediaItem> items, int type) {
		super(context, items);
		this.viewType = type;
		this.hostContext = context;
	}

	
	/**
	 * One per inflated row, stored as the view's tag, and the click listener for that row's pause
	 * and delete buttons.
	 */
	public class FileItemHolder implements View.OnClickListener {
		/**
		 * Index into items for drawing, and into the activity's fileList for button taps.
		 */
		public int position;
		public ImageView icon;
		public TextView nameView, sizeView;
		public ImageView tickView;
		
		public ProgressBar progressBar;
		public TextView percentView;
		
		public TextView durationView;
		public TextView pauseButton;
		public TextView deleteButton;
		public long fileSize;
		
		@Override
		public void onClick(View view) {     //现只处理传输中，删除文件
			switch (view.getId()) {
			case R.id.tv_pause: if(callback!=null) { 
				WddFilesTransActivity act = (WddFilesTransActivity)callback;
				// sortKey holds the transfer state. A value of 10 means the tap is ignored. A
				// value of 5 sends 50 and becomes 6; any other value sends 40 and becomes 5. So
				// taps alternate, e.g. 6 to 5 to 6.
				int nStatus = act.fileList.get(position).sortKey;
				if(10 != nStatus) {
					boolean bPaused = 5 == nStatus;
					act.videoRtc.actorFileTransControl(0, position, bPaused? 50 : 40);
					act.fileList.get(position).sortKey = bPaused? 6 : 5;
					((TextView)(view)).setText(act.getString(bPaused? R.string.file_trans : R.string.file_pause));
				}
			}
			Logger.error(tag, "pause item :" + position);
				break; 
			case R.id.tv_delete:if(callback!=null) { 
				WddFilesTransActivity act = (WddFilesTransActivity)callback;
				MediaItem item = act.fileList.get(position);
				if(10 != item.sortKey) {
					// The prompt names the file by the name part of its path. The dialog gets
					// cancel and ok labels, a NoOpClickListener, and a FileTransClickListener
					// holding this row's position.
					String msg = String.format(act.getString(R.string.file_ask_cancle_for), FileUtils.getFileName(item.path));
					DialogUtil.showTwoChoiceDialog(act, 
							msg, 
							ContextCompat.getColor(act, R.color.base_blue), act.getString(R.string.cancel), act.getString(R.string.ok), 
							new NoOpClickListener(act), new FileTransClickListener(act, position));
				}
			}
			Logger.error(tag, "delete item :" + position);
				break; 
			}
		}
		
		public void setPauseVisible(boolean visible) {
			pauseButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaItem item = items.get(position); 
		View view = convertView;
		RequestManager manager = null;
		// Type 3 builds no row and returns convertView as it came.
		switch (viewType) {
		case 3:
			break;
		case 4:
		case 5:
		case 6:
		{
			FileItemHolder holder = null;
			// A new view is inflated and wired once; the holder it gets is reused for every later
			// row drawn into it.
			if (convertView == null) {
				view = View.inflate(context, R.layout.item_grid, null);
				holder = new FileItemHolder();
				holder.position = position;
				holder.icon = view.findViewById(R.id.iv_shortcut);
				holder.tickView = view.findViewById(R.id.iv_ok_tick);
				holder.nameView = view.findViewById(R.id.tv_name);
				holder.sizeView = view.findViewById(R.id.tv_size);
								
				holder.progressBar = view.findViewById(R.id.recv_bar);
				holder.percentView = view.findViewById(R.id.tv_percent);
			
				holder.durationView = view.findViewById(R.id.tv_duration);
				holder.pauseButton = view.findViewById(R.id.tv_pause);
				holder.deleteButton = view.findViewById(R.id.tv_delete);
				holder.pauseButton.setOnClickListener(holder);
				holder.deleteButton.setOnClickListener(holder); 
			
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (FileItemHolder) view.getTag();
				holder.position = position;
			}
		
			if (items != null && items.get(position) != null) {
				int iResId = -1;
				// Only type 6 picks a fixed icon: mp4 gives the video icon, jpeg the photo icon,
				// and anything else the app icon. Types 4 and 5 leave iResId at -1 and fall
				// through to loading the file itself.
				if(viewType == 6) {
					if(FileUtils.isMp4(item.path)) {
						iResId = R.drawable.ic_outline_prerecv_video_24;
					} else if(FileUtils.isJpeg(item.path)) {
						iResId = R.drawable.ic_outline_prerecv_photo_24;
					} else {
						iResId = R.drawable.ic_outline_prerecv_app_24;
					}
				}
				
				if(iResId>=0) {
					Drawable placeholderDrawable = context.getDrawable(iResId);
					manager = Glide.with(context);
					manager.asDrawable().load(placeholderDrawable).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).centerCrop().into(holder.icon);
				}
				else if(item.path!=null) {
					boolean bApk = FileUtils.isApk(item.path);
					Drawable placeholderDrawable =  bApk ? context.getDrawable(R.drawable.ic_outline_prerecv_app_24): null;
					manager = Glide.with(context);
					Object model = placeholderDrawable==null? item.path : placeholderDrawable;
					manager.asDrawable().load(model).centerCrop().into(holder.icon);
				}
					
				// APKs show their displayName; other files show the name part of their path.
				if (holder.nameView != null)
					holder.nameView.setText(FileUtils.isApk(item.path) ? item.displayName : FileUtils.getFileName(item.path));

				if (holder.durationView != null) {
					holder.durationView.setVisibility(FileUtils.isMp4(item.path) ? View.VISIBLE : View.GONE);
					holder.durationView.setText("");
				}
				if (holder.sizeView != null) {
					holder.sizeView.setText(FileUtils.formatFileSize(item.fileSize));
					holder.fileSize = item.fileSize;
				}
				if (viewType == 5 || viewType == 6) {
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.percentView.setVisibility(View.VISIBLE);
					holder.deleteButton.setVisibility(View.VISIBLE);

					// The bar's max is item.fileSize cast to int, so a size beyond
					// Integer.MAX_VALUE wraps.
					holder.progressBar.setMax((int) item.fileSize);
				} 
		    }
		}   
		}
		return view;
	}
	
}
