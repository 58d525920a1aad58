/*
 * Drives the phone controller screen, JoystickGroupActivity, under Robolectric while a TV joystick
 * server in the same process listens on a loopback port, and checks which key, stick, mouse and
 * text calls reach the recording host. setUp starts the server with the host as its listener.
 * connect links the phone protocol and waits until both ends see the link, and open starts the
 * screen through showInContainer. Touches go straight to views, and the TV's gamepad broadcasts
 * switch the screen between its built-in stick layout and a custom panel built from a JSON config.
 * tearDown disconnects, stops the server, and destroys the screen unless a test already did.
 */
package com.alibaba.cloudgame.joystick.ui;

import static com.alibaba.cloudgame.RecordingHost.find;
import static com.alibaba.cloudgame.RecordingHost.touch;
import static com.alibaba.cloudgame.RecordingHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.cloudgame.RecordingHost;
import com.alibaba.cloudgame.joystick.R;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcApiBu;
import com.alibaba.cloudgame.joystick.server.OTTServer;
import com.alibaba.cloudgame.joystick.ui.activity.JoystickGroupActivity;
import com.alibaba.cloudgame.joystick.ui.widget.OttRcStickView;
import com.alibaba.cloudgame.joystickuikit.RcVirualMouseView;
import com.alibaba.cloudgame.joystickuikit.TextViewKey;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.model.gamepad.CGGamepad;
import com.alibaba.cloudgame.service.plugin_protocol.CGJoyStickProtocol;
import com.alibaba.cloudgame.service.plugin_protocol.CGJoyStickServerProtocol;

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
import java.util.Arrays;
import java.util.List;

