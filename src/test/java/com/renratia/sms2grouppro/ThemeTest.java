/*
 * Checks that picking a theme in the ThemeSelection grid saves its index and recolours that
 * screen's status bar. It also checks that Home, after a pause and resume, and the More page's
 * theme icon take the new colour. Themes 0 and 5 are compared, and their primary colours are
 * asserted to differ so the colour checks can tell them apart.
 */
package com.renratia.sms2grouppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.drawable.GradientDrawable;
import android.widget.GridView;
import android.widget.ListView;

import com.renratia.sms2grouppro.app.Home;
import com.renratia.sms2grouppro.app.ThemeSelection;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** More, "Change Theme", a theme picked in the grid is saved and the screens take it. */
public class ThemeTest extends AppCase {

    @Test
    public void pickedThemeIsSavedAndRecolours() throws Exception {
        GPreferenceManager.getInstance(app).setFirstLaunched();
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class, launch()).setup();
        Home home = controller.get();
        int first = Shared.themes.get(0).primary;
        int picked = Shared.themes.get(5).primary;
        assertNotEquals(first, picked);
        // Home starts with theme 0's primary colour on its status bar.
        assertEquals(first, home.getWindow().getStatusBarColor());

        home.findViewById(R.id.home_tab_more).performClick();
        ListView more = (ListView) Shared.fragmentMore.getView().findViewById(R.id.list);
        settle();
        // Position 1 of the More list is Change Theme; its tap starts ThemeSelection.
        assertEquals("Change Theme | ", texts(more.getChildAt(1)));
        more.performItemClick(more.getChildAt(1), 1, 0);
        ThemeSelection themes = Robolectric.buildActivity(ThemeSelection.class, next(home)).setup().get();
        GridView grid = (GridView) themes.findViewById(R.id.grid);
        assertEquals(Shared.themes.size(), grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(5), 5, 0);

        // The preference stores the grid position, 5, not the colour.
        assertEquals(5, GPreferenceManager.getInstance(app).getCurrentTheme());
        assertEquals(picked, themes.getWindow().getStatusBarColor());
        // Back on Home: its bars and the More page's theme icon take the new colour
        controller.pause().resume();
        assertEquals(picked, home.getWindow().getStatusBarColor());
        settle();
        // The icon's background is a GradientDrawable; its colour state list's default colour must
        // be the picked one.
        assertEquals(picked, ((GradientDrawable) more.getChildAt(1).findViewById(R.id.icon).getBackground()).getColor().getDefaultColor());
    }
}
