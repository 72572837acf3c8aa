/*
 * Loads the magazine list in the background. It POSTs form fields to the API URL, caches the reply
 * in a file, reads that file back when nothing was fetched, and parses the text with
 * XmlParser.parse into Magazine objects. downloadMagazines builds the request map on the main
 * thread, carries the target URL under post_url, and starts the task. onPostExecute passes the
 * list to the starting activity if it is a MainActivity or a MenuActivity.
 */
package com.quavomex.lacateespaiculturalfigueres.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.activities.MainActivity;
import com.quavomex.lacateespaiculturalfigueres.activities.MenuActivity;
import com.quavomex.lacateespaiculturalfigueres.classes.Magazine;
import com.quavomex.lacateespaiculturalfigueres.classes.PostCall;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class LoadNewsstandData extends AsyncTask<HashMap<String, String>, Void, ArrayList<Magazine>> {

    private Context mainActivity;

    public LoadNewsstandData(Context mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    protected ArrayList<Magazine> doInBackground(HashMap<String, String>... params) {

        File cacheFile = new File(mainActivity.getExternalCacheDir().getPath(), "xml_file.txt");
        String booksTmp = null;
        ArrayList<Magazine> booksLocal;

        // The URL travels in the same map as the form fields and is removed from it in place
        // before the map is sent as the POST body.
        String postUrl = params[0].get("post_url");
        params[0].remove("post_url");
        TXTManager txtManager = new TXTManager();

        if(PostCall.isNetworkAvailable(mainActivity)){
            booksTmp = PostCall.performPostCall(postUrl , "POST" , params[0]);
            txtManager.writeToFileAsync(booksTmp, cacheFile);
        }

        // With no network or no reply text, the last cached response is parsed instead.
        if(booksTmp == null) {
           booksTmp = txtManager.readFromFile(new File(cacheFile.getPath()));
        }

        System.out.println(booksTmp);
        try {
            booksLocal = XmlParser.parse(booksTmp, AppUtilities.getIsSingleIssue(mainActivity));

        } catch (XmlPullParserException | IOException e){
            // A parse failure gives the activity an empty list rather than null.
            booksLocal = new ArrayList<>();
        }

        return booksLocal;
    }

    @Override
    protected void onPostExecute(ArrayList<Magazine> magazines) {
        super.onPostExecute(magazines);
        // A Context of any other type receives nothing.
        if (mainActivity instanceof MainActivity) {
            ((MainActivity) mainActivity).startNewsstand(magazines);
        } else if (mainActivity instanceof MenuActivity) {
            ((MenuActivity) mainActivity).showSingleIssueFromMagazine(magazines);
        }
    }

    public static void downloadMagazines(final Activity activity) {
        // Rellena los parámetros en el hilo principal
        HashMap<String, String> hashPost = new HashMap<String, String>();
        hashPost.put("tk", activity.getResources().getString(R.string.token));
        // rt is 1 on high-resolution devices and 0 otherwise.
        hashPost.put("rt", (DeviceUtils.hasHighResolution(activity) ? "1" : "0") );
        hashPost.put("model", AppUtilities.getDevice(activity));

        hashPost.put("post_url", activity.getResources().getString(R.string.api_url));

        // Lanzar newsstand
        LoadNewsstandData nsl = new LoadNewsstandData(activity);
        try  {
            // The caller goes on at once; onPostExecute is delivered later through the main
            // thread's queue.
            nsl.execute(hashPost);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
