/*
 * Fills a settings-style list from GenListItem rows, each drawn as an icon on a colored oval with
 * a title, both scaled from the shared title font size. A row flagged contiansSwitch also shows a
 * switch bound to the signature on/off preference. Tapping that row, or turning its switch on,
 * opens the EditSignature screen. Other rows hide the switch and drop any click handler left over
 * from view reuse, so their taps fall through to the list's item click.
 */
package com.renratia.sms2grouppro.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.app.EditSignature;
import com.renratia.sms2grouppro.models.GenListItem;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;

import java.util.List;

public class MoreAdapter extends ArrayAdapter<GenListItem> {
    private Context context;
    private List<GenListItem> data;
    private int resource;
    /**
     * Fetched once in the constructor and used by every switch row to read and write the signature
     * flag.
     */
    private GPreferenceManager preferences;

    public MoreAdapter(Context context, int resource, List<GenListItem> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.data = objects;
        this.context = context;
        preferences = GPreferenceManager.getInstance(context);
    }

    private class ViewHolder {
        public ImageView icon;
        public TextView title;
        public Switch switchView;
        public LinearLayout rootLayout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Requires an Activity context; the cast throws ClassCastException otherwise.
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            convertView = layoutInflater.inflate(resource, null, true);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.switchView = (Switch) convertView.findViewById(R.id.switch_view);
            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();

        // Each row gets its own oval in the item's color, built fresh on every bind so that reused
        // views show the right color.
        GradientDrawable circleColor = new GradientDrawable();
        circleColor.setShape(GradientDrawable.OVAL);
        circleColor.setColor(data.get(position).iconBackgroundcolor);

        viewHolder.icon.setImageResource(data.get(position).iconResource);
        viewHolder.icon.setBackgroundDrawable(circleColor);
        viewHolder.title.setText(data.get(position).title);
        viewHolder.title.setTextSize(Shared.fontSizeTitle);

        ViewGroup.LayoutParams layoutParams = viewHolder.icon.getLayoutParams();
        // The size is 30 dp plus the title font size read as dp, each converted to pixels
        // separately, so a title size of 16 gives an icon about 46 dp square.
        layoutParams.width =
                Utils.dpToPixels(context, 30) + Utils.dpToPixels(context, Shared.fontSizeTitle);
        layoutParams.height =
                Utils.dpToPixels(context, 30) + Utils.dpToPixels(context, Shared.fontSizeTitle);
        viewHolder.icon.setLayoutParams(layoutParams);

        // Listeners are attached only on switch rows. A recycled view drops the row click of an
        // earlier switch row, so a tap on it reaches the list's own item click.
        if(data.get(position).contiansSwitch) {

            viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeSignature();
                }
            });

            viewHolder.switchView.setVisibility(View.VISIBLE);
            // Shows the stored preference on every bind rather than whatever state the reused view
            // last had.
            viewHolder.switchView.setChecked(preferences.isSignatureON());
            viewHolder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Switching on both stores the flag and opens the editor so a signature can be
                    // entered; switching off only stores the flag.
                    if (isChecked) {
                        preferences.setSignatureON();
                        changeSignature();
                    }
                    else
                        preferences.setSignatureOFF();
                }
            });

        } else {
            viewHolder.switchView.setVisibility(View.GONE);
            // setOnClickListener marks a view clickable even when given null, so clickable is
            // reset afterwards; a clickable root would take the tap before the list's item click.
            viewHolder.rootLayout.setOnClickListener(null);
            viewHolder.rootLayout.setClickable(false);
        }

        return convertView;
    }

    /**
     * Called from both the row tap and the switch, with the adapter's context as the Intent's
     * source and launcher.
     */
    private void changeSignature() {
       context.startActivity(new Intent(context, EditSignature.class));
    }
}
