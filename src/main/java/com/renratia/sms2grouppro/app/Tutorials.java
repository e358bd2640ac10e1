package com.renratia.sms2grouppro.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.customviews.CircleIndicator;
import com.renratia.sms2grouppro.fragment.Teturial1;
import com.renratia.sms2grouppro.fragment.Teturial2;
import com.renratia.sms2grouppro.fragment.Teturial3;
import com.renratia.sms2grouppro.fragment.Teturial4;
import com.renratia.sms2grouppro.fragment.Teturial5;
import com.renratia.sms2grouppro.fragment.Teturial6;
import com.renratia.sms2grouppro.fragment.Teturial7;
import com.renratia.sms2grouppro.fragment.Teturial8;
import com.renratia.sms2grouppro.utils.CustomPagerAdapter;
import com.renratia.sms2grouppro.utils.Utils;

import java.util.List;
import java.util.Vector;

/**
 * Onboarding pager of eight tutorial pages with Skip and Next buttons. The "from" extra decides
 * whether leaving opens Home or just returns to the caller.
 */
public class Tutorials extends AppCompatActivity implements View.OnClickListener {

    // UI Elements
    private RelativeLayout rootLayout;
    private Button skip;
    private Button next;

    // adapter and pager
    private CustomPagerAdapter pagerAdapter;
    private ViewPager pager;

    private boolean isFromMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorials);

        // getting the intent string
        String from_string = getIntent().getStringExtra("from");

        // checking whether the tutorials is called from more or not
        if (from_string != null) {
            // Any non-null "from" value counts as coming from More; the content of the string is
            // never checked.
            isFromMore = true;
        } else {
            isFromMore = false;
        }

        // initialising UI elements
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        skip = (Button) findViewById(R.id.skip);
        next = (Button) findViewById(R.id.next);

        // checking for SDK version, if the SDK is lollipop and above then, adjusting the padding for different status bar height
        if (Build.VERSION.SDK_INT >= 21) {
            // adjusting layout according to the height of the system bars
            rootLayout.setPadding(0, Utils.getStatusBarHeight(this), 0, Utils.getNavBarHeight(this));
        }

        // Setting the click listener on the buttons
        next.setOnClickListener(this);
        skip.setOnClickListener(this);


        // setting the right text for the skip button
        if (isFromMore) {
            // Coming from More, Skip only closes this screen, so the label reads Back.
            skip.setText("Back");
        }


        // creating fragments
        initialisePaging();
    }

    // function which initialises the page adapter and indicators
    private void initialisePaging() {
        // Creating a vector list of fragments
        List<Fragment> fragments = new Vector<>();

        // Adding fragments to the vector
        fragments.add(Fragment.instantiate(this, Teturial1.class.getName()));
        // Page order here is the order shown; the last entry is the page that turns Next into
        // Finish.
        fragments.add(Fragment.instantiate(this, Teturial2.class.getName()));
        fragments.add(Fragment.instantiate(this, Teturial3.class.getName()));
        fragments.add(Fragment.instantiate(this, Teturial4.class.getName()));
        fragments.add(Fragment.instantiate(this, Teturial5.class.getName()));
        fragments.add(Fragment.instantiate(this, Teturial6.class.getName()));
        fragments.add(Fragment.instantiate(this, Teturial7.class.getName()));
        fragments.add(Fragment.instantiate(this, Teturial8.class.getName()));

        // creating the adapter
        pagerAdapter = new CustomPagerAdapter(super.getSupportFragmentManager(), fragments);

        // creating the pager
        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The label is only updated on page changes, so the first page keeps the layout's
                // initial text until the user moves.
                if (position == fragments.size() - 1) {
                    next.setText("Finish");
                } else {
                    next.setText("Next");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // Initializing the page indicator
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
        // The indicator is bound after the adapter is set, so it can read the page count.
        indicator.setViewPager(pager);
    }

    @Override
    public void onClick(View view) {
        // checking for which element was clicked

        switch (view.getId()) {
            case R.id.skip:
                // starting the actual app if this was not opened from More
                if (!isFromMore) {
                    // On first run Home is started before finishing; otherwise the back stack
                    // would be empty and the app would close.
                    Intent intent = new Intent(this, Home.class);
                    startActivity(intent);
                }

                // finishing up the activity
                finish();
                break;

            // On the last page Next acts like Skip, and on any other page it advances by one.
            case R.id.next:
                // checking if there are no more pages, if this is the last page then, finishing up the activity
                if (pager.getCurrentItem() == pagerAdapter.getCount() - 1 || view.getId() == R.id.skip) {
                    // starting the actual app if this was not opened from More
                    if (!isFromMore) {
                        Intent intent = new Intent(this, Home.class);
                        startActivity(intent);
                    }

                    // finishing up the activity
                    finish();
                } else {
                    // Advancing by one past the last index cannot happen because the last index is
                    // handled in the branch above.
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
                break;
        }
    }

}
