/*
 * Builds the home screen's list of tool tiles and turns taps on them into numeric tool ids for the
 * host activity. onAttach keeps the host as the OnAppSelectedListener. onStart then runs init,
 * which looks up the two toolbar buttons and the tiles in the inflated layout, fills each tile's
 * title, description and icon, and registers this fragment as their click listener. onClick maps
 * the tapped view's id to a fixed number and passes it to the host. Because every lookup goes
 * through getView(), setup can only run after onCreateView has produced the layout.
 */
package com.valreria.venttools;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.valreria.venttools.model.DatabaseManager;
import com.valreria.venttools.userControls.ToolsItem;

public class AppList extends Fragment implements View.OnClickListener {
    /**
     * The host activity that receives the chosen tool id; it stays null when the attached context
     * is not an Activity.
     */
    OnAppSelectedListener _callback;

    private ToolsItem toolDuctCalc;
    private ToolsItem toolOffsetT;
    private ToolsItem toolOffsetBends;
    private ToolsItem toolInsulation;

    private ToolsItem toolRoofAngle;
    private ToolsItem toolAirCapacity;
    private ToolsItem toolKValue;

    private ToolsItem toolInfo;
    private ToolsItem toolSettings;

    private ImageButton _toolbarBtnInfo;
    private ImageButton _toolbarBtnSettings;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If a host Activity does not implement the interface, the cast throws, and the rethrown
        // exception includes the host's description so the problem shows up at attach time.
        try {
            if (context instanceof Activity){
                _callback = (OnAppSelectedListener) context;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_app_static_2015, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Setup runs on every start rather than once, so the tiles are refilled and their
        // listeners registered again each time the fragment is started.
        init();
    }

    private void setupStaticToolDuctCalculator() {
        toolDuctCalc = (ToolsItem) getView().findViewById(R.id.tool_duct_calculator);
        toolDuctCalc.setTitle(getString(R.string.slide_ruler_title));
        toolDuctCalc.setDescription(getString(R.string.slide_ruler_description));
        toolDuctCalc.setImage(R.drawable.icon_calculator);
        toolDuctCalc.setOnClickListener(this);
    }

    private void setupStaticToolOffsetBends() {
        toolOffsetBends = (ToolsItem) getView().findViewById(R.id.tool_offset_bends);
        toolOffsetBends.setTitle(getString(R.string.OffsetCalculationTitle));
        toolOffsetBends.setDescription(getString(R.string.OffsetCalculationDescription));
        toolOffsetBends.setOnClickListener(this);
        toolOffsetBends.setImage(R.drawable.icon_s);
        // The tile reads the static loading flag only here, so its loading state matches
        // DatabaseManager as of the last onStart; a change while the fragment stays started is not
        // picked up by this code.
        toolOffsetBends.setLoading(DatabaseManager.IS_LOADING);
    }

    private void setupStaticToolOffsetT() {
        toolOffsetT = (ToolsItem) getView().findViewById(R.id.tool_offset_t);
        toolOffsetT.setTitle(getString(R.string.offset_tpiece_title));
        toolOffsetT.setDescription(getString(R.string.offset_tpiece_description));
        toolOffsetT.setOnClickListener(this);
        toolOffsetT.setImage(R.drawable.icon_t_piece);
        // Uses the same loading flag as the offset bends tile, read at the same moment.
        toolOffsetT.setLoading(DatabaseManager.IS_LOADING);
    }

    private void setupStaticToolInsulation() {
        toolInsulation = (ToolsItem) getView().findViewById(R.id.tool_insulation);
        toolInsulation.setTitle(getString(R.string.InsulationTitle));
        toolInsulation.setDescription(getString(R.string.InsulationDescription));
        toolInsulation.setImage(R.drawable.icon_insulation);
        toolInsulation.setOnClickListener(this);
    }

    private void setupStaticToolRoofAngle() {
        toolRoofAngle = (ToolsItem) getView().findViewById(R.id.tool_roof_angle);
        toolRoofAngle.setTitle(getString(R.string.roof_angle_title));
        toolRoofAngle.setDescription(getString(R.string.roof_angle_description));
        toolRoofAngle.setImage(R.drawable.icon_roof_angle);
        toolRoofAngle.setOnClickListener(this);
    }

    private void setupStaticToolAirCapacity() {
        toolAirCapacity = (ToolsItem) getView().findViewById(R.id.tool_air_capacity);
        toolAirCapacity.setTitle(getString(R.string.air_capacity_title));
        toolAirCapacity.setDescription(getString(R.string.air_capacity_desc));
        toolAirCapacity.setImage(R.drawable.icon_air_capacity);
        toolAirCapacity.setOnClickListener(this);
    }

    private void setupStaticToolKValue() {
        toolKValue = (ToolsItem) getView().findViewById(R.id.tool_k_value);
        toolKValue.setTitle(getString(R.string.k_value));
        toolKValue.setDescription(getString(R.string.k_value_desc));
        toolKValue.setOnClickListener(this);
        toolKValue.setImage(R.drawable.icon_k_value);
        // Like the two offset tiles, this tile takes its loading state from the shared static
        // flag.
        toolKValue.setLoading(DatabaseManager.IS_LOADING);
    }

    private void setupStaticToolSmartSearch() {
    }

    private void setupStaticToolSettings() {
        toolSettings = (ToolsItem) getView().findViewById(R.id.tool_settings);
        toolSettings.setTitle(getString(R.string.menu_settings));
        toolSettings.setDescription(getString(R.string.menu_settings_desc));
        toolSettings.setOnClickListener(this);
        toolSettings.setImage(R.drawable.icon_settings);
    }

    private void setupStaticToolInfo() {
        toolInfo = (ToolsItem) getView().findViewById(R.id.tool_info);
        toolInfo.setTitle(getString(R.string.about_header));
        toolInfo.setDescription(getString(R.string.about_description));
        toolInfo.setOnClickListener(this);
        toolInfo.setImage(R.drawable.icon_info);
    }

    /**
     * Initialize the contents of the list to be displayed.
     */
    private void initStaticList() {
        setupStaticToolDuctCalculator();
        setupStaticToolOffsetBends();
        setupStaticToolOffsetT();
        setupStaticToolInsulation();

        setupStaticToolRoofAngle();
        setupStaticToolAirCapacity();
        setupStaticToolKValue();

        setupStaticToolSmartSearch();

        setupStaticToolSettings();
        setupStaticToolInfo();
    }

    private void init() {
        // The toolbar buttons share this fragment as their listener with the tiles, and onClick
        // sends them to the same ids as the info and settings tiles.
        _toolbarBtnInfo = (ImageButton)getView().findViewById(R.id.front_btn_info);
        _toolbarBtnInfo.setOnClickListener(this);

        _toolbarBtnSettings = (ImageButton)getView().findViewById(R.id.front_btn_settings);
        _toolbarBtnSettings.setOnClickListener(this);

        initStaticList();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each view id maps to a fixed tool id that the host interprets. For example, a tap on the
        // roof angle tile sends 5, and both the info tile and the toolbar info button send 6. Ids
        // not listed here fall through without calling the host.
        switch (id) {
            case R.id.tool_offset_bends:
                _callback.onAppSelectedListener(1);
                break;
            case R.id.tool_offset_t:
                _callback.onAppSelectedListener(2);
                break;
            case R.id.tool_duct_calculator:
                _callback.onAppSelectedListener(3);
                break;
            case R.id.tool_roof_angle:
                _callback.onAppSelectedListener(5);
                break;
            case R.id.tool_air_capacity:
                _callback.onAppSelectedListener(8);
                break;
            case R.id.tool_k_value:
                _callback.onAppSelectedListener(10);
                break;
            case R.id.tool_insulation:
                _callback.onAppSelectedListener(4);
                break;

            case R.id.tool_info:
            case R.id.front_btn_info:
                _callback.onAppSelectedListener(6);
                break;
            case R.id.tool_settings:
            case R.id.front_btn_settings:
                _callback.onAppSelectedListener(7);
                break;
        }
    }

    /**
     * The contract with the host activity: it receives the tool id chosen in onClick and decides
     * what to show for it.
     */
    public interface OnAppSelectedListener {
        void onAppSelectedListener(int appId);
    }
}
