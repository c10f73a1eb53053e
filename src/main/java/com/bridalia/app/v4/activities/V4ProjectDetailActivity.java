/*
 * Shows one project's details (title, teacher, score badge, description, picture strip,
 * attachments and replies) from either a detail response passed in as JSON or one fetched by coach
 * id. onCreate picks the source. The intent path and the type-0 success callback both fill the
 * same three fields (v4ResProjectDetail, v4ProjectInfo, reply_list) before calling setProjectInfo,
 * which binds them to the view fields. The floating button submits the project through HttpUtil
 * and shows a dialog, and the reply row opens V4ProjectReplyActivity with extras that choose which
 * of its two request shapes it sends.
 */
package com.bridalia.app.v4.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.adapter.AttachAdapter;
import com.bridalia.app.v4.adapter.PicListAdapter;
import com.bridalia.app.v4.adapter.ProjectAdapter;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.dialog.ProjectPcDialog;
import com.bridalia.app.v4.entity.V4ProjectInfo;
import com.bridalia.app.v4.entity.V4ReplyList;
import com.bridalia.app.v4.entity.V4Task;
import com.bridalia.app.v4.http.response.V4ResBase;
import com.bridalia.app.v4.http.response.V4ResProjectDetail;
import com.bridalia.app.v4.utils.HttpUtil;
import com.bridalia.app.v4.utils.Util;
import com.bridalia.app.v4.utils.V4AccountUtil;
import com.bridalia.app.v4.views.MyListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.xutils.http.RequestParams;

/**
 * Request type codes shared by requestData and the result callbacks: 0 is the detail fetch by
 * coach id, 1 is the project upload.
 */
public class V4ProjectDetailActivity extends BaseActivityV4 {
    /**
     * Intent extra key for the coach id used when no PROJECT_OBJECT extra is given; the value
     * becomes the coach_id request parameter and, for replies, SERVICE_ID.
     */
    public static final String COACH_ID = "COACH_ID";

    private static final String CURR_TITLE = "";
    private LinearLayout ll_score;
    private CircleImageView civ_teacher_head;
    private TextView tvName;
    private TextView tvDesc;
    private TextView tvEmpty;
    private TextView tv_score_info;
    private TextView tv_pic_list_none;
    private TextView tv_attach_tips;
    private ImageView iv_score;
    private RecyclerView rvPicList;
    private MyListView lvAttach;
    private MyListView lvMsg;
    private FloatingActionButton fab_project_pc;

