/*
 * Shows one booked meeting's details, fetched by the id passed in the launching Intent, and lets
 * the user join it, rate it or cancel it. onCreate reads the id, calls init() and requests the
 * detail. The JSON reply comes back through onRequestSuccess into initData, which turns the
 * meeting's status code into states for the rating panel and the status label. All clicks go
 * through one onClick. The main layout opens LiveActivity with the room number and token from the
 * stored detail. The rate button posts a score and comment and then reloads, and the cancel link
 * asks for a reason, posts a cancel and closes the screen.
 */
package com.bridalia.app.v4.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.BitmapUtil;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.http.response.V4ResMeetingDetail;
import com.bridalia.app.v4.utils.LoadHtmlUtil;
import com.bridalia.app.v4.utils.Util;
import com.bridalia.app.v4.views.MyTimeView;
import com.bridalia.app.v4.widget.XLHRatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import org.xutils.http.RequestParams;

public class V4OrderInfoActivity extends BaseActivityV4 {

    /**
     * Intent extra key for the meeting id; the value is read once in onCreate and sent as
     * meeting_id with every request.
     */
    public static final String MEETING_ID = "MEETING_ID";

    // request types
    private static final int INIT = 0;
    /**
     * Each code is passed to super.requestData and comes back as the type argument of
     * onRequestSuccess and onRequestFailed, so the codes must stay distinct.
     */
    private static final int EVALUATE = 1;
    private static final int CANCEL = 2;

    private String meeting_id;

    private LinearLayout ll_evaluate;
    private TextView tv_score_title;
    private TextView tv_evaluate;
    private TextView bt_evaluate;
    private EditText et_evaluate;
    private XLHRatingBar ratingBar;

    private CircleImageView teacher_avatar;
    private TextView tv_title_1;
    private TextView teacher_name;
    private TextView tv_title_3;
    private TextView tv_time;
    private TextView tv_status;
    private MyTimeView time_view;
    private ImageView iv_status;

    private CircleImageView civ_student_avatar;
    private TextView tv_student_name;
    private TextView tv_create_time;
    private TextView tv_content;

    private TextView tv_cancel;

