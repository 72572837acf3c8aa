package com.quavomex.lacateespaiculturalfigueres.activities;

import android.os.Bundle;

/**
 * Class to show the content in landscape format
 */
public class LandscapeInterpreterActivity extends InterpreterActivity {

    /**
     * Same setup as InterpreterActivity; this override adds nothing of its own.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
