/*
 * A dialog whose only content is one ImageView. The Panel theme removes the frame and background,
 * and every call to show starts an endless spin of the image.
 */
package solretro.bodytrimmer.enterfun;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A frameless, transparent dialog that shows one drawable turning while it is up.
 */
public class TransparentProgressDialog extends Dialog {

    private ImageView spinnerView;

    public TransparentProgressDialog(Context context, int drawable) {
        super(context, android.R.style.Theme_Panel);
        // Not cancelable, so back presses and outside touches cannot close it; the code that opens
        // it must dismiss it.
        setCancelable(false);
        spinnerView = new ImageView(context);
        spinnerView.setImageResource(drawable);
        setContentView(spinnerView);
    }

    @Override
    public void show() {
        super.show();
        // The pivot is at half of the view's own width and height, so the image turns about its
        // centre: one full turn per second at constant speed, repeated forever.
        RotateAnimation rotation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setDuration(1000);
        spinnerView.startAnimation(rotation);
    }
}
