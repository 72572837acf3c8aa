/*
 * Collects file helpers: folder checks and creation, extension and path handling, URL decoding, a
 * web-link test, writing a text file, and background deletion. Deletion goes through the inner
 * DeleteFile task. It uses the context held by FileUtils to show a progress dialog the user cannot
 * dismiss, removes the tree depth-first on a worker thread, then closes the dialog and calls
 * OnFileDeleted when one was given.
 */
package com.quavomex.lacateespaiculturalfigueres.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.quavomex.lacateespaiculturalfigueres.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

public class FileUtils {

    Context context;

    public interface OnFileDeleted{
        public void fileDeletedSuccessfully();
    }

    public FileUtils(Context context){
        this.context = context;
    }

    public static void createFolder(File folderObj) {
        // if folder exists, nothing is done
        if (folderObj.exists()) return;
        // create folder
        folderObj.mkdirs();
    }

    // Traducteix una extencio en una String legible per la interfase
    static public String getExtension(File file) {
        // Si es un directori, mostra "other"
        if (file.isDirectory()) return "other";

        // Si no retorna l'ultim split. ex: "abcd.ico" retorna "ico" i  "abcd.png" retorna "png"
        return file.getName().split("\\.")[file.getName().split("\\.").length-1];
    }

    public static boolean checkFolderExists(File destinationFolder) {
        if (destinationFolder.exists()) return true;
        return false;

    }

    /**
     * Returns at once; the tree is removed on a worker thread behind a progress dialog, and no
     * callback runs.
     */
    public void deleteFiles(File fileOrDirectory){
        AsyncTask deleteFiles = new FileUtils.DeleteFile(fileOrDirectory).execute();
    }

    /**
     * As above, but onFileDeleted runs on the main thread once deletion has finished, and the
     * dialog shows a cleanup title and message.
     */
    public void deleteFiles(File fileOrDirectory, OnFileDeleted onFileDeleted){
        AsyncTask deleteFiles = new FileUtils.DeleteFile(fileOrDirectory, onFileDeleted).execute();
    }

    /**
     * Decodes twice, once inside replacer and again here, so %2520 ends as a single space; returns
     * null if the second decode throws.
     */
    public static String decodeURL(String stringUrl){
        String output = null;

        try {
            output = URLDecoder.decode(replacer(stringUrl),"utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Escapes each % not followed by two hex digits as %25 and each + as %2B before decoding, so a
     * stray percent does not throw and a plus is not turned into a space: a+b%z becomes a%2Bb%25z
     * and decodes back to a+b%z. On an exception the string is returned as far as it got.
     */
    public static String replacer(String output){

        try {
            output = output.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            output = output.replaceAll("\\+", "%2B");
            output = URLDecoder.decode(output,"utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return output;

    }


    public static final String URL_REGEX = "^((https?|ftp)://|(www|ftp)\\.)";

    public static boolean isWebUrl(String url) {
        return Pattern.compile(URL_REGEX).matcher(url).find();
    }

    /**
     * True for any path that is neither a regular file nor a directory, including one that does
     * not exist.
     */
    public static boolean isLink(File fileOrDirectory){
        if(fileOrDirectory.isFile())
            return false;
        else if (fileOrDirectory.isDirectory())
            return false;
        else
            return true;
    }

    /**
     * Drops the extension of the file name, for example "/sdcard/my.docs/book.pdf" becomes
     * "/sdcard/my.docs/book". Dots in the parent folders stay. A name without a dot is returned
     * unchanged.
     */
    public static File getPathWithoutExtension(File file){

        String name = file.getName();
        int dot = name.lastIndexOf('.');

        // dot > 0 keeps a name whose only dot is its first character, such as .nomedia, whole.
        if(dot > 0)
            return new File(file.getParent(), name.substring(0, dot));
        else
            return file;
    }

    /**
     * sFileName names the folder, created with its parents if absent, and filename names the file
     * inside it; FileWriter replaces any earlier content, and an IOException is only printed.
     */
    public static void generateNoteOnSD(Context context, String sFileName, String filename, String sBody){
        try
        {
            File root = new File( sFileName);
            if (!root.exists()) {
                root.mkdirs();
            }

            File gpxfile = new File(root, filename);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(sBody);
            writer.flush();
            writer.close();

        }
        catch(IOException e)
        {
            e.printStackTrace();

        }
    }

    public class DeleteFile extends AsyncTask<Void, Void, String> {

        File fileOrDirectory;
        OnFileDeleted onFileDel;

        public DeleteFile(File fileOrDirectory){
            this.fileOrDirectory = fileOrDirectory;
        }

        public DeleteFile(File fileOrDirectory, OnFileDeleted onFileDeleted){
            this.fileOrDirectory = fileOrDirectory;
            this.onFileDel = onFileDeleted;
        }

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            if (onFileDel != null){
                progressDialog.setTitle("Optimizing");
                progressDialog.setMessage("Removing uselessFiles.. Please wait");
            }
            else
                progressDialog.setMessage(context.getResources().getString(R.string.deleting_file_message));
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // onPostExecute closes the dialog when deletion is done.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            deleteRecursive(fileOrDirectory);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressDialog.cancel();

            if (onFileDel != null){
                onFileDel.fileDeletedSuccessfully();
            }
        }

        /**
         * Deletes children before their parent because File.delete removes only empty directories;
         * listFiles gives null for a plain file or on an I/O error, and then only the path itself
         * is deleted.
         */
        public void deleteRecursive(File fileOrDirectory) {
            File[] children = fileOrDirectory.listFiles();
            if (fileOrDirectory.isDirectory() && children != null)
                for (File child : children)
                    deleteRecursive(child);

            fileOrDirectory.delete();
        }
    }

}
