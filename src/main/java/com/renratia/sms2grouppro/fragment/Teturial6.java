/*
 * Tutorial step 6: the tutorial_6 picture with caption "Step 6".
 */
package com.renratia.sms2grouppro.fragment;

import com.renratia.sms2grouppro.R;

public class Teturial6 extends TutorialPage {
    public Teturial6() {
        super(R.drawable.tutorial_6, 6);
    }
}
