/*
 * Tests home's native mode against the server, with Geocoder shadowed so that a position reads
 * back as its own "lat,lon" text. The tests log in, press home's buttons and use the vehicle list.
 * They assert both the screens and what the server recorded per interface id: 1013 for the chosen
 * vehicle's state, 1006 for a removal and 1005 for an addition. Helpers read the next started
 * screen as its class name plus KEY_FROM, hand a closed list's result back to home, and open the
 * map home starts so its markers can be listed.
 */
package com.elronex.carconnect.biz;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.elronex.carconnect.AppTest;
import com.elronex.carconnect.R;
import com.elronex.carconnect.biz.home.HomeActivity;
import com.elronex.carconnect.biz.login.LoginActivity;
import com.elronex.carconnect.biz.map.MapActivity;
import com.elronex.carconnect.biz.vehicle.VehicleActivity;
import com.elronex.carconnect.biz.vehicle.VehicleAddActivity;
import com.elronex.carconnect.util.MapUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's native mode, the vehicle list (choose, remove, add) and the map location. */
@Config(shadows = VehicleTest.AddressShadow.class)
public class VehicleTest extends AppTest {

    /** A geocoder that finds "lat,lon" as the address of every position but 0,0. */
    @Implements(Geocoder.class)
    public static class AddressShadow {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // max is ignored, and at most one address is returned.
            Address a = new Address(Locale.ROOT);
            a.setAddressLine(0, lat + "," + lon);
            // Only lat is compared, so any position with latitude 0 finds no address, whatever its
            // longitude.
            return lat == 0 ? Collections.emptyList() : Collections.singletonList(a);
        }
    }

    /** The started screen's class name and KEY_FROM, e.g. "VehiclePagerActivity2". */
    static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // The regex strips the package, so VehiclePagerActivity with KEY_FROM 2 gives
        // "VehiclePagerActivity2", and a missing extra counts as 0. getNextStartedActivity
        // consumes the intent, so each call reads the next one.
        return i.getComponent().getClassName().replaceAll(".*\\.", "") + i.getIntExtra("KEY_FROM", 0);
    }

    /** Pages of the ad carousel. */
    static int adPages(Activity a) {
        // The carousel's ViewPager is the first child of view_pager_ad, and its adapter count is
        // the number of pages.
        return ((ViewPager) ((ViewGroup) a.findViewById(R.id.view_pager_ad)).getChildAt(0)).getAdapter().getCount();
    }

    private static int mark(Activity list, int i) {
        // Returns the visibility of the selection mark in row i. The tests expect VISIBLE for the
        // chosen vehicle and INVISIBLE for the others.
        return row(list, R.id.recycler_view_vehicle, i).findViewById(R.id.iv_vehicle_select).getVisibility();
    }

    /** Back from the list, handing home the list's result. */
    private static void back(Activity home, Activity list) {
        list.onBackPressed();
        // Robolectric does not route a finished activity's result to its caller. receiveResult
        // therefore passes on whatever result code and data the list set while going back, with
        // the list's own intent as the request.
        shadowOf(home).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Opens the map home's map button starts; returns its markers as "position title snippet". */
    private static List<String> markers(Activity home) {
        click(home, R.id.btn_map_location);
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        List<String> markers = new ArrayList<>();
        for (Marker m : ((MapView) map.get().findViewById(R.id.map_view)).getMap().getMapScreenMarkers()) {
            // The position part is the LatLng's toString.
            markers.add(m.getPosition() + " " + m.getTitle() + " " + m.getSnippet());
        }
        map.pause().stop().destroy();
        return markers;
    }

    @Test
    public void homeShowsChosenVehicle() throws Exception {
        HomeActivity home = logIn(DEMO_ACCOUNT);
        // Waits for the location text to leave its "--" placeholder before the other fields are
        // read.
        waitFor(() -> !"--".equals(text(home, R.id.tv_vehicle_location)));
        assertEquals(1, adPages(home));
        assertEquals("AudiA6", text(home, R.id.tv_vehicle_brand));
        assertEquals("粤A12345", text(home, R.id.tv_vehicle_num));
        assertEquals("LFV3A28W2G3001070", text(home, R.id.tv_vehicle_id));
        assertEquals("4021km", text(home, R.id.tv_vehicle_mileage));
        assertEquals(home.getString(R.string.home_vehicle_online), text(home, R.id.tv_vehicle_onoff));
        assertEquals("23.1291,113.2644", text(home, R.id.tv_vehicle_location));
    }

    @Test
    public void homeButtonsAskLoginThenOpenTheirScreens() throws Exception {
        HomeActivity home = nativeHome();
        int[] buttons = {R.id.btn_vehicle, R.id.btn_video_real, R.id.btn_video_history, R.id.btn_map_location,
                R.id.btn_map_track};
        String[] screens = {"VehicleActivity0", "VehiclePagerActivity2", "VehiclePagerActivity3", "MapActivity0",
                "VehiclePagerActivity1"};
        for (int id : buttons) {
            click(home, id);
            // Before login, each button starts LoginActivity with KEY_FROM 0 and the button's own
            // id in KEY_ID_BUS. peek leaves the intent in place so that started() can consume it
            // next.
            assertEquals(id, shadowOf(home).peekNextStartedActivity().getIntExtra(LoginActivity.KEY_ID_BUS, 0));
            assertEquals("LoginActivity0", started(home));
        }
        // the login screen opened by a button goes on to that button's screen
        click(home, R.id.btn_video_history);
        // Logging in from the login screen that btn_video_history opened goes straight on to
        // VehiclePagerActivity3. After that, every button opens its own screen, and KEY_FROM 1, 2
        // and 3 tell track, live and history apart on the shared pager.
        HomeActivity home2 = logIn(next(home), DEMO_ACCOUNT);
        assertEquals(screens[2], started(home2));
        for (int i = 0; i < buttons.length; i++) {
            click(home2, buttons[i]);
            assertEquals(screens[i], started(home2));
        }
    }

    @Test
    public void chosenVehicleShowsOnHomeWithItsState() throws Exception {
        HomeActivity home = logIn(DEMO_ACCOUNT);
        click(home, R.id.btn_vehicle);
        VehicleActivity list = next(home);
        // Three vehicles plus a final add row: the fourth row is a text view reading
        // activity_vehicle_add.
        assertEquals(4, laidOutList(list, R.id.recycler_view_vehicle).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, mark(list, 0));
        assertEquals(View.INVISIBLE, mark(list, 1));
        assertEquals(list.getString(R.string.activity_vehicle_add),
                ((TextView) row(list, R.id.recycler_view_vehicle, 3)).getText().toString());
        row(list, R.id.recycler_view_vehicle, 1).performClick();
        assertEquals(View.VISIBLE, mark(list, 1));
        // Choosing row 1 moves the mark to it. Back on home, 1013 is asked for that vin and its
        // 15873km mileage is shown.
        back(home, list);
        waitFor(() -> "15873km".equals(text(home, R.id.tv_vehicle_mileage)));
        assertEquals("AudiQ5", text(home, R.id.tv_vehicle_brand));
        assertEquals("LFV3A28W2G3001071", server.lastInfo("1013").get("vin").getAsString());

        // without network the state stays "--" and the progress goes
        click(home, R.id.btn_vehicle);
        list = next(home);
        row(list, R.id.recycler_view_vehicle, 2).performClick();
        // The active network is removed before going back. Home then shows the new brand but
        // leaves mileage and online state at "--", and the progress dialog is not left showing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        back(home, list);
        assertEquals("BuickGL8", text(home, R.id.tv_vehicle_brand));
        assertEquals("--", text(home, R.id.tv_vehicle_mileage));
        assertEquals("--", text(home, R.id.tv_vehicle_onoff));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void removeAsksThenUnbinds() throws Exception {
        HomeActivity home = logIn(DEMO_ACCOUNT);
        click(home, R.id.btn_vehicle);
        VehicleActivity list = next(home);
        row(list, R.id.recycler_view_vehicle, 2).performClick();
        // Row 2 is chosen first. After tv_right1 its mark is hidden, and the rows offer
        // iv_vehicle_delete.
        click(list, R.id.tv_right1);
        assertEquals(View.INVISIBLE, mark(list, 2));
        row(list, R.id.recycler_view_vehicle, 0).findViewById(R.id.iv_vehicle_delete).performClick();
        // The confirm dialog names the plate of the row being removed.
        assertTrue(text(ShadowDialog.getLatestDialog(), android.R.id.message).contains("粤A12345"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // After the 1006 reply the list drops from four rows (three vehicles plus the add row) to
        // three, and the app keeps two vehicles.
        waitFor(() -> laidOutList(list, R.id.recycler_view_vehicle).getAdapter().getItemCount() == 3);
        assertEquals("LFV3A28W2G3001070", server.lastInfo("1006").get("vin").getAsString());
        assertEquals(2, app.getVehicleList().size());
        // Clicking tv_right1 again brings the marks back. The vehicle chosen at row 2 has moved up
        // to row 1 since row 0 was removed, and it is still marked.
        click(list, R.id.tv_right1);
        assertEquals("粤B24680", text(row(list, R.id.recycler_view_vehicle, 1), R.id.tv_vehicle_num));
        assertEquals(View.VISIBLE, mark(list, 1));
    }

    @Test
    public void firstVehicleAddedShowsInListAndHome() throws Exception {
        server.addAccount("13900000000", "123456", "New");
        HomeActivity home = logIn("13900000000");
        click(home, R.id.btn_map_track);
        // With no vehicle yet, the track button only toasts home_vehicle_add.
        assertEquals(home.getString(R.string.home_vehicle_add), ShadowToast.getTextOfLatestToast());
        click(home, R.id.btn_vehicle);
        VehicleActivity list = next(home);
        // With no vehicles, row 0 is the add row, and it opens VehicleAddActivity.
        row(list, R.id.recycler_view_vehicle, 0).performClick();
        VehicleAddActivity add = next(list);
        int[] fields = {R.id.et_vehicle_id, R.id.et_vehicle_num, R.id.et_vehicle_brand};
        int[] toasts = {R.string.vehicle_add_toast_id, R.string.vehicle_add_toast_num, R.string.vehicle_add_toast_brand};
        // For each field in turn, a single space makes submit toast that field's message. The
        // field is then filled with X0, X1 or X2 so the loop can reach the next field. No 1005
        // goes out while any field fails.
        for (int i = 0; i < 3; i++) {
            type(add, fields[i], " ");
            click(add, R.id.btn_submit);
            assertEquals(add.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            type(add, fields[i], "X" + i);
        }
        assertFalse(server.interIds().contains("1005"));
        // a vehicle bound already is refused with the server's word
        server.addVehicle("13900000000", "X0", "P", "B", "0", "0", "", "");
        click(add, R.id.btn_submit);
        assertEquals("vehicle already bound", failure());
        assertFalse(add.isFinishing());
        type(add, fields[0], "X9");
        click(add, R.id.btn_submit);
        waitFor(add::isFinishing);
        // The accepted 1005 carries vin X9, plate X1 and brand X2.
        assertEquals("X1", server.lastInfo("1005").get("plateNum").getAsString());
        SuccessActivity success = next(add);
        assertEquals(add.getString(R.string.vehicle_add_success), text(success, R.id.tv_msg));
        // The add screen's result reaches the list through receiveResult with null data. The new
        // vehicle X9 then sits in row 0, ahead of the add row.
        shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
        assertEquals("X9", text(row(list, R.id.recycler_view_vehicle, 0), R.id.tv_vehicle_id));
        assertEquals(1, app.getVehicleList().size());
        back(home, list);
        // The server binds new vehicles with onlineStatus 0, mileage 0 and empty lat and lon, so
        // home shows 0km and offline.
        waitFor(() -> "0km".equals(text(home, R.id.tv_vehicle_mileage)));
        assertEquals("X2", text(home, R.id.tv_vehicle_brand));
        assertEquals(home.getString(R.string.home_vehicle_offline), text(home, R.id.tv_vehicle_onoff));
        // the new vehicle has no position yet: no marker
        assertEquals(0, markers(home).size());
    }

    @Test
    public void mapMarksVehicleWithAddress() throws Exception {
        HomeActivity home = logIn(DEMO_ACCOUNT);
        waitFor(() -> !"--".equals(text(home, R.id.tv_vehicle_location)));
        // The single marker sits at the seeded position passed through MapUtil.get().convert. Its
        // title is home_vehicle_location, and its snippet is the address line from AddressShadow.
        assertEquals(Collections.singletonList(MapUtil.get().convert(new LatLng(23.1291, 113.2644)) + " "
                + home.getString(R.string.home_vehicle_location) + " 23.1291,113.2644"), markers(home));
    }
}
