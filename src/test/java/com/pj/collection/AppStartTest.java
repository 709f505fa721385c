/*
 * Checks the home activity's start-up and the page bridge with plain assertions. It covers the
 * four bottom tabs and which page each tab loads, the onStop/onReStart scripts the Service page
 * gets on tab switches, and the answers that GetToken, GetBaseInfo, SelectTab, PostRequest and
 * GetRequest send back. Each test starts the app afresh through AppTestBase, plays the page by
 * calling the AndroidtoJs bridge directly, and then reads the script the WebView was last asked to
 * evaluate.
 */
package com.pj.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pj.collection.fragment.HomeWebFragment;
import com.pj.collection.fragment.MallFragment;
import com.pj.collection.fragment.MyWebFragment;
import com.pj.collection.fragment.ServiceFrament;
import com.pj.collection.navtojs.AndroidtoJs;

import org.junit.Test;

/** From the launcher activity; the page's part is played through the bridge. */
public class AppStartTest extends AppTestBase {

    @Test
    public void opensFourTabsAndSwitchesThem() {
        startApp();
        String[] words = {"Home", "Service", "Mall", "My"};
        // The bar holds exactly four children, each a TextView labelled in tab order.
        assertEquals(4, home.bottomNavigationBar.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(words[i], ((TextView) home.bottomNavigationBar.getChildAt(i)).getText().toString());
        }
        HomeWebFragment homeTab = tab(HomeWebFragment.class);
        assertEquals("file:///android_asset/html/home/main.html", web(homeTab).getLastLoadedUrl());
        assertTrue(web(homeTab).getJavascriptInterface("native") instanceof AndroidtoJs);

        // Selecting Service hides Home, but the Service WebView has loaded no URL, so
        // getLastLoadedUrl is null.
        home.bottomNavigationBar.selectTab(1);
        ServiceFrament service = tab(ServiceFrament.class);
        assertTrue(homeTab.isHidden());
        assertFalse(service.isHidden());
        assertNull(web(service).getLastLoadedUrl());

        home.bottomNavigationBar.selectTab(2);
        // Leaving Service sends its page onStop(); selecting it again at the end sends onReStart()
        // instead.
        assertEquals("javascript:onStop()", web(service).getLastEvaluatedJavascript());
        MallFragment mall = tab(MallFragment.class);
        assertEquals("file:///android_asset/new/html/home/Mall.html", web(mall).getLastLoadedUrl());
        assertTrue(web(mall).getJavascriptInterface("native") instanceof AndroidtoJs);

        home.bottomNavigationBar.selectTab(3);
        // Showing My hides Mall, and My loads its own asset page.
        assertTrue(mall.isHidden());
        assertEquals("file:///android_asset/html/mine/My.html", web(tab(MyWebFragment.class)).getLastLoadedUrl());

        home.bottomNavigationBar.selectTab(1);
        assertFalse(service.isHidden());
        assertEquals("javascript:onReStart()", web(service).getLastEvaluatedJavascript());
    }

    @Test
    public void tokenOfTheSignedInUserReachesThePage() {
        startApp();
        HomeWebFragment homeTab = tab(HomeWebFragment.class);
        // GetToken answers with the token from the JSON given to SetUserInfo, quoted and followed
        // by a space, e.g. t-42 gives sendToken("t-42" ).
        bridge(homeTab).SetUserInfo("{\"token\":\"t-42\",\"name\":\"Li\",\"id\":12}");
        bridge(homeTab).GetToken();
        idle();
        assertEquals("javascript:sendToken(\"t-42\" )", web(homeTab).getLastEvaluatedJavascript());
    }

    @Test
    public void tokenBeforeSignInIsEmpty() {
        startApp();
        HomeWebFragment homeTab = tab(HomeWebFragment.class);
        bridge(homeTab).GetToken();
        idle();
        // Without SetUserInfo the page still gets a call, with the empty token "".
        assertEquals("javascript:sendToken(\"\" )", web(homeTab).getLastEvaluatedJavascript());
    }

