/*
 * Shared set-up for the app tests. Before each test it starts an HttpServer on a free local port
 * that echoes every request, and it points the update check at a failing path so no update dialog
 * appears. Tests call startApp and then use the helpers to find tab fragments, reach each page's
 * WebView shadow and AndroidtoJs bridge, open activities the app started and run the main looper.
 * The home field is set only by startApp, so the fragment helpers need that call first.
 */
package com.pj.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pj.collection.activity.HomeActivity;
import com.pj.collection.base.BaseFragment;
import com.pj.collection.common.Constant;
import com.pj.collection.fragment.MyWebFragment;
import com.pj.collection.navtojs.AndroidtoJs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import okio.Okio;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Starts the app from its launcher activity, with a local server (port 0) for its requests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Created in startServer and stopped in stopServer for each test; a test may stop it early to
     * make requests fail.
     */
    protected HttpServer server;
    protected String base;
    protected HomeActivity home;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below; a backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::respond);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The update check gets HTTP 500 from here: no update is offered.
        Constant.URL_CHECK_UPDATE = base + "fail/app/version";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** The local server's answer: by default the method and body as JSON, and 500 under /fail. */
    protected void respond(HttpExchange exchange) throws IOException {
        String body = Okio.buffer(Okio.source(exchange.getRequestBody())).readUtf8();
        // The body goes into the JSON exactly as it arrived, so tests see what the app sent, e.g.
        // a POST of name=Li gives {"method":"POST","body":"name=Li"}.
        byte[] answer = ("{\"method\":\"" + exchange.getRequestMethod() + "\",\"body\":\"" + body + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        // The length sent is the byte length of the UTF-8 answer, not its character count.
        exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/fail") ? 500 : 200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    protected HomeActivity startApp() {
        // setup() runs the activity through create, start and resume and makes it visible; idling
        // then runs work the activity posted while starting.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T tab(Class<T> type) {
        // Searches the home activity's fragments; a tab that was never added fails the test
        // instead of returning null.
        for (Fragment f : home.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError(type + " not added");
    }

    /** Opens the activity the app asked for, as the system would, and gives back its page. */
    protected static MyWebFragment open(Activity from, Class<? extends Activity> expected, String title) {
        // This consumes the next started intent of from, so calls must follow the order in which
        // the app started activities.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity sub = Robolectric.buildActivity(expected, intent).setup().get();
        assertEquals(title, ((TextView) sub.findViewById(R.id.tv_title)).getText().toString());
        // The sub-activity's first fragment is taken as its page.
        return (MyWebFragment) sub.getFragmentManager().getFragments().get(0);
    }

    /** Plays the engine's part: the page has loaded. */
    protected static void finishLoading(MyWebFragment page) {
        // Robolectric's WebView does not call its client when a page loads, so onPageFinished is
        // called here with the last loaded URL.
        page.mWebView.getWebViewClient().onPageFinished(page.mWebView, web(page).getLastLoadedUrl());
    }

    protected static ShadowWebView web(BaseFragment fragment) {
        return shadowOf((android.webkit.WebView) fragment.mWebView.getView());
    }

    protected static AndroidtoJs bridge(BaseFragment fragment) {
        // The bridge is the object registered under the name native.
        return (AndroidtoJs) web(fragment).getJavascriptInterface("native");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (answers come on OkHttp's threads). */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 s in all, and idles the main looper each time so
        // callbacks posted from other threads run; the assert after the loop fails the test if
        // done never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
