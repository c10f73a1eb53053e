/*
 * Lets the user write a reply to a project, insert pictures from the album or camera, and submit
 * it. A picture is uploaded first. Each image URL the server returns is inserted into the editor
 * as an HTML img tag covered by an ImageSpan of the local bitmap, so the editor shows the picture
 * while the submitted text holds the markup. The path field ties the steps together:
 * onActivityResult sets it, and the upload callback reads it to build the bitmap. Submitting posts
 * the editor text with either task ids (TYPE "1") or a coach id (any other TYPE), and the screen
 * closes on success.
 */
package com.bridalia.app.v4.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.LogUtil;
import com.bridalia.app.v2.utils.dialog.DialogParam;
import com.bridalia.app.v2.utils.dialog.DialogUtil;
import com.bridalia.app.v4.base.BaseActivityV4;
import com.bridalia.app.v4.dialog.ShowPicDialog;
import com.bridalia.app.v4.entity.V4Task;
import com.bridalia.app.v4.http.response.V4ResImages;
import com.bridalia.app.v4.utils.BitmapUtil;
import com.bridalia.app.v4.utils.FileUtil;
import com.bridalia.app.v4.utils.HttpUtil;
import com.bridalia.app.v4.utils.Util;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class V4ProjectReplyActivity extends BaseActivityV4 {
    public static final String TYPE = "TYPE";
    public static final String SERVICE_ID = "SERVICE_ID";
    /**
     * Activity-result codes for the album and camera intents; they are separate from the
     * permission request codes 0 (camera) and 1 (storage) matched in onRequestPermissionsResult.
     */
    private final int REQUEST_PHOTO = 0;
    private final int REQUEST_CAMERA = 1;
    /**
     * Request type codes passed to requestData and matched in onRequestSuccess.
     */
    private final int REQUEST_UPLOAD_PIC = 10;

    private final int REQUEST_SEND = 11;

    private EditText etContent;
    /**
     * Snapshot of the editor text taken in send() and posted as the comment parameter.
     */
    private String replyString;

    private String projectType;
    private String service_id;
    private V4Task currTask;
    /**
     * Local file of the picture being inserted; set in onActivityResult and read later by the
     * upload callback to decode the bitmap shown in the editor.
     */
    private String path;
    /**
     * Location below external storage where the camera writes its photo; getPicFromCamera and the
     * REQUEST_CAMERA result both build the full path from it.
     */
    private String name = "/StudyApp/tempFile/temp.jpg";
    /**
     * Created on first use by showProgressDialog and reused for every later upload.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_reply);
        // TASK_OBJECT is sent only with TYPE "1"; currTask is read only in that branch of
        // requestData.
        currTask = JSON.parseObject(getIntent().getStringExtra("TASK_OBJECT"), V4Task.class);
        projectType = getIntent().getStringExtra(TYPE);
        service_id = getIntent().getStringExtra(SERVICE_ID);
        init();
    }

    @Override
    protected void requestData(int type) {
        switch (type){
            case REQUEST_SEND:
                RequestParams paramsReply = new RequestParams("https://www.school.example/v4/replyProjectService/");
                // TYPE "1" sends the task's class and stage task ids, adding item_id only when the
                // task's item id is positive; any other TYPE sends coach_id taken from SERVICE_ID.
                if ("1".equals(projectType)) {
                    paramsReply.addBodyParameter("type", projectType);
                    if (currTask.getItem_id() <= 0) {
                        paramsReply.addBodyParameter("class_id", String.valueOf(currTask.getClass_id()));
                        paramsReply.addBodyParameter("stagetask_id", String.valueOf(currTask.getStage_task_id()));
                    } else {
                        paramsReply.addBodyParameter("class_id", String.valueOf(currTask.getClass_id()));
                        paramsReply.addBodyParameter("stagetask_id", String.valueOf(currTask.getStage_task_id()));
                        paramsReply.addBodyParameter("item_id", String.valueOf(currTask.getItem_id() == -1 ? "0" : currTask.getItem_id()));
                    }
                } else {
                    paramsReply.addBodyParameter("type", projectType);
                    paramsReply.addBodyParameter("coach_id", service_id);
                }
                // The comment is the raw editor text, including the img tags inserted by
                // addImageSpan.
                paramsReply.addBodyParameter("comment", replyString);
                super.requestData(paramsReply, type);
                break;
        }
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        switch (type){
            case REQUEST_UPLOAD_PIC:
                V4ResImages uploadImageBean = JSON.parseObject(result, V4ResImages.class);
                addImageSpan(path, uploadImageBean.getData().getImages());
                Snackbar.make(etContent, "上传图片成功!", Snackbar.LENGTH_SHORT).show();
                break;

            // A successful send closes the screen; the editor stays disabled until then.
            case REQUEST_SEND:
                Util.toastMessage(this, "发送成功!");
                finish();
                break;
        }
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        // Re-enables the editor that send() disabled, so the user can try again.
        etContent.setEnabled(true);
        Util.toastMessage(this, ex.getMessage());
    }

    /**
     * Inserts an uploaded image as HTML that displays as a picture: the img tag text carries the
     * URL for the server, and an ImageSpan over the whole tag draws a scaled-down bitmap of the
     * local file in its place.
     */
    private void addImageSpan(String path, String url) {
        Bitmap bitmap = BitmapUtil.small(this,BitmapFactory.decodeFile(path));
        ImageSpan span = new ImageSpan(this, bitmap);
        String tempUrl = "<p><img src=\"" + url + "\"/></p>";
        SpannableString spannableString = new SpannableString(tempUrl);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
        spannableString.setSpan(span, 0, tempUrl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int index = etContent.getSelectionStart();
        Editable editable = etContent.getEditableText();
        // The leading newline is appended before the index check, so the length compared already
        // includes it. Example: text "abc" with the cursor at 3 becomes length 4, 3 is in range,
        // and the tag is inserted at 3, giving "abc<tag>\n\n"; with the cursor at 1 it gives
        // "a<tag>bc\n\n"; with no selection (-1) the tag goes at the end.
        editable.append("\n");
        if (index < 0 || index >= editable.length()) {
            editable.append(spannableString);
        } else {
            editable.insert(index, spannableString);
        }
        editable.append("\n");
    }

    /**
     * 跳转到图片文件夹
     */
    private void pickPicture() {
        // Opens the album only when storage permission is already held. Otherwise it asks with
        // code 1, but only when shouldShowRequestPermissionRationale returns false, and the album
        // then opens from onRequestPermissionsResult once permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            getPicFromAlbum();
        }
    }

    private void catchPicture() {
        // Same pattern for the camera, with permission code 0.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
            }
        } else {
            getPicFromCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPicFromCamera();
                }
                break;

            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPicFromAlbum();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理相册与拍照返回的结果
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Album result: the content Uri is resolved to a file path for later decoding, and the
        // picture is uploaded only when the user confirms in the preview dialog.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            path = FileUtil.getRealFilePath(this, uri);
            ShowPicDialog dialog = new ShowPicDialog(this, uri, R.style.Transparent);
            dialog.setOnChooseLisener(new ShowPicDialog.OnChooseListener() {
                @Override
                public void onDone() {
                    uploadImage(new File(path));
                }
            });
            dialog.show();
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // Camera result: the photo was written to the fixed file given as EXTRA_OUTPUT, so the
            // path is rebuilt rather than read from data.
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + name;
            uploadImage(new File(path));
        }
    }

    private void getPicFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    private void getPicFromCamera() {
        // Creates the folder and deletes any earlier temp.jpg so the camera writes a fresh file at
        // the path onActivityResult will read.
        String tempFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/StudyApp/tempFile/";
        String imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + name;
        new File(tempFolderPath).mkdirs();
        File temp = new File(imageFilePath);
        if (temp.exists()) {
            temp.delete();
        }
        Uri imageFileUri = Uri.fromFile(temp);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 上传图片
     *
     * @param file 文件
     */
    private void uploadImage(File file) {
        // Uses the com.lidroid RequestParams type that HttpUtil.upload takes, not the org.xutils
        // one used by requestData.
        com.lidroid.xutils.http.RequestParams requestParams = new com.lidroid.xutils.http.RequestParams();
        requestParams.addBodyParameter("image", file);
        upload(requestParams);
    }

    /**
     * 显示加载对话框
     *
     * @param msg 提示信息
     */
    private void showProgressDialog(String msg) {
        // The first call builds the dialog with msg; later calls only replace its title text. It
        // is shown if not already visible, so progress updates reuse one dialog.
        if (progressDialog == null) {
            DialogParam param = new DialogParam(this, msg, false);
            progressDialog = DialogUtil.createLoadingDialog(param);
        } else {
            try {
                TextView tv = (TextView) progressDialog.findViewById(R.id.dialog_loading_title);
                tv.setText(msg);
            } catch (Exception e) {
                showToast("失败了:" + e.getMessage());
            }
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void upload(com.lidroid.xutils.http.RequestParams requestParams) {
        HttpUtil.upload(requestParams, "https://www.school.example/v4/uploadImages/", new HttpUtil.UpLoadCallBack() {

            @Override
            public void onStart() {
                LogUtil.d(TAG, "正在连接服务器...");
                showProgressDialog("正在上传...0%");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (isUploading) {
                    LogUtil.d(TAG, "upload: " + current + "/" + total);
                    // Float division keeps the fraction: 512 of 2048 bytes gives 0.25 × 100 = 25,
                    // where integer division would give 0 until the end. With total 0 the result
                    // is NaN or Infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
                    int percent = (int) ((float) current / total * 100);
                    LogUtil.d(TAG, "已完成:percent: " + percent);
                    showProgressDialog("上传中..." + percent + "%");
                } else {
                    LogUtil.d(TAG, "reply: " + current + "/" + total);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtil.d(TAG, "reply: " + responseInfo.result);
                V4ResImages v4ResImages = JSON.parseObject(responseInfo.result, V4ResImages.class);
                // The images field is parsed as a JSON object, and each value in it is inserted at
                // the cursor as an image URL, all drawn with the bitmap from the same path.
                if (v4ResImages.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject((v4ResImages.getData().getImages()));
                        Iterator<String> it = jsonObject.keys();
                        while (it.hasNext()) {
                            addImageSpan(path, jsonObject.getString(it.next()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showTopTip(true, v4ResImages.getMessage(), true);
                }
                // The dialog is dismissed after success, a parse error or a server error, and also
                // in onFailure.
                progressDialog.dismiss();
            }


            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtil.d(TAG, msg);
                showTopTip(true, "上传失败", true);
                progressDialog.dismiss();
            }
        });
    }

    private void send() {
        // Empty text is rejected; otherwise the editor is locked until the request succeeds or
        // fails.
        replyString = etContent.getText().toString();
        if (replyString.length() < 1) {
            Util.toastMessage(this, "回复内容不能为空!");
        } else {
            etContent.setEnabled(false);
            requestData(REQUEST_SEND);
        }
    }

    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.common_titlebar);
        findViewById(R.id.titlebtn_left_act).setOnClickListener(this);
        titleTxtCenter = (TextView) titlebarView.findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText("");
        titleTxtRight = (TextView) titlebarView.findViewById(R.id.titletxt_right_act);
        // The right title text acts as the submit button and reaches send() through onClick.
        titleTxtRight.setText("提交");
        titleTxtRight.setVisibility(View.VISIBLE);
        findViewById(R.id.titletxt_right_act).setOnClickListener(this);
    }

    @Override
    protected void initComponent() {
        etContent = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.iv_add_image).setOnClickListener(this);
        findViewById(R.id.iv_camera).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
            case R.id.titletxt_right_act:
                send();
                break;
            case R.id.iv_add_image:
                pickPicture();
                break;
            case R.id.iv_camera:
                catchPicture();
                break;
        }
    }
}
