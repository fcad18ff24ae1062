/*
 * Hosts a five-tab bottom bar and, above it, one fragment per tab in R.id.reltive_fragment, each
 * created only the first time its tab is chosen. onCreate fills the label and icon lists, then
 * initUI sizes the bar and selects tab 0, then parseIntent may open the customer-service chat.
 * setCurrentTab is the single switch point: it stores tabPosition, rebuilds the bar so the chosen
 * tab gets its selected icon, and hides the other fragments while showing or adding the chosen one
 * under tag "tabN". onNewIntent lets callers of openMainActivity come back to a given tab, and the
 * back key needs two presses within two seconds to exit.
 */
package com.branobex.allcityxiaomi.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.branobex.allcityxiaomi.R;
import com.branobex.allcityxiaomi.fragment.FragmentAllSort;
import com.branobex.allcityxiaomi.fragment.FragmentShoppingCarts;
import com.branobex.allcityxiaomi.fragment.FragmentShoppingMall;
import com.branobex.allcityxiaomi.fragment.FragmentStoreList;
import com.branobex.allcityxiaomi.fragment.FragmentUser;
import com.branobex.allcityxiaomi.model.DataSynEvent;
import com.branobex.allcityxiaomi.permission.PermissionsUtils;
import com.branobex.allcityxiaomi.utiles.ActivityManagerUtiles;
import com.branobex.allcityxiaomi.utiles.ScreenUtils;
import com.branobex.allcityxiaomi.utiles.SettingUtiles;
import com.branobex.allcityxiaomi.utiles.ToastUtiles;
import com.branobex.allcityxiaomi.widget.LoadingFramelayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivityPermisionActivity {
    private LinearLayout mLinear_tab;
    /**
     * Parallel lists indexed by tab position; each must hold tabSize entries before
     * setTabUIContent reads them, or get(position) throws IndexOutOfBoundsException.
     */
    private ArrayList<String> list_tv = new ArrayList<String>();
    private ArrayList<Integer> list_image = new ArrayList<Integer>();
    private ArrayList<Integer> list_image_selected = new ArrayList<Integer>();
    /**
     * Sets both the number of tabs built and the divisor for each tab's width.
     */
    private int tabSize = 5;
    private int everyTabWidth;
    /**
     * Currently selected tab, read by setTabUIContent to choose which tab is drawn as selected.
     */
    private int tabPosition;

    private FragmentShoppingMall mFragmentHome;
    private FragmentAllSort mFramentAllSort;
    private FragmentStoreList mFramentStoreList;
    private FragmentShoppingCarts mFragmentShoppingCart;
    private FragmentUser fragmentUser;
    public LoadingFramelayout mLoadingFramelayout;
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is true
     * exits.
     */
    private boolean isExit;

    /**
     * The two extras are read only by onNewIntent; a fresh launch through onCreate ignores both
     * and opens tab 0.
     */
    public static void openMainActivity(Context mContext, int tabPosition, boolean isExit) {
        Intent mIntent = new Intent(mContext, MainActivity.class);
        mIntent.putExtra("tabPosition", tabPosition);
        mIntent.putExtra("isExit", isExit);
        mContext.startActivity(mIntent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration lasts only while resumed, so DataSynEvents posted while this screen is
        // paused are not delivered to onDataSynEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // After a recreation super.onCreate has restored the tab fragments. Finding them again by
        // tag lets setCurrentTab show and hide them instead of adding a second set.
        FragmentManager fragmentManager = getSupportFragmentManager();
        mFragmentHome = (FragmentShoppingMall) fragmentManager.findFragmentByTag("tab0");
        mFramentAllSort = (FragmentAllSort) fragmentManager.findFragmentByTag("tab1");
        mFramentStoreList = (FragmentStoreList) fragmentManager.findFragmentByTag("tab2");
        mFragmentShoppingCart = (FragmentShoppingCarts) fragmentManager.findFragmentByTag("tab3");
        fragmentUser = (FragmentUser) fragmentManager.findFragmentByTag("tab4");
        // Sets the status bar to the black colour from the app's resources.
        SettingUtiles.setStatusBarColor(this, getResources().getColor(R.color.ysf_black));

        // The lists must be filled before initUI, because initUI calls setTabUIContent, which
        // reads them; parseIntent runs last so any chat screen opens over a built UI.
        dealScreen();
        initTabImage();
        initTabTv();
        initUI();
        parseIntent();
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS
        };
        // Asks PermissionsUtils to request these four permissions; the answer comes back through
        // onRequestPermissionsResult below.
        PermissionsUtils.getInstance().chekPermissions(this, permissions, permissionsResult);

    }

    /**
     * 申请权限 回调
     *
     * @param requestCode  requestCode
     * @param permissions  permissions
     * @param grantResults grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionsUtils, the same helper that issued the request in
        // onCreate.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Both callbacks are empty, so granting or denying the permissions changes nothing in this
     * activity.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {

        @Override
        public void passPermissons() {
        }

        @Override
        public void forbitPermissons() {
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActivityManagerUtiles.getInstance().finishAllActivity();
        // Replacing the stored intent makes getIntent, and so parseIntent, see the new extras
        // instead of the launch ones.
        setIntent(intent);
        int tabPosition = getIntent().getIntExtra("tabPosition", 0);
        boolean isExit = getIntent().getBooleanExtra("isExit", false);
        // finish() only schedules the close, so the tab switch and parseIntent below still run.
        if (isExit) {
            finish();
        }
        setCurrentTab(tabPosition);
        parseIntent();

    }

    private void parseIntent() {
        // Only an intent carrying this chat-message extra opens the chat screen; any other intent
        // does nothing here.
        if (getIntent().hasExtra("com.qiyukf.EXTRA.MSG_CONTENT")) {
            // 带有七鱼消息时打开客服会话窗口
            ConsultSource source = new ConsultSource("在线客服", "", "");
            Unicorn.openServiceActivity(MainActivity.this,
                    "", // 会话页面标题
                    source); // 咨询来源
            // Swapping in an empty intent removes the extra, so a later parseIntent on the same
            // intent does not open the chat a second time.
            setIntent(new Intent());
        }
    }

    private void initUI() {
        // Integer division splits the screen width evenly, e.g. 1080 / 5 = 216 px per tab; for
        // 1082 px the 2 px remainder is left unused.
        everyTabWidth = ScreenUtils.getScreenWidth(this) / tabSize;
        FrameLayout frame = findViewById(R.id.frame);
        // Added on top of the frame's existing children; the field is public so code outside this
        // class can reach it.
        mLoadingFramelayout = new LoadingFramelayout(this, 0);
        frame.addView(mLoadingFramelayout);
        mLinear_tab = findViewById(R.id.linear_tab);
        setTabUIContent();
        // After a recreation the fragments restored in onCreate are already set, so tab 0 is shown
        // and the rest hidden rather than added again.
        setCurrentTab(0);
    }

    private void setTabUIContent() {
        // Every call clears the bar and inflates tabSize fresh tab views, so each tab switch
        // rebuilds the whole bar.
        mLinear_tab.removeAllViews();
        for (int position = 0; position < tabSize; position++) {
            View tab_layout = getLayoutInflater().inflate(R.layout.item_tab_main, null);
            LinearLayout linear_tab_item = tab_layout.findViewById(R.id.linear_tab_item);
            ViewGroup.LayoutParams params = linear_tab_item.getLayoutParams();
            params.width = everyTabWidth;
            linear_tab_item.setLayoutParams(params);

            ImageView image_tab = tab_layout.findViewById(R.id.image_tab);
            TextView tv_tab = tab_layout.findViewById(R.id.tv_tab);
            image_tab.setImageResource(list_image.get(position));
            tv_tab.setText(list_tv.get(position));
            tv_tab.setSelected(false);
            // Only the tab matching tabPosition is marked selected and gets its icon from
            // list_image_selected; the rest keep the plain icon.
            if (position == tabPosition) {
                tv_tab.setSelected(true);
                image_tab.setImageResource(list_image_selected.get(position));
            }
            mLinear_tab.addView(tab_layout);
            // Copied into a local so each click listener keeps the index of its own tab.
            int finalPosition = position;
            tab_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(finalPosition);
                }
            });
        }
    }

    private void setCurrentTab(int tabPosition) {
        // Tab 3 posts a count of 10 and tab 4 a count of 0; onDataSynEvent in this class reacts
        // only to 3 and 4, so these posts leave the bar as it is.
        if (tabPosition == 3 || tabPosition == 4) {
            DataSynEvent dataSynEvent = new DataSynEvent();
            dataSynEvent.setCount(tabPosition == 3 ? 10 : 0);
            EventBus.getDefault().post(dataSynEvent);
        }
        this.tabPosition = tabPosition;
        setTabUIContent();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction mTransaction = fragmentManager.beginTransaction();
        // Each case hides the other four fragments, then either shows its own or creates it and
        // adds it under the tag that onCreate looks up. A position outside 0 to 4 matches no case,
        // so the transaction is empty but the bar is still rebuilt with no tab selected.
        switch (tabPosition) {
            case 0:
                hidFragment(mFramentAllSort, mTransaction);
                hidFragment(mFramentStoreList, mTransaction);
                hidFragment(mFragmentShoppingCart, mTransaction);
                hidFragment(fragmentUser, mTransaction);

                if (mFragmentHome == null) {
                    mFragmentHome = new FragmentShoppingMall();
                    mTransaction.add(R.id.reltive_fragment, mFragmentHome, "tab0");
                } else {
                    mTransaction.show(mFragmentHome);
                }
                break;
            case 1:
                hidFragment(mFragmentHome, mTransaction);
                hidFragment(mFramentStoreList, mTransaction);
                hidFragment(mFragmentShoppingCart, mTransaction);
                hidFragment(fragmentUser, mTransaction);
                if (mFramentAllSort == null) {
                    mFramentAllSort = new FragmentAllSort();
                    mTransaction.add(R.id.reltive_fragment, mFramentAllSort, "tab1");
                } else {
                    mTransaction.show(mFramentAllSort);
                }
                break;
            case 2:
                hidFragment(mFragmentHome, mTransaction);
                hidFragment(mFramentAllSort, mTransaction);
                hidFragment(mFragmentShoppingCart, mTransaction);
                hidFragment(fragmentUser, mTransaction);
                if (mFramentStoreList == null) {
                    mFramentStoreList = new FragmentStoreList();
                    mTransaction.add(R.id.reltive_fragment, mFramentStoreList, "tab2");
                } else {
                    mTransaction.show(mFramentStoreList);
                }
                break;
            case 3:
                hidFragment(mFragmentHome, mTransaction);
                hidFragment(mFramentAllSort, mTransaction);
                hidFragment(mFramentStoreList, mTransaction);
                hidFragment(fragmentUser, mTransaction);
                if (mFragmentShoppingCart == null) {
                    mFragmentShoppingCart = new FragmentShoppingCarts();
                    mTransaction.add(R.id.reltive_fragment, mFragmentShoppingCart, "tab3");
                } else {
                    mTransaction.show(mFragmentShoppingCart);
                }
                break;
            case 4:
                hidFragment(mFragmentHome, mTransaction);
                hidFragment(mFramentAllSort, mTransaction);
                hidFragment(mFramentStoreList, mTransaction);
                hidFragment(mFragmentShoppingCart, mTransaction);
                if (fragmentUser == null) {
                    fragmentUser = new FragmentUser();
                    mTransaction.add(R.id.reltive_fragment, fragmentUser, "tab4");
                } else {
                    mTransaction.show(fragmentUser);
                }
                break;
        }
        // commitAllowingStateLoss lets the switch go through even after state has been saved, such
        // as from onNewIntent, instead of throwing IllegalStateException; the change may be lost
        // if the activity is then restored.
        mTransaction.commitAllowingStateLoss();
    }

    private void hidFragment(Fragment mFragment, FragmentTransaction mTransaction) {
        // Fragments are created lazily, so any tab not yet visited is still null and is skipped.
        if (mFragment != null) {
            mTransaction.hide(mFragment);
        }
    }

    private void initTabTv() {
        // Order must match initTabImage and the "tabN" tags: index 0 is home, 3 the cart, 4 the
        // user tab.
        list_tv.add("首页");
        list_tv.add("分类");
        list_tv.add("店铺街");
        list_tv.add("购物车");
        list_tv.add("我的");
    }

    private void initTabImage() {
        list_image.add(R.mipmap.shaoppingmall_no_select);
        list_image.add(R.mipmap.tab_voucher_default);
        list_image.add(R.mipmap.hot_search_common);
        list_image.add(R.mipmap.agriculture_no_select);
        list_image.add(R.mipmap.user_no_select);
        list_image_selected.add(R.mipmap.shoppingmall_selected);
        list_image_selected.add(R.mipmap.tab_voucher_selected);
        list_image_selected.add(R.mipmap.hot_search_selected);
        list_image_selected.add(R.mipmap.agriculture_selected);
        list_image_selected.add(R.mipmap.user_selected);
    }

    private void dealScreen() {
        View decorView = getWindow().getDecorView();
        // Asks for a stable layout, so content does not jump when system bars show or hide.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        SettingUtiles.getResources(this);
    }

    /**
     * Runs on the main thread because it changes view visibility; a count of 3 hides the tab bar,
     * 4 shows it, and any other count leaves it unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(DataSynEvent dataSynEvent) {
        int count = dataSynEvent.getCount();
        if (count == 3) {
            mLinear_tab.setVisibility(View.GONE);
        } else if (count == 4) {
            mLinear_tab.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at 0 s shows the toast and sets isExit, and a press at 1.5 s exits; a
        // second press at 2.5 s comes after the reset, so it shows the toast again.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (isExit) {
                finish();
                System.exit(0);
            } else {
                ToastUtiles.makeToast(MainActivity.this, Gravity.CENTER, "确定退出?", Toast.LENGTH_SHORT);
                isExit = true;
            }
            // A reset is scheduled on every back press, on the tab bar's handler, 2000 ms later.
            mLinear_tab.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);

        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Returning true consumes the back key, so the default handling that would close the
        // activity does not run.
        return true;
    }


}