/** The phone controller screen, connected to the TV server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class JoystickScreenTest {
    /**
     * Different from the server test's port, so the two suites never share a listener.
     */
    private static final int PORT = 18631;
    /** A key (A), a mouse key that moves the cursor right, and a virtual mouse. */
    private static final String CONFIG = "["
            + "{\"type\":0,\"size\":2,\"name\":\"A\",\"xaxis\":0.1,\"yaxis\":0.1,\"transparent\":1,\"keys\":[{\"type\":1,\"event\":96}]},"
            + "{\"type\":1,\"size\":2,\"name\":\"R\",\"xaxis\":0.3,\"yaxis\":0.1,\"transparent\":1,\"keys\":[{\"type\":2,\"event\":0,\"x\":1,\"y\":0,\"velocity\":40}]},"
            + "{\"type\":6,\"xaxis\":0.5,\"yaxis\":0.5,\"widthRate\":0.4,\"heightRate\":0.4,\"keys\":[]}]";

    private Application app;
    private RecordingHost host;
    private CGJoyStickServerProtocol tv;
    private CGJoyStickProtocol phone;
    private ActivityController<JoystickGroupActivity> controller;
    private JoystickGroupActivity screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = new RecordingHost().register();
        tv = CloudGameService.getService(CGJoyStickServerProtocol.class);
        tv.setJoySticklistener(host);
        tv.init(app, PORT);
        phone = CloudGameService.getService(CGJoyStickProtocol.class);
    }

    private void connect() throws Exception {
        phone.connectWithIp(app, "127.0.0.1", "" + PORT);
        // Waits on both sides, the phone's link established and the server counting one client, so
        // a test only starts once the TV knows about the phone.
        until("connected", () -> IdcApiBu.api().idcComm().isEstablished() && tv.getClientCount() == 1);
    }

    private void open() {
        phone.showInContainer(app);
        // showInContainer only starts an intent. The test checks that the intent resolves to
        // JoystickGroupActivity, then builds the activity from it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(JoystickGroupActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        controller = Robolectric.buildActivity(JoystickGroupActivity.class, intent).setup();
        screen = controller.get();
        // Clears calls made while connecting and opening, so tests see only what their own touches
        // cause.
        host.calls.clear();
    }

    @After
    public void tearDown() {
        phone.disconnect();
        tv.drestyoy();
        // Several tests destroy the screen themselves; this check keeps it from being destroyed
        // twice.
        if (!screen.isDestroyed()) controller.destroy();
    }

    @Test
    public void drivesTheTv() throws Exception {
        connect();
        open();
        assertEquals(View.VISIBLE, view(R.id.joy_stick_view).getVisibility());
        assertEquals(View.GONE, view(R.id.customPanel_layout).getVisibility());
        assertEquals("手机手柄已连接", toast());

        // stick screen: A, both sticks, the d-pad
        View a = view(R.id.rc_key_a);
        // A's left and top are relative to rc_joystick_xyab, so this point is A's centre in the
        // group's coordinates. The group has to route the touch to A for key 96 to appear.
        tap(view(R.id.rc_joystick_xyab), new int[]{a.getLeft() + a.getWidth() / 2, a.getTop() + a.getHeight() / 2});
        until("A", () -> host.startingWith("key").size() == 2);
        // A 30-pixel drag right on the left stick must show up as x=75, and 30 up on the right
        // stick as y=-100. Only the presence of these values is asserted, not the steps in
        // between.
        drag(view(R.id.rc_stick_left), 30, 0);
        drag(view(R.id.rc_stick_right), 0, -30);
        // A tap 5 pixels below the top edge of the five-way image gives key 19, and a tap at its
        // centre gives key 23.
        tap(view(R.id.rc_fivewayImg), new int[]{view(R.id.rc_fivewayImg).getWidth() / 2, 5});
        tap(view(R.id.rc_fivewayImg), centre(view(R.id.rc_fivewayImg)));
        until("d-pad", () -> host.startingWith("key").size() == 6);
        // Stick calls are awaited separately because they are not among the six counted key calls.
        until("sticks", () -> !host.startingWith("stick 1").isEmpty());
        // The player is taken from the meta of the first key call, which is the connection key,
        // and reused in every expected key below.
        int player = Integer.parseInt(host.startingWith("key").get(0).replaceAll(".*meta=", ""));
        assertEquals(Arrays.asList("key 96 action=0 meta=" + player, "key 96 action=1 meta=" + player,
                "key 19 action=0 meta=" + player, "key 19 action=1 meta=" + player,
                "key 23 action=0 meta=" + player, "key 23 action=1 meta=" + player), host.startingWith("key"));
        assertTrue(host.calls.toString(), host.startingWith("stick 0 action=2 x=75 y=0").size() > 0);
        assertTrue(host.calls.toString(), host.startingWith("stick 1 action=2 x=0 y=-100").size() > 0);

        // the TV's custom layout: one control per key model
        showPanel();
        assertEquals(View.GONE, view(R.id.joy_stick_view).getVisibility());
        ViewGroup panel = (ViewGroup) view(R.id.customPanel_layout);
        assertEquals(Arrays.asList(TextViewKey.class, TextViewKey.class, FrameLayout.class, RcVirualMouseView.class),
                classes(panel));

        host.calls.clear();
        // The panel's A control sends the same code 96 as the stick screen's A.
        tap(panel.getChildAt(0), centre(panel.getChildAt(0)));
        until("panel key", () -> host.startingWith("key").size() == 2);
        assertEquals(Arrays.asList("key 96 action=0 meta=" + player, "key 96 action=1 meta=" + player), host.startingWith("key"));

        View mouseKey = panel.getChildAt(1);
        // The mouse key is held for about 100 ms while the screen sends cursor steps. Following
        // the config's x=1 and y=0, each step must move right only, with x rising, y at 0, and x
        // within the display width.
        touch(mouseKey, MotionEvent.ACTION_DOWN, mouseKey.getWidth() / 2f, mouseKey.getHeight() / 2f);
        RecordingHost.idle(100);
        touch(mouseKey, MotionEvent.ACTION_UP, mouseKey.getWidth() / 2f, mouseKey.getHeight() / 2f);
        until("cursor", () -> host.startingWith("tvmouse").size() >= 3);
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // Starts below any valid x, so the first step passes the rising check.
        int lastX = -1;
        for (String move : host.startingWith("tvmouse")) {
            // x is the digits between " x=" and the next space; y is the trailing digits after "
            // y=".
            int x = Integer.parseInt(move.replaceAll(".* x=(\\d+) .*", "$1"));
            int y = Integer.parseInt(move.replaceAll(".* y=(\\d+)", "$1"));
            assertTrue(move, move.startsWith("tvmouse 0 action=2") && x > lastX && x <= dm.widthPixels && y == 0);
            lastX = x;
        }

        // Setting text in the EditText inside the virtual mouse is enough to send it to the TV,
        // with no extra action.
        find(panel.getChildAt(3), EditText.class, null).setText("hi");
        until("text", () -> host.calls.contains("text hi"));

        // A reset broadcast brings the stick screen back and hides the panel.
        tv.resetGamePadInfo();
        until("stick screen again", () -> view(R.id.joy_stick_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.customPanel_layout).getVisibility());

        // close: confirm disconnects and finishes
        Dialog dialog = closeDialog();
        // Confirming closes the dialog, finishes the screen and ends the phone's link all at once.
        click(dialog, "确认");
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
        assertFalse(IdcApiBu.api().idcComm().isEstablished());
        // The TV notices the closed link later, so its count is awaited rather than asserted.
        until("tv counts no phone", () -> tv.getClientCount() == 0);
    }

    @Test
    public void aScreenOpenedBeforeAConnectDrivesTheTvOnceConnected() throws Exception {
        // The screen opens with no link yet. The input below must still reach the TV after
        // connect.
        open();
        assertEquals(View.VISIBLE, view(R.id.joy_stick_view).getVisibility());
        connect();
        View b = view(R.id.rc_key_b);
        tap(view(R.id.rc_joystick_xyab), new int[]{b.getLeft() + b.getWidth() / 2, b.getTop() + b.getHeight() / 2});
        until("B", () -> host.startingWith("key").size() == 2);
        // B is sent as key 97, down then up.
        assertTrue(host.calls.toString(), host.startingWith("key").get(0).startsWith("key 97 action=0"));
        assertTrue(host.calls.toString(), host.startingWith("key").get(1).startsWith("key 97 action=1"));
    }

    @Test
    public void noGamepadsOrNoKeysKeepTheStickScreen() throws Exception {
        connect();
        open();
        // each time from a custom panel: the stick screen coming back shows the layout was read
        showPanel();
        // An empty gamepad list, sent straight through OTTServer, hides the panel and also removes
        // its children.
        OTTServer.getInstance().broadcastGamePadInfo("[]");
        until("no gamepads", () -> view(R.id.joy_stick_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.customPanel_layout).getVisibility());
        assertEquals(0, ((ViewGroup) view(R.id.customPanel_layout)).getChildCount());

        showPanel();
        // A gamepad whose config has no keys also falls back to the stick screen.
        broadcast("[]");
        until("no keys", () -> view(R.id.joy_stick_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.customPanel_layout).getVisibility());
    }

    @Test
    public void sameLayoutTwiceDoesNotRebuild() throws Exception {
        connect();
        open();
        showPanel();
        ViewGroup panel = (ViewGroup) view(R.id.customPanel_layout);
        // A one-element array so the listener's anonymous class can count additions.
        int[] added = {0};
        panel.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override public void onChildViewAdded(View parent, View child) {
                added[0]++;
            }
            @Override public void onChildViewRemoved(View parent, View child) {
            }
        });
        // Sends the same CONFIG that is already shown.
        tv.broadcastGamePadInfo();
        // the link keeps the order: once the reset is shown, the same layout was read before it
        tv.resetGamePadInfo();
        until("stick screen again", () -> view(R.id.joy_stick_view).getVisibility() == View.VISIBLE);
        // No child was added, so the repeated layout left the existing panel as it was.
        assertEquals(0, added[0]);
    }

    @Test
    public void cancelKeepsTheLink() throws Exception {
        connect();
        open();
        Dialog dialog = closeDialog();
        click(dialog, "取消");
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
        // Gives a disconnect caused by the dialog time to happen before checking that the link is
        // still up.
        RecordingHost.idle(200);
        assertTrue(IdcApiBu.api().idcComm().isEstablished());
        assertEquals(1, tv.getClientCount());
    }

    @Test
    public void tvGoingAwayIsShown() throws Exception {
        connect();
        open();
        tv.drestyoy();
        until("toast", () -> "连接已中断，请退出重新连接".equals(toast()));
        tv.init(app, PORT); // the tear-down stops it again
    }

    private void showPanel() throws Exception {
        // Replaces the host's gamepads with one type-2 pad, so the broadcast carries only this
        // config.
        broadcast(CONFIG);
        until("panel", () -> view(R.id.customPanel_layout).getVisibility() == View.VISIBLE);
        // Four children for three config entries, as noted on CONFIG.
        assertEquals(4, ((ViewGroup) view(R.id.customPanel_layout)).getChildCount());
    }

    private Dialog closeDialog() {
        View close = view(R.id.rc_key_close);
        tap(close, centre(close));
        // The close control must have shown a dialog, checked by its question text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(find(dialog.getWindow().getDecorView(), TextView.class, "确定断开手柄连接吗？"));
        return dialog;
    }

    private static void click(Dialog dialog, String text) {
        // Buttons are found by their visible label, so a change to the label text breaks these
        // tests.
        find(dialog.getWindow().getDecorView(), TextView.class, text).performClick();
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    /** The TV broadcasts its one gamepad (type 2) with this config. */
    private void broadcast(String config) {
        CGGamepad pad = new CGGamepad();
        pad.id = 7;
        pad.type = 2;
        pad.name = "custom";
        pad.config = config;
        host.gamePads.clear();
        host.gamePads.add(pad);
        tv.broadcastGamePadInfo();
    }

    private static String toast() {
        // Runs pending main-thread work first so a toast posted from a callback has been shown.
        // Returns null when no toast exists yet, and otherwise reads the text from the toast's
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static List<Class<?>> classes(ViewGroup group) {
        List<Class<?>> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) out.add(group.getChildAt(i).getClass());
        return out;
    }

    private static int[] centre(View v) {
        // The centre in the view's own coordinates, the form touch and tap take.
        return new int[]{v.getWidth() / 2, v.getHeight() / 2};
    }

    private static void tap(View target, int[] at) {
        // A down and an up at the same point with no move in between, so the view sees a press and
        // release.
        touch(target, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(target, MotionEvent.ACTION_UP, at[0], at[1]);
    }

    /** From the centre of the stick to the given offset, then release. */
    private static void drag(View stick, int dx, int dy) {
        int cx = stick.getWidth() / 2;
        int cy = stick.getHeight() / 2;
        touch(stick, MotionEvent.ACTION_DOWN, cx, cy);
        touch(stick, MotionEvent.ACTION_MOVE, cx + dx, cy + dy);
        touch(stick, MotionEvent.ACTION_UP, cx + dx, cy + dy);
    }

    @Test
    public void aCancelledGestureReleasesTheKey() throws Exception {
        connect();
        open();
        View a = view(R.id.rc_key_a);
        View group = view(R.id.rc_joystick_xyab);
        touch(group, MotionEvent.ACTION_DOWN, a.getLeft() + a.getWidth() / 2, a.getTop() + a.getHeight() / 2);
        // a parent taking the gesture over sends the group a cancel
        touch(group, MotionEvent.ACTION_CANCEL, a.getLeft() + a.getWidth() / 2, a.getTop() + a.getHeight() / 2);
        until("A up", () -> host.startingWith("key").size() == 2);
        assertTrue(host.calls.toString(), host.startingWith("key").get(1).startsWith("key 96 action=1"));
        assertFalse(a.isPressed());
    }

    @Test
    public void aScreenGoneWithoutTheDialogLetsGo() throws Exception {
        connect();
        open();
        showPanel();
        View mouseKey = ((ViewGroup) view(R.id.customPanel_layout)).getChildAt(1);
        touch(mouseKey, MotionEvent.ACTION_DOWN, mouseKey.getWidth() / 2f, mouseKey.getHeight() / 2f);
        // The screen is torn down while the mouse key is still held, without using the close
        // dialog.
        controller.pause().stop().destroy();
        RecordingHost.idle(200);
        // Counting twice, 200 ms apart, shows the cursor steps stopped for good rather than only
        // slowed.
        int moves = host.startingWith("tvmouse").size();
        RecordingHost.idle(200);
        assertEquals("no cursor step once the screen is gone", moves, host.startingWith("tvmouse").size());
        assertTrue("the link stays up", IdcApiBu.api().idcComm().isEstablished());

        // The current layout string is kept so the reset can be detected by the stored layout
        // changing, since there is no live screen to watch.
        String layout = IdcApiBu.api().idcComm().getGamePadJonStr();
        tv.resetGamePadInfo();
        until("reset read", () -> !layout.equals(IdcApiBu.api().idcComm().getGamePadJonStr()));
        // The destroyed screen's stick view stays GONE, as it was while the panel showed, so the
        // reset did not rebuild it.
        assertEquals("the gone screen is not rebuilt", View.GONE, view(R.id.joy_stick_view).getVisibility());
        phone.disconnect();
        until("link ended", () -> !IdcApiBu.api().idcComm().isEstablished());
        // The latest toast is still the connected one, so ending the link after the screen is gone
        // shows no interruption toast.
        assertEquals("手机手柄已连接", toast());
    }

    @Test
    public void stickBackAtCentreFromRemoteInputShowsTheIdleFrame() {
        // No connect is needed; the stick view is driven directly through updateWheelposition.
        open();
        shadowOf(Looper.getMainLooper()).idle();
        OttRcStickView stick = (OttRcStickView) view(R.id.rc_stick_left);
        View frame = stick.findViewById(R.id.ott_joystick_frame);
        // Any position away from the centre shows the focus frame, and 0,0 switches back to the
        // normal frame. Each frame is identified by the resource its background was created from.
        stick.updateWheelposition(0.5f, 0);
        assertEquals(R.drawable.ott_stick_frame_focus, shadowOf(frame.getBackground()).getCreatedFromResId());
        stick.updateWheelposition(0, 0);
        assertEquals(R.drawable.ott_stick_frame_normal, shadowOf(frame.getBackground()).getCreatedFromResId());
    }
}
