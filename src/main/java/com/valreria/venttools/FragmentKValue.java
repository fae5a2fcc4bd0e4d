/*
 * Picks a product configuration through a chain of dependent spinners and a diameter slider, takes
 * the K value of the chosen curve, and relates K value, air flow and pressure in one of three
 * modes chosen by a toggle. Each spinner selection calls filterChanged, which asks updateFilters
 * to narrow the product's configurations again from the top using every current selection, and to
 * repopulate only the next level. A level whose list offers a single choice, or none, hides its
 * row and advances the chain itself. Text fields, sliders and step buttons stay in step through
 * onProgressChanged, the text watchers and setSlider, with the fromSetSlider flag stopping a
 * programmatic slider move from rewriting the field. The text watchers and most filter passes end
 * in doCalculations, which reads the toggle mode, computes the missing quantity and refills the
 * result table; init needs the view to exist and the filter order from onCreate to be built.
 */
package com.valreria.venttools;

import android.graphics.drawable.Drawable;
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.valreria.venttools.Calculations.KValueCalculation;
import com.valreria.venttools.Misc.Constants;
import com.valreria.venttools.Misc.DialogHelper;
import com.valreria.venttools.Misc.FieldHandler;
import com.valreria.venttools.Misc.UnitConverter;
import com.valreria.venttools.Misc.Units;
import com.valreria.venttools.Misc.Utils;
import com.valreria.venttools.model.Curve;
import com.valreria.venttools.model.DatabaseManager;
import com.valreria.venttools.model.Product;
import com.valreria.venttools.model.ProductConfiguration;
import com.valreria.venttools.model.TechConfiguration;
import com.valreria.venttools.userControls.IToggleListener;
import com.valreria.venttools.userControls.ResultModel;
import com.valreria.venttools.userControls.ResultTableControl;
import com.valreria.venttools.userControls.Toggle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for the step buttons, the four sliders, the mode toggle and every
 * spinner, and tells the sources apart by view id inside each callback.
 */
public class FragmentKValue extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, IToggleListener, AdapterView.OnItemSelectedListener
{
    private final String TAG = "FragmentKValue";
    /**
     * Each button pair moves its slider one index down or up; the resulting progress callback does
     * the rest.
     */
    private Button btnConnectionSizeDec, btnConnectionSizeInc;
    private Button btnKValueDec, btnKValueInc;
    private Button btnAirFlowDec, btnAirFlowInc;
    private Button btnPressureDec, btnPressureInc;

    /**
     * Its selected id, 0, 1 or 2, picks the mode in both onToggleEvent and doCalculations: product
     * K value, air flow from K value and pressure, or pressure from K value and air flow.
     */
    private Toggle toggleCalc;

    /**
     * Upper end of the pressure list, which definePressures fills in steps of 5, giving 101
     * entries from 0 to 500.
     */
    private final int MAX_PRESSURE = 500;
    /**
     * Upper end of the K value list, filled in steps of 0.1; the steps are summed in a double, so
     * entries near the top carry rounding before FieldHandler formats them.
     */
    private final int MAX_K_VALUE = 100;


    /**
     * Progress on each of these sliders is an index into a list, not a physical value: pressures,
     * kValues, airFlows and connectionDiameters respectively.
     */
    private SeekBar sliderPressure;
    private SeekBar sliderKValue;
    private SeekBar sliderAirFlow;
    private SeekBar sliderConnectionDiameter;
    private ResultTableControl resultTable;

    /**
     * Filter rows are shown by their populate method and hidden again when their list offers
     * nothing to choose.
     */
    private TableRow connectionDiameterRow1;
    private TableRow connectionDiameterRow2;
    private TableRow connectionSizeRow;
    private TableRow laminarRow;
    private TableRow flowPatternRow;
    private TableRow orderLengthRow;
    private TableRow modelRow;
    private TableRow articleRow;
    private TableRow systemTypeRow;
    private TableRow ductConnectionRow;
    private TableRow plenumboxRow;
    private TableRow gapRow;


    private Spinner modelSpinner;
    private Spinner productCategorySpinner;
    private Spinner productSpinner;
    private Spinner connectionSizeSpinner;
    /**
     * Shows the diameter the connection slider points at; it has no text watcher, so typing here
     * changes nothing.
     */
    private EditText tbDuctConnection;
    /**
     * Each of these three input fields has a watcher from setTextChangedListeners that parses the
     * text, positions the matching slider and recalculates.
     */
    private EditText tbAirFlow;
    private EditText tbPressure;
    private EditText tbKValue;

    /**
     * Rewritten with the current flow unit on every doCalculations, so a change of unit appears
     * with the next calculation.
     */
    private TextView tvAirFlowUnit;
    private TextView tvConnectionDiameter;
    private TextView tvMBBHelp;
    /**
     * Help table shown only while the product "MB" is selected in K value mode.
     */
    private TableLayout tblMBBHelp;

    private Spinner articleSpinner;
    private Spinner plenumboxSpinner;
    private Spinner functionSpinner;
    private Spinner orderLengthSpinner;
    private Spinner gapSpinner;
    private Spinner flowPatternSpinner;
    private Spinner laminarSpinner;
    private Spinner ductConnectionSpinner;
    private ImageView productImage;
    private ImageButton _btn_help;


    /**
     * Set after the first product list is built, so the locale default from setDefaultProduct is
     * applied once and later category changes skip it.
     */
    private boolean _filtersInitialized = false;

    /**
     * Looked up through the application on each call, so it needs the fragment attached to an
     * activity.
     */
    private FieldHandler getFieldHandler()
    {
        VentTools app = (VentTools)getActivity().getApplication();
        return app.getFieldHandler();
    }

    /**
     * Levels of the product filter chain. updateFilters compares against the requested level to
     * decide which spinner to repopulate, but the step order comes from _filterOrders, which puts
     * Laminar before FlowPattern, unlike the declaration order here.
     */
    public enum FilterType
    {
        Category,
        Product,
        Model,
        ConnectionDiameter,
        ConnectionSize,
        OrderLength,
        BoxType,
        Article,
        SystemType,
        DuctConnection,
        FlowPattern,
        Laminar,
        Curve,
        KValue
    }

    /**
     * Chain order read by getNextFilter; filled in onCreate, which runs before the view and init
     * exist.
     */
    private ArrayList<FilterType> _filterOrders;

    /**
     * Diameters behind the connection slider, progress i selecting entry i; null until
     * populateDuctConnectionDiameters first runs.
     */
    private List<Integer> connectionDiameters;

    /**
     * Placeholder put into an empty option list and shown for a zero K value; in most
     * updateFilters steps, a spinner whose selection equals it is skipped as a filter.
     */
    private final String NOT_AVAILABLE = "-";

    /**
     * K value read from the selected curve by populateKValue; unlike kValue it is never set from
     * the text field.
     */
    private double productKValue;

