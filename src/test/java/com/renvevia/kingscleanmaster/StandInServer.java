package com.renvevia.kingscleanmaster;

import org.junit.rules.TemporaryFolder;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * The stand-in server on the proxy port for one test, on a data folder and a records folder of
 * its own.
 */
public class StandInServer extends TemporaryFolder {
    private Closeable server;
    File data;
    File records;

    @Override
    protected void before() throws Throwable {
        super.before();
        data = newFolder("data");
        records = newFolder("records");
        server = StubServer.start(18080, data, records);
    }

    /** Stops the server, as when the app's backend cannot be reached. */
    void stop() throws IOException {
        if (server != null) {
            server.close();
            server = null;
        }
    }

    @Override
    protected void after() {
        try {
            stop();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.after();
    }

    /** What the server recorded of this qt, one request a line. */
    String recorded(String qt) throws Exception {
        File file = new File(records, qt + ".jsonl");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Waits for a request of this qt to arrive. */
    boolean arrived(String qt) throws Exception {
        return AppStart.waitFor(() -> !recorded(qt).isEmpty());
    }
}
