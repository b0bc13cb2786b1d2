package com.galrarel.galrarel.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * JSON text kept in the app's files folder, one file a name: files/folderName/fileName.
 */
public class ReadWriteJsonFileUtils {

    private Context context;

    public ReadWriteJsonFileUtils(Context context) {
        this.context = context;
    }

    /**
     * Returns the text of files/folderName/fileName, or null when there is no such file or it
     * cannot be read.
     */
    public String readJsonFileData(String folderName, String fileName) {
        File file = new File(new File(context.getFilesDir(), folderName), fileName);
        if (!file.exists()) {
            return null;
        }

        StringBuilder text = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
            return text.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
