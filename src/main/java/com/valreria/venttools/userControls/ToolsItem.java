package com.valreria.venttools.userControls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valreria.venttools.R;

/**
 * One tool on the home list: icon, title and description. While the product database loads, a
 * tool that needs it shows a progress circle in place of its icon and can't be tapped.
 */
public class ToolsItem extends LinearLayout {

    private ImageView _image;
    private TextView _title;
    private TextView _description;
    private ProgressBar _progress;

    public ToolsItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attached to this view, so the row's views become its children.
        LayoutInflater.from(context).inflate(R.layout.app_list_row_2015, this, true);
        _image = (ImageView) findViewById(R.id.tool_item_icon);
        _title = (TextView) findViewById(R.id.tool_item_title);
        _description = (TextView) findViewById(R.id.tool_item_description);

        // Created in code and put at index 0 of the icon's parent with a copy of the icon's layout
        // params, so it takes the icon's place and size. The icon's parent must be a LinearLayout
        // or the cast throws.
        _progress = new ProgressBar(context);
        _progress.setVisibility(View.GONE);
        ((LinearLayout) _image.getParent()).addView(_progress, 0, new LayoutParams(_image.getLayoutParams()));
        setClickable(true);
    }

    public void setTitle(String title) {
        _title.setText(title);
    }

    public void setDescription(String description) {
        _description.setText(description);
    }

    public void setImage(int resourceId) {
        _image.setImageResource(resourceId);
    }

    public void setLoading(boolean loading) {
        _progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        _image.setVisibility(loading ? View.GONE : View.VISIBLE);
        // AppStartTest reads isEnabled to see that an item has left its loading state.
        setEnabled(!loading);
    }
}
