/*
 * Sizes an offset built from a T-piece, a connector duct and a bend between diameters D1 and D3.
 * It computes one of CC, length or extension from the value typed in, or finds the minimum CC,
 * then shows the values and an article number string in a result table. Sliders pick D1, then D3
 * from the list for that D1, then a bend angle from the list for that D3; a spinner offers the
 * bend radius types found for D3 and the angle. Each change cascades in that order and ends in
 * showResults, which asks DatabaseManager for an OffsetTPieceSystem built from the current
 * selections. A four-way toggle sets the mode, which changes the placeholder rows, the label of
 * the input field and, in extension mode, the angle list.
 */
package com.valreria.venttools;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.valreria.venttools.Misc.DialogHelper;
import com.valreria.venttools.model.Bend;
import com.valreria.venttools.model.DatabaseManager;
import com.valreria.venttools.model.KeyValueItem;
import com.valreria.venttools.model.OffsetTPieceSystem;
import com.valreria.venttools.userControls.IToggleListener;
import com.valreria.venttools.userControls.ResultModel;
import com.valreria.venttools.userControls.ResultTableControl;
import com.valreria.venttools.userControls.Toggle;

import java.util.ArrayList;

/**
 * The fragment is its own listener for the two spinners, the six step buttons and the mode toggle,
 * so one onItemSelected, onClick and onToggleEvent serve several controls.
 */
public class FragmentOffsetTPiece extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, IToggleListener {

    private final String TAG = FragmentOffsetTPiece.class.getSimpleName();
    /**
     * Progress on this slider is an index into the list from getDimensionsD1, not a diameter;
     * getSelectedD1 turns it into the value.
     */
    private SeekBar _sbD1;
    /**
     * An index into the D3 list for the current D1, so the same progress can mean a different
     * diameter once D1 changes.
     */
    private SeekBar _sbD3;
    /**
     * An index into the angle list for the current D3, which loses 90 in extension mode, so the
     * angle at a given progress depends on both.
     */
    private SeekBar _sbBendAngles;
    private EditText _tbD1;
    private EditText _tbD3;
    private EditText _tbBendAngle;

    private Button _btnIncD1;
    private Button _btnDecD1;
    private Button _btnIncD3;
    private Button _btnDecD3;
    private Button _btnIncBendAngle;
    private Button _btnDecBendAngle;
    private Spinner mSpinnerRadius;
    private Spinner mSpinnerEndType;
    /**
     * The one numeric input; it holds CC in mode 0, length in mode 1 and extension in mode 2, and
     * showResults does not read it in mode 3.
     */
    private EditText mDynamicValue;
    private ResultTableControl mResultTable;
    private boolean fromSetSlider;
    /**
     * Set to the last toggle id by onToggleEvent; getBendAngles reads it to decide whether 90
     * degrees is offered.
     */
    private int calcTypeIndex;
    private Toggle toggleCalc;
    private ImageButton _btn_help;

    /**
     * Reads the input field as an int; text that is not a whole number, or is out of int range,
     * gives 0, which modes 0 to 2 of showResults treat as nothing to compute.
     */
    private int dynamicValue() {
        int dValue = 0;
        try {
            dValue = Integer.parseInt(this.mDynamicValue.getText().toString());
        } catch (NumberFormatException ex) {
        }
        return dValue;
    }

    /**
     * Sets the label that tells the user what the input field currently means.
     */
    private void dynamicText(String text) {
        TextView txt = (TextView) this.getView().findViewById(R.id.tpiece_textview_dynamicText);
        txt.setText(text);
    }

    private String getDynamicText() {
        TextView txt = (TextView) this.getView().findViewById(R.id.tpiece_textview_dynamicText);
        return txt.getText().toString();
    }

