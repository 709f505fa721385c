/*
 * Covers bridge calls that leave the home page. PageAdjustment and PageAdjustmentLast open
 * sub-page activities that load an asset page and receive their data once loading finishes.
 * CallVideo starts the call screen for a result, and the seconds it ran come back to the home page
 * as hangVideo. Each started activity is built by hand from its recorded intent, and each result
 * is handed back with receiveResult.
 */
package com.pj.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pj.collection.activity.NewWebActivity;
import com.pj.collection.activity.VideoChatViewActivity;
import com.pj.collection.activity.WebActivity;
import com.pj.collection.fragment.HomeWebFragment;
import com.pj.collection.fragment.MyWebFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Sub-pages and the video call, from the home page's bridge. */
public class SubPageAndVideoTest extends AppTestBase {

    @Test
    public void pageAdjustmentOpensSubPages() {
        startApp();
        HomeWebFragment homeTab = tab(HomeWebFragment.class);
        bridge(homeTab).PageAdjustment("{\"title\":\"\",\"url\":\"html/sub/page\",\"data\":{\"from\":\"Home\"}}");
        idle();
        MyWebFragment page = open(home, NewWebActivity.class, "");
        assertEquals("file:///android_asset/html/sub/page.html", web(page).getLastLoadedUrl());
        finishLoading(page);
        // The data object reaches the page only after onPageFinished, as raw JSON inside pushData.
        assertEquals("javascript:pushData({\"from\":\"Home\"})", web(page).getLastEvaluatedJavascript());

        bridge(page).PageAdjustmentLast("{\"title\":\"\",\"url\":\"html/sub/next\",\"data\":{\"from\":\"Sub\"}}");
        idle();
        // The sub-page that called PageAdjustmentLast is finishing before the next one is opened
        // from it.
        assertTrue(page.getActivity().isFinishing());
        assertEquals("file:///android_asset/html/sub/next.html",
                web(open(page.getActivity(), NewWebActivity.class, "")).getLastLoadedUrl());

        // With a non-empty title the fields swap: data holds the page path and url holds the value
        // pushed, which arrives as a quoted string.
        bridge(homeTab).PageAdjustment("{\"title\":\"Detail\",\"url\":\"from Home\",\"data\":\"html/sub/page\"}");
        idle();
        page = open(home, WebActivity.class, "Detail");
        assertEquals("file:///android_asset/html/sub/page.html", web(page).getLastLoadedUrl());
        finishLoading(page);
        assertEquals("javascript:pushData(\"from Home\")", web(page).getLastEvaluatedJavascript());
    }

    @Test
    public void hangUpReachesTheHomePage() {
        startApp();
        HomeWebFragment homeTab = tab(HomeWebFragment.class);
        bridge(homeTab).CallVideo("room-7");
        idle();
        ShadowActivity.IntentForResult call = shadowOf(home).getNextStartedActivityForResult();
        VideoChatViewActivity video = Robolectric.buildActivity(VideoChatViewActivity.class, call.intent).setup().get();
        // The room name given to CallVideo is shown on the call screen.
        assertEquals("room-7", ((TextView) video.findViewById(R.id.tv_room)).getText().toString());
        // Advancing the looper clock 5.5 s shows "5 s", so the timer counts only whole seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("5 s", ((TextView) video.findViewById(R.id.tv_time)).getText().toString());

        video.findViewById(R.id.btn_hang_up).performClick();
        assertTrue(video.isFinishing());
        // home forwards the seconds in the result to its page, 5 here.
        shadowOf(home).receiveResult(call.intent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        assertEquals("javascript:hangVideo(5)", web(homeTab).getLastEvaluatedJavascript());
    }

    @Test
    public void backOnTheCallScreenAlsoHangsUp() {
        startApp();
        HomeWebFragment homeTab = tab(HomeWebFragment.class);
        bridge(homeTab).CallVideo("room-8");
        idle();
        ShadowActivity.IntentForResult call = shadowOf(home).getNextStartedActivityForResult();
        VideoChatViewActivity video = Robolectric.buildActivity(VideoChatViewActivity.class, call.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

        // A full back press, down and then up, also finishes the call with a result; 2.5 s gives
        // hangVideo(2).
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(video.isFinishing());
        shadowOf(home).receiveResult(call.intent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        assertEquals("javascript:hangVideo(2)", web(homeTab).getLastEvaluatedJavascript());
    }

    /** Video call: a call screen that comes back cancelled with no data leaves the home page as it was. */
    @Test
    public void cancelledCallWithNoDataIsIgnored() {
        startApp();
        HomeWebFragment homeTab = tab(HomeWebFragment.class);
        // The last script is kept so the test can show that the cancelled result sent nothing to
        // the page.
        String before = web(homeTab).getLastEvaluatedJavascript();
        bridge(homeTab).CallVideo("room-9");
        idle();
        ShadowActivity.IntentForResult call = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(VideoChatViewActivity.class.getName(), call.intent.getComponent().getClassName());
        // RESULT_CANCELED with a null intent is what a call screen closed without setting a result
        // gives.
        shadowOf(home).receiveResult(call.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(before, web(homeTab).getLastEvaluatedJavascript());
    }
}
