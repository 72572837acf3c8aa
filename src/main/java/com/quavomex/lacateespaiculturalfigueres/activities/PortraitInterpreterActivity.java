package com.quavomex.lacateespaiculturalfigueres.activities;

import android.os.Bundle;

/**
 * Interpreter activity for portrait magazines that do not have to be rotated.
 * (Magazines with both versions use RotateInterpreterActivity instead.)
 */

public class PortraitInterpreterActivity extends InterpreterActivity{

    /**
     * Adds nothing to InterpreterActivity; this class is picked by ParserActivity for
     * single-direction portrait magazines.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
