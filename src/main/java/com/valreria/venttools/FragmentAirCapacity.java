/*
 * Computes one of three linked air-heating quantities (heat capacity in W, airflow, or temperature
 * difference in K) from the other two, using an AirCapacityCalculation built from the
 * heat-capacity and air-density preferences. Each input has a text field, a SeekBar over a
 * predefined value list, and increment and decrement buttons, and the Toggle chooses which
 * quantity is the result. Moving a slider writes its list value into the text field, and the
 * field's TextWatcher then snaps the slider to the nearest list entry and recalculates. The
 * fromSetSlider flag stops that snap from echoing back into the text. init must run before
 * initControls, since the sliders and the first calculation need the lists and the calculator.
 */
package com.valreria.venttools;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.valreria.venttools.Calculations.AirCapacityCalculation;
import com.valreria.venttools.Misc.Constants;
import com.valreria.venttools.Misc.DialogHelper;
import com.valreria.venttools.Misc.FieldHandler;
import com.valreria.venttools.Misc.MathUtils;
import com.valreria.venttools.Misc.UnitConverter;
import com.valreria.venttools.Misc.Units;
import com.valreria.venttools.Misc.Utils;
import com.valreria.venttools.userControls.IToggleListener;
import com.valreria.venttools.userControls.ResultModel;
import com.valreria.venttools.userControls.ResultTableControl;
import com.valreria.venttools.userControls.Toggle;

import java.util.ArrayList;

public class FragmentAirCapacity extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, IToggleListener{

    private final String TAG = "FragmentAirCapacity";
    private Toggle _toggleCalc;
    private EditText _tbAirflow;
    private EditText _tbCapacity;
    private EditText _tbDeltaT;

    private TextView _tvAirflowUnit;

    private SeekBar _sliderAirflow;
    private SeekBar _sliderCapacity;
    private SeekBar _sliderDeltaT;
    private Button _btnIncAirflow;
    private Button _btnDecAirflow;
    private Button _btnIncCapacity;
    private Button _btnDecCapacity;
    private Button  _btnIncDeltaT;
    private Button _btnDecDeltaT;

    /**
     * Each list maps a slider progress index to a value, so each slider's max is kept at the list
     * size minus one.
     */
    private ArrayList<Integer> _definedAirflows;
    private ArrayList<Double> _definedDeltaTs;
    private ArrayList<Integer> _definedCapacities;

    /**
     * Rebuilt from preferences every time the view is created, so changed settings apply the next
     * time the tool opens.
     */
    private AirCapacityCalculation _calculator;

    private ResultTableControl _resultTable;
    /**
     * Set just before setSlider moves a slider, so the next onProgressChanged skips rewriting the
     * text field the user is typing in. Cleared after every progress callback and at the end of
     * setSlider.
     */
    private boolean fromSetSlider;
    
  	private ImageButton _btn_help;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FragmentAirCapacity() {
    }  	