    /**
     * Fills the table with zero or dash placeholder rows whose labels match the rows showResults
     * fills for the selected mode: mode 0 shows length and extension, mode 1 CC and extension,
     * mode 2 CC and length, and any other id the minimum CC, each followed by the article number.
     */
    private void initResult() {
        mResultTable.clearResult();
        final int calcIndex = this.toggleCalc.getSelectedId();
        ArrayList<ResultModel> resultModels = new ArrayList<ResultModel>();
        if (calcIndex == 0) {
            ResultModel rm = new ResultModel(this.getString(R.string.length), 0, this.getString(R.string.unit_millimeter), ResultModel.ResultType.Result);
            resultModels.add(rm);
            ResultModel rm1 = new ResultModel(this.getString(R.string.extension), 0, this.getString(R.string.unit_millimeter), ResultModel.ResultType.Result);
            resultModels.add(rm1);
            ResultModel rm2 = new ResultModel(this.getString(R.string.art_nr), "-", ResultModel.ResultType.Result);
            resultModels.add(rm2);
        } else if (calcIndex == 1) {
            ResultModel rm = new ResultModel(this.getString(R.string.cc), 0, this.getString(R.string.unit_millimeter), ResultModel.ResultType.Result);
            resultModels.add(rm);
            ResultModel rm1 = new ResultModel(this.getString(R.string.extension), 0, this.getString(R.string.unit_millimeter), ResultModel.ResultType.Result);
            resultModels.add(rm1);
            ResultModel rm2 = new ResultModel(this.getString(R.string.art_nr), "-", ResultModel.ResultType.Result);
            resultModels.add(rm2);
        } else if (calcIndex == 2) {
            ResultModel rm = new ResultModel(this.getString(R.string.cc), 0, this.getString(R.string.unit_millimeter), ResultModel.ResultType.Result);
            resultModels.add(rm);
            ResultModel rm1 = new ResultModel(this.getString(R.string.length), 0, this.getString(R.string.unit_millimeter), ResultModel.ResultType.Result);
            resultModels.add(rm1);
            ResultModel rm2 = new ResultModel(this.getString(R.string.art_nr), "-", ResultModel.ResultType.Result);
            resultModels.add(rm2);
        } else {
            ResultModel rm = new ResultModel(getString(R.string.min_cc), 0, this.getString(R.string.unit_millimeter), ResultModel.ResultType.Result);
            resultModels.add(rm);
            ResultModel rm1 = new ResultModel(this.getString(R.string.art_nr), "-", ResultModel.ResultType.Result);
            resultModels.add(rm1);
        }
        for (ResultModel resultModel : resultModels) {
            mResultTable.addResult(resultModel);
        }
        mResultTable.update();
    }

