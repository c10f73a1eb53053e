/*
 * Fills a grid of courses on the download screen; each cell shows the course name, the cover image
 * and a count of finished downloads. The MyBaseAdapter base supplies the layout through getRes and
 * calls initItemView for each cell with the course and the row view. A tap opens
 * V4DownloadListActivity with the course object as the COURSE_OBJ extra. Counts come from the
 * DownloadManager that DownloadService returns when the adapter is built.
 */
package com.bridalia.app.v4.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalia.app.R;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v4.activities.V4DownloadListActivity;
import com.bridalia.app.v4.base.MyBaseAdapter;
import com.bridalia.app.v4.download.DownloadInfo;
import com.bridalia.app.v4.download.DownloadManager;
import com.bridalia.app.v4.download.DownloadService;
import com.bridalia.app.v4.download.DownloadState;
import com.bridalia.app.v4.download.DownloadType;
import com.bridalia.app.v4.entity.V4Course;
import com.bridalia.app.v4.utils.V4Tools;
import com.bridalia.app.v4.utils.ViewHolder;

import java.util.List;

import org.xutils.x;

public class V4DownloadGridAdapter extends MyBaseAdapter<V4Course> {


    /**
     * Fetched once when the adapter is constructed and reused for every cell.
     */
    private DownloadManager downloadManager = DownloadService.getDownloadManager();

    public V4DownloadGridAdapter(Context context, List<V4Course> list) {
        super(context, list);
    }

    @Override
    protected int getRes(int position) {
        return R.layout.item_download_grid;
    }

    @Override
    protected void initItemView(final V4Course bean, int position, View convertView,
                                ViewGroup parent) {
        TextView tvName = ViewHolder.getView(convertView, R.id.v4_tv_name_1);
        ImageView img = ViewHolder.getView(convertView, R.id.v4_img_course_1);
        TextView tvComplete = ViewHolder.getView(convertView, R.id.v4_tv_complete_1);


        tvName.setText(bean.getCourse_name() + "");
        x.image().bind(img, VolleyUtil.encodeImageUrl(bean.getImg_url()), V4Tools.imageOptions);
        // Recomputed on every bind, so the count reflects the manager's state at the moment the
        // cell is drawn.
        setCompleteInfo(tvComplete, bean.getCourse_id());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, V4DownloadListActivity.class);
                intent.putExtra("COURSE_OBJ", bean);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 设置信息
     */
    private void setCompleteInfo(TextView tv, long courseId) {
        // Asks for the entries stored for this course id under the COURSE type and counts those
        // whose state value equals FINISHED. For example, three entries with two finished show a
        // count of 2.
        List<DownloadInfo> dlist = downloadManager.getCurrDownloadInfoList(courseId, DownloadType.COURSE);
        int count = 0;
        for (DownloadInfo info : dlist) {
            if (info.getState().value() == DownloadState.FINISHED.value()) {
                count++;
            }
        }
        tv.setText("已下载" + count + "个章节");
    }

}
