/*
 * Lets a user write a question, attach pictures from the gallery or the camera, and post it
 * together with career and source values taken from the launching Intent. Each picture is uploaded
 * first. The image URLs that come back are put into the editor as HTML img tags drawn as
 * thumbnails, so the posted text carries those tags. The path field is shared by picking,
 * uploading and thumbnail building. The editor stays disabled from send until a failure re-enables
 * it or a success closes the screen.
 */
package com.bridalia.app.v4.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.bridalia.app.v4.http.response.V4ResBase;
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

public class V4EditQuestionActivity extends BaseActivityV4 {

    /**
     * Intent extra keys; onCreate reads each value, and requestData posts it unchanged alongside
     * the question.
     */
    public static final String CAREER_ID = "CAREER_ID";
    public static final String SOURCE = "SOURCE";
    public static final String SOURCE_LOCATION = "SOURCE_LOCATION";
    public static final String SOURCE_TYPE = "SOURCE_TYPE";

    /**
     * These codes are shared by permission requests, activity results and network callbacks.
     * REQUEST_PHOTO equals the literal 0 used for the album intent, so album results arrive under
     * REQUEST_PHOTO.
     */
    private final int REQUEST_PHOTO = 0, REQUEST_CAMERA = 1,
            REQUEST_UPLOAD_PIC = 10, REQUEST_SEND = 11, CREATE_QUESTION = 20;

    private EditText etContent;
    private Dialog progressDialog;

