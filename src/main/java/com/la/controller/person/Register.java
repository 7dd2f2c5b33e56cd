/*
 * Runs the member registration screen. On creation it asks the service for a captcha image. The
 * user then fills in a login name, the password twice, a phone number, the captcha and an SMS
 * code, and can either request the SMS code or submit. Every service call gets a fresh Handler
 * from initHandler, which reacts to replies with what 0 according to arg1: it shows the captcha,
 * saves the login and closes, or starts the 60-second resend countdown. Submitting is blocked
 * until the agreement checkbox is ticked.
 */
package com.la.controller.person;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.la.R;
import com.la.controller.BaseActivityManager;
import com.la.model.UserModel;
import com.la.service.bus.UserCenterService;
import com.la.util.Config;
import com.la.util.SharedPrefenceOperat;
import com.la.util.StringUtils;
import com.la.util.UIHelper;

/**
 * 会员注册
 */
public class Register extends BaseActivityManager implements View.OnClickListener {
    /**登录名*/
    private EditText edit_loginname;
    /**密码*/
    private EditText edit_password;
    /**确认密码*/
    private EditText edit_alginpwd;
    /**手机号码*/
    private EditText edit_phone;
    /**验证码*/
    private EditText edit_code;
    /**查看验证码*/
    private ImageView img_code;
    /**会员注册*/
    private Button btn_register;
    /**注册协议*/
    private LinearLayout mLayout;
    /**check box*/
    private CheckBox cb_agree;
    /**user service*/
    private UserCenterService userService;
    /**手机验证码*/
    private EditText v_code;
    /**获取手机验证码*/
    private Button btn_phone_code;

    /**
     * Stays null until the first SMS-sent reply, which replaces it with a new running timer;
     * onDestroy cancels it only if it is non-null.
     */
    private TimeCount time;

    private SharedPreferences mSp;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        // Keeps the soft keyboard hidden when the screen opens and resizes the layout when the
        // keyboard appears, so the lower fields stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        userService = new UserCenterService(mContext);
        initView();

        // Sets a default result of 10 so a caller sees 10 if the user leaves without registering;
        // a successful registration replaces it with 16.
        setResult(10);

