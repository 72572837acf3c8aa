/*
 * Downloads one issue file from its URL into the issue's folder, shows progress, and reports the
 * outcome to the calling activity. onCreate checks connectivity and, when the device is not on
 * Wi-Fi, asks the user before going on. startDownloadIssue works out the target path and starts
 * DownloadFileAsync unless the preferences already mark the issue as downloaded. The background
 * task checks free space, then copies the response in 1 KB chunks until the end of the stream or
 * until the shared volatile interrupt flag is set. Outcomes go through finishActivity, which
 * returns the issue and a numeric cause.
 */
package com.quavomex.lacateespaiculturalfigueres.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.classes.Issue;
import com.quavomex.lacateespaiculturalfigueres.classes.PostCall;
import com.quavomex.lacateespaiculturalfigueres.utils.DeviceUtils;
import com.quavomex.lacateespaiculturalfigueres.utils.FileUtils;
import com.quavomex.lacateespaiculturalfigueres.utils.SharedPrefUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Class to retrieve the content of the server and write it to the disk.
 */
public class DownloadActivity extends Activity {

    /**
     * Causes sent back in the result: 1 for no network, 2 for a declined dialog, a user cancel or
     * a failed download, and 3 for too little free space. The one-argument finishActivity sends 0.
     */
    public static int CAUSE_NO_INTERNET = 1;
    public static int CAUSE_DOWNLOAD_CANCELLED = 2;
    public static int NO_SPACE_DOWNLOAD_CANCELLED = 3;

    private ProgressDialog progressDialog;
    /**
     * Set on the UI thread by the cancel button and read by the background copy loop, so it is
     * volatile. The failure paths also set it, which tells onPostExecute not to record the issue
     * as downloaded.
     */
    private volatile boolean interrupt = false;
    private String saveFileName;
    private String saveFolderName;
    private String saveUnzippedFolderName;
    private Issue issue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.removeBottomBar(this);

        // The intent must carry a Parcelable "issue" and the two folder-name extras. If
        // getExtras() returns null, the next line throws.
        issue = getIntent().getParcelableExtra("issue");

        saveFolderName = (String) getIntent().getExtras().get("saveFolderName");
        saveUnzippedFolderName = (String) getIntent().getExtras().get("saveUnzippedFolderName");
        FileUtils.createFolder(new File(saveUnzippedFolderName));


