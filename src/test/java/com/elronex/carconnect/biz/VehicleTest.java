package com.elronex.carconnect.biz;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.elronex.carconnect.App;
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

    static final String DEMO = "13800000000";

    /** A geocoder that finds "lat,lon" as the address of every position but 0,0. */
    @Implements(Geocoder.class)
    public static class AddressShadow {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.ROOT);
            a.setAddressLine(0, lat + "," + lon);
            return lat == 0 ? Collections.emptyList() : Collections.singletonList(a);
        }
    }

    /** Logs in on the login screen with the password 123456; returns the home it opens. */
    static HomeActivity login(LoginActivity login, String account) throws Exception {
        ((EditText) login.findViewById(R.id.et_name)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> App.getApp().isLogin());
        return next(login);
    }

    static HomeActivity login(String account) throws Exception {
        return login(open(LoginActivity.class, new Intent()), account);
    }

    /** The started screen's class name and KEY_FROM, e.g. "VehiclePagerActivity2". */
    static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.getComponent().getClassName().replaceAll(".*\\.", "") + i.getIntExtra("KEY_FROM", 0);
    }

    /** Pages of the ad carousel. */
    static int adPages(Activity a) {
        return ((ViewPager) ((ViewGroup) a.findViewById(R.id.view_pager_ad)).getChildAt(0)).getAdapter().getCount();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static RecyclerView rows(Activity list) {
        RecyclerView rv = list.findViewById(R.id.recycler_view_vehicle);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        return rv;
    }

    private static View row(Activity list, int i) {
        return rows(list).findViewHolderForAdapterPosition(i).itemView;
    }

    private static int mark(Activity list, int i) {
        return row(list, i).findViewById(R.id.iv_vehicle_select).getVisibility();
    }

    /** Back from the list, handing home the list's result. */
    private static void back(Activity home, Activity list) {
        list.onBackPressed();
        shadowOf(home).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Opens the map home's map button starts; returns its markers as "position title snippet". */
    private static List<String> markers(Activity home) {
        MapsInitializer.setNetworkEnable(false);
        home.findViewById(R.id.btn_map_location).performClick();
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        List<String> markers = new ArrayList<>();
        for (Marker m : ((MapView) map.get().findViewById(R.id.map_view)).getMap().getMapScreenMarkers()) {
            markers.add(m.getPosition() + " " + m.getTitle() + " " + m.getSnippet());
        }
        map.pause().stop().destroy();
        return markers;
    }

    @Test
    public void homeShowsChosenVehicle() throws Exception {
        HomeActivity home = login(DEMO);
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
        HomeActivity home = open(HomeActivity.class, new Intent().putExtra("KEY_ID_BUS", 0));
        int[] buttons = {R.id.btn_vehicle, R.id.btn_video_real, R.id.btn_video_history, R.id.btn_map_location,
                R.id.btn_map_track};
        String[] screens = {"VehicleActivity0", "VehiclePagerActivity2", "VehiclePagerActivity3", "MapActivity0",
                "VehiclePagerActivity1"};
        for (int id : buttons) {
            home.findViewById(id).performClick();
            assertEquals(id, shadowOf(home).peekNextStartedActivity().getIntExtra(LoginActivity.KEY_ID_BUS, 0));
            assertEquals("LoginActivity0", started(home));
        }
        // the login screen opened by a button goes on to that button's screen
        home.findViewById(R.id.btn_video_history).performClick();
        HomeActivity home2 = login(next(home), DEMO);
        assertEquals(screens[2], started(home2));
        for (int i = 0; i < buttons.length; i++) {
            home2.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], started(home2));
        }
    }

    @Test
    public void chosenVehicleShowsOnHomeWithItsState() throws Exception {
        HomeActivity home = login(DEMO);
        home.findViewById(R.id.btn_vehicle).performClick();
        VehicleActivity list = next(home);
        assertEquals(4, rows(list).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, mark(list, 0));
        assertEquals(View.INVISIBLE, mark(list, 1));
        assertEquals(list.getString(R.string.activity_vehicle_add), ((TextView) row(list, 3)).getText().toString());
        row(list, 1).performClick();
        assertEquals(View.VISIBLE, mark(list, 1));
        back(home, list);
        waitFor(() -> "15873km".equals(text(home, R.id.tv_vehicle_mileage)));
        assertEquals("AudiQ5", text(home, R.id.tv_vehicle_brand));
        assertEquals("LFV3A28W2G3001071", server.lastInfo("1013").get("vin").getAsString());

        // without network the state stays "--" and the progress goes
        home.findViewById(R.id.btn_vehicle).performClick();
        list = next(home);
        row(list, 2).performClick();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        back(home, list);
        assertEquals("BuickGL8", text(home, R.id.tv_vehicle_brand));
        assertEquals("--", text(home, R.id.tv_vehicle_mileage));
        assertEquals("--", text(home, R.id.tv_vehicle_onoff));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void removeAsksThenUnbinds() throws Exception {
        HomeActivity home = login(DEMO);
        home.findViewById(R.id.btn_vehicle).performClick();
        VehicleActivity list = next(home);
        row(list, 2).performClick();
        list.findViewById(R.id.tv_right1).performClick();
        assertEquals(View.INVISIBLE, mark(list, 2));
        row(list, 0).findViewById(R.id.iv_vehicle_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("粤A12345"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(list).getAdapter().getItemCount() == 3);
        assertEquals("LFV3A28W2G3001070", server.lastInfo("1006").get("vin").getAsString());
        assertEquals(2, app.getVehicleList().size());
        list.findViewById(R.id.tv_right1).performClick();
        assertEquals("粤B24680", ((TextView) row(list, 1).findViewById(R.id.tv_vehicle_num)).getText().toString());
        assertEquals(View.VISIBLE, mark(list, 1));
    }

    @Test
    public void firstVehicleAddedShowsInListAndHome() throws Exception {
        server.addAccount("13900000000", "123456", "New");
        HomeActivity home = login("13900000000");
        home.findViewById(R.id.btn_map_track).performClick();
        assertEquals(home.getString(R.string.home_vehicle_add), ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.btn_vehicle).performClick();
        VehicleActivity list = next(home);
        row(list, 0).performClick();
        VehicleAddActivity add = next(list);
        int[] fields = {R.id.et_vehicle_id, R.id.et_vehicle_num, R.id.et_vehicle_brand};
        int[] toasts = {R.string.vehicle_add_toast_id, R.string.vehicle_add_toast_num, R.string.vehicle_add_toast_brand};
        for (int i = 0; i < 3; i++) {
            ((EditText) add.findViewById(fields[i])).setText(" ");
            add.findViewById(R.id.btn_submit).performClick();
            assertEquals(add.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            ((EditText) add.findViewById(fields[i])).setText("X" + i);
        }
        assertFalse(server.interIds().contains("1005"));
        // a vehicle bound already is refused with the server's word
        server.addVehicle("13900000000", "X0", "P", "B", "0", "0", "", "");
        add.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("vehicle already bound", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(fields[0])).setText("X9");
        add.findViewById(R.id.btn_submit).performClick();
        waitFor(add::isFinishing);
        assertEquals("X1", server.lastInfo("1005").get("plateNum").getAsString());
        SuccessActivity success = next(add);
        assertEquals(add.getString(R.string.vehicle_add_success), text(success, R.id.tv_msg));
        shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
        assertEquals("X9", ((TextView) row(list, 0).findViewById(R.id.tv_vehicle_id)).getText().toString());
        assertEquals(1, app.getVehicleList().size());
        back(home, list);
        waitFor(() -> "0km".equals(text(home, R.id.tv_vehicle_mileage)));
        assertEquals("X2", text(home, R.id.tv_vehicle_brand));
        assertEquals(home.getString(R.string.home_vehicle_offline), text(home, R.id.tv_vehicle_onoff));
        // the new vehicle has no position yet: no marker
        assertEquals(0, markers(home).size());
    }

    @Test
    public void mapMarksVehicleWithAddress() throws Exception {
        HomeActivity home = login(DEMO);
        waitFor(() -> !"--".equals(text(home, R.id.tv_vehicle_location)));
        assertEquals(Collections.singletonList(MapUtil.get().convert(new LatLng(23.1291, 113.2644)) + " "
                + home.getString(R.string.home_vehicle_location) + " 23.1291,113.2644"), markers(home));
    }
}
