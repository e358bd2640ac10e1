/*
 * Tutorial step 3: the tutorial_3 picture with caption "Step 3".
 */
package com.renratia.sms2grouppro.fragment;

import com.renratia.sms2grouppro.R;

public class Teturial3 extends TutorialPage {
    public Teturial3() {
        super(R.drawable.tutorial_3, 3);
    }
}
