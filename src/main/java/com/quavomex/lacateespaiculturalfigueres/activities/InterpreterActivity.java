/*
 * Parses an issue from a local file and shows its articles as pages of a pager. onCreate reads the
 * URL, id, title and starting page from the intent and shows a placeholder image while
 * MagazineParser runs. The parser listener stores the article and image maps, then builds one
 * ArticleFragment per article under the "default" key and installs the pager through
 * instantiateViewPager. In viewer mode, if storage permission is already held, a one-second timer
 * watches for a preview file and closes the activity when one appears. On destroy the shown page
 * and its neighbours are torn down and the last page index is saved under the issue id.
 */
package com.quavomex.lacateespaiculturalfigueres.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.quavomex.lacateespaiculturalfigueres.Constants;
import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.adapters.MyFragmentStatePagerAdapter;
import com.quavomex.lacateespaiculturalfigueres.auxclasses.TopBarClass;
import com.quavomex.lacateespaiculturalfigueres.classes.Article;
import com.quavomex.lacateespaiculturalfigueres.customviews.ArticleScrollView;
import com.quavomex.lacateespaiculturalfigueres.fragments.ArticleFragment;
import com.quavomex.lacateespaiculturalfigueres.parser.MagazineParser;
import com.quavomex.lacateespaiculturalfigueres.utils.AppUtilities;
import com.quavomex.lacateespaiculturalfigueres.utils.DeviceUtils;
import com.quavomex.lacateespaiculturalfigueres.utils.SharedPrefUtils;
import com.quavomex.lacateespaiculturalfigueres.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that parses and shows the magazine content
 */
public class InterpreterActivity extends MyFragmentActivity {

    /**
     * Dialog ID's
     */
    protected static final int DIALOG_LISTEN = 0;
    protected static final int DIALOG_PAUSE = 1;
    /**The state of dialogs for resuming*/
    public int CURRENT_DIALOG = DIALOG_LISTEN;
    /**Flag indicating usage of saving*/
    public boolean saveStates = false;
    /**Flag to open top bar*/
    public boolean topBarOpen;

    /**Height of the splash page*/
    public Float splashPageHeight;
    /**Index of the displayed page*/
    public int indexPage;
    /**URL of the document path*/
    public String urlString;
    /**Unique ID of the document path*/
    public String issueId;

    /**List of the article fragments*/
    public ArrayList<ArticleFragment> articleFragments;
    /**The view containint the Magazine*/
    FrameLayout viewpager_template;
    /**The list of the 'Articles' in the magazine*/
    public HashMap<String,ArrayList<Article>> articles;

    /**List of the image dirs of tha magazine*/
    public HashMap<String, ArrayList<String>> miniatureDirs;
    /** Request code for the storage write permission */
    private static final int REQUEST_WRITE_STORAGE = 112;
    private boolean permissionToReadAndWriteExternally;
    /**The location of the external storage of the phone*/
    public String externalStorage;
    /**The folder of the document preview*/
    File tmpPrevFolder;

    /**The screen dimensions of the phone*/
    Point screen_size;

    /**Title of the displayed issue*/
    public String issueTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.removeBottomBar(this);

        // The placeholder stays on screen until startMagazine replaces the content view with the
        // pager.
        ImageView splash = new ImageView(this);
        splash.setId(R.id.loading_mag_im);
        setContentView(splash);

        saveStates = AppUtilities.getSaveFragment(this);
        Intent intent = getIntent();
        // Without the extra, the splash height falls back to the full screen height.
        splashPageHeight = intent.getFloatExtra("splashScreenHeight", DeviceUtils.getScreenHeight(this));
        urlString = intent.getStringExtra(Constants.INTENT_KEY_URL);
        issueId = intent.getStringExtra("issueId");
        issueTitle = intent.getStringExtra(Constants.INTENT_KEY_ISSUE_TITLE);
        int sentIndex = intent.getIntExtra(Constants.INTENT_KEY_SUMMARY_PAGE, 1);
        // Both a missing extra and an explicit 0 give page 1.
        indexPage = sentIndex==0 ? 1 : sentIndex;

        //Set latest article
        getLatestIndex(intent);

        screen_size = new Point(0, 0);

        externalStorage = Environment.getExternalStorageDirectory().getPath();
        tmpPrevFolder = new File(externalStorage, Constants.PREVIEW_FOLDER);
        // requestPermissionToWrite returns true only when the permission is already held. A
        // request made now returns false, and a later grant only sets the flag, so the timer
        // starts only when permission was held at creation.
        if(AppUtilities.getIsViewer(this)) {
            if(requestPermissionToWrite()) setTemporalFileListener();
        }

        // Both callbacks end in startMagazine. The list callback first stores the parsed maps and
        // then builds fresh fragments. The other callback reuses whatever articleFragments already
        // holds.
        MagazineParser.MagazineParserListener listener = new MagazineParser.MagazineParserListener() {
            @Override
            public void onFinished(HashMap<String, ArrayList<Article>> articleList, HashMap<String, ArrayList<String>> imagesPath) {
                setParserInfo(articleList, imagesPath);
                startMagazine(articles, miniatureDirs);
            }

            @Override
            public void onFinished(boolean success, Article article) {
                startMagazine();
            }
        };

        MagazineParser parser = new MagazineParser(this, new File(urlString), true, listener);