        loadData();
    }
    /**
     * 初始化页面
     */
    private void initView(){
        initActionBarView("会员注册");
        edit_loginname = (EditText) findViewById(R.id.edit_loginname);
        edit_password = (EditText) findViewById(R.id.edit_password);
        edit_alginpwd = (EditText) findViewById(R.id.edit_alginpwd);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_code = (EditText) findViewById(R.id.edit_code);
        img_code = (ImageView) findViewById(R.id.img_code);
        cb_agree = (CheckBox) findViewById(R.id.cb_agree);
        btn_register = (Button) findViewById(R.id.btn_register);
        v_code = (EditText) findViewById(R.id.v_code);
        btn_phone_code = (Button) findViewById(R.id.btn_phone_code);

        btn_phone_code.setOnClickListener(this);
        img_code.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        mLayout = (LinearLayout) findViewById(R.id.register_layout);
        mLayout.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // The captcha image stays unclickable until the image reply arrives (arg1 1), so tapping
        // it cannot queue further reloads while one is pending.
        img_code.setClickable(false);
        getCheckCode();
    }

    /**
     * 获取验证码
     */
    public void getCheckCode(){
        userService.getCodeImg(initHandler(), mContext);
    }

    /**
     * 获取手机验证码
     */
    public void getPhoneCode() {
        // Both checks must pass, and they run in order; an empty phone shows only the phone toast,
        // because the && skips the captcha check.
        if (checkPhone() && checkEditCode()) {
            userService.getValidatePhone(edit_code.getText().toString(), edit_phone.getText().toString(), initHandler(), mContext);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_code:
                getCheckCode();
                break;
            case R.id.btn_phone_code:
                //获取手机验证码
                getPhoneCode();
                break;
            case R.id.register_layout:
                // With WEB_URL unset, the empty default leaves just "/agreement.html".
                String path = Config.getProperty("WEB_URL", "") + "/agreement.html";
                UIHelper.showWebAppRegister(mContext, path, false, true);
                break;
            case R.id.btn_register:
                //注册
                register();
                break;
            default:
                System.out.println();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 22 is used. A missing "agreement" extra falls back to
        // false and clears the checkbox.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 22:
                    if ( data != null){
                        cb_agree.setChecked(data.getBooleanExtra("agreement", false));
                    }
                 break;
            }
        }
    }

    /**
     * 处理服务
     */
    private void register(){
        if (cb_agree.isChecked()) {
            if (checkRegister()) {
                // Argument order: captcha, SMS code, JPush registration ID, platform name
                // "Android", login name, phone, password, then the context and the reply Handler.
                userService.register(edit_code.getText().toString(), v_code.getText().toString(),
                        JPushInterface.getRegistrationID(mContext),"Android", edit_loginname.getText().toString()
                        , edit_phone.getText().toString(), edit_password.getText().toString(),mContext,initHandler());
            }
        }else {
            UIHelper.showToast(mContext,"请仔细阅读协议条款");
        }


    }

    /**
     * 判断注册
     */
    private boolean checkRegister(){
        boolean result = false;
        // Phone, captcha and SMS code are checked first, each with its own toast. The name,
        // password and confirmation rules below then run in order, and only the first failure is
        // shown. The bounds are inclusive: a login name of length 3 fails, while lengths 4 and 20
        // pass; passwords must be 6 to 16 long.
        if (checkPhone() && checkEditCode() && checkVCode()){
            if(StringUtils.isEmpty(edit_loginname.getText().toString())
                    || StringUtils.length(edit_loginname.getText().toString()) < 4
                    || StringUtils.length(edit_loginname.getText().toString()) > 20){
                UIHelper.showToast(mContext,"用户名为4到20个字节/2到10个汉字");
            }else if(StringUtils.isEmpty(edit_password.getText().toString())
                    || StringUtils.length(edit_password.getText().toString()) < 6
                    || StringUtils.length(edit_password.getText().toString()) > 16){
                UIHelper.showToast(mContext,"密码为6-16个字节");
            }else if (!edit_password.getText().toString().equals(edit_alginpwd.getText().toString())){
                UIHelper.showToast(mContext,"两次密码不一致");
            }else if (StringUtils.isEmpty(edit_code.getText().toString())){
                UIHelper.showToast(mContext,"验证码不能为空");
            }else{
                result = true;
            }
        }
        return result;
    }

    /**
     * 检查手机号
     */
    private boolean checkPhone(){
        boolean result = true;
        // Only emptiness is tested; any non-empty text, such as "abc", passes as a phone number.
        if(StringUtils.isEmpty(edit_phone.getText().toString())){
            result = false;
            UIHelper.showToast(mContext,"手机号码不正确");
        }
        return result;
    }

    /**
     * 图片验证码
     */
    private boolean checkEditCode(){
        boolean result = true;
        if (StringUtils.isEmpty(edit_code.getText().toString())){
            result = false;
            UIHelper.showToast(mContext,"图片验证码格式不对");
        }
        return result;
    }

    /**
     * 手机验证码
     */
    private boolean checkVCode(){
        boolean result = true;
        if (StringUtils.isEmpty(v_code.getText().toString())){
            result = false;
            UIHelper.showToast(mContext,"手机验证码格式不对");
        }
        return result;
    }

    @Override
    public void onDestroy() {
        if (time != null)
            time.cancel();
        super.onDestroy();
    }

    /**
     * While counting, each tick disables the SMS button and shows the whole seconds left; onFinish
     * re-enables it and restores the blue style and the plain label.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btn_phone_code.setEnabled(true);
            btn_phone_code.setBackgroundResource(R.drawable.blue_round_unfocus);
            btn_phone_code.setTextColor(Color.WHITE);
            btn_phone_code.setText("立即获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btn_phone_code.setEnabled(false);
            btn_phone_code.setBackgroundResource(R.color.gray);
            // Integer division rounds down: 59999 ms left shows "59s", and the last tick before
            // finishing can show "0s".
            btn_phone_code.setText("立即获取(" + millisUntilFinished / 1000 + "s)");
        }
    }

    /**
     * Each call returns a new Handler. Because it is built on the UI thread, handleMessage can
     * update views directly. Only what 0 is acted on; any other what, or an unknown arg1, is
     * ignored.
     */
    private Handler initHandler(){
        return new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if ( msg != null ){
                    switch (msg.what){
                        case 0:
                            // arg1: 1 图片验证码, 2 注册成功, 3 短信已发送
                            if (msg.arg1 == 1){
                                // For arg1 1, msg.obj must be the encoded image bytes;
                                // decodeByteArray returns null for data it cannot decode.
                                byte[] buffer = (byte[]) msg.obj;
                                Bitmap bitmap = BitmapFactory.decodeByteArray(buffer,0,buffer.length);
                                img_code.setImageBitmap(bitmap);
                                img_code.setClickable(true);
                            } else if ( msg.arg1 == 2){
                                UserModel user = (UserModel) msg.obj;
                                // Saves the token and the entered login name and turns on
                                // auto-login before the screen closes with result 16.
                                SharedPrefenceOperat.saveToken(user.getToken(),mContext);
                                SharedPrefenceOperat.saveNum(mContext,edit_loginname.getText().toString());
                                SharedPrefenceOperat.setAutoLogin(mContext,true);
                                appContext.initLoginInfo(user);
                                setResult(16);
                                onFinish();
                            } else if ( msg.arg1 == 3){
                                // A 60000 ms total with 1000 ms ticks gives a 60-second lockout on
                                // the SMS button.
                                time = new TimeCount(60000, 1000);//构造CountDownTimer对象
                                time.start();
                                UIHelper.showToast(mContext,"发送验证码短信成功,请注意查收.");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

        };
    }
}
