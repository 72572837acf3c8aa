package com.quavomex.lacateespaiculturalfigueres.activities;

import android.content.res.Configuration;
import android.os.Bundle;

import com.quavomex.lacateespaiculturalfigueres.classes.Article;
import com.quavomex.lacateespaiculturalfigueres.utils.AppUtilities;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Interpreter activity designed to deal with those magazines which have to be rotated
 * (Those magazines which two different themes, one for vertical and another for horizontal versions)
 */

public class RotateInterpreterActivity extends InterpreterActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Start magazine by filtering articles depending on theme
     */
    @Override
    public void startMagazine(HashMap<String, ArrayList<Article>> articlesMap, HashMap<String, ArrayList<String>> miniatureDirsMap) {
        // "P" is the key when vertical, "L" otherwise; both maps must hold that key.
        String horizontalOrNot = "L";
        if (AppUtilities.isVertical(this)) horizontalOrNot = "P";

        // Plunge articles and miniatureDirs into either L or P arraylist
        startMagazine(articlesMap.get(horizontalOrNot), miniatureDirsMap.get(horizontalOrNot));
    }

    /**
     * OnConfigurationChange, refresh articles and texts to properly display information
     * @param newConfig New Configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any failure in tearing down the current items is printed and ignored, so the magazine is
        // still restarted.
        try{
            deactivateAndDestroyItems();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        super.onConfigurationChanged(newConfig);

        // Keeps the page being read so the restart reopens at it.
        if (mPager != null) lastIndex = mPager.getCurrentItem();

        startMagazine(articles, miniatureDirs);

    }

    /**
     * Restarts the magazine at the page picked in the overview.
     */
    @Override
    public void onOverviewPicked(int lastIndex) {
        // Teardown failures are printed and ignored; the magazine then restarts at the page picked
        // in the overview.
        try{
            deactivateAndDestroyItems();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        this.lastIndex = lastIndex;

        startMagazine(articles, miniatureDirs);

    }

}
