/*
 * Groups the app's shared constants as nested static holders: intent extra keys, compose-type,
 * floating-button action and group-kind codes, message placeholder tags, and a few mutable static
 * counters and settings that start at zero, null or empty. Other classes read these holders
 * directly, with no instance ever created.
 */
package com.renratia.sms2grouppro.utils;

import java.io.File;

public class Constants {
    public static class directories {
        /**
         * Starts null and must be assigned before Utils saves, loads or deletes images, because
         * those methods resolve file names against this directory.
         */
        public static File images = null;
    }

    public static class Keys {
        public static final String SELECTED = "SELECTED";
        public static final String COMPOSE_TYPE = "COMPOSE_TYPE";
        public static final String MESSAGE_TEXT = "MESSAGE_TEXT";
    }

    public static class MessageType {
        /**
         * The compose-type codes run 0 to 2, so a consumer can switch over them without overlap.
         */
        public static final int TYPE_CONTACTS = 0x00;
        public static final int TYPE_GROUPS = 0x01;
        public static final int TYPE_PICK_TEMPLATE = 0x02;
    }

    /**
     * Placeholders in a message; SMS.sendSMS replaces the name tags per contact as plain text.
     */
    public static class MessageTags {
        /**
         * SMS.sendSMS replaces the first-name tag, then the last-name tag, then this one. This one
         * is left untouched when the contact's full name is null.
         */
        public static final String FULL_NAME = "<N>";
        public static final String FIRST_NAME = "<F>";
        public static final String LAST_NAME = "<L>";
        /**
         * SMS.sendSMS does not replace this tag, so it reaches the recipient as typed.
         */
        public static final String TEMPLATE = "<*>";
    }

    public static class FAB_Actions {
        public static final int NONE = 0x00;
        public static final int GROUP_MESSGE = 0x01;
        public static final int GROUP_EMAIL = 0x02;
        public static final int CONTACT_MESSGE = 0x03;
        public static final int CONTACT_EMAIL = 0x04;
    }

    public static class GroupType {
        public static final int TYPE_SYSTEM = 0x00;
        public static final int TYPE_LOCAL = 0x01;
    }

    public static class AdOnEvent {
        public static final int FACEBOOK_NATIVE = 0x01;
        public static final int AdMOB_NATIVE = 0x02;

        /**
         * These counters are plain mutable statics, not constants, and are shared by every reader
         * in the process.
         */
        public static int groups = 0;
        public static int contacts = 0;
        public static int birthday = 0;
        public static int history = 0;
        public static int settings = 0;
    }

    public static class AdIds {
        public static String facebookPlacement = "";
    }

    public static class AdEventAppearanceCount {
        public static int groups = 0;
        public static int contacts = 0;
        public static int birthday = 0;
        public static int history = 0;
        public static int settings = 0;
    }
}
