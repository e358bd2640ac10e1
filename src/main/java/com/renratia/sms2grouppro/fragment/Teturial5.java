/*
 * Tutorial step 5: the tutorial_5 picture with caption "Step 5".
 */
package com.renratia.sms2grouppro.fragment;

import com.renratia.sms2grouppro.R;

public class Teturial5 extends TutorialPage {
    public Teturial5() {
        super(R.drawable.tutorial_5, 5);
    }
}
