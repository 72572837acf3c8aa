/*
 * Shared constant values: file and folder names for document previews and unzipping, intent extra
 * keys, orientation keys for the parsed magazine maps, HTTP method names, feed type codes and a
 * switch for miniatures. The classes read them directly, so changing a key string breaks every
 * sender or receiver of that extra.
 */
package com.quavomex.lacateespaiculturalfigueres;

/**
 * Class to hold the constant variables
 */
public class Constants {

    /**
     * InterpreterActivity resolves PREVIEW_FOLDER under external storage and watches it for
     * TMP_PREVIEW_FILE.
     */
    public static final String TMP_PREVIEW_ZIP_NAME = "tmpPreview.zip";
    public static final String PREVIEW_FOLDER = "Documents/ButtonPreview";
    public static final String TMP_PREVIEW_FILE = "previewFile.txt";

    public static final String INTENT_KEY_URL = "url";
    public static final String INTENT_KEY_ISSUE_TITLE = "issueTitle";
    public static final String INTENT_KEY_ISSUE_ID = "issue_id";
    public static final String INTENT_KEY_IS_HORIZONTAL = "isHorizontal";
    public static final String INTENT_KEY_SUMMARY_PAGE = "SummaryPage";
    public static final String INTENT_KEY_LATEST_INDEX = "latestIndex";

    public static final String UNZIPPED_INDICATOR_FILE_NAME = "info.txt";
    public static final String MINIATURE_SERIALIZE = "miniature_serialize";
    public static final String INTENT_KEY_MINIATURES_DIRS = "miniatureDirs";
    public static final String INTENT_KEY_MINIATURES_DIRS_BOTH = "miniatureDirsBoth";

    /**
     * InterpreterActivity uses this as the request code when it handles the picked overview page.
     */
    public static final int INTENT_KEY_OVERVIEW_RESULT = 0;
    public static final String INTENT_KEY_ARTICLES = "articles";
    /**
     * Equals the "default" key that InterpreterActivity uses to read both the article map and the
     * image map.
     */
    public static final String DOUBLE_ORIENTATION_OTHER = "default";
    public static final String DOUBLE_ORIENTATION_PORTRAIT = "P";
    public static final String DOUBLE_ORIENTATION_LANDSCAPE = "L";

    public static final String CALL_TYPE_POST = "POST";
    public static final String CALL_TYPE_GET = "GET";

    public static final Boolean MINIATURES_ENABLED = false;    // Switches miniatures on and off

    public static final int FEED_INPUT = 0;
    public static final int FEED_RSS = 1;
    public static final int FEED_INSTAGRAM = 2;
    public static final int FEED_YOUTUBE = 3;

    /**
     * Names of entries that macOS adds to archives and folders.
     */
    public static final String MAC_OSX_FOLDER = "__MACOSX";
    public static final String MAC_DS_STORE_FOLDER = ".DS_Store";

    public static final int SHIFT_VALUE = 99999;

}
