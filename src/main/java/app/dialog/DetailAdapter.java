/*
 * Backs a list with DetailItem rows, each showing an item's name and info in two text views of the
 * item_detail layout. The adapter reads the list passed to it directly and does not copy it.
 * getView reuses recycled row views by keeping their two TextViews in a ViewHolder stored as the
 * view tag.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.res.LayoutRes;
import app.res.ViewIds;

public class DetailAdapter extends BaseAdapter {

	public List<DetailItem> items = null;

	public Context context;

	public DetailAdapter(Context context, List<DetailItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the list order rather than the items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// A fresh row is inflated and its two TextViews are looked up once, then stored in the
		// tag. A recycled row reuses them and skips findViewById.
		if (convertView == null) {
			// Passing parent with attachToRoot false gives the row the parent's layout params
			// without adding it to the list itself.
			convertView = LayoutInflater.from(this.context).inflate(LayoutRes.item_detail, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.nameView = convertView.findViewById(ViewIds.tv_name);
			viewHolder.infoView = convertView.findViewById(ViewIds.tv_info);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every call, so a recycled row never keeps the previous item's
		// values.
		viewHolder.nameView.setText(this.items.get(position).name);
		viewHolder.infoView.setText(this.items.get(position).info);

		return convertView;
	}
	public class ViewHolder {
		public TextView nameView;
		public TextView infoView;

	}
}
