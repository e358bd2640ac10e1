/*
 * Sends one text message to many contacts through the platform SMS manager, held as a process-wide
 * singleton. For each contact, sendSMS builds a personalised copy of the message by replacing the
 * name tags from Constants.MessageTags. It then sends that copy to every phone number the contact
 * has. Messages are split into parts as needed, and no sent or delivery callbacks are requested.
 */
package com.renratia.sms2grouppro.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.util.Log;

import com.renratia.sms2grouppro.models.ContactsEntity;

import java.util.ArrayList;

public class SMS {

    String SENT = "SMS_SENT";
    String DELIVERED = "SMS_DELIVERED";
    /**
     * The singleton keeps the context it was first created with.
     */
    private static SMS instance = null;
    PendingIntent sentPI,deliveredPI;
    private Context context;
    private String number;
    private String message;
    private String TAG = getClass().getSimpleName();




    private SMS(Context context){
        this.context = context;
    }

    /**
     * Later calls ignore their context argument once the instance exists.
     */
    public static SMS getInstance(Context context){
        if(instance==null){
            instance = new SMS(context);
        }
        return instance;
    }



    /**
     * Each contact gets a fresh copy of the template, so one contact's names never carry over to
     * the next. With the message "Hi <F>", a first name of Ann gives "Hi Ann", and a null first
     * name gives "Hi ".
     */
    public void sendSMS(String message, ArrayList<ContactsEntity> data){



        for(int i=0;i<data.size();i++){
            String temperedMessage = message;
            if(data.get(i).firstName!=null) {
                temperedMessage = temperedMessage.replace(Constants.MessageTags.FIRST_NAME, data.get(i).firstName);
            }else{
                temperedMessage = temperedMessage.replace(Constants.MessageTags.FIRST_NAME, "");
            }
            if(data.get(i).lastName!=null) {
                temperedMessage = temperedMessage.replace(Constants.MessageTags.LAST_NAME, data.get(i).lastName);
            }else{
                temperedMessage = temperedMessage.replace(Constants.MessageTags.LAST_NAME, "");
            }
            // Unlike the first- and last-name tags, the full-name tag is not blanked when the name
            // is null; it stays in the text.
            if(data.get(i).fullName!=null) {
                temperedMessage = temperedMessage.replace(Constants.MessageTags.FULL_NAME, data.get(i).fullName);
            }
            // Every number of the contact receives the same personalised text. A contact with no
            // numbers is skipped without error.
            for( int j = 0; j < data.get(i).numbers.size(); j++ ) {
                SmsManager sms = SmsManager.getDefault();
                ArrayList<String> parts = sms.divideMessage(temperedMessage);
                Log.v(TAG, "Sending...");
                sms.sendMultipartTextMessage(data.get(i).numbers.get(j).number, null, parts,
                        null,null);
            }
        }
    }
}
