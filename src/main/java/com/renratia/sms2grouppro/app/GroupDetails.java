/*
 * Shows one group's members and lets the user rename the group, change its cover picture, add
 * members through a contacts picker, and remove members by swipe or by multi-select. The group
 * arrives serialized in the launching intent. A background task then feeds its members back
 * through the phone-book listener callbacks, which fill membersData, the list the adapter
 * displays. Each handler that changes the group writes through DBHelper or a background task and
 * sets the shared refreshGroups flag. The screen has two modes: member selection, kept by the
 * adapter, and name editing, kept by the edit field's visibility. Back presses, nav buttons and
 * most actions leave these modes first.
 */
package com.renratia.sms2grouppro.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.adapters.GroupMembersAdapter;
import com.renratia.sms2grouppro.asynctasks.DeleteGroupMembersTask;
import com.renratia.sms2grouppro.asynctasks.GetGroupsDetailsTask;
import com.renratia.sms2grouppro.asynctasks.InsertGroupMembersTask;
import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.models.GroupListItem;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.CropActivity;
import com.renratia.sms2grouppro.utils.DBHelper;
import com.renratia.sms2grouppro.utils.ImagePicker;
import com.renratia.sms2grouppro.utils.MySwipeListview;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;
import java.util.Collections;

import static com.renratia.sms2grouppro.utils.Shared.croppedImage;
import static com.renratia.sms2grouppro.utils.Shared.fontSizeHeading;
import static com.renratia.sms2grouppro.utils.Shared.fontSizeTitle;
import static com.renratia.sms2grouppro.utils.Shared.groupsHashMap;
import static com.renratia.sms2grouppro.utils.Shared.refreshGroups;
import static com.renratia.sms2grouppro.utils.Shared.selectedThemes;
import static com.renratia.sms2grouppro.utils.Shared.themes;
import static com.renratia.sms2grouppro.utils.Utils.loadImageFromStorage;
import static com.renratia.sms2grouppro.utils.Utils.showKeyboard;

