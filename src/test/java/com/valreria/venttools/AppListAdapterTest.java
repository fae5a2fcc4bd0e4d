/*
 * Checks that the adapter binds each AppItem's title, description and image resource into the row
 * views. This holds both when it inflates a new row and when it is handed one to reuse.
 */
package com.valreria.venttools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreria.venttools.model.AppItem;
import com.valreria.venttools.model.AppListArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** AppListArrayAdapter fills app_list_row_2015 rows from AppItems, also when a row is recycled. */
@RunWith(RobolectricTestRunner.class)
public class AppListAdapterTest {

    @Test
    public void rowsShowTitleDescriptionAndImageAlsoWhenRecycled() {
        Context context = RuntimeEnvironment.getApplication();
        AppListArrayAdapter adapter = new AppListArrayAdapter(context, R.layout.app_list_row_2015, Arrays.asList(
                new AppItem("Duct calculator", "Airflow and velocity", R.drawable.icon_calculator),
                new AppItem("Roof angle", "Angle from two sides", R.drawable.icon_roof_angle)));
        ListView list = new ListView(context);

        // A null convertView makes the adapter build the row itself.
        View row = adapter.getView(0, null, list);
        assertRow(row, "Duct calculator", "Airflow and velocity", R.drawable.icon_calculator);

        // Passing the first row back as convertView must return that same view, rebound to the
        // second item.
        assertSame(row, adapter.getView(1, row, list));
        assertRow(row, "Roof angle", "Angle from two sides", R.drawable.icon_roof_angle);
    }

    private static void assertRow(View row, String title, String description, int image) {
        assertEquals(title, ((TextView) row.findViewById(R.id.tool_item_title)).getText().toString());
        assertEquals(description, ((TextView) row.findViewById(R.id.tool_item_description)).getText().toString());
        // Robolectric's shadow records the resource id a drawable was created from, and that id is
        // compared instead of the drawable itself.
        assertEquals(image, shadowOf(((ImageView) row.findViewById(R.id.tool_item_icon)).getDrawable()).getCreatedFromResId());
    }
}
