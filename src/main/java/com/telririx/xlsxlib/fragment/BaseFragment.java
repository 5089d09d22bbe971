/*
 * Base fragment that fixes the setup order: setContentView picks the layout, which is inflated
 * into view before initViews, initDatas, setDatas and setListener run. ResumeDatas runs on every
 * resume. It also offers user-change detection, simple navigation and a confirm dialog handed to
 * the host BaseActivity.
 */
package com.telririx.xlsxlib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.telririx.xlsxlib.activity.BaseActivity;
import com.telririx.xlsxlib.bean.UserBean;
import com.telririx.xlsxlib.utils.UserContants;

/**
 * Fragment基类：setContentView 指定 layout，再依次 initViews、initDatas、setDatas、setListener
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected int layout;
    protected View view;
    protected UserBean userBean;
    protected LinearLayoutManager linearLayoutManager;
    protected Intent intent;
    protected int dialogType;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must assign layout first, since inflation reads it right away; initViews can then look
        // up children in view.
        setContentView();
        view = inflater.inflate(layout, container, false);
        initViews();
        initDatas();
        setDatas();
        setListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ResumeDatas();
    }

    public abstract void setContentView();

    public abstract void initViews();

    public abstract void initDatas();

    public abstract void setDatas();

    public abstract void setListener();

    public abstract void ResumeDatas();

    /**
     * 登录用户是否变化（变化后只返回一次true）
     */
    public boolean isChangeUser() {
        // userBean starts null here, so the first call returns true when a user is logged in and
        // false when nobody is.
        if (userBean != UserContants.userBean) {
            userBean = UserContants.userBean;
            return true;
        }
        return false;
    }

    public void Jump(Intent intent) {
        startActivity(intent);
    }

    public void login(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    /**
     * The host activity must be a BaseActivity or the cast fails; confirming calls
     * onDialogConfirm.
     */
    public void showDialog(String title, String content, String cancelText, String confirmText, int confirmColorRes) {
        ((BaseActivity) getActivity()).showDialog(title, content, cancelText, confirmText, confirmColorRes, this::onDialogConfirm);
    }

    protected void onDialogConfirm() {
    }
}
