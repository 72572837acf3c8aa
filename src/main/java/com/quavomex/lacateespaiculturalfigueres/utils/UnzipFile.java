/*
 * Runs as a short-lived Activity started for a result. onCreate reads the issue, zip path and
 * target folder from the Intent and starts an AsyncTask. The task extracts the entries on a
 * background thread and publishes a running count to a progress dialog on the UI thread. When it
 * ends, finishUnzip packs the outcome into the result Intent and finishes the activity; subclasses
 * override finishUnzip to do work before the result is returned.
 */
package com.quavomex.lacateespaiculturalfigueres.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.quavomex.lacateespaiculturalfigueres.Constants;
import com.quavomex.lacateespaiculturalfigueres.R;
import com.quavomex.lacateespaiculturalfigueres.classes.Issue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts the zip "zipFileName" into "saveUnzippedFolderName" behind a progress dialog, leaving
 * out the __MACOSX and .DS_Store entries, and deletes the zip once it is extracted. The result
 * always carries "result" (whether it worked) and "issue".
 */
public class UnzipFile extends Activity {

    private ProgressDialog progressDialog;
    private Issue issue;
    private String zipFileName;
    private String saveUnzippedFolderName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.removeBottomBar(this);

        // The issue is never read here; it is only handed back in the result Intent.
        issue = getIntent().getParcelableExtra("issue");
        zipFileName = getIntent().getStringExtra("zipFileName");
        saveUnzippedFolderName = getIntent().getStringExtra("saveUnzippedFolderName");

        new UnzipAsync().execute();
    }

    /**
     * The Boolean result is true only when every entry was processed without an exception.
     */
    class UnzipAsync extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(UnzipFile.this);
            progressDialog.setTitle(getResources().getString(R.string.install));
            progressDialog.setIcon(R.mipmap.ic_launcher);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                ZipFile zip = new ZipFile(zipFileName);
                File target = new File(saveUnzippedFolderName);
                FileUtils.createFolder(target);
                // The maximum is the total entry count, skipped entries included, because the
                // count is raised before the skip check. For example, a zip with 10 entries of
                // which 3 are skipped still ends at 10 of 10.
                progressDialog.setMax(zip.size());

                int count = 0;
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    publishProgress(++count);

                    // Splitting on "/" matches whole path segments, so an entry is skipped when
                    // any folder in its path, or the file name itself, equals one of the
                    // constants.
                    List<String> parts = Arrays.asList(entry.getName().split("/"));
                    if (parts.contains(Constants.MAC_OSX_FOLDER) || parts.contains(Constants.MAC_DS_STORE_FOLDER))
                        continue;

                    // Entry names are resolved as given, relative to the target folder.
                    File file = new File(target, entry.getName());
                    if (entry.isDirectory()) {
                        FileUtils.createFolder(file);
                        continue;
                    }
                    // Parent folders are created here as well, because a file entry can arrive
                    // before its directory entry or without one.
                    FileUtils.createFolder(file.getParentFile());

                    InputStream input = zip.getInputStream(entry);
                    OutputStream output = new FileOutputStream(file);
                    byte[] data = new byte[8192];
                    int read;
                    while ((read = input.read(data)) != -1) {
                        output.write(data, 0, read);
                    }
                    output.close();
                    input.close();
                }
                zip.close();

                // This is reached only after every entry has been copied, so a failure keeps the
                // zip. The boolean returned by delete is ignored, so the result is still true if
                // the zip stays on disk.
                new File(zipFileName).delete();
                return true;

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the 1-based number of the entry just started.
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            finishUnzip(result);
        }
    }

    protected void finishUnzip(boolean result) {
        Intent finishedUnzipResult = new Intent();

        Bundle bundle = new Bundle();
        bundle.putParcelable("issue", issue);
        bundle.putBoolean("result", result);
        finishedUnzipResult.putExtras(bundle);

        // On failure the result code is RESULT_CANCELED, but the extras with the issue and result
        // are still attached.
        setResult(result ? RESULT_OK : RESULT_CANCELED, finishedUnzipResult);
        finish();
    }

    @Override
    protected void onResume() {
        // Applied again on every resume, not only in onCreate.
        DeviceUtils.removeBottomBar(this);
        super.onResume();
    }
}
