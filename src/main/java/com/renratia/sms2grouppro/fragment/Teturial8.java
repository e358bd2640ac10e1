/*
 * Tutorial step 8: the tutorial_8 picture with caption "Step 8".
 */
package com.renratia.sms2grouppro.fragment;

import com.renratia.sms2grouppro.R;

public class Teturial8 extends TutorialPage {
    public Teturial8() {
        super(R.drawable.tutorial_8, 8);
    }
}
