/*
 * Fills a list of permission and setting rows, one per ValueHolder, from the item_permi layout,
 * and the entry's integer value picks the icon, title, explanation and button label. Rows are
 * recycled through a ViewHolder stored in the view tag. Each row's button carries its position as
 * its view id, and a click passes that index with the listener's guide to
 * PermissionGuide.handleItemClick. The caller sets the public connectMode and listener fields:
 * connectMode is read while binding, and listener is read at click time.
 */
package app.dialog;

import app.camera.ui.PermissionGuide;
import app.camera.ui.PermissionGuide.PermiClickListener;
import app.res.DrawableIds;
import app.res.LayoutRes;
import app.res.StringIds;
import app.res.ViewIds;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PermiInfoAdapter extends BaseAdapter {
    public String TAG = "PermiInfoAdapter";
    /**
     * Only the value 12 is checked; it switches the explanations for codes 12 and 13 to their
     * connect and barcode variants. Because it is read in getView, a change shows only after the
     * rows are bound again.
     */
    public int connectMode = 0;

    public Context context;
    public List<ValueHolder> items;

    /**
     * If this is left null, a click only logs. If it is set, it must be a PermiClickListener,
     * because onClick casts it and would throw ClassCastException otherwise.
     */
    public PermissionDialog.Callback listener;

    public PermiInfoAdapter(Context context, List<ValueHolder> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // items must be non-null before the list is shown; the adapter keeps the caller's list
        // reference, so changes to that list appear after notifyDataSetChanged.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // Views are looked up only when a row is first inflated; a recycled row reuses the holder
        // saved in its tag.
        if (convertView == null) {
            convertView = View.inflate(context, LayoutRes.item_permi, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = convertView.findViewById(ViewIds.iv_shortcut);
            viewHolder.grantText = convertView.findViewById(ViewIds.tv_grant);
            viewHolder.readmeText = convertView.findViewById(ViewIds.tv_readme);
            viewHolder.openText = convertView.findViewById(ViewIds.iv_open);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The click handler reads this id back as the item index, so it is set on every bind.
        viewHolder.openText.setId(position);

        // A new listener is attached on every bind and replaces the one left from the row's
        // previous position.
        viewHolder.openText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // For example, tapping the third row passes index 2, which is read back from
                    // the button's id.
                    PermissionGuide.handleItemClick(((PermiClickListener) listener).guide, v.getId());
                }
                Log.e(TAG, "iv_open position:" + v.getId());
            }
        });

        // The item's type code selects icon, texts and button label
        ValueHolder itemHolder = items.get(position);
        switch (itemHolder.value) {
            case 16:
                viewHolder.icon.setBackgroundResource(DrawableIds.ic_outline_keyboard_voice_24);
                viewHolder.grantText.setText(context.getResources().getText(StringIds.permi_grant_audio));
                viewHolder.readmeText.setText(context.getResources().getText(StringIds.permi_readme_audio));
                // Every button label is padded with four spaces on each side; only the middle
                // string differs between cases.
                viewHolder.openText.setText(new StringBuilder().append("    ").append(context.getString(StringIds.permi_grant)).append("    ").toString());
                break;
            case 12:
                viewHolder.icon.setBackgroundResource(DrawableIds.ic_outline_my_location_24);
                viewHolder.grantText.setText(context.getResources().getText(StringIds.permi_grant_location));
                // With connectMode 12 the location row shows the connect explanation; otherwise it
                // shows the general one.
                viewHolder.readmeText.setText(connectMode == 12 ? context.getResources().getText(StringIds.permi_readme_location_for_connect) : context.getResources().getText(StringIds.permi_readme_location));
                viewHolder.openText.setText(new StringBuilder().append("    ").append(context.getString(StringIds.permi_grant)).append("    ").toString());
                break;
            case 13:
                viewHolder.icon.setBackgroundResource(DrawableIds.ic_outline_camera_normal_24);
                viewHolder.grantText.setText(context.getResources().getText(StringIds.permi_grant_camera));
                // The camera row follows the same rule, with 12 selecting the barcode explanation.
                viewHolder.readmeText.setText(connectMode == 12 ? context.getResources().getText(StringIds.permi_readme_camera_barcode) : context.getResources().getText(StringIds.permi_readme_camera));
                viewHolder.openText.setText(new StringBuilder().append("    ").append(context.getString(StringIds.permi_grant)).append("    ").toString());
                break;
            case 11:
                viewHolder.icon.setBackgroundResource(DrawableIds.ic_outline_sd_storage_24);
                viewHolder.grantText.setText(context.getResources().getText(StringIds.permi_grant_storage));
                viewHolder.readmeText.setText(context.getResources().getText(StringIds.permi_readme_storage));
                viewHolder.openText.setText(new StringBuilder().append("    ").append(context.getString(StringIds.permi_grant)).append("    ").toString());
                break;
            case 31:
                viewHolder.icon.setBackgroundResource(DrawableIds.ic_outline_location_on_24);
                viewHolder.grantText.setText(context.getResources().getText(StringIds.permi_open_gps));
                viewHolder.readmeText.setText(context.getResources().getText(StringIds.permi_readme_gps));
                viewHolder.openText.setText(new StringBuilder().append("    ").append(context.getString(StringIds.permi_setting)).append("    ").toString());
                break;
            // Codes 32 and 33 share the icon, title and button; only the explanation differs, and
            // 33 gives the hotspot text.
            case 32:
            case 33:
                viewHolder.icon.setBackgroundResource(DrawableIds.ic_outline_wifi_24);
                viewHolder.grantText.setText(context.getResources().getText(StringIds.permi_open_wifi));
                viewHolder.readmeText.setText(items.get(position).value == 33 ?
                        context.getResources().getText(StringIds.permi_readme_wifi_hotspot) : context.getResources().getText(StringIds.permi_readme_wifi));
                viewHolder.openText.setText(new StringBuilder().append("    ").append(context.getString(StringIds.permi_open)).append("    ").toString());
                break;
            case 51:
                viewHolder.icon.setBackgroundResource(DrawableIds.ic_outline_portable_wifi_off_24);
                viewHolder.grantText.setText(context.getResources().getText(StringIds.permi_close_hotspot));
                viewHolder.readmeText.setText(context.getResources().getText(StringIds.permi_readme_hotspot));
                viewHolder.openText.setText(new StringBuilder().append("    ").append(context.getString(StringIds.permi_setting)).append("    ").toString());
                break;
            // Any other code leaves the row as it is: a new row keeps the layout's defaults, and a
            // recycled one keeps the previous item's contents.
            default:
                break;
        }

        return convertView;
    }

    /**
     * Caches the four views of one row so that getView avoids repeated findViewById calls.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView grantText;
        public TextView readmeText;
        public TextView openText;
    }
}
