/*
 * Starts the app through AppTestSupport and checks the home list and the product database loaded
 * at start. It then checks the round trip from a tool back to the list.
 */
package com.valreria.venttools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valreria.venttools.model.DatabaseManager;
import com.valreria.venttools.model.ProductConfiguration;
import com.valreria.venttools.userControls.ToolsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsEveryToolAndLoadsTheBundledDatabase() throws Exception {
        ActivityMain activity = AppTestSupport.startApp().get();

        // These are all nine home list items. Each must exist, have a non-empty title and
        // description, and be enabled, since ToolsItem.setLoading(true) disables an item while
        // loading.
        int[] items = {R.id.tool_duct_calculator, R.id.tool_offset_bends, R.id.tool_offset_t, R.id.tool_insulation,
                R.id.tool_roof_angle, R.id.tool_air_capacity, R.id.tool_k_value, R.id.tool_settings, R.id.tool_info};
        for (int id : items) {
            ToolsItem item = (ToolsItem) activity.findViewById(id);
            assertNotNull(item);
            assertTrue(((TextView) item.findViewById(R.id.tool_item_title)).getText().length() > 0);
            assertTrue(((TextView) item.findViewById(R.id.tool_item_description)).getText().length() > 0);
            assertTrue("left its loading state", item.isEnabled());
        }
        assertEquals("Duct calculator", ((TextView) activity.findViewById(R.id.tool_duct_calculator)
                .findViewById(R.id.tool_item_title)).getText().toString());

        assertNotNull(DatabaseManager.DatabaseInstance);
        // The bundled database is expected at version 1, with 160 among its bend dimensions.
        assertEquals(1, DatabaseManager.DatabaseInstance.getVersion());
        assertTrue(DatabaseManager.DatabaseInstance.getBendDimensions().contains(160));
        // A configuration without Dimensions (CDS-Q 600-160) has none, not those of the one before it (SRL 315).
        ProductConfiguration diffuser = DatabaseManager.DatabaseInstance.getProduct("CDS").getProductConfigurations().get(0);
        assertEquals("CDS-Q 600-160", diffuser.getArticleName());
        // The test expects -1 for a dimension the configuration lacks.
        assertEquals(-1, diffuser.getDimension("Plate.ConnectionDiameter1"));
    }

    @Test
    public void backFromAToolShowsTheHomeListAgain() throws Exception {
        ActivityMain activity = AppTestSupport.startApp().get();
        AppTestSupport.openTool(activity, R.id.tool_roof_angle);
        // Opening a tool replaces the home list in the container, so the roof angle item is no
        // longer in the view tree.
        assertNull(activity.findViewById(R.id.tool_roof_angle));

        AppTestSupport.backToHome(activity);

        assertNotNull(activity.findViewById(R.id.tool_roof_angle));
        // Back pops the tool off the back stack instead of finishing the activity.
        assertFalse(activity.isFinishing());
    }
}
