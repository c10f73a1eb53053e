/*
 * Joins a live room through the Gensee SDK using credentials typed into a form. The init button
 * packs the form fields and the spinner's service type into an InitParam and hands it to a new
 * RtComp, with this activity as its callback. onInited then passes the returned rtParam string to
 * the RtSimpleImpl built in onCreate, which joins the room and renders into the layout's
 * GSVideoView. Room events come back through that anonymous subclass and are reported as toasts.
 * Leaving, by button or back key, calls leave on the same instance, and the activity finishes only
 * when onRelease arrives.
 */
package com.bridalia.app.v2.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.net.RtComp;
import com.gensee.room.RtSimpleImpl;
import com.gensee.routine.State;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.RTLog;
import com.gensee.view.GSVideoView;
import com.bridalia.app.R;
import com.bridalia.app.v2.utils.AlertUtil;

public class SimpleActivity extends Activity implements RtComp.Callback{

    /**
     * Created in onCreate before initView runs, because initView attaches the video view to it;
     * onInited and leaveCast use the same instance.
     */
    private RtSimpleImpl simpleImpl;
    private static final String TAG = "SimpleActivity";
    
    private EditText edtDomain;
    private EditText edtNum;
    private EditText edtAccount;
    private EditText edtPwd;
    private EditText edtNick;
    private EditText edtJoinPwd;
    private GSVideoView videoView;
    private Button btnLeave;
    private Spinner spinner;
    /**
     * Starts as the first spinner entry and is overwritten on each spinner selection; the init
     * button reads it when building the InitParam.
     */
    private ServiceType serviceType = ServiceType.ST_CASTLINE;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        
        // An anonymous subclass lets room callbacks reach this activity's toasts and finish(); the
        // instance must exist before initView calls setVideoView on it.
        simpleImpl = new RtSimpleImpl(){
            @Override
            public Context onGetContext() {
                return getBaseContext();
            }
            
            @Override
            protected void onVideoStart() {
                GenseeLog.d(TAG, "onVideoStart");
                showToast("onVideoStart called");
            }
            
            @Override
            protected void onVideoEnd() {
                GenseeLog.d(TAG, "onVideoEnd");
                showToast("onVideoEnd called");
            }
            
            @Override
            public void onRoomJoin(int result, UserInfo self) {
                // super runs first, so the base class handles the join result before a toast is
                // chosen.
                super.onRoomJoin(result, self);
                GenseeLog.d(TAG, "onRoomJoin");
                // Each result code from 0 to 6 maps to one toast text; any other code shows
                // nothing.
                switch (result) {
                case 0:
                        showToast("加入成功");
                    break;
                case 1:
                        showToast("加入错误");
                    break;
                case 2:
                        showToast("课堂被锁定");
                    break;
                case 3:
                        showToast("老师（组织者已经加入）");
                    break;
                case 4:
                        showToast("加入人数已满");
                    break;
                case 5:
                        showToast("音视频编码不匹配");
                    break;
                case 6:
                        showToast("超时");
                    break;
                }
            }
            
            @Override
            public void onRoomPublish(State state) {
                super.onRoomPublish(state);
                showToast("直播状态:" + state.getValue());
            }
            
            @Override
            public void onJoin(boolean succ) {
                showToast("onJoin result:" + succ);
            }
            
            @Override
            protected void onRelease(int reason) {
                // Finishing is posted to the UI thread; this is the only place the activity closes
                // itself, so every leave ends here.
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        Toast.makeText(SimpleActivity.this, "退出房间", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }
            
        };
        
        initView();
    }
    
    /**
     * Posting through runOnUiThread lets the SDK callbacks above call this from any thread.
     */
    private void showToast(final String msg){
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                Toast.makeText(SimpleActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initView() {
        edtDomain = (EditText) findViewById(R.id.editDomain);
        edtNum = (EditText) findViewById(R.id.editCastNum);
        edtAccount = (EditText) findViewById(R.id.editAccount);
        edtPwd = (EditText) findViewById(R.id.editpwd);
        edtNick = (EditText) findViewById(R.id.editNickName);
        edtJoinPwd = (EditText) findViewById(R.id.editWatchword);
        // The form fields start prefilled, so the init button can be pressed without typing.
        edtDomain.setText("webcast.example");
        edtNum.setText("YOUR_CAST_NUMBER");
        edtAccount.setText("demo_user");
        edtPwd.setText("YOUR_PASSWORD");
        edtNick.setText("Android Test demo_user");
        edtJoinPwd.setText("YOUR_JOIN_PASSWORD");
        spinner = (Spinner)findViewById(R.id.spinner);
        // Entry order matters: the listener below maps position 0 to ST_CASTLINE and every other
        // position to ST_TRAINING.
        spinner.setAdapter(new ArrayAdapter<String>(this, 
                    android.R.layout.simple_spinner_item, 
                    new String[]{ServiceType.ST_CASTLINE.getValue(), ServiceType.ST_TRAINING.getValue()}));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                serviceType = position == 0 ? ServiceType.ST_CASTLINE : ServiceType.ST_TRAINING;
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        });
        spinner.setPrompt(serviceType.getValue());
        
        videoView = (GSVideoView) findViewById(R.id.surface_casting_cus);
        findViewById(R.id.init).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String domain   = edtDomain.getText().toString();
                String num      = edtNum.getText().toString();
                String account  = edtAccount.getText().toString();
                String pwd      = edtPwd.getText().toString();
                String nick     = edtNick.getText().toString();
                String joinPwd  = edtJoinPwd.getText().toString();

                // Each form value is copied as typed, with no check for empty fields; the service
                // type is the spinner's last selection.
                InitParam p     = new InitParam();
                p.setDomain(domain);
                p.setNumber(num);
                p.setLoginAccount(account);
                p.setLoginPwd(pwd);
                p.setNickName(nick);
                p.setJoinPwd(joinPwd);
                p.setServiceType(serviceType);

                // A new RtComp is made on each click; its result arrives in onInited or onErr of
                // this activity.
                RtComp comp = new RtComp(getApplicationContext(), SimpleActivity.this);
                comp.initWithGensee(p);
            }
        });
        
        btnLeave = (Button)findViewById(R.id.btnExit);
        btnLeave.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                leaveCast();
            }
        });
        
        
        
        // Binds rendering to the surface found above, so video from the joined room appears in
        // that view.
        simpleImpl.setVideoView(videoView);
    }

    /**
     * 初始化成功回调
     */
    @Override
    public void onInited(String rtParam) {
        RTLog.d(TAG, "rtParam = " + rtParam);

        // The rtParam string from initialization is passed on unchanged as the join parameter,
        // with an empty string as the first argument.
        simpleImpl.joinWithParam("", rtParam);
    }

    @Override
    public void onErr(final int errCode) {
        RTLog.d(TAG, "onErr = " + errCode);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Shows the error code in a dialog on the UI thread; the click listener is empty,
                // so the form stays open for another attempt.
                AlertUtil.showDialog(SimpleActivity.this, "初始化错误:错误码" + errCode + "，请参考文档中的错误码说明" , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                    }
                }, null);
            }
        });
    }

    private void leaveCast(){
        // Passes false to leave; the activity stays open until the SDK calls onRelease.
        simpleImpl.leave(false);
    }
    
    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the activity directly; closing waits for
        // onRelease.
        leaveCast();
    }
}
