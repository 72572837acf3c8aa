/*
 * Shows a horizontal strip of page thumbnails and returns the tapped position to the caller.
 * onCreate reads the start page, a map of thumbnail directories and the article names from the
 * intent. setRecyclerView then picks a directory list ("default", otherwise "P" or "L" by
 * orientation), scans each directory for miniature images and hands the result to the adapter. A
 * tap arrives through onItemClick and ends the activity with that position; a configuration change
 * rebuilds the strip for the new orientation.
 */
package com.quavomex.lacateespaiculturalfigueres.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.adapters.MyRecyclerViewAdapter;
import com.quavomex.lacateespaiculturalfigueres.utils.AppUtilities;
import com.quavomex.lacateespaiculturalfigueres.utils.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class NewOverviewActivity extends AppCompatActivity implements MyRecyclerViewAdapter.ItemClickListener {

    public HashMap<String, ArrayList<String>> miniatureDirsBoth;
    MyRecyclerViewAdapter adapter;
    int lastIndex;
    ArrayList<String> articleNameNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_overview_layout);

        // Removes bottom bar
        DeviceUtils.removeBottomBar(NewOverviewActivity.this);

        // setRecyclerView scrolls to this value minus one, so a page number of 3 shows item 2
        // first.
        lastIndex = getIntent().getIntExtra("pageNumber", 0);
        miniatureDirsBoth = (HashMap<String, ArrayList<String>>) getIntent().getSerializableExtra("miniatureDirsBoth");
        articleNameNum = getIntent().getStringArrayListExtra("articleNameNum");

        setRecyclerView();
    }

    /**
     * Returns one inner list per directory, in the same order, so entry i of the result belongs to
     * dirs entry i.
     */
    public  ArrayList<ArrayList<String>> obtainMiniatureFilesForArticles(ArrayList<String> dirs) {
        ArrayList<ArrayList<String>> miniatureArticles = new ArrayList<>();
        for(String dir: dirs) {
            File dirFile = new File(dir);
            ArrayList<String> miniatures = fillMiniatureFiles(new ArrayList<String>(), dirFile);
            miniatureArticles.add(miniatures);
        }
        return miniatureArticles;
    }

    /**
     * Probes for miniature.jpg, miniature1.jpg and so on up to miniatureN.jpg, where N is the
     * number of entries in the directory, and appends only the paths that exist, in that order. If
     * listFiles returns null, because the path is not a readable directory, a single null is
     * appended instead.
     */
    public ArrayList<String> fillMiniatureFiles(ArrayList<String> miniatureFiles, File dirFile) {
        String basePath = dirFile.getPath() + "/miniature";
        if(dirFile.listFiles() != null) {
            int fileSize = dirFile.listFiles().length;
            // The bound is fileSize + 1 because index 0 is the unnumbered name. A directory with 3
            // entries checks miniature.jpg through miniature3.jpg, 4 paths in all.
            for(int numMiniature = 0; numMiniature < fileSize+1; numMiniature++) {
                String path = basePath;
                if (numMiniature == 0) path += ".jpg";
                else path += numMiniature + ".jpg";
                // Checks if the file exists and adds it. Does not overflow.
                if (!path.contains(".DS_Store") && (new File(path).exists()))
                    miniatureFiles.add(path);
            }
        } else miniatureFiles.add(null);
        return miniatureFiles;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Every tap ends the activity with RESULT_OK and the clicked position.
        finishActivity(true, position);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientation decides between the "P" and "L" directories, so the strip is rebuilt.
        // Android calls this only for changes the activity declares it handles itself.
        setRecyclerView();
    }

    public void setRecyclerView() {
        ArrayList<String> dirs;
        // A "default" entry takes precedence over the orientation-specific lists.
        if(miniatureDirsBoth.containsKey("default")) {
            dirs = miniatureDirsBoth.get("default");
        } else {
            String horizontalOrNot = "L";
            if (AppUtilities.isVertical(this)) horizontalOrNot = "P";
            dirs = miniatureDirsBoth.get(horizontalOrNot);
        }

        ArrayList<ArrayList<String>> miniatureSelected = obtainMiniatureFilesForArticles(dirs);

        // set up the RecyclerView
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.pager);

        // Each call creates a new adapter that replaces the previous one.
        adapter = new MyRecyclerViewAdapter(this, miniatureSelected, articleNameNum);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.scrollToPosition(lastIndex - 1);
    }

    /**
     * Finishes activity with the picked position; result is OK only if an item was clicked.
     */
    public void finishActivity(boolean wasOneClicked, int articlePos) {
        Intent i = new Intent();
        Bundle bun = new Bundle();
        bun.putInt("position", articlePos);
        i.putExtras(bun);

        // Only onItemClick calls this here, always with true.
        setResult(wasOneClicked ? Activity.RESULT_OK : Activity.RESULT_CANCELED, i);
        finish();
    }

    /**
     * Removes bottom bar
     */
    @Override
    protected void onResume() {

        // Removes bottom bar
        DeviceUtils.removeBottomBar(NewOverviewActivity.this);

        super.onResume();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}

}
