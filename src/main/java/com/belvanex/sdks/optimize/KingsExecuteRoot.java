/*
 * Starts a shell, su for root or sh otherwise, writes one command followed by exit to its input,
 * reads all its output with errors merged in, and waits for it to end. Failures are never thrown.
 * A nonzero exit appends FAILURE and the exit code, and an exception returns FAILURE with its
 * message, so callers search the text for FAILURE.
 */
package com.belvanex.sdks.optimize;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs shell commands, as root through su or as the app itself through sh. runCommand returns
 * what the command printed; on failure the text holds "EOF:" followed by the reason.
 */
public class KingsExecuteRoot {
    public static final String FAILURE = "EOF:";
    private static final String TAG = "KingsExecuteRoot";

    private final boolean mAsRoot;

    private KingsExecuteRoot(boolean asRoot) {
        mAsRoot = asRoot;
    }

    public static KingsExecuteRoot getExecuteRoot(boolean asRoot) {
        // Builds a new instance on every call; it holds nothing but the root flag.
        return new KingsExecuteRoot(asRoot);
    }

    public String runCommand(String command) {
        try {
            Process process = new ProcessBuilder(mAsRoot ? "su" : "sh").redirectErrorStream(true).start();
            OutputStream in = process.getOutputStream();
            // The trailing exit ends the shell after the command, so the read loop below reaches
            // end of stream.
            in.write((command + "\nexit\n").getBytes("UTF-8"));
            in.flush();
            in.close();
            InputStream out = process.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // Output is read to the end before waitFor, so a command that prints a lot cannot
            // block on a full pipe.
            while ((count = out.read(buffer)) != -1) {
                text.write(buffer, 0, count);
            }
            out.close();
            int exit = process.waitFor();
            String output = text.toString("UTF-8");
            if (exit != 0) {
                // Example: the output "x\n" with exit code 1 returns "x\nEOF: exit 1".
                return output + FAILURE + " exit " + exit;
            }
            return output;
        } catch (Exception e) {
            KgLog.d(TAG, "cannot run " + command + ": " + e);
            return FAILURE + " " + e.getMessage();
        }
    }
}