    private PicListAdapter picListAdapter;
    private AttachAdapter attachAdapter;
    private ProjectAdapter projectAdapter;
    /**
     * Set only on the fetch path; the reply click forwards it as SERVICE_ID.
     */
    private String coach_id;
    /**
     * Set only when the project arrives through the intent; forwarded to the reply screen as
     * TASK_OBJECT JSON.
     */
    private V4Task currTask;
    private V4ResProjectDetail v4ResProjectDetail;
    /**
     * Null until a detail response has been parsed; requestData checks it before adding item_id
     * and before uploading.
     */
    private V4ProjectInfo v4ProjectInfo;
    private List<V4ReplyList> reply_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v4_project_detail);

        // init() is called after setContentView and before setProjectInfo reads any view field on
        // the intent path below.
        super.init();

        // Two entry modes: with PROJECT_OBJECT the caller already holds the full detail response
        // and the page binds it at once; otherwise only a coach id is given, and the page fetches
        // the detail with request type 0 and binds it in onRequestSuccess.
        if (getIntent().hasExtra("PROJECT_OBJECT")) {
            v4ResProjectDetail = JSON.parseObject(getIntent().getStringExtra("PROJECT_OBJECT"), V4ResProjectDetail.class);
            v4ProjectInfo = v4ResProjectDetail.getData().getProject_info();
            reply_list = v4ResProjectDetail.getData().getReply_list();
            // TASK_OBJECT is read only in this mode; the reply screen needs it to build a
            // task-based reply.
            currTask = JSON.parseObject(getIntent().getStringExtra("TASK_OBJECT"), V4Task.class);
            setProjectInfo();
        } else {
            coach_id = getIntent().getStringExtra(COACH_ID);
            requestData(0);
        }
    }

    /**
     * Binds the parsed detail to the views; it runs once per parse on either path and creates new
     * adapters each time rather than updating old ones.
     */
    private void setProjectInfo() {

        titleTxtCenter.setText(CURR_TITLE);
        // Free projects hide both the score panel and the reply row; paid projects show the reply
        // row and show the score panel only when show_score is set.
        if (v4ProjectInfo.getIs_free()) {
            ll_score.setVisibility(View.GONE);
            findViewById(R.id.ll_reply).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_reply).setVisibility(View.VISIBLE);
            if (v4ProjectInfo.isShow_score()) {
                ll_score.setVisibility(View.VISIBLE);
            } else {
                ll_score.setVisibility(View.GONE);
            }
        }
        titleTxtCenter.setText(v4ProjectInfo.getProject_name());
        Glide.with(this).load(v4ProjectInfo.getTeacher_header()).error(R.drawable.dft_avatar_msg).into(civ_teacher_head);
        tvName.setText(v4ProjectInfo.getTeacher_name());
        // Project status picks the badge: "0" shows only the pulling image and leaves the score
        // text as it was, "1" shows the waiting badge, and any other status uses the letter grade.
        // For example status "2" with score "A" gives score_a and "非常出色！"; a grade outside S to D
        // matches no case and changes neither view.
        if ("0".equals(v4ProjectInfo.getProject_status())) {
            iv_score.setImageResource(R.drawable.score_pulling);
        } else if ("1".equals(v4ProjectInfo.getProject_status())) {
            iv_score.setImageResource(R.drawable.score_waiting);
            tv_score_info.setText("等待老师评价");
        } else {
            switch (v4ProjectInfo.getProject_score()) {
                case "S":
                    iv_score.setImageResource(R.drawable.score_s);
                    tv_score_info.setText("超出预期！");
                    break;
                case "A":
                    iv_score.setImageResource(R.drawable.score_a);
                    tv_score_info.setText("非常出色！");
                    break;
                case "B":
                    iv_score.setImageResource(R.drawable.score_b);
                    tv_score_info.setText("圆满完成！");
                    break;
                case "C":
                    iv_score.setImageResource(R.drawable.score_c);
                    tv_score_info.setText("还需努力！");
                    break;
                case "D":
                    iv_score.setImageResource(R.drawable.score_d);
                    tv_score_info.setText("不合格\n请重新提交！");
                    break;
            }
        }

        tvDesc.setText(String.valueOf(v4ProjectInfo.getProject_desc()));
        // The picture strip scrolls horizontally; the placeholder text appears only when the image
        // list is empty, and the adapter is still set with that empty list.
        rvPicList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvPicList.setLayoutManager(layoutManager);
        if (v4ProjectInfo.getImg_list().size() == 0) {
            tv_pic_list_none.setVisibility(View.VISIBLE);
        } else {
            tv_pic_list_none.setVisibility(View.GONE);
        }
        picListAdapter = new PicListAdapter(this, v4ProjectInfo.getImg_list());
        rvPicList.setAdapter(picListAdapter);

        attachAdapter = new AttachAdapter(this, v4ProjectInfo.getProject_material());
        lvAttach.setAdapter(attachAdapter);
        // The attachment tips label is shown only when there is at least one material: 0 materials
        // hide it, 2 show it.
        if (v4ProjectInfo.getProject_material().size() == 0) {
            tv_attach_tips.setVisibility(View.GONE);
        } else {
            tv_attach_tips.setVisibility(View.VISIBLE);
        }

        // reply_list comes from the same response as v4ProjectInfo, so the message list matches
        // the project shown.
        projectAdapter = new ProjectAdapter(this, reply_list);
        lvMsg.setAdapter(projectAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_project_pc:
                // Starts the project upload, which does nothing while no detail is loaded, and
                // then shows the dialog whether or not the upload was started.
                requestData(1);
                ProjectPcDialog projectPcDialog = new ProjectPcDialog(this);
                projectPcDialog.show();
                break;

            case R.id.ll_reply:
                Intent intent = new Intent(this, V4ProjectReplyActivity.class);
                // Uses the same extra test as onCreate, so the reply screen gets TYPE "1" with the
                // task JSON when this page was opened with a project, or TYPE "2" with the coach
                // id when it was fetched; V4ProjectReplyActivity sends different parameters for
                // each.
                if (getIntent().hasExtra("PROJECT_OBJECT")) {
                    intent.putExtra("TYPE", "1");
                    intent.putExtra("TASK_OBJECT", JSON.toJSONString(currTask));
                } else {
                    intent.putExtra("TYPE", "2");
                    intent.putExtra("SERVICE_ID", coach_id);
                }
                startActivity(intent);
                break;

            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
        }
    }


    @Override
    protected void requestData(int type) {
        switch (type) {
            case 0:
                // Type 0 fetches the detail with type "2" and the coach id.
                RequestParams params = new RequestParams("https://www.school.example/v4/getTaskProjectDetail/");
                params.addBodyParameter("type", "2");
                params.addBodyParameter("coach_id", coach_id);
                // item_id is added only once a detail has been loaded and its item id parses to a
                // positive integer; on the first fetch from onCreate v4ProjectInfo is still null,
                // so it is left out.
                if (v4ProjectInfo != null && Integer.valueOf(v4ProjectInfo.getItem_id()) > 0) {
                    params.addBodyParameter("item_id", v4ProjectInfo.getItem_id());
                }
                super.requestData(params, type);
                break;

            case 1:
                if (v4ProjectInfo == null) {
                    break;
                }
                // Sends the account id with the loaded project's class, stage task and item ids,
                // each turned into a string by concatenating with "".
                HttpUtil.uploadProject(V4AccountUtil.getAccountId(this), v4ProjectInfo.getClass_id() + "", v4ProjectInfo.getStage_task_id() + "", v4ProjectInfo.getItem_id() + "");
                break;
        }
    }


    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d("Debug", "**************数据加载成功!!!");
        LogUtil.d("Debug", "Result:" + result);
        switch (type) {
            case 0:
                // Replaces all three detail fields before rebinding, in the same way as the intent
                // path in onCreate.
                v4ResProjectDetail = JSON.parseObject(result, V4ResProjectDetail.class);
                v4ProjectInfo = v4ResProjectDetail.getData().getProject_info();
                reply_list = v4ResProjectDetail.getData().getReply_list();
                setProjectInfo();
                break;

            case 1:
                V4ResBase v4ResBase = new V4ResBase();
                if (!v4ResBase.isSuccess()) {
                    Util.toastMessage(this, v4ResBase.getMessage());
                }
                break;
        }
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        LogUtil.e("Debug", "**************数据加载失败!!!");
        // ex may be null, so it is checked before printing; the page is left as it was.
        if (ex != null) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.titlebar_act_common);
        titleBtnLeft = (ImageView) titlebarView.findViewById(R.id.titlebtn_left_act);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        // The title stays at CURR_TITLE until setProjectInfo puts the project name in it.
        titleTxtCenter.setText(CURR_TITLE);
        titleBtnLeft.setOnClickListener(this);
        LogUtil.d(TAG, "initTitlebar complete");
    }

    @Override
    protected void initComponent() {
        ll_score = (LinearLayout) findViewById(R.id.ll_score);
        civ_teacher_head = (CircleImageView) findViewById(R.id.civ_teacher_head);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvDesc = (TextView) findViewById(R.id.v4_tv_desc);
        tvEmpty = (TextView) findViewById(R.id.v4_tv_empty);
        tv_score_info = (TextView) findViewById(R.id.tv_score_info);
        tv_pic_list_none = (TextView) findViewById(R.id.tv_pic_list_none);
        tv_attach_tips = (TextView) findViewById(R.id.tv_attach_tips);
        iv_score = (ImageView) findViewById(R.id.iv_score);
        rvPicList = (RecyclerView) findViewById(R.id.rv_pic_list);
        lvAttach = (MyListView) findViewById(R.id.lv_attach);
        lvMsg = (MyListView) findViewById(R.id.lv_msg);
        fab_project_pc = (FloatingActionButton) findViewById(R.id.fab_project_pc);
        // Both the floating button and the reply row send clicks to onClick, which tells them
        // apart by view id.
        fab_project_pc.setOnClickListener(this);
        findViewById(R.id.ll_reply).setOnClickListener(this);
    }
}
