/*
 * Robolectric tests of guide mode, where the app answers its requests from stored mocks instead of
 * the server. guideHome enters the mode from the drawer and waits until mock 1005 is loaded;
 * guideLogIn then signs in with the prefilled demo account. The flows check that server.interIds()
 * is empty, so no request reached the test server during the session.
 */
package com.elronex.carconnect.biz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.elronex.carconnect.AppTest;
import com.elronex.carconnect.R;
import com.elronex.carconnect.biz.guide.GuideActivity;
import com.elronex.carconnect.biz.home.HomeActivity;
import com.elronex.carconnect.biz.login.LoginActivity;
import com.elronex.carconnect.biz.map.MapActivity;
import com.elronex.carconnect.biz.media.MediaActivity;
import com.elronex.carconnect.biz.vehicle.VehicleActivity;
import com.elronex.carconnect.biz.vehicle.VehicleAddActivity;
import com.elronex.carconnect.biz.vehicle.VehiclePagerActivity;
import com.elronex.carconnect.biz.vehicle.VehiclePeriodActivity;
import com.elronex.carconnect.vm.HomeViewModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GuideTest extends AppTest {

    /** The drawer's guide entry, confirmed: home restarts in guide mode with the mocks loaded. */
    private HomeActivity guideHome() throws Exception {
        HomeActivity home = home();
        click(home, R.id.tv_right1);
        click(home, R.id.btn_guide);
        confirmDialog(R.string.guide_in_title);
        home = next(home);
        // Mocks load in the background, and the vehicle-add step reads mock 1005, so the helper
        // waits for it here.
        waitFor(() -> app.getMapMock("1005") != null);
        return home;
    }

    /** The prefilled login screen, logging in from the mocks. */
    private static HomeActivity guideLogIn(LoginActivity login) throws Exception {
        // Guide mode fills in the account; no password is typed before the login click.
        assertEquals("18812345678", text(login, R.id.et_name));
        return clickThenNext(login, R.id.btn_login);
    }

    @Test
    public void guideModeAnswersFromMocks() throws Exception {
        HomeActivity home = guideHome();
        assertTrue(app.isGuide());
        TextView exit = home.findViewById(R.id.tv_right);
        assertEquals(View.VISIBLE, exit.getVisibility());
        assertEquals(home.getString(R.string.guide_exit), exit.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.btn_guide).getVisibility());

        // logged out, the track button asks for the login first; mock 1002 logs in the demo user
        home = guideLogIn(clickThenNext(home, R.id.btn_map_track));
        // The user name and the three vehicles come from mock 1002.
        assertEquals("car", app.getuInfo().name);
        assertEquals(3, app.getVehicleList().size());
        // then home goes on to the track: the guide periods, and a period shows the guide line
        VehiclePagerActivity pager = next(home);
        VehiclePeriodActivity periods = clickThenNext(pager, R.id.btn_next);
        RecyclerView list = periods.findViewById(R.id.recycler_view);
        // Twelve rows, the guide period list.
        assertEquals(12, list.getAdapter().getItemCount());
        row(periods, R.id.recycler_view, 0).performClick();
        MapActivity map = next(periods);
        // The map opens on the first period, so that period's start date is shown.
        assertEquals(HomeViewModel.getPeriodList().get(0).getPeriodStart(), text(map, R.id.tv_start_date));
        // the guide line's start and end markers
        List<Marker> markers = ((MapView) map.findViewById(R.id.map_view)).getMap().getMapScreenMarkers();
        List<LatLng> line = HomeViewModel.getPolylineGz();
        // Marker 0 sits on the line's first point and marker 1 on its last point.
        assertEquals(line.get(0), markers.get(0).getPosition());
        assertEquals(line.get(line.size() - 1), markers.get(1).getPosition());
        assertTrue(server.interIds().isEmpty());

        // Leaving guide mode also signs out, and the exit button is hidden once home restarts.
        click(home, R.id.tv_right);
        confirmDialog(R.string.guide_out_title);
        home = next(home);
        assertFalse(app.isGuide() || app.isLogin());
        assertEquals(View.GONE, home.findViewById(R.id.tv_right).getVisibility());
    }

    @Test
    public void guideAnswersOtherJobsAndRefusesUpload() throws Exception {
        // This time the sign-in goes through the drawer's login entry.
        HomeActivity home = guideLogIn(clickThenNext(guideHome(), R.id.btn_login_exit));
        // live video: mock 1007 holds no address
        VehiclePagerActivity live = clickThenNext(home, R.id.btn_video_real);
        click(live, R.id.btn_next);
        // The error toast arrives asynchronously, hence the polling.
        waitFor(() -> live.getString(R.string.error_toast_video).equals(ShadowToast.getTextOfLatestToast()));
        // video history: the guide periods
        VehiclePagerActivity pager = clickThenNext(home, R.id.btn_video_history);
        VehiclePeriodActivity periods = clickThenNext(pager, R.id.btn_next);
        assertEquals(12, ((RecyclerView) periods.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // adding a vehicle: mock 1005, then the success screen
        VehicleActivity vehicles = clickThenNext(home, R.id.btn_vehicle);
        // Row 3 comes after the three mock vehicles and opens the add screen.
        row(vehicles, R.id.recycler_view_vehicle, 3).performClick();
        VehicleAddActivity add = next(vehicles);
        type(add, R.id.et_vehicle_id, "VIN0001");
        type(add, R.id.et_vehicle_num, "A1");
        type(add, R.id.et_vehicle_brand, "Audi");
        // Submitting is answered from mock 1005 and shows the success screen, and the vehicle list
        // grows from three to four.
        assertEquals(SuccessActivity.class, clickThenNext(add, R.id.btn_submit).getClass());
        assertEquals(4, app.getVehicleList().size());
        // media upload is refused
        pager = clickThenNext(home, R.id.btn_media);
        click(pager, R.id.btn_next);
        File file = new File(app.getFilesDir(), "a.mp4");
        // A ten-byte file is enough for the list to show it and let it be checked.
        Files.write(file.toPath(), new byte[10]);
        // Robolectric runs no picker, so the pager is given the chosen file's URI as the picker's
        // result.
        shadowOf(pager).receiveResult(shadowOf(pager).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        MediaActivity media = next(pager);
        click(media, R.id.cb_checked_all);
        click(media, R.id.btn_upload);
        // Upload is refused in guide mode with a toast, and no request reaches the server.
        assertEquals(media.getString(R.string.media_guide_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(server.interIds().isEmpty());
    }

    @Test
    public void manualListsStoredMocks() throws Exception {
        HomeActivity home = home();
        GuideActivity.start(home);
        GuideActivity guide = next(home);
        TextView text = guide.findViewById(R.id.tv_test);
        // Polls until the text splits into 11 pieces on "MockEntity{", which means ten entries are
        // listed. The request 1002 is one of them.
        waitFor(() -> text.getText().toString().split("MockEntity\\{").length == 11);
        assertTrue(text.getText().toString().contains("req='1002'"));
    }
}
