/*
 * Shows a full-screen splash image chosen by screen orientation, then opens MainActivity after a
 * delay and finishes itself. onCreate builds the view and posts the delayed start on the handler
 * field. onDestroy removes anything still pending on that handler, so the start cannot run after
 * the splash is gone.
 */
package com.quavomex.lacateespaiculturalfigueres.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.utils.DeviceUtils;
import com.quavomex.lacateespaiculturalfigueres.utils.ViewUtils;

public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.removeBottomBar(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.activity_splash, null);

        ImageView imgLogo = relativeLayout.findViewById(R.id.imgLogo);

        // Only ORIENTATION_PORTRAIT picks the portrait drawable; landscape and any other
        // orientation value fall through to splash_landscape.
        int feetheight = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? R.drawable.splash_portrait : R.drawable.splash_landscape;
        ViewUtils.loadDrawableIntoImageView(feetheight, imgLogo);

        setContentView(relativeLayout);

        // A Handler built with no arguments posts to the looper of the creating thread, here the
        // main thread, so the run happens on the UI thread after 1000 ms, unless the splash is
        // left first.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // MainActivity is started before finish(), so the splash is not left in the back
                // stack under it.
                startMainActivity();
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    /*****************************************************************************
     *                                                  Members
     ****************************************************************************/
    private static int SPLASH_TIME_OUT = 1000;
    /**
     * Shared by onCreate, which posts the delayed start, and onDestroy, which cancels it; both
     * must use this same instance for the cancel to reach the posted runnable.
     */
    private Handler handler = new Handler();

    /*****************************************************************************
     *                                                  Main Methods
     ****************************************************************************/

    public void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /*****************************************************************************
     *                                                  Life Cycle Methods
     ****************************************************************************/

    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler. If the splash
        // is closed before SPLASH_TIME_OUT (1000 ms), MainActivity is then never started.
        handler.removeCallbacksAndMessages(null);
        // Runs before super.onDestroy() so ViewUtils is cleared while the activity is still being
        // torn down.
        ViewUtils.clearCache();
        super.onDestroy();
    }
}
