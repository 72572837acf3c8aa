/*
 * Shows a full-screen list of the languages found in the issues from the "issues" intent extra and
 * returns the user's choice to the caller. onCreate inflates the template and hands it, with the
 * issues, to createLanguageActivity. That method wires the close button, styles the title, builds
 * one tappable row per language under a grey divider, and fills the footer text. Tapping a
 * language asks it for the positions of its issues and returns them through finishActivity with
 * change set to true; closing returns change false with no index list.
 */
package com.quavomex.lacateespaiculturalfigueres.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.classes.Issue;
import com.quavomex.lacateespaiculturalfigueres.classes.Language;
import com.quavomex.lacateespaiculturalfigueres.utils.AppUtilities;
import com.quavomex.lacateespaiculturalfigueres.utils.DeviceUtils;

import java.util.ArrayList;

/**
 * Class designed to select the language we wish to enter the app, so this way, we can filter results.
 */

public class LanguageActivity extends Activity {

    /**
     * Top padding in pixels placed above every language row. onCreate reads it from the
     * space_between_languages dimension before calling createLanguageActivity, which is what lets
     * the rows use it.
     */
    int spaceBetweenLanguages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes bottom bar
        DeviceUtils.removeBottomBar(LanguageActivity.this);

        // Create space between each language
        spaceBetweenLanguages = (int)getResources().getDimension(R.dimen.space_between_languages);

        // Inflated without a parent; createLanguageActivity fills it by finding its child views by
        // id, and only then is it set as the content view.
        LinearLayout layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.language_template, null);
        // The click listeners keep this list, so every tap filters the same issues; if the extra
        // is missing this is null and is passed on unchanged.
        ArrayList<Issue> allIssues = getIntent().getParcelableArrayListExtra("issues");
        createLanguageActivity(layout, allIssues);

        setContentView(layout);
    }

    /**
     * Create language activity with template file passed by argument
     *
     * @param layout                Template
     * @param allIssues             Issues from which languages must be extracted
     */
    public void createLanguageActivity(ViewGroup layout, final ArrayList<Issue> allIssues) {

        final Button buttonClose = (Button)layout.findViewById(R.id.close_button);
        // Closing reports change false and a null index list.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity(false, null);
            }
        });
        buttonClose.setText(R.string.close);

        // Set title
        TextView textLanguage = (TextView)layout.findViewById(R.id.title_language);
        // The font is loaded from the app assets on each call; createFromAsset throws if the asset
        // is missing.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ReplicaBold.otf");

        textLanguage.setAllCaps(true);
        textLanguage.setText(R.string.languages);
        textLanguage.setTypeface(font);

        // Obtain Language classes from Issues
        final ArrayList<Language> languages = Language.getLanguages(allIssues);
        // A ScrollView takes a single direct child, so all rows go into one vertical LinearLayout
        // that becomes that child.
        ScrollView scrollLanguageList = (ScrollView)layout.findViewById(R.id.language_list);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // First horizontal space
        addHorizontalBar(linearLayout);

        Typeface languageFont = Typeface.createFromAsset(getAssets(), "fonts/ReplicaRegular.otf");

        // One centred, upper-case row per language, in the order getLanguages returns; an empty
        // list leaves only the divider.
        for (final Language language : languages) {
            // Language data
            TextView textView = new TextView(LanguageActivity.this);
            textView.setGravity(Gravity.CENTER);
            textView.setAllCaps(true);
            textView.setText(language.name);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Filtering happens at tap time against the full issue list, and the resulting
                    // positions become the "indexes" extra of the result.
                    ArrayList<Integer> positions = language.filterByLanguage(allIssues);
                    finishActivity(true, positions);
                }
            });

            textView.setTypeface(languageFont);
            // Only top padding is set, so the gap sits above every row, including the first one
            // right under the divider.
            textView.setPadding(0,spaceBetweenLanguages,0,0); // spacing between languages
            linearLayout.addView(textView);
        }

        scrollLanguageList.addView(linearLayout);

        // Obtain TextView
        TextView madeWithButton = (TextView)layout.findViewById(R.id.madeWithButton);
        // The footer text is a fixed label followed by the running app version.
        String buttonPublishText = "Made with buttonpublish.com " + AppUtilities.getAppVersion(LanguageActivity.this);
        madeWithButton.setText(buttonPublishText);
    }

    /**
     * Adds a 2-pixel-high grey line across the middle three fifths of the list width. The row's
     * weight sum is 5; the two uncoloured side views take weight 1 each and the grey view takes 3,
     * all with zero width so weights alone split the space. On a 1000-pixel row the grey line
     * covers pixels 200 to 800.
     */
    public void addHorizontalBar(ViewGroup linearLayout){
        LinearLayout ln = new LinearLayout(this);
        ln.setOrientation(LinearLayout.HORIZONTAL);

        ln.setWeightSum(5.0f);

        View viewBlack = new View(this);
        LinearLayout.LayoutParams layoutBlack = new LinearLayout.LayoutParams(0, 2, 1);
        viewBlack.setLayoutParams(layoutBlack);

        View viewBlack1 = new View(this);
        LinearLayout.LayoutParams layoutBlack1 = new LinearLayout.LayoutParams(0, 2, 1);
        viewBlack1.setLayoutParams(layoutBlack1);

        View view = new View(this);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(0, 2, 3);
        view.setLayoutParams(layout);

        view.setBackgroundColor(Color.parseColor("#B3B3B3"));

        // This add order puts the grey view between the two empty side views, which centres the
        // line.
        ln.addView(viewBlack);
        ln.addView(view);
        ln.addView(viewBlack1);

        linearLayout.addView(ln);
    }

    /**
     * Finishes activity with bundle
     */
    public void finishActivity(boolean hasChanged, ArrayList<Integer> indexes) {
        // Both outcomes use RESULT_OK, so the caller has to read the "change" key to tell a
        // language choice from a close; "indexes" may be null.
        Intent i = new Intent();
        Bundle bun = new Bundle();

        bun.putBoolean("change", hasChanged);
        bun.putIntegerArrayList("indexes", indexes);

        i.putExtras(bun);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    // onDestroy sets a result with no change
    @Override
    protected void onDestroy() {
        // This result carries only change false and no "indexes" key, and it is still sent as
        // RESULT_OK.
        Intent i = new Intent();
        Bundle bun = new Bundle();

        bun.putBoolean("change", false);
        i.putExtras(bun);
        setResult(Activity.RESULT_OK, i);
        super.onDestroy();
    }

    /**
     * Removes bottom bar
     */
    @Override
    protected void onResume() {

        // Removes bottom bar
        DeviceUtils.removeBottomBar(LanguageActivity.this);

        super.onResume();
    }

}
