/*
 * Builds the app's settings page as a list of nine fixed entries, each of which opens a screen, a
 * dialog or a share action when tapped. It can also put a native ad at the top of the list as a
 * header row. onCreateView fills the entries, binds them to a MoreAdapter and registers the
 * fragment in Shared so other code can reach it, and onResume recolors the theme entry. prepareAd
 * counts calls and from time to time triggers showFacebookNativeAd, whose load callback builds the
 * ad row and adds it as a header. From then on isAdShown makes onItemClick shift tapped positions
 * back by one, and a scroll listener hides the shared floating menu near the list's end.
 */
package com.renratia.sms2grouppro.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.adapters.MoreAdapter;
import com.renratia.sms2grouppro.app.AboutUs;
import com.renratia.sms2grouppro.app.Templates;
import com.renratia.sms2grouppro.app.ThemeSelection;
import com.renratia.sms2grouppro.app.Tutorials;
import com.renratia.sms2grouppro.asynctasks.SyncGroupsTask;
import com.renratia.sms2grouppro.customviews.RoundedImageView;
import com.renratia.sms2grouppro.models.GenListItem;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Constants;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FragmentMore extends Fragment implements AdapterView.OnItemClickListener{
    public static int SET_THEME = 0;
    private ListView list;
    private MoreAdapter adapter;
    /**
     * The order is fixed: onItemClick maps its switch cases to indexes in this list and onResume
     * recolors index 1, so inserting or reordering entries means updating both.
     */
    List<GenListItem> listItems;
    private View view;
    /**
     * Holds the rendered ad. It sits inside a row inflated with no parent and is itself added to
     * the list as a header, so it stays null until onCreateView has run, which
     * showFacebookNativeAd checks.
     */
    private LinearLayout adContainer;
    /**
     * True only while adContainer is attached as a list header. prepareAd and showFacebookNativeAd
     * use it to avoid removing the header twice, and onItemClick uses it to offset click
     * positions.
     */
    private boolean isAdShown = false;
    /**
     * The most recent ad request; the load callback compares against it, so a response to an older
     * request is dropped.
     */
    private NativeAd nativeAd;
    private GPreferenceManager gPreferenceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup  = (ViewGroup) inflater.inflate(R.layout.fragment_more, container, false);
        // initiateVariables must run before initiateViews, since the adapter is built over
        // listItems.
        initiateVariables();
        initiateViews(viewGroup);
        // Publishes this instance through Shared for use elsewhere. The preference manager is
        // fetched right after, so it is set before any click can open the font dialog.
        Shared.fragmentMore = this;
        gPreferenceManager = GPreferenceManager.getInstance(getActivity());
        return viewGroup;
    }

    private void initiateVariables() {
        listItems = new ArrayList<>();
        // Icon colors come from fixed indexes of Shared.themes, so that list must hold at least 16
        // themes (up to index 15) or this throws. Only the theme entry follows the selected theme.
        listItems.add(new GenListItem("Message Templates", R.drawable.add_temp, Shared.themes.get(13).primary));
        listItems.add(new GenListItem("Change Theme", R.drawable.theme, Shared.selectedThemes.primary));
        listItems.add(new GenListItem("Reset Android Groups", R.drawable.group_sync, Shared.themes.get(4).primary));
        listItems.add(new GenListItem("Signature", R.drawable.signature, Shared.themes.get(9).primary, true));
        listItems.add(new GenListItem("Font Size", R.drawable.fontsize, Shared.themes.get(10).primary));
        listItems.add(new GenListItem("Share", R.drawable.share, Shared.themes.get(12).primary));
        listItems.add(new GenListItem("Tutorial", R.drawable.tut_icon, Shared.themes.get(2).primary));
        listItems.add(new GenListItem("Feedback", R.drawable.feedback, Shared.themes.get(15).primary));
        listItems.add(new GenListItem("About", R.drawable.about, Shared.themes.get(6).primary));
    }

    private void initiateViews(ViewGroup viewGroup) {
        list = (ListView)viewGroup.findViewById(R.id.list);
        adapter = new MoreAdapter(getActivity(), R.layout.more_list_item, listItems);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        ////////////////////for ad //////////////////////////////////
        view = LayoutInflater.from(getActivity()).inflate(R.layout.ad_view_row, null);
        adContainer = (LinearLayout) view.findViewById(R.id.ad_container);
        //////////////////hide menu button once the end of the list is visible, show it otherwise ///////////////////
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With nine entries the threshold is 7, so the floating menu hides once position 8
                // or later is the last visible row. It reappears when the list scrolls back up.
                if(list.getLastVisiblePosition() > listItems.size()-2){
                    Shared.mainFabMenu.hideMenuButton(true);
                }else {
                    Shared.mainFabMenu.showMenuButton(true);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The ad header takes position 0 when present, so positions are shifted down by one. A tap
        // on the header itself becomes -1 and matches no case.
        if(isAdShown){
            position = position -1;
        }
        switch (position){
            case 0:
                Intent templates = new Intent(getActivity(), Templates.class);
                startActivity(templates);
                break;
            case 1:
                Intent themesSelection = new Intent(getActivity(), ThemeSelection.class);
                startActivity(themesSelection);
                break;
            case 2:
                // The sync starts only from the positive button; passing null as the second
                // listener means cancelling does nothing.
                Utils.alert(getActivity(), "Reset Android Groups", "All of your previous contacts in only system groups will be over written. Are you sure you want to proceed?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                new SyncGroupsTask(getActivity()).execute();
                            }
                        }, null);
                break;
            case 3:
                Toast.makeText(getActivity(), "Signature", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                showFontDialog();
                break;
            case 5:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "I am using GroupSMS. This has awesome features of grouping, you must try this app.\nhttps://share.example/app");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            case 6:
                Intent tutorial = new Intent(getActivity(), Tutorials.class);
                // Tells the tutorial screen it was opened from this page.
                tutorial.putExtra("from", "more");
                startActivity(tutorial);
                break;
            case 7:
                feebackEmail();
                break;
            case 8:
                startActivity(new Intent(getActivity(), AboutUs.class));
                break;
        }
    }

    /**
     * The rfc822 type asks for mail-capable apps and the chooser lets the user pick one. The body
     * gets device diagnostic data from Utils appended below blank lines.
     */
    private void feebackEmail() {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "Group SMS Support");
        email.putExtra(Intent.EXTRA_TEXT, "Our Support team is ready to answer any question you may have!\n\n\n\n"+Utils.getDignosticData(getActivity()));
        email.setType("message/rfc822");
        startActivity(Intent.createChooser(email, "Choose an Email client :"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the selected theme color to the Change Theme entry whenever the page returns,
        // so a theme picked in ThemeSelection shows up here. The font slider also calls this
        // method directly to redraw the list.
        listItems.get(1).iconBackgroundcolor = Shared.selectedThemes.primary;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Counts ad opportunities for this page in a shared counter. When the counter reaches the
     * configured count, it resets to 0 and a new ad is requested; otherwise any ad left from
     * before is removed. For example, with a configured count of 3, the first and second calls
     * only remove a header and the third loads an ad. Nothing happens unless the settings event is
     * set to the native ad type.
     */
    public void prepareAd() {
        if(Constants.AdOnEvent.settings == Constants.AdOnEvent.FACEBOOK_NATIVE){
            Shared.settings_adCount = Shared.settings_adCount + 1;
            if(Shared.settings_adCount == Constants.AdEventAppearanceCount.settings){
                Shared.settings_adCount = 0;
                showFacebookNativeAd();
            }else if(isAdShown){
                list.removeHeaderView(adContainer);
                isAdShown = false;
            }
        }
    }

    public void showFacebookNativeAd() {
        // Does nothing before onCreateView has created the container. Otherwise it clears any
        // previous header and content so only one ad row can exist, then starts an asynchronous
        // load. The header is added later in onAdLoaded, not here.
        if(adContainer != null){
            if(isAdShown){
                list.removeHeaderView(adContainer);
                isAdShown = false;
            }
            adContainer.removeAllViews();
            adContainer.invalidate();
            nativeAd = new NativeAd(getActivity(), Constants.AdIds.facebookPlacement);
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded callback; none once the page has left its screen
                    if (ad != nativeAd || getActivity() == null) {
                        return;
                    }
                    // Render the Native Ad Template
                    String titleForAd = nativeAd.getAdTitle();
                    NativeAd.Image iconForAd = nativeAd.getAdIcon();
                    nativeAd.getAdSocialContext();
                    String titleForAdButton = nativeAd.getAdCallToAction();
                    String textForAdBody = nativeAd.getAdBody();

                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View adview = inflater.inflate(R.layout.ad_view_settingspage, null, true);

                    RoundedImageView icon = (RoundedImageView) adview.findViewById(R.id.icon);
                    TextView title = (TextView) adview.findViewById(R.id.title);
                    TextView details = (TextView) adview.findViewById(R.id.details);
                    TextView titleButton = (TextView) adview.findViewById(R.id.title_buttom);
                    RelativeLayout rootLayout = (RelativeLayout) adview.findViewById(R.id.root_layout);
                    TextView adTag = (TextView) adview.findViewById(R.id.ad_tag);
                    // The fragment is still attached (checked above), since getActivity() is used
                    // here and for inflating.
                    adTag.setBackground(Utils.getAdTagBg(getActivity()));
                    title.setText(titleForAd);
                    details.setText(textForAdBody);
                    titleButton.setText(titleForAdButton);
                    Picasso.with(getActivity()).load(iconForAd.getUrl()).into(icon);
                    titleButton.setTextColor(Shared.selectedThemes.secondary);
                    /////////adjust font size////////////
                    title.setTextSize(Shared.fontSizeTitle);
                    details.setTextSize(Shared.fontSizeSubTitle);
                    titleButton.setTextSize(Shared.fontSizeSubTitle2);
                    /////////adjust icon size////////////
                    ViewGroup.LayoutParams params = icon.getLayoutParams();
                    // The icon side grows with the title font: 30 dp plus the font size in dp,
                    // each converted to pixels separately. For example, a title size of 16 gives a
                    // 46 dp square.
                    params.width = Utils.dpToPixels(getActivity(), 30) + Utils.dpToPixels(getActivity(), Shared.fontSizeTitle);
                    params.height = Utils.dpToPixels(getActivity(), 30) + Utils.dpToPixels(getActivity(), Shared.fontSizeTitle);
                    icon.setLayoutParams(params);
                    adContainer.addView(adview);
                    List<View> clickableList = new ArrayList<>();
                    clickableList.add(rootLayout);
                    // The header is added only after the container is filled, and isAdShown is set
                    // last, so onItemClick starts offsetting positions only once the ad row is
                    // really in the list.
                    list.addHeaderView(adContainer);
                    // Only the root layout is registered as the ad's clickable area.
                    nativeAd.registerViewForInteraction(adview, clickableList);
                    isAdShown = true;
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }
            });
            // Initiate a request to load an ad.
            nativeAd.loadAd();
        }
    }

    /**
     * The slider stores font size minus 8, so size 8 is progress 0 and a saved 14 shows as
     * progress 6. Each change saves progress + 8, flags groups for refresh and calls onResume so
     * this list is redrawn.
     */
    private void showFontDialog() {
        final Dialog dialog = new Dialog(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        dialog.setContentView(R.layout.font_dialog);
        SeekBar seekbar = (SeekBar) dialog.findViewById(R.id.seekbar);
        seekbar.setProgress((int)gPreferenceManager.getFontSizeTitle()-8);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                gPreferenceManager.saveFontSize(progress + 8);
                Shared.refreshGroups = true;
                onResume();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        // The window is anchored at the top-left, offset down by the full screen height and made
        // as wide as the screen, so the dialog sits as low as the window placement permits.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = screenHeight;
        params.width = screenWidth;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }
}