    /**
     * Rebuilds the result table from the current selections and input; every slider, spinner and
     * text change ends here. The image is refreshed first, so it follows the angle even when no
     * result can be computed.
     */
    private void showResults() {
        this.updateImage();
        int dValue;
        double endLength;
        String articleCode;
        final int calcIndex = this.toggleCalc.getSelectedId();
        double extension;
        ArrayList<ResultModel> resultModels = new ArrayList<ResultModel>();
        dValue = this.dynamicValue();
        double ccMin;
        OffsetTPieceSystem system = createOffsetTPieceSystem();
        // Returns before the table is cleared, so when no system matches the selections the rows
        // from the last successful call stay on screen.
        if (system == null) return;

        this.mResultTable.clearResult();
        if (calcIndex == 0) {
            // From here on the table is already cleared, so a zero input leaves it without rows.
            if (dValue == 0) return;
            int angle = this.getSelectedBendAngle();
            // Mode 0 takes the typed value as CC; if it is below the smallest CC the parts allow,
            // only an error row is shown. For example, a minimum of 300 against an input of 250
            // gives a single error row carrying 300.
            ccMin = system.getMinCC(angle);
            if (ccMin > dValue) {
                resultModels.add(new ResultModel(this.getString(R.string.length), ccMin, this.getString(R.string.unit_millimeter), ResultModel.ResultType.Error));
            } else {
                // Returns with the table cleared if any of the three parts is missing, since the
                // length, extension and article code all read from them.
                if (system.getBend() == null || system.getTPiece() == null || system.getConnector() == null) return;
                endLength = system.getLength(dValue, angle);
                // The length is stored on the system before getExtension is called, and that call
                // is passed the system itself.
                system.setLength(endLength);
                extension = system.getExtension(dValue, angle, system);
                // A length at or below the system's minimum length is reported as an error row
                // carrying the connector length as the least allowed value.
                if (endLength > system.getMinLength()) {
                    // The article string joins the T-piece order code, the preferred duct, the
                    // connector diameter, the length and the bend order code; the int cast
                    // truncates, so a length of 512.7 with a 160 mm connector gives the middle
                    // part duct-160-512.
                    articleCode = String.format("%s + %s-%d-%d + %s", system.getTPiece().getOrderCode(), DatabaseManager.DatabaseInstance.getPreferredDuct(), system.getConnector().getDiameter(), (int) endLength, system.getBend().getOrderCode());
                    resultModels.add(new ResultModel(this.getString(R.string.length), endLength, this.getString(R.string.unit_millimeter), ResultModel.ResultType.Result));
                    resultModels.add(new ResultModel(this.getString(R.string.extension), extension, this.getString(R.string.unit_millimeter), ResultModel.ResultType.Result));
                    resultModels.add(new ResultModel(this.getString(R.string.art_nr), articleCode, ResultModel.ResultType.Result));
                } else {
                    resultModels.add(new ResultModel(this.getString(R.string.l_must_be_at_least), system.getConnector().getLength(), this.getString(R.string.unit_millimeter), ResultModel.ResultType.Error));
                }
            }
        } else if (calcIndex == 1) {
            if (dValue == 0) return;
            // Mode 1 takes the typed value as the connector length; one shorter than the
            // connector's own length gives only an error row.
            if (dValue < system.getConnector().getLength()) {
                resultModels.add(new ResultModel(this.getString(R.string.l_must_be_at_least), system.getConnector().getLength(), this.getString(R.string.unit_millimeter), ResultModel.ResultType.Error));
            } else {
                final int angle = this.getSelectedBendAngle();
                ccMin = system.getCC(angle, dValue);
                extension = system.getExtension(angle, dValue);
                // The typed length goes into the article string as it was entered, with no
                // rounding step as in mode 0.
                articleCode = String.format("%s + %s-%d-%d + %s", system.getTPiece().getOrderCode(), DatabaseManager.DatabaseInstance.getPreferredDuct(), system.getConnector().getDiameter(), dValue, system.getBend().getOrderCode());
                resultModels.add(new ResultModel(this.getString(R.string.cc), ccMin, this.getString(R.string.unit_millimeter), ResultModel.ResultType.Result));
                resultModels.add(new ResultModel(this.getString(R.string.extension), extension, this.getString(R.string.unit_millimeter), ResultModel.ResultType.Result));
                resultModels.add(new ResultModel(this.getString(R.string.art_nr), articleCode, ResultModel.ResultType.Result));
            }
        } else if (calcIndex == 2) {
            if (dValue == 0) return;
            int angle = this.getSelectedBendAngle();
            // Mode 2 takes the typed value as the extension and derives both CC and length from it
            // and the angle.
            ccMin = system.getCCFromExtension(angle, dValue);
            endLength = system.getLengthFromExtension(angle, dValue);
            if (endLength > system.getMinLength()) {
                articleCode = String.format("%s + %s-%d-%d + %s", system.getTPiece().getOrderCode(), DatabaseManager.DatabaseInstance.getPreferredDuct(), system.getConnector().getDiameter(), (int) endLength, system.getBend().getOrderCode());
                // These two rows go straight into the table while the article row goes through the
                // list added after the branch, so the table still reads CC, length, article
                // number, the same order as the mode 2 placeholders.
                this.mResultTable.addResult(new ResultModel(this.getString(R.string.cc), ccMin, this.getString(R.string.unit_millimeter), ResultModel.ResultType.Result));
                this.mResultTable.addResult(new ResultModel(this.getString(R.string.length), endLength, this.getString(R.string.unit_millimeter), ResultModel.ResultType.Result));
                resultModels.add(new ResultModel(this.getString(R.string.art_nr), articleCode, ResultModel.ResultType.Result));
            } else {
                // When the derived length is too short the user is shown the smallest extension
                // allowed at this angle instead.
                double minE = system.getMinExtension(angle);
                this.mResultTable.addResult(new ResultModel(this.getString(R.string.e_must_be_at_least), minE, this.getString(R.string.unit_millimeter), ResultModel.ResultType.Error));
            }
        } else {
            // Mode 3 needs no input; it reports the smallest CC for the selected parts and an
            // article string without a length.
            final int angle = this.getSelectedBendAngle();
            // This string uses the connector product's article code in place of the preferred duct
            // and has only one number, the diameter.
            articleCode = String.format("%s + %s-%d + %s", system.getTPiece().getOrderCode(), system.getConnector().getProduct().getArticleCode(), system.getConnector().getDiameter(),  system.getBend().getOrderCode());
            ccMin = system.getMinCC(angle);
            resultModels.add(new ResultModel(this.getString(R.string.ccMinText), ccMin, this.getString(R.string.unit_millimeter), ResultModel.ResultType.Result));
            resultModels.add(new ResultModel(this.getString(R.string.art_nr), articleCode, ResultModel.ResultType.Result));
        }
        for (ResultModel resultModel : resultModels) {
            this.mResultTable.addResult(resultModel);
        }
        this.mResultTable.update();
    }

