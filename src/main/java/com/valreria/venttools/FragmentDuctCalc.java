/*
 * Runs an interactive duct sizing calculator in an Android fragment. For a circular or rectangular
 * duct it derives airflow, air velocity, a circular diameter or rectangular sides from the other
 * quantities, and lists the results with pressure drop per meter in a result table. Each input has
 * a slider over a fixed list of allowed values, a text field and plus/minus buttons. A slider
 * change writes the field; the field's watcher then snaps the slider to the nearest list entry and
 * calls updateCalculations, and the shared fromSetSlider flag stops that snap from writing the
 * field back. Two toggles pick the duct shape and the quantity to compute, and the visible input
 * rows follow that choice.
 */
package com.valreria.venttools;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.ContentValues;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableRow;
import android.widget.TextView;

import com.valreria.venttools.Calculations.SlideRulerCalculations;
import com.valreria.venttools.Misc.Constants;
import com.valreria.venttools.Misc.DialogHelper;
import com.valreria.venttools.Misc.FieldHandler;
import com.valreria.venttools.Misc.FieldHandler.TechFieldType;
import com.valreria.venttools.Misc.MathUtils;
import com.valreria.venttools.Misc.UnitConverter;
import com.valreria.venttools.Misc.Units.FlowUnitType;
import com.valreria.venttools.Misc.Utils;
import com.valreria.venttools.model.DatabaseManager;
import com.valreria.venttools.userControls.IToggleListener;
import com.valreria.venttools.userControls.ResultModel;
import com.valreria.venttools.userControls.ResultModel.ResultType;
import com.valreria.venttools.userControls.ResultTableControl;
import com.valreria.venttools.userControls.Toggle;
import com.valreria.venttools.userControls.Toggle.LayoutPosition;

import java.util.ArrayList;

/**
 * Implements OnClickListener itself, so one onClick serves all eighteen step buttons and the help
 * button that initControls registers.
 */
public class FragmentDuctCalc extends Fragment implements OnClickListener {

	/**
	 * Standard circular duct diameters in mm, read once from the database by
	 * getCircularDimensions. The field is static, so later instances of this fragment reuse the
	 * same list.
	 */
	private static ArrayList<Integer> _circularDimensions;
	/**
	 * Allowed airflow slider steps, built once by Utils.defineAirflows. The field is static, so
	 * the first fragment fills it and later fragments share it; getAirflowIndexByValue looks
	 * values up here after converting to liters per second.
	 */
	private static ArrayList<Integer> _definedAirflows;

	private TextView _tv_slide_ruler_circle_airflow;
	private TextView _tvCircleAirVelocity;
	private TextView _tvRectAirflow;
	private TextView _tvCircAirflowUnit;
	private TextView _tvRectAirflowUnit;
	private TextView _tvCircleAirflow;
	private TextView _tvRecA;
	private TextView _tvRecB;
	private TextView _tvRecAirVelocity;
	private TextView _tvRecAirflow;
	private EditText _tbCircDim;

	private SeekBar _sbCircleVelocity;
	private SeekBar _sbRecVelocity;
	private SeekBar _sbCircleAirflow;
	private SeekBar _sbDimension;
	private SeekBar _sbRecAirflow;
	private SeekBar _sbA;
	private SeekBar _sbB;
	private SlideRulerCalculations _calculator;
	/**
	 * Set by setSlider just before it moves a slider, so that slider's listener skips writing its
	 * value back into the text field. Every slider listener clears it again after checking it.
	 */
	private boolean fromSetSlider;
	/**
	 * Last velocities parsed by the circular and rectangular velocity watchers.
	 */
	private double _circAirVelocity;
	private double _rectAirVelocity;
	/**
	 * Last computed area, airflow and velocity. They are fields rather than locals, so a value
	 * from an earlier updateCalculations call stays until it is overwritten; the Area branch lists
	 * equalArea even when it computed nothing on that call.
	 */
	private double equalArea;
	private double airflow;
	private double airVelocity;

	private ResultTableControl _resultTable;

	/**
	 * Three toggles: duct shape, side-or-ratio input for the rectangular Area calculation, and the
	 * quantity to compute.
	 */
	private Toggle _toggleDuctType;
	private Toggle _toggleSideRatio;
	private Toggle _toggleCalcType;
	/**
	 * Null until init picks Circular; the duct toggle's listener replaces it with
	 * DuctType.values()[id].
	 */
	private DuctType mDuctType;
	private TableRow _rowCircAirVelocity1, _rowCircAirVelocity2,
			_rowCircDiameter1, _rowCircDiameter2, _rowRectAirVelocity1,
			_rowRectAirVelocity2, _rowRectAirflow1, _rowRectAirflow2,
			_rowRectA1, _rowRectA2, _rowRectB1, _rowRectB2, _rowCircAirflow1,
			_rowCircAirflow2;
	private LinearLayout _llCircle, _llRec;
	private TextView _tvQuestion3;
	private TableRow _rowSide1, _rowSide2, _rowRatio1, _rowRatio2;
	private EditText _tbSide, _tbRatio;
	/**
	 * Quantity to compute; null until setInitCalculationType defaults it to Diameter.
	 */
	private CalculationType mCalculation;
	private ImageButton _btn_help;

	private Button _btnIncCircVel, _btnDecCircVel, _btnIncCircAirflow,
			_btnDecCircAirflow, _btnIncCircDiameter, _btnDecCircDiameter,
			_btnIncRectAirflow, _btnDecRectAirflow, _btnIncRectVel,
			_btnDecRectVel, _btnIncRectA, _btnDecRectA, _btnIncRectB,
			_btnDecRectB, _btnIncSide, _btnDecSide, _btnIncRatio, _btnDecRatio;

	private SeekBar _sbSide;
	private SeekBar _sbRatio;
	/**
	 * Rectangular side steps in mm, 100 to 4000, shared by the A, B and side sliders.
	 */
	private ArrayList<Integer> _definedRectSides;
	/**
	 * Width-to-height ratio steps from 1.0 upward in steps of about 0.1, for the ratio slider.
	 */
	private ArrayList<Double> _definedRatios;
	/**
	 * Air velocity steps in m/s from 0.1 in steps of about 0.1, shared by both velocity sliders.
	 */
	private ArrayList<Double> _definedVelocities;
	private final String TAG = "FragmentDuctCalc";

	@Override
	public void onClick(View v) {

		int viewId = v.getId();

		if (viewId == R.id.dc_btn_inc_circ_velocity) {
			_sbCircleVelocity.incrementProgressBy(1);

		} else if (viewId == R.id.dc_btn_dec_circ_velocity) {
			_sbCircleVelocity.incrementProgressBy(-1);

		} else if (viewId == R.id.dc_btn_dec_circ_airflow) {
			_sbCircleAirflow.incrementProgressBy(-1);

		} else if (viewId == R.id.dc_btn_inc_circ_airflow) {
			_sbCircleAirflow.incrementProgressBy(1);

		} else if (viewId == R.id.dc_btn_dec_circ_diameter) {
			_sbDimension.incrementProgressBy(-1);

		} else if (viewId == R.id.dc_btn_inc_circ_diameter) {
			_sbDimension.incrementProgressBy(1);

		} else if (viewId == R.id.dc_btn_inc_rect_airflow) {
			_sbRecAirflow.incrementProgressBy(1);

		} else if (viewId == R.id.dc_btn_dec_rect_airflow) {
			_sbRecAirflow.incrementProgressBy(-1);

		} else if (viewId == R.id.dc_btn_inc_rect_vel) {
			_sbRecVelocity.incrementProgressBy(1);
			
		} else if (viewId == R.id.dc_btn_dec_rect_vel) {
			_sbRecVelocity.incrementProgressBy(-1);
						
		} else if (viewId == R.id.dc_btn_inc_rect_a) {
			_sbA.incrementProgressBy(1);
						
		} else if (viewId == R.id.dc_btn_dec_rect_a) {
			_sbA.incrementProgressBy(-1);
			
		} else if (viewId == R.id.dc_btn_inc_rect_b) {
			_sbB.incrementProgressBy(1);
			
		} else if (viewId == R.id.dc_btn_dec_rect_b) {
			_sbB.incrementProgressBy(-1);
			
		} else if (viewId == R.id.dc_btn_dec_side) {
			_sbSide.incrementProgressBy(-1);
			
		} else if (viewId == R.id.dc_btn_inc_side) {
			_sbSide.incrementProgressBy(1);
			
		} else if (viewId == R.id.dc_btn_dec_ratio) {
			_sbRatio.incrementProgressBy(-1);
		
		} else if (viewId == R.id.dc_btn_inc_ratio) {
			_sbRatio.incrementProgressBy(1);
		
		} else if (viewId == R.id.dc_btn_help) {
			String info = getString(R.string.duct_calc_help_html);
			String title = getString(R.string.slide_ruler_title);
			DialogHelper.showToolInfoDialog(getContext(), title, info);
		}
	}

