/*
 * Shows the available themes in a grid. Tapping one stores its position as the current theme,
 * makes it the shared selected theme, tells the adapter and raises the Shared.refreshGroups flag.
 * The action bar is rebuilt on each change.
 */
package com.renratia.sms2grouppro.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.adapters.ThemesAdapter;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;

public class ThemeSelection extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private GridView grid;
    private ThemesAdapter adapter;
    private View.OnClickListener onbackClicked;
    GPreferenceManager preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_selection);

        initiateVariables();
        initiateViews();
    }

    private void initiateVariables() {
        preferences=GPreferenceManager.getInstance(this);
    }

    private void initiateViews() {

        grid = (GridView) findViewById(R.id.grid);
        adapter = new ThemesAdapter(this);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);

        onThemeChanged(preferences.getCurrentTheme());

        onbackClicked = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
        // This second call runs after onbackClicked is assigned, so the action bar gets a working
        // back listener.
        onThemeChanged(preferences.getCurrentTheme());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        // The grid position is used both as the stored preference and as the index into
        // Shared.themes, so the grid's order must match that list.
        preferences.setCurrentTheme(position);
        onThemeChanged(position);
        adapter.setCurrntTheme(position);
        Shared.refreshGroups = true;
    }

    public void onThemeChanged(int themeIndex) {
        Shared.selectedThemes = Shared.themes.get(themeIndex);
        ActionBar actionBar = getSupportActionBar();
        // The title, back icon and back listener are rebuilt on every theme change; -1 and null
        // leave out the second action.
        Utils.setupActionBar(this,actionBar, "Change Theme", R.drawable.back, -1, onbackClicked, null);
    }
}
