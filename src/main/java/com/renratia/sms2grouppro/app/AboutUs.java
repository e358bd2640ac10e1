/*
 * Shows an about screen whose three image buttons each open an outside page by firing an
 * ACTION_VIEW intent, and whose action-bar back icon closes the screen. onCreate points the
 * buttons at the activity's own onClick, builds the back listener, and only then calls setTheme,
 * which passes that listener to Utils.setupActionBar.
 */
package com.renratia.sms2grouppro.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.utils.Utils;

public class AboutUs extends AppCompatActivity implements View.OnClickListener
{
    private ImageView facebook, twitter, web;
    private View.OnClickListener onbackClicked;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        facebook=(ImageView) findViewById(R.id.facebook);
        twitter=(ImageView) findViewById(R.id.twitter);
        web=(ImageView) findViewById(R.id.web);
        facebook.setOnClickListener(this);
        twitter.setOnClickListener(this);
        web.setOnClickListener(this);

        // This must be assigned before setTheme runs below, or the action bar would be handed a
        // null back listener.
        onbackClicked = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AboutUs.this.finish();
            }
        };
        setTheme();
    }

    @Override
    public void onClick(View v)
    {
        // Switches on the clicked view's id: each case opens its fixed address with ACTION_VIEW in
        // whatever app the system chooses, and any other id does nothing.
        switch(v.getId())
        {
            case R.id.facebook:
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                facebookIntent.setData(Uri.parse("http://www.facebook.com/appmaker"));
                startActivity(facebookIntent);
                break;

            case R.id.web:
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("http://www.appmaker.example/"));
                startActivity(webIntent);
                break;

            case R.id.twitter:
                Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
                twitterIntent.setData(Uri.parse("http://www.twitter.com/appmaker"));
                startActivity(twitterIntent);
                break;
        }
    }

    public void setTheme()
    {
        ActionBar actionBar = getSupportActionBar();
        // The second listener slot gets null and the icon slot gets -1, where ComposeMessage
        // passes its send icon and send listener.
        Utils.setupActionBar(this,actionBar,"About Us", R.drawable.back,-1,onbackClicked,null);
    }
}
