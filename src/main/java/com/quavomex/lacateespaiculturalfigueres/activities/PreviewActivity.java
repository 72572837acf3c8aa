/*
 * Shows a swipeable preview of an issue's pages with dot indicators and returns whether the user
 * wants to download it. onCreate reads the Issue from the intent, and createPreview builds the
 * close and download buttons, the title and one ScreenSlidePageFragment per preview URL, handing
 * the fragments to the pager from ViewPagerActivity. onStart links the dots TabLayout to that
 * pager. Download returns true; close and Back return false; both return RESULT_OK with the issue.
 */
package com.quavomex.lacateespaiculturalfigueres.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.classes.Issue;
import com.quavomex.lacateespaiculturalfigueres.fragments.ScreenSlidePageFragment;
import com.quavomex.lacateespaiculturalfigueres.utils.DeviceUtils;
import com.quavomex.lacateespaiculturalfigueres.views.IOSButton;

import java.io.File;
import java.util.ArrayList;

public class PreviewActivity extends ViewPagerActivity {

    Issue issue;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes bottom bar
        DeviceUtils.removeBottomBar(PreviewActivity.this);

        // Kept in a field because finishActivity sends the same issue back in the result.
        issue = (Issue) getIntent().getParcelableExtra("issue");
        View view = createPreview(issue);
        setContentView(view);

    }

    @Override
    public void onBackPressed() {
        // Back goes through finishActivity, so the caller gets RESULT_OK with result false instead
        // of the default cancelled result.
        finishActivity(false);
    }

    public View createPreview(Issue issue) {

        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.preview_template, null);

        // Close button
        Button buttonClose = (IOSButton)layout.findViewById(R.id.close_button);
        createCloseButton(buttonClose);

        // Title
        TextView title_issue;
        title_issue = (TextView)layout.findViewById(R.id.title_preview);
        title_issue.setGravity(Gravity.CENTER);
        Typeface replicaRegular = Typeface.createFromAsset(getAssets(), "fonts/ReplicaRegular.otf");
        title_issue.setTypeface(replicaRegular);
        title_issue.setText(issue.title);

        // Download button
        Button buttonDownload = (IOSButton)layout.findViewById(R.id.download_button);
        createDownloadButton(buttonDownload);

        // Create each preview page
        ArrayList emptyScreens = new ArrayList<>();
        int position = 0;
        for (String s:issue.urlpreviews){

            // Each fragment gets the issue's folder under the external cache directory, its
            // preview URL and its position. Positions follow urlpreviews order from 0, so the
            // third preview gets position 2.
            ScreenSlidePageFragment fragment = ScreenSlidePageFragment.newInstance(new File(getExternalCacheDir() + "/" + issue.getFolderName()), s, position);
            emptyScreens.add(fragment);
            position++;

        }
        // Place the pages in the view pager
        instantiateViewPager(layout, emptyScreens);

        return layout;
    }

    @Override
    protected void onStart() {
        // Looked up in onStart, after onCreate has set the content view and built the pager, so
        // pager is ready when the dots are linked.
        tabLayout = (TabLayout) findViewById(R.id.tabDots);

        // Passing true makes the dots refresh when the pager's adapter changes.
        tabLayout.setupWithViewPager(pager,true);
        super.onStart();
    }

    public void createDownloadButton(Button buttonDownload) {
        buttonDownload.setClickable(true);
        buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity(true);
            }
        });
    }

    public void createCloseButton(Button buttonClose) {
        buttonClose.setClickable(true);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity(false);
            }
        });
    }

    /**
     * Finishes activity with result OK, telling whether the issue has to be downloaded.
     */
    public void finishActivity(boolean toDownload) {
        Intent i = new Intent();
        Bundle bun = new Bundle();
        // The issue is returned with the flag, so the caller gets the answer together with its
        // issue.
        bun.putParcelable("issue",issue);
        bun.putBoolean("result", toDownload);
        i.putExtras(bun);

        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Removes bottom bar
     */
    @Override
    protected void onResume() {

        // Removes bottom bar
        DeviceUtils.removeBottomBar(PreviewActivity.this);

        super.onResume();
    }
}
