package com.quavomex.lacateespaiculturalfigueres.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves a loaded image into a cache file in the background, as PNG for a .png file and as JPEG
 * otherwise. The folder is created if missing.
 */
public class SaveImage extends AsyncTask<Void, Void, Void> {

    private Bitmap bitmap;
    private File file;

    public SaveImage(Bitmap bitmap, File file) {
        this.bitmap = bitmap;
        this.file = file;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        FileUtils.createFolder(file.getParentFile());
        try {
            FileOutputStream out = new FileOutputStream(file);
            boolean png = "png".equalsIgnoreCase(FileUtils.getExtension(file));
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
