/*
 * Checks that FileCopyLauncher copies a file off the calling thread and then sends the caller's
 * message to a Handler on the main looper, both when the copy works and when the source is
 * missing. The handler stores each message's what and obj in shared fields. copyAndWait polls by
 * running the main looper until a message has arrived or about half a second has passed.
 */
package com.aldemex.apt.mobi.vserv.android.service.s.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileCopyLauncherTest {

    private final List<Integer> received = new ArrayList<Integer>();
    /**
     * Holds obj of the last message handled; the failure test expects the IOException to arrive
     * here.
     */
    private Object error;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received.add(msg.what);
            error = msg.obj;
        }
    };

    /**
     * The message's what is 7, so the tests can tell that this message was the one sent back. Each
     * of up to 50 rounds sleeps 10 ms and then idles the main looper so a message posted by the
     * copy thread gets handled. If nothing arrives, received stays empty and the size assertions
     * fail rather than hang.
     */
    private void copyAndWait(String source, File copy) throws Exception {
        new FileCopyLauncher().copyFileAsync(source, copy.getPath(), handler, handler.obtainMessage(7));
        for (int i = 0; i < 50 && received.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void copiesTheFileThenSendsTheMessage() throws Exception {
        // A relative path, so it is resolved against the test's working directory.
        File source = new File("stubs/data/files/sample.bin");
        File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "copy.bin");
        copyAndWait(source.getPath(), copy);
        assertEquals(1, received.size());
        assertEquals(7, (int) received.get(0));
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void aMissingSourceSendsTheMessageWithItsError() throws Exception {
        File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.bin");
        copyAndWait("stubs/data/files/missing.bin", copy);
        assertEquals(1, received.size());
        assertTrue(error instanceof IOException);
        // A failed copy must not leave a partial target file behind.
        assertFalse(copy.exists());
    }
}
