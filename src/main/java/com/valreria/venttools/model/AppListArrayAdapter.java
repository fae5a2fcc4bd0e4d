/*
 * Feeds AppItem entries into a list view, producing one row per position from a single row layout
 * and filling its description, title and icon from that item. A ViewHolder stored as the row's tag
 * caches the child views, so recycled rows skip the findViewById lookups.
 */
package com.valreria.venttools.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreria.venttools.R;

import java.util.List;

public class AppListArrayAdapter extends ArrayAdapter<AppItem> {

    /**
     * Kept so getView can obtain the layout inflater service.
     */
    private Context _context;

    public AppListArrayAdapter(Context context, int textViewResourceId, List<AppItem> objects) {
        super(context, textViewResourceId, objects);

        _context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        AppItem appItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means there is no recycled row to reuse, so a new row is inflated and
        // its holder built once.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.app_list_row_2015, null);

            viewHolder = new ViewHolder();

            viewHolder.txtDesc = (TextView) convertView.findViewById(R.id.tool_item_description);
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.tool_item_title);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.tool_item_icon);

            // The tag must be set here because the else branch recovers the holder from it when
            // the row is reused.
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();

        // All three views are set on every call because a recycled row still shows the data of the
        // item it last held.
        viewHolder.txtDesc.setText(appItem.getDescription());
        viewHolder.txtTitle.setText(appItem.getTitle());
        viewHolder.imageView.setImageResource(appItem.getImage());

        return convertView;
    }

    private class ViewHolder {
        public ImageView imageView;
        public TextView txtTitle;
        public TextView txtDesc;
    }
}
