package com.telririx.xlsxlib.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.xlsxlib.api.ApiAskService;
import com.telririx.xlsxlib.utils.LoadingUtils;
import com.telririx.xlsxlib.utils.SharedUtils;
import com.telririx.xlsxlib.utils.UserContants;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 所有界面的基类：依次调用 setContentView、initViews、initDatas、setDatas、setListener，onResume 时调用 ResumeDatas
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected Intent intent;
    protected LinearLayoutManager linearLayoutManager;
    protected int dialogType;
    protected ApiAskService apiAskService;
    protected ApiAskService otherApiService;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        apiAskService = createApi(SharedUtils.getBaseUrl(this));
        setContentView();
        initViews();
        initDatas();
        setDatas();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ResumeDatas();
    }

    public abstract void setContentView();

    public abstract void initViews();

    public abstract void initDatas();

    public abstract void setDatas();

    public abstract void setListener();

    public abstract void ResumeDatas();

    private ApiAskService createApi(String url) {
        return new Retrofit.Builder().baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiAskService.class);
    }

    /**
     * 其他域名的接口（Retrofit 的地址须以"/"结尾）
     */
    public void initOtherApi(String url) {
        otherApiService = createApi(url.endsWith("/") ? url : url + "/");
    }

    public void Jump(Intent intent) {
        startActivity(intent);
    }

    public void Jump(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void login(Class<?> cls) {
        Jump(cls);
    }

    /**
     * 确认弹窗，确认后回调 onDialogConfirm
     */
    public void showDialog(String title, String content, String cancelText, String confirmText, int confirmColorRes) {
        showDialog(title, content, cancelText, confirmText, confirmColorRes, this::onDialogConfirm);
    }

    public void showDialog(String title, String content, String cancelText, String confirmText, int confirmColorRes,
                           Runnable onConfirm) {
        confirmText = confirmText == null ? "确定" : confirmText;
        BasePopupView popupView = new XPopup.Builder(this).asConfirm(title, content, cancelText == null ? "取消" : cancelText,
                confirmText, new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        onConfirm.run();
                    }
                }, null, false).show();
        if (confirmColorRes != 0) {//确认按钮的颜色
            ArrayList<View> views = new ArrayList<>();
            popupView.findViewsWithText(views, confirmText, View.FIND_VIEWS_WITH_TEXT);
            for (View view : views) {
                if (view instanceof Button) ((Button) view).setTextColor(ContextCompat.getColor(this, confirmColorRes));
            }
        }
    }

    protected void onDialogConfirm() {
    }

    /**
     * VIP功能提醒（没有购买界面）
     */
    public void showVipDialog(String content, String code) {
        new XPopup.Builder(this).asConfirm("VIP提醒", content + "，开通VIP后可使用", null, "知道了",
                null, null, true).show();
    }

    /**
     * 当前登录用户的VIP是否在有效期内
     */
    public boolean isVip() {
        return UserContants.userBean != null && UserContants.userBean.getVipTime() > System.currentTimeMillis();
    }

    public void showLoadingTitle(String text) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(text);
        loadingDialog.show();
    }

    public void titleDisMiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void toggleInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 发送请求，结果回调 onSuccess / onFailure
     */
    public <T> void sendParams(Call<T> call, final int method) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful()) {
                    onSuccess(response, method);
                } else {
                    BaseActivity.this.onFailure(response.message(), method);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                BaseActivity.this.onFailure(t.getMessage(), method);
            }
        });
    }

    public void onSuccess(Response response, int method) {
    }

    public void onFailure(String msg, int method) {
    }

    /**
     * 文档操作统计
     */
    public void addHandle(String type) {
        sendParams(apiAskService.handleRecord(type), LoadingUtils.NOLOAD);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {//左上角返回
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        titleDisMiss();
        super.onDestroy();
    }
}
