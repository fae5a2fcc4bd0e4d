package com.valreria.venttools;

import static com.valreria.venttools.AppTestSupport.resultRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.valreria.venttools.userControls.ResultTableControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class KValueTest {

    private View tool;

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Spinner spinner(int id) {
        return (Spinner) tool.findViewById(id);
    }

    /**
     * Picks the item by its shown text. idle lets the selection listener run before results are
     * read; an item not listed fails the test.
     */
    private void select(int spinnerId, String item) {
        Spinner s = spinner(spinnerId);
        for (int i = 0; i < s.getCount(); i++) {
            if (s.getItemAtPosition(i).toString().equals(item)) {
                s.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " not in the spinner");
    }

    private void type(int id, String text) {
        ((EditText) tool.findViewById(id)).setText(text);
        idle();
    }

    /**
     * Toggle children by index: 0 is K from product, 1 is airflow from pressure, 2 is pressure
     * from airflow.
     */
    private void mode(int index) {
        ((ViewGroup) tool.findViewById(R.id.kv_toggle_calc)).getChildAt(index).performClick();
        idle();
    }

    @Test
    public void bundledProductAndPressureGiveAirflowAndBack() throws Exception {
        ActivityMain activity = AppTestSupport.startApp().get();
        tool = AppTestSupport.openTool(activity, R.id.tool_k_value);
        ResultTableControl result = (ResultTableControl) tool.findViewById(R.id.kv_result_table);

        tool.findViewById(R.id.kv_btn_help).performClick();
        // The help dialog is dismissed so it does not stay the latest dialog for later lookups.
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("K-value", shadowOf(help).getTitle().toString());
        help.dismiss();
        idle();

        // The category narrows the products: the two ceiling diffusers, CDS first.
        select(R.id.kv_spinner_product_serie, "Ceiling diffusers");
        assertEquals(2, spinner(R.id.kv_spinner_product).getCount());
        assertEquals("CDS", spinner(R.id.kv_spinner_product).getSelectedItem());
        // CDS: models "Round face" / "Square face", boxes "PBS-160" / "PBS-160 D"; the first of each,
        // CDS-R 600-160, has one curve, position 0, K 5.26.
        assertEquals("Round face", spinner(R.id.kv_spinner_model).getSelectedItem());
        assertEquals("PBS-160", spinner(R.id.kv_spinner_plenumbox).getSelectedItem());
        assertEquals(View.GONE, tool.findViewById(R.id.kv_row_gap).getVisibility());
        // A K-value has no unit, so its third cell is empty.
        assertEquals("K-value | 5.26 | ", resultRow(result, 0));

        // Changing the model narrows to CDS-Q 600-160: K 5.60.
        select(R.id.kv_spinner_model, "Square face");
        assertEquals("K-value | 5.60 | ", resultRow(result, 0));
        // The damper box CDS-Q 600-160 D has four curve positions; 75 has K 4.47.
        select(R.id.kv_spinner_plenumbox, "PBS-160 D");
        assertEquals(View.VISIBLE, tool.findViewById(R.id.kv_row_gap).getVisibility());
        assertEquals(4, spinner(R.id.kv_spinner_gap).getCount());
        // Before a position is chosen, the first curve position's K (1.98) is shown.
        assertEquals("K-value | 1.98 | ", resultRow(result, 0));
        select(R.id.kv_spinner_gap, "75");
        assertEquals("K-value | 4.47 | ", resultRow(result, 0));

        // Airflow from pressure: 4.47 * sqrt(100) = 44.7 l/s = 160.92 m3/h (settings_unit default "1").
        mode(1);
        assertEquals(View.GONE, tool.findViewById(R.id.kv_table_product_selector1).getVisibility());
        // Mode 1 takes the product's K into the field instead of keeping a typed one.
        assertEquals("4.47", ((EditText) tool.findViewById(R.id.kv_tb_k_value)).getText().toString());
        type(R.id.kv_tb_pressure, "100");
        // 160.92 m3/h is shown rounded to a whole number.
        assertEquals("Airflow | 161 | m³/h", resultRow(result, 1));
        assertEquals("Pressure | 100 | Pa", resultRow(result, 2));

        // And back: the airflow field takes the 161 m3/h just shown, which gives the 100 Pa again.
        mode(2);
        // Switching to mode 2 copies the airflow just shown into the field.
        assertEquals("161", ((EditText) tool.findViewById(R.id.kv_tb_air_flow)).getText().toString());
        assertEquals("Pressure | 100 | Pa", resultRow(result, 2));
        // 360 m3/h = 100 l/s: (100 / 4.47)^2 = 500.5 Pa.
        type(R.id.kv_tb_air_flow, "360");
        assertEquals("Airflow | 360 | m³/h", resultRow(result, 1));
        // 100 / 4.47 = 22.37, squared 500.5; shown as 500.
        assertEquals("Pressure | 500 | Pa", resultRow(result, 2));

        // settings_unit "0": airflow in l/s. (50 / 4.47)^2 = 125.1 Pa.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("settings_unit", "0").commit();
        type(R.id.kv_tb_air_flow, "50");
        assertEquals("Airflow | 50 | l/s", resultRow(result, 1));
        assertEquals("Pressure | 125 | Pa", resultRow(result, 2));

        // Back to the product: its K value is shown again, not the one typed meanwhile.
        type(R.id.kv_tb_k_value, "3");
        mode(0);
        assertEquals("K-value | 4.47 | ", resultRow(result, 0));
    }

    @Test
    public void measuringUnitWithoutKValueTakesATypedOne() throws Exception {
        tool = AppTestSupport.openTool(AppTestSupport.startApp().get(), R.id.tool_k_value);
        ResultTableControl result = (ResultTableControl) tool.findViewById(R.id.kv_result_table);

        // MB has no curves: the filter rows hide and its help shows instead.
        select(R.id.kv_spinner_product, "MB");
        assertEquals(View.VISIBLE, tool.findViewById(R.id.kv_table_mbb_help).getVisibility());
        assertEquals(View.GONE, tool.findViewById(R.id.kv_row_model).getVisibility());
        assertEquals(View.GONE, tool.findViewById(R.id.kv_row_function).getVisibility());

        // The K-value read from the unit is typed: 2.5 * sqrt(64) = 20 l/s = 72 m3/h.
        mode(1);
        assertEquals(View.GONE, tool.findViewById(R.id.kv_table_mbb_help).getVisibility());
        type(R.id.kv_tb_k_value, "2.5");
        type(R.id.kv_tb_pressure, "64");
        assertEquals("K-value | 2.50 | ", resultRow(result, 0));
        // 2.5 * 8 = 20 l/s, times 3.6 = 72 m3/h.
        assertEquals("Airflow | 72 | m³/h", resultRow(result, 1));
    }
}
