/*
 * Screen that plays a video from a URI passed in its launch Intent, and titles itself as real-time
 * or history playback depending on which source started it. start() packs both values into the
 * Intent, and initView() reads them back.
 */
package com.elronex.carconnect.biz.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BizActivity;
import com.elronex.carconnect.biz.vehicle.VehiclePagerActivity;

public class VideoActivity extends BizActivity {

    private String mUri;
    private int fromActivity;
    private static final String KEY_URI = "KEY_URI";

    public static void start(Context context, int fromActivity, String uri) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(KEY_FROM, fromActivity);
        intent.putExtra(KEY_URI, uri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
    }

    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUri = bundle.getString(KEY_URI);
            // Without extras the title stays unchanged, fromActivity keeps 0 and mUri stays null,
            // so nothing plays. A missing KEY_FROM also reads as 0.
            fromActivity = bundle.getInt(KEY_FROM);
            switch (fromActivity) {
                // 实时视频
                case VehiclePagerActivity.FROM_VIDEO_REAL:
                    setTitle(R.string.activity_video_real);
                    break;
                // 历史视频
                case VehiclePagerActivity.FROM_VIDEO_HISTORY:
                    setTitle(R.string.activity_video_history);
                    break;
                default:
                    break;
            }
        }
        ((TextView) findViewById(R.id.tv_test)).setText("fromActivity==" + fromActivity + "\n\n视频播放中");
        // Playback starts as soon as the URI is parsed, and no listeners or controls are attached.
        if (mUri != null) {
            VideoView videoView = findViewById(R.id.video_view);
            videoView.setVideoURI(Uri.parse(mUri));
            videoView.start();
        }
    }
}
