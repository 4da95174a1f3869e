/*
 * Flattens AlbumAdapter's groups into RecyclerView rows: for each album, one header row, one row
 * per album item, then one footer row. rebuildPositions fills four parallel arrays indexed by
 * adapter position, recording which album and item a row belongs to and whether it is a header or
 * footer. View types, holder creation and binding all read these arrays. The class casts itself to
 * AlbumAdapter throughout, so any other subclass fails at those casts. The arrays are rebuilt on
 * attach and, through a registered observer, on every notify call.
 */
package app.gallery.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.crash.Logger;
import app.media.scan.FileUtils;
import app.media.scan.MediaAlbum;

import com.lantevan.paipai.R;

//界面：header项+N个下级ITEM +（footer项）
//数据源：多组数据   ( (组内M个数据m[i]) 1<=i<=m ) * N
public abstract class SectionAdapter<H extends RecyclerView.ViewHolder, VH extends  RecyclerView.ViewHolder
        , F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public int[] sectionIndex = null;
    /**
     * Index within the album's items for content rows; 0 for headers and footers.
     */
    public int[] itemIndex = null;
    public boolean[] isHeader = null;
    public boolean[] isFooter = null;
    public int itemCount = 0;

    /**
     * Counts rows, sizes the arrays, then fills them in order. Example: albums of 3 and 1 items
     * give itemCount 8. Row 0 is the header of album 0, rows 1 to 3 are its items 0 to 2, and row
     * 4 is its footer. Row 5 is the header of album 1, row 6 its item, and row 7 its footer. An
     * album with no items still gets a header and a footer; no albums give zero rows.
     */
    public final void rebuildPositions() {
        AlbumAdapter parent = ( AlbumAdapter) this;
        int sections = parent.groups.size();
        itemCount = 0;
        for (int i = 0; i < sections; i++) {
            itemCount += 2; //含头和尾
            itemCount += parent.groups.get(i).items.size();
        }

        sectionIndex = new int[itemCount];
        itemIndex = new int[itemCount];
        isHeader = new boolean[itemCount];
        isFooter = new boolean[itemCount];

        int index = 0;
        // This pass writes exactly itemCount entries only if groups is not changed between the two
        // loops.
        for (int i = 0; i < parent.groups.size(); i++) {
            setItemFlags(index++, true, false, i, 0);
            for (int j = 0; j < parent.groups.get(i).items.size(); j++) {
                setItemFlags(index++, false, false, i, j);
            }
            setItemFlags(index++, false, true, i, 0);
        }
    }

    public final void setItemFlags(int index, boolean header, boolean footer, int section, int itemSection) {
        isHeader[index] = header;
        isFooter[index] = footer;
        sectionIndex[index] = section;
        itemIndex[index] = itemSection;
    }

    @Override
    public int getItemViewType(int position) {
        // The arrays are built on demand if a type is asked for before attach or any notify call.
        if (sectionIndex == null) {
            rebuildPositions();
        }
        if (isHeader == null) {
            rebuildPositions();
        }
        if (isHeader[position]) {
            return ITEM_VIEW_TYPE_HEADER;
        }
        if (isFooter == null) {
            rebuildPositions();
        }
        if (isFooter[position]) {
            return ITEM_VIEW_TYPE_FOOTER;
        }
        return ITEM_VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * These are the only view types; onCreateViewHolder treats anything other than header or
     * footer as content.
     */
    public static final int ITEM_VIEW_TYPE_HEADER = -1 ;
    public static final int ITEM_VIEW_TYPE_FOOTER = -2 ;
    public static final int ITEM_VIEW_TYPE_CONTENT = -3;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            View mContentView = LayoutInflater.from(((AlbumAdapter) this).context).inflate(R.layout.item_rv_header, parent, false);
            return ((AlbumAdapter) this).new HeaderHolder(mContentView);
        } else if (viewType == ITEM_VIEW_TYPE_FOOTER)
        {
            View mContentView = LayoutInflater.from(((AlbumAdapter) this).context).inflate(R.layout.item_rv_footer, parent, false);
            return ((AlbumAdapter) this).new FooterHolder(mContentView);
        }
        else {
            View mContentView = LayoutInflater.from(((AlbumAdapter) this).context).inflate(R.layout.item_rv_content, parent, false);
            return ((AlbumAdapter) this).new PhotoHolder(mContentView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int section = sectionIndex[position];
        int itemSection = itemIndex[position];
        if (isHeader == null) {
            rebuildPositions();
        }
        // The counter text joins the counts. For example, 5 images and 2 videos give 5 with the
        // photoes string, then 2 with the videos string. A zero count drops its part, so an album
        // with neither shows empty text.
        if (isHeader[position]) {
            AlbumAdapter parent = ( AlbumAdapter) this;
            AlbumAdapter.HeaderHolder headerHolder = (AlbumAdapter.HeaderHolder)holder;
            MediaAlbum album = parent.groups.get(section);
            if(album != null) {
                headerHolder.titleView.setText(album.name);
                String images = "";
                if(album.imageCount > 0)
                    images = album.imageCount + parent.context.getString(R.string.photoes);
                String videos = "";
                if(album.videoCount > 0)
                    videos = album.videoCount + parent.context.getString(R.string.videos);
                headerHolder.counterView.setText(images+videos);
            }
        } else {
            if (isFooter == null) {
                rebuildPositions();
            }
            if (isFooter[position]) {
                AlbumAdapter parent = ( AlbumAdapter) this;
                AlbumAdapter.FooterHolder footerHolder = (AlbumAdapter.FooterHolder)holder;
                MediaAlbum album = parent.groups.get(section);
                if(album != null) {
                    footerHolder.titleView.setText(null);
                }
            } else {
                AlbumAdapter parent = ( AlbumAdapter) this;
                AlbumAdapter.PhotoHolder itemHolder = (AlbumAdapter.PhotoHolder)holder;
                MediaAlbum group = parent.groups.get(section);
                if(group != null) {
                    MediaAlbum.AlbumItem item = group.items.get(itemSection);
                    RequestManager manager = Glide.with(parent.context);
                    // A black placeholder shows while Glide loads, so a recycled cell does not
                    // keep the previous picture.
                    manager.asDrawable().load(item.path).placeholder(R.color.black).centerCrop().into(itemHolder.thumbView);

                    // Type 2 items show a duration text made by FileUtils.formatDuration from
                    // dateTaken; other types hide it.
                    if(2==item.type) {
                        String sTime = FileUtils.formatDuration(item.dateTaken);
                        itemHolder.durationView.setText(sTime);
                        itemHolder.durationView.setVisibility(View.VISIBLE);
                    } else
                        itemHolder.durationView.setVisibility(View.GONE);

                    // PhotoHolder's click handlers use this value as the index into the fragment's
                    // files list.
                    itemHolder.position = item.size;
                    // Every bind clears the box without reading the fragment's selectedFiles.
                    itemHolder.checkBox.setChecked(false);
                    Logger.error(parent.tag, new StringBuilder("onBindItemViewHolder position:").append(itemSection).append(" filetype:").append(item.type).toString());
                }
            }
        }


    }

    /**
     * Runs before AlbumAdapter sets groups, so it only registers the observer and builds nothing.
     */
    public SectionAdapter() {
        registerAdapterDataObserver(new SectionDataObserver());
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // First full build, once groups is set and the list is attached.
        rebuildPositions();
    }

    /**
     * Every change callback rebuilds all arrays, whatever range was reported.
     */
    public class SectionDataObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            rebuildPositions();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            rebuildPositions();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            rebuildPositions();
        }

         @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            rebuildPositions();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            rebuildPositions();
        }

    }


}
