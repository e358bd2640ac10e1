/*
 * Shows a splash screen until two things have happened: at least two seconds have passed and the
 * phone book is available, then opens Home or Tutorials. READ_CONTACTS must be granted first,
 * either already or through the permission dialog, and refusal closes the screen. Once access is
 * available, a local or a full phone book load starts unless Shared already holds one. The
 * two-second timer and the load-complete callback both call proceedToNext, and the shared
 * waitingDone flag lets only the second of those calls navigate.
 */
package com.renratia.sms2grouppro.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.renratia.sms2grouppro.R;
import com.renratia.sms2grouppro.asynctasks.GetLocalPhoneBookTask;
import com.renratia.sms2grouppro.asynctasks.GetPhoneBookTask;
import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Shared;

import java.util.ArrayList;

// Loading page, splash screen
public class Loading extends AppCompatActivity implements Shared.OnPhoneBookLoadedListener {
    private ImageView spinAnimation;
    private GPreferenceManager preferences;
    private static final int PERMISSIONS_REQUEST_CODE_READ_CONTACTS = 1;
    /**
     * Rendezvous flag: false until the first of the timer or the load callback arrives (or preset
     * to true when contacts are already loaded), so the later arrival does the navigation.
     */
    private boolean waitingDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        spinAnimation = (ImageView) this.findViewById(R.id.spinn_animation);
        preferences = GPreferenceManager.getInstance(this);

        // Before Android M the permission is granted at install time, so loading starts
        // immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_CODE_READ_CONTACTS);
        } else {
            // A non-null map means contacts were already loaded in this process, so no task runs
            // and only the timer is awaited.
            if (Shared.phoneBookHashMap == null) {
                // Load contacts
                if (preferences.isContactsSynced()) {
                    new GetLocalPhoneBookTask(this, this).execute();
                } else {
                    new GetPhoneBookTask(this, this).execute();
                    // The spinner only runs for the full load, not the quicker local one.
                    startSpinWait();
                }
            } else {
                // complete loading resource
                waitingDone = true;
            }

            // Minimum display time of two seconds; for example, if loading finishes after 0.5 s,
            // that callback only sets the flag and this timer navigates at 2 s.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    proceedToNext();
                }
            }, 2000);
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    // If no delay time left, proceed to next intent. otherwise, wait for delay time to go on
    private void proceedToNext() {
        // The first caller only flips the flag; navigation happens on the second call.
        if (waitingDone) {
            // Overriding pending transition
            overridePendingTransition(0, 0);
            // if not launched before, go to tutorials activity
            if (preferences.isFirstLaunched()) {
                startActivity(new Intent(this, Home.class));
            } else {
                preferences.setFirstLaunched();
                startActivity(new Intent(this, Tutorials.class));
            }
            // Removes the splash from the back stack so Back does not return to it.
            finish();
        } else {
            waitingDone = true;
        }
    }

    // Starting spin animation when wait for load
    private void startSpinWait() {
        spinAnimation.setBackgroundResource(R.drawable.spin_drawable);
        // The cast requires spin_drawable to inflate to an AnimationDrawable; any other drawable
        // throws ClassCastException here.
        AnimationDrawable frameAnimation = (AnimationDrawable) spinAnimation.getBackground();
        frameAnimation.start();
    }


    // If user chooses not to allow read contacts permission, will exit
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as when the dialog is interrupted, is treated the same as a
        // denial.
        if (requestCode == PERMISSIONS_REQUEST_CODE_READ_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // permission granted
            if (Shared.phoneBookHashMap == null) {
                if (preferences.isContactsSynced()) {
                    new GetLocalPhoneBookTask(this, this).execute();
                } else {
                    startSpinWait();
                    // Load contacts
                    new GetPhoneBookTask(this, this).execute();
                }
            } else {
                // complete loading resource
                waitingDone = true;
            }

            // Same two-second rendezvous as in onCreate, started only after the permission is
            // granted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    proceedToNext();
                }
            }, 2000);

        } else {
            // Permission is denied. Should stop intent
            finish();
        }
    }

    /**
     * Progress for individual contacts is not used on this screen.
     */
    @Override
    public void onPhoneContactLoaded(ContactsEntity entity, int updateIndex) {

    }

    @Override
    public void onCompletePhoneBookLoaded(ArrayList<ContactsEntity> entities, boolean needToSync) {
        // Completion is the other half of the rendezvous; the needToSync value is not used here.
        proceedToNext();
    }
}
