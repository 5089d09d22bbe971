/*
 * Shows a centered XPopup dialog built from the user_agree_view layout, with four text views that
 * forward taps to one OnUserAgreeListener. onCreate looks up the views and registers this popup as
 * their click handler, and onClick maps each view id to a single listener callback.
 */
package com.telririx.xlsx.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.telririx.xlsx.R;
import com.telririx.xlsx.listener.OnUserAgreeListener;

public class UserAgreeView extends CenterPopupView implements View.OnClickListener{
    private OnUserAgreeListener onUserAgreeListener;

    /**
     * Assigned only in onCreate, so these are null before the popup content is created.
     */
    private TextView tvTitle,tvProtocol,tvPrivacy,tvAgreement,tvAgreeNo;

    /**
     * Can be set before or after showing, since onClick reads the field at each tap.
     */
    public void setOnUserAgreeListener(OnUserAgreeListener onUserAgreeListener){
        this.onUserAgreeListener = onUserAgreeListener;
    }

    public UserAgreeView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tvTitle = findViewById(R.id.tvTitle);
        tvProtocol = findViewById(R.id.tvProtocol);
        tvPrivacy = findViewById(R.id.tvPrivacy);
        tvAgreement = findViewById(R.id.tvAgreement);
        tvAgreeNo = findViewById(R.id.tvAgreeNo);
        // Fake bold thickens the drawn title text without needing a bold typeface.
        tvTitle.getPaint().setFakeBoldText(true);
        tvProtocol.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvAgreeNo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while no listener is set.
        if (onUserAgreeListener==null){
            return;
        }
        // Any id without a case triggers no callback.
        switch (v.getId()){
            case R.id.tvAgreeNo:
                onUserAgreeListener.onAgreeNo();
                break;
            case R.id.tvAgreement:
                onUserAgreeListener.onAgree();
                break;
            case R.id.tvPrivacy:
                onUserAgreeListener.onPrivacy();
                break;
            case R.id.tvProtocol:
                onUserAgreeListener.onProtocol();
                break;
        }
    }

    @Override
    protected int getImplLayoutId() {
        // Every id looked up in onCreate must exist in this layout, or the first call on a missing
        // view throws.
        return R.layout.user_agree_view;
    }
}
