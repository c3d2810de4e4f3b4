// Stand-in for the cogcomp core library's LineIO: a small working replacement written for this project.
package edu.illinois.cs.cogcomp.core.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class LineIO {

    /** Reads a text file into its lines. */
    public static ArrayList<String> read(String fname) throws IOException {
        ArrayList<String> lines = new ArrayList<String>();
        BufferedReader br = new BufferedReader(new FileReader(fname));
        String line;
        while ((line = br.readLine()) != null) {
            lines.add(line);
        }
        br.close();
        return lines;
    }
}