    /**
     * Looks up the part combination for the current angle, D1, D3, radius and end type; returns
     * null when the radius spinner has nothing selected or when a NullPointerException is thrown
     * during the lookup, and callers treat null as no result.
     */
    private OffsetTPieceSystem createOffsetTPieceSystem() {
        OffsetTPieceSystem pieceObject = null;
        try {
            // The radius spinner is empty until populateTypeOfBendSpinner has run, and
            // getSelectedRadius would fail on a missing item, so this guard comes first.
            if (this.mSpinnerRadius.getSelectedItem() == null) return null;
            Bend.RadiusType radius = this.getSelectedRadius();
            Bend.EndType endType = this.getSelectedEndType();
            pieceObject = DatabaseManager.DatabaseInstance.searchOffsetTPieceSystem(this.getSelectedBendAngle(), this.getSelectedD1(), this.getSelectedD3(), radius, endType);
        } catch (NullPointerException ex) {
        }
        return pieceObject;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_offset_tpiece, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.init();
    }

    /**
     * Must run after initDimensions3, because the angle list comes from the selected D3.
     */
    private void initBendAngles() {
        ArrayList<Integer> angles = this.getBendAngles();
        _sbBendAngles = (SeekBar) this.getView().findViewById(R.id.otp_sbBendAngle);
        // The slider runs from 0 to the last list index, so any progress it can reach maps to an
        // angle.
        _sbBendAngles.setMax(angles.size() - 1);
        // Starts at 45 degrees when the list has it; otherwise the progress keeps its earlier
        // value. The listener is attached after this, so setting the start position computes
        // nothing.
        int index = angles.indexOf(45);
        if (index != -1) {
            _sbBendAngles.setProgress(index);
        }

        _sbBendAngles.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ArrayList<Integer> angles = getBendAngles();
                int size = angles.size();
                // The bounds check guards against a progress left outside the angle list while its
                // size changes.
                if (progress >= 0 && progress <= size - 1) {
                    _tbBendAngle.setText(String.valueOf(angles.get(progress)));
                    // The radius types offered depend on the angle, so the spinner is refilled
                    // before results are shown.
                    populateTypeOfBendSpinner();
                    showResults();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        _tbBendAngle = (EditText) this.getView().findViewById(R.id.otp_tbBendAngle);
        // Shows the starting angle; the listener above only updates this field on later changes.
        _tbBendAngle.setText(String.valueOf(getSelectedBendAngle()));
    }

    /**
     * Must run first of the three slider setups, since the D3 and angle lists are read from its
     * selection.
     */
    private void initDimensions1() {
        ArrayList<Integer> d1List = getDimensionsD1();
        _sbD1 = (SeekBar) this.getView().findViewById(R.id.otp_sbD1);
        _sbD1.setMax(d1List.size() - 1);
        // Starts at 200 when that diameter is in the list.
        int index = d1List.indexOf(200);
        if (index != -1) {
            _sbD1.setProgress(index);
        }

        _sbD1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ArrayList<Integer> dimensions = getDimensionsD1();
                int size = dimensions.size();
                if (progress >= 0 && progress <= size - 1) {
                    _tbD1.setText(String.valueOf(getSelectedD1()));
                    // Fits the D3 slider's range to the list for the new D1 before D3 is read
                    // below, so the D3 index stays inside that list.
                    updateD3Control();
                    // D3 can now be another diameter without a D3 change firing (same list size), so
                    // what depends on D3 is refreshed here as well.
                    _tbD3.setText(String.valueOf(getSelectedD3()));
                    // The angle list follows D3, which may just have changed, so its range is
                    // refitted too.
                    updateBendAnglesControl();
                    populateTypeOfBendSpinner();
                    showResults();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        _tbD1 = (EditText) this.getView().findViewById(R.id.otp_tbD1);
        _tbD1.setText(String.valueOf(getSelectedD1()));
    }

    /**
     * Reads the D1 slider directly, so initDimensions1 must already have run.
     */
    private void initDimensions3() {
        int d1 = getDimensionsD1().get(this._sbD1.getProgress());
        ArrayList<Integer> d3List = getDimensionsD3(d1);

        _sbD3 = (SeekBar) this.getView().findViewById(R.id.otp_sbD3);
        _sbD3.setMax(d3List.size() - 1);
        // Starts at 160 when the list for the starting D1 has it.
        int index = d3List.indexOf(160);
        if (index != -1) {
            _sbD3.setProgress(index);
        }

        _sbD3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int d1 = getDimensionsD1().get(_sbD1.getProgress());
                ArrayList<Integer> dimensions = getDimensionsD3(d1);
                int size = dimensions.size();
                if (progress >= 0 && progress <= size - 1) {
                    // A new D3 changes both the angle list and the radius types, so the D3 text,
                    // the angle range and the spinner are all refreshed before the results.
                    _tbD3.setText(String.valueOf(getSelectedD3()));
                    updateBendAnglesControl();
                    populateTypeOfBendSpinner();
                    showResults();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        _tbD3 = (EditText) this.getView().findViewById(R.id.otp_tbD3);
        _tbD3.setText(String.valueOf(getSelectedD3()));
    }

    /**
     * Wires every control and then sets the start state. The step order matters: D1, then D3, then
     * angles, since each list reads the selection before it; then mode 0, so the label and
     * calcTypeIndex are set; then the radius spinner, which needs D3 and angle; and last the
     * placeholder rows.
     */
    private void init() {
        _btn_help = (ImageButton) this.getView().findViewById(R.id.ot_btn_help);
        _btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = getString(R.string.ot_help_html);
                String title = getString(R.string.offset_tpiece_title);
                DialogHelper.showToolInfoDialog(getContext(), title, text);
            }
        });

        _btnIncD1 = (Button) this.getView().findViewById(R.id.otp_btn_inc_d1);
        _btnIncD1.setOnClickListener(this);
        _btnDecD1 = (Button) this.getView().findViewById(R.id.otp_btn_dec_d1);
        _btnDecD1.setOnClickListener(this);
        _btnIncD3 = (Button) this.getView().findViewById(R.id.otp_btn_inc_d3);
        _btnIncD3.setOnClickListener(this);
        _btnDecD3 = (Button) this.getView().findViewById(R.id.otp_btn_dec_d3);
        _btnDecD3.setOnClickListener(this);
        _btnIncBendAngle = (Button) this.getView().findViewById(R.id.otp_btn_inc_bend_angle);
        _btnIncBendAngle.setOnClickListener(this);
        _btnDecBendAngle = (Button) this.getView().findViewById(R.id.otp_btn_dec_bend_angle);
        _btnDecBendAngle.setOnClickListener(this);

        mResultTable = (ResultTableControl) this.getView().findViewById(R.id.tpiece_result);
        TextView tvD1 = (TextView) this.getView().findViewById(R.id.textView2);
        TextView tvD3 = (TextView) this.getView().findViewById(R.id.textView3);
        // -- Spinner for Type of bend
        mSpinnerRadius = (Spinner) this.getView().findViewById(R.id.tpiece_spinner_radius);
        mSpinnerRadius.setOnItemSelectedListener(this);

        // -- Spinner for Type of end
        mSpinnerEndType = (Spinner) this.getView().findViewById(R.id.tpiece_spinner_end_type);
        mSpinnerEndType.setOnItemSelectedListener(this);

        mDynamicValue = (EditText) this.getView().findViewById(R.id.tpiece_edittext_dynamicValue);
        // The default input is set before the TextWatcher is attached, so it triggers no
        // showResults while the sliders and spinners are still unset.
        mDynamicValue.setText("1000");
        mDynamicValue.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every keystroke recomputes, including partial or empty text, which dynamicValue
                // reads as 0.
                FragmentOffsetTPiece.this.showResults();
            }
        });

        tvD1.setText(Html.fromHtml(this.getString(R.string.dimension_d1)));
        tvD3.setText(Html.fromHtml(this.getString(R.string.dimension_d3)));
        ImageView image = (ImageView) this.getView().findViewById(R.id.tpiece_imageview_tp);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int bendValue = FragmentOffsetTPiece.this.getSelectedBendAngle();
                int resource = -1;
                // Only the five angles with a drawing open the full-size view; at any other angle
                // a tap does nothing.
                if (bendValue == 90) resource = R.drawable.t90;
                else if (bendValue == 60) resource = R.drawable.t60;
                else if (bendValue == 45) resource = R.drawable.t45;
                else if (bendValue == 30) resource = R.drawable.t30;
                else if (bendValue == 15) resource = R.drawable.t15;
                if (resource != -1) {
                    Intent intent = new Intent(FragmentOffsetTPiece.this.getActivity().getApplicationContext(), ActivityImageDialog.class);
                    // The drawable id is passed under the key ImageResource to
                    // ActivityImageDialog.
                    intent.putExtra("ImageResource", resource);
                    FragmentOffsetTPiece.this.startActivity(intent);
                }
            }
        });

        ImageButton imgQuestionBendType = (ImageButton) this.getView().findViewById(R.id.tpiece_btnQuestionBendType);
        imgQuestionBendType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentOffsetTPiece.this.showDialogBendTypes();
            }
        });

        ImageButton imgQuestionEndType = (ImageButton) this.getView().findViewById(R.id.tpiece_btnQuestionEndType);
        imgQuestionEndType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the radius spinner, not the end-type spinner, because the end-type help
                // text is chosen by radius.
                KeyValueItem item = (KeyValueItem) FragmentOffsetTPiece.this.mSpinnerRadius.getSelectedItem();
                Bend.RadiusType radius;
                // Keys are RadiusType ordinals as strings, built in populateTypeOfBendSpinner;
                // "1" maps to Standard, "0" to Short and anything else to Long.
                if (item.getKey().equals("1")) {
                    radius = Bend.RadiusType.Standard;
                } else if (item.getKey().equals("0")) {
                    radius = Bend.RadiusType.Short;
                } else {
                    radius = Bend.RadiusType.Long;
                }
                FragmentOffsetTPiece.this.showDialogEndTypes(radius);
            }
        });

        this.toggleCalc = (Toggle) this.getView().findViewById(R.id.tpiece_toggle_calc);
        this.toggleCalc.setOrientationVertical();
        // The ids given here are the ones onToggleEvent, initResult and showResults compare
        // against: 0 CC, 1 length, 2 extension, 3 minimum CC search, with 0 selected at start.
        this.toggleCalc.addButton(this.getString(R.string.list_tpiece_calc_CC), 0, true);
        this.toggleCalc.addButton(this.getString(R.string.list_tpiece_calc_L), 1, false);
        this.toggleCalc.addButton(this.getString(R.string.list_tpiece_calc_E), 2, false);
        this.toggleCalc.addButton(this.getString(R.string.list_tpiece_search_CC), 3, false);
        this.toggleCalc.setOnToggleEvent(this);

        this.initDimensions1();
        this.initDimensions3();
        this.initBendAngles();
        // Called directly to set the input label, calcTypeIndex and the angle range for the
        // default mode, which the toggle itself does not report at setup.
        this.onToggleEvent(0);
        // Fills the radius spinner, and through it the end-type spinner, only after D3 and the
        // angle can be read.
        this.populateTypeOfBendSpinner();
        this.initResult();
    }

    /**
     * Shows the three radius descriptions, short, standard and long, one per line in one dialog.
     */
    private void showDialogBendTypes() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.getActivity());
        dialog.setTitle(this.getResources().getString(R.string.radius_of_bend));

        String msg = String.format("%s\n%s\n%s", this.getResources().getString(R.string.bends_short), this.getResources().getString(R.string.bends_standard), this.getResources().getString(R.string.bends_long));
        dialog.setMessage(msg);
        dialog.show();
    }

    /**
     * Shows the end-type text for one radius only; any radius other than Short or Long gets the
     * standard text.
     */
    private void showDialogEndTypes(Bend.RadiusType radius) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.getActivity());
        dialog.setTitle(this.getResources().getString(R.string.type_of_end));
        String msg;
        if (radius == Bend.RadiusType.Short) {
            msg = String.format("%s\n", this.getResources().getString(R.string.bend_short));
        } else if (radius == Bend.RadiusType.Long) {
            msg = String.format("%s\n", this.getResources().getString(R.string.bend_long));
        } else {
            msg = String.format("%s\n", this.getResources().getString(R.string.bend_standard));
        }
        dialog.setMessage(msg);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setActionBar() {
        this.setHasOptionsMenu(true);
        ActionBar ab = this.getActivity().getActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On a fresh start calcTypeIndex becomes -1, which matches no mode, so getBendAngles keeps
        // 90 in the list until a mode is chosen again.
        if (savedInstanceState == null) {
            this.calcTypeIndex = -1;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void calcCCMin() {
        OffsetTPieceSystem system = createOffsetTPieceSystem();
        if (system == null || system.getConnector() == null || system.getBend() == null || system.getTPiece() == null) return;
        final int angle = this.getSelectedBendAngle();
        system.getMinCC(angle);
    }

    /**
     * Offers only the radius types found for the current D3 and angle, labelled with localized
     * names and keyed by the enum ordinal as a string, which is what getSelectedRadius and the
     * end-type help button read back.
     */
    private void populateTypeOfBendSpinner() {
        ArrayList<Bend.RadiusType> radiusList = DatabaseManager.DatabaseInstance.getTypeOfBends(this.getSelectedD3(), this.getSelectedBendAngle());
        ArrayList<KeyValueItem> itemList = new ArrayList<KeyValueItem>();
        for (Bend.RadiusType radius : radiusList) {
            String name = radius.name();
            if (radius == Bend.RadiusType.Short) {
                name = this.getString(R.string.bend_short);
            } else if (radius == Bend.RadiusType.Standard) {
                name = this.getString(R.string.bend_standard);
            } else if (radius == Bend.RadiusType.Long) {
                name = this.getString(R.string.bend_long);
            }
            itemList.add(new KeyValueItem(String.valueOf(radius.ordinal()), name));
        }
        // Standard is preselected when offered; otherwise the spinner keeps its own default
        // choice.
        int positionOfNormal = radiusList.indexOf(Bend.RadiusType.Standard);
        ArrayAdapter<KeyValueItem> adapter = new ArrayAdapter<KeyValueItem>(getActivity(), android.R.layout.simple_spinner_item, itemList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.mSpinnerRadius.setAdapter(adapter);
        if (positionOfNormal > -1) {
            mSpinnerRadius.setSelection(positionOfNormal);
        }
        // End types depend on the radius, so they are refilled each time the radius list is
        // rebuilt.
        this.populateEndTypeSpinner();
    }

    private void populateEndTypeSpinner() {
        // The bend sits on D3, so its end types are looked up by D3, as its bend types are.
        int diameter = this.getSelectedD3();

        final int angle = this.getSelectedBendAngle();
        Bend.RadiusType radius = this.getSelectedRadius();
        // Only Female and Male entries get a label below; any other end type returned here is left
        // out of the spinner.
        ArrayList<Bend.EndType> endTypes = DatabaseManager.DatabaseInstance.getEndTypes(diameter, angle, radius);

        ArrayList<String> items = new ArrayList<String>();
        for (Bend.EndType e : endTypes) {
            if (e == Bend.EndType.Female) {
                items.add(this.getString(R.string.bends_end_type_female));
            } else if (e == Bend.EndType.Male) {
                items.add(this.getString(R.string.bends_end_type_male));
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.mSpinnerEndType.setAdapter(adapter);
    }

    /**
     * Turns the selected item's key back into a radius: "1" is Standard, "2" is Long and any other
     * key is Short. A spinner with no selection makes this throw, which is why
     * createOffsetTPieceSystem checks the spinner first.
     */
    private Bend.RadiusType getSelectedRadius() {
        KeyValueItem bendType = (KeyValueItem) mSpinnerRadius.getSelectedItem();
        final Bend.RadiusType radius;
        if (bendType.getKey().equals("1")) {
            radius = Bend.RadiusType.Standard;
        } else if (bendType.getKey().equals("2")) {
            radius = Bend.RadiusType.Long;
        } else {
            radius = Bend.RadiusType.Short;
        }
        return radius;
    }
    /**
     * The end-type spinner's choice is not read here; every system search uses Male.
     */
    private Bend.EndType getSelectedEndType() {
        return Bend.EndType.Male;
    }

    private int getSelectedD1() {
        // Throws if the progress is past the end of the D1 list, so the slider's maximum must
        // track the list size.
        int value = this.getDimensionsD1().get(this._sbD1.getProgress());
        return value;
    }

    private int getSelectedD3() {
        int d1 = getSelectedD1();
        // Indexes the D3 list for the current D1, which relies on updateD3Control having refitted
        // the slider's maximum after each D1 change.
        int value = this.getDimensionsD3(d1).get(this._sbD3.getProgress());
        return value;
    }

    private int getSelectedBendAngle() {
        int index = this._sbBendAngles.getProgress();
        ArrayList<Integer> values = this.getBendAngles();
        // Returns -1 rather than throwing when the progress is past the list, which can happen
        // after the list shrinks; -1 matches none of the image angles.
        if (index >= values.size()) return -1;
        int value = this.getBendAngles().get(index);
        return value;
    }

    private ArrayList<Integer> getDimensionsD1() {
        ArrayList<Integer> d1 = new ArrayList<Integer>();
        // With no database instance the list is empty instead of null.
        if (DatabaseManager.DatabaseInstance != null) {
            d1 = DatabaseManager.DatabaseInstance.getSpinnerD1Values();
        }
        return d1;
    }

    private ArrayList<Integer> getBendAngles() {
        ArrayList<Integer> angles = DatabaseManager.DatabaseInstance.getBendAngles(this.getSelectedD3());

        // In extension mode 90 degrees is removed from the choices, so a list of 15, 30, 45, 60
        // and 90 becomes 15, 30, 45 and 60, and the angle slider gets one step fewer.
        if (this.calcTypeIndex == 2) {
            int index = angles.indexOf(90);
            if (index != -1) {
                angles.remove(index);
            }
        }

        return angles;
    }

    private ArrayList<Integer> getDimensionsD3(int d1) {
        return DatabaseManager.DatabaseInstance.getSpinnerD3Values(d1);
    }

    private void updateD3Control() {
        int d1 = this.getSelectedD1();
        ArrayList<Integer> d3 = this.getDimensionsD3(d1);
        // Setting the maximum also keeps the progress within the new range, so getSelectedD3
        // cannot index past the list.
        this._sbD3.setMax(d3.size() - 1);
    }

    private void updateBendAnglesControl() {
        ArrayList<Integer> values = this.getBendAngles();
        // Called after D1, D3 or the mode changes, since each of those can change the number of
        // angles.
        this._sbBendAngles.setMax(values.size() - 1);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // A new radius changes the end types, so only the radius spinner refills the end-type
        // spinner; a choice in either spinner recomputes the results.
        if (adapterView == this.mSpinnerRadius) this.populateEndTypeSpinner();
        this.showResults();
    }

    private void updateImage() {
        ImageView imgBend = (ImageView) this.getView().findViewById(R.id.tpiece_imageview_tp);
        final int angle = this.getSelectedBendAngle();
        // At any other angle the previous drawing stays in place.
        if (angle == 90) {
            imgBend.setImageResource(R.drawable.t90);
        } else if (angle == 60) {
            imgBend.setImageResource(R.drawable.t60);
        } else if (angle == 45) {
            imgBend.setImageResource(R.drawable.t45);
        } else if (angle == 30) {
            imgBend.setImageResource(R.drawable.t30);
        } else if (angle == 15) {
            imgBend.setImageResource(R.drawable.t15);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each button moves its slider one step; the slider keeps the progress within its range,
        // and a real change runs that slider's own listener, which refreshes the dependent
        // controls and the results.
        if (id == R.id.otp_btn_inc_d1) {
            this._sbD1.incrementProgressBy(1);
        } else if (id == R.id.otp_btn_dec_d1) {
            this._sbD1.incrementProgressBy(-1);
        } else if (id == R.id.otp_btn_inc_d3) {
            this._sbD3.incrementProgressBy(1);
        } else if (id == R.id.otp_btn_dec_d3) {
            this._sbD3.incrementProgressBy(-1);
        } else if (id == R.id.otp_btn_inc_bend_angle) {
            this._sbBendAngles.incrementProgressBy(1);
        } else if (id == R.id.otp_btn_dec_bend_angle) {
            this._sbBendAngles.incrementProgressBy(-1);
        }
    }

    @Override
    public void onToggleEvent(int id) {
        // initResult reads the toggle's own selection, not the id passed in, to pick the
        // placeholder rows.
        this.initResult();

        if (id == 0) { // CC
            this.dynamicText(this.getString(R.string.cc));
        } else if (id == 1) { // Length
            this.dynamicText(this.getString(R.string.length));
        } else if (id == 2) { // Extension
            this.dynamicText(this.getString(R.string.extension));
        } else if (id == 3) {
            this.calcCCMin();
        }
        // Stored before the angle range is refitted, because getBendAngles reads it to add or drop
        // 90 degrees.
        this.calcTypeIndex = id;
        this.updateBendAnglesControl();
    }
}
