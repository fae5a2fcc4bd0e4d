/*
 * Keeps a list of ResultModel rows that callers fill between clearResult and update. update
 * discards every child view and rebuilds one TableRow of three TextViews per model, in the order
 * added and coloured by the row's type.
 */
package com.valreria.venttools.userControls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valreria.venttools.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of results: rows are collected with addResult and shown, label, value and unit, by
 * update; Error rows are shown in red.
 */
public class ResultTableControl extends TableLayout {

    private List<ResultModel> _results = new ArrayList<ResultModel>();

    public ResultTableControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addResult(ResultModel result) {
        // Only queues the row; nothing is shown until update.
        _results.add(result);
    }

    public void clearResult() {
        _results.clear();
        removeAllViews();
    }

    public void update() {
        // Rebuilding from scratch means calling update twice still shows each row once.
        removeAllViews();
        for (ResultModel result : _results) {
            TableRow row = new TableRow(getContext());
            int color = getContext().getColor(result.getType() == ResultModel.ResultType.Error ? R.color.result_error : R.color.valreria_blue);
            for (String text : new String[]{result.getLabel(), result.getValue(), result.getUnit()}) {
                TextView cell = new TextView(getContext());
                cell.setText(text);
                cell.setTextColor(color);
                cell.setPadding(0, 0, 16, 0);
                row.addView(cell);
            }
            addView(row);
        }
    }
}
