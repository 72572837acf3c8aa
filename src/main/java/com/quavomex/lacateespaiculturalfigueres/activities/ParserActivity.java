package com.quavomex.lacateespaiculturalfigueres.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.quavomex.lacateespaiculturalfigueres.classes.Article;
import com.quavomex.lacateespaiculturalfigueres.parser.MagazineParser;
import com.quavomex.lacateespaiculturalfigueres.utils.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Designed solely to check if a magazine has to be rotated or not.
 * Parses the magazine and checks its directions (vertical or horizontal),
 * but only checks the first article.
 */

public class ParserActivity extends Activity {

    Bundle b;
    String urlString;
    MagazineParser magazine;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes bottom bar
        DeviceUtils.removeBottomBar(ParserActivity.this);

        // The extras must hold "url"; the whole bundle is forwarded to the interpreter.
        b = getIntent().getExtras();
        urlString = b.getString("url");

        // Parse from file, just to check which directions the magazine has
        magazine = new MagazineParser(ParserActivity.this, new File(urlString), false, new MagazineParser.MagazineParserListener() {
            @Override
            public void onFinished(HashMap<String, ArrayList<Article>> articlesMap, HashMap<String, ArrayList<String>> miniatureDirsMap) {

            }

            @Override
            public void onFinished(boolean wasTwoDirs, Article firstArticle) {
                transitionToInterpreterActivity(wasTwoDirs, firstArticle);
            }
        });
        magazine.execute();

    }

    public void transitionToInterpreterActivity(boolean wasRotated, Article firstArticle) {
        Intent i;

        // There were two magazine versions (vertical and horizontal) ==> rotate
        if(wasRotated) {
            i = new Intent(ParserActivity.this, RotateInterpreterActivity.class);
        }
        // One magazine version: could be either horizontal or vertical
        else {
            i = new Intent(ParserActivity.this, ((magazine.isHorizontal) ? LandscapeInterpreterActivity.class : PortraitInterpreterActivity.class));
        }
        // The first article's page height is sent as the splash height.
        i.putExtra("splashScreenHeight", firstArticle.pageHeight);

        // FORWARD_RESULT sends the interpreter's result to whoever started this activity, which is
        // why this activity finishes right after startActivity.
        i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        i.putExtras(b);
        startActivity(i);
        ParserActivity.this.finish();

    }

    /**
     * Removes bottom bar
     */
    @Override
    protected void onResume() {

        // Removes bottom bar
        DeviceUtils.removeBottomBar(ParserActivity.this);

        super.onResume();
    }
}
