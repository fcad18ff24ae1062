/*
 * Shows one of three bank-card screens in R.id.relative_fragment, with a matching title. onCreate
 * reads "type" and "isFromModifyPhone", opens a transaction, binds the views in initUI, and then
 * setUI picks the fragment for that type and commits it. replaceFragment is public and swaps in
 * either the bind screen or the my-bank screen later, using a transaction of its own.
 */
package com.branobex.allcityxiaomi.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branobex.allcityxiaomi.R;
import com.branobex.allcityxiaomi.fragment.FragmentMobileShopBankIng;
import com.branobex.allcityxiaomi.fragment.FragmentMobileShopBindBank;
import com.branobex.allcityxiaomi.fragment.FragmentMyBank;
import com.branobex.allcityxiaomi.utiles.ActivityManagerUtiles;

public class MobileShopBindBankActivity extends BaseActivityPermisionActivity {
    private TextView tv_title;
    private RelativeLayout relative_fragment;
    /**
     * Begun in onCreate and committed once in setUI; a committed transaction cannot be committed
     * again.
     */
    private FragmentTransaction transaction;
    private int type = 0;
    private boolean isFromModifyPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManagerUtiles.getInstance().addActivity(this);
        setContentView(R.layout.activity_mobile_shop_bind_bank);
        type = getIntent().getIntExtra("type", 0);
        isFromModifyPhone = getIntent().getBooleanExtra("isFromModifyPhone", false);
        FragmentManager manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        // initUI must run before setUI, since setUI writes to tv_title.
        initUI();
        setUI();
    }

    /**
     * true shows the bind screen again; false shows the my-bank screen and, when opened from the
     * modify-phone flow, also finishes this activity. finish() only schedules the close, so the
     * replace below still commits.
     */
    public void replaceFragment(boolean isFail) {
        Fragment mFragment;
        if (isFail) {
            tv_title.setText("绑定银行卡");
            mFragment = new FragmentMobileShopBindBank();
        } else {
            tv_title.setText("我的银行卡");
            mFragment = new FragmentMyBank();
            if (isFromModifyPhone) {
                finish();
            }
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction mTransaction = manager.beginTransaction();
        mTransaction.replace(R.id.relative_fragment, mFragment);
        mTransaction.commitAllowingStateLoss();
    }

    private void setUI() {
        Fragment mFragment = null;
        // Types 0 and 3 map to the bind and my-bank screens; 1 and 2 both open the verification
        // screen, which receives the type in its arguments.
        switch (type) {
            case 0:
                tv_title.setText("绑定银行卡");
                mFragment = new FragmentMobileShopBindBank();
                break;
            case 1:
            case 2:
                tv_title.setText("认证银行卡");
                mFragment = new FragmentMobileShopBankIng();
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                mFragment.setArguments(bundle);
                break;
            case 3:
                tv_title.setText("我的银行卡");
                mFragment = new FragmentMyBank();
                break;
        }
        transaction.replace(R.id.relative_fragment, mFragment);
        transaction.commitAllowingStateLoss();
    }

    private void initUI() {
        ImageView image_back = findViewById(R.id.image_back);
        tv_title = findViewById(R.id.tv_title);
        relative_fragment = findViewById(R.id.relative_fragment);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