        // With no network the activity ends at once with cause 1. On Wi-Fi the download starts
        // straight away. Otherwise a dialog lets the user go on or cancel with cause 2.
        if (PostCall.isNetworkAvailable(this)) {
            if (PostCall.isWifiEnabled(this)) {
                startDownloadIssue(issue);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme).setTitle(getResources().getString(R.string.warning))
                        .setMessage(getResources().getString(R.string.no_wifi_message));
                builder.setPositiveButton(getResources().getString(R.string.ok_dialog), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownloadIssue(issue);
                    }
                })
                        .setNegativeButton(getResources().getString(R.string.cancel_dialog), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finishActivity(false, CAUSE_DOWNLOAD_CANCELLED);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();

            }

        } else {
            finishActivity(false, CAUSE_NO_INTERNET);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void startDownloadIssue(Issue issue) {
        String downloadPath = issue.url;
        File saveFolder = new File(issue.getIssueFolderPath(this));
        FileUtils.createFolder(saveFolder);   //Make sure the folder exists

        // The file name is the last "/" segment of the URL, for example ".../issues/n7.zip" gives
        // "n7.zip". split drops trailing empty strings, so "a/b/" gives "b", and any query string
        // is kept in the name.
        String fileName = downloadPath.split("/")[downloadPath.split("/").length - 1];
        saveFileName = new File(saveFolder.getPath(), fileName).getPath();

        SharedPrefUtils sharedPrefUtils = new SharedPrefUtils(this);
        sharedPrefUtils.removeIssueFromSharedPreferences(issue);

        // An issue the preferences report as downloaded ends the activity with success and no
        // download.
        if(!sharedPrefUtils.isIssueDownloaded(issue)) {
            new DownloadFileAsync().execute(downloadPath, saveFileName, saveFolderName);
        } else{
            finishActivity(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With RESULT_OK, the Boolean "result" extra decides success. If that extra is absent,
        // unboxing the null throws.
        if(requestCode == 1){
            if(resultCode == RESULT_OK){
                finishActivity((Boolean) data.getExtras().get("result"));
            }
            if (resultCode == RESULT_CANCELED){
                finishActivity(false);
            }
        }
    }

    /**
     * Replaces the process-wide default socket factory for HttpsURLConnections opened after the
     * call. It runs at the start of every download task. On an exception the trace is printed and
     * the previous default stays in place.
     */
    public static void trustAllHosts() {
        try {
            // Install a TLS socket factory backed by the platform's default trust managers
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null,
                    new SecureRandom());

            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
                    .getSocketFactory());

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Requires more than 2.5 times the download size in free megabytes. For a 40 MB file, 100 MB
     * free returns false and 101 MB free returns true.
     */
    public boolean hasEnoughSpace (float size){
        System.out.println("Disk free space : " + String.valueOf(megabytesAvailable()));
        System.out.println("Zip space : " + String.valueOf(size));

        float freeSpace = megabytesAvailable();
        if (freeSpace > size * 2.5){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Free space on the data partition in whole megabytes. The long division truncates before the
     * conversion to float, so 500,000 blocks of 4096 bytes (2,048,000,000 bytes) gives 1953.0, not
     * 1953.125.
     */
    public static float megabytesAvailable () {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return (availableBlocks * blockSize) / (1024 * 1024);
    }

    /**
     * Runs the copy off the UI thread. The three string parameters are the URL, the target file
     * path and the folder name, in that order.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(DownloadActivity.this);
            progressDialog.setTitle(getResources().getString(R.string.downloading_file_title));
            progressDialog.setIcon(R.mipmap.ic_launcher);
            progressDialog.setMessage(getResources().getString(R.string.downloading_file_message));
            progressDialog.setIndeterminate(false);
            // The maximum stays 0 until doInBackground learns the content length.
            progressDialog.setMax(0);
            progressDialog.setProgressNumberFormat("%1d MB / %2d MB");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            // Cancelling sets interrupt so the loop stops at its next check, and it ends the
            // activity with cause 2 at once, without waiting for the task.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel_dialog), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    interrupt = true;
                    finishActivity(false, CAUSE_DOWNLOAD_CANCELLED);
                    progressDialog.cancel();
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... aurl) {
            trustAllHosts();
            try {
                URL url = new URL(aurl[0]);
                saveFileName = aurl[1];
                saveFolderName = aurl[2];

                File file = new File(saveFileName);

                // This connection serves only to read the length before the space check. The
                // 7-second limit applies to its connect step.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setConnectTimeout(7000);
                conn.connect();

                // getContentLength returns -1 when the server sends no length. The size then
                // becomes slightly negative, so the space check passes whenever free space is zero
                // or more, and the progress maximum is 0.
                int length = conn.getContentLength();

                // Without room nothing is fetched or written.
                if (!DownloadActivity.this.hasEnoughSpace(length / (1024f * 1024f))){
                    interrupt = true;
                    finishActivity(false, NO_SPACE_DOWNLOAD_CANCELLED);
                    progressDialog.cancel();
                    return null;
                }

                // The maximum is in whole megabytes, so a file under 1 MB gets 0.
                progressDialog.setMax((int)(length/(1024f*1024f)));

                // url.openStream() opens a second request for the body, separate from conn.
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(file.getPath());

                byte data[] = new byte[1024];

                long total = 0;
                int count;

                // read runs before interrupt is tested, so after a cancel the chunk just read is
                // dropped and is not written.
                while (((count = input.read(data)) != -1) && !interrupt) {
                    total += count;
                    // Progress is in whole megabytes: after 5,500,000 bytes it shows 5.
                    progressDialog.setProgress((int) (total / (1024 * 1024f)));
                    output.write(data, 0, count);
                }

                // The streams are closed only on this normal path. An exception thrown during the
                // copy goes to the catch blocks with them still open.
                output.flush();
                output.close();
                input.close();

            } catch (java.net.SocketTimeoutException e) {
                e.printStackTrace();
                interrupt = true;
                finishActivity(false, CAUSE_DOWNLOAD_CANCELLED);
                progressDialog.cancel();

            } catch ( ProtocolException e) {
                e.printStackTrace();
                interrupt = true;
                finishActivity(false, CAUSE_DOWNLOAD_CANCELLED);
                progressDialog.cancel();

            } catch (Exception e) {
                e.printStackTrace();
                interrupt = true;
                finishActivity(false, CAUSE_DOWNLOAD_CANCELLED);
                progressDialog.cancel();
            }
            return null;
        }

        /**
         * Method to update the progress bar, can be deactivated
         *
         * @param values the progress values, the first one is used
         */
        @Override
        protected void onProgressUpdate(String... values) {
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

        /**
         * Method executed after finishing the download
         *
         * @param unused leftover
         */
        @Override
        protected void onPostExecute(String unused) {
            // A dialog already cancelled is no longer showing, so in that case the field keeps its
            // reference.
            if (progressDialog.isShowing()) {
                progressDialog.hide();
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Only an uninterrupted copy records the issue in the preferences and reports success.
            if (!interrupt) {
                SharedPrefUtils prefUtils = new SharedPrefUtils(DownloadActivity.this);
                prefUtils.addIssueToPreference(DownloadActivity.this, issue);
                finishActivity(true);
            }else if (!isFinishing()) {
                // A cancel that already finished (no space) keeps its own cause.
                finishActivity(false);
            }

        }

        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * The result bundle carries the issue under "issue" and the cause under "cause". true maps to
     * RESULT_OK and false to RESULT_CANCELED before the activity finishes.
     */
    public void finishActivity(boolean result, int cause){
        Intent finishedTransferResult = new Intent();

        Bundle bundle = new Bundle();
        bundle.putParcelable("issue", issue);
        bundle.putInt("cause", cause);
        finishedTransferResult.putExtras(bundle);

        setResult(result?RESULT_OK:RESULT_CANCELED, finishedTransferResult);
        finish();
    }

    public void finishActivity(boolean result){
        finishActivity(result, 0);
    }

    @Override
    protected void onResume() {
        DeviceUtils.removeBottomBar(this);
        super.onResume();
    }

}