        parser.execute();
    }

    /** Setter of assets on the mutable state of the magazine */
    public void setParserInfo( HashMap<String, ArrayList<Article>> articleList, HashMap<String, ArrayList<String>> imagesPath) {
        articles = articleList;
        miniatureDirs = imagesPath;
    }

    /** Setter for the latest index */
    public void getLatestIndex(Intent intent) {
        // With no extra the index is 0. The value is stored in the inherited lastIndex.
        lastIndex = intent.getIntExtra(Constants.INTENT_KEY_LATEST_INDEX, 0);
    }

    public boolean requestPermissionToWrite(){
        boolean permissionGranted = (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        if (!permissionGranted) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
            return false;
        } else {
            permissionToReadAndWriteExternally = true;
            return true;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // A picked overview page arrives as the "position" extra, with 0 when it is missing,
            // and only with RESULT_OK.
            case Constants.INTENT_KEY_OVERVIEW_RESULT:
                if (resultCode == RESULT_OK) {
                    onOverviewPicked(data.getIntExtra("position", 0));
                }
                break;
        }
    }

    public void onOverviewPicked(int position){
        // The current page is captured first so the slide starts from where the user is.
        // Afterwards lastIndex is moved to the target.
        lastIndex = mPager.getCurrentItem();

        TopBarClass.slideToArticleFragment(mPager, ((MyFragmentStatePagerAdapter) mPager.getAdapter()).fragments, lastIndex, position);

        lastIndex = position;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionToReadAndWriteExternally = true;
                } else {
                    Toast.makeText(this, "The app was not allowed to write to your storage. Hence, it cannot be used to preview documents. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                    permissionToReadAndWriteExternally = false;
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private Timer timer;
    TimerTask playTask;
    /**
     * The first check runs after one second and then every second on the Timer thread. Each tick
     * only posts a message, so the file check and finish() run on the handler's thread.
     */
    public void setTemporalFileListener() {
        timer = new Timer();
        playTask = new TimerTask() {
            @Override
            public void run() {
                mDialogHandler.sendEmptyMessage(CURRENT_DIALOG);
            }

        };
        timer.schedule(playTask,1000,1000);
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates it. As a field
     * initialiser it is created with the activity.
     */
    private Handler mDialogHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            switch (msg.what) {
                case DIALOG_LISTEN:
                    // Close the magazine once a preview file shows up
                    if (tmpPrevFolder.exists()
                            && new File(tmpPrevFolder, Constants.TMP_PREVIEW_FILE).exists()) {
                        // The state changes before finish() so the ticks that run until onDestroy
                        // cancels the timer do not call finish again.
                        CURRENT_DIALOG = DIALOG_PAUSE;
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Parsing and displaying communication method.
     */
    public void startMagazine(HashMap<String, ArrayList<Article>> articleList, HashMap<String, ArrayList<String>> imagesPath) {
        articles = articleList;
        miniatureDirs = imagesPath;

        // Both maps need a "default" entry. A missing article list is null, and the loop in the
        // next overload would then throw a NullPointerException.
        ArrayList<Article> articles = articleList.get("default");
        ArrayList<String> miniatureFiles = imagesPath.get(Constants.DOUBLE_ORIENTATION_OTHER);

        startMagazine(articles, miniatureFiles);
    }

    /**
     * Parsing and displaying communication method.
     */
    public void startMagazine(ArrayList<Article> articles, ArrayList<String> miniatureFiles) {
        screen_size = new Point(0, 0);
        articleFragments = new ArrayList<>();
        // Fragments keep the parser's article order, and each one gets the same list of miniature
        // files.
        for (Article article : articles) {
            ArticleFragment fragment = ArticleFragment.newInstance(article, miniatureFiles);
            articleFragments.add(fragment);
        }

        startMagazine();
    }

    /**
     * Display the magazine.
     */
    public void startMagazine() {

        // The pager is built from the current articleFragments, so one of the overloads that fills
        // that list must have run first.
        viewpager_template = instantiateViewPager(articleFragments, saveStates, issueTitle);

        setContentView(viewpager_template);
        ViewPager mPager = ((ViewPager) viewpager_template.findViewById(R.id.pager));

        //This instruction causes the starting page to load
        MyFragmentStatePagerAdapter adapter = ((MyFragmentStatePagerAdapter) mPager.getAdapter());
        adapter.initializePositions(true);


    }

    @Override
    protected void onResume() {
        DeviceUtils.removeBottomBar(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped first so no tick reaches the handler during teardown.
        if (timer != null) timer.cancel();
        // Any exception from the teardown is printed and skipped. Steps after the throw point,
        // including saving the index, then do not run.
        try {
            deactivateAndDestroyItems();
        } catch (Exception e){
            e.printStackTrace();

        }
        super.onDestroy();
    }

    /**
     * Deactivate the current fragment and destroy the views of it and its direct neighbours
     */
    public void deactivateAndDestroyItems() {
        if(mPager!=null) lastIndex = mPager.getCurrentItem();
        int fragmentsInUse = 2;
        // With fragmentsInUse at 2, i runs from lastIndex - 1 to lastIndex + 1. For lastIndex 0, i
        // = -1 is skipped by the bounds test, and so is i = 1 when there is only one fragment.
        for (int i = lastIndex - (fragmentsInUse-1); i < lastIndex + fragmentsInUse; i++) {
            if (articleFragments != null && i < articleFragments.size() && i > -1) {
                ArticleFragment article = (ArticleFragment) ((MyFragmentStatePagerAdapter) mPager.getAdapter()).getItem(i);
                if(i == lastIndex){
                    // Only the page being shown is deactivated, and it is given its current scroll
                    // offset.
                    article.deactivateFragment(article.getArticleScrollView().getScrollY());
                }
                if(article.getView()!=null) mPager.getAdapter().destroyItem(mPager, i, article);
            }
        }

        ViewUtils.clearCache();

        SharedPrefUtils sharedPrefUtils = new SharedPrefUtils(this);
        // The index is stored per issue id, so reopening the same issue can start on this page.
        sharedPrefUtils.setLatestIssueIndex(issueId, lastIndex);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