    /**
     * Raised by setSlider around its programmatic slider moves, so onProgressChanged does not
     * write the list text back into a field the user is typing in.
     */
    private boolean fromSetSlider ;
    /**
     * K value used by doCalculations, set from the curve or parsed from tbKValue.
     */
    private double kValue;

    private ArrayList<String> airFlows;
    /**
     * Air flow in litres per second: the watcher converts the typed value from the display unit,
     * and doCalculations converts it back for output.
     */
    private double airFlowValue;

    private ArrayList<String> kValues;

    private ArrayList<String> pressures;
    /**
     * Pressure as parsed from tbPressure or computed in mode 2; it is shown with the pressure unit
     * string and never converted.
     */
    private double pressureValue;

    /**
     * Record of the current selections; in this class only Category and Product are ever assigned.
     */
    private class UIConfiguration
    {
        public String Category;
        public String Product;
        public String Function;
        public String Position;
        public String Box;
        public String FlowPattern;
        public String Laminar;
        public String ConnectionSize;
        public String DuctConnection;
    }

    /**
     * Created at the start of init, before updateFilters first writes into it.
     */
    private UIConfiguration _configuration;


    /**
     * For pressure, air flow and K value, a user drag or a step button copies the list entry at
     * the new index into the field, and that field's watcher then parses it and recalculates. The
     * connection slider instead refilters at once. It ignores fromSetSlider, so the setProgress(0)
     * in populateDuctConnectionDiameters also refilters whenever it changes the progress.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        int id = seekBar.getId();
        switch (id)
        {
            case R.id.kv_slider_pressure:
            {
                if( !fromSetSlider ) {
                    String value = pressures.get(sliderPressure.getProgress());
                    tbPressure.setText(value);
                }

                break;
            }
            case R.id.kv_slider_air_flow:
            {
                if( !fromSetSlider ) {
                    String value = airFlows.get(sliderAirFlow.getProgress());
                    tbAirFlow.setText(value);

                }

                break;
            }
            case R.id.kv_slider_connection_size:
            {
                if( connectionDiameters.size() > 0 ) {
                    // For diameters 100, 125 and 160 and progress 1, the field shows 125 and the
                    // chain resumes at ConnectionSize with configurations of diameter 125, because
                    // updateFilters reads the slider again.
                    int connectionSize = connectionDiameters.get(progress);
                    tbDuctConnection.setText(String.valueOf(connectionSize));
                    FilterType next = getNextFilter(FilterType.ConnectionDiameter);
                    updateFilters( next );
                }
                break;
            }
            case R.id.kv_slider_k_value:
            {
                if( !fromSetSlider ) {
                    String value = kValues.get(sliderKValue.getProgress());
                    tbKValue.setText(value);
                }
                break;
            }
        }
        // Cleared after every progress change, so the suppression set by setSlider covers exactly
        // one callback; setSlider clears it too, for a setProgress that fires none.
        fromSetSlider  = false;
    }

    /**
     * SeekBar.OnSeekBarChangeListener
     */

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    /**
     * SeekBar.OnSeekBarChangeListener
     */

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    /**
     * Same shape as the other populate methods: show the row, ask the database for the distinct
     * box types of the remaining configurations, fall back to "-" when there are none, and bind
     * them. If only "-" is left, the row is hidden and filterChanged advances to Article directly;
     * otherwise the chain continues when the spinner reports its selection through onItemSelected.
     */
    private void populateBoxTypes( List<ProductConfiguration> productConfigurations )
    {
        plenumboxRow.setVisibility(View.VISIBLE);

        List<String> boxes = DatabaseManager.DatabaseInstance.getBoxTypes(productConfigurations);
        checkItemsBeforePopulate(boxes);

        populateSpinner(plenumboxSpinner, boxes);

        if ( boxes.size() == 1 && boxes.get(0).equals(NOT_AVAILABLE) ) {
            plenumboxRow.setVisibility(View.GONE);
            filterChanged( FilterType.BoxType );
        }
    }