	private FieldHandler getFieldHandler() {
		// Fetches the application-wide FieldHandler, which formats and parses velocity, airflow
		// and ratio text. getActivity() is dereferenced, so the fragment must be attached when
		// this is called.
		return ((VentTools) getActivity().getApplication()).getFieldHandler();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_duct_calc, container,
				false);

		// Reset so that init falls back to a circular duct and the Diameter calculation each time
		// the view is rebuilt.
		mDuctType = null;
		mCalculation = null;

		return view;
	}

	/**
	 * Caches every view used later. This must run before init, because init already hides rows and
	 * builds toggles through these fields.
	 */
	private void referenceControls(View view) {

		_toggleDuctType = (Toggle) view.findViewById(R.id.dc_toggle_shape);
		_toggleSideRatio = (Toggle) view.findViewById(R.id.dc_toggle_side);
		_toggleCalcType = (Toggle) view.findViewById(R.id.dc_toggle_calc);

		_llCircle = (LinearLayout) view.findViewById(R.id.duct_calc_circ);
		_llRec = (LinearLayout) view.findViewById(R.id.duct_calc_rect);

		_rowCircAirflow1 = (TableRow) view
				.findViewById(R.id.duct_calc_circ_row_airflow1);
		_rowCircAirflow2 = (TableRow) view
				.findViewById(R.id.duct_calc_circ_row_airflow2);
		_rowCircAirVelocity1 = (TableRow) view
				.findViewById(R.id.duct_calc_circ_row_air_velocity1);
		_rowCircAirVelocity2 = (TableRow) view
				.findViewById(R.id.duct_calc_circ_row_air_velocity2);
		_rowCircDiameter1 = (TableRow) view
				.findViewById(R.id.duct_calc_circ_row_diameter1);
		_rowCircDiameter2 = (TableRow) view
				.findViewById(R.id.duct_calc_circ_row_diameter2);
		_rowRectAirVelocity1 = (TableRow) view
				.findViewById(R.id.duct_calc_rect_row_air_velocity1);
		_rowRectAirVelocity2 = (TableRow) view
				.findViewById(R.id.duct_calc_rect_row_air_velocity2);
		_rowRectAirflow1 = (TableRow) view
				.findViewById(R.id.duct_calc_rect_row_airflow1);
		_rowRectAirflow2 = (TableRow) view
				.findViewById(R.id.duct_calc_rect_row_airflow2);
		_rowRectA1 = (TableRow) view.findViewById(R.id.duct_calc_rect_row_a1);
		_rowRectA2 = (TableRow) view.findViewById(R.id.duct_calc_rect_row_a2);
		_rowRectB1 = (TableRow) view.findViewById(R.id.duct_calc_rect_row_b1);
		_rowRectB2 = (TableRow) view.findViewById(R.id.duct_calc_rect_row_b2);

		_tv_slide_ruler_circle_airflow = (TextView) view
				.findViewById(R.id.tv_slide_ruler_circle_airflow);
		_tvCircleAirVelocity = (TextView) view
				.findViewById(R.id.slide_ruler_circle_air_velocity);
		_tvRectAirflow = (TextView) view
				.findViewById(R.id.tv_slide_ruler_layout_rec_airflow);
		_tvRectAirflowUnit = (TextView) view
				.findViewById(R.id.duct_calc_rect_airflow_unit);
		_tvCircAirflowUnit = (TextView) view
				.findViewById(R.id.duct_calc_circ_airflow_unit);
		_tvCircleAirflow = (TextView) view
				.findViewById(R.id.slide_ruler_circle_airflow);
		_tvRecA = (TextView) view.findViewById(R.id.slide_ruler_text_rec_a);
		_tvRecB = (TextView) view.findViewById(R.id.slide_ruler_text_rec_b);
		_tvRecAirVelocity = (TextView) view
				.findViewById(R.id.slide_ruler_text_rec_air_velocity);
		_tvRecAirflow = (TextView) view
				.findViewById(R.id.slide_ruler_text_rec_airflow);

		_resultTable = ((ResultTableControl) view
				.findViewById(R.id.dc_table_result));

		_sbCircleVelocity = (SeekBar) view
				.findViewById(R.id.slide_seekbar_circle_air_velocity);
		_sbRecVelocity = (SeekBar) view
				.findViewById(R.id.slide_seekbar_rec_air_velocity);
		_sbCircleAirflow = (SeekBar) view
				.findViewById(R.id.slide_seekbar_circle_airflow);
		_sbDimension = (SeekBar) view.findViewById(R.id.sbDimension);
		_tbCircDim = (EditText) view.findViewById(R.id.tvCircDim);
		_sbRecAirflow = (SeekBar) view
				.findViewById(R.id.slide_seekbar_rec_airflow);
		_sbA = (SeekBar) view.findViewById(R.id.slider_seekbar_a);
		_sbB = (SeekBar) view.findViewById(R.id.slider_seekbar_b);
        
		_sbSide = (SeekBar) view
				.findViewById(R.id.dc_seekbar_side);
		_sbRatio = (SeekBar) view
				.findViewById(R.id.dc_seekbar_ratio);
		_rowSide1 = (TableRow) view.findViewById(R.id.dc_row_side1);
		_rowSide2 = (TableRow) view.findViewById(R.id.dc_row_side2);
		_rowRatio1 = (TableRow) view.findViewById(R.id.dc_row_ratio1);
		_rowRatio2 = (TableRow) view.findViewById(R.id.dc_row_ratio2);
		_tbSide = (EditText) view.findViewById(R.id.dc_tbSide);
		_tbRatio = (EditText) view.findViewById(R.id.dc_tbRatio);
		_tvQuestion3 = (TextView) view.findViewById(R.id.dc_tv_question3);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Order matters. Views are cached first. init builds the value lists that initControls
		// needs for slider ranges and default indexes. The final updateCalculations fills the
		// result table from the defaults. setInitToggleDuctType also runs inside init; this second
		// call rebuilds the duct toggle with the same Circular selection.
		referenceControls(view);
		// init calculation
		init();
		setInitToggleDuctType();
		initControls();
		updateCalculations();
	}

	/**
	 * Turns an airflow computed in m³/h into the unit chosen in settings, for display.
	 */
	private double getConvertedOutputAirflow(double airflow) {
		double airflowConverted = UnitConverter.convertFlow(
				FlowUnitType.CubicMeterPerHour,
				Constants.getFlowUnitType(getActivity()), airflow);
		return airflowConverted;
	}

	/**
	 * Inverse of getConvertedOutputAirflow: converts from the user's unit to m³/h, the unit the
	 * calculator is given.
	 */
	private double getConvertedInputAirflow(double airflow) {
		airflow = UnitConverter.convertFlow(
				Constants.getFlowUnitType(getActivity()),
				FlowUnitType.CubicMeterPerHour, airflow);
		return airflow;
	}

	/**
	 * Converts from the user's unit to liters per second and truncates to int before indexOf. The
	 * result is -1 unless that truncated value is exactly a list entry.
	 */
	private int getAirflowIndexByValue(int airflow) {
		int airflowLiterPerSecond = (int) UnitConverter.convertFlow(
				Constants.getFlowUnitType(getActivity()),
				FlowUnitType.LiterPerSecond, airflow);
		int index = _definedAirflows.indexOf(airflowLiterPerSecond);
		return index;
	}

	/**
	 * Uses an exact Double.equals match. It finds 5.0 only because defineVelocities rounds every
	 * step; a value not in the list gives -1.
	 */
	private int getAirVelocityIndexByValue(double airVelocity) {
		int index = _definedVelocities.indexOf(airVelocity);
		return index;
	}

	/**
	 * Start values: airflow 1000, velocity 5.0 m/s, diameter 160 mm, and 1000 mm for each
	 * rectangle side.
	 */
	private ContentValues getDefaultValues() {
		ContentValues defValues = new ContentValues();

		defValues.put("airflow", 1000);
		defValues.put("air_velocity", 5d);
		defValues.put("diameter", 160);

		defValues.put("a", 1000);
		defValues.put("b", 1000);
		return defValues;
	}

	/**
	 * Wires every slider to its text field in both directions and seeds each pair with its
	 * default. The pattern for each pair: setMax from the list size, then setProgress to the
	 * default's index (the SeekBar clamps -1 to 0). The slider listener writes the list value as
	 * text unless fromSetSlider is set, and the text watcher snaps the slider with setSlider and
	 * recalculates.
	 */
	private void initControls() {
		ContentValues defValues = getDefaultValues();

		_btnIncCircVel = ((Button) getView().findViewById(
				R.id.dc_btn_inc_circ_velocity));
		_btnIncCircVel.setOnClickListener(this);
		_btnDecCircVel = ((Button) getView().findViewById(
				R.id.dc_btn_dec_circ_velocity));
		_btnDecCircVel.setOnClickListener(this);

		_btnIncCircAirflow = ((Button) getView().findViewById(
				R.id.dc_btn_inc_circ_airflow));
		_btnIncCircAirflow.setOnClickListener(this);
		_btnDecCircAirflow = ((Button) getView().findViewById(
				R.id.dc_btn_dec_circ_airflow));
		_btnDecCircAirflow.setOnClickListener(this);

		_btnIncCircDiameter = ((Button) getView().findViewById(
				R.id.dc_btn_inc_circ_diameter));
		_btnIncCircDiameter.setOnClickListener(this);
		_btnDecCircDiameter = ((Button) getView().findViewById(
				R.id.dc_btn_dec_circ_diameter));
		_btnDecCircDiameter.setOnClickListener(this);

		_btnIncRectAirflow = ((Button) getView().findViewById(
				R.id.dc_btn_inc_rect_airflow));
		_btnIncRectAirflow.setOnClickListener(this);
		_btnDecRectAirflow = ((Button) getView().findViewById(
				R.id.dc_btn_dec_rect_airflow));
		_btnDecRectAirflow.setOnClickListener(this);

		_btnIncRectVel = ((Button) getView().findViewById(
				R.id.dc_btn_inc_rect_vel));
		_btnIncRectVel.setOnClickListener(this);
		_btnDecRectVel = ((Button) getView().findViewById(
				R.id.dc_btn_dec_rect_vel));
		_btnDecRectVel.setOnClickListener(this);

		_btnIncRectA = ((Button) getView().findViewById(R.id.dc_btn_inc_rect_a));
		_btnIncRectA.setOnClickListener(this);
		_btnDecRectA = ((Button) getView().findViewById(R.id.dc_btn_dec_rect_a));
		_btnDecRectA.setOnClickListener(this);

		_btnIncRectB = ((Button) getView().findViewById(R.id.dc_btn_inc_rect_b));
		_btnIncRectB.setOnClickListener(this);
		_btnDecRectB = ((Button) getView().findViewById(R.id.dc_btn_dec_rect_b));
		_btnDecRectB.setOnClickListener(this);

		_btnIncSide = ((Button) getView().findViewById(R.id.dc_btn_inc_side));
		_btnIncSide.setOnClickListener(this);
		_btnDecSide = ((Button) getView().findViewById(R.id.dc_btn_dec_side));
		_btnDecSide.setOnClickListener(this);

		_btnIncRatio = ((Button) getView().findViewById(R.id.dc_btn_inc_ratio));
		_btnIncRatio.setOnClickListener(this);
		_btnDecRatio = ((Button) getView().findViewById(R.id.dc_btn_dec_ratio));
		_btnDecRatio.setOnClickListener(this);

		_btn_help = (ImageButton) getView().findViewById(R.id.dc_btn_help);
		_btn_help.setOnClickListener(this);		

		// Diameter calculations
		int dim = defValues.getAsInteger("diameter");
		// The diameter default, 160, is looked up in the database list; if it is absent, the
		// slider keeps its current position.
		int idx = getCircularDimensions().indexOf(dim);
		if (idx != -1)
			_sbDimension.setProgress(idx);

		// This watcher sits on a separate airflow label but drives _sbCircleAirflow, the same
		// slider the _tvCircleAirflow watcher drives.
		_tv_slide_ruler_circle_airflow
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {					
						if (s != null) {
							setSlider(_sbCircleAirflow,
									getIntStrs(_definedAirflows),
									_tv_slide_ruler_circle_airflow.getText()
											.toString());
							updateCalculations();
						}
					}
				});

		// _tbCircDim only displays the diameter. updateCalculations reads the diameter from
		// _sbDimension's index, not from this text.
		_tbCircDim.setText(String.valueOf(dim));

		// end of diameter calculations

		// air velocity calculations
		double defAirVelocity = defValues.getAsDouble("air_velocity");
		int index = getAirVelocityIndexByValue(defAirVelocity);
		// Slider index i maps to _definedVelocities.get(i). With steps 0.1, 0.2, and so on, the
		// default 5.0 sits at index 49.
		_sbCircleVelocity.setMax(_definedVelocities.size() - 1);
		_sbCircleVelocity.setProgress(index);
		_sbCircleVelocity
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

						// Skipped when setSlider moved the slider, so a typed value such as 5.03
						// is not replaced by the nearest step 5.0.
						if (!fromSetSlider) {
							double value = _definedVelocities.get(progress);
							_tvCircleAirVelocity.setText(getFieldHandler()
									.output(value,
											TechFieldType.AirVelocity));
						}
						fromSetSlider = false;
					}
				});

		// The text is set before the watcher is attached, so this first value does not trigger a
		// recalculation; onViewCreated recalculates once at the end.
		_tvCircleAirVelocity.setText(getFieldHandler().output(defAirVelocity,
				TechFieldType.AirVelocity));
		_tvCircleAirVelocity.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {					
				if (s != null) {
					// A NumberFormatException from parsing or from updateCalculations is swallowed
					// here, so half-typed velocity text does not propagate out of the watcher.
					try {
						_circAirVelocity = getFieldHandler().input(
								s.toString(), TechFieldType.AirVelocity);
						setSlider(_sbCircleVelocity,
								getDoubleStrs(_definedVelocities),
								_tvCircleAirVelocity.getText().toString());
						updateCalculations();
					} catch (NumberFormatException e) {
					}
				}
			}
		});

		// Both airflow unit labels show the unit from settings, matching the conversion in
		// getConvertedOutputAirflow.
		_tvRectAirflowUnit.setText(UnitConverter.getFlowUnitString(Constants
				.getFlowUnitType(getActivity())));
		_tvCircAirflowUnit.setText(UnitConverter.getFlowUnitString(Constants
				.getFlowUnitType(getActivity())));

		// end of air velocity

		// airflow
		int defRectAirflow = defValues.getAsInteger("airflow");
		// The default 1000 is looked up directly in the list here, without the unit conversion
		// that getAirflowIndexByValue applies for the circular slider.
		_sbRecAirflow.setMax(_definedAirflows.size() - 1);
		_sbRecAirflow.setProgress(_definedAirflows.indexOf(defRectAirflow));
		_sbRecAirflow.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				if (!fromSetSlider) {
					// Guards the list lookup: a progress outside 0..size-1 leaves the text
					// unchanged.
					if (progress < 0
							|| progress > _definedAirflows.size() - 1)
						return;
					int value = _definedAirflows.get(progress);
					_tvRecAirflow.setText(String.valueOf(value));
				}
				fromSetSlider = false;
			}
		});
		_tvRecAirflow.setText(String.valueOf(defRectAirflow));
		_tvRecAirflow.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {					
				if (s != null) {
					setSlider(_sbRecAirflow, getIntStrs(_definedAirflows),
							_tvRecAirflow.getText().toString());
					updateCalculations();
				}
			}
		});

		// The circular default index comes from getAirflowIndexByValue, which converts 1000 from
		// the user's unit to liters per second before the lookup.
		int defAirflow = defValues.getAsInteger("airflow");
		_sbCircleAirflow.setMax(_definedAirflows.size() - 1);
		index = getAirflowIndexByValue(defAirflow);
		_sbCircleAirflow.setProgress(index);
		_sbCircleAirflow
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

						if (!fromSetSlider) {
							if (progress < 0
									|| progress > _definedAirflows.size() - 1)
								return;
							int value = _definedAirflows.get(progress);
							_tvCircleAirflow.setText(String.valueOf(value));
						}
						fromSetSlider = false;
					}
				});
		// The text is taken from the slider's settled position. If the lookup gave -1 and the
		// slider clamped to 0, the field shows the first list entry.
		int value = _definedAirflows.get(_sbCircleAirflow.getProgress());
		_tvCircleAirflow.setText(String.valueOf(value));

		_tvCircleAirflow.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {					
				if (s != null) {
					setSlider(_sbCircleAirflow,
							getIntStrs(_definedAirflows),
							_tvCircleAirflow.getText().toString());
					updateCalculations();
				}
			}
		});

		// end of circle airflow calculations

		// rectangular calculations

		int defA = defValues.getAsInteger("a");
		// Sides A and B share _definedRectSides (100 to 4000 mm in steps of 100), so the 1000 mm
		// default lands on index 9.
		_sbA.setMax(_definedRectSides.size() - 1);
		_sbA.setProgress(_definedRectSides.indexOf(defA));
		_sbA.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// There is no bounds check here. The SeekBar keeps progress within 0..max, and
				// setMax tied max to the list's last index.
				if (!fromSetSlider) {
					int value = _definedRectSides.get(progress);
					_tvRecA.setText("" + value);
				}
				fromSetSlider = false;
			}
		});
		_tvRecA.setText(String.valueOf(defA));

		_tvRecA.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {					
				if (s != null) {
					setSlider(_sbA,
							getIntStrs(_definedRectSides),
							_tvRecA.getText().toString());
					updateCalculations();
				}
			}
		});

		int defB = defValues.getAsInteger("b");
		_sbB.setMax(_definedRectSides.size() - 1);
		_sbB.setProgress(_definedRectSides.indexOf(defB));
		_sbB.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				if (!fromSetSlider) {
					int value = _definedRectSides.get(progress);
					_tvRecB.setText("" + value);
				}
				fromSetSlider = false;
			}
		});

		_tvRecB.setText(String.valueOf(defB));
		_tvRecB.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {					
				if (s != null) {
					setSlider(_sbB,
							getIntStrs(_definedRectSides),
							_tvRecB.getText().toString());
					updateCalculations();
				}
			}
		});

		// The rectangular velocity reuses the circular default of 5.0 and finds its index with
		// indexOf directly.
		_sbRecVelocity.setMax(_definedVelocities.size() - 1);
		_sbRecVelocity.setProgress(_definedVelocities.indexOf(defAirVelocity));
		_sbRecVelocity
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

						if (!fromSetSlider) {
							double value = _definedVelocities.get(progress);
							_tvRecAirVelocity.setText(getFieldHandler()
									.output(value, TechFieldType.AirVelocity));
						}
						fromSetSlider = false;
					}
				});

		_tvRecAirVelocity.setText(getFieldHandler().output(defAirVelocity,
				TechFieldType.AirVelocity));
		_tvRecAirVelocity.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {					
				if (s != null) {
					try {
						_rectAirVelocity = getFieldHandler().input(
								s.toString(), TechFieldType.AirVelocity);
						setSlider(_sbRecVelocity,
								getDoubleStrs(_definedVelocities),
								_tvRecAirVelocity.getText().toString());
						updateCalculations();
					} catch (NumberFormatException e) {
					}
				}
			}
		});

		// The range is set from the database list size. That list must be loaded by now, because
		// size() is called on whatever getCircularDimensions returns.
		_sbDimension.setMax(getCircularDimensions().size() - 1);
		_sbDimension.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Unlike the other listeners, this one recalculates directly. _tbCircDim has no
				// watcher of its own, and the diameter is read from this slider's index.
				if (!fromSetSlider) {
					if (progress < 0
							|| progress > getCircularDimensions().size() - 1)
						return;

					int value = getCircularDimensions().get(progress);
					_tbCircDim.setText(String.valueOf(value));
					updateCalculations();
				}
				fromSetSlider = false;
			}
		});

		// The side slider starts at the same 1000 mm default as side A.
		_sbSide.setMax(_definedRectSides.size() - 1);
		_sbSide.setProgress(_definedRectSides.indexOf(defA));
		_sbSide.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				if (!fromSetSlider) {
					int value = _definedRectSides.get(progress);
					_tbSide.setText(String.valueOf(value));
				}
				fromSetSlider = false;
			}
		});
		// The text is set from the slider's settled position before the watcher is attached, so it
		// causes no recalculation.
		_tbSide.setText(String.valueOf(_definedRectSides.get(_sbSide
				.getProgress())));		

		_tbSide.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {					
				if (s != null) {
					setSlider(_sbSide,
							getIntStrs(_definedRectSides),
							_tbSide.getText().toString());
					updateCalculations();
				}				
			}
		});	
		

		// The ratio starts at index 0, the smallest ratio, 1.0.
		_sbRatio.setMax(_definedRatios.size() - 1);
		_sbRatio.setProgress(0); 
		_sbRatio.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				if (!fromSetSlider) {
					double value = _definedRatios.get(progress);
					_tbRatio.setText(getFieldHandler()
							.output(value, TechFieldType.Ratio));
				}
				fromSetSlider = false;
			}
		});
		// The ratio text goes through FieldHandler formatting, and the watcher below parses it
		// back with Double.parseDouble in setSlider.
		_tbRatio.setText(getFieldHandler().output(_definedRatios.get(_sbRatio.getProgress()),
				TechFieldType.Ratio)); 

		_tbRatio.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {					
				if (s != null) {
					setSlider(_sbRatio,
							getDoubleStrs(_definedRatios),
							_tbRatio.getText().toString());
					updateCalculations();
				}				
			}
		});			

		// end of rectangular calculations

	}

	/**
	 * Turns on this fragment's options menu and shows the action bar's home button as an up arrow.
	 * The platform ActionBar needs API 11, hence the annotation; a missing bar is skipped.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setActionBar() {

		// Add to ActionBar
		setHasOptionsMenu(true);

		// Get ActionBar and show the home button as an arrow
		ActionBar ab = getActivity().getActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * Builds the side steps 100, 200, up to 4000, which is 40 values. The loop adds before it
	 * checks, so the last pass starts at 3900 and adds 4000. An existing list is cleared rather
	 * than replaced, so the listeners keep using the same object.
	 */
	private void defineRectSides() {

		if (_definedRectSides == null)
			_definedRectSides = new ArrayList<Integer>();
		_definedRectSides.clear();

		int value = 0;
		int step = 100;
		while (value < 4000) {
			value += step;
			_definedRectSides.add(value);
		}
	}
	
	/**
	 * Steps from 1.0 by 0.1. The loop variable drifts in floating point, so each step is passed
	 * through MathUtils.round(i, 2) before it is stored. Whether the last pass reaches exactly 10
	 * depends on that drift.
	 */
	private void defineRatios() {

		if (_definedRatios == null)
			_definedRatios = new ArrayList<Double>();
		_definedRatios.clear();

		double value = 0;
		for (double i = 1; i <= 10; i += 0.1) {
			value = MathUtils.round(i, 2);
			_definedRatios.add(value);
		}		
	}

	/**
	 * Builds velocities the same way, starting at 0.1. Rounding each step is what lets
	 * indexOf(5.0) in getAirVelocityIndexByValue find an exact entry.
	 */
	private void defineVelocities() {

		if (_definedVelocities == null)
			_definedVelocities = new ArrayList<Double>();

		_definedVelocities.clear();

		double value;
		for (double i = 0.1; i <= 10.0; i += 0.1) {
			value = MathUtils.round(i, 2);
			_definedVelocities.add(value);
		}
	}

	/**
	 * Filled only once per process because the field is static; later fragments reuse the list.
	 */
	private void defineAirflows() {

		if (_definedAirflows == null)
			_definedAirflows = Utils.defineAirflows();
	}

	/**
	 * The side/ratio toggle is built first, because toggleCalculations reads its selection. The
	 * value lists exist before any slider work. The duct type defaults to Circular before
	 * setInitCalculationType runs, because that method adds either the Diameter or the Size button
	 * depending on the shape.
	 */
	private void init() {
		
		_calculator = new SlideRulerCalculations();
		initToggleSideRatio();
		defineAirflows();
		defineRectSides();
		defineVelocities();
		defineRatios();

		setInitToggleDuctType();

		if (mDuctType == null) {
			mDuctType = DuctType.Circular;
		}
		toggleDuctTypeLayouts(mDuctType);

		setInitCalculationType();
		toggleCalculations();
	}

	/**
	 * Pressure drop for a circular duct. Callers pass length 1, so the value is per meter; it is
	 * shown in Pa/m with one decimal.
	 */
	private void addResultPressureDrop(double airflow, double diameter,
			double length) {

		double pa = _calculator.getPressureDropPerMeter(airflow, diameter,
				length);

		ResultModel resultModel = new ResultModel(getResources().getString(
				R.string.pressure_drop), pa, "Pa/m", ResultType.Result);
		resultModel.setNumberOfDecimals(1);
		_resultTable.addResult(resultModel);
	}

	/**
	 * Rectangular overload: takes the area and the hydraulic diameter in place of a round
	 * diameter, and is shown the same way.
	 */
	private void addResultPressureDrop(double area, double airflow,
			double diameter, double length) {

		double pa = _calculator.getRectPressureDropPerMeter(area, airflow,
				diameter, length);

		ResultModel resultModel = new ResultModel(getResources().getString(
				R.string.pressure_drop), pa, "Pa/m", ResultType.Result);
		resultModel.setNumberOfDecimals(1);
		_resultTable.addResult(resultModel);
	}

	// Add Equivalent Diameter
	private void addResultEquivalentDiameter(double diameter) {
		// Find fixed circular diameter
		int nextDim = _calculator.findNextStandardDimension(
				(int) diameter, getCircularDimensions());
		// Shows the truncated diameter followed, in brackets, by the value
		// findNextStandardDimension returns from the database list. For example, 247.8 is shown as
		// "247 (n)", where n is that standard size.
		_resultTable.addResult(new ResultModel(getResources().getString(
				R.string.equivalent_diameter), String.format("%d (%d)",
				(int) diameter, nextDim), "mm", ResultType.Result));
	}

	// Add Equal Area Diameter
	private void addResultEqualAreaDiameter(double result) {
		// Find fixed circular diameter
		int nextDim = _calculator.findNextStandardDimension(
				(int) result, getCircularDimensions());
		// Same formatting as the equivalent diameter, applied to the diameter of a circle with the
		// rectangle's area.
		_resultTable.addResult(new ResultModel(getResources().getString(
				R.string.equal_area_diameter), String.format("%d (%d)",
				(int) result, nextDim), "mm", ResultType.Result));
	}

	// Add Diameter
	private void addResultCircDiameter(int diameter, int fixedDiameter) {
		// The caller passes the rounded calculated diameter and its standard size, both as ints,
		// for example "184 (n)".
		ResultModel resultModel = new ResultModel(getResources().getString(
				R.string.slide_ruler_diameter), String.format("%d (%d)",
				diameter, fixedDiameter), "mm", ResultType.Result);
		resultModel.setNumberOfDecimals(0);
		_resultTable.addResult(resultModel);
	}

	// addResultRectangularSide
	private void addResultRectangularSide(String title, double side) {
		ResultModel resultModel;
		// A side of zero or less is shown as a dash with no unit instead of a number.
		if (side > 0) {
			resultModel = new ResultModel(title, side, "mm", ResultType.Result);
			resultModel.setNumberOfDecimals(0);
		} else {
			resultModel = new ResultModel(title, "-", "", ResultType.Result);
		}
		_resultTable.addResult(resultModel);
	}

	private void addResultHydraulicDiameter(double diameter) {
		ResultModel resultModel;
		// The standard dimension is looked up before the sign check, so it is computed even when
		// the result is shown as a dash.
		int nextDim = _calculator.findNextStandardDimension(
				(int) diameter, getCircularDimensions());

		if (diameter > 0) {
			resultModel = new ResultModel(
					getResources().getString(R.string.hydraulic_diameter),
					String.format("%d (%d)", (int) diameter, nextDim), "mm",
					ResultType.Result);
			resultModel.setNumberOfDecimals(2);
		} else {
			resultModel = new ResultModel(
					getResources().getString(R.string.hydraulic_diameter), "-",
					"", ResultType.Result);
		}
		_resultTable.addResult(resultModel);
	}

	private void addResultAirflow(double airflow) {
		// The airflow arrives in m³/h and is converted to the user's unit, which also labels the
		// row.
		double convertedAirflow = getConvertedOutputAirflow(airflow);
		ResultModel resultModel = new ResultModel(getResources().getString(
				R.string.airflow), convertedAirflow,
				UnitConverter.getFlowUnitString(Constants
						.getFlowUnitType(getActivity())), ResultType.Result);
		resultModel.setNumberOfDecimals(0);
		_resultTable.addResult(resultModel);
	}

	private void addResultAirVelocity(double airVelocity) {
		// Shown in m/s with two decimals; no unit conversion is applied to velocity.
		ResultModel resultModel = new ResultModel(getResources().getString(
				R.string.air_velocity), airVelocity, "m/s", ResultType.Result);
		resultModel.setNumberOfDecimals(2);
		_resultTable.addResult(resultModel);
	}

	private void addResultArea(double area) {
		// Area is shown in m2 with two decimals, exactly as the calculator returned it.
		ResultModel resultModel = new ResultModel(
				getResources().getString(R.string.area), area, "m2",
				ResultType.Result);
		resultModel.setNumberOfDecimals(2);
		_resultTable.addResult(resultModel);
	}

	private ArrayList<Integer> getCircularDimensions() {
		// Loads lazily from the database on the first call made after DatabaseInstance exists.
		// Before that, it returns whatever the static field holds, which is null on first use.
		if (DatabaseManager.DatabaseInstance != null
				&& _circularDimensions == null)
			_circularDimensions = DatabaseManager.DatabaseInstance
					.getDuctDiameters();

		return _circularDimensions;
	}

	/**
	 * Rebuilds the result table from the current inputs. It clears the table, runs the branch for
	 * the selected calculation and duct type, and calls update only if that branch had enough
	 * non-empty input. Airflow text is converted to m³/h before the calculator sees it; velocities
	 * are passed as parsed. A NumberFormatException from Integer.parseInt on side text is not
	 * caught here: the velocity watchers catch it, and the other callers let it propagate.
	 */
	private void updateCalculations() 
			throws NumberFormatException {

		_resultTable.clearResult();
		boolean hasInput = false;
		// Airflow selected in calculation
		if (mCalculation == CalculationType.Airflow) {

			if (mDuctType == DuctType.Circular) {
				if (hasText(_tvCircleAirVelocity.getText().toString())) {
					double velocity = getFieldHandler().input(
							_tvCircleAirVelocity.getText().toString(),
							TechFieldType.AirVelocity);
					// The diameter comes from the slider index into the database list, so index 0
					// is the first standard size.
					int diameter = getCircularDimensions().get(
							_sbDimension.getProgress()); 
					// Airflow from velocity and diameter is stored in the field in m³/h;
					// addResultAirflow converts it for display.
					airflow = _calculator.getCircularAirflow(velocity,
							diameter);
					hasInput = true;

					addResultAirflow(airflow);
					addResultPressureDrop(airflow, diameter, 1);

				}
				// Rectangular
			} else if (mDuctType == DuctType.Rectangular) {
				if (hasText(_tvRecAirVelocity.getText().toString())
						&& hasText(_tvRecA.getText().toString())
						&& hasText(_tvRecB.getText().toString())) {
					double airVelocity = getFieldHandler().input(
							_tvRecAirVelocity.getText().toString(),
							TechFieldType.AirVelocity);
					int a = Integer.parseInt(_tvRecA.getText().toString());
					int b = Integer.parseInt(_tvRecB.getText().toString());

					// Airflow comes from velocity and the sides in mm. equalArea is then derived
					// back from velocity and that airflow rather than from a times b.
					airflow = _calculator
							.getRectangularAirflow(airVelocity, a, b);
					equalArea = _calculator.getRectangularArea(airVelocity,
							airflow);
					double equalDiameter = _calculator.getEqualDiameter(a, b);
					double hydraulicDiameter = _calculator
							.getHydraulicDiameter(a, b);
					double equalAreaDiameter = _calculator
							.getDiameterWithEqualArea(a, b);
					hasInput = true;
					addResultAirflow(airflow);
					addResultHydraulicDiameter(hydraulicDiameter);
					addResultEquivalentDiameter(equalDiameter);
					addResultEqualAreaDiameter(equalAreaDiameter);
					addResultArea(equalArea);
					// The rectangular pressure drop uses the hydraulic diameter and a length of 1,
					// so it is per meter.
					addResultPressureDrop(equalArea, airflow, hydraulicDiameter,
							1);
				}
			}
		} else if (mCalculation == CalculationType.Velocity) {

			if (mDuctType == DuctType.Circular) {
				if (hasText(_tvCircleAirflow.getText().toString())) {
					// This local shadows the airflow field, so in this branch the field keeps its
					// earlier value.
					double airflow = getFieldHandler().input(
							_tvCircleAirflow.getText().toString(),
							TechFieldType.Airflow);
					airflow = getConvertedInputAirflow(airflow);
					int dim = getCircularDimensions().get(
							_sbDimension.getProgress());

					// Velocity from the converted airflow and the slider's standard diameter; it
					// is stored in the airVelocity field.
					airVelocity = _calculator.getCircularVelocity(airflow, dim);
					hasInput = true;

					addResultAirVelocity(airVelocity);
					addResultPressureDrop(airflow, dim, 1);
				}
				// Rectangular
			} else if (mDuctType == DuctType.Rectangular) {

				if (hasText(_tvRecAirflow.getText().toString())
						&& hasText(_tvRecA.getText().toString())
						&& hasText(_tvRecB.getText().toString())) {
					double airflow = getFieldHandler().input(
							_tvRecAirflow.getText().toString(),
							TechFieldType.Airflow);
					airflow = getConvertedInputAirflow(airflow);
					int a = Integer.parseInt(_tvRecA.getText().toString());
					int b = Integer.parseInt(_tvRecB.getText().toString());

					airVelocity = _calculator
							.getRectangularVelocity(airflow, a, b);
					equalArea = _calculator.getRectangularArea(airVelocity,
							airflow);
					
					double equalDiameter = _calculator.getEqualDiameter(a, b);
					double hydraulicDiameter = _calculator
							.getHydraulicDiameter(a, b);
					double equalAreaDiameter = _calculator
							.getDiameterWithEqualArea(a, b);
					hasInput = true;
					addResultAirVelocity(airVelocity);
					addResultHydraulicDiameter(hydraulicDiameter);
					addResultEquivalentDiameter(equalDiameter);
					addResultEqualAreaDiameter(equalAreaDiameter);
					addResultArea(equalArea);
					addResultPressureDrop(equalArea, airflow, hydraulicDiameter,
							1);
				}
			}
		} else if (mCalculation == CalculationType.Area) {

			if (mDuctType == DuctType.Circular) {
				// Needs both fields filled, but only the airflow is read. The results are the
				// pressure drop here and the area of the selected standard diameter, added after
				// the branch.
				if (hasText(_tvCircleAirVelocity.getText().toString())
						&& hasText(_tvCircleAirflow.getText().toString())) {
					int dim = getCircularDimensions().get(
							_sbDimension.getProgress());
					
					double airflow = getFieldHandler().input(
							_tvCircleAirflow.getText().toString(),
							TechFieldType.Airflow);
					airflow = getConvertedInputAirflow(airflow);
					equalArea = _calculator.getCircularArea(dim);
					hasInput = true;
					addResultPressureDrop(airflow, dim, 1);
				}
				// Rectangular
			} else if (mDuctType == DuctType.Rectangular) {
				// Calculate rectangular side/ratio
				if (hasText(_tvRecAirVelocity.getText().toString())
						&& hasText(_tvRecAirflow.getText().toString())) {

					double airVelocity = getFieldHandler().input(
							_tvRecAirVelocity.getText().toString(),
							TechFieldType.AirVelocity);
					double airflow = getFieldHandler().input(
							_tvRecAirflow.getText().toString(),
							TechFieldType.Airflow);
					airflow = getConvertedInputAirflow(airflow);
					// The area follows from flow and velocity, and the sides are then fitted to
					// that area.
					equalArea = _calculator.getRectangularArea(airVelocity,
							airflow);
					
					double sideA = 0;
					double sideB = 0;
					double ratio;
					 
					// Toggle id 0 is Side: the user gives side A and side B is derived. Otherwise
					// a ratio is given and both sides are derived, with A equal to B times the
					// ratio; for example, ratio 2.0 and B 300 mm give A 600 mm.
					if(_toggleSideRatio.getSelectedId() == 0){						
						// An empty side field leaves sideA at 0 instead of failing to parse.
						if (!_tbSide.getText().toString().equals("")) {
							sideA = Integer.parseInt(_tbSide.getText().toString());
						}
						
						sideB = _calculator.getRectangularSideFromSide(sideA, airVelocity, airflow);
						
						addResultRectangularSide(
								getString(R.string.roof_angle_side_b), sideB);
					} else {
						
						ratio = getFieldHandler()
								.input(_tbRatio.getText().toString(), TechFieldType.Ratio);
						 
						sideB = _calculator.getRectangularSideFromRatio(ratio, airVelocity, airflow);	
						sideA = sideB * ratio;
						addResultRectangularSide(
								getString(R.string.roof_angle_side_a), sideA);
						addResultRectangularSide(
								getString(R.string.roof_angle_side_b), sideB);
					}
					
					// The derived diameters use the sides found above, so in Side mode with an
					// empty field they are computed with A equal to 0.
					double hydraulicDiameter = _calculator
							.getHydraulicDiameter(sideA, sideB);
					double equalDiameter = _calculator
							.getEqualDiameter(sideA, sideB);
					double equalAreaDiameter = _calculator
							.getDiameterWithEqualArea(sideA, sideB);
					addResultHydraulicDiameter(hydraulicDiameter);
					addResultEquivalentDiameter(equalDiameter);
					addResultEqualAreaDiameter(equalAreaDiameter);					
					addResultPressureDrop(equalArea, airflow, hydraulicDiameter, 1);
					hasInput = true;
				}
			}
			// Runs for both duct types, even without input, using whatever equalArea holds at that
			// point.
			addResultArea(equalArea);
		} else if (mCalculation == CalculationType.Diameter) {

			// calculate circular diameter
			if (mDuctType == DuctType.Circular) {
				if (hasText(_tvCircleAirflow.getText().toString())
						&& hasText(_tvCircleAirVelocity.getText().toString())) {

					hasInput = true;

					double airflow = getFieldHandler().input(
							_tvCircleAirflow.getText().toString(),
							TechFieldType.Airflow);
					airflow = getConvertedInputAirflow(airflow);
					double velocity = getFieldHandler().input(
							_tvCircleAirVelocity.getText().toString(),
							TechFieldType.AirVelocity);
					// For example, a calculated 183.6 mm is shown as 184 beside its standard size,
					// while the pressure drop below uses the unrounded 183.6.
					double diameter = _calculator.getCircularDimension(
							velocity, airflow);

					int calcDim = (int) Math.round(diameter);
					// Find fixed circular diameter
					int nextDim = _calculator.findNextStandardDimension(calcDim,
							getCircularDimensions());

					addResultCircDiameter(calcDim, nextDim);
					addResultPressureDrop(airflow, diameter, 1);
				}
				// Rectangular
			} else if (mDuctType == DuctType.Rectangular) {

			}
		}
		// The table's update is called only when a branch computed something.
		if (hasInput) {
			_resultTable.update();
		}
	}

	// getCalculatedCircularDimension - not used
	private int getCalculatedCircularDimension() {
		// Uses the same diameter derivation as the Diameter branch: airflow text converted to
		// m³/h, velocity parsed, and the result rounded to the nearest mm.
		double airflow = getFieldHandler().input(
				_tvCircleAirflow.getText().toString(), TechFieldType.Airflow);
		airflow = getConvertedInputAirflow(airflow);
		double velocity = getFieldHandler().input(
				_tvCircleAirVelocity.getText().toString(),
				TechFieldType.AirVelocity);
		int calcDim = (int) Math.round(_calculator.getCircularDimension(
				velocity, airflow));
		return calcDim;
	}

	// getRealCircularDimension - not used
	private int getRealCircularDimension() {
		// Snaps that rounded diameter to a standard size with findNextStandardDimension and the
		// database list.
		int calcDim = getCalculatedCircularDimension();
		// Find fixed circular diameter
		int dim = _calculator.findNextStandardDimension(calcDim,
				getCircularDimensions());
		return dim;
	}

	private boolean hasText(String text) {
		// Checks only for emptiness, so "0" or non-numeric text counts as input and reaches the
		// parsers.
		return text.length() > 0;
	}

	/**
	 * Hides all four side/ratio rows, then shows the pair for id 0 (Side) or for any other id
	 * (Ratio). defineRectSides then refills the side list in place with the same 40 values.
	 */
	private void toggleSideRatio(int id) {
		_rowSide1.setVisibility(View.GONE);
		_rowSide2.setVisibility(View.GONE);
		_rowRatio1.setVisibility(View.GONE);
		_rowRatio2.setVisibility(View.GONE);
		if (id == 0) { // Side
			_rowSide1.setVisibility(View.VISIBLE);
			_rowSide2.setVisibility(View.VISIBLE);	
		} else { // Ratio
			_rowRatio1.setVisibility(View.VISIBLE);
			_rowRatio2.setVisibility(View.VISIBLE);
		}
		defineRectSides();
	}

	/**
	 * Builds the Side (id 0, selected) and Ratio (id 1) buttons. They stay hidden until
	 * toggleCalculations shows them for a rectangular Area calculation; the listener swaps row
	 * visibility and recalculates.
	 */
	private void initToggleSideRatio() {
		_toggleSideRatio.setVisibility(View.GONE);
		_tvQuestion3.setVisibility(View.GONE);
		_toggleSideRatio.addButton(getString(R.string.side), 0, true);
		_toggleSideRatio.addButton(getString(R.string.ratio), 1, false);

		_toggleSideRatio.setOnToggleEvent(new IToggleListener() {
			@Override
			public void onToggleEvent(int id) {
				toggleSideRatio(id);
				updateCalculations();
			}
		});		

		_rowSide1.setVisibility(View.GONE);
		_rowSide2.setVisibility(View.GONE);
		_rowRatio1.setVisibility(View.GONE);
		_rowRatio2.setVisibility(View.GONE);
		if (_toggleSideRatio.getSelectedId() == 0) { // Side
			_rowSide1.setVisibility(View.VISIBLE);
			_rowSide2.setVisibility(View.VISIBLE);		
		} else { // Ratio
			_rowRatio1.setVisibility(View.VISIBLE);
			_rowRatio2.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Rebuilds the calculation toggle for the current duct type. Button ids are CalculationType
	 * ordinals, so the listener maps an id through values(). A circular duct gets Diameter (3) and
	 * a rectangular duct gets Size (2), which is why the duct listener swaps those two.
	 */
	private void setInitCalculationType() {

		_toggleCalcType.setOnToggleEvent(new IToggleListener() {
			@Override
			public void onToggleEvent(int id) {
				mCalculation = CalculationType.values()[id];
				toggleCalculations();
				updateCalculations();
			}
		});

		boolean bAirflow, bAirVelocity, bArea, bDiameter;
		if (mCalculation != null) {
			bAirflow = (mCalculation == CalculationType.Airflow) ? true : false;
			bAirVelocity = (mCalculation == CalculationType.Velocity) ? true
					: false;
			bArea = (mCalculation == CalculationType.Area) ? true : false;
			bDiameter = (mCalculation == CalculationType.Diameter) ? true
					: false;
		} else {
			// With no calculation chosen yet, Diameter becomes current and both Size and Diameter
			// are marked selected. Only one of them is added, depending on the duct type, so that
			// one button starts selected.
			bAirflow = false;
			bAirVelocity = false;
			bArea = true;
			bDiameter = true;
			mCalculation = CalculationType.Diameter;
		}

		_toggleCalcType.clear();
		_toggleCalcType.setLayoutPosition(LayoutPosition.Center);
		_toggleCalcType.setStyles(R.color.toggle_on_foreground,
				R.color.toggle_on_background, R.color.toggle_off_foreground,
				R.color.toggle_off_background);
		_toggleCalcType.addButton(getString(R.string.airflow), 0, bAirflow);
		_toggleCalcType
				.addButton(getString(R.string.air_velocity), 1, bAirVelocity);

		if (mDuctType == DuctType.Circular) {
			_toggleCalcType.addButton(getString(R.string.slide_ruler_diameter),
					3, bDiameter);
		} else {
			_toggleCalcType.addButton(getString(R.string.size), 2, bArea);
		}
	}

	/**
	 * Ids follow DuctType order (Rectangular 0, Circular 1), so values()[id] gives the right shape
	 * even though Circular is added first. On a switch, Diameter and Area swap because each shape
	 * offers only one of them. The calculation toggle is rebuilt before the layouts and rows
	 * change, and results are recomputed last.
	 */
	private void setInitToggleDuctType() {

		_toggleDuctType.setOnToggleEvent(new IToggleListener() {
			@Override
			public void onToggleEvent(int id) {
				mDuctType = DuctType.values()[id];

				if (mCalculation == CalculationType.Diameter) {
					mCalculation = CalculationType.Area;
				} else if (mCalculation == CalculationType.Area) {
					mCalculation = CalculationType.Diameter;
				}
				
				setInitCalculationType();
				
				toggleDuctTypeLayouts(mDuctType);
				toggleCalculations();
				updateCalculations();
			}
		});

		// With no duct type yet, Circular is shown selected.
		boolean bCirc = true, bRect = false;
		if (mDuctType != null) {
			bCirc = (mDuctType == DuctType.Circular) ? true : false;
			bRect = (mDuctType == DuctType.Rectangular) ? true : false;
		}

		_toggleDuctType.clear();
		_toggleDuctType.setLayoutPosition(LayoutPosition.Center);
		_toggleDuctType.setStyles(R.color.toggle_on_foreground,
				R.color.toggle_on_background, R.color.toggle_off_foreground,
				R.color.toggle_off_background);
		_toggleDuctType.addButton(getString(R.string.insulation_type_circ), 1,
				bCirc);
		_toggleDuctType.addButton(getString(R.string.insulation_type_rect), 0,
				bRect);
	}

	/**
	 * Copies the airflow and velocity text from the layout being left into the one being shown, so
	 * the values carry across the switch. setText fires the target fields' watchers, which snap
	 * their sliders and recalculate.
	 */
	private void toggleDuctTypeLayouts(DuctType ductType) {

		if (ductType == DuctType.Rectangular) {
			_tvRecAirflow.setText(_tvCircleAirflow.getText());
			_tvRecAirVelocity.setText(_tvCircleAirVelocity.getText());

			_llCircle.setVisibility(View.GONE);
			_llRec.setVisibility(View.VISIBLE);
		} else {
			_tvCircleAirflow.setText(_tvRecAirflow.getText());
			_tvCircleAirVelocity.setText(_tvRecAirVelocity.getText());

			_llCircle.setVisibility(View.VISIBLE);
			_llRec.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the input rows the selected calculation needs and hides the row of the quantity being
	 * computed. The side/ratio controls are hidden first and shown again only for rectangular
	 * Area. Combinations without a branch, such as rectangular Diameter, keep their rows as they
	 * were.
	 */
	private void toggleCalculations() {
		_toggleSideRatio.setVisibility(View.GONE);
		_tvQuestion3.setVisibility(View.GONE);
		
		_rowSide1.setVisibility(View.GONE);
		_rowSide2.setVisibility(View.GONE);
		_rowRatio1.setVisibility(View.GONE);
		_rowRatio2.setVisibility(View.GONE);

		if (mDuctType == DuctType.Circular) {
			// For a circular duct, Airflow needs velocity and diameter, Velocity needs airflow and
			// diameter, and Diameter needs airflow and velocity.
			if (mCalculation == CalculationType.Airflow) { // circular airflow
				_rowCircAirflow1.setVisibility(View.GONE);
				_rowCircAirflow2.setVisibility(View.GONE);
				_rowCircAirVelocity1.setVisibility(View.VISIBLE);
				_rowCircAirVelocity2.setVisibility(View.VISIBLE);
				_rowCircDiameter1.setVisibility(View.VISIBLE);
				_rowCircDiameter2.setVisibility(View.VISIBLE);

			} else if (mCalculation == CalculationType.Velocity) { // circular
																	// velocity
				_rowCircAirflow1.setVisibility(View.VISIBLE);
				_rowCircAirflow2.setVisibility(View.VISIBLE);
				_rowCircAirVelocity1.setVisibility(View.GONE);
				_rowCircAirVelocity2.setVisibility(View.GONE);
				_rowCircDiameter1.setVisibility(View.VISIBLE);
				_rowCircDiameter2.setVisibility(View.VISIBLE);

			} else if (mCalculation == CalculationType.Diameter) {
				// Circular diameter
				_rowCircAirflow1.setVisibility(View.VISIBLE);
				_rowCircAirflow2.setVisibility(View.VISIBLE);
				_rowCircAirVelocity1.setVisibility(View.VISIBLE);
				_rowCircAirVelocity2.setVisibility(View.VISIBLE);
				_rowCircDiameter1.setVisibility(View.GONE);
				_rowCircDiameter2.setVisibility(View.GONE);
			}
		} else {
			if (mCalculation == CalculationType.Airflow) {
				_rowRectAirVelocity1.setVisibility(View.VISIBLE);
				_rowRectAirVelocity2.setVisibility(View.VISIBLE);
				_rowRectA1.setVisibility(View.VISIBLE);
				_rowRectA2.setVisibility(View.VISIBLE);
				_rowRectB1.setVisibility(View.VISIBLE);
				_rowRectB2.setVisibility(View.VISIBLE);
				_rowRectAirflow1.setVisibility(View.GONE);
				_rowRectAirflow2.setVisibility(View.GONE);
			} else if (mCalculation == CalculationType.Velocity) {
				_rowRectAirVelocity1.setVisibility(View.GONE);
				_rowRectAirVelocity2.setVisibility(View.GONE);
				_rowRectA1.setVisibility(View.VISIBLE);
				_rowRectA2.setVisibility(View.VISIBLE);
				_rowRectB1.setVisibility(View.VISIBLE);
				_rowRectB2.setVisibility(View.VISIBLE);
				_rowRectAirflow1.setVisibility(View.VISIBLE);
				_rowRectAirflow2.setVisibility(View.VISIBLE);
			} else if (mCalculation == CalculationType.Area) {
				_rowRectAirVelocity1.setVisibility(View.VISIBLE);
				_rowRectAirVelocity2.setVisibility(View.VISIBLE);
				_rowRectA1.setVisibility(View.GONE);
				_rowRectA2.setVisibility(View.GONE);
				_rowRectB1.setVisibility(View.GONE);
				_rowRectB2.setVisibility(View.GONE);
				_rowRectAirflow1.setVisibility(View.VISIBLE);
				_rowRectAirflow2.setVisibility(View.VISIBLE);
				_toggleSideRatio.setVisibility(View.VISIBLE);
				_tvQuestion3.setVisibility(View.VISIBLE); 
				toggleSideRatio(_toggleSideRatio.getSelectedId());			
			}
		}
	}

	// it's used to translate seekbar and editbox
	private void setSlider(SeekBar slider, ArrayList<String> values,
			String strValue) {

		// Moves a slider to the list entry nearest a typed value without triggering a write-back.
		// Empty text counts as 0, and text that does not parse leaves the slider untouched. Ties
		// keep the lower index, because only a strictly smaller difference replaces the best; for
		// example, 1250 among the side steps lands on 1200, index 11.
		double value = 0;
		if (!strValue.equals("")) {
			try {
				value = Double.parseDouble(strValue);
			} catch (NumberFormatException e) {
				return;
			}
		}
		// The range is reset from the list size on every call.
		slider.setMax(values.size() - 1);
		int p = -1;
		double min = Double.MAX_VALUE;
		double temp;
		double max = 0;
		double diff;
		for (int i = 0; i < values.size(); i++) {
			temp = Double.parseDouble(values.get(i));

			diff = value - temp;
			// check min error
			if (diff < 0)
				diff = -diff;

			if (diff < min) {
				p = i;
				min = diff;
			}
			// check max value
			if (temp > max)
				max = temp;
		}

		// The flag is set right before setProgress so the listener skips its setText, which would
		// otherwise fire this field's watcher again.
		if (p != -1) {
			fromSetSlider = true;
			slider.setProgress(p);
		}

		// out of range
		if (value < 0) {
			fromSetSlider = true;
			slider.setProgress(0);
		} else if (value > max) {
			// A value above the largest entry pins the slider to its last index.
			fromSetSlider = true;
			slider.setProgress(slider.getMax());
		}
		// A setProgress that leaves the progress unchanged gets no callback to clear the flag.
		fromSetSlider = false;
	}

	/**
	 * Declaration order gives the ordinals the duct toggle ids rely on: Rectangular 0, Circular 1.
	 */
	private enum DuctType {
		Rectangular, Circular
	}

	/**
	 * Turns list values into strings for setSlider, which parses them back to doubles; for
	 * example, 1000 becomes "1000".
	 */
	private ArrayList<String> getIntStrs(ArrayList<Integer> values) {
		ArrayList<String> strings = new ArrayList<String>();
		for (int value : values) {
			strings.add(String.valueOf(value));
		}
		return strings;
	}

	/**
	 * Doubles print with a decimal point, for example 5.0 becomes "5.0", which Double.parseDouble
	 * reads back to the same value.
	 */
	private ArrayList<String> getDoubleStrs(ArrayList<Double> values) {
		ArrayList<String> strings = new ArrayList<String>();
		for (double value : values) {
			strings.add(String.valueOf(value));
		}
		return strings;
	}

	/**
	 * Ordinals 0 to 3 are the calculation toggle's button ids, so reordering these constants
	 * breaks the values()[id] mapping.
	 */
	private enum CalculationType {
		Airflow, Velocity, Area, Diameter
	}
}
