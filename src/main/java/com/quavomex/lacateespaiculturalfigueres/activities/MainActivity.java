/*
 * Splash screen that records statistics events and then moves on to the menu. onCreate shows a
 * splash image chosen by orientation and then calls continueOnCreate. That method compares the
 * running app version with the one stored in shared preferences to log an install or an update,
 * then logs an app open. Single-issue builds go straight to MenuActivity with no magazine list;
 * other builds start the magazine download through LoadNewsstandData, and startNewsstand opens the
 * menu and finishes the splash.
 */
package com.quavomex.lacateespaiculturalfigueres.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.classes.Magazine;
import com.quavomex.lacateespaiculturalfigueres.utils.AppUtilities;
import com.quavomex.lacateespaiculturalfigueres.utils.DeviceUtils;
import com.quavomex.lacateespaiculturalfigueres.utils.LoadNewsstandData;
import com.quavomex.lacateespaiculturalfigueres.utils.SharedPrefUtils;
import com.quavomex.lacateespaiculturalfigueres.utils.Statistics;
import com.quavomex.lacateespaiculturalfigueres.utils.ViewUtils;

import java.util.ArrayList;

public class MainActivity extends Activity {

    private Statistics statistics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes bottom bar
        DeviceUtils.removeBottomBar(MainActivity.this);

        LayoutInflater li = LayoutInflater.from(this);
        RelativeLayout layout = (RelativeLayout)li.inflate(R.layout.activity_splash, null);
        ImageView imgLogo = (ImageView)layout.findViewById(R.id.imgLogo);

        // Current orientation of the device
        int orientation = getResources().getConfiguration().orientation;

        // Load splash screen
        int splashScr;
        // Any orientation other than portrait, including square or undefined, gets the landscape
        // splash.
        if (orientation == Configuration.ORIENTATION_PORTRAIT){
            splashScr = R.drawable.splash_portrait;
        } else {
            splashScr = R.drawable.splash_landscape;
        }
        ViewUtils.loadDrawableIntoImageView(splashScr, imgLogo);

        setContentView(layout);

        // Called after setContentView, so the splash image is already the content when statistics
        // and loading begin.
        continueOnCreate();

    }

    /**
     * Statistics validations
     */
    public void continueOnCreate() {

        // Get statistics
        statistics = Statistics.getInstance(this);

        SharedPrefUtils prefUtils = new SharedPrefUtils(this);
        String appVersion = AppUtilities.getAppVersion(this);
        // True whenever the stored version differs from the running one, so both a first launch
        // and an upgrade enter the block.
        boolean appInstalled = !appVersion.equals(prefUtils.getAppVersion());

        if (appInstalled) {
            // An empty stored version counts as a fresh install; any other stored value counts as
            // an update.
            if (prefUtils.getAppVersion().equals("")) statistics.appInstalled();
            else statistics.appUpdated();
            // Storing the current version means later launches of the same version skip this
            // block.
            prefUtils.addAppVersionToPreference(this);
        }
        statistics.appOpened();

        // SingleIssue version
        if (AppUtilities.getIsSingleIssue(this)) {
            startNewsstand(null);

        // Multiple issues version
        } else {
            // Load all newsstand data
            LoadNewsstandData.downloadMagazines(MainActivity.this);
        }
    }

    /**
     * Start newsstand activity by passing downloaded magazines array
     * @param magazines downloaded magazines
     */
    public void startNewsstand(ArrayList<Magazine> magazines) {
        Intent i = new Intent(MainActivity.this, MenuActivity.class);
        // In the single-issue path this extra is null.
        i.putParcelableArrayListExtra("obtained_magazines", magazines);
        startActivity(i);

        // Finishing removes the splash from the back stack, so Back from the menu does not return
        // to it.
        MainActivity.this.finish();
    }

    /**
     * Removes bottom bar
     */
    @Override
    protected void onResume() {

        // Removes bottom bar
        DeviceUtils.removeBottomBar(MainActivity.this);

        super.onResume();
    }

}
