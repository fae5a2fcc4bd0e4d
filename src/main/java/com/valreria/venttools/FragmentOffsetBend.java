/*
 * Calculates an offset built from two bends joined by a straight piece. Diameter and angle are
 * chosen with seek bars whose progress indexes the lists from DatabaseManager. Radius and end type
 * come from spinners, and a three-way toggle decides which of cc, length or extension the user
 * types in. Every control change ends in showResults(), which looks up the bends, passes the typed
 * value to one of three builders and fills the result table. The builders check the value against
 * the connector's minimum and compute the two other quantities. showResults() then adds a
 * connector or a duct and shows the order code.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.valreria.venttools.Misc.DialogHelper;
import com.valreria.venttools.model.Bend;
import com.valreria.venttools.model.Connector;
import com.valreria.venttools.model.DatabaseManager;
import com.valreria.venttools.model.Duct;
import com.valreria.venttools.model.OffsetBendSystem;
import com.valreria.venttools.userControls.IToggleListener;
import com.valreria.venttools.userControls.ResultModel;
import com.valreria.venttools.userControls.ResultTableControl;
import com.valreria.venttools.userControls.Toggle;

import java.util.ArrayList;

public class FragmentOffsetBend extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private final String TAG = "FragmentOffsetBend";
    private Button _btnIncDiameter;
    private Button _btnDecDiameter;
    private Button _btnIncBend;
    private Button _btnDecBend;
    private SeekBar _sbDimension;
    private EditText _tbCircDim;
    private ImageButton _btn_help;

    private TextView mDynamicText;

    private Spinner spinnerEndType;
    private CheckBox _cbSecondBend90;

    private ResultTableControl mResult;
    private SeekBar _sbBendAngle;
    /**
     * Set only from the saved bundle and written back under the same key; onStart() redraws the
     * image only when this is positive.
     */
    private int _bendAngleIndex = -1;
    /**
     * Drawable id of the offset picture now shown; it is saved with the state and passed to the
     * full-size image activity.
     */
    private int _bendImageResId = -1;
    private ImageView image;
    private EditText _tbBendAngle;
    private Toggle _toggleCalc;
    /**
     * Selects the calculation in showResults(): 0 means the typed value is cc, 1 means length and
     * 2 means extension; it follows the toggle button ids.
     */
    private int _calcTypeIndex;

    private EditText mDynamicValue;

    private Spinner _spinner_bend1_type;
    private Spinner _spinner_bend2_type;
    private TableRow _tr_bend2_type;

    /**
     * Value restored for the input box; init() uses it instead of the default 500 only when it is
     * above zero.
     */
    private int _dynamicValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the image index, the image resource and the calc type are read back here. init()
        // resets _calcTypeIndex to 0 for each new view, so only _dynamicValue and the image fields
        // survive a restore.
        if (savedInstanceState != null) {
            _bendAngleIndex = savedInstanceState.getInt("bendImageIndex");
            _bendImageResId = savedInstanceState.getInt("bendImageResId");
            _calcTypeIndex = savedInstanceState.getInt("calcType");
            _dynamicValue = savedInstanceState.getInt("dynamicValue");

            Log.d(TAG, "_dynamicValue: " + _dynamicValue);
        }
        return inflater.inflate(R.layout.fragment_offset_bend, container, false);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setActionBar() {
        setHasOptionsMenu(true);
        ActionBar ab = getActivity().getActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Redraws the picture from the current seek bars and checkbox when a restored index is
        // positive; the default of -1 skips this.
        if (_bendAngleIndex > 0) {
            setImage();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the two image values are written here, under the keys that onCreateView() reads
        // them from.
        outState.putInt("bendImageIndex", _bendAngleIndex);
        outState.putInt("bendImageResId", _bendImageResId);
    }


    /**
     * Picks the drawing for the selected angle. With the second-bend box checked, the second angle
     * is taken as 90. A 30° first bend then gives ds_30_90, while a 90° first bend matches 90 and
     * falls to the ob_90 branch. Angles missing from both switches keep ob_90.
     */
    private int getImageResourceId() {

        int angle = getSelectedAngle();
        int img = R.drawable.ob_90;
        int angle2 = angle;
        if(_cbSecondBend90.isChecked()) {
            angle2 = 90;
        }
        // The ds_ images show a first bend of the chosen angle followed by a 90° bend; they are
        // used only when the two angles differ.
        if(angle != angle2) {
            switch(angle) {

            case 15:
                img = R.drawable.ds_15_90;
                break;
            case 30:
                img = R.drawable.ds_30_90;
                break;
            case 45:
                img = R.drawable.ds_45_90;
                break;
            case 60:
                img = R.drawable.ds_60_90;
                break;
            case 90:
                img = R.drawable.ds_90_90;
                break;
            }

        } else {
            // Both bends share one angle here, either because the box is unchecked or because the
            // chosen angle is already 90.
            switch(angle) {
            case 15:
                img = R.drawable.ob_15;
                break;
            case 30:
                img = R.drawable.ob_30;
                break;
            case 45:
                img = R.drawable.ob_45;
                break;
            case 60:
                img = R.drawable.ob_60;
                break;
            case 90:
                img = R.drawable.ob_90;
                break;
            }

        }

        return img;

    }

    /**
     * Runs once for each new view, from onViewCreated(), so a stop and start keeps what the user
     * entered. The populate and default calls at the end must follow the view lookups, because
     * they read the seek bars and spinners.
     */
    private void init() {

        _calcTypeIndex = 0;

        _toggleCalc = (Toggle) getView().findViewById(R.id.ob_toggle_calc);
        _toggleCalc.setOrientationVertical();
        // Button ids 0, 1 and 2 are the values stored in _calcTypeIndex, so their order must match
        // the branches in showResults().
        _toggleCalc.addButton(getString(R.string.cc), 0, true);
        _toggleCalc.addButton(getString(R.string.length), 1, false);
        _toggleCalc.addButton(getString(R.string.extension), 2, false);

        _toggleCalc.setOnToggleEvent(new IToggleListener()
        {

            @Override
            public void onToggleEvent(int id)
            {
                // The calc type is stored before the repopulate calls, because
                // populateBendAngles() checks the toggle's selection to drop 90° in extension
                // mode.
                _calcTypeIndex = id;

                if(id == 0) {
                    mDynamicText.setText(getString(R.string.cc));
                } else if (id == 1 ) {
                    mDynamicText.setText(getString(R.string.length));
                } else  {
                    mDynamicText.setText(getString(R.string.extension));
                }

                // Dimensions are refreshed before angles because the angle list is fetched for the
                // selected diameter; results are computed last, from the updated bars.
                populateBendDimensions();
                populateBendAngles();



                showResults();
            }
        });

        _sbDimension = (SeekBar) getView().findViewById(R.id.ob_sbDimension);
        _sbDimension.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {

                // Progress is an index into the diameter list, so the bounds check keeps get()
                // inside it. A new diameter can change the available angles and radii, so both
                // spinners and the angle bar are rebuilt before the results.
                ArrayList<Integer> diameters = DatabaseManager.DatabaseInstance.getBendDimensions();
                if (progress >= 0 && progress <= diameters.size() - 1)
                {
                    int value = diameters.get(progress);
                    _tbCircDim.setText(String.valueOf(value));
                    // Rebuilding the angles can move the angle bar, whose own listener also
                    // recomputes results.
                    populateBendAngles();
                    populateSpinnerBend1();
                    populateSpinnerBend2();

                    showResults();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        _tbCircDim = (EditText) getView().findViewById(R.id.ob_tvCircDim);

        _btnIncDiameter = (Button) getView().findViewById(R.id.ob_btn_inc_diameter);
        _btnIncDiameter.setOnClickListener(this);

        _btnDecDiameter = (Button) getView().findViewById(R.id.ob_btn_dec_diameter);
        _btnDecDiameter.setOnClickListener(this);

        _btnIncBend = (Button) getView().findViewById(R.id.ob_btn_inc_bend_angle);
        _btnIncBend.setOnClickListener(this);

        _btnDecBend = (Button) getView().findViewById(R.id.ob_btn_dec_bend_angle);
        _btnDecBend.setOnClickListener(this);

        ImageButton btnQuestionBend1Type = (ImageButton) getView().findViewById(R.id.bends_btnQuestionBend1Types);
        btnQuestionBend1Type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });

        ImageButton btnQuestionBend2Type = (ImageButton) getView().findViewById(R.id.bends_btnQuestionBend2Types);
        btnQuestionBend2Type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });

        ImageButton imgQuestionEndType = (ImageButton) getView().findViewById(R.id.bends_btnQuestionEndTypes);
        imgQuestionEndType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogEndTypes(getSelectedBend1Radius());
            }
        });

        _sbBendAngle = (SeekBar) getView().findViewById(R.id.ob_sbBendAngle);

        _sbBendAngle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // The angle bar indexes the angle list for the current diameter, so that list is
                // fetched again on each change instead of being cached.
                int diameter = getSelectedDiameter();
                ArrayList<Integer> angles = DatabaseManager.DatabaseInstance.getBendAngles(diameter);


                int size = angles.size();
                if(progress >= 0 && progress <= (size - 1))
                {
                    int angle = angles.get(progress);
                    _tbBendAngle.setText(String.valueOf(angle));

                    // The image depends on the angle, and the radius lists depend on diameter and
                    // angle, so both are refreshed before the results.
                    setImage();
                    populateSpinnerBend1();
                    populateSpinnerBend2();

                    showResults();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        _tbBendAngle = (EditText) getView().findViewById(R.id.ob_tbBendAngle);

        mResult = (ResultTableControl) getView().findViewById(R.id.offset_result);
        image = (ImageView) getView().findViewById(R.id.offset_image);

        mDynamicText = (TextView)getView().findViewById(R.id.offset_label_centreLineOffset);
        mDynamicText.setText(getString(R.string.cc));
        mDynamicValue = (EditText)getView().findViewById(R.id.offset_edittext_cc);
        // Default input of 500; a positive restored value replaces it on the next line.
        mDynamicValue.setText("500");

        if(_dynamicValue > 0) {
            mDynamicValue.setText(""+_dynamicValue);
        }
        // Every edit recomputes the results; text that is not a whole number is ignored inside
        // showResults(), which returns before clearing the table.
        mDynamicValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable != null) {
                    showResults();
                }
            }
        });

        image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent =
                        new Intent(getActivity().getApplicationContext(), ActivityImageDialog.class);

                // Passes the id set by setImage(), so the activity shows the same drawing as the
                // thumbnail.
                intent.putExtra("ImageResource", getImageResource());

                startActivity(intent);
            }
        });
        TextView tvDiameter = ((TextView) getView().findViewById(R.id.result_dialog_textview_error));
        tvDiameter.setText(Html.fromHtml(getString(R.string.dimension)));


        _tr_bend2_type = (TableRow)getView().findViewById(R.id.tr_bend2_type);
        // The second-bend radius row stays hidden until onClick() handles the checkbox and shows
        // it.
        _tr_bend2_type.setVisibility(View.GONE);



        spinnerEndType = (Spinner)getView().findViewById(R.id.bends_spinner_end_type);
        spinnerEndType.setOnItemSelectedListener(this);

        _spinner_bend1_type = (Spinner)getView().findViewById(R.id.spinner_bend1_type);
        _spinner_bend1_type.setOnItemSelectedListener(this);
        // Filling the spinners here reads both seek bars and the selected radius, so it needs the
        // bar and spinner lookups above to have run first.
        populateSpinnerBend1();

        _spinner_bend2_type = (Spinner)getView().findViewById(R.id.spinner_bend2_type);
        _spinner_bend2_type.setOnItemSelectedListener(this);
        populateSpinnerBend2();


        _cbSecondBend90 = (CheckBox)getView().findViewById(R.id.cb_second_bend_90);
        _cbSecondBend90.setOnClickListener(this);

        _btn_help = (ImageButton) getView().findViewById(R.id.ob_btn_help);
        _btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = getString(R.string.ob_help_html);
                String title = getString(R.string.OffsetCalculationTitle);
                DialogHelper.showToolInfoDialog(FragmentOffsetBend.this.getContext(), title, content);
            }
        });


        // Sets the bar ranges first, then moves the bars to 160 mm and 45°. SeekBar clamps
        // progress to its range, so a missing value (indexOf gives -1) ends at position 0.
        populateBendDimensions();
        setDefaultDiameter();
        populateBendAngles();
        setDefaultAngle();


        // Draws the picture for the defaults just set, because setImage() reads the angle bar and
        // the checkbox.
        setImage();


        initResult();
    }

    private void setDefaultDiameter() {
        ArrayList<Integer> diameters = DatabaseManager.DatabaseInstance.getBendDimensions();
        // Looks up 160 by value; the bar's listener then fills the diameter box and rebuilds the
        // dependent controls.
        int pos = diameters.indexOf(Integer.valueOf(160));
        _sbDimension.setProgress(pos);
    }

    private void setDefaultAngle() {


        // Reads the diameter from the bar just positioned by setDefaultDiameter(), so these two
        // calls must stay in this order.
        int pos = _sbDimension.getProgress();
        int diameter = DatabaseManager.DatabaseInstance.getBendDimensions().get(pos);
        ArrayList<Integer> angles = DatabaseManager.DatabaseInstance.getBendAngles(diameter);

        int aPos = angles.indexOf(Integer.valueOf(45));
        _sbBendAngle.setProgress(aPos);

    }

    private void initResult() {

    }

    /**
     * Used in cc mode: the parameter is the centre-to-centre distance, and length and extension
     * are derived from it. It returns null when no connector exists for the diameter or when cc is
     * below the minimum. On those paths the error row is added and the table is updated here. On
     * success the rows are added without updating, and showResults() updates after adding the
     * parts row.
     */
    private OffsetBendSystem createSystemFromLAndE(Bend bend1, Bend bend2, int cc) {
        OffsetBendSystem system = null;

        Connector connector = DatabaseManager.DatabaseInstance.findConnector(bend1.getDiameter());
        if (connector != null) {
            int minLength = connector.getLength();
            // The shortest straight piece is the connector, so the smallest cc is the one reached
            // with a connector-length straight between the bends.
            double minCC = OffsetBendSystem.calcMinCenterToCenter(bend1, minLength);
            if(cc < minCC) {
                // Shows the computed minimum cc so the user knows how far to raise the input.
                mResult.addResult(new ResultModel(getResources().getString(R.string.cc_must_be),
                        minCC,
                        getString(R.string.unit_millimeter),
                        ResultModel.ResultType.Error));
                mResult.update();
            } else {
                system = new OffsetBendSystem();
                system.setCC(cc);
                system.setBend1(bend1);
                system.setBend2(bend2);


                // A negative length means the bends alone cover more than the requested cc; both
                // result rows then become error rows with no value.
                double ductLength = system.calcDuctLengthFromCenterToCenter();
                ResultModel rmL;
                ResultModel rmE;

                if (ductLength < 0) {
                    rmL =
                        new ResultModel(getString(R.string.length),
                                null,
                                "",
                                ResultModel.ResultType.Error);

                    rmE =
                        new ResultModel(getString(R.string.extension),
                                null,
                                "",
                                ResultModel.ResultType.Error);


                } else {
                    // The length is shown truncated to whole millimetres, but the full double is
                    // stored on the system.
                    rmL =
                            new ResultModel(getString(R.string.length),
                                    (int)ductLength,
                                    getString(R.string.unit_millimeter),
                                    ResultModel.ResultType.Result);

                    // The length has to be on the system before calcExtension() runs.
                    system.setLength(ductLength);

                    double extension = system.calcExtension();

                    rmE =
                            new ResultModel(getString(R.string.extension),
                                    extension,
                                    getString(R.string.unit_millimeter),
                                    ResultModel.ResultType.Result);

                }
                mResult.addResult(rmL);
                mResult.addResult(rmE);
            }


        } else {
            String msg = String.format("%s (%d)", getResources().getString(R.string.no_connector_found), bend1.getDiameter());
            mResult.addResult(new ResultModel(msg, "", ResultModel.ResultType.Error));

            mResult.update();
        }

        return system;
    }

    /**
     * Used in length mode: the parameter is the straight length, and cc and extension are derived
     * from it. The straight cannot be shorter than the connector, so the minimum length is the
     * connector's length itself.
     */
    private OffsetBendSystem createSystemFromCCAndE(Bend bend1, Bend bend2, int l) {

        OffsetBendSystem system = null;

        Connector connector = DatabaseManager.DatabaseInstance.findConnector(bend1.getDiameter());
        if (connector == null) {
            // As in the cc mode: without a connector for the diameter nothing can be computed.
            mResult.addResult(new ResultModel(String.format("%s (%d)", getResources().getString(R.string.no_connector_found), bend1.getDiameter()), "", ResultModel.ResultType.Error));
            mResult.update();
            return system;
        }
        // Example: a connector length of 100 rejects a typed length of 80 with an error row that
        // shows 100.
        int minL = connector.getLength();

        if (l < minL) {
            mResult.addResult(new ResultModel(getResources().getString(R.string.l_must_be_at_least),
                    minL,
                    "mm",
                    ResultModel.ResultType.Error));

            mResult.update();
        } else {

            system = new OffsetBendSystem();
            system.setLength(l);
            system.setBend1(bend1);
            system.setBend2(bend2);


            // cc is computed from the stored length and bends; if it comes out negative, both the
            // cc and extension rows become error rows.
            double cc = system.calcCenterToCenter();

            ResultModel rmCC;
            ResultModel rmE;
            if (cc < 0) {

                rmCC = new ResultModel(getString(R.string.cc),
                        null,
                        "",
                        ResultModel.ResultType.Error);


                rmE = new ResultModel(getString(R.string.extension),
                        null,
                        "",
                        ResultModel.ResultType.Error);

            } else {

                rmCC = new ResultModel(getString(R.string.cc),
                        cc,
                        getString(R.string.unit_millimeter),
                        ResultModel.ResultType.Result);

                // cc is stored before calcExtension() runs, after the length set above.
                system.setCC(cc);

                double extension = system.calcExtension();

                rmE = new ResultModel(getString(R.string.extension),
                        extension,
                        getString(R.string.unit_millimeter),
                        ResultModel.ResultType.Result);

            }
            mResult.addResult(rmCC);
            mResult.addResult(rmE);
        }
        return system;
    }

    /**
     * Used in extension mode: the parameter is the extension, from which the straight length and
     * then cc are derived. The minimum extension is computed from bend1 and the connector length.
     */
    private OffsetBendSystem createSystemFromLAndCC(Bend bend1, Bend bend2, int e) {

        OffsetBendSystem system = null;

        Connector connector = DatabaseManager.DatabaseInstance.findConnector(bend1.getDiameter());
        if (connector == null) {
            // As in the cc mode: without a connector for the diameter nothing can be computed.
            mResult.addResult(new ResultModel(String.format("%s (%d)", getResources().getString(R.string.no_connector_found), bend1.getDiameter()), "", ResultModel.ResultType.Error));
            mResult.update();
            return system;
        }
        int minL = connector.getLength();
        double minE = OffsetBendSystem.calcMinExtension(bend1, minL);

        if (e < minE) {
            mResult.addResult(new ResultModel(getResources().getString(R.string.e_must_be_at_least),
                    minE,
                    "mm",
                    ResultModel.ResultType.Error));

            mResult.update();
        } else {
            system = new OffsetBendSystem();
            system.setExtension(e);
            system.setBend1(bend1);
            system.setBend2(bend2);


            // The length comes from the extension; a negative result turns both rows into errors
            // with no value.
            double ductL = system.calcLengthFromExtension();

            ResultModel rmL;
            ResultModel rmCC;
            if (ductL < 0) {
                rmL = new ResultModel(getString(R.string.length),
                        null,
                        "",
                        ResultModel.ResultType.Error);
                rmCC = new ResultModel(getString(R.string.cc),
                        null,
                        "",
                        ResultModel.ResultType.Error);

            } else {

                rmL = new ResultModel(getString(R.string.length),
                        (int)ductL,
                        getString(R.string.unit_millimeter),
                        ResultModel.ResultType.Result);

                // The length is stored before calcCenterToCenter(), which reads it together with
                // the bends.
                system.setLength(ductL);

                double cc = system.calcCenterToCenter();

                rmCC = new ResultModel(getString(R.string.cc),
                        cc,
                        getString(R.string.unit_millimeter),
                        ResultModel.ResultType.Result);

            }
            mResult.addResult(rmL);
            mResult.addResult(rmCC);
        }
        return system;
    }

    /**
     * The end type comes from getSelectedEndType(), not from the end-type spinner. Returns
     * whatever findBend() gives for the combination, including null.
     */
    private Bend getSelectedBend1() {
        return
                DatabaseManager.DatabaseInstance.findBend(
                        getSelectedDiameter(), getSelectedAngle(), getSelectedBend1Radius(), getSelectedEndType());
    }

    /**
     * Central recompute called by every control. With no bend for the selection, or with input
     * that does not parse, it returns early and the previous table stays.
     */
    private void showResults() {

        Bend bend1 = getSelectedBend1();

        if (bend1 != null) {

            // Without the checkbox both bends are the same part. With it, the second is a 90° bend
            // of the same diameter and end type, using the second spinner's radius.
            Bend bend2 = bend1;

            if (_cbSecondBend90.isChecked()) {

                bend2 = DatabaseManager.DatabaseInstance.findBend(
                        bend1.getDiameter(), 90, getSelectedBend2Radius(), bend1.getEndType());

            }


            int value = 0;
            try {
                // Integer.parseInt rejects empty text, decimals and values beyond int range, and
                // the method returns before the table is cleared.
                value = Integer.parseInt(mDynamicValue.getText().toString());
            } catch (NumberFormatException ex) {
                return;
            }

            OffsetBendSystem system = null;

            // Cleared only after parsing succeeds, so each builder starts from an empty table.
            mResult.clearResult();

            if(_calcTypeIndex == 0) {
                // A negative input skips the builder, leaving system null and the table cleared.
                if (value > -1) {
                    system = createSystemFromLAndE(bend1, bend2, value);
                }
            } else if(_calcTypeIndex == 1) {
                if (value > -1) {
                    system = createSystemFromCCAndE(bend1, bend2, value);
                }
            } else {
                if (value > -1) {
                    system = createSystemFromLAndCC(bend1, bend2, value);
                }
            }

            // A non-null system means the builder found a connector for this diameter, so the
            // lookup below finds it again.
            if (system != null) {

                Connector connector = DatabaseManager.DatabaseInstance.findConnector(bend1.getDiameter());
                // When the straight length, truncated to whole millimetres, equals the connector's
                // length, the connector itself is the straight. Example: connector 100 and length
                // 100.7 give 100, so the connector is used. Any other length uses a duct, if one
                // is found.
                if (connector.getLength() == (int) system.getLength()) {
                    system.setConnector(connector);
                } else {
                    Duct d = findDuct(bend1.getDiameter());
                    if(d != null) {
                        system.setDuct(d);
                    }
                }

                // The order code is read after the connector or duct has been set on the system.
                mResult.addResult(new ResultModel(getString(R.string.valreria_parts), system.getOrderCode(), ResultModel.ResultType.Result));

                mResult.update();
            }
        }
    }

    /**
     * Tries the preferred duct type first and falls back to the "SR" type; the result is null if
     * neither exists for the diameter.
     */
    private Duct findDuct(int diamter) {

        Duct d = DatabaseManager.DatabaseInstance.findDuct(
                DatabaseManager.DatabaseInstance.getPreferredDuct(), diamter);
        if(d == null) {
            d = DatabaseManager.DatabaseInstance.findDuct("SR", diamter);
        }
        return d;
    }

    /**
     * Returns 0 when the database instance is missing or the list is empty. The bar's progress is
     * used as the index, so the bar's range must match the list size.
     */
    private int getSelectedDiameter() {
        int dim = 0;

        if (DatabaseManager.DatabaseInstance != null) {
            int index = _sbDimension.getProgress();

            ArrayList<Integer> diameters = DatabaseManager.DatabaseInstance.getBendDimensions();
            if (diameters != null && diameters.size() > 0) {
                dim = diameters.get(index);
            }

        }
        return dim;
    }

    private int getSelectedAngle() {
        int diameter = getSelectedDiameter();

        // No bounds check: the angle bar's progress must be a valid index into the list for the
        // current diameter.
        int index = _sbBendAngle.getProgress();
        ArrayList<Integer> angles = DatabaseManager.DatabaseInstance.getBendAngles(diameter);
        int angle = angles.get(index);

        return angle;
    }

    /**
     * Maps the spinner label back to a radius type by comparing with the string resources. Any
     * label that matches neither long nor short counts as Standard. The spinner must have a
     * selected item.
     */
    private Bend.RadiusType getSelectedBend1Radius() {

        String radius = (String)_spinner_bend1_type.getSelectedItem();

        return radius.equals(getString(R.string.bend_long)) ? Bend.RadiusType.Long :
                radius.equals(getString(R.string.bend_short)) ?
                        Bend.RadiusType.Short : Bend.RadiusType.Standard;
    }

    private Bend.RadiusType getSelectedBend2Radius() {
        String radius = (String)_spinner_bend2_type.getSelectedItem();

        return radius.equals(getString(R.string.bend_long)) ? Bend.RadiusType.Long :
                radius.equals(getString(R.string.bend_short)) ?
                        Bend.RadiusType.Short : Bend.RadiusType.Standard;
    }

    /**
     * Always Male; the end-type spinner's choice is not read here.
     */
    private Bend.EndType getSelectedEndType() {
        return Bend.EndType.Male;
    }

    /**
     * Lists the radius types available for the current diameter and angle, as localised labels.
     * Setting a new adapter resets the selection. The end-type list depends on the radius, so it
     * is rebuilt at once.
     */
    private void populateSpinnerBend1() {

        ArrayList<String> radius_str = new ArrayList<>();
        int diameter = getSelectedDiameter();
        int angle = getSelectedAngle();

        ArrayList<Bend.RadiusType> radius = DatabaseManager.DatabaseInstance.getRadius(diameter, angle);
        for(Bend.RadiusType r : radius) {

            if(r == Bend.RadiusType.Short) {
                radius_str.add(getString(R.string.bend_short));
            } else if(r == Bend.RadiusType.Standard) {
                radius_str.add(getString(R.string.bend_standard));
            } else if(r == Bend.RadiusType.Long) {
                radius_str.add(getString(R.string.bend_long));
            }
        }

        ArrayAdapter<String> dataAdapter;
        dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, radius_str);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinner_bend1_type.setAdapter(dataAdapter);
        populateEndTypeSpinner();
    }

    private void populateSpinnerBend2() {

        ArrayList<String> radius_str = new ArrayList<>();
        int diameter = getSelectedDiameter();
        // Fixed at 90 because the second bend, when used, is always a 90° bend.
        int angle = 90;

        ArrayList<Bend.RadiusType> radius = DatabaseManager.DatabaseInstance.getRadius(diameter, angle);
        for(Bend.RadiusType r : radius) {

            if(r == Bend.RadiusType.Short) {
                radius_str.add(getString(R.string.bend_short));
            } else if(r == Bend.RadiusType.Standard) {
                radius_str.add(getString(R.string.bend_standard));
            } else if(r == Bend.RadiusType.Long) {
                radius_str.add(getString(R.string.bend_long));
            }
        }

        ArrayAdapter<String> dataAdapter;
        dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, radius_str);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinner_bend2_type.setAdapter(dataAdapter);
    }

    /**
     * Reads the radius selected in the first spinner, so it must run after that spinner's adapter
     * is set. Types other than Female and Male add no label.
     */
    private void populateEndTypeSpinner() {
        ArrayList<String> endType_str = new ArrayList<>();

        int diameter = getSelectedDiameter();
        int angle = getSelectedAngle();
        Bend.RadiusType radius = getSelectedBend1Radius();


        ArrayList<Bend.EndType> endTypes = DatabaseManager.DatabaseInstance.getEndTypes(diameter, angle, radius);
        for(Bend.EndType e : endTypes) {

            if(e == Bend.EndType.Female) {
                endType_str.add(getString(R.string.bends_end_type_female));
            } else if(e == Bend.EndType.Male) {
                endType_str.add(getString(R.string.bends_end_type_male));
            }
        }

        ArrayAdapter<String> dataAdapter;
        dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, endType_str);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerEndType.setAdapter(dataAdapter);
    }

    private void populateBendAngles() {

        int diameter = getSelectedDiameter();
        ArrayList<Integer> angles = DatabaseManager.DatabaseInstance.getBendAngles(diameter);

        // In extension mode an entry equal to 90 is dropped before the range is set, so the bar
        // reaches one index fewer.
        if(_toggleCalc.getSelectedId() == 2 ) {
            // extension selected
            int index = angles.indexOf(Integer.valueOf(90));
            if(index != -1 ) {
                angles.remove(index);
            }
        }

        // The maximum is the last valid index; SeekBar clamps the current progress into the new
        // range.
        _sbBendAngle.setMax(angles.size() - 1);

        // Keeps the previously chosen angle where it is still in the list and falls back to index
        // 0 where it is not.
        int angle = getSelectedAngle();
        int index = angles.indexOf(Integer.valueOf(angle));
        if (index == -1) {
            index = 0;
        }


        _sbBendAngle.setProgress(index);
    }

    /**
     * Sets the bar range to the number of diameters and keeps the current diameter's position,
     * falling back to 0. getSelectedDiameter() reads the progress before it moves.
     */
    private void populateBendDimensions() {

        ArrayList<Integer> diameters = DatabaseManager.DatabaseInstance.getBendDimensions();
        _sbDimension.setMax(diameters.size() - 1);

        int diameter = getSelectedDiameter();
        int index = diameters.indexOf(Integer.valueOf(diameter));
        if (index == -1) {
            index = 0;
        }
        _sbDimension.setProgress(index);


    }

    /**
     * Stores the id for saving and for the full-size viewer, then shows it and tags the view with
     * it.
     */
    private void setImage() {

        _bendImageResId = getImageResourceId();
        image.setImageResource(_bendImageResId);
        image.setTag(_bendImageResId);

    }

    private int getImageResource() {
        return _bendImageResId;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if (id == R.id.ob_btn_inc_diameter)
        {
            // incrementProgressBy stays inside the bar's range and fires the bar's listener, which
            // updates the box and the results.
            _sbDimension.incrementProgressBy(1);
        }

        if (id == R.id.ob_btn_dec_diameter)
        {
            _sbDimension.incrementProgressBy(-1);
        }

        if (id == R.id.ob_btn_inc_bend_angle)
        {
            _sbBendAngle.incrementProgressBy(1);
        }

        if (id == R.id.ob_btn_dec_bend_angle)
        {
            _sbBendAngle.incrementProgressBy(-1);
        }

        // Showing the second-radius row, the two-angle drawing and the recomputed results all
        // follow the checkbox state.
        if(id == R.id.cb_second_bend_90) {

            if(_cbSecondBend90.isChecked()) {
                _tr_bend2_type.setVisibility(View.VISIBLE);
            } else {
                _tr_bend2_type.setVisibility(View.GONE);
            }
            setImage();
            showResults();
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the first bend's radius affects the end types, so only that spinner rebuilds them;
        // every selection recomputes the results.
        if (parent == _spinner_bend1_type) populateEndTypeSpinner();
        showResults();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }



    private void showDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        dialog.setTitle(getResources().getString(R.string.radius_of_bend));

        // Puts the three radius descriptions on separate lines of one message.
        String msg =
        String.format("%s\n%s\n%s",
                getResources().getString(R.string.bends_short),
                getResources().getString(R.string.bends_standard),
                getResources().getString(R.string.bends_long));

        dialog.setMessage(msg);

        dialog.show();
    }

    private void showDialogEndTypes(Bend.RadiusType radius) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        dialog.setTitle(getResources().getString(R.string.type_of_end));

        String msg = "";

        dialog.setMessage(msg);

        dialog.show();
    }



}
