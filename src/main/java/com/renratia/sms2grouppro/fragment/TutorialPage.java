/*
 * Fragment showing a tutorial picture with a numbered step caption. The picture resource and the
 * step number come in through the constructor and are applied when the view is created.
 */
package com.renratia.sms2grouppro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renratia.sms2grouppro.R;

/**
 * One tutorial page: its picture and a "Step N" caption. Each page is a subclass naming both.
 */
public abstract class TutorialPage extends Fragment {
    private int image;
    private int step;

    /**
     * Subclasses keep a public no-argument constructor that calls this, which the fragment
     * framework needs to recreate a page.
     */
    protected TutorialPage(int image, int step) {
        this.image = image;
        this.step = step;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        ((ImageView) view.findViewById(R.id.tutorial_image)).setImageResource(image);
        ((TextView) view.findViewById(R.id.tutorial_caption)).setText("Step " + step);
        return view;
    }
}
