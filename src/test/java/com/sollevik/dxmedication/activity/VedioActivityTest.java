/*
 * Runs Robolectric tests that launch VedioActivity with a "KEY" extra, and sometimes an "id", and
 * wait until the list has filled from a local server. They then check the rows, their order,
 * playback, praises, the permission dialog and booking. One server, listening on the port of the
 * "server" setting, is shared by every test in the class: it starts lazily before each test and
 * stops once at the end. The test that replaces the server with a bare socket starts it again
 * afterwards. Network replies arrive on other threads, so the helpers poll the paused main looper
 * while sleeping in real time.
 */
package com.sollevik.dxmedication.activity;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sollevik.dxmedication.R;
import com.sollevik.dxmedication.application.MyApplication;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/**
 * The video screen's jobs, run against the stub server (stubs/server) at the app's "server"
 * setting.
 */
@RunWith(RobolectricTestRunner.class)
public class VedioActivityTest {
    /**
     * The field is static so that one server, and its praise records, lasts across all the tests
     * in the class.
     */
    private static StubServer server;
    private VedioActivity activity;

    @Before
    public void startServer() throws IOException {
        if (server == null) {
            // The port comes from the app's own "server" setting, so the screen's requests reach
            // this server.
            server = new StubServer(URI.create(MyApplication.getInstance().getProperty("server")).getPort());
        }
    }

    @AfterClass
    public static void stopServer() {
        // The mid-test call in leavingBeforeTheListArrivesCancelsItsRequest is always followed by
        // a restart, so there is still a server to stop here.
        server.stop();
        server = null;
    }

    @Test
    public void listShowsTheKeysVideosInTheServersOrder() throws Exception {
        ListView list = open("health", null);
        assertTrue(activity.getApplication() instanceof MyApplication);
        // The "health" videos must appear in the order the server lists them, with nothing added
        // or reordered.
        assertEquals(Arrays.asList("h1", "h2", "h3", "h4"), ids());
        View row = list.getChildAt(0);
        assertEquals("感冒了怎么办", text(row, R.id.title));
        assertEquals("常见感冒的家庭护理方法", text(row, R.id.desc));
        assertEquals("2026-11-02", text(row, R.id.public_time));
        // This row's count of 12 is shown with the suffix appended.
        assertEquals("12人点赞", text(row, R.id.praise_red1));
        // With no "id" extra, neither of the first two rows shows the commendvideo view.
        assertEquals(View.GONE, row.findViewById(R.id.commendvideo).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.commendvideo).getVisibility());

