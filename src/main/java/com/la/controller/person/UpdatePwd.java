/*
 * Runs the password change screen for the logged-in user. It shows the stored user name, and its
 * action-bar button checks the old, new and confirmation fields before asking the service to
 * change the password. The reply comes to a fresh Handler; what 0 clears the stored token and
 * closes the screen.
 */
package com.la.controller.person;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.la.R;
import com.la.controller.BaseActivityManager;
import com.la.service.bus.UserCenterService;
import com.la.util.SharedPrefenceOperat;
import com.la.util.StringUtils;
import com.la.util.UIHelper;
import com.la.view.ActionBarView;

/**
 * 修改密码
 */
public class UpdatePwd extends BaseActivityManager {
    /**旧密码*/
    private EditText old_pwd;
    /**新密码*/
    private EditText new_pwd;
    /**确认密码*/
    private EditText algin_new_pwd;
    /**用户名*/
    private TextView username;
    /**user service*/
    private UserCenterService userService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_pwd);
        // Keeps the keyboard hidden at first and resizes the layout when it appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        userService = new UserCenterService(mContext);
        initView();
    }
    /**
     * 初始化页面
     */
    private void initView(){
        initActionBarView("修改密码");
        // The action-bar right button is the only trigger for submitting the change.
        mActionBarView.setRightButton("储存", new ActionBarView.OnRightButtonClickListener() {
            @Override
            public void onClick(View v) {
                updatePwd();
            }
        });
        old_pwd = (EditText) findViewById(R.id.old_pwd);
        new_pwd = (EditText) findViewById(R.id.new_pwd);
        algin_new_pwd = (EditText) findViewById(R.id.algin_new_pwd);
        username = (TextView) findViewById(R.id.username);
        // The label keeps its layout text when no stored name is found.
        String num = SharedPrefenceOperat.getNumPasswd(mContext);
        if (!StringUtils.isEmpty(num)) {
            username.setText(num);
        }
    }

    /**
     * 修改密码
     */
    public void updatePwd(){
        // No request is sent unless every field check passes.
        if ( checkUpdatePwd() ){
            userService.updatePwd(old_pwd.getText().toString(),new_pwd.getText().toString(), initHandler(),mContext);
        }
    }

    /**
     * 验证密码
     */
    public boolean checkUpdatePwd(){
        boolean result = false;
        // Checks run in order, and only the first failure shows a toast. Both passwords need at
        // least 6 characters with no upper limit; for example "abc12" (5 characters) fails.
        if (StringUtils.isEmpty(old_pwd.getText().toString()) || old_pwd.getText().length() < 6){
            UIHelper.showToast(mContext,"密码为至少为6个字符");
        }else if (StringUtils.isEmpty(new_pwd.getText().toString()) || new_pwd.getText().length() < 6){
            UIHelper.showToast(mContext,"密码为至少为6个字符");
        }else if (!new_pwd.getText().toString().equals(algin_new_pwd.getText().toString())){
            UIHelper.showToast(mContext,"两次密码不一致");
        }else{
            result = true;
        }
        return result;
    }

    private Handler initHandler(){
        return new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if ( msg != null ){
                    // Any other what value leaves the screen open with no message shown.
                    switch (msg.what) {
                        case 0:
                            // 修改成功后清除登录凭证
                            SharedPrefenceOperat.clearShareFile(mContext,"token");
                            onFinish();
                            break;
                    }
                }
            }

        };
    }
}
