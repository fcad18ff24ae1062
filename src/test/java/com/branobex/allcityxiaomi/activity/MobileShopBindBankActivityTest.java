/*
 * Robolectric tests of MobileShopBindBankActivity: how the type extra picks the title and the
 * fragment, how replaceFragment switches between the binding and my-bank views, the back control,
 * and how MainActivity.openMainActivity returns to the main screen. Activities are built with type
 * and isFromModifyPhone extras. The shown helper idles the looper first so the latest fragment
 * transaction is committed before it is read.
 */
package com.branobex.allcityxiaomi.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.branobex.allcityxiaomi.R;
import com.branobex.allcityxiaomi.fragment.FragmentMobileShopBankIng;
import com.branobex.allcityxiaomi.fragment.FragmentMobileShopBindBank;
import com.branobex.allcityxiaomi.fragment.FragmentMyBank;
import com.branobex.allcityxiaomi.fragment.FragmentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MobileShopBindBankActivityTest {

    static MobileShopBindBankActivity open(int type, boolean isFromModifyPhone) {
        Intent intent = new Intent().putExtra("type", type).putExtra("isFromModifyPhone", isFromModifyPhone);
        return Robolectric.buildActivity(MobileShopBindBankActivity.class, intent).setup().get();
    }

    static String title(MobileShopBindBankActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    static Fragment shown(MobileShopBindBankActivity activity) {
        MainActivityTest.idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.relative_fragment);
    }

    @Test
    public void typeChoosesTitleAndFragment() {
        MobileShopBindBankActivity bind = open(0, false);
        assertEquals("绑定银行卡", title(bind));
        assertTrue(shown(bind) instanceof FragmentMobileShopBindBank);

        // Type 1 also passes its type on to the fragment as the "type" argument.
        MobileShopBindBankActivity verify = open(1, false);
        assertEquals("认证银行卡", title(verify));
        assertTrue(shown(verify) instanceof FragmentMobileShopBankIng);
        assertEquals(1, shown(verify).getArguments().getInt("type"));

        // Type 3 picks the my-bank title and fragment.
        MobileShopBindBankActivity mine = open(3, false);
        assertEquals("我的银行卡", title(mine));
        assertTrue(shown(mine) instanceof FragmentMyBank);
    }

    @Test
    public void replaceFragmentSwapsAndFinishesWhenFromModifyPhone() {
        MobileShopBindBankActivity activity = open(3, false);
        // replaceFragment(true) shows the binding fragment and title, and false shows the my-bank
        // one, whatever type the screen was opened with.
        activity.replaceFragment(true);
        assertEquals("绑定银行卡", title(activity));
        assertTrue(shown(activity) instanceof FragmentMobileShopBindBank);
        activity.replaceFragment(false);
        assertEquals("我的银行卡", title(activity));
        assertTrue(shown(activity) instanceof FragmentMyBank);
        assertFalse(activity.isFinishing());

        // When the screen was opened with isFromModifyPhone, replaceFragment(false) still shows my
        // bank but also finishes the activity.
        MobileShopBindBankActivity fromPhone = open(0, true);
        fromPhone.replaceFragment(false);
        assertTrue(shown(fromPhone) instanceof FragmentMyBank);
        assertTrue(fromPhone.isFinishing());
    }

    @Test
    public void backControlFinishes() {
        MobileShopBindBankActivity activity = open(0, false);
        activity.findViewById(R.id.image_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openMainActivityClosesScreensAboveAndSwitchesTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MobileShopBindBankActivity bank = open(0, false);

        // openMainActivity only starts an intent, so the test delivers that intent to the already
        // running MainActivity through newIntent.
        MainActivity.openMainActivity(bank, 4, false);
        main.newIntent(shadowOf(bank).getNextStartedActivity());
        MainActivityTest.idle();
        // The bank screen finishes while MainActivity stays and switches to tab 4, whose user
        // fragment becomes visible.
        assertTrue(bank.isFinishing());
        assertFalse(main.get().isFinishing());
        assertTrue(MainActivityTest.tabText(main.get(), 4).isSelected());
        assertFalse(MainActivityTest.fragment(main.get(), FragmentUser.class).isHidden());

        // With true as the last argument, the delivered intent makes MainActivity finish itself.
        MainActivity.openMainActivity(main.get(), 0, true);
        main.newIntent(shadowOf(main.get()).getNextStartedActivity());
        assertTrue(main.get().isFinishing());
    }
}
