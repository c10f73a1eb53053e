/*
 * Full-screen dialog that shows one image in a zoomable GestureImageView, in one of two modes
 * chosen in onCreate. With a choose listener set, it loads a local Uri and shows a cancel/done
 * toolbar, where done calls onDone. Without a listener, it loads a URL and offers a save button
 * that downloads the image on a background thread and reports the result as a toast through a
 * Handler. Tapping the image closes the dialog in both modes.
 */
package com.bridalia.app.v4.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bridalia.app.R;
import com.bridalia.app.v4.runnable.DownLoadImageService;
import com.bridalia.app.v4.utils.Util;
import com.polites.GestureImageView;

import java.io.File;

/**
 * @Description: 显示大图Dialog
 */
public class ShowPicDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private Uri imageUri;
    private String imageUrl;
    private OnChooseListener onChooseListener;
    private GestureImageView pic;
    private LinearLayout tool_bar;
    private TextView cancel;
    private TextView done;
    private TextView tvSave;

    public interface OnChooseListener {
        void onDone();
    }

    /**
     * Supplies the image for the mode with a choose listener, which loads imageUri.
     */
    public ShowPicDialog(Context context, Uri imageUri, int theme) {
        super(context, theme);
        this.context = context;
        this.imageUri = imageUri;
    }

    /**
     * Supplies the image for the mode without a listener, which loads and saves imageUrl.
     */
    public ShowPicDialog(Context context, String imageUrl, int theme) {
        super(context, theme);
        this.context = context;
        this.imageUrl = imageUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_photo_entry);
        tool_bar = (LinearLayout) findViewById(R.id.tool_bar);
        tvSave = (TextView) findViewById(R.id.tv_save);
        done = (TextView) findViewById(R.id.done);
        cancel = (TextView) findViewById(R.id.cancel);
        pic = (GestureImageView) findViewById(R.id.large_image);
        if (null != onChooseListener) {
            tvSave.setVisibility(View.GONE);
            tool_bar.setVisibility(View.VISIBLE);
            tvSave.setOnClickListener(this);
            done.setOnClickListener(this);
            cancel.setOnClickListener(this);
            // Disk caching is skipped for the local Uri, so Glide writes no cached copy of it.
            Glide.with(context)
                    .load(imageUri)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(pic);
        } else {
            tvSave.setVisibility(View.VISIBLE);
            tool_bar.setVisibility(View.GONE);
            tvSave.setOnClickListener(this);
            // Listeners are cleared on the hidden toolbar buttons so they cannot fire onDone when
            // no listener is set.
            done.setOnClickListener(null);
            cancel.setOnClickListener(null);
            Glide.with(context).load(imageUrl).into(pic);
        }
        pic.setOnClickListener(this);
    }

    /**
     * Must be called before the dialog is first shown, because onCreate reads the listener once to
     * pick the mode.
     */
    public void setOnChooseLisener(OnChooseListener onChooseListener) {
        this.onChooseListener = onChooseListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.done:
                onChooseListener.onDone();
                dismiss();
                break;
            case R.id.large_image:
                dismiss();
                break;
            case R.id.tv_save:
                // Save always downloads imageUrl, the field that only the URL constructor fills.
                onDownLoad(imageUrl);
                break;
        }
    }

    private void onDownLoad(String url) {
        DownLoadImageService service = new DownLoadImageService(context, url, new DownLoadImageService.ImageDownLoadCallBack() {
            @Override
            public void onDownLoadSuccess(File file) {
            }

            @Override
            public void onDownLoadSuccess(Bitmap bitmap, String path) {
                // The callback runs on the download thread, so results go through the handler:
                // what 0 carries the saved path, and what 1 signals failure.
                Message message = handler.obtainMessage();
                message.what = 0;
                message.obj = path;
                handler.sendMessage(message);
            }

            @Override
            public void onDownLoadFailed() {
                Message message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
        //在这里我们用线程的方式来实现异步操作
        new Thread(service).start();
    }

    /**
     * Created without a Looper argument, so handleMessage runs on the thread that builds the
     * dialog, which is where the toasts are shown.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                //保存图片成功
                case 0:
                    Util.toastMessage(context, "图片保存成功!保存地址:" + msg.obj);
                    break;
                //保存图片失败
                case 1:
                    Util.toastMessage(context, "图片保存失败!");
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
}
