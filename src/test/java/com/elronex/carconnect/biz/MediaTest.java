/*
 * Robolectric tests of media upload. A signed-in user picks a file in a temp folder, the media
 * screen lists that whole folder, and checked files go to the test FTP server under
 * 1/LFV3A28W2G3001070/<name>. media() builds the folder and walks the drawer, pager and picker to
 * that screen, keeping the folder in dir so the @After method deletes it. The tests cover
 * selection and upload, per-file failures, ApiFile's chunking of a socket stream, and the drawer's
 * preconditions.
 */
package com.elronex.carconnect.biz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.CheckBox;

import com.elronex.carconnect.AppTest;
import com.elronex.carconnect.R;
import com.elronex.carconnect.biz.login.LoginActivity;
import com.elronex.carconnect.biz.media.MediaActivity;
import com.elronex.carconnect.net.ApiFile;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaTest extends AppTest {

    /**
     * Set by media() and read by deleteFolder. It stays null when a test builds no folder.
     */
    private File dir;

    /** Logs in, opens media from the drawer, picks the first file of a folder with files of these sizes. */
    private MediaActivity media(long... sizes) throws Exception {
        dir = Files.createTempDirectory("media").toFile();
        for (int i = 0; i < sizes.length; i++) {
            // setLength gives each file its size without writing data, so even a 51 MB file is
            // quick to make.
            try (RandomAccessFile f = new RandomAccessFile(new File(dir, "f" + i + ".mp4"), "rw")) {
                f.setLength(sizes[i]);
            }
        }
        Activity pager = openFromHome(R.id.btn_media);
        click(pager, R.id.btn_next);
        // The picker intent wraps a GET_CONTENT intent in EXTRA_INTENT. No picker runs, so its
        // result is fed back by hand.
        ShadowActivity.IntentForResult pick = shadowOf(pager).getNextStartedActivityForResult();
        Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        shadowOf(pager).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(dir, "f0.mp4"))));
        MediaActivity media = next(pager);
        // The header names the folder of the picked file.
        assertEquals(media.getString(R.string.media_path_dir, dir.getPath()), text(media, R.id.tv_header));
        return media;
    }

    @After
    public void deleteFolder() {
        if (dir != null) {
            for (File f : dir.listFiles()) f.delete();
            dir.delete();
        }
    }

    /**
     * Row i's upload status is empty until an attempt, then shows the yes or no text.
     */
    private static String uploaded(Activity a, int i) {
        return text(row(a, R.id.recycler_view, i), R.id.tv_uploaded);
    }

    @Test
    public void uploadsChosenFilesOverFtp() throws Exception {
        MediaActivity media = media(3000, 20000, 5);
        // 3000 bytes / 1024 = 2.93, shown as "2.9 KB".
        assertEquals("2.9 KB", text(row(media, R.id.recycler_view, 0), R.id.tv_size));
        CheckBox all = media.findViewById(R.id.cb_checked_all);
        // Each row click toggles that row's box. With all three checked, the all box checks
        // itself, and unchecking row 2 clears it.
        for (int i = 0; i < 3; i++) row(media, R.id.recycler_view, i).performClick();
        assertTrue(all.isChecked());
        assertTrue(((CheckBox) row(media, R.id.recycler_view, 2).findViewById(R.id.cb_checked)).isChecked());
        assertEquals(media.getString(R.string.media_check_num, "3/3"), text(media, R.id.tv_check_num));
        row(media, R.id.recycler_view, 2).performClick();
        assertFalse(all.isChecked());
        assertEquals(media.getString(R.string.media_check_num, "2/3"), text(media, R.id.tv_check_num));
        click(media, R.id.btn_upload);
        // Polls until the server holds both files and row 1 shows its status.
        waitFor(() -> server.uploads().size() == 2 && uploaded(media, 1).length() > 0);
        // The server keys uploads by remote path, with the size as text.
        assertEquals("20000", server.uploads().get("1/LFV3A28W2G3001070/f1.mp4"));
        assertEquals(3000, new File(server.ftpRoot(), "1/LFV3A28W2G3001070/f0.mp4").length());
        assertEquals(media.getString(R.string.media_uploaded_y), uploaded(media, 0));
        assertEquals(media.getString(R.string.media_uploaded_y), uploaded(media, 1));
        // Row 2 was not chosen, so its status stays blank.
        assertEquals("", uploaded(media, 2));
    }

    @Test
    public void reportsEachFailedFileThenGoesOn() throws Exception {
        // The sizes are 10 bytes, 51 << 20 = 53,477,376 bytes (over 50 MB), 30 bytes, 0 bytes and
        // 40 bytes.
        MediaActivity media = media(10, 51L << 20, 30, 0, 40);
        click(media, R.id.btn_upload);
        // With nothing checked, upload only toasts.
        assertEquals(media.getString(R.string.media_check_file), ShadowToast.getTextOfLatestToast());
        click(media, R.id.cb_checked_all);
        File gone = new File(dir, "f0.mp4");
        assertTrue(gone.delete());
        // A directory at f2's remote path makes the server refuse to store that file.
        assertTrue(new File(server.ftpRoot(), "1/LFV3A28W2G3001070/f2.mp4").mkdirs());// STOR refused
        String[] toasts = {media.getString(R.string.media_error_file_path, gone.getPath()),
                media.getString(R.string.media_error_too_big, "50.0 MB")};
        // Each press reports the next failing file and marks its row no. f0 was deleted and f1 is
        // over 50.0 MB.
        for (int i = 0; i < 2; i++) {
            click(media, R.id.btn_upload);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(media.getString(R.string.media_uploaded_n), uploaded(media, i));
        }
        for (int i = 2; i < 4; i++) {// STOR refused, then an empty file
            click(media, R.id.btn_upload);
            int row = i;
            // FTP failures show only after the background attempt ends, hence the wait; both rows
            // report code 1004 in a dialog.
            waitFor(() -> uploaded(media, row).length() > 0);
            assertEquals(media.getString(R.string.media_uploaded_n), uploaded(media, i));
            assertEquals(media.getString(R.string.media_error_ftp, "1004"), text(ShadowDialog.getLatestDialog(), android.R.id.message));
        }
        // The last press uploads f4, so the server ends up holding exactly one file.
        click(media, R.id.btn_upload);
        waitFor(() -> uploaded(media, 4).length() > 0);
        assertEquals(media.getString(R.string.media_uploaded_y), uploaded(media, 4));
        assertEquals(1, server.uploads().size());
    }

    /** Chunks of a file read from a socket carry the offsets of the bytes actually read. */
    @Test
    public void fileChunksFollowShortReads() throws Exception {
        // A fixed seed keeps the 250 bytes the same on every run.
        byte[] data = new byte[250];
        new Random(1).nextBytes(data);
        // Only getInputStream is overridden and the socket never connects. Each read returns at
        // most 100 bytes, so the data cannot arrive in one read.
        Socket socket = new Socket() {
            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(data) {
                    @Override
                    public synchronized int read(byte[] b, int off, int len) {
                        return super.read(b, off, Math.min(len, 100));
                    }
                };
            }
        };
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (Map<String, String> chunk : ApiFile.getReqFileDataList(socket)) {
            // Each chunk's offset must equal the bytes joined before it, and the decoded payloads
            // together must rebuild the data.
            assertEquals(joined.size() + "", chunk.get("offset"));
            joined.write(Base64.decode(chunk.get("payload"), Base64.NO_WRAP));
        }
        assertArrayEquals(data, joined.toByteArray());
    }

    @Test
    public void drawerMediaNeedsLoginAndVehicle() throws Exception {
        // Signed out, the drawer's media entry leads to login.
        Activity home = nativeHome();
        click(home, R.id.btn_media);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // An account with no vehicle gets the add-vehicle toast instead of the media flow.
        server.addAccount("13900000000", "123456", "NoCar");
        home = logIn("13900000000");
        click(home, R.id.btn_media);
        assertEquals(home.getString(R.string.home_vehicle_add), ShadowToast.getTextOfLatestToast());
    }
}
