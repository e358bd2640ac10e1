/*
 * Shows the titles of Shared.templates in a plain list whose positions equal indices into that
 * list. A tap sends TemplateEditor both the position and the category id. Only a RESULT_OK answer
 * to this screen's request stores the returned text in the database and in memory; a cancelled
 * editor leaves this screen open.
 */
package com.renratia.sms2grouppro.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.models.TemplateGroupItem;
import com.renratia.sms2grouppro.models.TemplateItem;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;

import java.util.ArrayList;

/**
 * Lists the template categories; a tap opens the editor for a new text, which is stored under the
 * tapped category and added to Shared.templates before this screen closes.
 */
public class TemplateCategories extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Request code checked in onActivityResult; results for other codes are ignored.
     */
    private static final int CREATE_TEMPLATE = 1;
    private ListView categoriesList;
    private ActionBar actionBar;
    private View.OnClickListener backClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_categories);

        actionBar = getSupportActionBar();

        backClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        // Titles are copied in list order, so an adapter position is also an index into
        // Shared.templates, which onItemClick and onActivityResult rely on.
        ArrayList<String> titles = new ArrayList<>();
        for (TemplateGroupItem category : Shared.templates) {
            titles.add(category.categoryTitle);
        }

        categoriesList = (ListView) findViewById(R.id.categories_list);
        categoriesList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        categoriesList.setOnItemClickListener(this);

        // Runs after actionBar and backClick are set, because setTheme passes both to the bar.
        setTheme();
    }

    public void setTheme() {
        Utils.setupActionBar(this, actionBar, "Categories", R.drawable.back, -1, backClick, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No text extra, so the editor opens for a new template; the category index comes back
        // with the result.
        Intent templateEditor = new Intent(this, TemplateEditor.class);
        templateEditor.putExtra(TemplateEditor.CATEGORY_INDEX, position);
        templateEditor.putExtra(TemplateEditor.CATEGORY_ID, Shared.templates.get(position).cateroyId);
        startActivityForResult(templateEditor, CREATE_TEMPLATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == CREATE_TEMPLATE) {
            String text = data.getStringExtra(TemplateEditor.TEMPLATE_TEXT);
            // The index is the one sent in onItemClick and returned by the editor with its result.
            TemplateGroupItem category = Shared.templates.get(data.getIntExtra(TemplateEditor.CATEGORY_INDEX, -1));
            // The id returned by insertTemplate becomes the in-memory template's id, so the list
            // matches the database without a reload.
            int templateId = DBHelper.getInstance(this).insertTemplate(category.cateroyId, text);
            category.templates.add(new TemplateItem(templateId, text));
            // The screen closes only after the template is stored; the caller sees it in
            // Shared.templates.
            finish();
        }
    }
}
