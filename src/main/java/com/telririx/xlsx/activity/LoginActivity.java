package com.telririx.xlsx.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.xlsx.R;
import com.telririx.xlsxlib.activity.BaseActivity;
import com.telririx.xlsxlib.bean.UserBean;
import com.telririx.xlsxlib.dao.DaoManager;
import com.telririx.xlsxlib.utils.SharedUtils;
import com.telririx.xlsxlib.utils.UserContants;

/**
 * 登录：QQ/微信登录服务的替代品（第三方登录服务在此不可用）。
 * 输入昵称即登录，昵称就是账号的 unionid（同一昵称即同一用户），不是VIP；
 * 登录后与原登录流程一样：UserContants.userBean、SharedUtils.setUserInfo、DaoManager.addUser，然后返回。
 */
public class LoginActivity extends BaseActivity {

    private EditText etNickname;
    private Button btnLogin;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void initViews() {
        etNickname = findViewById(R.id.etNickname);
        btnLogin = findViewById(R.id.btnLogin);
    }

    @Override
    public void initDatas() {
    }

    @Override
    public void setDatas() {
    }

    @Override
    public void setListener() {
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnLogin) {
            String nickname = etNickname.getText().toString().trim();
            if (StringUtils.isEmpty(nickname)) {
                ToastUtils.show(this, "请输入昵称");
                return;
            }
            UserBean userBean = new UserBean();
            userBean.setUnionid(nickname);
            userBean.setNickname(nickname);
            UserContants.userBean = userBean;
            SharedUtils.setUserInfo(this, new Gson().toJson(userBean));
            DaoManager.getInstance(this).addUser();
            ToastUtils.show(this, "登录成功");
            finish();
        }
    }
}
