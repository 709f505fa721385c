package com.pj.collection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pj.collection.base.BaseFragment;
import com.pj.collection.fragment.HomeWebFragment;
import com.pj.collection.fragment.MallFragment;
import com.pj.collection.fragment.MyWebFragment;
import com.pj.collection.fragment.ServiceFrament;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric from its launcher activity, plays the page's part through the
 * bridge, prints what the app did and saves a screenshot to target/app-launcher.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

    private static void print(String job, BaseFragment page) {
        System.out.println(job + ": " + web(page).getLastEvaluatedJavascript());
    }

    @Test
    public void start() throws Exception {
        startApp();
        for (int i = 3; i >= 0; i--) {
            home.bottomNavigationBar.selectTab(i);
        }
        System.out.println("A1 tabs:");
        for (Class<? extends BaseFragment> type : java.util.Arrays.asList(HomeWebFragment.class,
                ServiceFrament.class, MallFragment.class, MyWebFragment.class)) {
            BaseFragment page = tab(type);
            System.out.println("  " + type.getSimpleName() + (page.isHidden() ? " (hidden)" : " (shown)")
                    + " loaded " + web(page).getLastLoadedUrl() + ", bridge " + web(page).getJavascriptInterface("native"));
        }
        HomeWebFragment homeTab = tab(HomeWebFragment.class);
        bridge(homeTab).SetUserInfo("{\"token\":\"demo-token\",\"name\":\"Demo\",\"id\":7}");
        bridge(homeTab).GetToken();
        idle();
        print("A2 GetToken", homeTab);
        bridge(homeTab).GetBaseInfo();
        idle();
        print("A3 GetBaseInfo", homeTab);

        bridge(homeTab).PostRequest("{\"url\":\"" + base + "\",\"methodname\":\"api/menus\",\"postdata\":{\"name\":\"Demo\"},"
                + "\"function\":\"gotData\",\"refunction\":\"requestFailed\"}");
        await(() -> web(homeTab).getLastEvaluatedJavascript().startsWith("javascript:gotData"));
        print("A6 PostRequest to " + base + "api/menus", homeTab);
        bridge(homeTab).GetRequest("{\"url\":\"" + base + "\",\"methodname\":\"fail\",\"function\":\"gotData\",\"refunction\":\"requestFailed\"}");
        await(() -> web(homeTab).getLastEvaluatedJavascript().startsWith("javascript:requestFailed"));
        print("A6 GetRequest to " + base + "fail (HTTP 500)", homeTab);

        bridge(homeTab).SelectTab("2");
        idle();
        System.out.println("A4 SelectTab(\"2\"): Mall " + (tab(MallFragment.class).isHidden() ? "hidden" : "shown")
                + ", Home " + (homeTab.isHidden() ? "hidden" : "shown"));
        bridge(tab(MallFragment.class)).SelectTab("0");
        idle();

        View decor = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/app-launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
