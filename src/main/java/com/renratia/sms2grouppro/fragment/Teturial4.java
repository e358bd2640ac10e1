/*
 * Tutorial step 4: the tutorial_4 picture with caption "Step 4".
 */
package com.renratia.sms2grouppro.fragment;

import com.renratia.sms2grouppro.R;

public class Teturial4 extends TutorialPage {
    public Teturial4() {
        super(R.drawable.tutorial_4, 4);
    }
}
