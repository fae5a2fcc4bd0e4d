/*
 * Each button carries its id as an Integer tag, and _selectedId holds the selected id, with -1
 * meaning none. updateStyles walks every child and colours it on or off by comparing its tag with
 * _selectedId. addButton, setStyles and onClick all end by calling it. Colours are resource ids
 * resolved each time styles are applied.
 */
package com.valreria.venttools.userControls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valreria.venttools.R;

/**
 * A row (or column) of buttons of which exactly one is selected. A tap selects the button and
 * reports its id to the listener; adding buttons reports nothing.
 */
public class Toggle extends LinearLayout implements View.OnClickListener {

    private IToggleListener _listener;
    private int _selectedId = -1;
    private int _onForeground = R.color.toggle_on_foreground;
    private int _onBackground = R.color.toggle_on_background;
    private int _offForeground = R.color.toggle_off_foreground;
    private int _offBackground = R.color.toggle_off_background;

    public Toggle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addButton(String text, int id, boolean selected) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTag(id);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(getOrientation() == VERTICAL ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        // The first button added is selected even when passed false, and a later button passed
        // true takes over. With ids 0, 1 and 2 and only 0 passed true, 0 stays selected.
        if (selected || _selectedId == -1) {
            _selectedId = id;
        }
        updateStyles();
    }

    public int getSelectedId() {
        return _selectedId;
    }

    public void clear() {
        removeAllViews();
        // After clear, the next button added becomes the selected one again.
        _selectedId = -1;
    }

    public void setOrientationVertical() {
        setOrientation(VERTICAL);
    }

    public void setLayoutPosition(LayoutPosition position) {
        if (position == LayoutPosition.Center) {
            setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    public void setStyles(int onForeground, int onBackground, int offForeground, int offBackground) {
        _onForeground = onForeground;
        _onBackground = onBackground;
        _offForeground = offForeground;
        _offBackground = offBackground;
        updateStyles();
    }

    public void setOnToggleEvent(IToggleListener listener) {
        _listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Selection and colours are updated before the listener runs, so a listener reading
        // getSelectedId sees the tapped id.
        _selectedId = (Integer) v.getTag();
        updateStyles();
        if (_listener != null) {
            _listener.onToggleEvent(_selectedId);
        }
    }

    private void updateStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            Button button = (Button) getChildAt(i);
            // equals on the Integer tag against the boxed int compares values; buttons sharing an
            // id would all show as on.
            boolean on = button.getTag().equals(_selectedId);
            button.setSelected(on);
            button.setTextColor(getContext().getColor(on ? _onForeground : _offForeground));
            button.setBackgroundColor(getContext().getColor(on ? _onBackground : _offBackground));
        }
    }

    public enum LayoutPosition {
        Center
    }
}
