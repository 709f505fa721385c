/*
 * Hosts four tab fragments in one container and switches between them by hiding the shown one and
 * then showing the chosen one, or adding it the first time. The only state the switch keeps is the
 * index of the shown fragment. The home fragment is added in onCreate before any tab event, so
 * index 0 matches the start. The update check's reply reaches the home fragment as a message to
 * its handler.
 */
package com.pj.collection.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Message;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.google.gson.Gson;
import com.pj.collection.R;
import com.pj.collection.common.Constant;
import com.pj.collection.fragment.HomeWebFragment;
import com.pj.collection.fragment.MallFragment;
import com.pj.collection.fragment.MyWebFragment;
import com.pj.collection.fragment.ServiceFrament;
import com.pj.collection.model.UpdateBean;
import com.pj.collection.utils.NetUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The launcher: four tab pages (Home, Service, Mall, My) switched with show/hide through the
 * bottom navigation bar. On start it asks the backend for the newest version and hands the answer
 * to the home page, which offers the update.
 */
public class HomeActivity extends Activity implements BottomNavigationBar.OnTabSelectedListener {
    /**
     * Static reference set in each onCreate and never cleared here.
     */
    public static HomeActivity instense;
    public BottomNavigationBar bottomNavigationBar;
    /**
     * Held in its own field because both the tab array and the update check use it.
     */
    private final HomeWebFragment homeWebFragment = HomeWebFragment.newInstance();
    /**
     * The order must match the order in which onCreate adds the tab items, since a tab position
     * indexes this array directly.
     */
    private final Fragment[] fragments = {homeWebFragment, ServiceFrament.newInstance(),
            MallFragment.newInstance(), MyWebFragment.newInstance()};
    /**
     * Index of the shown fragment. Its default 0 matches the home fragment added in onCreate.
     */
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instense = this;
        setContentView(R.layout.activity_home);
        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.ic_tab, getString(R.string.tab_home)))
                .addItem(new BottomNavigationItem(R.drawable.ic_tab, getString(R.string.tab_service)))
                .addItem(new BottomNavigationItem(R.drawable.ic_tab, getString(R.string.tab_mall)))
                .addItem(new BottomNavigationItem(R.drawable.ic_tab, getString(R.string.tab_my)))
                .setTabSelectedListener(this)
                .initialise();
        // Only the home page is added at start. Each other page is added the first time its tab is
        // selected.
        getFragmentManager().beginTransaction().add(R.id.fl_content, homeWebFragment).commit();
        checkUpdate();
    }

    private void checkUpdate() {
        NetUtils.getInstance().getDataAsynFromNet(Constant.URL_CHECK_UPDATE, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                Message message = new Message();
                message.what = 1096;
                message.obj = new Gson().fromJson(response.body().string(), UpdateBean.class);
                // A Handler delivers the message on its own looper's thread, so the fragment
                // handles the answer there whichever thread runs success.
                homeWebFragment.mTestHandler.sendMessage(message);
            }

            @Override
            public void failed(Call call, IOException e) {
                // No answer: the app goes on with the installed version.
            }
        });
    }

    @Override
    public void onTabSelected(int position) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction().hide(fragments[current]);
        if (fragments[position].isAdded()) {
            transaction.show(fragments[position]);
        } else {
            transaction.add(R.id.fl_content, fragments[position]);
        }
        transaction.commit();
        // Runs the transaction at once so that isAdded is already true on the next selection and
        // the page is never added twice.
        getFragmentManager().executePendingTransactions();
        current = position;
    }

    @Override
    public void onTabUnselected(int position) {
    }

    @Override
    public void onTabReselected(int position) {
    }

    public void exit() {
        finish();
    }
}
