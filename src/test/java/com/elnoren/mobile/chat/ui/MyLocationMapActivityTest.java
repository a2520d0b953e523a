/*
 * Robolectric tests for the location picker screen, run against a StubServer that each test starts
 * and whose url is passed to the app through a system property. Helpers grant both location
 * permissions and turn the GPS and network providers on or off on the shadow LocationManager.
 * Another helper opens the activity with a mode extra and then feeds it a simulated fix. The tests
 * cover sending a picked place with an uploaded snapshot, the no-upload mode, an upload failure,
 * and the dialogs shown when location services or permission are missing. Uploads are counted
 * through the shared UploadRoutes.UPLOADS list, taken before and after sending.
 */
package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.study.app.StudyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.toolbar.ArgumentKeys;
import server.StubServer;
import server.UploadRoutes;

@RunWith(RobolectricTestRunner.class)
public class MyLocationMapActivityTest {
    /**
     * Started fresh in setUp and stopped in tearDown; the failure test swaps in a new instance
     * after stopping this one.
     */
    private StubServer server;
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Must be set before any activity is built, so the app sends its requests to the stub
        // server.
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Both permissions are always granted; servicesOn only decides whether both providers are
     * enabled.
     */
    private void allowLocation(boolean servicesOn) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, servicesOn);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, servicesOn);
    }

    /**
     * The fix is simulated after setup, with 20 metres of accuracy, and the main looper is then
     * idled so the location callback and the work it posts run before the test asserts.
     */
    private MyLocationMapActivity openAt(double latitude, double longitude, int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyLocationMapActivity.class)
                .putExtra(ArgumentKeys.KEY_MODE, mode);
        MyLocationMapActivity activity = Robolectric.buildActivity(MyLocationMapActivity.class, intent).setup().get();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20);
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Polls up to 200 times with a 25 ms sleep, about five seconds in all, idling the main looper
     * each time so posted callbacks run. It fails the assertion if the condition never holds.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static ListView places(Activity activity) {
        return activity.findViewById(R.id.lvAddress);
    }

    @Test
    public void sendsThePickedPlaceWithTheUploadedSnapshot() throws Exception {
        allowLocation(true);
        MyLocationMapActivity activity = openAt(30.0, 120.0, 0);
        ListView list = places(activity);
        // The nearby places come from reverse-geocoding the located point, nearest first.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("当前位置", ((PoiInfo) list.getAdapter().getItem(0)).name);

        // Moving the map looks up the places around its new centre.
        MapView mapView = activity.findViewById(R.id.bmapView);
        // Recentres the map at 31.0, 121.0 with zoom 18; idling the looper lets the lookup for the
        // new centre refill the list.
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(31.0, 121.0), 18f));
        shadowOf(Looper.getMainLooper()).idle();
        PoiInfo picked = (PoiInfo) list.getAdapter().getItem(2);
        // Row 2 now carries the new centre's latitude, which shows the list was replaced after the
        // move.
        assertEquals(31.0, picked.location.latitude, 1e-9);

        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // UPLOADS is a static list shared across tests, so the count is taken just before sending
        // and compared as a difference.
        int uploads = UploadRoutes.UPLOADS.size();
        ((TitleBarView) activity.findViewById(R.id.viewTitleBar)).rightButton.performClick();
        // The activity finishes only after the send completes, so finishing marks the end of the
        // upload.
        await(activity::isFinishing);

        assertEquals(uploads + 1, UploadRoutes.UPLOADS.size());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<Attachment> attachments = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("attachmentList");
        assertEquals(1, attachments.size());
        assertEquals(33, attachments.get(0).getAttachmentType());
        assertEquals(picked.location.latitude, attachments.get(0).getAtt_map_location().getLatitude(), 1e-9);
        assertEquals(picked.location.longitude, attachments.get(0).getAtt_map_location().getLongitude(), 1e-9);
        // An icon url under the stub server's upload path shows the map snapshot went through the
        // upload route.
        assertTrue(attachments.get(0).getAtt_map_location().getIconUrl().startsWith(server.url() + "/upload/files/"));
    }

    @Test
    public void noUploadModeReturnsThePlaceWithoutAPicture() throws Exception {
        allowLocation(true);
        // The map is not moved, so row 0, the located point named "当前位置", is the place returned.
        MyLocationMapActivity activity = openAt(30.0, 120.0, ArgumentKeys.MODE_NO_UPLOAD);
        int uploads = UploadRoutes.UPLOADS.size();
        ((TitleBarView) activity.findViewById(R.id.viewTitleBar)).rightButton.performClick();
        await(activity::isFinishing);

        // No upload happened in this mode, so the count is unchanged and the icon url below is
        // null.
        assertEquals(uploads, UploadRoutes.UPLOADS.size());
        ArrayList<Attachment> attachments = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("attachmentList");
        assertEquals("当前位置", attachments.get(0).getAtt_map_location().getName());
        assertNull(attachments.get(0).getAtt_map_location().getIconUrl());
    }

    @Test
    public void aFailedUploadKeepsTheScreenAndSaysSo() throws Exception {
        allowLocation(true);
        MyLocationMapActivity activity = openAt(30.0, 120.0, 0);
        // With the server stopped before sending, the snapshot upload fails.
        server.stop();
        View loading = activity.findViewById(R.id.viewLoading);
        ((TitleBarView) activity.findViewById(R.id.viewTitleBar)).rightButton.performClick();
        await(() -> activity.getString(R.string.send_failure_please).equals(ShadowToast.getTextOfLatestToast()));

        // The loading view is hidden again and the screen stays open, so the user can retry.
        assertEquals(View.GONE, loading.getVisibility());
        assertFalse(activity.isFinishing());
        // A new server is started so that tearDown has a server to stop.
        server = StubServer.start();
    }

    @Test
    public void withoutLocationItAsksForTheSettings() {
        // Location services off: a dialog asks to turn them on; cancelling closes the screen.
        allowLocation(false);
        // Dialog counts are taken against this baseline, so only dialogs from this build are
        // counted.
        int shown = ShadowDialog.getShownDialogs().size();
        ActivityController<MyLocationMapActivity> controller = Robolectric.buildActivity(MyLocationMapActivity.class).setup();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // one dialog for the two location permissions, not one for each
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_message)).getText().toString().startsWith("请开启位置信息服务"));
        // Cancelling the services dialog finishes the activity.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(controller.get().isFinishing());

        // No location permission: a dialog offers the app's settings.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MyLocationMapActivity.class).setup();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.request_permission_location),
                ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
    }
}
