package com.elronex.carconnect.biz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elronex.carconnect.AppTest;
import com.elronex.carconnect.R;
import com.elronex.carconnect.biz.home.HomeActivity;
import com.elronex.carconnect.biz.login.LoginActivity;
import com.elronex.carconnect.biz.media.MediaActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaTest extends AppTest {

    private File dir;

    /** Logs in, opens media from the drawer, picks the first file of a folder with files of these sizes. */
    private MediaActivity media(long... sizes) throws Exception {
        dir = Files.createTempDirectory("media").toFile();
        for (int i = 0; i < sizes.length; i++) {
            try (RandomAccessFile f = new RandomAccessFile(new File(dir, "f" + i + ".mp4"), "rw")) {
                f.setLength(sizes[i]);
            }
        }
        Activity pager = TrackVideoTest.fromHome(R.id.btn_media);
        pager.findViewById(R.id.btn_next).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(pager).getNextStartedActivityForResult();
        Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        shadowOf(pager).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(dir, "f0.mp4"))));
        MediaActivity media = next(pager);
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

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(Activity a, int i) {
        RecyclerView r = a.findViewById(R.id.recycler_view);
        r.measure(0, 0);
        r.layout(0, 0, 1000, 2000);
        return r.getChildAt(i);
    }

    private static String uploaded(Activity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.tv_uploaded)).getText().toString();
    }

    @Test
    public void uploadsChosenFilesOverFtp() throws Exception {
        MediaActivity media = media(3000, 20000, 5);
        assertEquals("2.9 KB", ((TextView) row(media, 0).findViewById(R.id.tv_size)).getText().toString());
        CheckBox all = media.findViewById(R.id.cb_checked_all);
        for (int i = 0; i < 3; i++) row(media, i).performClick();
        assertTrue(all.isChecked());
        assertTrue(((CheckBox) row(media, 2).findViewById(R.id.cb_checked)).isChecked());
        assertEquals(media.getString(R.string.media_check_num, "3/3"), text(media, R.id.tv_check_num));
        row(media, 2).performClick();
        assertFalse(all.isChecked());
        assertEquals(media.getString(R.string.media_check_num, "2/3"), text(media, R.id.tv_check_num));
        media.findViewById(R.id.btn_upload).performClick();
        waitFor(() -> server.uploads().size() == 2 && uploaded(media, 1).length() > 0);
        assertEquals("20000", server.uploads().get("1/LFV3A28W2G3001070/f1.mp4"));
        assertEquals(3000, new File(server.ftpRoot(), "1/LFV3A28W2G3001070/f0.mp4").length());
        assertEquals(media.getString(R.string.media_uploaded_y), uploaded(media, 0));
        assertEquals(media.getString(R.string.media_uploaded_y), uploaded(media, 1));
        assertEquals("", uploaded(media, 2));
    }

    @Test
    public void reportsEachFailedFileThenGoesOn() throws Exception {
        MediaActivity media = media(10, 51L << 20, 30, 0, 40);
        media.findViewById(R.id.btn_upload).performClick();
        assertEquals(media.getString(R.string.media_check_file), ShadowToast.getTextOfLatestToast());
        media.findViewById(R.id.cb_checked_all).performClick();
        File gone = new File(dir, "f0.mp4");
        assertTrue(gone.delete());
        assertTrue(new File(server.ftpRoot(), "1/LFV3A28W2G3001070/f2.mp4").mkdirs());// STOR refused
        String[] toasts = {media.getString(R.string.media_error_file_path, gone.getPath()),
                media.getString(R.string.media_error_too_big, "50.0 MB")};
        for (int i = 0; i < 2; i++) {
            media.findViewById(R.id.btn_upload).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(media.getString(R.string.media_uploaded_n), uploaded(media, i));
        }
        for (int i = 2; i < 4; i++) {// STOR refused, then an empty file
            media.findViewById(R.id.btn_upload).performClick();
            int row = i;
            waitFor(() -> uploaded(media, row).length() > 0);
            assertEquals(media.getString(R.string.media_uploaded_n), uploaded(media, i));
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(media.getString(R.string.media_error_ftp, "1004"), message.getText().toString());
        }
        media.findViewById(R.id.btn_upload).performClick();
        waitFor(() -> uploaded(media, 4).length() > 0);
        assertEquals(media.getString(R.string.media_uploaded_y), uploaded(media, 4));
        assertEquals(1, server.uploads().size());
    }

    @Test
    public void drawerMediaNeedsLoginAndVehicle() throws Exception {
        Activity home = open(HomeActivity.class, new Intent().putExtra("KEY_ID_BUS", 0));
        home.findViewById(R.id.btn_media).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        server.addAccount("13900000000", "123456", "NoCar");
        home = TrackVideoTest.home("13900000000");
        home.findViewById(R.id.btn_media).performClick();
        assertEquals(home.getString(R.string.home_vehicle_add), ShadowToast.getTextOfLatestToast());
    }
}