    @Test
    public void userInfoReachesThePage() {
        startApp();
        home.bottomNavigationBar.selectTab(3);
        MyWebFragment my = tab(MyWebFragment.class);
        // The My tab's bridge also serves user info; GetBaseInfo passes the stored JSON unquoted
        // to BaseInfo.
        bridge(my).SetUserInfo("{\"token\":\"t-42\",\"name\":\"Li\",\"id\":12}");
        bridge(my).GetBaseInfo();
        idle();
        assertEquals("javascript:BaseInfo({\"token\":\"t-42\",\"name\":\"Li\",\"id\":12})",
                web(my).getLastEvaluatedJavascript());
    }

    @Test
    public void pageSelectsATab() {
        startApp();
        HomeWebFragment homeTab = tab(HomeWebFragment.class);
        bridge(homeTab).SelectTab("2");
        idle();
        MallFragment mall = tab(MallFragment.class);
        assertTrue(homeTab.isHidden());
        assertFalse(mall.isHidden());
        // SelectTab also marks the bar's child as selected, not just the fragment as shown.
        assertTrue(home.bottomNavigationBar.getChildAt(2).isSelected());

        // Mall's own bridge can switch back to Home, so SelectTab works from the page of any tab.
        bridge(mall).SelectTab("0");
        idle();
        assertFalse(homeTab.isHidden());
        assertTrue(mall.isHidden());
    }

    @Test
    public void requestsReachThePageCallback() throws Exception {
        startApp();
        HomeWebFragment homeTab = tab(HomeWebFragment.class);
        // postdata is sent form-encoded, so the apostrophe arrives as %27, and the local server
        // echoes the encoded body into its JSON.
        bridge(homeTab).PostRequest("{\"url\":\"" + base + "\",\"methodname\":\"api/menus\","
                + "\"postdata\":{\"name\":\"Li\",\"city\":\"Xi'an\"},\"function\":\"gotData\",\"refunction\":\"failed\"}");
        await(() -> web(homeTab).getLastEvaluatedJavascript() != null);
        // Gson escapes = and & when the fragment re-serialises the answer.
        assertEquals("javascript:gotData({\"method\":\"POST\",\"body\":\"name\\u003dLi\\u0026city\\u003dXi%27an\"})",
                web(homeTab).getLastEvaluatedJavascript());

        bridge(homeTab).GetRequest("{\"url\":\"" + base + "\",\"methodname\":\"api/news\",\"function\":\"news\",\"refunction\":\"failed\"}");
        // startsWith is needed because the earlier gotData script stays the last one until the GET
        // answer arrives.
        await(() -> web(homeTab).getLastEvaluatedJavascript().startsWith("javascript:news("));
        // A GET carries no body, so the echoed body is empty.
        assertEquals("javascript:news({\"method\":\"GET\",\"body\":\"\"})", web(homeTab).getLastEvaluatedJavascript());
    }

    @Test
    public void failedRequestsReachTheRefunction() throws Exception {
        startApp();
        HomeWebFragment homeTab = tab(HomeWebFragment.class);
        // The /fail path makes the local server answer 500, and the bridge then calls the
        // refunction with no arguments.
        bridge(homeTab).GetRequest("{\"url\":\"" + base + "\",\"methodname\":\"fail\",\"function\":\"ok\",\"refunction\":\"serverError\"}");
        await(() -> "javascript:serverError()".equals(web(homeTab).getLastEvaluatedJavascript()));

        // With the server stopped, the request cannot connect, and that also ends in the
        // refunction.
        server.stop(0);
        bridge(homeTab).PostRequest("{\"url\":\"" + base + "\",\"methodname\":\"api\",\"postdata\":{},"
                + "\"function\":\"ok\",\"refunction\":\"unreachable\"}");
        await(() -> "javascript:unreachable()".equals(web(homeTab).getLastEvaluatedJavascript()));
    }
}
