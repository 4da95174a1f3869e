/*
 * Shows a row of filter thumbnails from an array of filter type numbers. Each cell gets a picture
 * and name chosen by type, and a name background from FilterFactory.colorOf. selectedIndex is the
 * one position drawn with the selection frame and tinted background. Each bind attaches a
 * FilterClickListener carrying that position; it moves selectedIndex, redraws the old and new
 * cells, and reports the chosen type to listener.
 */
package app.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantevan.paipai.R;

import app.video.filter.curve.FilterFactory;

/**
 * 滤镜列表展示的适配器
 */
public class FilterAdapter extends RecyclerView.Adapter {

    /**
     * Filter type codes, one per cell; null gives an empty list.
     */
    public int[]                    filters;
    public Context                  context;
    /**
     * A position in filters, not a type. The value 0 highlights the first cell until a tap changes
     * it.
     */
    public int                      selectedIndex = 0;
    /**
     * Must be set before any tap on an unselected cell, since FilterClickListener calls it without
     * a null check.
     */
    public OnFilterSelectedListener listener;

    public FilterAdapter(Context context, int[] filters) {
        this.filters = filters;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return filters == null ? 0 : filters.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent for its layout params but not attached, because RecyclerView
        // adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.filter_item_layout, parent, false);
        FilterHolder holder = new FilterHolder(view);

        // FilterHolder's constructor leaves these fields empty, so they are filled here.
        holder.thumbView = view.findViewById(R.id.filter_thumb_image);
        holder.nameView = view.findViewById(R.id.filter_thumb_name);
        holder.rootView = view.findViewById(R.id.filter_root);
        holder.selectedFrame = view.findViewById(R.id.filter_thumb_selected);
        holder.selectedBackground = view.findViewById(R.id.filter_thumb_selected_bg);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Picture by type: 1 to 8 each have their own thumbnail, e.g. 4 gives the warm one. Zero,
        // negatives and anything above 8 give the original.
        int resId = R.drawable.filter_thumb_original;
        switch (filters[position]){
            case 1:
                resId = R.drawable.filter_thumb_sunrise;
                break;
            case 2:
                resId = R.drawable.filter_thumb_healthy;
                break;
            case 3:
                resId = R.drawable.filter_thumb_romance;
                break;
            case 4:
                resId = R.drawable.filter_thumb_warm;
                break;
            case 5:
                resId = R.drawable.filter_thumb_antique;
                break;
            case 6:
                resId = R.drawable.filter_thumb_cool;
                break;
            case 7:
                resId = R.drawable.filter_thumb_crayon;
                break;
            case 8:
                resId = R.drawable.filter_thumb_sketch;
                break;
            default:
                resId = R.drawable.filter_thumb_original;
                break;
        }
        ((FilterHolder)holder).thumbView.setImageResource(resId);

        // The same type picks the name string. resId now holds a string id, with
        // filter_none for any type not listed.
        switch (filters[position]){
            case 1:
                resId = R.string.filter_sunrise;
                break;
            case 2:
                resId = R.string.filter_healthy;
                break;
            case 3:
                resId = R.string.filter_romance;
                break;
            case 4:
                resId = R.string.filter_warm;
                break;
            case 5:
                resId = R.string.filter_antique;
                break;
            case 6:
                resId = R.string.filter_cool;
                break;
            case 7:
                resId = R.string.filter_crayon;
                break;
            case 8:
                resId = R.string.filter_sketch;
                break;
            default:
                resId = R.string.filter_none;
                break;
        }
        ((FilterHolder)holder).nameView.setText(resId);
        ((FilterHolder)holder).nameView.setBackgroundColor(context.getResources().getColor(FilterFactory.colorOf(filters[position])));

        // Only the selected position shows the frame, with its background tinted in the filter's
        // color at 70 percent opacity.
        if(position==selectedIndex) {
            ((FilterHolder)holder).selectedFrame.setVisibility(View.VISIBLE);
            ((FilterHolder)holder).selectedBackground.setBackgroundColor(context.getResources().getColor(FilterFactory.colorOf(filters[position])));
            ((FilterHolder)holder).selectedBackground.setAlpha(0.7f);
        } else {
            ((FilterHolder)holder).selectedFrame.setVisibility(View.GONE);
        }

        ((FilterHolder)holder).rootView.setOnClickListener(new FilterClickListener(this, position));
    }

    /**
     * Receives the filter type value from filters, not the position.
     */
    public interface OnFilterSelectedListener {
        void onFilterSelected(int type);
    }

    /**
     * 单个滤镜缩略图展示布局
     */
    public class FilterHolder extends RecyclerView.ViewHolder {
        public ImageView    thumbView;
        public TextView     nameView;
        public FrameLayout  rootView;
        public FrameLayout  selectedFrame;
        public View         selectedBackground;

        public FilterHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
