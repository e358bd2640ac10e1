/*
 * Checks GPreferenceManager's values on a fresh install, the four font sizes worked out from one
 * stored size, and turning the signature off. One test covers all three. It also checks that
 * saving a size updates the static sizes in Shared and writes the value to the preferences file.
 */
package com.renratia.sms2grouppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renratia.sms2grouppro.preference.GPreferenceManager;
import com.renratia.sms2grouppro.utils.Shared;

import org.junit.Test;

/**
 * GPreferenceManager: the defaults, the font sizes from one stored size, the signature.
 */
public class PreferencesTest extends AppCase {

    @Test
    public void defaultsFontSizesAndSignature() {
        GPreferenceManager preferences = GPreferenceManager.getInstance(app);
        assertFalse(preferences.isFirstLaunched());
        assertFalse(preferences.isContactsSynced());
        assertFalse(preferences.isSystemGroupsLoaded());
        assertFalse(preferences.isTemplatesLoaded());
        assertEquals(0, preferences.getCurrentTheme());
        // The defaults are heading 24, title 18, subtitle 15 and subtitle2 12.
        assertEquals("[24.0, 18.0, 15.0, 12.0]", sizes(preferences));
        // The signature is on by default with preset text.
        assertTrue(preferences.isSignatureON());
        assertEquals("Sent via GroupSMS Pro\nhttps://short.example/groupsms", preferences.getSignature());

        // Saving 14 shifts all four sizes: heading +6, subtitle −3 and subtitle2 −6, the same
        // offsets the defaults have around 18.
        preferences.saveFontSize(14);
        assertEquals("[20.0, 14.0, 11.0, 8.0]", sizes(preferences));
        // The static sizes in Shared change together with the stored ones.
        assertEquals("[20.0, 14.0, 11.0, 8.0]", "[" + Shared.fontSizeHeading + ", " + Shared.fontSizeTitle + ", "
                + Shared.fontSizeSubTitle + ", " + Shared.fontSizeSubTitle2 + "]");
        preferences.setSignatureOFF();
        // An empty signature is stored and read back as is.
        preferences.saveSignature("");
        assertFalse(preferences.isSignatureON());
        assertEquals("", preferences.getSignature());

        // committed to the preferences file
        assertEquals(14f, app.getSharedPreferences("GroupSmsProPrefs", 0).getFloat(GPreferenceManager.KEY_FONT_SIZE, 0), 0);
    }

    /**
     * Formats the four sizes in the same order as the static fields checked above.
     */
    private static String sizes(GPreferenceManager preferences) {
        return "[" + preferences.getFontSizeHeader() + ", " + preferences.getFontSizeTitle() + ", "
                + preferences.getFontSizeSubTitle() + ", " + preferences.getFontSizeSubTitle2() + "]";
    }
}
