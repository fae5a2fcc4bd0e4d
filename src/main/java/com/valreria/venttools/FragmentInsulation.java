/*
 * Calculates how much insulation a duct needs, for either a round or a rectangular duct, and shows
 * the length (mm) and surface (m²) in a result table. The round diameter comes from a seek bar
 * that indexes a list of duct diameters loaded from the database, while thickness, side lengths
 * and duct length come from text fields. Every accepted edit stores its value in a field and calls
 * showResults, which builds a Duct from the current fields and the selected type and passes it to
 * DuctInsulationCalculation. onCreate sets defaults, onCreateView overwrites them from saved
 * state, and onViewCreated runs init, which reads views through getView() and so cannot run
 * earlier; onSaveInstanceState writes the same keys back.
 */
package com.valreria.venttools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valreria.venttools.Calculations.DuctInsulationCalculation;
import com.valreria.venttools.Misc.DialogHelper;
import com.valreria.venttools.Misc.FieldHandler;
import com.valreria.venttools.model.DatabaseManager;
import com.valreria.venttools.model.Duct;
import com.valreria.venttools.model.Product;
import com.valreria.venttools.userControls.ResultModel;
import com.valreria.venttools.userControls.ResultTableControl;

import java.util.ArrayList;

public class FragmentInsulation extends Fragment implements View.OnClickListener {
    private final String TAG = "FragmentInsulation";
    /**
     * Diameters cached by getCircularDimensions on first use; seek bar progress is an index into
     * this list.
     */
    private ArrayList<Integer> _circularDimensions;
    private Button _btnIncDiameter;
    private Button _btnDecDiameter;
    private SeekBar _sbDimensions;
    private ImageButton _btn_help;
    /**
     * Saved and restored with the other inputs, starting at -1 in onCreate.
     */
    private int _dimPos;
    private int _a;
    private int _b;
    private int _circThickness;
    /**
     * Duct lengths are kept in metres and converted to whole millimetres only when a Duct is
     * built.
     */
    private double _circLength;
    private int _rectThickness;
    private double _rectLength;

    private enum CalcType {Rect, Circ}

    /**
     * Chooses which Duct shape and which result labels are used; null is treated like Circ by
     * initResult.
     */
    private CalcType mCalcType;
    private EditText _tbCircDim;
    private EditText mCircleThickness;
    private EditText mCircleLength;
    private TextView txtA;
    private TextView txtB;
    private TextView txtRectS;
    private TextView txtRectL;
    private ImageView imgImage;
    private ResultTableControl mResult;
    private TableLayout tblCirc;
    private TextView tvCirc;
    private TextView tvRect;
    private LinearLayout layoutRect;

