/*
 * Binds message rows of a one-to-one detail view. The header fields are set directly, while the
 * content HTML is parsed on a new thread per uncached bind. That thread's ImageGetter downloads
 * each image and scales it to the content view's measured width, and the result is stored in
 * contentDatas and posted as message 0x101. The handler runs on the thread that built the adapter.
 * It applies the text only if the TextView's tag still holds the same bean, so a recycled row
 * never shows another row's content.
 */
package com.bridalia.app.v4.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bridalia.app.R;
import com.bridalia.app.v4.base.MyBaseAdapter;
import com.bridalia.app.v4.entity.V4OneVOneDetail;
import com.bridalia.app.v4.utils.TimeUtils;
import com.bridalia.app.v4.utils.ViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detail list. Content HTML with network images is parsed on a worker thread, and the result is
 * cached per content.
 */
public class V4OneToOneDetailAdapter extends MyBaseAdapter<V4OneVOneDetail> {
    /**
     * Holds only the most recently started thread; each cache miss overwrites it while earlier
     * threads keep running.
     */
    private Thread loadHtml;
    /**
     * Keyed by the content HTML and only ever added to, so a row whose position changes after a
     * refresh still shows its own content.
     */
    private Map<String, CharSequence> contentDatas = new HashMap<>();


    /**
     * The Handler is built without a Looper argument, so it uses the looper of the constructing
     * thread. Returning false also lets the Handler's own handleMessage run, which does nothing
     * here because Handler is not subclassed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0x101:
                    Data data = (Data) msg.obj;
                    // The tag is compared by identity: if the view was rebound to another bean
                    // before the thread finished, the text is dropped, and the cached result
                    // appears the next time this bean is bound.
                    if (data.tv.getTag(R.id.content) == data.bean) {
                        data.tv.setText(data.contentString);
                    }
                    break;
            }
            return false;
        }
    });

    public V4OneToOneDetailAdapter(Context context, List<V4OneVOneDetail> data) {
        super(context, data);
    }


    @Override
    protected int getRes(int position) {
        return R.layout.item_one_to_one_detail;
    }

    @Override
    protected void initItemView(final V4OneVOneDetail bean, final int position, View convertView, ViewGroup parent) {
        CircleImageView circleImageView = ViewHolder.getView(convertView, R.id.ci_avatar);
        TextView tv_name = ViewHolder.getView(convertView, R.id.tv_name);
        TextView tv_tag = ViewHolder.getView(convertView, R.id.tv_tag);
        TextView tv_time = ViewHolder.getView(convertView, R.id.tv_time);

        final TextView content = ViewHolder.getView(convertView, R.id.content);
        TextView tv_from = ViewHolder.getView(convertView, R.id.tv_from);

        Glide.with(context).load(bean.getAvatar()).asBitmap().into(circleImageView);
        tv_name.setText(bean.getName());
        if (bean.getUser_type().equals("3")) {
            tv_tag.setVisibility(View.VISIBLE);
        } else
            tv_tag.setVisibility(View.GONE);

        String time = TimeUtils.data2Timestamp(bean.getCreate_time(), "yyyy/MM/dd HH:mm:ss");
        int timeGap = TimeUtils.getGapCount(time);//获取天数差（相对于系统时间）
        // The day gap is turned into text the same way as in the list: for example, -1 gives "1天前"
        // and 0 gives the HH:mm clock time.
        if (timeGap < 0) {
            tv_time.setText(timeGap * -1 + "天前");
        } else {
            tv_time.setText(TimeUtils.FormatTime(context, time, "HH:mm"));
        }

        if (TextUtils.isEmpty(bean.getSource())) {
            tv_from.setVisibility(View.GONE);
        } else {
            tv_from.setVisibility(View.VISIBLE);
            tv_from.setText(bean.getSource());
        }

        // The tag is set before the cache check so that a thread still working for the view's
        // previous bean finds a different bean and is ignored.
        content.setTag(R.id.content, bean);
        if (contentDatas.containsKey(bean.getContent())) {
            content.setText(contentDatas.get(bean.getContent()));
        } else {
            // On a cache miss the text is cleared so a recycled view does not show old content
            // while the HTML loads.
            content.setText("");

            loadHtml = new Thread(new Runnable() {
                // The message is obtained when the Runnable is created on the binding thread, then
                // filled in and sent later from the worker thread.
                Message msg = handler.obtainMessage();

                @Override
                public void run() {
                    //Html中的网络图片在子线程加载，handler更新ui
                    Html.ImageGetter imgGetter = new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            Drawable drawable = null;
                            URL url;
                            try {
                                url = new URL(source);
                                // openStream blocks, which is possible here because Html.fromHtml
                                // calls getDrawable on the worker thread.
                                drawable = Drawable.createFromStream(((URL) url).openStream(), "");// 获取网路图片

                                if (drawable != null) {
                                    // Height keeps the aspect ratio: a 300×200 image in a 600 px
                                    // wide view gets 200 × 600 / 300 = 400 px. An unmeasured view
                                    // has width 0, which gives zero-size bounds.
                                    int setWidth = content.getMeasuredWidth();
                                    //按照比例计算伸缩高度
                                    int setHeight = (drawable.getIntrinsicHeight() * setWidth / drawable
                                            .getIntrinsicWidth());
                                    drawable.setBounds(0, 0, setWidth,
                                            setHeight);
                                } else {
                                    handler.sendEmptyMessage(0x102);
                                }
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // After a malformed URL or an I/O error the drawable is still null,
                            // and null is what fromHtml receives for that image.
                            return drawable;
                        }
                    };
                    Data data = new Data();
                    CharSequence test = Html.fromHtml(bean.getContent(), imgGetter, null);
                    // The result is cached before the message is sent, so a later bind of the same
                    // content is served from the map even if this message's text is dropped.
                    contentDatas.put(bean.getContent(), test);
                    data.contentString = test;
                    // This is the TextView captured at bind time. The handler sets the text on it
                    // only if it still shows this row.
                    data.tv = content;
                    data.bean = bean;
                    msg.what = 0x101;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }
            });

            loadHtml.start();
        }


    }

    /**
     * Carries the parsed text, the target view and the bean from the worker thread to the handler,
     * where the bean is checked against the view's tag.
     */
    class Data {
        CharSequence contentString;
        TextView tv;
        V4OneVOneDetail bean;
    }
}
