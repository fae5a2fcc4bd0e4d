/*
 * Reads three side lengths typed in millimetres and, on every text change or mode tap, rebuilds a
 * two-row result table: the roof angle and the side that is not an input in the chosen mode. The
 * Toggle's selected id picks the CalcType by ordinal. That choice decides which input rows are
 * shown and which side is labelled as missing. Values are parsed through the application-wide
 * FieldHandler and handed to a fresh RoofAngleCalculation on each pass, so no result state is kept
 * between edits.
 */
package com.valreria.venttools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;

import com.valreria.venttools.Calculations.RoofAngleCalculation;
import com.valreria.venttools.Calculations.RoofAngleCalculation.CalcType;
import com.valreria.venttools.Misc.DialogHelper;
import com.valreria.venttools.Misc.FieldHandler;
import com.valreria.venttools.userControls.IToggleListener;
import com.valreria.venttools.userControls.ResultModel;
import com.valreria.venttools.userControls.ResultTableControl;
import com.valreria.venttools.userControls.Toggle;

/**
 * Roof angle from two known sides of the roof triangle (A and B, A and C or B and C): shows the
 * angle and the side that was not given.
 */
public class FragmentRoofAngle extends Fragment implements IToggleListener {

    private Toggle _toggleCalc;
    private EditText _tbA;
    private EditText _tbB;
    private EditText _tbC;
    private ResultTableControl _resultTable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_roof_angle, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _tbA = (EditText) view.findViewById(R.id.ra_tb_a);
        _tbB = (EditText) view.findViewById(R.id.ra_tb_b);
        _tbC = (EditText) view.findViewById(R.id.ra_tb_c);
        _resultTable = (ResultTableControl) view.findViewById(R.id.ra_result_table);

        // One watcher serves all three fields, and only afterTextChanged acts. Each keystroke in
        // any field recalculates from the current text of all three.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                doCalculations();
            }
        };
        _tbA.addTextChangedListener(watcher);
        _tbB.addTextChangedListener(watcher);
        _tbC.addTextChangedListener(watcher);

        // Toggle ids are the CalcType ordinals: 0 A and B, 1 A and C, 2 B and C.
        _toggleCalc = (Toggle) view.findViewById(R.id.ra_toggle_calc);
        // The first button is passed as selected, so getSelectedId is 0 (A and B) before any tap.
        _toggleCalc.addButton(getString(R.string.roof_angle_a_and_b), 0, true);
        _toggleCalc.addButton(getString(R.string.roof_angle_a_and_c), 1, false);
        _toggleCalc.addButton(getString(R.string.roof_angle_b_and_c), 2, false);
        _toggleCalc.setOnToggleEvent(this);

        ImageButton btnHelp = (ImageButton) view.findViewById(R.id.ra_btn_help);
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showToolInfoDialog(getContext(), getString(R.string.roof_angle_title), getString(R.string.roof_angle_help_html));
            }
        });

        // Adding buttons reports nothing to the listener, so this call applies the initial mode's
        // row visibility and fills the table once before the user types.
        onToggleEvent(_toggleCalc.getSelectedId());
    }

    /**
     * Shows the rows of the two known sides only, then recalculates.
     */
    @Override
    public void onToggleEvent(int id) {
        // Each row is hidden only in the one mode that omits it; for example, id 2 (BAndC) hides
        // row A and keeps B and C.
        CalcType type = CalcType.values()[id];
        getView().findViewById(R.id.ra_row_a).setVisibility(type == CalcType.BAndC ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.ra_row_b).setVisibility(type == CalcType.AAndC ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.ra_row_c).setVisibility(type == CalcType.AAndB ? View.GONE : View.VISIBLE);

        doCalculations();
    }

    private void doCalculations() {
        FieldHandler fieldHandler = ((VentTools) getActivity().getApplication()).getFieldHandler();
        CalcType type = CalcType.values()[_toggleCalc.getSelectedId()];

        RoofAngleCalculation calculation = new RoofAngleCalculation();
        // All three fields are read even when a row is hidden. The (int) cast drops any fraction,
        // so a parsed value of 12.7 becomes 12.
        calculation.setA((int) fieldHandler.input(_tbA.getText().toString(), FieldHandler.TechFieldType.Millimeter));
        calculation.setB((int) fieldHandler.input(_tbB.getText().toString(), FieldHandler.TechFieldType.Millimeter));
        calculation.setC((int) fieldHandler.input(_tbC.getText().toString(), FieldHandler.TechFieldType.Millimeter));

        // The missing side is the one not named by the mode: AAndB gives C, AAndC gives B and
        // BAndC gives A.
        String missingSide = getString(type == CalcType.AAndB ? R.string.roof_angle_side_c
                : type == CalcType.AAndC ? R.string.roof_angle_side_b : R.string.roof_angle_side_a);

        ResultModel angle = new ResultModel(getString(R.string.roof_angle_title), calculation.getResult(type), "\u00B0", ResultModel.ResultType.Result);
        // Pins one decimal. If getResult returned an int, ResultModel's int constructor would be
        // chosen and would otherwise show none.
        angle.setNumberOfDecimals(1);
        ResultModel side = new ResultModel(missingSide, calculation.getMissingSide(type), getString(R.string.unit_millimeter), ResultModel.ResultType.Result);

        // clearResult drops the previous pass's rows, so after update the table holds exactly
        // these two.
        _resultTable.clearResult();
        _resultTable.addResult(angle);
        _resultTable.addResult(side);
        _resultTable.update();
    }
}