    /**
     * Derives the candidate configurations again from the selected product downward, filtering by
     * each spinner's current selection in chain order, and rebuilds only the spinner that belongs
     * to level. Steps above level keep their choices, and steps below use their current, possibly
     * stale, selections until the cascade reaches them. Example: for level Article the
     * configurations are narrowed by model, diameter, connection size, order length and box type,
     * the article spinner is refilled, and the rest still runs to doCalculations with whatever
     * system type, duct connection, laminar, flow pattern and gap are selected.
     */
    private void updateFilters(FilterType level)
    {
        // Category and Product rebuild their lists without filtering; the descent below needs a
        // selected product and does nothing while the product spinner is still empty.
        if( level.ordinal() ==  FilterType.Category.ordinal() ) {
            populateCategories();
        }

        if( level.ordinal() == FilterType.Product.ordinal() ) {
            populateProducts();
        }

        if( productSpinner.getSelectedItem() != null ) {
            // The spinner text, an article code from populateProducts, is the lookup key for the
            // product.
            Product product = DatabaseManager.DatabaseInstance.getProduct(productSpinner.getSelectedItem().toString());
            List<ProductConfiguration> productConfigurations = product.getProductConfigurations();

            if( level.ordinal() == FilterType.Model.ordinal() ) {
                populateModels( productConfigurations );
            }

            Object selectedItem = modelSpinner.getSelectedItem();
            // A "-" selection means the list had no real values, so this step lets every
            // configuration through.
            if( selectedItem != null && !selectedItem.toString().equals(NOT_AVAILABLE) ) {
                productConfigurations = DatabaseManager.DatabaseInstance.filterByModel(productConfigurations, selectedItem.toString());
            }

            if( level.ordinal() == FilterType.ConnectionDiameter.ordinal() ) {
                populateDuctConnectionDiameters(productConfigurations);
            }

            if( connectionDiameters != null && connectionDiameters.size() > 0 ) {

                // The diameter comes from the slider position, not from the text in
                // tbDuctConnection.
                int diameter = connectionDiameters.get(sliderConnectionDiameter.getProgress());
                productConfigurations = DatabaseManager.DatabaseInstance.filterByDuctConnectionDiameter(productConfigurations, diameter);
            }

            if( level == FilterType.ConnectionSize ) {
                populateConnectionSizes( productConfigurations );
            }

            selectedItem = connectionSizeSpinner.getSelectedItem();
            if( selectedItem != null && !selectedItem.toString().equals(NOT_AVAILABLE) ) {
                productConfigurations = DatabaseManager.DatabaseInstance.filterByConnectionSize(productConfigurations, selectedItem.toString());
            }

            if( level == FilterType.OrderLength ) {
                populateOrderLengths( productConfigurations );
            }

            selectedItem = orderLengthSpinner.getSelectedItem();
            if( selectedItem != null && !selectedItem.toString().equals(NOT_AVAILABLE) ) {
                productConfigurations = DatabaseManager.DatabaseInstance.filterByOrderLength(productConfigurations, selectedItem.toString());
            }

            if( level.ordinal() == FilterType.BoxType.ordinal() ) {
                populateBoxTypes( productConfigurations );

            }

            selectedItem = plenumboxSpinner.getSelectedItem();
            if( selectedItem != null && !selectedItem.toString().equals(NOT_AVAILABLE) ) {
                productConfigurations = DatabaseManager.DatabaseInstance.filterByBoxName(productConfigurations, selectedItem.toString());
            }

            if( level == FilterType.Article) {
                populateArticleNames( productConfigurations );
            }

            selectedItem = articleSpinner.getSelectedItem();
            if( selectedItem != null && !selectedItem.toString().equals(NOT_AVAILABLE) ) {
                productConfigurations = DatabaseManager.DatabaseInstance.filterByArticleName(productConfigurations, selectedItem.toString());
            }

            // When several configurations survive, only the first one's tech configurations are
            // used below.
            if( productConfigurations.size() >= 1 ) {
                if( productConfigurations.size() > 1 ) {
                }

                ProductConfiguration p = productConfigurations.get(0);
                List<TechConfiguration> soundConfigurations = p.getTechConfigurations();

                if( level.ordinal() == FilterType.SystemType.ordinal() ) {
                    populateSystemTypes(soundConfigurations);
                }

                selectedItem = functionSpinner.getSelectedItem();
                if( selectedItem != null ) {
                    // The system type, duct connection and flow pattern steps pass the selected
                    // text to the database even when it is "-", unlike the other steps.
                    soundConfigurations = DatabaseManager.DatabaseInstance.filterBySystemType(soundConfigurations, selectedItem.toString());
                }

                if( level.ordinal() == FilterType.DuctConnection.ordinal() ) {

                    populateDuctConnections(soundConfigurations);
                }

                if( ductConnectionSpinner.getSelectedItem() != null ) {
                    soundConfigurations = DatabaseManager.DatabaseInstance.filterByDuctConnection(soundConfigurations, ductConnectionSpinner.getSelectedItem().toString());
                }

                // Laminar

                if( level == FilterType.Laminar ) {
                    populateLaminars(soundConfigurations);
                }

                selectedItem = laminarSpinner.getSelectedItem();
                if( selectedItem != null && !selectedItem.toString().equals(NOT_AVAILABLE) ) {
                    soundConfigurations = DatabaseManager.DatabaseInstance.filterByLaminar(soundConfigurations, selectedItem.toString());
                }

                if( level.ordinal() == FilterType.FlowPattern.ordinal() ) {
                    populateFlowPatterns(soundConfigurations);
                }

                if( flowPatternSpinner.getSelectedItem() != null ) {
                    soundConfigurations = DatabaseManager.DatabaseInstance.filterByFlowPattern(soundConfigurations, flowPatternSpinner.getSelectedItem().toString());
                }

                if( soundConfigurations.size() >= 1 ) {
                    // Only the first surviving tech configuration supplies the curves.
                    TechConfiguration soundConfiguration = soundConfigurations.get(0);

                    if( level.ordinal() == FilterType.Curve.ordinal())
                        populateCurves( soundConfiguration.getCurves());

                    Curve curve = null;
                    // The gap spinner's text picks one of this configuration's curves; with
                    // nothing selected, curve stays null and populateKValue keeps the old K value.
                    if( gapSpinner.getSelectedItem() != null ) {
                        curve = DatabaseManager.DatabaseInstance.getCurve(soundConfiguration.getCurves(), gapSpinner.getSelectedItem().toString());
                    }

                    if( level.ordinal() == FilterType.KValue.ordinal())
                        populateKValue( curve );

                    // Runs on every pass that leaves a tech configuration, at whichever level, so
                    // such a filter change ends with fresh results.
                    doCalculations();
                }

            }

        }

    }

    private void toastText( String text, int duration )
    {
        Toast.makeText( getActivity().getApplicationContext(), text, duration).show();
    }

    /**
     * Sets both the working and the product K value; a null curve leaves both unchanged.
     */
    private void populateKValue( Curve curve )
    {
        if( curve != null ) {
            productKValue = curve.getKValue();
            kValue = productKValue;
        }
    }

    /**
     * Unlike the other populate methods, it adds no "-" for an empty list, so the gap row then
     * stays visible and empty; a single position hides the row and moves on to KValue.
     */
    private void populateCurves( List<Curve> curves )
    {
        gapRow.setVisibility(View.VISIBLE);

        List<String> curveData = DatabaseManager.DatabaseInstance.getCurvePositions( curves );
        populateSpinner(gapSpinner, curveData);

        if (curveData.size() == 1) {
            gapRow.setVisibility(View.GONE);
            filterChanged(FilterType.Curve);
        }
    }

    private void populateLaminars(List<TechConfiguration> soundConfigurations)
    {
        laminarRow.setVisibility(View.VISIBLE);

        List<String> laminars = DatabaseManager.DatabaseInstance.getLaminars( soundConfigurations );
        checkItemsBeforePopulate( laminars );
        populateSpinner(laminarSpinner, laminars);

        // A single real option stays visible but cannot be changed, and only a lone "-" hides the
        // row; system type, duct connection, order length, connection size and flow pattern behave
        // the same way.
        laminarSpinner.setEnabled( laminars.size() != 1 );

        if ( laminars.size() == 1 && laminars.get(0).equals(NOT_AVAILABLE) ) {
            laminarRow.setVisibility(View.GONE);
            filterChanged( FilterType.Laminar );
        }
    }

    /**
     * Adds to the list it is given, so callers must pass a modifiable list; that same list is then
     * bound to the spinner.
     */
    private void checkItemsBeforePopulate(List<String> items)
    {
        if( items.size() == 0 ) {
            items.add(NOT_AVAILABLE);
        }
    }

    private void populateModels( List<ProductConfiguration> productConfigurations )
    {
        modelRow.setVisibility(View.VISIBLE);

        ArrayList<String> models = DatabaseManager.DatabaseInstance.getModels( productConfigurations );
        checkItemsBeforePopulate(models);
        populateSpinner(modelSpinner, models);

        // Any single model hides the row, not only "-", so a product with one model goes straight
        // on to the diameter step; articles are handled the same way.
        if (models.size() == 1) {
            modelRow.setVisibility(View.GONE);
            filterChanged(FilterType.Model);
        }
    }

