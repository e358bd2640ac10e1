/*
 * Builds a text message and sends it to chosen contacts or to every member of chosen groups. The
 * COMPOSE_TYPE extra fixes the mode, and each recipient is shown as a tag view laid out in rows
 * inside a RelativeLayout. The tags list and selectedContacts stay parallel, and a tag's view id
 * is always its list position plus one. Pickers return through onActivityResult, while group
 * members come back through onGroupsLoaded after GetMultipleGroupsDetailsTask runs. Sending goes
 * through the signature, an SMS permission check and an optional confirm dialog before sendSms
 * sends the message, writes history and finishes.
 */
package com.renratia.sms2grouppro.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.asynctasks.GetMultipleGroupsDetailsTask;
import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.models.ContactsForNewMsg;
import com.renratia.sms2grouppro.models.GroupForNewMsg;
import com.renratia.sms2grouppro.models.GroupListItem;
import com.renratia.sms2grouppro.models.SelectedContactsForMessage;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Constants;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.SMS;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class ComposeMessage extends AppCompatActivity implements Shared.OnMultipleGroupLoadedListener {

    /**
     * The PICK_* codes tell onActivityResult which started screen answered, and the last code tags
     * the SEND_SMS permission request.
     */
    public static final int PICK_CONTACTS = 1;
    public static final int PICK_GROUPS = 2;
    private static final int PICK_TEMPLATE=3;
    private static final int PERMISSIONS_REQUEST_CODE_SEND_SMS = 4;
    private static final String TAG = "ComposeMessage";
    /**
     * This holds TYPE_CONTACTS or TYPE_GROUPS, which decides how selectedContacts entries are cast
     * in sendSms and onActivityResult. It is -1 when the extra is missing, and then neither branch
     * runs.
     */
    private int composeType;
    private ImageView addContacts;
    private RelativeLayout container;
    private ScrollView scrollView;
    private EditText messageEditText;
    private ActionBar actionBar;
    private View.OnClickListener onSendClickedListener, tagOnclickListener, tagCrossOnclickListener;
    private View.OnClickListener onBackClickedListener;
    /**
     * These are handed to the pickers as the already-selected members. Each stays null until
     * onCreate's branch for its mode creates it.
     */
    private ArrayList<GroupListItem> groupsMembersData;
    private ArrayList<ContactsEntity> contactsMembersData;
    /**
     * This is the tag clicked last, and it is the one the cross listener removes.
     */
    private View selectedTag;
    private float density;
    private GPreferenceManager preferences;
    /**
     * These are set whenever a placeholder tag is added; the next delayed runnable from addNewTag
     * removes the tag at firstTimerIndex and clears the flag. They start as true and 0 to match
     * the placeholder onCreate adds first.
     */
    boolean firstTimer = true;
    int firstTimerIndex = 0;
    /**
     * Entry i of tags and entry i of selectedContacts belong to the same tag, whose view id is i +
     * 1. addNewTag appends to both lists and removeView removes from both.
     */
    private ArrayList<RelativeLayout> tags = new ArrayList<>();
    private ArrayList<SelectedContactsForMessage> selectedContacts = new ArrayList<>();
    /**
     * This is layout state for getParams: rowStart marks where the current row begins, and
     * screenWidth is in pixels, set by setTheme.
     */
    private int rowStart = 0, screenWidth = 0, usedWidth = 0;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabAddFirstName, fabAddLastName, fabAddFullName, fabAddTemplate;
    /**
     * fab2 to fab4 insert a name token at the cursor. For fab1 the string stays empty, so the
     * insert changes nothing and the template is inserted later in onActivityResult. The menu then
     * closes without animation.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int start=messageEditText.getSelectionStart();
            String stringToAppend="";
            switch(v.getId())
            {
                case R.id.fab1:
                    Intent templates = new Intent(ComposeMessage.this, Templates.class);
                    // TYPE_PICK_TEMPLATE asks Templates to return a template; the result comes
                    // back through onActivityResult with PICK_TEMPLATE.
                    templates.putExtra(Constants.Keys.COMPOSE_TYPE, Constants.MessageType.TYPE_PICK_TEMPLATE);
                    startActivityForResult(templates, PICK_TEMPLATE);
                    break;
                case R.id.fab2:
                    stringToAppend=Constants.MessageTags.LAST_NAME;
                    break;
                case R.id.fab3:
                    stringToAppend=Constants.MessageTags.FIRST_NAME;
                    break;
                case R.id.fab4:
                    stringToAppend=Constants.MessageTags.FULL_NAME;
                    break;
            }
            messageEditText.getText().insert(start,stringToAppend);
            fabMenu.close(false);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_message);

        Intent intent = getIntent();
        composeType = intent.getIntExtra(Constants.Keys.COMPOSE_TYPE, -1);
        String messageText = intent.getStringExtra(Constants.Keys.MESSAGE_TEXT);
        container = (RelativeLayout) findViewById(R.id.container);
        scrollView = (ScrollView) findViewById(R.id.ScrollView);
        messageEditText = (EditText) findViewById(R.id.message_text);
        addContacts = (ImageView) findViewById(R.id.add_contacts);
        actionBar = getSupportActionBar();
        preferences = GPreferenceManager.getInstance(this);
        // initFAB colours the menu from Shared.selectedThemes as it stands now, because setTheme
        // refreshes that value only further down.
        initFAB();
        if (messageText != null)
            messageEditText.getText().insert(0, messageText);

        // This resets the tag state and the row layout so that tag ids start again from 1.
        selectedContacts.clear();
        rowStart=0;
        container.removeAllViewsInLayout();
        container.invalidate();
        tags.clear();
        // The send and back listeners are still null here because they are built further down. The
        // setTheme call in onResume, which runs after onCreate, is what gives them to the action
        // bar.
        setTheme();

        if (composeType == Constants.MessageType.TYPE_CONTACTS) {
            // This placeholder has an empty contact and colour 0; the delayed runnable removes it
            // because firstTimer starts true with index 0.
            addNewTag(new ContactsForNewMsg(new ContactsEntity()), 0);
            // The extra must be present in this mode, since isEmpty is called on it directly; it
            // holds ids that are looked up in Shared.phoneBookHashMap.
            ArrayList<Long> selected = (ArrayList<Long>) intent.getSerializableExtra(Constants.Keys.SELECTED);
            contactsMembersData = new ArrayList<>();
            // An empty id list opens the contact picker at once with an empty already-selected
            // list, and the loop below then adds nothing.
            if (selected.isEmpty()) {
                Intent pickContacts = new Intent(this, ContactsPickerActivity.class);
                pickContacts.putExtra(ContactsPickerActivity.ALREADY_SELECTED_CONTACTS, contactsMembersData);
                startActivityForResult(pickContacts, PICK_CONTACTS);
            }

            for (int i = 0; i < selected.size(); i++) {
                ContactsEntity contactsItem = new ContactsEntity(Shared.phoneBookHashMap.get(selected.get(i)));
                contactsMembersData.add(contactsItem);
                // Colours cycle through Shared.themes by position: with 5 themes, the sixth
                // contact (i = 5) gets the primary colour of theme 0.
                addNewTag(new ContactsForNewMsg(contactsItem), Shared.themes.get(i % Shared.themes.size()).primary);
            }

        }
        else
        if (composeType == Constants.MessageType.TYPE_GROUPS) {
            // Here null, not an empty list, is what opens the group picker. Otherwise no tags
            // appear until GetMultipleGroupsDetailsTask hands its results to onGroupsLoaded,
            // because this activity is passed in as the listener.
            ArrayList<GroupListItem> selected = (ArrayList<GroupListItem>) intent.getSerializableExtra(Constants.Keys.SELECTED);
            ArrayList<GroupForNewMsg>groupForNewMsgs=new ArrayList<>();
            groupsMembersData = new ArrayList<>();

            if (selected != null) {
                for (int i = 0; i < selected.size(); i++)
                {
                    groupsMembersData.add(selected.get(i));
                    groupForNewMsgs.add( new GroupForNewMsg(selected.get(i)) );
                }

                new GetMultipleGroupsDetailsTask(this,groupForNewMsgs, this).execute();
            } else {
                Intent pickGroups = new Intent(this, GroupsPickerActivity.class);
                pickGroups.putExtra(GroupsPickerActivity.ALREADY_SELECTED_GROUPS, groupsMembersData);
                startActivityForResult(pickGroups, PICK_GROUPS);
            }
        }



        // Opens the picker for the current mode to add recipients, passing the members gathered so
        // far as the already-selected ones.
        addContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (composeType == Constants.MessageType.TYPE_CONTACTS) {
                    Intent intent = new Intent(ComposeMessage.this, ContactsPickerActivity.class);
                    intent.putExtra(ContactsPickerActivity.ALREADY_SELECTED_CONTACTS, contactsMembersData);
                    startActivityForResult(intent, PICK_CONTACTS);
                } else if (composeType == Constants.MessageType.TYPE_GROUPS) {
                    Intent intent = new Intent(ComposeMessage.this, GroupsPickerActivity.class);
                    intent.putExtra(GroupsPickerActivity.ALREADY_SELECTED_GROUPS, groupsMembersData);
                    startActivityForResult(intent, PICK_GROUPS);
                }
            }
        });

        // Only the tag's visible cross carries this listener, so it always removes the tag clicked
        // last.
        tagCrossOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTag != null) {
                    removeView(selectedTag);
                }
            }
        };

        // Hides the keyboard and then asks for confirmation. Only the confirming button ends the
        // screen, with RESULT_CANCELED; the second listener passed is null.
        onBackClickedListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View v = getCurrentFocus();
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                Utils.alert(ComposeMessage.this,
                        "Discard Message",
                        "Your message and selected contacts will be discarded. Are you sure you want to proceed?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        },
                        null
                );
            }
        };

        onSendClickedListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the signature on, typed text "Hi" and signature "Thanks" become
                // "Hi\n--\nThanks".
                String message = messageEditText.getText().toString().trim();

                // The signature is appended before the empty check, which reads the typed text.
                if (GPreferenceManager.getInstance(ComposeMessage.this).isSignatureON()) {
                    message += "\n--\n" + preferences.getSignature();
                }

                if (messageEditText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(ComposeMessage.this, "Message can't be empty!", Toast.LENGTH_SHORT).show();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.SEND_SMS}, PERMISSIONS_REQUEST_CODE_SEND_SMS);
                } else if (preferences.isSignatureON()) {
                    promptForSignatureDialog(message);
                } else {
                    sendSms(message);
                }
            }
        };

        // Clicking a tag toggles its own cross. When the cross is shown, every other tag's cross
        // is hidden, matching tags by id = index + 1, so at most one cross is visible.
        tagOnclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTag = v;

                ImageView removeButton = (ImageView) v.findViewById(R.id.remove);
                if (removeButton.getVisibility() == View.VISIBLE) {
                    removeButton.setVisibility(View.GONE);
                    removeButton.setOnClickListener(null);
                } else {

                    removeButton.setOnClickListener(tagCrossOnclickListener);
                    removeButton.setVisibility(View.VISIBLE);

                    for (int i = 0; i < tags.size(); i++) {
                        ImageView cross = (ImageView) tags.get(i).findViewById(R.id.remove);

                        if (i + 1 != v.getId()) {
                            cross.setVisibility(View.GONE);
                            cross.setOnClickListener(null);
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the theme, font size and action-bar listeners each time the screen comes back,
        // using the theme index currently stored in preferences.
        setTheme();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CODE_SEND_SMS) {
            // Only the first result is checked because only SEND_SMS was requested. An empty or
            // denied result sends nothing and leaves the screen open.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The send button's path again, now with the permission: the same message and signature.
                onSendClickedListener.onClick(null);
            }
        }
    }

    /**
     * The dialog can't be dismissed by tapping outside it. Cancel does nothing, so the message
     * stays unsent and the screen stays open.
     */
    private void promptForSignatureDialog(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Groups Sms Signature will be appended with message, do you want to proceed with it?")
                .setTitle("Signature!")
                .setCancelable(false)
                .setPositiveButton("Sure",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                sendSms(message);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void sendSms(String message) {
        // In contacts mode this takes each tag's contact. In groups mode it joins every group's
        // contacts in tag order, and nothing removes repeats across groups.
        ArrayList<ContactsEntity> contacts = new ArrayList<>();
        if (composeType == Constants.MessageType.TYPE_CONTACTS) {
            for (int i = 0; i < selectedContacts.size(); i++) {
                ContactsForNewMsg contactsForNewMsg = (ContactsForNewMsg) selectedContacts.get(i);
                contacts.add(contactsForNewMsg.contactsItem);
            }

        } else if (composeType == Constants.MessageType.TYPE_GROUPS) {
            ArrayList<ContactsEntity> contactsItems;
            for (int i = 0; i < selectedContacts.size(); i++) {
                contactsItems = ((GroupForNewMsg) selectedContacts.get(i)).contacts;
                for (int j = 0; j < contactsItems.size(); j++) {
                    contacts.add(contactsItems.get(j));
                }
            }

        }

        // With no recipients it only warns. Otherwise it sends, records history with the tags, the
        // mode and the current time in milliseconds since the epoch, hides the keyboard and
        // closes.
        if (contacts.isEmpty()) {
            Toast.makeText(this, "Selected contacts don't have any number!", Toast.LENGTH_LONG).show();
        } else {
            SMS.getInstance(this).sendSMS(message, contacts);
            DBHelper.getInstance(this).insertHistory( message , selectedContacts, composeType,new Date().getTime() );

            View v = getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            finish();
            Toast.makeText(this, "Message sent!", Toast.LENGTH_LONG).show();
        }
    }

    public void setTheme() {
        // Density and the screen width in pixels are read again here, so getParams works with the
        // display's current size.
        density= getResources().getDisplayMetrics().density;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        messageEditText.setTextSize(Shared.fontSizeTitle);


        // The static Shared.selectedThemes is replaced by the theme at the stored index, which the
        // FAB colours and other code read.
        Shared.selectedThemes = Shared.themes.get(preferences.getCurrentTheme());
        Utils.setupActionBar(this, actionBar, "New Message", R.drawable.close, R.drawable.send, onBackClickedListener, onSendClickedListener);
    }


    /**
     * Inflates a tag and colours a mutated copy of its background, so views sharing that drawable
     * keep their own colour. Group titles get a "G:" prefix.
     */
    private void addNewTag(SelectedContactsForMessage sContact, int color) {
        RelativeLayout v = (RelativeLayout) ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tag, null);
        TextView tag_title = (TextView) v.findViewById(R.id.tag_title);
        RelativeLayout tagLayout = (RelativeLayout) v.findViewById(R.id.tag_layout);
        GradientDrawable bgShape = (GradientDrawable)tagLayout .getBackground().mutate();

        bgShape.setColor(color);
        bgShape.setCornerRadius(Utils.dpToPixels(this,3f));
        tagLayout.setBackgroundDrawable(bgShape);
        String title;
        if (sContact instanceof GroupForNewMsg)
            title = "G:" + sContact.title;
        else
            title = sContact.title;

        tag_title.setText(title);
        tag_title.setTypeface(Typeface.MONOSPACE);
        tag_title.setBackgroundResource(R.drawable.tag_bg_day);
        tag_title.setTextColor(getResources().getColor(R.color.white));
        // The count before appending equals the previous tag's id, so that tag becomes the layout
        // anchor: with 3 tags, the new one is placed relative to id 3 and itself gets id 4.
        v.setLayoutParams(getParams(selectedContacts.size()));
        selectedContacts.add(sContact);
        v.setId(selectedContacts.size());

        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The click listener is attached only once the view reaches the window.
                v.setOnClickListener(tagOnclickListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });


        Log.v(TAG, "new  id: " + v.getId());

        tags.add(v);

        container.addView(v);
        container.invalidate();

        // After 300 ms the view scrolls to the bottom so the newest tag shows. Each call posts its
        // own runnable, but only the first run after a placeholder removes it.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Drop the empty placeholder tag that was added ahead of the real ones
                if (firstTimer) {
                    firstTimer = false;
                    removeView(tags.get(firstTimerIndex));
                }

                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 300);
    }

    private void removeView(View v) {

        // Ids are renumbered before entries are removed. For ids 1, 2, 3, removing id 2 sets the
        // tag at index 2 to id 2 and then drops index 1, which leaves ids 1 and 2.
        int removingIndex = v.getId();
        rowStart = 0;
        for (int i = removingIndex; i < tags.size(); i++) {
            tags.get(i).setId(i);
        }

        tags.remove(removingIndex-1);
        selectedContacts.remove(removingIndex-1);
        rowStart = 0;
        container.removeAllViewsInLayout();
        container.invalidate();

        // Every tag is laid out again from the first row. getParams(i) anchors to id i, which
        // after renumbering is the tag just before it.
        for (int i = 0; i < tags.size(); i++) {
            tags.get(i).setLayoutParams(getParams(i));
            tags.get(i).setOnClickListener(tagOnclickListener);
            container.addView(tags.get(i));
        }

    }

    /**
     * Sums the widths of the container's children from rowStart. If less than 230 dp remains, a
     * new row starts with rowStart moved to the anchor; otherwise the tag goes to the right of the
     * anchor. A negative id gets no rules at all.
     */
    private RelativeLayout.LayoutParams getParams(int lastVisibleId) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        params.setMargins(Utils.dpToPixels(this,1.5f), 0, 0, 0);

        int k = 0;
        usedWidth = 0;
        for (int i = rowStart; i < container.getChildCount(); i++) {
            usedWidth += container.getChildAt(i).getWidth();
            k=i;
        }

        if (lastVisibleId >= 0 ) {
            Log.v(TAG, k + ")" + (screenWidth - usedWidth) + "/" + usedWidth + " start:" + rowStart);
            // Example: screenWidth 1080 with children of widths 300 and 350 leaves 430; if 230 dp
            // converts to 460 pixels, 430 < 460, so a new row starts.
            if (screenWidth - usedWidth < Utils.dpToPixels(this,230f)) {
                rowStart = lastVisibleId;
            } else {
                params.addRule(RelativeLayout.RIGHT_OF, lastVisibleId);
            }

            params.addRule(RelativeLayout.BELOW, rowStart);
        }


        return params;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled picker leaves the tags as they are.
        if (resultCode == RESULT_OK) {

            if (requestCode == PICK_CONTACTS) {
                // This placeholder sits at index tags.size(), and the next delayed runnable
                // removes it.
                firstTimer = true;
                firstTimerIndex = tags.size();
                addNewTag(new ContactsForNewMsg( new ContactsEntity() ), 0);

                // The picked contacts, each with the numbers ticked for it in the picker
                ArrayList<ContactsEntity> picked = (ArrayList<ContactsEntity>) data.getSerializableExtra(ContactsPickerActivity.SELECTED_CONTACTS);
                for (int i = 0; i < picked.size(); i++) {
                    // The picker returns the contacts already tagged as well; they keep their tag.
                    boolean tagged = false;
                    for (SelectedContactsForMessage tag : selectedContacts) {
                        tagged |= ((ContactsForNewMsg) tag).contactsItem.id == picked.get(i).id;
                    }
                    if (tagged) continue;

                    ContactsEntity contact = picked.get(i);
                    contactsMembersData.add(contact);
                    SelectedContactsForMessage selectedContact = new ContactsForNewMsg(contact);
                    // The colour index comes from the current tag count, so colours carry on
                    // cycling after the existing tags.
                    addNewTag(selectedContact, Shared.themes.get(selectedContacts.size() % Shared.themes.size()).primary);
                }

            } else if (requestCode == PICK_GROUPS) {
                ArrayList<GroupForNewMsg>groupForNewMsgs=new ArrayList<>();
                // The chosen groups are read from the static Shared.selectedGroups, not from the
                // result intent.
                for (int i = 0; i < Shared.selectedGroups.size(); i++) {
                    groupForNewMsgs.add( new GroupForNewMsg(Shared.selectedGroups.get(i)) );
                }

                new GetMultipleGroupsDetailsTask(this,groupForNewMsgs, this).execute();

            }
            else if (requestCode == PICK_TEMPLATE)
            {
                // The template text arrives under "TEMPLATE_TEXT" and goes in at the cursor.
                String template = data.getStringExtra("TEMPLATE_TEXT");
                int start=messageEditText.getSelectionStart();
                messageEditText.getText().insert(start,template);
            }

        }
    }

    @Override
    public void onGroupsLoaded(ArrayList<GroupForNewMsg> groupForNewMsgs) {
        firstTimer = true;
        firstTimerIndex = tags.size();
        addNewTag(new GroupForNewMsg(), 0);

        for (int i = 0; i < groupForNewMsgs.size(); i++) {
            addNewTag(groupForNewMsgs.get(i), Shared.themes.get(selectedContacts.size() % Shared.themes.size()).primary);
            Shared.selectedGroups.clear();
        }

    }

    /**
     * The menu button toggles with animation, the keyboard hides when the menu opens, and a touch
     * outside the menu closes it. All four buttons share clickListener, which switches on the
     * button's id.
     */
    private void initFAB() {
        fabMenu = (FloatingActionMenu) findViewById(R.id.menu1);
        fabMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenu.toggle(true);
            }
        });

        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
                }
            }
        });

        fabMenu.setClosedOnTouchOutside(true);
        fabMenu.setMenuButtonColorNormal(Shared.selectedThemes.primary);
        fabMenu.setMenuButtonColorPressed(Shared.selectedThemes.secondary);
        fabMenu.setMenuButtonColorRipple(Shared.selectedThemes.opaque);


        fabAddTemplate = (FloatingActionButton) findViewById(R.id.fab1);
        fabAddLastName = (FloatingActionButton) findViewById(R.id.fab2);
        fabAddFirstName = (FloatingActionButton) findViewById(R.id.fab3);
        fabAddFullName = (FloatingActionButton) findViewById(R.id.fab4);

        fabAddTemplate.setOnClickListener(clickListener);
        fabAddLastName.setOnClickListener(clickListener);
        fabAddFirstName.setOnClickListener(clickListener);
        fabAddFullName.setOnClickListener(clickListener);
    }
}