	@Override
	public void onStart() {
		super.onStart();
	}    
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// init fills the value lists and the calculator before initControls sizes the sliders from
		// the lists and runs the first calculation.
		super.onViewCreated(view, savedInstanceState);
		init();
		initControls();
	}    	
	
    /**
     * Application-wide FieldHandler that parses field text into numbers (input) and formats
     * numbers back into text (output) for a given field type.
     */
    private FieldHandler getFieldHandler(){
		return ((VentTools)getActivity().getApplication()).getFieldHandler();
	}
	
	/**
	 * Rebuilds the list, since FragmentHandler reuses this instance each time the tool is opened.
	 */
	private void defineDeltaTs() {
		if (_definedDeltaTs == null)
			_definedDeltaTs = new ArrayList<Double>();
		_definedDeltaTs.clear();

		// Steps in tenths from 0 to about 50 K. Each step goes through MathUtils.round(td, 1)
		// because repeated addition of 0.1 collects floating-point error. Index 60 is therefore
		// about 6.0 K.
		for (double td = 0; td < 50.1; td += .1) {
			_definedDeltaTs.add(MathUtils.round(td, 1));
		}
	}

	private void defineAirflows(){
		// Unlike the delta-T list, this one is only built while still null and is reused
		// afterwards.
		if(_definedAirflows == null){
			_definedAirflows = Utils.defineAirflows();
		} 
	}

	private void defineCapacities() {
		if(_definedCapacities == null){
			_definedCapacities = Utils.defineCapacities();
		}
	}

	/**
	 * Valid only while the slider max equals the list size minus one, so that progress is always
	 * an index inside the list.
	 */
	private double getSelectedDeltaT() {
		return _definedDeltaTs.get(_sliderDeltaT.getProgress());
	}
	private double getSelectedAirflow() {
		return _definedAirflows.get(_sliderAirflow.getProgress());
	}

	private double getSelectedCapacity() {
		return _definedCapacities.get(_sliderCapacity.getProgress());
	}

	/**
	 * Reads the two visible input fields, not the sliders, so a typed value between list entries
	 * is used exactly. The toggle id picks the unknown: 0 is capacity, 1 is airflow, and any other
	 * id is delta T.
	 */
	private void doCalculations() {

		int id = _toggleCalc.getSelectedId();
		ResultModel result = null;
		if(id == 0){
			// calc capacity
			double deltaT = getFieldHandler().input(_tbDeltaT.getText().toString(), FieldHandler.TechFieldType.Kelvin);
			double airflow = getFieldHandler().input(_tbAirflow.getText().toString(), FieldHandler.TechFieldType.Airflow);
			// The calculator works in litres per second, so airflow entered in the user's flow
			// unit is converted to L/s first.
			airflow = UnitConverter.convertFlow(Constants.getFlowUnitType(getActivity()), Units.FlowUnitType.LiterPerSecond, airflow);
			double capacity = _calculator.calculateCapacity(airflow, deltaT);	

			result = new ResultModel(getString(R.string.capacity), capacity, "W", ResultModel.ResultType.Result);

		} else if(id == 1){
			double deltaT = getFieldHandler().input(_tbDeltaT.getText().toString(), FieldHandler.TechFieldType.Kelvin);
			double capacity = getFieldHandler().input(_tbCapacity.getText().toString(), FieldHandler.TechFieldType.Capacity);
			double airflow = _calculator.calculateAirflow(capacity, deltaT);	
			// The airflow result comes back in L/s and is converted into the user's flow unit, and
			// that unit's label is shown with it.
			airflow = UnitConverter.convertFlow(Units.FlowUnitType.LiterPerSecond, Constants.getFlowUnitType(getActivity()), airflow);

			String strUnit = UnitConverter.getFlowUnitString(Constants.getFlowUnitType(getActivity()));
			
			result = new ResultModel(getString(R.string.airflow), airflow, strUnit, ResultModel.ResultType.Result);

		} else {
			// deltaT
			double capacity = getFieldHandler().input(_tbCapacity.getText().toString(), FieldHandler.TechFieldType.Capacity);
			double airflow = getFieldHandler().input(_tbAirflow.getText().toString(), FieldHandler.TechFieldType.Airflow);
			airflow = UnitConverter.convertFlow(Constants.getFlowUnitType(getActivity()), Units.FlowUnitType.LiterPerSecond, airflow);
			double deltaT = _calculator.calculateDeltaT(capacity, airflow);	
			
			result = new ResultModel(getString(R.string.temp_diff), deltaT, "K", ResultModel.ResultType.Result);
			// Delta T is shown with one decimal, matching the 0.1 K step of the delta-T slider.
			result.setNumberOfDecimals(1);
		}

		if(result != null){
			_resultTable.clearResult();	
			_resultTable.addResult(result);	
			_resultTable.update();	
		}
	}

	private void init() {
		defineDeltaTs();
		defineAirflows();
		defineCapacities();
		initCalculator();
	}

	/**
	 * The settings are stored as strings, so each one is parsed to float. The calculator default
	 * is used only when the key is absent.
	 */
	private void initCalculator() {
		// Read user preferences
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		float heatCapacity = AirCapacityCalculation.DEFAULT_HEAT_CAPACITY;
		if(sharedPref.contains("settings_heat_capacity")){
			heatCapacity = Float.parseFloat(sharedPref.getString("settings_heat_capacity", String.valueOf(AirCapacityCalculation.DEFAULT_HEAT_CAPACITY)));
		}

		float airDensity = AirCapacityCalculation.DEFAULT_AIR_DENSITY;
		if(sharedPref.contains("settings_air_density")){
			airDensity = Float.parseFloat(sharedPref.getString("settings_air_density", String.valueOf(AirCapacityCalculation.DEFAULT_AIR_DENSITY)));
		}

		_calculator = new AirCapacityCalculation(heatCapacity, airDensity);
	}	

	/**
	 * The defaults are slider indices and a toggle id, not physical values. Toggle id 0 starts on
	 * capacity, and delta-T index 60 selects about 6.0 K.
	 */
	private ContentValues getDefaultValues() {
		ContentValues defaultValues = new ContentValues();
		int CALC_INDEX = 0;
		int AIRFLOW_INDEX = 9;
		int CAPACITY_INDEX = 69;
		int DELTA_T_INDEX = 60;
		defaultValues.put("air_capacity.calc_id", CALC_INDEX);
		defaultValues.put("air_capacity.airflow_index", AIRFLOW_INDEX);
		defaultValues.put("air_capacity.capacity_index", CAPACITY_INDEX);
		defaultValues.put("air_capacity.delta_t_index", DELTA_T_INDEX);

		return defaultValues;
	}	

	/**
	 * The order matters here. The sliders are sized and positioned before their listeners are
	 * attached, and the result table is looked up before the first doCalculations. The
	 * TextWatchers are attached last, so filling the text fields during setup does not trigger
	 * calculations early.
	 */
	private void initControls() {
		// Control initialisation
		ContentValues values = getDefaultValues();
		
		int CALC_INDEX = values.getAsInteger("air_capacity.calc_id");
		int AIRFLOW_INDEX = values.getAsInteger("air_capacity.airflow_index");
		int CAPACITY_INDEX = values.getAsInteger("air_capacity.capacity_index");
		int DELTA_T_INDEX = values.getAsInteger("air_capacity.delta_t_index");

		// Airflow
		_tvAirflowUnit  = (TextView) getView().findViewById(R.id.ac_tv_airflow_unit);
		_tvAirflowUnit.setText(UnitConverter.getFlowUnitString(Constants.getFlowUnitType(getActivity())));		
		
		_tbAirflow = (EditText) getView().findViewById(R.id.ac_tb_airflow);
		_tbCapacity = (EditText) getView().findViewById(R.id.ac_tb_capacity);
		_tbDeltaT = (EditText) getView().findViewById(R.id.ac_tb_delta_t);

		_toggleCalc = (Toggle) getView().findViewById(R.id.ac_toggle_calc);
		_toggleCalc.addButton(getString(R.string.capacity), 0, CALC_INDEX == 0);
		_toggleCalc.addButton(getString(R.string.airflow), 1, CALC_INDEX == 1);
		_toggleCalc.addButton(getString(R.string.temp_diff), 2, CALC_INDEX == 2);
		_toggleCalc.setOnToggleEvent(this);	

		_sliderAirflow = (SeekBar) getView().findViewById(R.id.ac_slider_airflow);
		// setMax comes before setProgress so that the default index is clamped against the list
		// size, and no listener is attached yet, so no callback fires.
		_sliderAirflow.setMax(_definedAirflows.size() - 1);
		_sliderAirflow.setProgress(AIRFLOW_INDEX);
		// Copies the default slider value into the text field. No TextWatcher exists yet, so no
		// calculation runs.
		this.airflow_onProgressChanged(_sliderAirflow.getProgress());
		_sliderAirflow.setOnSeekBarChangeListener(this);

		_sliderCapacity = (SeekBar) getView().findViewById(R.id.ac_slider_capacity);
		_sliderCapacity.setMax(_definedCapacities.size()- 1);
		_sliderCapacity.setProgress(CAPACITY_INDEX);
		this.capacity_onProgressChanged(_sliderCapacity.getProgress());
		_sliderCapacity.setOnSeekBarChangeListener(this);

		_sliderDeltaT = (SeekBar) getView().findViewById(R.id.ac_slider_delta_t);
		_sliderDeltaT.setMax(_definedDeltaTs.size()- 1);
		_sliderDeltaT.setProgress(DELTA_T_INDEX);
		this.deltaT_onProgressChanged(_sliderDeltaT.getProgress());
		_sliderDeltaT.setOnSeekBarChangeListener(this);

		_btnIncAirflow = (Button) getView().findViewById(R.id.ac_btn_inc_airflow);
		_btnIncAirflow.setOnClickListener(this);
		_btnDecAirflow = (Button) getView().findViewById(R.id.ac_btn_dec_airflow);
		_btnDecAirflow.setOnClickListener(this);
		_btnIncCapacity = (Button) getView().findViewById(R.id.ac_btn_inc_capacity);
		_btnIncCapacity.setOnClickListener(this);
		_btnDecCapacity = (Button) getView().findViewById(R.id.ac_btn_dec_capacity);
		_btnDecCapacity.setOnClickListener(this);
		_btnIncDeltaT = (Button) getView().findViewById(R.id.ac_btn_inc_delta_t);
		_btnIncDeltaT.setOnClickListener(this);
		_btnDecDeltaT = (Button) getView().findViewById(R.id.ac_btn_dec_delta_t);
		_btnDecDeltaT.setOnClickListener(this);

		// Result table
		_resultTable = (ResultTableControl) getView().findViewById(R.id.ac_result_table);

		// Hides the rows of the quantity being calculated and produces the first result once every
		// field holds a value.
		this.onToggleEvent(_toggleCalc.getSelectedId());
		
		// Each field change snaps its slider to the nearest list entry and recalculates. Slider
		// moves reach this watcher through setText, so one path handles both kinds of input.
		_tbAirflow.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				if(editable != null){
					setSlider(_sliderAirflow, getIntStrs(_definedAirflows), _tbAirflow.getText().toString());							
					doCalculations();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});		
		
		_tbCapacity.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				if(editable != null){
					setSlider(_sliderCapacity, getIntStrs(_definedCapacities), _tbCapacity.getText().toString());
					doCalculations();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});		
		
		_tbDeltaT.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				if(editable != null){
					setSlider(_sliderDeltaT, getDoubleStrs(_definedDeltaTs), _tbDeltaT.getText().toString());				
					doCalculations();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});	
		
		_btn_help = (ImageButton) getView().findViewById(R.id.air_capacity_btn_help);
		_btn_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = getString(R.string.air_capacity_help_html);
				String title = getString(R.string.air_capacity_title);
				DialogHelper.showToolInfoDialog(getContext(), title, text);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself. The child views are looked up later through getView() in
		// onViewCreated.
		View view = inflater.inflate(R.layout.fragment_air_capacity, container, false);		
		return view;
	}	

	/**
	 * Steps the matching slider by one list entry. The SeekBar keeps progress within 0 and max, so
	 * a press at either end changes nothing and triggers no recalculation.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.ac_btn_inc_airflow:
			_sliderAirflow.incrementProgressBy(1);
			break;
		case R.id.ac_btn_dec_airflow:
			_sliderAirflow.incrementProgressBy(-1);
			break;
		case R.id.ac_btn_inc_capacity:
			_sliderCapacity.incrementProgressBy(1);
			break;
		case R.id.ac_btn_dec_capacity:
			_sliderCapacity.incrementProgressBy(-1);
			break;	

		case R.id.ac_btn_inc_delta_t:
			_sliderDeltaT.incrementProgressBy(1);
			break;
		case R.id.ac_btn_dec_delta_t:
			_sliderDeltaT.incrementProgressBy(-1);
			break;								
		}
	}

	/**
	 * A slider move, from touch or a button, writes the list value into the text field and then
	 * recalculates. When fromSetSlider is set, the move came from setSlider following typed text,
	 * so the text is left as typed.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(!fromSetSlider){
			int id = seekBar.getId();
			if(id == R.id.ac_slider_airflow){
				airflow_onProgressChanged(progress);
			} else if(id == R.id.ac_slider_capacity){
				capacity_onProgressChanged(progress);
			} else if(id == R.id.ac_slider_delta_t){
				deltaT_onProgressChanged(progress);
			}	

			doCalculations();
		}

		// Cleared on every callback so that only the single move made by setSlider is suppressed.
		fromSetSlider = false;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * The progress argument is unused. The value is read back through the slider's current
	 * progress.
	 */
	private void deltaT_onProgressChanged(int progress) {
		double deltaT = getSelectedDeltaT();
		_tbDeltaT.setText(getFieldHandler().output(deltaT, FieldHandler.TechFieldType.Kelvin));
	}

	private void capacity_onProgressChanged(int progress) {
		// Capacity and airflow list values are written as whole numbers, while delta T keeps its
		// decimal.
		int capacity = (int)getSelectedCapacity();		
		_tbCapacity.setText(getFieldHandler().output(capacity, FieldHandler.TechFieldType.Capacity));
	}

	private void airflow_onProgressChanged(int progress) {
		int airflow = (int)getSelectedAirflow();		
		_tbAirflow.setText(getFieldHandler().output(airflow, FieldHandler.TechFieldType.Airflow));		
	}	

	private void toggleShowCapacity(int visbility){
		TableRow row1 = (TableRow) getView().findViewById(R.id.ac_row_capacity1);
		TableRow row2 = (TableRow) getView().findViewById(R.id.ac_row_capacity2);
		row1.setVisibility(visbility);
		row2.setVisibility(visbility);
	}

	private void toggleShowAirflow(int visbility){
		TableRow row1 = (TableRow) getView().findViewById(R.id.ac_row_airflow1);
		TableRow row2 = (TableRow) getView().findViewById(R.id.ac_row_airflow2);
		row1.setVisibility(visbility);
		row2.setVisibility(visbility);
	}

	private void toggleShowDeltaT(int visbility){
		TableRow row1 = (TableRow) getView().findViewById(R.id.ac_row_deltaT1);
		TableRow row2 = (TableRow) getView().findViewById(R.id.ac_row_deltaT2);
		row1.setVisibility(visbility);
		row2.setVisibility(visbility);		
	}

	/**
	 * Hides both rows of the quantity being calculated and shows the two input quantities. An id
	 * other than 0, 1 or 2 leaves the visibility as it is.
	 */
	private void updateCalcToggle(int id) {

		switch (id) {
		// capacity
		case 0:
			toggleShowCapacity(View.GONE);	
			toggleShowAirflow(View.VISIBLE);
			toggleShowDeltaT(View.VISIBLE);	
			break;
		// airflow
		case 1:
			toggleShowAirflow(View.GONE);			
			toggleShowCapacity(View.VISIBLE);		
			toggleShowDeltaT(View.VISIBLE);			
			break;
		// temperature difference
		case 2:
			toggleShowDeltaT(View.GONE);
			toggleShowCapacity(View.VISIBLE);
			toggleShowAirflow(View.VISIBLE);
			break;				
		}
	}

	/**
	 * Called by the Toggle on a selection change, and once from initControls to set the starting
	 * layout and result.
	 */
	@Override
	public void onToggleEvent(int id) {
		this.updateCalcToggle(id);
		doCalculations();
	}

	@Override
	public void onPause(){
		super.onPause();
	}	

	/**
	 * Moves the slider to the list entry closest to the typed number without changing the text. An
	 * empty field counts as 0, and text that cannot be parsed leaves the slider where it is. For
	 * example, typing 6.04 in the delta-T field selects index 60 (6.0).
	 */
	private void setSlider(SeekBar slider, ArrayList<String> values, String strValue){

		double value = 0;
		if(!strValue.equals("")){
			try {
				value = Double.parseDouble(strValue);
			} catch (NumberFormatException e) {
				return;
			}			
		}

		double minDiff = Double.MAX_VALUE;
		double maxVal = 0;
		int minIndex = -1;
		slider.setMax(values.size() - 1);

		for (int i = 0; i < values.size(); i++){
			double curVal = Double.parseDouble(values.get(i));

			double diff =  value - curVal;
			if(diff < 0){
				diff = -diff;
			}

			// The strict less-than means that when two entries are equally close, the earlier
			// index wins.
			if (diff < minDiff) {
				minDiff = diff;
				minIndex = i;
			}			

			if(curVal > maxVal){
				maxVal = curVal;
			}
		}

		// Update slider index
		if(minIndex != -1){
			fromSetSlider = true;
			slider.setProgress(minIndex);
		}


		// Values outside the list range are pinned to an end of the slider. maxVal is the largest
		// entry seen, starting from 0, so any value above the top entry selects getMax().
		if(value < 0){
			fromSetSlider = true;
			slider.setProgress(0);
		} else if (value > maxVal){
			fromSetSlider = true;
			slider.setProgress(slider.getMax());
		}		
		// A setProgress that leaves the progress unchanged gets no callback to clear the flag.
		fromSetSlider = false;
	}


	/**
	 * Builds a fresh string list on each call, so setSlider can treat integer and double lists the
	 * same way; setSlider parses the strings back to double.
	 */
	private ArrayList<String> getIntStrs(ArrayList<Integer> values) {
		ArrayList<String> strings = new ArrayList<String>();
		for (int value : values){
			strings.add(String.valueOf(value));	
		}

		return strings;
	}

	private ArrayList<String> getDoubleStrs(ArrayList<Double> values) {
		ArrayList<String> strings = new ArrayList<String>();

		for (double value : values){
			strings.add(String.valueOf(value));	
		}

		return strings;
	}	
}
