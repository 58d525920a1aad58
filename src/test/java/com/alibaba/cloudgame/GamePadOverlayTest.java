/*
 * Robolectric tests that drive the game-pad overlay with synthetic touches and check the calls a
 * recording host receives. Before each test, the pad view from CGGamePadProtocol is put into a
 * real activity and laid out. Each test then loads a key layout from JSON and touches children by
 * index or id. It compares recorded strings, or the cursor parsed from the last mouse move. The
 * helpers idle, touch and find come from RecordingHost; touches builds multi-finger events
 * locally.
 */
package com.alibaba.cloudgame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.cloudgame.joystickuikit.R;
import com.alibaba.cloudgame.joystickuikit.RcStickView;
import com.alibaba.cloudgame.joystickuikit.RcTouchPanelView;
import com.alibaba.cloudgame.joystickuikit.RcVirualMouseView;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyBoardData;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyModel;
import com.alibaba.cloudgame.service.plugin_protocol.CGImageLoaderProtocol;
import com.alibaba.cloudgame.service.protocol.CGGamePadProtocol;
import com.alibaba.cloudgame.utils.StickUikitUtils;
import com.alibaba.fastjson.JSON;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.alibaba.cloudgame.RecordingHost.find;
import static com.alibaba.cloudgame.RecordingHost.idle;
import static com.alibaba.cloudgame.RecordingHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GamePadOverlayTest {

    private RecordingHost host;
    private CGGamePadProtocol pad;
    private ViewGroup view;

    @Before
    public void showPad() {
        host = new RecordingHost().register();
        pad = CloudGameService.getService(CGGamePadProtocol.class);
        view = (ViewGroup) pad.getGamePadView();
        // Attaching to an activity that has run setup gives the pad a real size, which the tests
        // read with getWidth; idle(0) then lets posted work finish before the test starts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view);
        idle(0);
    }

    private void tap(View v) {
        // Both events are at (5, 5), a point inside any key, so the key sees a press and release
        // without movement.
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
    }

    private void layout(String json) {
        CGKeyBoardData data = new CGKeyBoardData();
        data.setKeyModelList(JSON.parseArray(json, CGKeyModel.class));
        // The rebuild is not immediate, as the null case below shows, so idle(0) is needed before
        // the children are inspected.
        pad.setKeyBoardData(data);
        idle(0);
    }

    @Test
    public void defaultLayoutSendsKeysAndSticks() throws Exception {
        // Player 2 has to show up in every gamepad report that follows.
        pad.setPlayerIdx(2);
        JSONArray entries = new JSONArray(StickUikitUtils.readStringFromAssets(view.getContext(), "default_gamepad.json"));
        // There must be one child per entry in the default asset, and one layout-info object per
        // child, each with the six fields checked below.
        assertEquals(entries.length(), view.getChildCount());
        JSONArray info = new JSONArray(pad.getKeyLayoutInfo());
        assertEquals(view.getChildCount(), info.length());
        for (String field : new String[]{"x", "y", "width", "height", "type", "name"}) {
            assertTrue(field, info.getJSONObject(0).has(field));
        }

        tap(view.findViewById(R.id.rc_circle_A));
        assertEquals("[gamepad 96 action=0 x=0 y=0 player=2, gamepad 96 action=1 x=0 y=0 player=2]",
                host.startingWith("gamepad").toString());

        View left = view.findViewById(R.id.rc_stick_left);
        // The left stick's size is reused for the right stick below, so that part relies on both
        // sticks having the same size.
        int w = left.getWidth(), h = left.getHeight();
        // Down at the centre reports 128, 128; dragging to the right edge reaches x 255 with y
        // unchanged at 128.
        touch(left, MotionEvent.ACTION_DOWN, w / 2f, h / 2f);
        touch(left, MotionEvent.ACTION_MOVE, w, h / 2f);
        touch(left, MotionEvent.ACTION_UP, w, h / 2f);
        List<String> leftEvents = host.startingWith("gamepad 8199");
        assertEquals("gamepad 8199 action=0 x=128 y=128 player=2", leftEvents.get(0));
        assertTrue(leftEvents.contains("gamepad 8199 action=0 x=255 y=128 player=2"));

        View right = view.findViewById(R.id.rc_stick_right);
        touch(right, MotionEvent.ACTION_DOWN, w / 2f, h / 2f);
        // Dragging the right stick to its left edge gives the other extreme, x 0.
        touch(right, MotionEvent.ACTION_MOVE, 0, h / 2f);
        assertTrue(host.startingWith("gamepad 8200").contains("gamepad 8200 action=0 x=0 y=128 player=2"));
    }

    @Test
    public void givenLayoutReplacesTheDefaultAndNullBringsItBack() throws Exception {
        int defaults = view.getChildCount();
        layout("[{\"type\":0,\"name\":\"K\",\"size\":1,\"xaxis\":0.1,\"yaxis\":0.1,\"transparent\":1,\"keys\":[{\"type\":1,\"event\":300}]},"
                + "{\"type\":2,\"name\":\"LS\",\"xaxis\":0.5,\"yaxis\":0.5,\"transparent\":1}]");
        // The two given entries replace every default child, and the layout info follows.
        assertEquals(2, view.getChildCount());
        assertEquals(2, new JSONArray(pad.getKeyLayoutInfo()).length());
        pad.setKeyBoardData(null);
        assertEquals("the layout info is empty until the rebuild runs", "", pad.getKeyLayoutInfo());
        idle(0);
        // After the rebuild, the child count matches the default layout read at the start.
        assertEquals(defaults, view.getChildCount());
    }

    @Test
    public void keyboardAndMouseKeys() {
        layout("[{\"type\":0,\"name\":\"W\",\"size\":1,\"xaxis\":0.1,\"yaxis\":0.6,\"transparent\":1,\"keys\":[{\"type\":1,\"event\":300}]},"
                + "{\"type\":0,\"name\":\"MV\",\"size\":1,\"xaxis\":0.5,\"yaxis\":0.6,\"transparent\":1,\"keys\":[{\"type\":2,\"event\":0,\"x\":1,\"y\":0,\"velocity\":10}]},"
                + "{\"type\":0,\"name\":\"UP\",\"size\":1,\"xaxis\":0.7,\"yaxis\":0.6,\"transparent\":1,\"keys\":[{\"type\":2,\"event\":0,\"x\":0,\"y\":-1,\"velocity\":10}]}]");
        tap(view.getChildAt(0));
        // The keyboard key sends a press and release with the code the assertion expects for this
        // layout's event.
        assertEquals("[keyboard 19 action=0, keyboard 19 action=1]", host.startingWith("keyboard").toString());

        for (View key : new View[]{view.getChildAt(1), view.getChildAt(2)}) {
            // Clearing per key limits the checks to that key's own reports.
            host.calls.clear();
            touch(key, MotionEvent.ACTION_DOWN, 5, 5);
            // Holding a mouse key must keep sending moves: at least three in 100 ms.
            idle(100);
            int held = host.startingWith("mouse 0 action=2").size();
            assertTrue("steps while held: " + held, held >= 3);
            touch(key, MotionEvent.ACTION_UP, 5, 5);
            // The count after 20 ms is the baseline; a further 100 ms must add nothing, so the
            // repeat stops on release.
            idle(20);
            int released = host.calls.size();
            idle(100);
            assertEquals("no step after the release", released, host.calls.size());
        }
        // After the loop, only the last key's reports remain. The pattern allows no minus sign, so
        // even after the y -1 key the reported position is not negative.
        assertTrue(host.calls.toString(), host.calls.get(0).matches("mouse 0 action=2 x=\\d+ y=\\d+"));
    }

    @Test
    public void virtualMouseTouchPanelAndRightSlideStick() {
        layout("[{\"type\":0,\"name\":\"A\",\"size\":1,\"xaxis\":0.8,\"yaxis\":0.8,\"transparent\":1,\"keys\":[{\"type\":0,\"event\":96}]},"
                + "{\"type\":8,\"xaxis\":0.5,\"yaxis\":0,\"transparent\":1},"
                + "{\"type\":7,\"xaxis\":0.5,\"yaxis\":0,\"widthRate\":0.5,\"heightRate\":0.5,\"transparent\":1},"
                + "{\"type\":6,\"xaxis\":0,\"yaxis\":0,\"widthRate\":0.5,\"heightRate\":0.5,\"transparent\":1}]");
        // Children follow the JSON order: A at index 0, type 8 at 1, the panel (type 7) at 2 and
        // the virtual mouse (type 6) at 3.
        assertEquals(4, view.getChildCount());
        assertTrue(view.getChildAt(2) instanceof RcTouchPanelView);
        assertTrue(view.getChildAt(3) instanceof RcVirualMouseView);

        // the slide stick centres where the finger lands; its travel is half of rc_left_stick_w
        View slide = view.getChildAt(1);
        touch(slide, MotionEvent.ACTION_DOWN, 100, 100);
        touch(slide, MotionEvent.ACTION_MOVE, 100, 175);
        touch(slide, MotionEvent.ACTION_UP, 100, 175);
        assertEquals("a full drag down is the right stick pushed down",
                "[gamepad 8200 action=0 x=128 y=128 player=0, gamepad 8200 action=0 x=128 y=255 player=0]",
                host.calls.toString());
        host.calls.clear();

        View mouse = view.getChildAt(3);
        // With rates 0.5, each drag makes the pad send (100, 40) and then (20, 0), as long as the
        // slop is under 50 px. The second drag, at another place, must add the same amount, so the
        // doubled reading also means the cursor started at 0.
        int[] afterFirst = drag(mouse, 100, 100);
        int[] afterSecond = drag(mouse, 300, 300);
        assertTrue(afterFirst[0] > 0 && afterFirst[1] > 0);
        assertEquals("the same drag moves the cursor by the same amount again", 2 * afterFirst[0], afterSecond[0]);
        assertEquals(2 * afterFirst[1], afterSecond[1]);

        View panel = view.getChildAt(2);
        // The panel doubles its points at rates 0.5: (100, 50) is (200, 100) and (200, 60) is
        // (400, 120). Moving away and back must land on the same place, which absolute reports
        // give.
        touch(panel, MotionEvent.ACTION_DOWN, 100, 50);
        touch(panel, MotionEvent.ACTION_MOVE, 200, 60);
        int[] there = lastCursor();
        touch(panel, MotionEvent.ACTION_MOVE, 150, 40);
        touch(panel, MotionEvent.ACTION_MOVE, 200, 60);
        touch(panel, MotionEvent.ACTION_UP, 200, 60);
        assertEquals("the panel sends the same place for the same touch", there[0], lastCursor()[0]);
        assertEquals(there[1], lastCursor()[1]);

        EditText text = find(mouse, EditText.class, null);
        // Setting "hi" and then clearing the field gives two commands; the empty text is reported
        // as deleteAll rather than as empty text.
        text.setText("hi");
        text.setText("");
        assertEquals("[command {\"text\":\"hi\"}, command {\"deleteAll\":\"\"}]", host.startingWith("command").toString());
    }

    private int[] drag(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_MOVE, x + 50, y + 20);
        touch(v, MotionEvent.ACTION_MOVE, x + 60, y + 20);
        touch(v, MotionEvent.ACTION_UP, x + 60, y + 20);
        return lastCursor();
    }

    /**
     * Splitting "... x=12 y=34" on "x=" or "y=" gives the prefix, then "12 ", then "34", so parts
     * 1 and 2 are the coordinates.
     */
    private int[] lastCursor() {
        List<String> moves = host.startingWith("mouse 0 action=2");
        String[] parts = moves.get(moves.size() - 1).split("[xy]=");
        return new int[]{Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim())};
    }

    @Test
    public void lockedMouseFollowsTheFingerLeftWhenTheFirstLifts() {
        layout("[{\"type\":11,\"xaxis\":0,\"yaxis\":0,\"widthRate\":0.5,\"heightRate\":0.5,\"xvelocity\":1,\"yvelocity\":1,\"transparent\":1}]");
        View mouse = view.getChildAt(0);
        touches(mouse, MotionEvent.ACTION_DOWN, 0, 100, 100);
        // The first finger moves 10 px right; the cursor after this is the baseline.
        touches(mouse, MotionEvent.ACTION_MOVE, 0, 110, 100);
        int[] start = lastCursor();
        // The pointer index in the shifted bits says finger index 1 went down while finger 0
        // stays.
        touches(mouse, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 110, 100, 300, 300);
        touches(mouse, MotionEvent.ACTION_MOVE, 0, 120, 100, 300, 300);
        // No index bits means pointer index 0, so the first finger lifts and the second, id 1,
        // must take over.
        touches(mouse, MotionEvent.ACTION_POINTER_UP, 0, 120, 100, 300, 300);
        // the second finger alone now, 10 px right of where it was
        touches(mouse, MotionEvent.ACTION_MOVE, 1, 310, 300);
        touches(mouse, MotionEvent.ACTION_UP, 1, 310, 300);
        // The 20 is the first finger's 10 px after the baseline plus the second finger's 10 px
        // alone; the second finger resting adds nothing.
        assertEquals("each finger moved the cursor 10 px right", start[0] + 20, lastCursor()[0]);
        assertEquals(start[1], lastCursor()[1]);
    }

    /** One event with a finger at each (x, y) pair, their pointer ids counting up from firstId. */
    private static void touches(View v, int action, int firstId, float... xy) {
        // Values are read in x, y pairs, so an odd trailing value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = firstId + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Meta and button state are 0, precision 1, device 0, edge flags 0, source 0 and flags 0;
        // the event is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // dispatchTouchEvent goes through the view's listeners and children, as a real touch
        // would.
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void rightStickKnobAndCurvedSteps() {
        View right = view.findViewById(R.id.rc_stick_right);
        View knob = ((ViewGroup) right).getChildAt(0);
        Drawable idle = knob.getBackground();
        assertNotNull("the idle knob shows a drawable", idle);
        int cx = right.getWidth() / 2, cy = right.getHeight() / 2;
        touch(right, MotionEvent.ACTION_DOWN, cx, cy);
        // Pressing swaps the knob's background for another Drawable.
        assertNotSame(idle, knob.getBackground());
        // 45 px of travel: 22 px is 48, curved 72 (x 219); 36 px is 80, curved 96 (x 249)
        touch(right, MotionEvent.ACTION_MOVE, cx + 22, cy);
        touch(right, MotionEvent.ACTION_MOVE, cx + 36, cy);
        assertEquals("[gamepad 8200 action=0 x=128 y=128 player=0, gamepad 8200 action=0 x=219 y=128 player=0, "
                + "gamepad 8200 action=0 x=249 y=128 player=0]", host.startingWith("gamepad 8200").toString());
        touch(right, MotionEvent.ACTION_UP, cx + 36, cy);
        idle(300);
        // a frame drawn after the release runs the spring-back
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // The same Drawable instance, not just an equal one, must come back.
        assertSame("released, the knob is idle again", idle, knob.getBackground());
    }

    @Test
    public void stickWrappingItsKnobIsSquareAroundIt() {
        RcStickView stick = new RcStickView(view.getContext());
        // AT_MOST 500 lets the stick size itself from its content; its knob must sit at the exact
        // centre.
        int atMost = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST);
        stick.measure(atMost, atMost);
        stick.layout(0, 0, stick.getMeasuredWidth(), stick.getMeasuredHeight());
        View knob = stick.getChildAt(0);
        assertEquals(stick.getWidth() / 2, knob.getLeft() + knob.getWidth() / 2);
        assertEquals(stick.getHeight() / 2, knob.getTop() + knob.getHeight() / 2);
    }

    @Test
    public void skillButtonIconIsRequestedAtTheButtonSize() {
        final List<String> requests = new ArrayList<>();
        // A loader that only records the requested URL and size; it is unregistered in finally, so
        // later tests see no loader.
        CloudGameService.registerService(CGImageLoaderProtocol.class, new CGImageLoaderProtocol() {
            @Override
            public void loadImage(String url, int width, int height, boolean cache, ImageLoadListener listener) {
                requests.add(url + " " + width + "x" + height);
            }
        });
        try {
            layout("[{\"type\":10,\"btnType\":1,\"icon\":\"skill.png\",\"subName\":\"S\",\"xaxis\":0.5,\"yaxis\":0.5,\"transparent\":1,\"keys\":[]}]");
        } finally {
            CloudGameService.registerService(CGImageLoaderProtocol.class, null);
        }
        // The icon must be requested square at rc_left_stick_w in pixels, with getDimension's
        // float truncated by the cast.
        int side = (int) view.getResources().getDimension(R.dimen.rc_left_stick_w);
        assertEquals("[skill.png " + side + "x" + side + "]", requests.toString());
    }
}
