/*
 * Full-screen image viewer: when IS_NET is true, IMG_PATH is loaded as a URL through Volley's
 * NetworkImageView; otherwise it is decoded from disk into a plain ImageView. Only one of the two
 * views is shown. Tapping the network image or pressing back closes the screen with a zoom-out
 * exit animation.
 */
package com.bridalia.app.v2.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.BitmapUtil;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v2.volley.RequestManager;

/**
 * 描述：显示图片
 */
public class ImageDisplayActivity extends Activity implements View.OnClickListener {

    private ImageView container;
    private NetworkImageView netContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_display_activity);
        initViews();

        String path = getIntent().getStringExtra("IMG_PATH");
        // IS_NET defaults to false, so a missing extra treats the path as a local file.
        boolean isNet = getIntent().getBooleanExtra("IS_NET", false);
        if (isNet) {
            netContainer.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
            try {
                // One drawable serves as placeholder while loading and on error; the catch covers
                // only exceptions thrown while starting the load.
                netContainer.setDefaultImageResId(R.drawable.dft_career);
                netContainer.setErrorImageResId(R.drawable.dft_career);
                netContainer.setImageUrl(VolleyUtil.encodeImageUrl(path), RequestManager.getImageLoader());
            } catch (Exception e) {
                netContainer.setImageResource(R.drawable.dft_career);
                e.printStackTrace();
            }
        } else {
            netContainer.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            Bitmap bmp = BitmapUtil.getDiskBitmap(path);
            // A null bitmap leaves the view empty and only shows a toast; the screen stays open.
            if (bmp != null) {
                container.setImageBitmap(bmp);
            } else {
                Toast.makeText(this, "图片加载失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * init views
     */
    private void initViews() {
        container = (ImageView) findViewById(R.id.img_display_container);
        netContainer = (NetworkImageView) findViewById(R.id.img_display_network);
        // Only the network view closes on tap; the local image view has no click listener.
        netContainer.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after finishing: 0 gives the revealed screen no enter animation, while this
        // screen leaves with the zoom-out.
        overridePendingTransition(0, R.anim.image_display_zoom_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_display_network:
                onBackPressed();
                break;
        }
    }
}