        // An unknown key must yield an empty list, not a missing adapter or an error.
        assertEquals(0, open("no-such-key", null).getAdapter().getCount());
    }

    @Test
    public void anIdMovesItsVideoFirstAndPlaysIt() throws Exception {
        ListView list = open("health", "h3");
        // Only h3 moves to the front, and the other videos keep their relative order: h1, h2, h3,
        // h4 becomes h3, h1, h2, h4.
        assertEquals(Arrays.asList("h3", "h1", "h2", "h4"), ids());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.commendvideo).getVisibility());
        // When an id was given, the second row shows the commendvideo view while the first row
        // does not.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.commendvideo).getVisibility());
        JCVideoPlayerStandard first = list.getChildAt(0).findViewById(R.id.videoplayer);
        // A state other than 0, the normal state, means the moved video's player was started.
        assertNotEquals(0, first.currentState);
        assertSame(first, MyApplication.getInstance().VideoPlaying);

        // Coming to rest at the top must leave the same player as VideoPlaying rather than
        // switching to another one.
        scrollListener(list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertSame(first, MyApplication.getInstance().VideoPlaying);
    }

    @Test
    public void leavingBeforeTheListArrivesCancelsItsRequest() throws Exception {
        // The shared server is stopped, so this bare socket can take its port, accept the list
        // request and hold back the reply.
        stopServer();
        try (ServerSocket slow = new ServerSocket(URI.create(MyApplication.getInstance().getProperty("server")).getPort(),
                1, InetAddress.getLoopbackAddress())) {
            ActivityController<VedioActivity> screen = Robolectric.buildActivity(VedioActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), VedioActivity.class).putExtra("KEY", "health")).setup();
            // accept blocks until the screen's list request arrives, so the screen is torn down
            // while the request is still open.
            try (Socket request = slow.accept()) {
                screen.pause().stop().destroy();
                Thread.sleep(100);
                // The body is 51 bytes of ASCII, which matches the Content-Length header, so the
                // client reads it as a complete reply.
                request.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 51\r\n\r\n"
                        + "{\"resultcode\":\"200\",\"resultvalue\":{\"categorya\":[]}}").getBytes());
                // The test has no assertion: it passes when receiving the late reply and running
                // the main looper raise nothing against the destroyed screen.
                Thread.sleep(500);
                idle();
            }
        } finally {
            // The shared server is started again even when the test fails, so later tests still
            // have it.
            startServer();
        }
    }

    @Test
    public void scrollComingToRestPlaysTheFirstFullyVisiblePlayer() throws Exception {
        ListView list = open("health", null);
        // At the top of the list, coming to rest plays the player in the first row.
        scrollListener(list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertSame(list.getChildAt(0).findViewById(R.id.videoplayer), MyApplication.getInstance().VideoPlaying);
        // After the list scrolls to item 1 and the layout settles, child 0 is that item's row,
        // because children count only the rows on screen.
        list.setSelection(1);
        idle();
        scrollListener(list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        JCVideoPlayerStandard player = list.getChildAt(0).findViewById(R.id.videoplayer);
        assertNotEquals(0, player.currentState);
        assertSame(player, MyApplication.getInstance().VideoPlaying);
    }

    @Test
    public void praiseWithThePermissionCountsOncePerApp() throws Exception {
        // Granting the permission first lets the click go straight to the like request, with no
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE);
        Button praise = open("medicine", null).getChildAt(0).findViewById(R.id.praise_red1);
        // Expects the shown count plus one, so "12人点赞" would become "13人点赞"; it does not depend on
        // the count the data starts with.
        String praised = Integer.parseInt(praise.getText().toString().replace("人点赞", "")) + 1 + "人点赞";
        praise.performClick();
        // The like reply arrives on a network thread, so the test polls until the label changes.
        waitFor(() -> praised.equals(praise.getText().toString()));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());

        // A second click from the same install, with the same stored app id, must be refused by
        // the server and leave the count alone.
        praise.performClick();
        waitFor(() -> "您已经点过赞了".equals(ShadowToast.getTextOfLatestToast()));
        // A freshly opened screen must show the count with the single praise that the server
        // recorded.
        assertEquals(praised, text(open("medicine", null).getChildAt(0), R.id.praise_red1));
    }

    @Test
    public void refusedPermissionShowsASettingsDialogThatCantBeCancelled() throws Exception {
        // No permission is granted, so the click triggers a system permission request.
        Button praise = open("medicine", null).getChildAt(0).findViewById(R.id.praise_red1);
        AlertDialog dialog = refuse(praise);
        // The dialog cannot be cancelled, so the back key or a tap outside cannot dismiss it
        // without a choice being made.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(activity.getString(R.string.system_settings), dialog.getButton(BUTTON_POSITIVE).getText());
        dialog.getButton(BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page must open for this app's own package.
        assertEquals("package:com.sollevik.dxmedication", settings.getDataString());
        // Going to the system settings keeps the video screen open.
        assertFalse(activity.isFinishing());

        // A second refusal shows a new dialog, and its negative button closes the screen.
        refuse(praise).getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bookingOpensTheConsultationPage() throws Exception {
        open("health", null).getChildAt(1).findViewById(R.id.booking_vedio).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The booking link comes from the "addressip" setting.
        assertEquals(MyApplication.getInstance().getProperty("addressip"), intent.getStringExtra("link"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("在线咨询", web.getTitle());
        // The WebView is the only child that WebViewActivity places in the content area.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(intent.getStringExtra("link"), shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Launches the screen through its full start-up sequence and waits until the list response has
     * set the adapter. It then advances the looper once more so that rows are laid out and
     * getChildAt finds them.
     */
    private ListView open(String key, String id) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VedioActivity.class).putExtra("KEY", key);
        if (id != null) {
            intent.putExtra("id", id);
        }
        activity = Robolectric.buildActivity(VedioActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.videoList);
        waitFor(() -> list.getAdapter() != null);
        idle();
        return list;
    }

    private List<String> ids() {
        // The fragment is found by the container id where VedioActivity adds it, and its
        // categorya_video list is then read directly.
        VedioActivityFragment fragment = (VedioActivityFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        List<String> ids = new ArrayList<>();
        fragment.categorya_video.forEach(video -> ids.add(video.getId()));
        return ids;
    }

    /**
     * Clicks the praise button and answers the request that Robolectric recorded with a refusal
     * through the activity, so that PermissionAdapter's pending callback takes the refusal path.
     * It returns the dialog that this shows.
     */
    private AlertDialog refuse(Button praise) {
        praise.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static AbsListView.OnScrollListener scrollListener(ListView list) {
        // The listener is read from the private field by reflection, because the public API only
        // sets it.
        return ReflectionHelpers.getField(list, "mOnScrollListener");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Advances the paused main looper's clock by 50 ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Makes at most 200 rounds, each advancing the looper by 50 ms and sleeping 25 ms so
        // network threads can progress, which comes to roughly 5 seconds of real time.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        // If the condition never came true, this assertion fails the test.
        assertTrue(done.getAsBoolean());
    }
}
