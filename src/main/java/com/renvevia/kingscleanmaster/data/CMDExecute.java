/*
 * Starts a program, optionally in a given folder, and returns all it printed as one string once it
 * has finished.
 */
package com.renvevia.kingscleanmaster.data;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a command and returns what it printed (standard output and error together).
 */
public class CMDExecute {

    /**
     * @param cmd the program and its arguments
     * @param workdirectory the folder it runs in; one that does not exist leaves the current one
     */
    public synchronized String run(String[] cmd, String workdirectory) throws IOException {
        // Errors are merged into the output, so one loop drains both streams and the program
        // cannot stall on an unread error pipe.
        ProcessBuilder builder = new ProcessBuilder(cmd).redirectErrorStream(true);
        // A null path or one that is not a folder leaves the caller's working directory.
        if (workdirectory != null && new File(workdirectory).isDirectory()) {
            builder.directory(new File(workdirectory));
        }
        Process process = builder.start();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the output already read is still returned.
            Thread.currentThread().interrupt();
        }
        // toString decodes with the platform's default charset.
        return out.toString();
    }
}
