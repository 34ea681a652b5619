/*
 * Shows one layout holding the privacy policy; the tests expect its text to match the
 * privacy_policy string.
 */
package solretro.bodytrimmer.enterfun;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the privacy policy text.
 */
public class Privacy_Policy_activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);
    }
}
