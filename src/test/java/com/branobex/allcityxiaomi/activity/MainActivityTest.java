/*
 * Robolectric tests that drive MainActivity through its lifecycle and check its tab bar, its
 * fragments, its EventBus handling, the back key and the message extra. The small static helpers
 * find the tab row, a tab's text and icon resource, and the first fragment of a class, and they
 * drain the main looper; the bank-screen test reuses idle, tabText and fragment. Committed
 * fragment transactions and posted work are settled by idle before the assertions read state.
 * EventBus here is the process-wide default, so the test that registers a listener unregisters it
 * in finally.
 */
package com.branobex.allcityxiaomi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branobex.allcityxiaomi.R;
import com.branobex.allcityxiaomi.fragment.FragmentAllSort;
import com.branobex.allcityxiaomi.fragment.FragmentShoppingCarts;
import com.branobex.allcityxiaomi.fragment.FragmentShoppingMall;
import com.branobex.allcityxiaomi.fragment.FragmentStoreList;
import com.branobex.allcityxiaomi.model.DataSynEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Intent extra key whose presence makes MainActivity open the service window; the last test
     * checks that the key is removed from the intent afterwards.
     */
    static final String MSG = "com.qiyukf.EXTRA.MSG_CONTENT";

    /**
     * setup drives the activity through create, start and resume until it is visible, and only
     * then does get return it.
     */
    static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static LinearLayout tabs(MainActivity activity) {
        return activity.findViewById(R.id.linear_tab);
    }

    static TextView tabText(MainActivity activity, int position) {
        return tabs(activity).getChildAt(position).findViewById(R.id.tv_tab);
    }

    static int tabIcon(MainActivity activity, int position) {
        View tab = tabs(activity).getChildAt(position);
        // Reads the resource id the icon's drawable was loaded from through its Robolectric
        // shadow, so icons are compared by id rather than by pixels.
        return shadowOf(((android.widget.ImageView) tab.findViewById(R.id.image_tab)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the first added fragment of the given class, or null if there is none; callers
     * dereference the result, so a missing fragment fails the test with an exception.
     */
    static Fragment fragment(MainActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Runs every task queued on the main looper that is due now, such as fragment commits and
     * posted runnables.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as Android does: the package's launch intent, resolved from the manifest. */
    @Test
    public void launch() throws Exception {
        // Setting the font scale to 2 before launch lets the later assertion show that
        // MainActivity brings it back to 1.
        RuntimeEnvironment.setFontScale(2f);
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, so the test fails if another activity
        // becomes the entry point.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        MainActivity activity = launch(intent);
        idle();

        assertEquals(MainActivity.class, launcher);
        String[] labels = {"首页", "分类", "店铺街", "购物车", "我的"};
        // Each of the five tabs should get a fifth of the screen width, using integer division; a
        // 1080-pixel screen gives 216 per tab.
        int width = context.getResources().getDisplayMetrics().widthPixels / 5;
        assertEquals(5, tabs(activity).getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(labels[i], tabText(activity, i).getText().toString());
            // Only the first tab starts selected.
            assertEquals(i == 0, tabText(activity, i).isSelected());
            assertEquals(width, tabs(activity).getChildAt(i).findViewById(R.id.linear_tab_item).getLayoutParams().width);
        }
        // Tab 0 shows its selected icon and tab 1 its default one, so icon state follows
        // selection.
        assertEquals(R.mipmap.shoppingmall_selected, tabIcon(activity, 0));
        assertEquals(R.mipmap.tab_voucher_default, tabIcon(activity, 1));
        Fragment home = fragment(activity, FragmentShoppingMall.class);
        assertEquals(R.id.reltive_fragment, home.getId());
        assertTrue(home.isAdded());
        assertEquals(activity.getColor(R.color.ysf_black), activity.getWindow().getStatusBarColor());
        assertEquals(1f, activity.getResources().getConfiguration().fontScale, 0f);
        // Prints a one-line summary of the launched state for the test log.
        System.out.println(launcher.getSimpleName() + " is up, tabs " + String.join(" ", labels)
                + ", selected " + tabText(activity, 0).getText() + ", showing " + home.getClass().getSimpleName());
    }

    /**
     * A subscriber that records every DataSynEvent count in arrival order; its handler is public
     * because EventBus only calls public methods.
     */
    public static class Counts {
        final List<Integer> seen = new ArrayList<Integer>();

        @Subscribe
        public void onEvent(DataSynEvent event) {
            seen.add(event.getCount());
        }
    }

    @Test
    public void tappingTabsSwitchesFragmentsAndPostsCounts() {
        MainActivity activity = launch(null);
        Counts listener = new Counts();
        EventBus.getDefault().register(listener);
        try {
            tabs(activity).getChildAt(1).performClick();
            tabs(activity).getChildAt(3).performClick();
            idle();
            Fragment home = fragment(activity, FragmentShoppingMall.class);
            Fragment sort = fragment(activity, FragmentAllSort.class);
            Fragment cart = fragment(activity, FragmentShoppingCarts.class);
            // Fragments of visited tabs stay added but hidden, and only the cart fragment is
            // visible.
            assertTrue(home.isHidden() && sort.isHidden() && !cart.isHidden());
            assertTrue(tabText(activity, 3).isSelected() && !tabText(activity, 0).isSelected());
            assertEquals(R.mipmap.agriculture_selected, tabIcon(activity, 3));

            tabs(activity).getChildAt(0).performClick();
            tabs(activity).getChildAt(4).performClick();
            tabs(activity).getChildAt(1).performClick();
            idle();
            // assertSame shows that the sort fragment made on the first visit is shown again
            // rather than recreated.
            assertSame(sort, fragment(activity, FragmentAllSort.class));
            assertFalse(sort.isHidden());
            assertTrue(home.isHidden() && cart.isHidden());
            // Four fragments exist for home, sort, cart and user, so visiting a tab again adds no
            // duplicate.
            assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
            // Of the five clicks, exactly two post events, with counts 10 and then 0 in that
            // order.
            assertEquals("[10, 0]", listener.seen.toString());
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void recreatingReusesTheRestoredFragments() {
        // Selecting tab 2 before recreation creates the store-list fragment, which the fragment
        // manager restores.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tabs(controller.get()).getChildAt(2).performClick();
        MainActivity activity = controller.recreate().get();
        idle();
        // Only the two restored fragments exist after recreation. Home is shown again and the
        // store list stays hidden.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        assertFalse(fragment(activity, FragmentShoppingMall.class).isHidden());
        assertTrue(fragment(activity, FragmentStoreList.class).isHidden());
    }

    @Test
    public void countThreeHidesTheTabBarAndFourShowsIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        LinearLayout bar = tabs(controller.get());
        post(3);
        assertEquals(View.GONE, bar.getVisibility());
        // A count other than 3 or 4 leaves the bar as it was, so after 3, a 7 keeps it gone.
        post(7);
        assertEquals(View.GONE, bar.getVisibility());
        post(4);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // After pause, a count of 3 no longer hides the bar, so a paused activity does not act on
        // the event.
        controller.pause();
        post(3);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    /**
     * Posts on the default bus from the test thread, then idles the main looper so that any work
     * the handler queued also finishes before the caller asserts.
     */
    static void post(int count) {
        DataSynEvent event = new DataSynEvent();
        event.setCount(count);
        EventBus.getDefault().post(event);
        idle();
    }

    /** The second press within 2 s calls System.exit, so it is followed by the armed flag only. */
    @Test
    public void backAsksFirstAndArmsExitForTwoSeconds() throws Exception {
        MainActivity activity = launch(null);
        // Reflection reaches the private isExit flag, which is the only state the first press
        // leaves besides the toast.
        java.lang.reflect.Field armed = MainActivity.class.getDeclaredField("isExit");
        armed.setAccessible(true);

        // onKeyDown returns true, so the back key is consumed and the activity does not finish.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("确定退出?", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(armed.getBoolean(activity));

        // After 1999 ms the flag is still set, and one more millisecond clears it, so the reset
        // runs exactly 2000 ms after the press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertTrue(armed.getBoolean(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(armed.getBoolean(activity));
    }

    @Test
    public void messageExtraOpensTheServiceWindowOnce() {
        // A plain launch opens no dialog.
        launch(null);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(MSG, "hi")).setup();
        // With the extra present, setup shows the service window once and removes the extra from
        // the activity's intent.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(controller.get().getIntent().hasExtra(MSG));
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The dialog text must contain this phrase, which reaches it through the ConsultSource
        // texts MainActivity passes.
        assertTrue(text.getText().toString().contains("在线客服"));

        // A new intent carrying the extra, delivered to the running activity, opens a second
        // window and also has the extra stripped.
        controller.newIntent(new Intent().putExtra(MSG, "again"));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertFalse(controller.get().getIntent().hasExtra(MSG));
    }
}
