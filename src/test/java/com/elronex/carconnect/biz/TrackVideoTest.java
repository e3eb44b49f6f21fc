/*
 * Drives the three screens that home's period buttons lead to, and checks both the screens and the
 * requests the server recorded under interface 1007. Track replay sends type 1 and lists trips,
 * and a trip opens a map. Video history sends type 3 and lists videos, and a video is played
 * through 1009. Live video sends type 2 and opens a web page. Two more tests call
 * VehiclePagerActivity directly: one runs parseFile on a hand-written track file, the other walks
 * the period checks and their toasts and then forces a failed download by restarting the server.
 */
package com.elronex.carconnect.biz;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.amap.api.maps2d.MapView;
import com.elronex.carconnect.AppTest;
import com.elronex.carconnect.R;
import com.elronex.carconnect.biz.map.MapActivity;
import com.elronex.carconnect.biz.vehicle.VehiclePagerActivity;
import com.elronex.carconnect.biz.vehicle.VehiclePeriodActivity;
import com.elronex.carconnect.biz.vehicle.item.ItemTrack;
import com.elronex.carconnect.biz.video.VideoActivity;
import com.elronex.carconnect.biz.web.WebViewActivity;
import com.elronex.carconnect.stub.CarServer;
import com.elronex.carconnect.util.DateUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackVideoTest extends AppTest {

    /** Picks a date days ago in the date picker of that field, then the time if one is asked. */
    private static void pick(Activity a, int field, int daysAgo, int hour, int minute) {
        click(a, field);
        Calendar c = Calendar.getInstance();
        // The date goes back by calendar days from now, so daysAgo 3 on the 10th gives the 7th.
        // Only the time dialog sets the hour and minute.
        c.add(Calendar.DATE, -daysAgo);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is 0-based, as DatePickerDialog.updateDate expects, so it is passed
        // through unchanged.
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // A time dialog follows only for fields that ask for one. The video history start field
        // stays date-only, as its yyyy-MM-dd check shows.
        if (ShadowDialog.getLatestDialog() instanceof TimePickerDialog) {
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(hour, minute);
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        }
    }

    @Test
    public void trackReplayListsTripsAndDrawsOne() throws Exception {
        Activity pager = openFromHome(R.id.btn_map_track);
        // Moving to the next vehicle makes the requests name the vin ending 1071, not the first
        // vehicle's 1070.
        click(pager, R.id.iv_vehicle_next);
        pick(pager, R.id.tv_start_date, 3, 0, 0);
        // The period runs from midnight three days ago to 23:59 today, so eTime is sent with
        // seconds as " 23:59:00".
        pick(pager, R.id.tv_end_date, 0, 23, 59);
        VehiclePeriodActivity period = clickThenNext(pager, R.id.btn_next);
        assertEquals("1", server.lastInfo("1007").get("type").getAsString());
        assertEquals("LFV3A28W2G3001071", server.lastInfo("1007").get("vin").getAsString());
        assertTrue(server.lastInfo("1007").get("eTime").getAsString().endsWith(" 23:59:00"));
        RecyclerView rows = laidOutList(period, R.id.recycler_view);
        // The track file the server returns for this period yields exactly one trip row.
        assertEquals(1, rows.getAdapter().getItemCount());
        MapActivity map = clickThenNext(period, rows.getChildAt(0));
        assertEquals(period.getString(R.string.activity_track), text(map, R.id.tv_title));
        assertEquals(text(rows.getChildAt(0), R.id.tv_start_date), text(map, R.id.tv_start_date));
        // The map of the chosen trip holds two screen markers.
        assertEquals(2, ((MapView) map.findViewById(R.id.map_view)).getMap().getMapScreenMarkers().size());
    }

    @Test
    public void videoHistoryListsVideosAndPlaysOne() throws Exception {
        Activity pager = openFromHome(R.id.btn_video_history);
        pick(pager, R.id.tv_start_date, 3, 0, 0);
        assertTrue(text(pager, R.id.tv_start_date).matches("\\d{4}-\\d\\d-\\d\\d"));
        VehiclePeriodActivity period = clickThenNext(pager, R.id.btn_next);
        assertEquals("3", server.lastInfo("1007").get("type").getAsString());
        RecyclerView rows = laidOutList(period, R.id.recycler_view);
        // Each of the four rows is named in the yyyyMMdd_HHmmss form. The 1009 check below ties
        // that text to the server's ch1-<time>.mp4 file name.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertTrue(text(rows.getChildAt(0), R.id.tv_start_date).matches("\\d{8}_\\d{6}"));
        VideoActivity video = clickThenNext(period, rows.getChildAt(0));
        // Opening a row sends 1009 with a fileName ending in ch1-<row text>.mp4, and the VideoView
        // plays exactly that address.
        String url = server.lastInfo("1009").get("fileName").getAsString();
        assertTrue(url.endsWith("ch1-" + text(rows.getChildAt(0), R.id.tv_start_date) + ".mp4"));
        assertEquals(url, shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString());
        assertEquals(video.getString(R.string.activity_video_history), text(video, R.id.tv_title));
    }

    @Test
    public void liveVideoOpensItsAddress() throws Exception {
        Activity pager = openFromHome(R.id.btn_video_real);
        WebViewActivity web = clickThenNext(pager, R.id.btn_next);
        // Live video asks 1007 for type 2 and opens the returned address, which ends in /live/
        // plus the first vehicle's vin, in a WebViewActivity.
        assertEquals("2", server.lastInfo("1007").get("type").getAsString());
        assertTrue(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/live/LFV3A28W2G3001070"));
        assertEquals(web.getString(R.string.activity_video_real), text(web, R.id.tv_title));
    }

    /** A line with too few fields is skipped: it neither ends nor starts a trip. */
    @Test
    public void trackFileSkipsShortLines() throws Exception {
        VehiclePagerActivity pager = openFromHome(R.id.btn_map_track);
        File file = File.createTempFile("track", ".txt");
        // Traced line by line: "23.1|113.2" has two fields and is skipped, then one point is
        // followed by "end", then one more point is followed by "end". "23.2" is skipped, and the
        // last point has no closing "end" yet still counts. That makes three tracks of one point
        // each.
        Files.write(file.toPath(), ("23.1|113.2\n23.1|113.2|40|2026-01-01 00:00:00\nend\n"
                + "23.2|113.3|40|2026-01-01 01:00:00\nend\n23.2\n23.3|113.4|40|2026-01-01 02:00:00\n").getBytes("UTF-8"));
        pager.parseFile(file);
        // itemTracks is read through ReflectionHelpers rather than through an accessor.
        List<ItemTrack> tracks = ReflectionHelpers.getField(pager, "itemTracks");
        assertEquals(3, tracks.size());
        for (ItemTrack track : tracks) assertEquals(1, track.getLatLngs().size());
        file.delete();
    }

    @Test
    public void periodRulesEmptyResultAndFailedDownload() throws Exception {
        VehiclePagerActivity pager = openFromHome(R.id.btn_map_track);
        TextView start = pager.findViewById(R.id.tv_start_date);
        TextView end = pager.findViewById(R.id.tv_end_date);
        // Each row holds the start text, the end text and the name of the string whose toast must
        // appear. The rows cover a "--" start, a "--" end, equal times, a span one minute over
        // seven days, and exactly seven days. The last passes the checks and ends in the
        // empty-file toast.
        String[][] cases = {
                {"--", "2026-01-02 00:00", "date_start_toast"},
                {"2026-01-02 00:00", "--", "date_end_toast"},
                {"2026-01-02 00:00", "2026-01-02 00:00", "date_start_end_toast"},
                {"2026-01-01 00:00", "2026-01-08 00:01", "date_start_end7_toast"},
                {"2026-01-01 00:00", "2026-01-08 00:00", "error_toast_file_empty"}};
        for (String[] c : cases) {
            start.setText(c[0]);
            end.setText(c[1]);
            click(pager, R.id.btn_next);
            // getIdentifier turns the resource name in c[2] into its id at run time.
            int toast = pager.getResources().getIdentifier(c[2], "string", pager.getPackageName());
            waitFor(() -> pager.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
        }
        start.setText(DateUtil.getDefaultStartDate(true));
        end.setText(DateUtil.getDefaultEndDate(true));
        click(pager, R.id.btn_next);
        while (pager.request == null || !pager.request.isDone()) Thread.sleep(10);
        // Once the request is done, the server is stopped, which deletes its file directory, and a
        // new one is started on a fresh HTTP port. The file address the old server returned
        // therefore no longer serves, and the download ends in error_toast_file_fail.
        server.stop();
        server = new CarServer().start();
        waitFor(() -> pager.getString(R.string.error_toast_file_fail).equals(ShadowToast.getTextOfLatestToast()));
    }
}
