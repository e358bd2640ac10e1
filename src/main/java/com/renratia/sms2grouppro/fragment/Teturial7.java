/*
 * Tutorial step 7: the tutorial_7 picture with caption "Step 7".
 */
package com.renratia.sms2grouppro.fragment;

import com.renratia.sms2grouppro.R;

public class Teturial7 extends TutorialPage {
    public Teturial7() {
        super(R.drawable.tutorial_7, 7);
    }
}
