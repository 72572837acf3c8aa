package com.quavomex.lacateespaiculturalfigueres.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Text cache files (the newsstand answer, the feeds).
 */
public class TXTManager {

    /**
     * Writes on a background thread. A null content, the answer of a failed request, leaves the
     * cached file as it is.
     */
    public void writeToFileAsync(final String content, final File file) {
        if (content == null) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                    writer.write(content);
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The whole file, or "" when it cannot be read.
     */
    public String readFromFile(File file) {
        StringBuilder content = new StringBuilder();
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                content.append(buffer, 0, count);
            }
            reader.close();
        } catch (Exception e) {
            return "";
        }
        return content.toString();
    }
}
