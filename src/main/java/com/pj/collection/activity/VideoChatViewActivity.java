package com.pj.collection.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.pj.collection.R;

/**
 * Stand-in for the video call: the video service itself is not rebuilt. It shows the room and the
 * seconds running; hang-up, by the button or by Back, returns the call's length in seconds as the
 * result extra "time".
 */
public class VideoChatViewActivity extends Activity {
    private final Handler handler = new Handler();
    private long start;
    private TextView tvTime;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            tvTime.setText(seconds() + " s");
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        ((TextView) findViewById(R.id.tv_room)).setText(getIntent().getStringExtra("roomid"));
        tvTime = (TextView) findViewById(R.id.tv_time);
        start = SystemClock.elapsedRealtime();
        tick.run();
        findViewById(R.id.btn_hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(tick);
                setResult(RESULT_OK, new Intent().putExtra("time", String.valueOf(seconds())));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        findViewById(R.id.btn_hang_up).performClick();
    }

    private long seconds() {
        return (SystemClock.elapsedRealtime() - start) / 1000;
    }
}
