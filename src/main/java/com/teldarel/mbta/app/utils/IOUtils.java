/*
 * Reads a text file from the app's private storage into a single string.
 */
package com.teldarel.mbta.app.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class IOUtils {

    public static String getStringFromFile(File file, Context context) throws IOException {
        StringBuilder returnString = new StringBuilder("");
        FileInputStream fIn = null;
        InputStreamReader isr = null;

        // Only the file's name is used, so any directory in the File is ignored.
        fIn = context.openFileInput(file.getName());
        isr = new InputStreamReader(fIn);
        BufferedReader input = new BufferedReader(isr);
        String line = "";
        // readLine strips line breaks, so the lines are joined with nothing between them.
        while ((line = input.readLine()) != null) {
            returnString.append(line);
        }
        isr.close();
        return returnString.toString();
    }
}