    private void populateSystemTypes(List<TechConfiguration> soundConfigurations)
    {
        systemTypeRow.setVisibility(View.VISIBLE);

        List<String> systemTypes = DatabaseManager.DatabaseInstance.getSystemTypes(soundConfigurations);
        checkItemsBeforePopulate(systemTypes);
        populateSpinner(functionSpinner, systemTypes);

        functionSpinner.setEnabled( systemTypes.size() != 1 );

        if ( systemTypes.size() == 1 && systemTypes.get(0).equals(NOT_AVAILABLE) ) {
            systemTypeRow.setVisibility(View.GONE);
            filterChanged( FilterType.SystemType );
        }
    }

    private void populateDuctConnections(List<TechConfiguration> soundConfigurations)
    {
        ductConnectionRow.setVisibility(View.VISIBLE);

        List<String> ductConnections = DatabaseManager.DatabaseInstance.getDuctConnections(soundConfigurations );
        checkItemsBeforePopulate(ductConnections);
        populateSpinner(ductConnectionSpinner, ductConnections);

        ductConnectionSpinner.setEnabled( ductConnections.size() != 1 );

        if ( ductConnections.size() == 1 && ductConnections.get(0).equals(NOT_AVAILABLE) ) {
            ductConnectionRow.setVisibility(View.GONE);
            filterChanged(FilterType.DuctConnection);
        }
    }

    private void populateDuctConnectionDiameters(List<ProductConfiguration> productConfigurations)
    {
        connectionDiameterRow1.setVisibility(View.VISIBLE);
        connectionDiameterRow2.setVisibility(View.VISIBLE);

        if( connectionDiameters != null )
            connectionDiameters.clear();

        connectionDiameters = DatabaseManager.DatabaseInstance.getDuctConnectionDiameters(productConfigurations);

        // Slider index i maps to connectionDiameters entry i, so the maximum is the list size
        // minus one.
        sliderConnectionDiameter.setMax(connectionDiameters.size() - 1);
        sliderConnectionDiameter.setProgress(0);

        // With one diameter or none there is nothing to choose, so both rows hide and the chain
        // moves on to ConnectionSize.
        if (connectionDiameters.size() <= 1) {
            connectionDiameterRow1.setVisibility(View.GONE);
            connectionDiameterRow2.setVisibility(View.GONE);
            filterChanged(FilterType.ConnectionDiameter);
        }

    }

    private void populateCategories()
    {
        if( DatabaseManager.DatabaseInstance != null ) {
            ArrayList<String> productCategories = DatabaseManager.DatabaseInstance.getProductCategories(DatabaseManager.DatabaseInstance.getProductsWithKValue());
            // Position 0 is the "All" entry, which populateProducts reads as no category
            // restriction.
            productCategories.add(0, getResources().getString(R.string.all));
            populateSpinner(productCategorySpinner, productCategories);
            _configuration.Category = productCategorySpinner.getSelectedItem().toString();
        }
    }


    private void populateOrderLengths( List<ProductConfiguration> productConfigurations )
    {
        orderLengthSpinner.setEnabled( true );
        orderLengthRow.setVisibility(View.VISIBLE);

        List<String> orderLengths = DatabaseManager.DatabaseInstance.getOrderLengths( productConfigurations );
        checkItemsBeforePopulate(orderLengths);
        populateSpinner(orderLengthSpinner, orderLengths);

        orderLengthSpinner.setEnabled( orderLengths.size() != 1 );

        if ( orderLengths.size() == 1 && orderLengths.get(0).equals(NOT_AVAILABLE) ) {
            orderLengthRow.setVisibility(View.GONE);
            filterChanged(FilterType.OrderLength);
        }
    }

    private void populateConnectionSizes( List<ProductConfiguration> productConfigurations )
    {
        connectionSizeSpinner.setEnabled( true );
        connectionSizeRow.setVisibility(View.VISIBLE);

        List<String> connectionSizes = DatabaseManager.DatabaseInstance.getConnectionSizes( productConfigurations );
        checkItemsBeforePopulate(connectionSizes);
        populateSpinner(connectionSizeSpinner, connectionSizes );

        connectionSizeSpinner.setEnabled( connectionSizes.size() != 1 );

        if ( connectionSizes.size() == 1 && connectionSizes.get(0).equals(NOT_AVAILABLE) ) {
            connectionSizeRow.setVisibility(View.GONE);
            filterChanged(FilterType.ConnectionSize);
        }
    }

    private void populateArticleNames( List<ProductConfiguration> productConfigurations )
    {
        articleRow.setVisibility(View.VISIBLE);
        List<String> articleNames = DatabaseManager.DatabaseInstance.getArticleNames(productConfigurations);
        checkItemsBeforePopulate(articleNames);
        populateSpinner(articleSpinner, articleNames);

        if (articleNames.size() == 1) {
            articleRow.setVisibility(View.GONE);
            filterChanged(FilterType.Article);
        }
    }

    private void populateFlowPatterns( List<TechConfiguration> soundConfigurations)
    {
        flowPatternRow.setVisibility(View.VISIBLE);
        List<String> flowPatterns = DatabaseManager.DatabaseInstance.getFlowPatterns(soundConfigurations);
        checkItemsBeforePopulate(flowPatterns);
        populateSpinner(flowPatternSpinner, flowPatterns);

        flowPatternSpinner.setEnabled( flowPatterns.size() != 1 );

        if ( flowPatterns.size() == 1 && flowPatterns.get(0).equals(NOT_AVAILABLE) ) {
            flowPatternRow.setVisibility(View.GONE);
            filterChanged(FilterType.FlowPattern);
        }
    }

    private void populateProducts()
    {
        ArrayList<Product> prods = new ArrayList<Product>();
        // Position 0 is the "All" entry added by populateCategories, so every product with a K
        // value is listed.
        if (productCategorySpinner.getSelectedItemPosition() != 0) {
            String selectedValue = productCategorySpinner.getSelectedItem().toString();
            prods = DatabaseManager.DatabaseInstance.getProductsWithKValue(selectedValue);
        }
        else
            prods = DatabaseManager.DatabaseInstance.getProductsWithKValue();

        ArrayList<String> articleCodes = DatabaseManager.DatabaseInstance.getArticleCodes(prods);

        populateSpinner(productSpinner, articleCodes);

        if( !_filtersInitialized ) {
            setDefaultProduct();
            _filtersInitialized = true;
        }

        // Needs the spinner to have a selection, that is, at least one article code.
        _configuration.Product = productSpinner.getSelectedItem().toString();
    }

    private void populateSpinner(Spinner s, List<String> items)
    {
        // A new adapter is built on each call, replacing the previous options.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(adapter);
    }

