/*
 * Edits the text of one message template and returns it to the screen that opened it. Extras give
 * the starting text, the category and template ids, and the category and template positions; empty
 * starting text marks a new template, which only changes the title. A floating menu inserts name
 * tags at the cursor, or opens Templates in pick mode, whose result onActivityResult inserts at
 * the cursor. The tick returns the text with the two positions echoed back so the caller can find
 * the entry to update, and the back icon cancels after a confirmation dialog.
 */
package com.renratia.sms2grouppro.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.utils.Constants;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;

public class TemplateEditor extends AppCompatActivity {
    /**
     * Extra keys shared with callers; Templates sends all five and reads TEMPLATE_TEXT,
     * CATEGORY_INDEX and TEMPLATE_INDEX back from the result.
     */
    public static final String TEMPLATE_TEXT = "TEMPLATE_TEXT";
    public static final String CATEGORY_ID = "CATEGORY_ID";
    public static final String TEMPLATE_ID = "TEMPLATE_ID";
    public static final String CATEGORY_INDEX = "CATEGORY_INDEX";
    public static final String TEMPLATE_INDEX = "TEMPLATE_INDEX";
    private String templateText;
    private ActionBar actionBar;
    private EditText edittext;
    private boolean isNew;
    private int selectedCategoryId;
    private int selectedTemplateId;
    private int categoryIndex;
    private int templateIndex;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabAddTemplate;
    private FloatingActionButton fabAddLastName;
    private FloatingActionButton fabAddFirstName;
    private FloatingActionButton fabAddFullName;
    /**
     * Request code that onActivityResult checks to recognise the text returned by the template
     * picker.
     */
    private int PICK_TEMPLATE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_editor);

        Bundle bundle = getIntent().getExtras();

        // Each missing extra falls back to a default: empty text, and -1 for ids and positions,
        // which Templates treats as no position.
        templateText = bundle.getString(TEMPLATE_TEXT, "");
        selectedCategoryId = bundle.getInt(CATEGORY_ID, -1);
        selectedTemplateId = bundle.getInt(TEMPLATE_ID, -1);
        categoryIndex = bundle.getInt(CATEGORY_INDEX, -1);
        templateIndex = bundle.getInt(TEMPLATE_INDEX, -1);

        // A new template is recognised only by empty starting text, for example when opened
        // without TEMPLATE_TEXT, which gives the "Create Template" title.
        if (templateText.isEmpty()) {
            isNew = true;
        } else {
            isNew = false;
        }

        actionBar = getSupportActionBar();

        edittext = (EditText) findViewById(R.id.edittext);
        edittext.setText(templateText);


        initFAB();
        setTheme();
    }

    private void initFAB() {

        fabMenu = (FloatingActionMenu) findViewById(R.id.menu1);


        // Tapping the main button animates the menu open or closed.
        fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.toggle(true);
            }
        });

        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // Opening the menu hides the soft keyboard attached to the edit field's window;
                // closing it leaves the keyboard as it is.
                if (opened) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                }
            }
        });

        fabMenu.setClosedOnTouchOutside(true);

        // The menu button takes its normal, pressed and ripple colours from the theme currently
        // held in Shared.selectedThemes.
        fabMenu.setMenuButtonColorNormal(Shared.selectedThemes.primary);
        fabMenu.setMenuButtonColorPressed(Shared.selectedThemes.secondary);
        fabMenu.setMenuButtonColorRipple(Shared.selectedThemes.opaque);

        fabAddTemplate = (FloatingActionButton) findViewById(R.id.fab1);
        fabAddLastName = (FloatingActionButton) findViewById(R.id.fab2);
        fabAddFirstName = (FloatingActionButton) findViewById(R.id.fab3);
        fabAddFullName = (FloatingActionButton) findViewById(R.id.fab4);

        // One listener serves all four buttons and picks its action by view id; every branch
        // except the picker inserts a tag at the cursor position read before the switch.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = edittext.getSelectionStart();
                String stringToAppend = "";
                switch (v.getId()) {
                    case R.id.fab1:
                        // TYPE_PICK_TEMPLATE makes Templates return the picked text as a result
                        Intent templates = new Intent(TemplateEditor.this, Templates.class);
                        templates.putExtra(Constants.Keys.COMPOSE_TYPE, Constants.MessageType.TYPE_PICK_TEMPLATE);
                        startActivityForResult(templates, PICK_TEMPLATE);
                        break;
                    case R.id.fab2:
                        stringToAppend = Constants.MessageTags.LAST_NAME;
                        break;
                    case R.id.fab3:
                        stringToAppend = Constants.MessageTags.FIRST_NAME;
                        break;
                    case R.id.fab4:
                        stringToAppend = Constants.MessageTags.FULL_NAME;
                        break;
                }
                // For fab1 the string stays empty, so this insert changes nothing and the picked
                // text arrives later through onActivityResult.
                edittext.getText().insert(start, stringToAppend);
                // Closes the menu without animation after each action.
                fabMenu.close(false);
            }
        };

        fabAddTemplate.setOnClickListener(clickListener);
        fabAddLastName.setOnClickListener(clickListener);
        fabAddFirstName.setOnClickListener(clickListener);
        fabAddFullName.setOnClickListener(clickListener);
    }



    public void setTheme() {
        // Text size comes from the shared title font size setting.
        edittext.setTextSize(Shared.fontSizeTitle);
        String title;

        if (isNew) {
            title = "Create Template";
        } else {
            title = "Edit Template";
        }

        Utils.setupActionBar(this,actionBar,title, R.drawable.back, R.drawable.tick,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back never returns text: the caller gets RESULT_CANCELED only once the
                        // user confirms in the discard alert.
                        Utils.alert(TemplateEditor.this, "Discard Template", "Your template will be discarded. Are you sure you want to proceed?",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        TemplateEditor.this.setResult(RESULT_CANCELED);
                                        TemplateEditor.this.finish();
                                    }
                                }, null);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = edittext.getText().toString();
                        // Empty text is refused with a toast and the activity stays open; any
                        // other text, even whitespace only, is returned.
                        if (text.isEmpty()) {
                            Toast.makeText(TemplateEditor.this, "Text can't be empty!", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent=new Intent();
                            intent.putExtra(TEMPLATE_TEXT,text);
                            // The positions that came in go back unchanged so the caller can
                            // locate the edited entry in its list.
                            intent.putExtra(CATEGORY_INDEX,categoryIndex);
                            intent.putExtra(TEMPLATE_INDEX,templateIndex);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick result is handled; the template text from Templates is inserted
        // at the current cursor position, like the name tags.
        if (resultCode == RESULT_OK && requestCode == PICK_TEMPLATE) {
            String template = data.getStringExtra(Templates.TEMPLATE_TEXT);
            int start = edittext.getSelectionStart();
            edittext.getText().insert(start, template);
        }
    }
}
