/*
 * Tutorial step 1: the tutorial_1 picture with caption "Step 1".
 */
package com.renratia.sms2grouppro.fragment;

import com.renratia.sms2grouppro.R;

public class Teturial1 extends TutorialPage {
    public Teturial1() {
        super(R.drawable.tutorial_1, 1);
    }
}
