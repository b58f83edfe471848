/*
 * Exercises DownloadTask and DownloadManager against the test server: a full download, a resume
 * from a partial temp file, reloading an unfinished database row, a host that always fails, and a
 * cancel. Listeners receive status changes on the download thread, so the tests poll or wait on
 * latches instead of asserting right after start(). restartProcess drops the manager singleton, so
 * each test, and the reload case in particular, sees a manager rebuilt from the database.
 */
package com.aldemex.apt.mobi.vserv.android.service.s.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.aldemex.apt.mobi.vserv.android.service.TestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    private Context context;
    private byte[] served;
    private File dir;

    /** Records states and the bytes read. */
    static class Recorder implements ProgressListener {
        /**
         * Callbacks arrive on the download thread while the test reads from its own, so every
         * access goes through the Recorder's lock.
         */
        final List<Integer> states = new ArrayList<Integer>();
        long bytes;
        final CountDownLatch firstBytes = new CountDownLatch(1);

        @Override
        public synchronized void onBytesRead(DownloadTask task, long length) {
            bytes += length;
            // The latch opens on the first chunk, letting a test act while the transfer is still
            // in progress.
            firstBytes.countDown();
        }

        @Override
        public synchronized void onStatusChanged(DownloadTask task, int status) {
            states.add(status);
        }

        synchronized List<Integer> states() {
            // Returns a copy, so polling never iterates the list while the download thread appends
            // to it.
            return new ArrayList<Integer>(states);
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        served = Files.readAllBytes(new File("stubs/data/files/sample.bin").toPath());
        dir = context.getFilesDir();
        // Resetting here keeps a manager from an earlier test, and its tasks, out of this one.
        restartProcess();
    }

    /** Drops the manager singleton, as a new process would start without it. */
    private void restartProcess() throws Exception {
        Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the private static field makes the next getInstance build a new manager, which
        // loads the stored rows.
        instance.set(null, null);
        DownloadManager.getInstance(context);
    }

    private DownloadTask run(DownloadTask task, Recorder recorder, final int end) throws Exception {
        task.setListener(recorder);
        task.start();
        // Waits until the end status is reported, whatever states come before it.
        TestServer.await(() -> recorder.states().contains(end));
        return task;
    }

    private int storedStatus(DownloadTask task) {
        Cursor cursor = new DownloadDbHelper(context).getReadableDatabase().query(DownloadStore.TABLE_NAME,
                new String[] {DownloadInfo.COLUMN_STATUS}, DownloadInfo.COLUMN_URL + " = ?",
                new String[] {task.getUrl()}, null, null, null);
        // -1 means no row exists for the task's URL.
        int status = cursor.moveToFirst() ? cursor.getInt(0) : -1;
        cursor.close();
        return status;
    }

    @Test
    public void downloadsTheServedFileAndStoresItsRow() throws Exception {
        File target = new File(dir, "sample.bin");
        Recorder recorder = new Recorder();
        DownloadTask task = run(new DownloadTask(TestServer.url("files/sample.bin"), target, 0), recorder, 4);

        assertEquals(Arrays.asList(1, 2, 4), recorder.states());
        assertArrayEquals(served, Files.readAllBytes(target.toPath()));
        assertEquals(served.length, task.getTotalLength());
        assertEquals(4, storedStatus(task));

        // an existing target file is done without the network
        Recorder again = new Recorder();
        // Nothing listens on port 1, so a single status of 4 shows the existing file was taken as
        // done without a request.
        DownloadTask second = new DownloadTask("http://localhost:1/none", target, 0);
        second.setListener(again);
        second.start();
        assertEquals(Arrays.asList(4), again.states());
    }

    @Test
    public void modeOneResumesFromThePartialTempFile() throws Exception {
        File target = new File(dir, "resumed.bin");
        FileOutputStream partial = new FileOutputStream(target.getPath() + ".tmp");
        // The first 3000 bytes go into the ".tmp" file beside the target, where mode 1 looks for a
        // partial download.
        partial.write(served, 0, 3000);
        partial.close();
        Recorder recorder = new Recorder();
        run(new DownloadTask(TestServer.url("files/sample.bin"), target, 1), recorder, 4);

        assertEquals(Arrays.asList(1, 2, 4), recorder.states());
        // Only the remainder is read: for a 10000-byte sample, the listener sees 7000 bytes.
        assertEquals(served.length - 3000, recorder.bytes);
        assertArrayEquals(served, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void anUnfinishedRowIsReloadedAsFailedAndResumes() throws Exception {
        DownloadInfo info = new DownloadInfo();
        info.url = TestServer.url("files/sample.bin");
        info.path = new File(dir, "reloaded.bin").getPath();
        // The row is stored with status 2, as a download left running when its process ended.
        info.status = 2;
        new DownloadStore(context).insert(info);
        restartProcess();

        List tasks = DownloadManager.getInstance().getTasks();
        assertEquals(1, tasks.size());
        final DownloadTask task = (DownloadTask) tasks.get(0);
        // After the restart the row comes back as a task in state 5, and resume() carries it to 4.
        assertEquals(5, task.getState());
        task.resume();
        TestServer.await(() -> task.getState() == 4);
        assertArrayEquals(served, Files.readAllBytes(task.getFile().toPath()));
    }

    @Test
    public void aHostThatAlwaysFailsEndsInStateFive() throws Exception {
        Recorder recorder = new Recorder();
        // With no server on port 1 the task ends in state 5, and the stored row keeps that status.
        DownloadTask task = run(new DownloadTask("http://localhost:1/none", new File(dir, "none.bin"), 0), recorder, 5);
        assertEquals(5, storedStatus(task));
    }

    @Test
    public void cancelEndsInStateZeroAndDeletesTheRow() throws Exception {
        File target = new File(dir, "cancelled.bin");
        final CountDownLatch cancelled = new CountDownLatch(1);
        Recorder recorder = new Recorder() {
            @Override
            public void onBytesRead(DownloadTask task, long length) {
                super.onBytesRead(task, length);
                try {
                    // Holding the download thread here makes sure cancel() lands in the middle of
                    // the transfer.
                    cancelled.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        DownloadTask task = new DownloadTask(TestServer.url("files/sample.bin"), target, 0);
        task.setListener(recorder);
        task.start();
        assertTrue(recorder.firstBytes.await(10, TimeUnit.SECONDS));
        task.cancel();
        cancelled.countDown();
        // Gives the released download thread time to see the cancel and clean up before the
        // checks.
        Thread.sleep(500);

        assertEquals(0, task.getState());
        assertEquals(0, (int) recorder.states().get(recorder.states().size() - 1));
        // Cancelling removes both the stored row and the target file.
        assertEquals(-1, storedStatus(task));
        assertFalse(target.exists());
    }
}
