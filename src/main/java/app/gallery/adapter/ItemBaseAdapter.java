/*
 * Gives BaseAdapter subclasses a list-backed count, item lookup and position-as-id, leaving only
 * getView to write. items must not be null, since getCount reads its size.
 */
package app.gallery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/************************************************************/
//********************普通列表的adapter******************
/************************************************************/
public abstract class ItemBaseAdapter<T> extends BaseAdapter {

	public ArrayList<T> items;
	public Context context;
	
	public ItemBaseAdapter(Context context, ArrayList<T> items) {
		super();
		this.items = items;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are inserted or removed.
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
}
