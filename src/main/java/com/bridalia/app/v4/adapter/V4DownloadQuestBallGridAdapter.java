/*
 * Fills a grid of quest-ball tasks on the download screen; each cell shows the stage name, the
 * cover image and how many videos have finished downloading. The MyBaseAdapter base picks
 * item_download_grid through getRes and calls initItemView for each cell. All displayed fields
 * come from the task's getData(). A tap opens V4DownloadListActivity with the whole task
 * serialized to a JSON string under the TASK_OBJ extra.
 */
package com.bridalia.app.v4.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.VolleyUtil;
import com.bridalia.app.v4.activities.V4DownloadListActivity;
import com.bridalia.app.v4.base.MyBaseAdapter;
import com.bridalia.app.v4.download.DownloadInfo;
import com.bridalia.app.v4.download.DownloadManager;
import com.bridalia.app.v4.download.DownloadService;
import com.bridalia.app.v4.download.DownloadState;
import com.bridalia.app.v4.download.DownloadType;
import com.bridalia.app.v4.http.response.V4ResTaskInfo;
import com.bridalia.app.v4.utils.V4Tools;
import com.bridalia.app.v4.utils.ViewHolder;

import java.util.List;

import org.xutils.x;

public class V4DownloadQuestBallGridAdapter extends MyBaseAdapter<V4ResTaskInfo> {

    private DownloadManager downloadManager = DownloadService.getDownloadManager();

    public V4DownloadQuestBallGridAdapter(Context context, List<V4ResTaskInfo> list) {
        super(context, list);
    }

    @Override
    protected int getRes(int position) {
        return R.layout.item_download_grid;
    }

    @Override
    protected void initItemView(final V4ResTaskInfo bean, int position, View convertView,
                                ViewGroup parent) {
        TextView tvName = ViewHolder.getView(convertView, R.id.v4_tv_name_1);
        ImageView img = ViewHolder.getView(convertView, R.id.v4_img_course_1);
        TextView tvComplete = ViewHolder.getView(convertView, R.id.v4_tv_complete_1);

        // getData() must be non-null for every task, because all three lookups in this method read
        // it.
        tvName.setText(bean.getData().getStage_name() + "");
        x.image().bind(img, VolleyUtil.encodeImageUrl(bean.getData().getImg_url()), V4Tools.imageOptions);

        // The stage task id is the key for this task's download lookup.
        setCompleteInfo(tvComplete, bean.getData().getStagetask_id());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, V4DownloadListActivity.class);
                // The task is passed as a fastjson string rather than as an object, so the
                // receiving screen must parse it back.
                intent.putExtra("TASK_OBJ", JSON.toJSONString(bean));
                context.startActivity(intent);
            }
        });
    }

    /**
     * 设置信息
     */
    private void setCompleteInfo(TextView tv, long questId) {
        // Counts the entries for this id under the QUESTBALL type whose state value equals
        // FINISHED. For example, five entries with one finished show a count of 1.
        List<DownloadInfo> dlist = downloadManager.getCurrDownloadInfoList(questId, DownloadType.QUESTBALL);
        int count = 0;
        for (DownloadInfo info : dlist) {
            if (info.getState().value() == DownloadState.FINISHED.value()) {
                count++;
            }
        }
        tv.setText("已下载" + count + "个视频");
    }

}
