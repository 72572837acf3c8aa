/*
 * Fetches a profile feed as JSON in the background and keeps a copy in the external cache folder
 * for offline use. The network reply is used when there is one; otherwise the cached file is read.
 * The posts built by JSONParser.parseFullJSON go to a JSONParserListener on the main thread.
 */
package com.quavomex.lacateespaiculturalfigueres.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.quavomex.lacateespaiculturalfigueres.classes.FeedInput;
import com.quavomex.lacateespaiculturalfigueres.classes.PostCall;

import java.io.File;
import java.util.ArrayList;

public class InstagramFeedJSONParserAsyncTask extends AsyncTask<String, String, String> {
    private Context mainActivity;
    ArrayList<FeedInput> feedInputList;
    JSONParserListener municipiCodiCallback;

    public InstagramFeedJSONParserAsyncTask(Context mainActivity, JSONParserListener municipiCodiCallback){
        this.mainActivity = mainActivity;
        this.municipiCodiCallback = municipiCodiCallback;
    }

    @Override
    protected String doInBackground(String... params) {

        File municipisFile = null;

        // If the external cache folder is unavailable, the exception is printed and municipisFile
        // stays null, which is why the cache read below has its own try.
        try {
            municipisFile = new File(mainActivity.getExternalCacheDir().getPath(), "insatgram_Feed_json.txt");
        } catch (Exception e){
            e.printStackTrace();
        }

        String postUrl = params[0];

        TXTManager txtManager = new TXTManager();
        String municipis_string = null;

        if(PostCall.isNetworkAvailable(mainActivity)){
            municipis_string = PostCall.performPostCall(postUrl , "GET" , null);
            txtManager.writeToFileAsync(municipis_string, municipisFile);
        }

        if(municipis_string == null) {
            try {
                municipis_string = txtManager.readFromFile(new File(municipisFile.getPath()));
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        parse(municipis_string);

        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        municipiCodiCallback.receiveJSONParser(feedInputList);
    }

    public void parse(String JsonIn){

        // parseFullJSON catches only JSONException, so this catch covers failures such as a
        // non-numeric timestamp and leaves the empty list set just before.
        feedInputList = new ArrayList<>();

        try {
            feedInputList = JSONParser.parseFullJSON(JsonIn);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface JSONParserListener {
        void receiveJSONParser(ArrayList<FeedInput> feedInputs);
    }

}