    /**
     * send fills question just before requestData reads it; the other four come from Intent extras
     * and are null when an extra is absent.
     */
    private String career_id, source, source_location, source_type,question;
    /**
     * Local file of the last chosen picture. onActivityResult sets it, and the upload callbacks
     * later read it to draw thumbnails.
     */
    private String path;
    /**
     * Relative to the external storage root; the camera writes to this file and the camera result
     * reads the same path back.
     */
    private String name = "/StudyApp/tempFile/temp.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_question);
        career_id = getIntent().getStringExtra(CAREER_ID);
        source = getIntent().getStringExtra(SOURCE);
        source_location = getIntent().getStringExtra(SOURCE_LOCATION);
        source_type = getIntent().getStringExtra(SOURCE_TYPE);
        init();
    }

    @Override
    protected void requestData(int type) {
        switch (type) {
            case CREATE_QUESTION:
                // CREATE_QUESTION is the only code that builds a request here; any other type
                // sends nothing.
                RequestParams paramsCourse = new RequestParams("http://www.study-site.example/v4/createQuestionService/");
                paramsCourse.addBodyParameter("career_id", career_id);
                paramsCourse.addBodyParameter("source", source);
                paramsCourse.addBodyParameter("source_location", source_location);
                paramsCourse.addBodyParameter("source_type", source_type);
                paramsCourse.addBodyParameter("question", question);
                super.requestData(paramsCourse, type);
                break;
        }
    }

    @Override
    protected void onRequestSuccess(int type, String result) {
        LogUtil.e(TAG, result);
        V4ResImages uploadImageBean;
        V4ResBase v4ResBase;
        switch (type) {
            // Under this code the images field is used directly as one URL. Uploads started by
            // upload() are parsed in that method's own callback instead.
            case REQUEST_UPLOAD_PIC:
                uploadImageBean = JSON.parseObject(result, V4ResImages.class);
                addImageSpan(path, uploadImageBean.getData().getImages());
                Util.toastMessage(V4EditQuestionActivity.this, "上传图片成功!");
                break;
            case REQUEST_SEND:
            case CREATE_QUESTION:
                v4ResBase = JSON.parseObject(result, V4ResBase.class);
                // On a non-success reply the server message is shown and the editor that send
                // disabled is re-enabled, so the user can edit and retry.
                if (v4ResBase.isSuccess()) {
                    Util.toastMessage(V4EditQuestionActivity.this, "发送成功!");
                    finish();
                } else {
                    Util.toastMessage(V4EditQuestionActivity.this, v4ResBase.getMessage());
                    etContent.setEnabled(true);
                }
                break;
        }
    }

    @Override
    protected void onRequestFailed(int type, Throwable ex) {
        Util.toastMessage(V4EditQuestionActivity.this, "发送失败!");
        // Any failure, for whichever request type, re-enables the editor.
        etContent.setEnabled(true);

    }

    /**
     * The span covers the whole tag text, so the editor shows only the thumbnail while getText()
     * still returns the HTML tag, and that tag is what send posts.
     */
    private void addImageSpan(String path, String url) {
        Bitmap small = BitmapUtil.small(V4EditQuestionActivity.this, BitmapFactory.decodeFile(path));
        ImageSpan imageSpan = new ImageSpan(V4EditQuestionActivity.this, small);
        String tempUrl = "<p><img src=\"" + url + "\"/></p>";
        SpannableString spannableString = new SpannableString(tempUrl);
        spannableString.setSpan(imageSpan, 0, tempUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The caret is read before the newline is appended, so it indexes the old text.
        int index = etContent.getSelectionStart();
        Editable editable = etContent.getEditableText();
        editable.append("\n");
        // Example: in an empty editor the caret is 0 and the length after the newline is 1, so the
        // image is inserted at 0, ahead of that newline. A caret of -1 or at the end appends
        // instead.
        if (index < 0 || index >= editable.length()) {
            editable.append(spannableString);
        } else {
            editable.insert(index, spannableString);
        }
        editable.append("\n");
    }

    /**
     * The gallery needs storage permission. When the system says a rationale should be shown, no
     * request is made and this tap does nothing.
     */
    private void pickPicture() {
        int checkPermission = ContextCompat.checkSelfPermission(V4EditQuestionActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(V4EditQuestionActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(V4EditQuestionActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CAMERA);
            }
        } else {
            getPicFromAlbum();
        }
    }

    /**
     * Same flow as pickPicture but for camera permission, which is requested under REQUEST_PHOTO.
     */
    private void catchPicture() {
        int checkPermission = ContextCompat.checkSelfPermission(V4EditQuestionActivity.this,
                Manifest.permission.CAMERA);
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(V4EditQuestionActivity.this,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(V4EditQuestionActivity.this,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_PHOTO);
            }
        } else {
            getPicFromCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Codes follow the requests above: REQUEST_PHOTO was the camera-permission request, so
            // it opens the camera, and REQUEST_CAMERA was the storage request, so it opens the
            // album. Only the first result is checked.
            case REQUEST_PHOTO:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPicFromCamera();
                }
                break;
            case REQUEST_CAMERA:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPicFromAlbum();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Album results land here because getPicFromAlbum starts with request code 0.
        if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK) {
            final Uri uri = data.getData();
            // The path is resolved now because onDone runs later and reads the field, not the
            // local uri.
            path = FileUtil.getRealFilePath(V4EditQuestionActivity.this, uri);
            ShowPicDialog dialog = new ShowPicDialog(this, uri, R.style.Transparent);
            dialog.setOnChooseLisener(new ShowPicDialog.OnChooseListener() {
                @Override
                public void onDone() {
                    uploadImage(new File(path));
                }
            });
            dialog.show();
        } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + name;
            uploadImage(new File(path));
        }
    }

    private void uploadImage(File f) {
        com.lidroid.xutils.http.RequestParams requestParams = new com.lidroid.xutils.http.RequestParams();
        requestParams.addBodyParameter("image", f);
        upload(requestParams);
    }

    private void getPicFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // 0 equals REQUEST_PHOTO, which onActivityResult uses to recognise album picks.
        startActivityForResult(intent, 0);
    }

    private void getPicFromCamera() {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/StudyApp/tempFile/";
        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + name;
        new File(filePath).mkdirs();
        // 设置照片的临时存储位置(目前已存到sd卡)
        File outputImage = new File(fileName);
        // Any earlier capture is removed so that the file read back in onActivityResult is the new
        // photo.
        if (outputImage.exists()) {
            outputImage.delete();
        }
        Uri imageUrl = Uri.fromFile(outputImage);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUrl);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * The first call creates the dialog with msg. Later calls only rewrite its title view, so one
     * dialog is reused for every progress update and upload.
     */
    private void showProgressDialog(String msg) {
        if (progressDialog == null) {
            DialogParam dialogParam = new DialogParam(this, msg, false);
            progressDialog = DialogUtil.createLoadingDialog(dialogParam);
        } else {
            TextView tv;
            try {
                tv = (TextView) progressDialog.findViewById(R.id.dialog_loading_title);
                tv.setText(msg);
            } catch (Exception e) {
                showToast("失败了:" + e.getMessage());
            }
        }
        // Showing only when hidden lets onLoading call this repeatedly without stacking show
        // calls.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Progress, success and failure all run through this callback, which owns the dialog
     * lifecycle, and both outcomes dismiss it.
     */
    private void upload(com.lidroid.xutils.http.RequestParams requestParams) {
        HttpUtil.upload(requestParams, "http://www.study-site.example/v4/uploadImages/", new HttpUtil.UpLoadCallBack() {
            @Override
            public void onStart() {
                LogUtil.d(TAG, "正在连接服务器...");
                showProgressDialog("正在上传...0%");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (isUploading) {
                    LogUtil.d(TAG, "upload: " + current + "/" + total);
                    // Float division keeps the fraction. For example, 512 of 2048 bytes gives 0.25
                    // × 100 = 25%.
                    int percent = (int) (((float) current) / total * 100);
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
                if (v4ResImages.isSuccess()) {
                    try {
                        // Here images is parsed as a JSON object. Every value is taken as a URL,
                        // and each one adds a span.
                        JSONObject jsonObject = new JSONObject(v4ResImages.getData().getImages());
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String url = jsonObject.getString(iterator.next());
                            // Every URL from this reply is drawn with the same local picture at
                            // path.
                            addImageSpan(path, url);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showTopTip(true, v4ResImages.getMessage(), true);
                }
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
        question = etContent.getText().toString();
        // Only an empty string is rejected; spaces alone pass.
        if (question.length() < 1) {
            Util.toastMessage(V4EditQuestionActivity.this, "回复内容不能为空!");
        } else {
            // Disabling the editor blocks edits and repeat sends while the request is pending; the
            // failure paths re-enable it.
            etContent.setEnabled(false);
            requestData(CREATE_QUESTION);
        }
    }

    @Override
    protected void initTitlebar() {
        titlebarView = findViewById(R.id.common_titlebar);
        findViewById(R.id.titlebtn_left_act).setOnClickListener(this);
        titleTxtCenter = (TextView) titlebarView
                .findViewById(R.id.titletxt_center_act);
        titleTxtCenter.setText("向老师提问");
        titleTxtRight = (TextView) titlebarView
                .findViewById(R.id.titletxt_right_act);
        // The right-hand title text acts as the send button, handled in onClick.
        titleTxtRight.setText("提问");
        titleTxtRight.setVisibility(View.VISIBLE);
        titleTxtRight.setOnClickListener(this);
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
            case R.id.iv_add_image:
                pickPicture();
                break;
            case R.id.iv_camera:
                catchPicture();
                break;
            case R.id.titlebtn_left_act:
                onBackPressed();
                break;
            case R.id.titletxt_right_act:
                send();
                break;
        }
    }
}