    /**
     * Last parsed INIT response; onClick reads the room number and token from it when the main
     * layout is tapped.
     */
    private V4ResMeetingDetail detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);

        // getStringExtra gives null when the caller did not put the extra; that null is then sent
        // as the body parameter.
        meeting_id = getIntent().getStringExtra(MEETING_ID);

        init();

        requestData(INIT);
    }

    /**
     * Mode 0 and mode 3 hide the rating panel, and mode 1 shows the empty input form. Mode 2 shows
     * the saved comment read-only and locks the rating bar. Any other value changes nothing, and
     * no mode shows views again that mode 2 hid.
     */
    private void changeEvaluateStatus(int status) {
        switch (status) {
            case 0:
                ll_evaluate.setVisibility(View.GONE);
                break;
            case 1:
                ll_evaluate.setVisibility(View.VISIBLE);
                tv_evaluate.setVisibility(View.GONE);
                break;
            case 2:
                ll_evaluate.setVisibility(View.VISIBLE);
                tv_evaluate.setVisibility(View.VISIBLE);
                tv_score_title.setVisibility(View.GONE);
                et_evaluate.setVisibility(View.GONE);
                bt_evaluate.setVisibility(View.GONE);
                ratingBar.setCanEdit(false);
                break;
            case 3:
                ll_evaluate.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only state 0 leaves the cancel link visible. States 2, 3 and 4 gray out the time, titles and
     * teacher name, and state 3 behaves the same as state 4.
     */
    private void changeLiveStatus(int status) {
        switch (status) {
            case 0:
                tv_status.setText("等待中");
                tv_status.setTextColor(Color.parseColor("#00D5A7"));
                iv_status.setImageResource(R.drawable.list_icon_begin);
                break;
            case 1:
                tv_status.setText("立刻进入");
                tv_status.setTextColor(Color.parseColor("#FF9800"));
                iv_status.setImageResource(R.drawable.list_icon_live);
                tv_cancel.setVisibility(View.GONE);
                break;
            case 2:
                tv_time.setTextColor(Color.parseColor("#A6A6A6"));
                tv_title_1.setTextColor(Color.parseColor("#A6A6A6"));
                teacher_name.setTextColor(Color.parseColor("#A6A6A6"));
                tv_title_3.setTextColor(Color.parseColor("#A6A6A6"));

                tv_status.setText("已取消");
                tv_status.setTextColor(Color.parseColor("#A1A1A1"));
                iv_status.setImageResource(R.drawable.list_icon_cancel);
                tv_cancel.setVisibility(View.GONE);
                break;
            case 3:
            case 4:
                tv_time.setTextColor(Color.parseColor("#A6A6A6"));
                tv_title_1.setTextColor(Color.parseColor("#A6A6A6"));
                teacher_name.setTextColor(Color.parseColor("#A6A6A6"));
                tv_title_3.setTextColor(Color.parseColor("#A6A6A6"));

                tv_status.setText("已结束");
                tv_status.setTextColor(Color.parseColor("#A1A1A1"));
                iv_status.setImageResource(R.drawable.list_icon_over);
                tv_cancel.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Binds a successful detail response to the views. It is only called from the INIT success
     * path.
     */
    private void initData(V4ResMeetingDetail detail) {
        V4ResMeetingDetail.Data data = detail.getData();

        Glide.with(this).load(data.getTeacher_avatar()).asBitmap().into(teacher_avatar);
        teacher_name.setText(data.getTeacher_name());
        tv_time.setText(data.getDatetime() + " " + data.getWeek_time());

        // Status 0 means waiting and status 1 means live; both make the card clickable. Status 2
        // means cancelled. Status 3 means ended without a rating, and status 4 means ended and
        // rated. For example, status 3 calls changeEvaluateStatus(1) to show the rating form and
        // changeLiveStatus(4) to show the ended label.
        switch (detail.getData().getStatus()) {
            case 0:
                changeEvaluateStatus(0);
                changeLiveStatus(0);
                time_view.setTime(data.getStart_time() + " - " + data.getEnd_time());
                // The listener is attached only for status 0 and status 1, so a cancelled or ended
                // meeting cannot open LiveActivity.
                findViewById(R.id.main_layout).setOnClickListener(this);
                break;
            case 1:
                changeEvaluateStatus(0);
                changeLiveStatus(1);
                time_view.setTime(data.getStart_time() + " - " + data.getEnd_time());
                findViewById(R.id.main_layout).setOnClickListener(this);
                break;
            case 2:
                changeEvaluateStatus(3);
                changeLiveStatus(2);
                // Cancelled and finished meetings draw the time range with gray_d8; dip2px
                // converts 20dp to pixels for the screen density.
                time_view.setTime(data.getStart_time() + " - " + data.getEnd_time(), -1,
                        getResources().getColor(R.color.gray_d8),
                        getResources().getColor(R.color.gray_d8),
                        BitmapUtil.dip2px(this, 20));
                break;
            case 3:
                changeEvaluateStatus(1);
                changeLiveStatus(4);
                time_view.setTime(data.getStart_time() + " - " + data.getEnd_time(), -1,
                        getResources().getColor(R.color.gray_d8),
                        getResources().getColor(R.color.gray_d8),
                        BitmapUtil.dip2px(this, 20));
                break;
            case 4:
                changeEvaluateStatus(2);
                changeLiveStatus(4);
                time_view.setTime(data.getStart_time() + " - " + data.getEnd_time(), -1,
                        getResources().getColor(R.color.gray_d8),
                        getResources().getColor(R.color.gray_d8),
                        BitmapUtil.dip2px(this, 20));

                // Only status 4 reads getEvaluate(), so these lines expect the server to include a
                // rating object in that case.
                ratingBar.setCountSelected(detail.getData().getEvaluate().getScore());
                tv_evaluate.setText(detail.getData().getEvaluate().getComment());
                break;
        }

        // The layout is shown only after a successful response has been bound; an error response
        // goes to showToast and never reaches this line.
        findViewById(R.id.main_layout).setVisibility(View.VISIBLE);

        Glide.with(this).load(data.getStudent_avatar()).asBitmap().into(civ_student_avatar);
        tv_student_name.setText(data.getStudent_name());
        tv_create_time.setText("申请于" + data.getCreate_time());
        // The question text goes through LoadHtmlUtil instead of setText, so it is treated as
        // HTML.
        LoadHtmlUtil.load(this, tv_content, data.getQuestion());

        // The cancel link gets its listener only after data has loaded; changeLiveStatus has
        // already hidden it for every status except 0.
        tv_cancel.setOnClickListener(this);
    }

    @Override
    protected void requestData(int type) {
        switch (type) {
            case INIT: {
                // A loading dialog is shown for INIT and CANCEL but not for EVALUATE.
                showLoadingDialog(this, "");
                RequestParams params = new RequestParams("https://www.courses.example/v4/detailForMeeting/");
                params.addBodyParameter("meeting_id", meeting_id);
                super.requestData(params, type);
            }
            break;
            case EVALUATE: {
                // A count of zero means no star was picked; the method shows a toast and returns
                // without sending a request.
                int rate = ratingBar.getCountSelected();
                if (rate == 0) {
                    Util.toastMessage(this, "请打分!");
                    return;
                }
                String comment = et_evaluate.getText().toString();

                RequestParams paramsEvaluate = new RequestParams("https://www.courses.example/v4/evaluateMeeting/");
                paramsEvaluate.addBodyParameter("meeting_id", meeting_id);
                // The score is sent as a decimal string, so three stars are sent as "3".
                paramsEvaluate.addBodyParameter("score", "" + rate);
                paramsEvaluate.addBodyParameter("comment", comment);
                super.requestData(paramsEvaluate, type);
            }
            break;
            case CANCEL: {
                showLoadingDialog(this, "取消中.");
                RequestParams paramsCancel = new RequestParams("https://www.courses.example/v4/cancelMeeting/");
                paramsCancel.addBodyParameter("meeting_id", meeting_id);
                // reason is set by the cancel dialog just before requestData(CANCEL) is called
                // from it.
                paramsCancel.addBodyParameter("reason", reason);
                super.requestData(paramsCancel, type);
            }
            break;
        }
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.d(TAG, result);

        switch (type) {
            case INIT: {
                // The parsed response is kept in the field so onClick can read the room number and
                // token later.
                detail = JSON.parseObject(result, V4ResMeetingDetail.class);
                if (detail.isSuccess()) {
                    initData(detail);
                } else {
                    showToast(detail.getMessage());
                }
            }
            break;
            case EVALUATE: {
                V4ResMeetingDetail evaluateResult = JSON.parseObject(result, V4ResMeetingDetail.class);
                if (!evaluateResult.isSuccess()) {
                    showToast(evaluateResult.getMessage());
                    // This break only leaves the switch, so the success toast and the reload are
                    // skipped.
                    break;
                }
                showToast("评价成功!");
                // The detail is requested again, so initData rebuilds the panel from the status
                // the server now reports.
                requestData(INIT);
            }
            break;
            case CANCEL: {
                V4ResMeetingDetail cancelResult = JSON.parseObject(result, V4ResMeetingDetail.class);
                if (!cancelResult.isSuccess()) {
                    showToast(cancelResult.getMessage());
                    break;
                }
                showToast("取消成功!");
                // A static flag on V4DrawerIndexActivity is set before this screen finishes.
                V4DrawerIndexActivity.needRefreshLiveInfo = true;
                finish();
            }
            break;
        }
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        switch (type) {
            case INIT: {
                showToast("获取信息失败!");
                finish();
            }
            break;
            case EVALUATE: {
                showToast("评价失败!");
            }
            break;
            case CANCEL: {
                showToast("取消失败!");
            }
            break;
        }
    }

    @Override
    protected void initTitlebar() {
        // The left title button's listener is this activity, so onClick handles it as a back
        // press.
        titlebarView = findViewById(R.id.common_titlebar);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText("约课详情");
        titlebarView.findViewById(R.id.titlebtn_left_act).setOnClickListener(this);
    }

    @Override
    protected void initComponent() {
        ll_evaluate = (LinearLayout) findViewById(R.id.ll_evaluate);
        tv_score_title = (TextView) findViewById(R.id.tv_score_title);
        tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);
        bt_evaluate = (TextView) findViewById(R.id.bt_evaluate);
        et_evaluate = (EditText) findViewById(R.id.et_evaluate);
        ratingBar = (XLHRatingBar) findViewById(R.id.ratingBar);

        teacher_avatar = (CircleImageView) findViewById(R.id.teacher_avatar);
        tv_title_1 = (TextView) findViewById(R.id.tv_title_1);
        teacher_name = (TextView) findViewById(R.id.teacher_name);
        tv_title_3 = (TextView) findViewById(R.id.tv_title_3);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_status = (TextView) findViewById(R.id.tv_status);
        time_view = (MyTimeView) findViewById(R.id.time_view);
        iv_status = (ImageView) findViewById(R.id.iv_status);

        civ_student_avatar = (CircleImageView) findViewById(R.id.civ_student_avatar);
        tv_student_name = (TextView) findViewById(R.id.tv_student_name);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_content = (TextView) findViewById(R.id.tv_content);

        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        // The underline flag gives the cancel text a link look; setFlags replaces the paint's
        // flags, so anti-aliasing is set first and not after.
        tv_cancel.getPaint().setAntiAlias(true);
        tv_cancel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The rate button is wired here, not in initData, but it cannot be seen until the rating
        // panel is shown.
        bt_evaluate.setOnClickListener(this);
    }

    /**
     * Not assigned in the shown code; the cancel dialog is built and shown in onClick without
     * being kept.
     */
    private Dialog cancelDialog;
    /**
     * Reason code for the pending cancel request, written by the dialog's item listener.
     */
    private String reason;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
            case R.id.main_layout:
                Intent castIntent = new Intent(this, LiveActivity.class);
                // detail is not null here because this listener is attached only in initData,
                // after the field has been set.
                castIntent.putExtra("ROOM_NUMBER", detail.getData().getRoom_number());
                castIntent.putExtra("TOKEN", detail.getData().getToken());
                startActivity(castIntent);
                break;
            case R.id.bt_evaluate:
                requestData(EVALUATE);
                break;
            case R.id.tv_cancel: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("请选择取消原因");
                // The item index maps to a reason code: index 0 sends "1" and index 1 sends "2".
                // Each choice starts the cancel request at once.
                builder.setItems(new String[]{"老师原因", "个人原因"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // reason code sent to the server: "1" teacher, "2" personal
                        switch (i) {
                            case 0:
                                reason = "1";
                                requestData(CANCEL);
                                break;
                            case 1:
                                reason = "2";
                                requestData(CANCEL);
                                break;
                        }
                    }
                });
                // A null listener means the dialog closes without a request, and reason keeps its
                // earlier value.
                builder.setNegativeButton("取消", null);
                builder.show();
            }
            break;
        }
    }
}
