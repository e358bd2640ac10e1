/*
 * Tutorial step 2: the tutorial_2 picture with caption "Step 2".
 */
package com.renratia.sms2grouppro.fragment;

import com.renratia.sms2grouppro.R;

public class Teturial2 extends TutorialPage {
    public Teturial2() {
        super(R.drawable.tutorial_2, 2);
    }
}
