package com.quavomex.lacateespaiculturalfigueres.expansionfilesutils;

import android.content.Context;
import android.os.Environment;

import com.quavomex.lacateespaiculturalfigueres.utils.AppUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ExpansionFilesUtils {
    private static final String EXP_PATH = "/Android/obb/";

    /**
     * Name follows the OBB expansion-file pattern "main.<versionCode>.<packageName>", so each app
     * version code maps to its own folder name.
     */
    private static String getSingleIssueName(Context context){
        return "main." + AppUtilities.getAppVersionCode(context) + "." + context.getPackageName();
    }

    public static File getSingleIssueZip(Context context){
        return new File(Environment.getExternalStorageDirectory().toString() + "/ButtonSingleIssues/" + getSingleIssueName(context) + "/");
    }

    public static File getUnzippedFolder(Context context){
        return new File(Environment.getExternalStorageDirectory().toString() + "/ButtonSingleIssues/" + getSingleIssueName(context) + "/");
    }

    /**
     * True when the versioned folder has entries but its name is absent from the parent's listing.
     * File.list() returns null for a missing path or non-directory, so a missing folder answers false.
     */
    public static boolean latestVersionOfExtensionFileIsNotUnzipped(Context context){
        return (getUnzippedFolder(context).isDirectory() && (getUnzippedFolder(context).list().length > 0) && !(new ArrayList<>(Arrays.asList(getUnzippedFolder(context).getParentFile().list()))).contains(getSingleIssueName(context)));
    }

    public static boolean latestVersionOfExtensionFileIsUnzipped(Context context){
        return (getUnzippedFolder(context).isDirectory() && (getUnzippedFolder(context).list().length > 0));
    }

    /**
     * Returns the first sibling whose name differs from the current one. Order follows
     * File.list(), which has no fixed order, so with several siblings any one may come back. Null
     * when the current folder is the only entry, or when the parent folder is missing.
     */
    public static File getPreviousVersionFolder(Context context){
        if (!getUnzippedFolder(context).getParentFile().isDirectory())
            return null;
        ArrayList<String> list = new ArrayList<>(Arrays.asList(getUnzippedFolder(context).getParentFile().list()));
        for (String folderName : list){
            if(!folderName.equals(getSingleIssueName(context))){
                return new File(getUnzippedFolder(context).getParent() + "/" + folderName);
            }
        }
        return null;
    }
}
