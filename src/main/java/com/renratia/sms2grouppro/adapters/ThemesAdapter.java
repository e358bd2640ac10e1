/*
 * Fills a grid with one circular swatch per entry in Shared.themes, each painted in that theme's
 * primary colour. The current theme, read from preferences at construction, gets a ring in its
 * opaque colour. setCurrntTheme moves the ring to another swatch. Cell size, padding and ring
 * width are converted from dp once, in the constructor.
 */
package com.renratia.sms2grouppro.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Shared;
import com.renratia.sms2grouppro.utils.Utils;

public class ThemesAdapter extends BaseAdapter {
    private Context mContext;
    private int cellSize;
    /**
     * Position in Shared.themes that gets the visible ring.
     */
    private int currentTheme;
    private int padding;
    private int  stroke;
    public ThemesAdapter(Context c) {
        mContext = c;

        currentTheme=GPreferenceManager.getInstance(c).getCurrentTheme();
        cellSize= Utils.dpToPixels(c,65);
        padding = Utils.dpToPixels(c,5);
        stroke= Utils.dpToPixels(c,8);
    }
    /**
     * Takes a theme's position in Shared.themes and redraws every swatch.
     */
    public void setCurrntTheme(int theme) {
       currentTheme=theme;
       notifyDataSetChanged();
    }
    public int getCount()
    {
        return Shared.themes.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Only new views get the fixed 65 dp cell and padding; recycled views keep theirs and are
        // only repainted.
        if (convertView == null) {
            ((Activity)mContext).getLayoutInflater();
            imageView = new ImageView(mContext);
         imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize,cellSize));
          imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(padding, padding, padding,padding);
        } else {
            imageView = (ImageView) convertView;
        }

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(Shared.themes.get(position).primary);
        if(currentTheme== position){
            gradientDrawable.setStroke(stroke, Shared.themes.get(position).opaque);
        }else{
            // Other swatches get a transparent ring of the same width, so all circles stay the
            // same size.
            gradientDrawable.setStroke(stroke, mContext.getResources().getColor(android.R.color.transparent));
        }

        imageView.setBackgroundDrawable(gradientDrawable);
        return imageView;
    }
}
