/*
 * Checks that SMS.sendSMS fills in the name placeholders per contact and sends one SMS per number.
 * Sent, a Robolectric shadow of SmsManager, records each multipart send as "number: text" in a
 * static list. Other test classes reuse this list through their Config, so each test clears it
 * before it sends.
 */
package com.renratia.sms2grouppro;

import static org.junit.Assert.assertEquals;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import com.renratia.sms2grouppro.models.ContactsEntity;
import com.renratia.sms2grouppro.models.Number;
import com.renratia.sms2grouppro.utils.SMS;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SMS.sendSMS: the message personalised per contact, one SMS per number.
 */
@Config(shadows = SMSTest.Sent.class)
public class SMSTest extends AppCase {

    /**
     * Robolectric's SmsManager keeping every SMS sent, "number: text", not only the last one.
     */
    @Implements(SmsManager.class)
    public static class Sent extends ShadowSmsManager {
        /**
         * Static, so it keeps growing across tests and test classes in the same run until a test
         * clears it.
         */
        public static final List<String> all = new ArrayList<>();

        // The framework's default manager may have been made before this shadow was in use
        @Implementation
        protected static SmsManager getDefault() {
            // Reflection calls SmsManager's non-public (Context, int) constructor with a null
            // context and the default SMS subscription id, so each call returns a new manager
            // instead of a cached one.
            return ReflectionHelpers.callConstructor(SmsManager.class, ClassParameter.from(Context.class, null),
                    ClassParameter.from(int.class, SubscriptionManager.getDefaultSmsSubscriptionId()));
        }

        @Override
        @Implementation
        protected void sendMultipartTextMessage(String destination, String center, ArrayList<String> parts,
                                                ArrayList<PendingIntent> sent, ArrayList<PendingIntent> delivered) {
            // The parts are joined with no separator, so a message split into several parts is
            // recorded as its full text.
            all.add(destination + ": " + String.join("", parts));
            // The call to super keeps ShadowSmsManager's own record of the last message as well.
            super.sendMultipartTextMessage(destination, center, parts, sent, delivered);
        }

        // The framework asks the telephony service, which Robolectric lacks, for the default SIM
        @Implementation
        protected int getSubscriptionId() {
            return SubscriptionManager.getDefaultSmsSubscriptionId();
        }
    }

    @Test
    public void personalisedPerContactOnePerNumber() {
        // Sent.all is shared, so sends made by earlier tests would otherwise show up in the
        // assertion.
        Sent.all.clear();
        ArrayList<ContactsEntity> contacts = new ArrayList<>();
        // Contact 1 has two numbers and all three names set; contact 2 has one number and null
        // names.
        contacts.add(new ContactsEntity(1, new ArrayList<>(Arrays.asList(new Number(1, "+1"), new Number(2, "+2"))),
                new ArrayList<String>(), "Anna", "Berg", "Anna Berg", null, 0));
        contacts.add(new ContactsEntity(2, new ArrayList<>(Arrays.asList(new Number(3, "+3"))),
                new ArrayList<String>(), null, null, null, null, 0));
        // For contact 1, <F> becomes Anna, <L> becomes Berg and <N> becomes "Anna Berg" at each
        // place it occurs. For contact 2, <F> and <L> become empty, which leaves "Hi   (" with
        // three spaces, and <N> stays as literal text.
        SMS.getInstance(app).sendSMS("Hi <F> <L> (<N>), <F>!", contacts);
        assertEquals(Arrays.asList("+1: Hi Anna Berg (Anna Berg), Anna!", "+2: Hi Anna Berg (Anna Berg), Anna!",
                "+3: Hi   (<N>), !"), Sent.all);
    }
}