public class GroupDetails extends AppCompatActivity implements Shared.OnPhoneBookLoadedListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

  private MySwipeListview membersList;
  private ActionBar actionBar;
  /**
   * Intent extra key under which the caller must put the serialized GroupListItem; initiateViews
   * reads it first and everything else depends on it.
   */
  public static final String GROUP = "GROUP";
  /**
   * Request codes 1, 2 and 3 (with SELECT_PHOTO and CROP_PHOTO) must stay distinct, because
   * onActivityResult tells the three results apart only by these values.
   */
  public static final int PICK_CONTACTS = 1;
  /**
   * Backing list shared with the adapter, so every change here must be followed by
   * notifyDataSetChanged.
   */
  private ArrayList<ContactsEntity> membersData;
  private GPreferenceManager preferences;
  private GroupMembersAdapter adapter;
  private RotateLoading rotateLoading;
  /**
   * FIFO of member ids whose row shrink animations are running; each animation end deletes and
   * removes the head entry.
   */
  private ArrayList<Long> deletingIds;
  private SwipeMenuCreator creator;
  private TextView selectionText;

  private LinearLayout selectionLayout;

  private LinearLayout upperNav;
  private ImageView navLeftButton, navRightButton;
  private DBHelper dbHelper;

  private LinearLayout groupNameLayout;
  private TextView groupNameTextView;
  private EditText groupNameEdittext;

  private TextView addGroupCoverTextView;
  private ImageView selectionImage, changeCover, cover;
  private static final int CROP_PHOTO = 3;
  private static final int SELECT_PHOTO = 2;
  private RelativeLayout feedbackLayout;
  private GroupListItem group;
  private TextView addContactsText;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_group_details);
    // Must run before initiateViews, which reads covers and renames groups through dbHelper.
    dbHelper = DBHelper.getInstance(this);
    initiateViews();
  }

  private void initiateViews() {
    deletingIds = new ArrayList<>();
    // No null check follows, so launching without the GROUP extra fails on the first use of group.
    group = (GroupListItem) getIntent().getSerializableExtra(GROUP);

    actionBar = getSupportActionBar();

    selectionLayout = (LinearLayout) findViewById(R.id.selectionLayout);
    selectionText = (TextView) findViewById(R.id.selectionText);
    selectionImage = (ImageView) findViewById(R.id.selectionImage);

    preferences = GPreferenceManager.getInstance(this);
    membersList = (MySwipeListview) findViewById(R.id.members_list);

    upperNav = (LinearLayout) findViewById(R.id.upper_nav);
    navLeftButton = (ImageView) findViewById(R.id.action_bar_left_icon);
    navRightButton = (ImageView) findViewById(R.id.action_bar_right_icon);

    groupNameTextView = (TextView) findViewById(R.id.group_name);
    groupNameLayout = (LinearLayout) findViewById(R.id.group_name_layout);
    groupNameEdittext = (EditText) findViewById(R.id.group_name_edittext);

    addGroupCoverTextView = (TextView) findViewById(R.id.add_image_text);
    changeCover = (ImageView) findViewById(R.id.change_cover);
    cover = (ImageView) findViewById(R.id.cover);

    feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
    addContactsText = (TextView) findViewById(R.id.add_contacts_text);
    rotateLoading = (RotateLoading) findViewById(R.id.rotateloading);
    // Spins until onCompletePhoneBookLoaded stops and hides it.
    rotateLoading.start();
    final View activityRootView = findViewById(R.id.root_layout);
    activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // A small height difference means the soft keyboard is hidden
        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
        // A layout pass with the keyboard closed while renaming leaves rename mode without saving,
        // so hiding the keyboard also cancels an edit.
        if (heightDiff <= 100 && groupNameEdittext.getVisibility() == View.VISIBLE) {
          finishEditnameMode();
        }
      }
    });
    navLeftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });

    navRightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The right nav button doubles as delete in selection mode and as add otherwise, matching
        // the icons swapped by setSelectionMode and undoSelectionMode.
        if (adapter.isSelectable()) {
          refreshGroups = true;
          // Copies the selection before undoSelectionMode runs, so the deletion and animations
          // work from this snapshot rather than the adapter's live selection.
          final ArrayList<ContactsEntity> selectedContacts = new ArrayList<ContactsEntity>();
          for (int i = 0; i < adapter.selected.size(); i++) {
            selectedContacts.add(new ContactsEntity(adapter.selected.get(i)));
          }

          deletingIds = new ArrayList<Long>();

          boolean deleteAll = false;
          // deleteAll is true only when every loaded member is selected, e.g. 5 selected out of 5;
          // with 4 of 5 it stays false.
          if (selectedContacts.size() == membersData.size()) {
            deleteAll = true;
          }

          undoSelectionMode();

          new DeleteGroupMembersTask(GroupDetails.this, deleteAll, new Shared.OnGroupContactDeletedListener() {
            @Override
            public void onGroupContactDeleted(long id) {

            }

            @Override
            public void onAllGroupContactDeleted() {
              for (int i = 0; i < selectedContacts.size(); i++) {
                // Converts the adapter position to a child index among visible rows, e.g. position
                // 12 with first visible 8 gives child 4; rows scrolled out of view yield null from
                // getChildAt.
                View rowView = membersList.getChildAt(adapter.getPosition(selectedContacts.get(i).id) - membersList.getFirstVisiblePosition());
                if (rowView != null) {
                  // Visible rows are queued and removed only when their shrink animation ends; the
                  // queue relies on all the 300 ms animations, started in this loop's order,
                  // finishing in that same order.
                  deletingIds.add(selectedContacts.get(i).id);
                  Animation anim = AnimationUtils.loadAnimation(GroupDetails.this, R.anim.shrink_to_center);
                  anim.setDuration(300);
                  rowView.startAnimation(anim);
                  anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                      adapter.delete(deletingIds.get(0));
                      deletingIds.remove(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                  });
                } else {
                  // Rows not on screen have nothing to animate and are removed from the adapter at
                  // once.
                  adapter.delete(selectedContacts.get(i).id);
                }
              }
            }
          }, (int) group.groupId, selectedContacts).execute();
        } else {
          openContactsPicker();
        }
      }
    });

    groupNameLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Clearing then appending rather than setting the text places the cursor after the current
        // name.
        groupNameEdittext.setText("");
        groupNameEdittext.append(groupNameTextView.getText());
        groupNameLayout.setVisibility(View.GONE);
        groupNameEdittext.setVisibility(View.VISIBLE);
        groupNameEdittext.requestFocus();
        showKeyboard(GroupDetails.this, groupNameEdittext);
        // The left button becomes a close icon while renaming; finishEditnameMode restores the
        // back icon.
        navLeftButton.setImageResource(R.drawable.close);
      }
    });
    groupNameEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the Done action saves; returning true on the two error paths consumes the action
        // and keeps the field open for correction.
        if (i == EditorInfo.IME_ACTION_DONE) {
          if (groupNameEdittext.getText().toString().isEmpty()) {
            Toast error = Toast.makeText(GroupDetails.this, "Name can't be empty", Toast.LENGTH_SHORT);
            error.setGravity(Gravity.CENTER, 0, 0);
            error.show();
            return true;
          }
          // Keeping the unchanged title is allowed; otherwise a title already keyed in
          // groupsHashMap is refused, e.g. renaming "Work" to an existing "Family".
          if (!groupNameEdittext.getText().toString().equals(group.title) && groupsHashMap.containsKey(groupNameEdittext.getText().toString())) {
            Toast error = Toast.makeText(GroupDetails.this, "Name Already exists", Toast.LENGTH_SHORT);
            error.setGravity(Gravity.CENTER, 0, 0);
            error.show();
            return true;
          }
          // Re-keys the shared map under the new title so later duplicate checks see the rename,
          // then persists it by group id.
          groupsHashMap.remove(group.title);
          group.title = groupNameEdittext.getText().toString();
          groupsHashMap.put(group.title, group);
          dbHelper.updateGroupName(group.groupId, group.title);
          groupNameTextView.setText(group.title);
          Utils.hideKeyboard(GroupDetails.this, groupNameEdittext);
          groupNameLayout.setVisibility(View.VISIBLE);
          groupNameEdittext.setVisibility(View.GONE);
          refreshGroups = true;
          // The empty-list prompt embeds the title, so it is rebuilt here to show the new name.
          addContactsText.setText("Tap here to add contacts to \"" + group.title + "\"");
        }
        return false;
      }
    });

    changeCover.setOnClickListener(this);

    membersData = new ArrayList<>();

    if (android.os.Build.VERSION.SDK_INT >= 21) {
      // On API 21 and above the top bar is padded down by the status bar height.
      upperNav.setPadding(0, Utils.getStatusBarHeight(this), 0, 0);
    }

    // A null file name means the group has no cover yet; only then does the add-cover text stay
    // visible and clickable, using the same handler as changeCover.
    String imagefileName = DBHelper.getInstance(this).getGroupCover(group.groupId);
    if (imagefileName != null) {
      cover.setImageBitmap(loadImageFromStorage(imagefileName));
      addGroupCoverTextView.setVisibility(View.GONE);
    } else {
      addGroupCoverTextView.setVisibility(View.VISIBLE);
      addGroupCoverTextView.setOnClickListener(this);
    }


    groupNameTextView.setText(group.title);
    groupNameEdittext.setText(group.title);

    // The adapter shares membersData, which starts empty and is filled by the loading callbacks.
    adapter = new GroupMembersAdapter(this, null, group.groupId, membersData);
    membersList.setAdapter(adapter);

    membersList.setOnItemLongClickListener(this);
    membersList.setOnItemClickListener(this);

    creator = new SwipeMenuCreator() {

      @Override
      public void create(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(
                getApplicationContext());
        // Builds the single swipe action, a delete item 80 dp wide; its index 0 is the case
        // handled in onMenuItemClick.
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                0x3F, 0x25)));
        deleteItem.setWidth(Utils.dpToPixels(GroupDetails.this, 80));
        deleteItem.setIcon(R.drawable.delete);
        menu.addMenuItem(deleteItem);
      }

    };

    membersList.setMenuCreator(creator);

    membersList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        switch (index) {
          case 0:
            // Deletes from the database first, then by list position from membersData, so the
            // position must still match the row the swipe opened on.
            dbHelper.deleteGroupMember(group.groupId, membersData.get(position).id);
            membersData.remove(position);
            adapter.notifyDataSetChanged();
            refreshGroups = true;
            finishEditnameMode();
            break;
        }
        return false;
      }
    });


    // Only left swipes reveal the menu; setSelectionMode turns swiping off and undoSelectionMode
    // turns it back on.
    membersList.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

    // The activity serves as both context and listener; member rows come back through
    // onPhoneContactLoaded and onCompletePhoneBookLoaded.
    GetGroupsDetailsTask getGroupsDetails = new GetGroupsDetailsTask(this, this);
    getGroupsDetails.execute(group.groupId);
    addContactsText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openContactsPicker();
      }
    });
    addContactsText.setText("Tap here to add contacts to \"" + group.title + "\"");
  }


  private void undoSelectionMode() {
    // Mirrors setSelectionMode step by step: restores the add and back icons, collapses the
    // select-all bar and allows swiping again.
    adapter.setSelectionMode(false);
    navRightButton.setImageResource(R.drawable.add);
    navLeftButton.setImageResource(R.drawable.back);
    collapse(selectionLayout);
    membersList.setEnableSwipe(true);
  }

  private void setSelectionMode() {
    membersList.setEnableSwipe(false);
    adapter.setSelectionMode(true);
    navRightButton.setImageResource(R.drawable.delete);
    navLeftButton.setImageResource(R.drawable.close);
    selectionImage.setImageResource(R.drawable.multi_del_empty);
    selectionText.setText("Select all");
    // expand measures the bar and animates its height; the explicit VISIBLE afterwards is harmless
    // because expand already set it.
    expand(selectionLayout);
    selectionLayout.setVisibility(View.VISIBLE);
    selectionText.setTextSize(fontSizeTitle);
    selectionText.setTextColor(selectedThemes.primary);
    selectionImage.getDrawable().setColorFilter(selectedThemes.primary, PorterDuff.Mode.SRC_IN);

    selectionLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // With every member selected, the bar clears the selection; in any other state it selects
        // all, and the label and icon follow.
        if (adapter.getSelected().size() == membersData.size()) {
          adapter.deselectAll();
          selectionText.setText("Select all");
          selectionImage.setImageResource(R.drawable.multi_del_empty);
        } else {
          if (adapter.getSelected().size() > 0) {
            adapter.selectAll();
            selectionText.setText("Deselect all");
            selectionImage.setImageResource(R.drawable.multi_del_all);
          } else {
            adapter.selectAll();
            selectionText.setText("Deselect all");
            selectionImage.setImageResource(R.drawable.multi_del_all);
          }
        }
        selectionImage.getDrawable().setColorFilter(selectedThemes.primary, PorterDuff.Mode.SRC_IN);
      }
    });
  }

  private void openContactsPicker() {
    Intent intent = new Intent(this, ContactsPickerActivity.class);
    // Current members are passed as already selected, so the picker returns the full desired
    // member list, which onActivityResult uses to replace membersData.
    intent.putExtra(ContactsPickerActivity.ALREADY_SELECTED_CONTACTS, membersData);
    startActivityForResult(intent, PICK_CONTACTS);
    finishEditnameMode();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-reading the theme on every resume picks up a theme changed on another screen before this
    // one returns to the front.
    setTheme();
  }

  public void setTheme() {
    // Writes the shared selectedThemes, which other code here reads for text colors and icon
    // tints.
    selectedThemes = themes.get(preferences.getCurrentTheme());
    cover.setBackgroundColor(selectedThemes.primary);
    groupNameTextView.setTextSize(fontSizeHeading);
    groupNameEdittext.setTextSize(fontSizeHeading);
    addContactsText.setTextSize(fontSizeTitle);
    GradientDrawable drawable = new GradientDrawable();
    drawable.setShape(GradientDrawable.OVAL);
    drawable.setColor(selectedThemes.primary);
    rotateLoading.setBackground(drawable);
  }

  @Override
  public void onBackPressed() {
    // Back first leaves selection mode, then rename mode, and only then closes the screen; a
    // confirmation dialog appears only when a selection or an edited name would be lost.
    if (adapter.isSelectable()) {
      if (adapter.getSelected().size() > 0) {
        Utils.alert(this, "Undo Selection!", "You're going to undo your selection for deleting members" +
                ", are you sure you want to proceed?", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            undoSelectionMode();
          }
        }, null);
      } else {
        undoSelectionMode();
      }
    } else {
      if (groupNameEdittext.getVisibility() == View.VISIBLE) {
        // Compares the field with the shown name, not with group.title, which Done updates at the
        // same time as the label.
        if (!groupNameEdittext.getText().toString().equals(groupNameTextView.getText().toString())) {
          Utils.alert(this, "Undo Edit Group Name", "You're going to revert back the group name" +
                  ". Are you sure you want to proceed?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              finishEditnameMode();
            }
          }, null);
        } else {
          finishEditnameMode();
        }
      } else
        super.onBackPressed();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Cancelled results are ignored for all three request codes.
    if (resultCode == RESULT_OK) {
      if (requestCode == PICK_CONTACTS) {
        ArrayList<ContactsEntity> newContacts = (ArrayList<ContactsEntity>)
                data.getSerializableExtra(ContactsPickerActivity.SELECTED_CONTACTS);
        // The returned list replaces the members instead of being appended, because the picker
        // received the existing ones.
        membersData.clear();
        for (int i = 0; i < newContacts.size(); i++) {
          membersData.add(newContacts.get(i));
        }
        InsertGroupMembersTask addNewGroupMembers = new InsertGroupMembersTask(this, group.groupId
                , newContacts);
        addNewGroupMembers.execute();
        adapter.notifyDataSetChanged();
        // Clears the picker's shared selection so the next picker launch starts fresh.
        Shared.selectedContactIds.clear();
        if (membersList.getVisibility() != View.VISIBLE) {
          feedbackLayout.setVisibility(View.GONE);
          membersList.setVisibility(View.VISIBLE);
        }
        refreshGroups = true;
      } else if (requestCode == SELECT_PHOTO) {
        // The picked bitmap is handed to CropActivity through the shared static croppedImage; the
        // CROP_PHOTO branch reads the same field back.
        croppedImage = ImagePicker.getImageFromResult(this, resultCode, data);
        Intent i = new Intent(this, CropActivity.class);
        // Asks the crop screen for an 800 by 450 output with a 16 to 9 ratio.
        i.putExtra("outX", 800);
        i.putExtra("outY", 450);
        i.putExtra("outXR", 16);
        i.putExtra("outYR", 9);
        startActivityForResult(i, CROP_PHOTO);
      } else if (requestCode == CROP_PHOTO) {
        cover.setImageBitmap(croppedImage);
        // The saved file's path is stored per group id, which is what getGroupCover reads back on
        // the next launch.
        String imagePath = Utils.saveToInternalSorage(group.groupId, croppedImage);
        dbHelper.setGroupGroupCover(group.groupId, imagePath);
        addGroupCoverTextView.setVisibility(View.GONE);
        if (croppedImage.isRecycled()) {
          croppedImage.recycle();
        }
        // Drops the shared reference so the bitmap is not kept alive after this screen is done
        // with it.
        croppedImage = null;
        refreshGroups = true;
      }
    }
  }


  @Override
  public void onPhoneContactLoaded(ContactsEntity newContact, int updateIndex) {
    membersList.setVisibility(View.VISIBLE);
    membersData.add(newContact);
    Collections.sort(membersData);
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onCompletePhoneBookLoaded(ArrayList<ContactsEntity> contactsList, boolean checkNew) {
    rotateLoading.stop();
    rotateLoading.setVisibility(View.GONE);
    if (contactsList.isEmpty()) {

      addContactsText.setVisibility(View.VISIBLE);
    } else {
      feedbackLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View v) {
    Intent chooseImageIntent = ImagePicker.getPickImageIntent(this);
    startActivityForResult(chooseImageIntent, SELECT_PHOTO);
    finishEditnameMode();
  }

  /**
   * Leaves rename mode without saving: the label is restored, but group.title and the database
   * change only on Done.
   */
  private void finishEditnameMode() {
    Utils.hideKeyboard(this, groupNameEdittext);
    groupNameLayout.setVisibility(View.VISIBLE);
    groupNameEdittext.setVisibility(View.GONE);
    navLeftButton.setImageResource(R.drawable.back);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    // Toggles the tapped row, then updates the select-all bar to one of three states: all
    // selected, some selected, or none selected.
    if (adapter.isSelectable()) {
      adapter.toggleSelection(i);

      if (adapter.getSelected().size() == membersData.size()) {
        selectionText.setText("Deselect all");
        selectionImage.setImageResource(R.drawable.multi_del_all);
      } else {
        if (adapter.getSelected().size() > 0) {
          selectionText.setText("Select all");
          selectionImage.setImageResource(R.drawable.multi_del_few);
        } else {
          selectionText.setText("Select all");
          selectionImage.setImageResource(R.drawable.multi_del_empty);
        }
      }
      selectionImage.getDrawable().setColorFilter(selectedThemes.primary, PorterDuff.Mode.SRC_IN);
    }

    // Deselecting the last member leaves selection mode on its own.
    if (adapter.getSelected().size() == 0) {
      undoSelectionMode();
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
    // A long press only enters selection mode; once already in it, the press changes nothing.
    if (!adapter.isSelectable()) {
      setSelectionMode();
    }
    return false;
  }

  public Animation getCollapseAnimation(final View view) {
    // The height must already be measured; the view shrinks from it to zero and is set to GONE on
    // the final frame.
    final int initialHeight = view.getMeasuredHeight();

    final Animation anim = new Animation() {

      @Override
      protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        if (interpolatedTime == 1) {
          view.setVisibility(View.GONE);
        } else {
          view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
          view.requestLayout();
        }
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    // Duration is 2 ms per dp of height, e.g. 120 px at density 2.0 gives 60 dp and 120 ms.
    anim.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density * 2));
    return anim;
  }

  public void expand(final View v) {
    // Measures at the parent's exact width with unbounded height to find the natural height the
    // view will grow to.
    v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    final int targetHeight = v.getMeasuredHeight();

    // Starts from 1 px and grows linearly; on the final frame the height switches to WRAP_CONTENT
    // so later content changes resize the bar normally.
    v.getLayoutParams().height = 1;
    v.setVisibility(View.VISIBLE);
    Animation a = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
              v.getLayoutParams().height = interpolatedTime == 1
                      ? ActionBar.LayoutParams.WRAP_CONTENT
                      : (int) (targetHeight * interpolatedTime);
        v.requestLayout();
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    // Duration is 3 ms per dp of target height, e.g. 150 px at density 3.0 gives 50 dp and 150 ms.
    a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density * 3));
    v.startAnimation(a);
  }

  public static void collapse(final View v) {
    // Uses the last measured height, so the view must have been laid out or expanded first; a
    // height of zero gives a zero-length animation.
    final int initialHeight = v.getMeasuredHeight();

    Animation a = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime == 1) {
          // On the final frame the view becomes GONE instead of setting height 0; expand later
          // resets the height itself.
          v.setVisibility(View.GONE);
        } else {
          v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
          v.requestLayout();
        }
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density * 3));
    v.startAnimation(a);
  }
}
