/*
 * Deletes a list of folders one after another while a spinner is shown, then finishes with
 * RESULT_OK. The folder paths come from the "foldersToDelete" intent extra. deleteNextFolder
 * advances index before each deletion and starts the next folder only when FileUtils reports the
 * previous one done through the OnFileDeleted callback. Once index passes the end of the list, the
 * activity finishes.
 */
package com.quavomex.lacateespaiculturalfigueres.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.utils.DeviceUtils;
import com.quavomex.lacateespaiculturalfigueres.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class OptimizeFolders extends Activity{

    ProgressBar progressBar;
    FileUtils fileUtils;
    ArrayList<String> foldersToDelete;
    /**
     * Starts at -1 so that the first increment points at the first folder.
     */
    int index = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes bottom bar
        DeviceUtils.removeBottomBar(OptimizeFolders.this);

        LayoutInflater linf = getLayoutInflater();
        ViewGroup layout = (ViewGroup) linf.inflate(R.layout.optimize_folders, null);
        progressBar = (ProgressBar) layout.findViewById(R.id.optimize_progress);
        setContentView(layout);

        showProgress(true);
        FileUtils.OnFileDeleted onFileDeleted = new FileUtils.OnFileDeleted() {
            @Override
            public void fileDeletedSuccessfully() {
                // this is the listener itself, so the same callback is reused for every folder,
                // which chains the deletions.
                deleteNextFolder(this);
            }
        };
        fileUtils = new FileUtils(this);
        foldersToDelete = getIntent().getStringArrayListExtra("foldersToDelete");

        deleteNextFolder(onFileDeleted);
    }

    public void deleteNextFolder(FileUtils.OnFileDeleted onFileDeleted) {
        index++;
        // An empty list finishes on the very first call, without deleting anything.
        if(index < foldersToDelete.size()) {
            fileUtils.deleteFiles(new File(foldersToDelete.get(index)), onFileDeleted);
        } else {
            finishActivity();
        }
    }

    /**
     * Sets visibility immediately and again when the alpha animation ends; the animation lasts the
     * platform's short animation time.
     */
    public void showProgress(final boolean show) {
        // Fade the progress spinner in or out.
        int mShortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        progressBar.animate().setDuration(mShortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

    }
    /**
     * Finishes activity with result OK once all folders are deleted.
     */
    public void finishActivity() {
        // The result intent carries no extras; only the result code matters.
        Intent i = new Intent();
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Removes bottom bar
     */
    @Override
    protected void onResume() {

        // Removes bottom bar
        DeviceUtils.removeBottomBar(OptimizeFolders.this);

        super.onResume();
    }
}
