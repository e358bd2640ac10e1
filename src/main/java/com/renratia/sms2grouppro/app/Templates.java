/*
 * Lists template categories and their templates in an expandable list, and lets the user edit,
 * delete or use a template through a small dialog placed at the tapped row. The COMPOSE_TYPE extra
 * sets the mode: without it this is a management screen with add, edit and delete; TYPE_GROUPS
 * carries the selected groups on to ComposeMessage; TYPE_PICK_TEMPLATE returns the chosen text as
 * the activity result. GetTemplatesTask fills the shared Shared.templates list, which backs the
 * adapter, through onTemplateLoaded. Edits go to TemplateEditor and come back through
 * onActivityResult, which writes both the database and the in-memory list.
 */
package com.renratia.sms2grouppro.app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.adapters.ExpTemplatesAdapter;
import com.renratia.sms2grouppro.asynctasks.GetTemplatesTask;
import com.renratia.sms2grouppro.models.GroupListItem;
import com.renratia.sms2grouppro.models.TemplateGroupItem;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Constants;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;

import java.util.ArrayList;

public class Templates extends AppCompatActivity implements Shared.OnTemplatesLoadedListener, ExpandableListView.OnChildClickListener {
    private ExpandableListView expListView;
    private static final int EDIT_TEMPLATE = 1;
    private static final int CREATE_TEMPLATE_CATEGORY = 2;
    private static final int CREATE_TEMPLATE = 3;
    /**
     * SETTING_TEMPLATE is the mode used when the intent has no COMPOSE_TYPE extra; it enables the
     * add action and the edit and delete buttons.
     */
    private static final int SETTING_TEMPLATE = -1;
    private ExpTemplatesAdapter adapter;
    private View.OnClickListener addTemplateClick;
    private View.OnClickListener backClick;
    ActionBar actionbar;
    private int composeType;
    public static final String TEMPLATE_TEXT = "TEMPLATE_TEXT";
    /**
     * Groups passed in by the caller; set only in TYPE_GROUPS mode and forwarded as received to
     * ComposeMessage.
     */
    ArrayList<GroupListItem> selectedGroups;
    GPreferenceManager preferences;
    /**
     * Display size in pixels, read once in onCreate; the width sets the width of the template
     * dialog.
     */
    private int screenWidth;
    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_templates);

        Intent intent = getIntent();
        composeType = intent.getIntExtra(Constants.Keys.COMPOSE_TYPE, SETTING_TEMPLATE);

        if (composeType == Constants.MessageType.TYPE_GROUPS) {
            selectedGroups = (ArrayList<GroupListItem>) intent.getSerializableExtra(Constants.Keys.SELECTED);
        }

        backClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };

        // The add action opens TemplateCategories without expecting a result.
        addTemplateClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tempaltesCategories = new Intent(Templates.this, TemplateCategories.class);
                startActivity(tempaltesCategories);
            }
        };

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        preferences = GPreferenceManager.getInstance(this);


        actionbar = getSupportActionBar();

        // The shared list is emptied on every create and then filled one category at a time by the
        // loader, so its positions match the adapter's groups. It is kept, not replaced, so a
        // Templates screen below this one (the picker opened from its editor) still shows it.
        if (Shared.templates == null) Shared.templates = new ArrayList<>();
        Shared.templates.clear();

        expListView = (ExpandableListView) findViewById(R.id.lvExp);
        adapter = new ExpTemplatesAdapter(this, Shared.templates);
        expListView.setAdapter(adapter);
        // Child taps go to onChildClick, which opens the action dialog for that template.
        expListView.setOnChildClickListener(this);

        // The task gets this activity both as context and as the listener, so each loaded category
        // reaches onTemplateLoaded.
        GetTemplatesTask getTemplatesTask = new GetTemplatesTask(this, this);
        getTemplatesTask.execute();
    }

    @Override
    public void onBackPressed() {
        // In pick mode the caller is told explicitly that nothing was chosen; the other modes just
        // close.
        if (composeType == Constants.MessageType.TYPE_PICK_TEMPLATE) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The theme is reapplied and the list redrawn each time the screen comes back to the
        // foreground, so a theme stored or templates changed while another screen was in front
        // show up on return.
        setTheme();
        adapter.notifyDataSetChanged();
    }

    public void setTheme() {
        // The stored theme index selects the entry of Shared.themes that the dialogs here read
        // their colours from.
        Shared.selectedThemes = Shared.themes.get(preferences.getCurrentTheme());
        // Only management mode offers the add icon; the other modes show just the back icon,
        // signalled by -1 and a null listener.
        if (composeType == SETTING_TEMPLATE) {
            Utils.setupActionBar(this, actionbar, "Templates", R.drawable.back, R.drawable.add, backClick, addTemplateClick);
        } else {
            Utils.setupActionBar(this, actionbar, "Templates", R.drawable.back, -1, backClick, null);
        }
    }

    @Override
    public void onTemplateLoaded(TemplateGroupItem template) {
        // Categories are appended in the order they arrive, and the adapter's group positions are
        // indexes into this list.
        Shared.templates.add(template);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCompleteTemplatesLoaded(ArrayList<TemplateGroupItem> templates) {

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The child row's coordinates relative to the list are used to place the dialog over the
        // tapped row.
        float x = v.getX();
        float y = v.getY();
        showTemplateDialog(x, y, groupPosition, childPosition);
        // Returning false leaves the click unconsumed by this handler.
        return false;
    }

    private void showTemplateDialog(float x, float y, final int groupPosition, final int childPosition) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        dialog.setContentView(R.layout.templates_dialog);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        Button delete = (Button) dialog.findViewById(R.id.delete);
        Button edit = (Button) dialog.findViewById(R.id.edit);
        Button use = (Button) dialog.findViewById(R.id.use);

        // Outside management mode only the use button stays visible.
        if (composeType != SETTING_TEMPLATE) {
            edit.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        }
        delete.setTextColor(Shared.selectedThemes.primary);
        edit.setTextColor(Shared.selectedThemes.primary);
        use.setTextColor(Shared.selectedThemes.primary);

        // The text is captured when the dialog opens, so the use actions send the text as it was
        // then; the pick branch reads it again from the list.
        final String templateText = Shared.templates.get(groupPosition).templates.get(childPosition).templateText;

        text.setText(templateText);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is deleted in the database by category id and template id, then removed
                // from the in-memory list at the same position so the adapter updates without a
                // reload; later templates in that category move down one position.
                DBHelper.getInstance(Templates.this).deleteTemplate(Shared.templates.get(groupPosition).cateroyId, Shared.templates.get(groupPosition).templates.get(childPosition).id);
                Shared.templates.get(groupPosition).templates.remove(childPosition);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The editor receives both list positions and database ids plus the current text;
                // it hands the positions back, and onActivityResult uses them to find the entry.
                Intent templateEditor = new Intent(Templates.this, TemplateEditor.class);
                templateEditor.putExtra(TemplateEditor.CATEGORY_INDEX, groupPosition);
                templateEditor.putExtra(TemplateEditor.TEMPLATE_INDEX, childPosition);
                templateEditor.putExtra(TemplateEditor.CATEGORY_ID, Shared.templates.get(groupPosition).cateroyId);
                templateEditor.putExtra(TemplateEditor.TEMPLATE_ID, Shared.templates.get(groupPosition).templates.get(childPosition).id);
                templateEditor.putExtra(TemplateEditor.TEMPLATE_TEXT, Shared.templates.get(groupPosition).templates.get(childPosition).templateText);
                startActivityForResult(templateEditor, EDIT_TEMPLATE);
            }
        });

        use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent composeMessage = new Intent(Templates.this, ComposeMessage.class);
                composeMessage.putExtra(Constants.Keys.MESSAGE_TEXT, templateText);

                // In management mode a second dialog asks whether to send to groups or contacts;
                // either card starts ComposeMessage with the template text and closes this screen.
                if (composeType == SETTING_TEMPLATE) {
                    final Dialog promptTypeDialog = new Dialog(Templates.this);

                    promptTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    promptTypeDialog.setContentView(R.layout.prompt_type_dialog);
                    final CardView groupsCard = (CardView) promptTypeDialog.findViewById(R.id.groups_card);
                    final CardView contactsCard = (CardView) promptTypeDialog.findViewById(R.id.contacts_card);

                    ImageView groupsImage = (ImageView) promptTypeDialog.findViewById(R.id.groups);
                    ImageView contactsImage = (ImageView) promptTypeDialog.findViewById(R.id.contacts);

                    TextView contactsText = (TextView) promptTypeDialog.findViewById(R.id.contacts_text);
                    TextView groupsText = (TextView) promptTypeDialog.findViewById(R.id.groups_text);
                    TextView titleText = (TextView) promptTypeDialog.findViewById(R.id.title_text);

                    contactsText.setTextColor(Shared.selectedThemes.primary);
                    groupsText.setTextColor(Shared.selectedThemes.primary);
                    titleText.setTextColor(Shared.selectedThemes.primary);

                    // The icons are tinted with the theme colour, which SRC_ATOP draws only over
                    // their opaque pixels.
                    groupsImage.getDrawable().setColorFilter(Shared.selectedThemes.primary, PorterDuff.Mode.SRC_ATOP);
                    contactsImage.getDrawable().setColorFilter(Shared.selectedThemes.primary, PorterDuff.Mode.SRC_ATOP);

                    groupsCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            composeMessage.putExtra(Constants.Keys.COMPOSE_TYPE, Constants.MessageType.TYPE_GROUPS);
                            composeMessage.putExtra(Constants.Keys.SELECTED, selectedGroups);
                            startActivity(composeMessage);
                            promptTypeDialog.dismiss();
                            finish();
                        }
                    });

                    contactsCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            composeMessage.putExtra(Constants.Keys.COMPOSE_TYPE, Constants.MessageType.TYPE_CONTACTS);
                            // Contacts mode starts with an empty selection list instead of any
                            // groups.
                            composeMessage.putExtra(Constants.Keys.SELECTED, new ArrayList<GroupListItem>());
                            startActivity(composeMessage);
                            promptTypeDialog.dismiss();
                            finish();
                        }
                    });
                    promptTypeDialog.show();
                }
                else if(composeType==Constants.MessageType.TYPE_GROUPS) {
                    // Groups mode passes on the same groups this screen received.
                    composeMessage.putExtra(Constants.Keys.COMPOSE_TYPE, Constants.MessageType.TYPE_GROUPS);
                    composeMessage.putExtra(Constants.Keys.SELECTED, selectedGroups);
                    startActivity(composeMessage);
                    finish();
                }
                else if(composeType==SETTING_TEMPLATE)
                {
                    composeMessage.putExtra(Constants.Keys.COMPOSE_TYPE,Constants.MessageType.TYPE_GROUPS);
                    composeMessage.putExtra(Constants.Keys.SELECTED,new ArrayList<GroupListItem>());
                    startActivity(composeMessage);
                    finish();
                }
                else if(composeType==Constants.MessageType.TYPE_PICK_TEMPLATE)
                {
                    // Picking returns the text under Templates.TEMPLATE_TEXT, which TemplateEditor
                    // inserts at its cursor.
                    Intent result=new Intent();
                    result.putExtra(TEMPLATE_TEXT,Shared.templates.get(groupPosition).templates.get(childPosition).templateText);
                    setResult(RESULT_OK,result);
                    finish();
                }
                // The action dialog closes after any use choice, including right after the type
                // prompt has been shown.
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        // The dialog is anchored at the window's top-left and shifted by the row's offset; the
        // action bar height is added because the row's y is measured from the list, not the
        // window, e.g. a row at y 300 under a 112-pixel bar puts the dialog at y 412.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = (int) x;
        params.y = (int) y + actionbar.getHeight();
        // The dialog spans the full display width read in onCreate.
        params.width = screenWidth;
        dialog.getWindow().setAttributes(params);

        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful EDIT_TEMPLATE results are applied; missing positions come back as -1 and
        // are ignored.
        if (resultCode == RESULT_OK && requestCode == EDIT_TEMPLATE) {
            int groupPosition = data.getIntExtra(TemplateEditor.CATEGORY_INDEX, -1);
            int childPosition = data.getIntExtra(TemplateEditor.TEMPLATE_INDEX, -1);
            if (groupPosition >= 0 && childPosition >= 0) {
                String tempelateText = data.getStringExtra(TemplateEditor.TEMPLATE_TEXT);
                TemplateGroupItem temp = Shared.templates.get(groupPosition);
                // The database row is updated first, by ids looked up from the positions, and then
                // the cached text is replaced so the list shows the edit without a reload.
                DBHelper.getInstance(this).updateTemplate(temp.cateroyId, temp.templates.get(childPosition).id, tempelateText);
                Shared.templates.get(groupPosition).templates.get(childPosition).templateText = tempelateText;
                adapter.notifyDataSetChanged();
            }
        }
    }
}