    /**
     * Binds every view and wires the listeners, then fills the category list and the K value,
     * pressure and air flow lists, and selects mode 0. The order matters: _configuration exists
     * before updateFilters writes to it, and the text watchers are attached before defineKValues
     * and definePressures set their fields, so those writes already run through the watchers and
     * set kValue and pressureValue.
     */
    private void init()
    {
        _configuration = new UIConfiguration();

        _btn_help = (ImageButton) getView().findViewById(R.id.kv_btn_help);
        _btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = getString(R.string.k_factor_help_html);
                String title = getString(R.string.k_value);
                DialogHelper.showToolInfoDialog(getContext(), title, text);
            }
        });

        resultTable = (ResultTableControl)getView().findViewById(R.id.kv_result_table);

        connectionDiameterRow1 = (TableRow)getView().findViewById(R.id.kv_row_connection_size1);
        connectionDiameterRow2 = (TableRow)getView().findViewById(R.id.kv_row_connection_size2);
        sliderConnectionDiameter = (SeekBar)getView().findViewById(R.id.kv_slider_connection_size);
        sliderConnectionDiameter.setOnSeekBarChangeListener(this);

        sliderKValue = (SeekBar)getView().findViewById(R.id.kv_slider_k_value);
        sliderKValue.setOnSeekBarChangeListener(this);

        sliderAirFlow = (SeekBar)getView().findViewById(R.id.kv_slider_air_flow);
        sliderAirFlow.setOnSeekBarChangeListener(this);

        sliderPressure = (SeekBar)getView().findViewById(R.id.kv_slider_pressure);
        sliderPressure.setOnSeekBarChangeListener(this);

        toggleCalc = (Toggle)getView().findViewById(R.id.kv_toggle_calc);
        // Ids 0, 1 and 2 are the mode ids used in onToggleEvent and doCalculations; the K value
        // button starts selected.
        toggleCalc.addButton(getString(R.string.k_value), 0, true);
        toggleCalc.addButton(getString(R.string.airflow), 1, false);
        toggleCalc.addButton(getString(R.string.pressure), 2, false);
        toggleCalc.setOnToggleEvent(this);

        productCategorySpinner = (Spinner)getView().findViewById(R.id.kv_spinner_product_serie);
        productCategorySpinner.setOnItemSelectedListener(this);

        productSpinner = (Spinner)getView().findViewById(R.id.kv_spinner_product);
        productSpinner.setOnItemSelectedListener(this);

        connectionSizeSpinner = (Spinner)getView().findViewById(R.id.kv_spinner_connection_size);
        connectionSizeSpinner.setOnItemSelectedListener(this);

        productImage = (ImageView)getView().findViewById(R.id.kv_product_image);

        tblMBBHelp = (TableLayout)getView().findViewById(R.id.kv_table_mbb_help);
        // Stays hidden until mode 0 shows it for the product "MB".
        tblMBBHelp.setVisibility(View.GONE);

        modelRow = (TableRow)getView().findViewById(R.id.kv_row_model);
        modelSpinner = (Spinner)getView().findViewById(R.id.kv_spinner_model);
        modelSpinner.setOnItemSelectedListener(this);

        articleRow = (TableRow)getView().findViewById(R.id.kv_row_article);
        articleSpinner = (Spinner)getView().findViewById(R.id.kv_spinner_article);
        articleSpinner.setOnItemSelectedListener(this);

        plenumboxRow = (TableRow)getView().findViewById(R.id.kv_row_plenumbox);
        plenumboxSpinner = (Spinner)getView().findViewById(R.id.kv_spinner_plenumbox);
        plenumboxSpinner.setOnItemSelectedListener(this);

        gapSpinner = (Spinner)getView().findViewById(R.id.kv_spinner_gap);
        gapSpinner.setOnItemSelectedListener(this);

        flowPatternRow = (TableRow)getView().findViewById(R.id.kv_row_flowpattern);
        flowPatternSpinner = (Spinner)getView().findViewById(R.id.kv_spinner_flowpattern);
        flowPatternSpinner.setOnItemSelectedListener(this);

        laminarRow = (TableRow)getView().findViewById(R.id.kv_row_laminar);
        laminarSpinner = (Spinner)getView().findViewById(R.id.kv_spinner_laminar);
        laminarSpinner.setOnItemSelectedListener(this);

        orderLengthRow = (TableRow)getView().findViewById(R.id.kv_row_order_length);
        orderLengthSpinner = (Spinner)getView().findViewById(R.id.kv_spinner_order_length);
        orderLengthSpinner.setOnItemSelectedListener(this);

        ductConnectionRow = (TableRow)getView().findViewById(R.id.kv_row_ductconnection);
        ductConnectionSpinner = (Spinner)getView().findViewById(R.id.kv_spinner_ductconnection);
        ductConnectionSpinner.setOnItemSelectedListener(this);

        systemTypeRow = (TableRow)getView().findViewById(R.id.kv_row_function);
        gapRow = (TableRow)getView().findViewById(R.id.kv_row_gap);
        functionSpinner = (Spinner)getView().findViewById(R.id.kv_spinner_function);
        functionSpinner.setOnItemSelectedListener(this);

        connectionSizeRow = (TableRow)getView().findViewById(R.id.kv_row_product_size);

        tbDuctConnection = (EditText)getView().findViewById(R.id.kv_tb_connection_size);
        tbAirFlow = (EditText)getView().findViewById(R.id.kv_tb_air_flow);
        tbPressure = (EditText)getView().findViewById(R.id.kv_tb_pressure);
        tbKValue = (EditText)getView().findViewById(R.id.kv_tb_k_value);

        tvAirFlowUnit = (TextView)getView().findViewById(R.id.kv_tv_air_flow_unit);

        tvMBBHelp = (TextView)getView().findViewById(R.id.kv_tv_mbb_help);

        // The help text is an HTML string resource, rendered through Html.fromHtml.
        tvMBBHelp.setText( Html.fromHtml(getResources().getString(R.string.mbb_help_text)) );

        setTextChangedListeners();

        btnConnectionSizeDec = (Button)getView().findViewById(R.id.kv_btn_dec_connection_size);
        btnConnectionSizeDec.setOnClickListener(this);

        btnConnectionSizeInc = (Button)getView().findViewById(R.id.kv_btn_inc_connection_size);
        btnConnectionSizeInc.setOnClickListener(this);

        btnKValueDec = (Button)getView().findViewById(R.id.kv_btn_dec_k_value);
        btnKValueDec.setOnClickListener(this);

        btnKValueInc = (Button)getView().findViewById(R.id.kv_btn_inc_k_value);
        btnKValueInc.setOnClickListener(this);

        btnAirFlowDec = (Button)getView().findViewById(R.id.kv_btn_dec_air_flow);
        btnAirFlowDec.setOnClickListener(this);

        btnAirFlowInc = (Button)getView().findViewById(R.id.kv_btn_inc_air_flow);
        btnAirFlowInc.setOnClickListener(this);

        btnPressureDec = (Button)getView().findViewById(R.id.kv_btn_dec_pressure);
        btnPressureDec.setOnClickListener(this);

        btnPressureInc = (Button)getView().findViewById(R.id.kv_btn_inc_pressure);
        btnPressureInc.setOnClickListener(this);

        // Only the category spinner is filled here; the rest of the chain follows from the
        // spinners' selection callbacks.
        updateFilters(FilterType.Category);

        defineKValues();

        definePressures();

        defineAirFlow();

        // Called directly to lay out mode 0 at start.
        onToggleEvent(0);
    }

    /**
     * On a Swedish-language device the product "KVG" is preselected when the list contains it;
     * otherwise index 0 stays selected. Should several entries match, the last one wins.
     */
    private void setDefaultProduct()
    {
        String def = "";

        if (VentTools.getApp().getResources().getConfiguration().locale.getLanguage().equals("sv"))
            def = "KVG";

        int index = 0;
        for(int i = 0; i < productSpinner.getCount(); i++){
            String value = productSpinner.getItemAtPosition(i).toString();
            if(value.equals(def))
            {
                index = i;
            }
        }
        productSpinner.setSelection(index);
    }

    private void setTextChangedListeners() {
        // Each watcher runs on every edit, including the programmatic setText calls from the
        // sliders, init and onToggleEvent.
        tbAirFlow.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (s != null) {
                    // The slider is positioned with the value as typed, and only after that is the
                    // value converted to litres per second for storage.
                    airFlowValue = getFieldHandler().input(tbAirFlow.getText().toString(), FieldHandler.TechFieldType.Airflow);
                    setSlider( sliderAirFlow, airFlows, airFlowValue);

                    airFlowValue = getConvertedInputAirflow(airFlowValue);

                    doCalculations();
                }
            }

        });


        tbPressure.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (s != null) {
                    // Pressure is stored as parsed, with no unit conversion.
                    pressureValue = getFieldHandler().input(tbPressure.getText().toString(), FieldHandler.TechFieldType.Pressure);
                    setSlider( sliderPressure, pressures, pressureValue);
                    doCalculations();
                }
            }
        });

        tbKValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (s != null) {
                    // A typed K value replaces kValue but not productKValue.
                    kValue = getFieldHandler().input(tbKValue.getText().toString(), FieldHandler.TechFieldType.KValue);
                    setSlider( sliderKValue, kValues, kValue);
                    doCalculations();
                }
            }
        });

    }

    private void definePressures()
    {
        pressures = new ArrayList<String>();

        // 0, 5, 10 up to 500 gives 101 entries, each formatted by FieldHandler for the pressure
        // field.
        for(double i = 0; i <= MAX_PRESSURE; i += 5)
        {
            pressures.add(getFieldHandler().output( i, FieldHandler.TechFieldType.Pressure ));
        }

        sliderPressure.setMax(pressures.size() - 1);
        sliderPressure.setProgress(0);
        // Setting the text runs the pressure watcher, which sets pressureValue from entry 0.
        tbPressure.setText( String.valueOf(pressures.get(0)) );
    }

    private void defineAirFlow()
    {
        airFlows = new ArrayList<String>();
        // The slider's maximum is not set here; setSlider sets it the first time it positions the
        // air flow slider.
        ArrayList<Integer> intAirFlows = Utils.defineAirflows();
        System.out.println("iniAirFlow size: " + intAirFlows.size());

        for (int i : intAirFlows)
        {
            airFlows.add(String.valueOf(i));
        }
    }

    private void defineKValues()
    {
        kValues = new ArrayList<String>();
        double i;

        // Entry i is close to i times 0.1, so slider progress 25 stands for about 2.5.
        for(i = 0; i <= MAX_K_VALUE; i += 0.1)
        {
            kValues.add(getFieldHandler().output(i, FieldHandler.TechFieldType.KValue));
        }
        sliderKValue.setMax(kValues.size() - 1);
        sliderKValue.setProgress(0);

        // Runs through the K value watcher, so kValue starts at 0 until a curve supplies one.
        tbKValue.setText( String.valueOf(0) );
    }


    private void setProductImage(String product)
    {
        // Images are looked up under productImages/ by lower-cased name. A missing name or a
        // failed read shows the blank image instead, and try-with-resources closes the stream
        // either way.
        String imageName = DatabaseManager.DatabaseInstance.getImageNameForProduct(product);
        if (imageName == null) {
            productImage.setImageResource(R.drawable.product_image_blank);

        } else {
            try (InputStream in = getActivity().getAssets().open("productImages/" + imageName.toLowerCase())) {
                Drawable d = Drawable.createFromStream(in, null);
                productImage.setImageDrawable(d);

            } catch (IOException e) {
                productImage.setImageResource(R.drawable.product_image_blank);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_k_value, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // init needs getView, which returns the inflated view from here on.
        init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Builds the chain order before any view exists, since getNextFilter depends on it.
        _filterOrders = new ArrayList<FilterType>();

        _filterOrders.add(FilterType.Category);

        _filterOrders.add(FilterType.Product);
        _filterOrders.add(FilterType.Model);
        _filterOrders.add(FilterType.ConnectionDiameter);
        _filterOrders.add(FilterType.ConnectionSize);
        _filterOrders.add(FilterType.OrderLength);
        _filterOrders.add(FilterType.BoxType);
        _filterOrders.add(FilterType.Article);
        _filterOrders.add(FilterType.SystemType);
        _filterOrders.add(FilterType.DuctConnection);
        _filterOrders.add(FilterType.Laminar);
        _filterOrders.add(FilterType.FlowPattern);
        _filterOrders.add(FilterType.Curve);
        _filterOrders.add(FilterType.KValue);
    }

    /**
     * Returns the level after filter in _filterOrders; for example, Model at index 2 gives
     * ConnectionDiameter at index 3. Every caller in this class passes a level before KValue, so
     * the next index stays inside the list.
     */
    private FilterType getNextFilter( FilterType filter )
    {
        int index = _filterOrders.indexOf(filter);
        if( index + 1 <= _filterOrders.size())
            index++;

        FilterType nextFilter = _filterOrders.get(index);
        return nextFilter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v)
    {
        // Each button moves its slider one index. SeekBar clamps progress to its range, so at
        // either end nothing changes. A real change reaches onProgressChanged with fromSetSlider
        // clear, which updates the field or, for the diameter slider, refilters.
        int id = v.getId();

        switch (id)
        {
            case R.id.kv_btn_dec_air_flow:
            {
                sliderAirFlow.incrementProgressBy(-1);
                break;
            }

            case R.id.kv_btn_dec_connection_size:
            {
                sliderConnectionDiameter.incrementProgressBy(-1);
                break;
            }
            case R.id.kv_btn_dec_k_value:
            {
                sliderKValue.incrementProgressBy(-1);
                break;
            }
            case R.id.kv_btn_dec_pressure:
            {
                sliderPressure.incrementProgressBy(-1);
                break;
            }

            case R.id.kv_btn_inc_air_flow:
            {
                sliderAirFlow.incrementProgressBy(1);
                break;
            }

            case R.id.kv_btn_inc_connection_size:
            {
                sliderConnectionDiameter.incrementProgressBy(1);
                break;
            }
            case R.id.kv_btn_inc_k_value:
            {
                sliderKValue.incrementProgressBy(1);
                break;
            }
            case R.id.kv_btn_inc_pressure:
            {
                sliderPressure.incrementProgressBy(1);
                break;
            }
        }
    }

    /**
     * Shows or hides the product selection tables as a whole; the views are looked up on each
     * call.
     */
    private void toggleShowProductSelector( int visibility )
    {
        LinearLayout selector1 = (LinearLayout)getView().findViewById(R.id.kv_table_product_selector1);
        TableLayout selector3 = (TableLayout)getView().findViewById(R.id.kv_table_product_selector3);

        selector1.setVisibility(visibility);
        selector3.setVisibility(visibility);
    }

    private void toggleShowAirFlow( int visibility )
    {
        TableRow row1 = (TableRow)getView().findViewById(R.id.kv_row_air_flow1);
        TableRow row2 = (TableRow)getView().findViewById(R.id.kv_row_air_flow2);

        row1.setVisibility(visibility);
        row2.setVisibility(visibility);
    }

    private void toggleShowKValue( int visibility )
    {
        TableRow row1 = (TableRow)getView().findViewById(R.id.kv_row_k_value1);
        TableRow row2 = (TableRow)getView().findViewById(R.id.kv_row_k_value2);

        row1.setVisibility(visibility);
        row2.setVisibility(visibility);
    }

    /**
     * Always hides the MB help table as well, whatever visibility is given, so a caller that wants
     * the table shown sets it afterwards, as mode 0 does.
     */
    private void toggleShowPressure( int visibility )
    {
        TableRow row1 = (TableRow)getView().findViewById(R.id.kv_row_pressure1);
        TableRow row2 = (TableRow)getView().findViewById(R.id.kv_row_pressure2);

        row1.setVisibility(visibility);
        row2.setVisibility(visibility);

        TableLayout help = ( TableLayout )getView().findViewById( R.id.kv_table_mbb_help );
        help.setVisibility( View.GONE );
    }

    /**
     * Lays out the chosen mode. Mode 0 shows the product selector and the results only, mode 1
     * shows K value and pressure inputs for an air flow result, and mode 2 shows K value and air
     * flow inputs for a pressure result. Writing the input fields in modes 1 and 2 runs their
     * watchers, which parse the values again and recalculate.
     */
    @Override
    public void onToggleEvent(int id)
    {
        switch( id )
        {
            case 0:
            {
                toggleShowProductSelector(View.VISIBLE);
                toggleShowKValue(View.GONE);
                toggleShowAirFlow(View.GONE);
                toggleShowPressure(View.GONE);

                // The MB help appears in mode 0 only; the other modes hide it.
                if (productSpinner.getSelectedItem() != null && productSpinner.getSelectedItem().toString().equals("MB"))
                    tblMBBHelp.setVisibility(View.VISIBLE);
                else
                    tblMBBHelp.setVisibility(View.GONE);

                // Restores the product's K value, discarding any value typed while another mode
                // was active, and shows the results for it.
                kValue = productKValue;
                doCalculations();
                break;
            }

            case 1:
            {
                //toogle to Airflow / pressure
                //set calculated AirFlow value

                tbKValue.setText(getFieldHandler().output(kValue, FieldHandler.TechFieldType.KValue));
                // Pressure has no unit conversion, so pressureValue is formatted as it is, and its
                // watcher then parses it back.
                tbPressure.setText(getFieldHandler().output(pressureValue, FieldHandler.TechFieldType.Pressure));

                toggleShowProductSelector(View.GONE);
                toggleShowKValue(View.VISIBLE);
                toggleShowAirFlow(View.GONE);
                toggleShowPressure(View.VISIBLE);

                // The sliders are placed once more after the text writes, using the stored values.
                setSlider(sliderPressure, pressures, pressureValue);
                setSlider(sliderKValue, kValues, kValue);

                tblMBBHelp.setVisibility(View.GONE);
                break;
            }

            case 2:
            {
                //toogle to Pressure / Airflow
                //set calculated pressure value

                tbKValue.setText(getFieldHandler().output(kValue, FieldHandler.TechFieldType.KValue));
                // airFlowValue is in l/s here; it is shown in the display unit, in which the watcher
                // reads this text back.
                tbAirFlow.setText(getFieldHandler().output(getConvertedOutputAirflow(airFlowValue), FieldHandler.TechFieldType.Airflow));

                toggleShowProductSelector(View.GONE);
                toggleShowKValue(View.VISIBLE);
                toggleShowAirFlow(View.VISIBLE);
                toggleShowPressure(View.GONE);

                setSlider(sliderAirFlow, airFlows, airFlowValue);
                setSlider(sliderKValue, kValues, kValue);

                tblMBBHelp.setVisibility(View.GONE);

                break;
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * For "MB" every filter row is hidden and only the help shows. Passing false hides just the
     * help; the rows come back as the populate methods run again after filterChanged(Product).
     */
    private void toggleShowMBBCalculationFields(boolean visible)
    {
        if( visible )
        {
            tblMBBHelp.setVisibility(View.VISIBLE);
            modelRow.setVisibility(View.GONE);
            connectionSizeRow.setVisibility(View.GONE);
            connectionDiameterRow1.setVisibility(View.GONE);
            connectionDiameterRow2.setVisibility(View.GONE);
            ductConnectionRow.setVisibility(View.GONE);
            orderLengthRow.setVisibility(View.GONE);
            articleRow.setVisibility(View.GONE);
            flowPatternRow.setVisibility(View.GONE);
            systemTypeRow.setVisibility(View.GONE);
            plenumboxRow.setVisibility(View.GONE);
            laminarRow.setVisibility(View.GONE);
            connectionSizeRow.setVisibility(View.GONE);
            gapRow.setVisibility(View.GONE);
        }

        else
        {
            tblMBBHelp.setVisibility(View.GONE);
        }
    }

    /**
     * Every spinner selection first hides the air flow and pressure rows, then maps the spinner to
     * its filter level and lets filterChanged rebuild the level after it. Choosing "MB" changes
     * only the image and the help and does not refilter.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        toggleShowAirFlow(View.GONE);
        toggleShowPressure(View.GONE);

        switch (parent.getId())
        {
            case R.id.kv_spinner_article: {
                filterChanged( FilterType.Article );
                break;
            }
            case R.id.kv_spinner_connection_size: {
                filterChanged( FilterType.ConnectionSize );
                break;
            }

            case R.id.kv_spinner_ductconnection: {
                filterChanged( FilterType.DuctConnection );
                break;
            }

            case R.id.kv_spinner_flowpattern: {
                filterChanged( FilterType.FlowPattern );
                break;
            }

            case R.id.kv_spinner_function: {
                filterChanged( FilterType.SystemType );
                break;
            }

            case R.id.kv_spinner_gap: {
                filterChanged( FilterType.Curve );
                break;
            }

            case R.id.kv_spinner_laminar: {
                filterChanged( FilterType.Laminar );
                break;
            }

            case R.id.kv_spinner_model: {
                filterChanged( FilterType.Model );
                break;
            }

            case R.id.kv_spinner_order_length: {
                filterChanged(FilterType.OrderLength);
                break;
            }

            case R.id.kv_spinner_plenumbox: {
                filterChanged( FilterType.BoxType );
                break;
            }

            case R.id.kv_spinner_product: {
                // The spinners hold strings from populateSpinner, so the cast holds.
                String selectedItem = (String)productSpinner.getSelectedItem();
                setProductImage(selectedItem);

                if (selectedItem.equals("MB"))
                    toggleShowMBBCalculationFields(true);
                else {
                    toggleShowMBBCalculationFields(false);
                    filterChanged(FilterType.Product);
                }
                break;
            }

            case R.id.kv_spinner_product_serie: {
                filterChanged( FilterType.Category );
                break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    /**
     * A change at one level rebuilds the level after it; the cascade goes deeper through the
     * spinners' own callbacks or the auto-advance in the populate methods.
     */
    private void filterChanged(FilterType filter)
    {
        FilterType next = getNextFilter( filter );
        updateFilters( next );

    }

    /**
     * Builds three result rows: K value, air flow and pressure. Mode 0 only displays the current
     * values. Mode 1 overwrites airFlowValue from kValue and pressureValue, and mode 2 overwrites
     * pressureValue from kValue and airFlowValue, so the output of one mode becomes the starting
     * input when the other mode is chosen. An id other than 0, 1 or 2 leaves model1 null, and the
     * table is then not touched.
     */
    private void doCalculations()
    {
        int id = toggleCalc.getSelectedId();
        ResultModel model1 = null;
        ResultModel model2 = null;
        ResultModel model3 = null;

        KValueCalculation calc = new KValueCalculation();

        switch (id)
        {
            case 0:
            {
                model1 = new ResultModel(getString(R.string.k_value), kValue, "", ResultModel.ResultType.Result);
                model1.setNumberOfDecimals(2);

                break;
            }

            case 1:
            {
                // In the input modes a zero K value is shown as "-" rather than as a number, and
                // the calculation still runs with it.
                if( kValue != 0.0F ) {
                    model1 = new ResultModel(getString(R.string.k_value), kValue, "", ResultModel.ResultType.Result);
                    model1.setNumberOfDecimals(2);
                }
                else {
                    model1 = new ResultModel(getString(R.string.k_value), NOT_AVAILABLE, "", ResultModel.ResultType.Result);
                }

                // The derived air flow is treated as litres per second when it is displayed.
                airFlowValue = calc.calculateAirFlow(kValue, pressureValue);
                break;
            }

            case 2:
            {
                if( kValue != 0.0F ) {
                    model1 = new ResultModel(getString(R.string.k_value), kValue, "", ResultModel.ResultType.Result);
                    model1.setNumberOfDecimals(2);
                }
                else
                    model1 = new ResultModel(getString(R.string.k_value), NOT_AVAILABLE, "", ResultModel.ResultType.Result);

                // Uses the stored air flow, which is in litres per second.
                pressureValue = calc.calculatePressure(kValue, airFlowValue);
                break;
            }
        }

        tvAirFlowUnit.setText(UnitConverter.getFlowUnitString(Constants.getFlowUnitType(getActivity())));

        // airFlowValue is converted to the chosen display unit only here, and it is rounded to
        // whole numbers.
        model2 = new ResultModel(getString(R.string.airflow), getConvertedOutputAirflow(airFlowValue), UnitConverter.getFlowUnitString(Constants.getFlowUnitType(getActivity())), ResultModel.ResultType.Result);
        model2.setNumberOfDecimals(0);

        // Pressure is shown rounded to whole numbers with the unit string from resources.
        model3 = new ResultModel(getString(R.string.pressure), pressureValue, getString(R.string.pressure_unit), ResultModel.ResultType.Result);
        model3.setNumberOfDecimals(0);

        if (model1 != null && model2 != null && model3 != null) {
            resultTable.clearResult();
            resultTable.addResult(model1);
            resultTable.addResult(model2);
            resultTable.addResult(model3);

            resultTable.update();
        }
    }

    /**
     * Converts litres per second to the display unit that Constants reports for this activity.
     */
    private double getConvertedOutputAirflow(double value)
    {
        return UnitConverter.convertFlow(Units.FlowUnitType.LiterPerSecond, Constants.getFlowUnitType(getActivity()), value);
    }

    /**
     * Converts the display unit back to litres per second, the form in which the watcher stores
     * air flow.
     */
    private double getConvertedInputAirflow(double value)
    {
        return UnitConverter.convertFlow(Constants.getFlowUnitType(getActivity()), Units.FlowUnitType.LiterPerSecond, value);
    }

    /**
     * Moves the slider to the entry closest to value from below: an exact match wins, entries
     * above value are skipped, and among the entries below it the smallest gap wins. Example with
     * pressures 0, 5, 10 and 15: for 12 the gaps are 12, 7, 2 and -3, so index 2, the entry 10, is
     * chosen. Each entry is parsed with the KValue field type, whichever list is given.
     */
    private void setSlider(SeekBar slider, ArrayList<String> values, double value)
    {
        // A setMax that changes the maximum fires a progress callback as well.
        fromSetSlider = true;
        slider.setMax(values.size() - 1);
        int index = -1;
        double diff = 0;
        double max = 0;
        double distance = Double.MAX_VALUE;
        double temp;

        for (int i = 0; i < values.size(); i++)
        {
            temp = getFieldHandler().input(values.get(i), FieldHandler.TechFieldType.KValue);
            diff = value - temp;

            if (diff == 0.0F) {
                index = i;
            } else if (diff < 0.0F) {
                diff = -diff;
            } else if (diff < distance) {
                index = i;
                distance = diff;
            }

            // max holds the largest entry, for the range check below.
            if (temp > max) {
                max = temp;
            }
        }

        if (index != -1)
        {
            // Set again because a callback from setMax would already have cleared the flag.
            fromSetSlider = true;
            slider.setProgress(index);
        }

        // A negative value pins the slider at 0, and a value beyond the last entry pins it at the
        // maximum, overriding the index found above.
        if (value < 0.0F)
        {
            fromSetSlider = true;
            slider.setProgress(0);
        }
        else if (value > max)
        {
            fromSetSlider = true;
            slider.setProgress(slider.getMax());
        }
        // A setProgress that leaves the progress unchanged gets no callback to clear the flag.
        fromSetSlider = false;
    }
}