    private FieldHandler getFieldHandler() {
        return ((VentTools) getActivity().getApplication()).getFieldHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_insulation, container, false);
        if (savedInstanceState != null) {
            _dimPos = savedInstanceState.getInt("_dimPos");
            _a = savedInstanceState.getInt("_a");
            _b = savedInstanceState.getInt("_b");
            _circThickness = savedInstanceState.getInt("_circThickness");
            _rectThickness = savedInstanceState.getInt("_rectThickness");
            _circLength = savedInstanceState.getDouble("_circLength");
            _rectLength = savedInstanceState.getDouble("_rectLength");
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _dimPos = -1;
        _a = 0;
        _b = 0;
        _circThickness = 0;
        _circLength = 1;
        _rectThickness = 0;
        _rectLength = 1;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Shows zero-valued placeholder rows with the labels of the current type, so the table keeps
     * the same two rows while inputs are incomplete. The rectangular surface label is run through
     * Html.fromHtml to turn markup in the string resource into plain text.
     */
    private void initResult() {
        mResult.clearResult();
        if (mCalcType == null || mCalcType == CalcType.Circ) {
            mResult.addResult(new ResultModel(getString(R.string.result_length_of_insulation), 0, getString(R.string.unit_millimeter), ResultModel.ResultType.Result));
            mResult.addResult(new ResultModel(getString(R.string.result_surface_of_insulation), 0, getString(R.string.unit_square_meter), ResultModel.ResultType.Result));
        } else {
            mResult.addResult(new ResultModel(getString(R.string.insulation_calc_mm), 0, getString(R.string.unit_millimeter), ResultModel.ResultType.Result));
            mResult.addResult(new ResultModel(Html.fromHtml(getString(R.string.insulation_calc_m2)).toString(), 0, getString(R.string.unit_square_meter), ResultModel.ResultType.Result));
        }
        mResult.update();
    }

    /**
     * Rebuilds the result table from the current fields, using the same two rows and labels as
     * initResult but with computed values; the surface is limited to two decimals.
     */
    private void showResults() {
        mResult.clearResult();
        ResultModel lengthResult = null;
        ResultModel surfaceResult = null;
        if ((mCalcType == CalcType.Circ)) {
            Duct d = createCircularDuct();
            // If no circular duct could be built, the placeholder rows are shown instead of stale
            // values.
            if (d == null) {
                initResult();
                return;
            }

            double length = DuctInsulationCalculation.lengthOfInsulation(d);
            double surface = DuctInsulationCalculation.surfaceOfInsulation(d);
            lengthResult = new ResultModel(getString(R.string.result_length_of_insulation), length, getString(R.string.unit_millimeter), ResultModel.ResultType.Result);
            surfaceResult = new ResultModel(getString(R.string.result_surface_of_insulation), surface, getString(R.string.unit_square_meter), ResultModel.ResultType.Result);
            surfaceResult.setNumberOfDecimals(2);
        } else {
            Duct d = createRectangularDuct();
            double length = DuctInsulationCalculation.lengthOfInsulation(d);
            double surface = DuctInsulationCalculation.surfaceOfInsulation(d);
            lengthResult = new ResultModel(getString(R.string.insulation_calc_mm), length, getString(R.string.unit_millimeter), ResultModel.ResultType.Result);
            surfaceResult = new ResultModel(Html.fromHtml(getString(R.string.insulation_calc_m2)).toString(), surface, getString(R.string.unit_square_meter), ResultModel.ResultType.Result);
            surfaceResult.setNumberOfDecimals(2);
        }
        // Both results are set in each branch that reaches here, so rows are added only after a
        // full calculation.
        if (lengthResult != null && surfaceResult != null) {
            mResult.addResult(lengthResult);
            mResult.addResult(surfaceResult);
            mResult.update();
        }
    }

    /**
     * Looks up the views, fills them from the current field values and attaches listeners. Each
     * field's text is set before its TextWatcher is added, so restoring saved values does not
     * trigger a calculation while mCalcType is still unset.
     */
    private void init() {
        _btn_help = (ImageButton) getView().findViewById(R.id.insulation_btn_help);
        _btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = getString(R.string.insul_help_html);
                String title = getString(R.string.InsulationTitle);
                DialogHelper.showToolInfoDialog(getContext(), title, message);
            }
        });
        _btnIncDiameter = (Button) getView().findViewById(R.id.los_btn_inc_diameter);
        _btnIncDiameter.setOnClickListener(this);

        _btnDecDiameter = (Button) getView().findViewById(R.id.los_btn_dec_diameter);
        _btnDecDiameter.setOnClickListener(this);

        TextView tv = (TextView) getView().findViewById(R.id.row_product_document_link);
        tv.setText(Html.fromHtml(getString(R.string.dimension)));

        mResult = (ResultTableControl) getView().findViewById(R.id.insulation_result);

        _sbDimensions = (SeekBar) getView().findViewById(R.id.los_sbDimension);
        // Progress is a zero-based index, so a list of ten diameters gives a range of 0 to 9.
        _sbDimensions.setMax(getCircularDimensions().size() - 1);//We start len-list at index zero
        // Set before the listener is attached, so this first position produces no callback.
        _sbDimensions.setProgress(0);
        _sbDimensions.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                int len = getCircularDimensions().size();
                // Guards the list lookup so that only indexes inside the diameter list are used.
                if (i >= 0 && i <= len - 1) {
                    int dim = getCircularDimensions().get(i);
                    _tbCircDim.setText(String.valueOf(dim));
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

        // Circular duct
        mCircleThickness = (EditText) getView().findViewById(R.id.insulation_edittext_thickness);
        if (_circThickness != 0)
            mCircleThickness.setText(getFieldHandler().output(_circThickness, FieldHandler.TechFieldType.Millimeter));
        mCircleThickness.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(charSequence)) {
                    _circThickness = Integer.parseInt(charSequence.toString());
                    showResults();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        _tbCircDim = (EditText) getView().findViewById(R.id.los_tvCircDim);
        int progress = _sbDimensions.getProgress();
        // With progress at 0 this shows the first diameter in the list.
        _tbCircDim.setText(String.valueOf(getCircularDimensions().get(progress)));

        mCircleLength = (EditText) getView().findViewById(R.id.insulation_edittext_length);
        // The stored length in metres is formatted through FieldHandler, which also parses it back
        // in afterTextChanged, so the field round-trips in one format.
        mCircleLength.setText(getFieldHandler().output(_circLength, FieldHandler.TechFieldType.Meter));
        mCircleLength.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    if (editable != null) {
                        double value = getFieldHandler().input(editable.toString(), FieldHandler.TechFieldType.Meter);
                        _circLength = value;
                        showResults();
                    }
                } catch (NumberFormatException e) {
                }

            }
        });

        // Rectangular duct
        txtA = (TextView) getView().findViewById(R.id.insulation_text_a);
        if (_a != 0)
            txtA.setText(getFieldHandler().output(_a, FieldHandler.TechFieldType.Millimeter));
        txtA.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same pattern as the circular thickness: non-empty text is parsed as whole
                // millimetres into _a, and the result is recalculated.
                if (!TextUtils.isEmpty(charSequence)) {
                    _a = Integer.parseInt(charSequence.toString());
                    showResults();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        txtB = (TextView) getView().findViewById(R.id.insulation_text_b);
        if (_b != 0)
            txtB.setText(getFieldHandler().output(_b, FieldHandler.TechFieldType.Millimeter));
        txtB.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Non-empty text is parsed as whole millimetres into _b and triggers a
                // recalculation.
                if (!TextUtils.isEmpty(charSequence)) {
                    _b = Integer.parseInt(charSequence.toString());
                    showResults();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        txtRectS = (TextView) getView().findViewById(R.id.insulation_text_s);
        if (_rectThickness != 0)
            txtRectS.setText(getFieldHandler().output(_rectThickness, FieldHandler.TechFieldType.Millimeter));
        txtRectS.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Rectangular thickness in whole millimetres; empty text keeps the previous value.
                if (!TextUtils.isEmpty(charSequence)) {
                    _rectThickness = Integer.parseInt(charSequence.toString());
                    showResults();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        txtRectL = (TextView) getView().findViewById(R.id.insulation_text_ductmm);
        // Unlike the circular length, this field is parsed directly in afterTextChanged rather
        // than through FieldHandler.input.
        txtRectL.setText(getFieldHandler().output(_rectLength, FieldHandler.TechFieldType.Meter));
        txtRectL.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    if (editable != null) {
                        // A comma is swapped for a dot so both decimal separators work, e.g. "2,5"
                        // becomes 2.5 metres; text that still fails to parse keeps the previous
                        // length.
                        double value = Double.parseDouble(editable.toString().replace(',','.'));
                        _rectLength = value;
                        showResults();
                    }
                } catch (NumberFormatException e) {
                }
            }
        });

        EditText lengthText = (EditText) getView().findViewById(R.id.insulation_edittext_length);
        tblCirc = (TableLayout) getView().findViewById(R.id.insulation_table);
        layoutRect = (LinearLayout) getView().findViewById(R.id.insulation_layout_rect);

        imgImage = (ImageView) getView().findViewById(R.id.insulation_image);
        // Tapping the sketch opens ActivityImageDialog with the drawable id for the shape
        // currently selected, passed under the "ImageResource" extra.
        imgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity().getApplicationContext(), ActivityImageDialog.class);
                if (mCalcType == CalcType.Circ)
                    i.putExtra("ImageResource", R.drawable.sketch_isolcirc_600);
                else
                    i.putExtra("ImageResource", R.drawable.sketch_isolrect_600);
                startActivity(i);
            }
        });

        tvCirc = (TextView) getView().findViewById(R.id.insulation_text_circ);
        tvCirc.setOnClickListener(this);
        tvRect = (TextView) getView().findViewById(R.id.insulation_text_rect);
        tvRect.setOnClickListener(this);

        // The screen always starts on the circular type, whatever type was selected before the
        // view was recreated.
        toggleButtons(true);
        mCalcType = CalcType.Circ;
        initResult();
    }

    /**
     * Styles the two type selectors as a toggle: the selected one gets a solid blue background
     * with the on-foreground text colour, the other a blue border with blue text. It also swaps
     * the sketch and shows only the input group for that shape.
     */
    private void toggleButtons(boolean bCircular) {
        if (bCircular) {
            tvRect.setBackgroundResource(R.drawable.border_blue);
            tvRect.setTextColor(ContextCompat.getColor(getContext(), R.color.valreria_blue));
            tvCirc.setBackgroundResource(R.color.valreria_blue);
            tvCirc.setTextColor(ContextCompat.getColor(getContext(), R.color.toggle_on_foreground));
            imgImage.setImageResource(R.drawable.sketch_isolcirc_600);
            tblCirc.setVisibility(View.VISIBLE);
            layoutRect.setVisibility(View.GONE);
        } else {
            tvRect.setBackgroundResource(R.color.valreria_blue);
            tvRect.setTextColor(ContextCompat.getColor(getContext(), R.color.toggle_on_foreground));
            tvCirc.setBackgroundResource(R.drawable.border_blue);
            tvCirc.setTextColor(ContextCompat.getColor(getContext(), R.color.valreria_blue));
            imgImage.setImageResource(R.drawable.sketch_isolrect_600);
            tblCirc.setVisibility(View.GONE);
            layoutRect.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("_dimPos", _dimPos);
        outState.putInt("_a", _a);
        outState.putInt("_b", _b);
        outState.putInt("_circThickness", _circThickness);
        outState.putInt("_rectThickness", _rectThickness);
        outState.putDouble("_circLength", _circLength);
        outState.putDouble("_rectLength", _rectLength);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.insulation_text_circ) {
            toggleButtons(true);
            mCalcType = CalcType.Circ;
        } else if (view.getId() == R.id.insulation_text_rect) {
            toggleButtons(false);
            mCalcType = CalcType.Rect;
        } else if (view.getId() == R.id.los_btn_inc_diameter) {
            _sbDimensions.incrementProgressBy(1);
        } else if (view.getId() == R.id.los_btn_dec_diameter) {
            _sbDimensions.incrementProgressBy(-1);
        }
        initResult();
        showResults();
    }

    /**
     * The diameter is read from the seek bar position, not from the diameter text field. The
     * length is converted from metres to millimetres and truncated, e.g. 1.5 gives 1500 and 1.2345
     * gives 1234.
     */
    private Duct createCircularDuct() {
        //Get diameter
        int dim = getCircularDimensions().get(_sbDimensions.getProgress());
        Product p = DatabaseManager.DatabaseInstance.getProduct("SR");
        Duct duct = new Duct(p, dim, (int) (_circLength * 1000));
        duct.setThickness(_circThickness);
        return duct;
    }

    /**
     * Uses the stored side lengths and thickness as they are; the length converts to millimetres
     * with the same truncation as the circular duct.
     */
    private Duct createRectangularDuct() {
        Product p = DatabaseManager.DatabaseInstance.getProduct("SR");
        Duct duct = new Duct(p, _a, _b, (int) (_rectLength * 1000));
        duct.setThickness(_rectThickness);
        return duct;
    }

    /**
     * Loads the diameter list from the database on first call and reuses it afterwards; while
     * DatabaseInstance is null nothing is cached and null is returned, so a later call tries the
     * load again.
     */
    private ArrayList<Integer> getCircularDimensions() {
        if (_circularDimensions == null) {
            if (DatabaseManager.DatabaseInstance != null)
                _circularDimensions = DatabaseManager.DatabaseInstance.getDuctDiameters();
        }
        return _circularDimensions;
    }
}
