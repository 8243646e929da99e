/*
 * Robolectric tests of the market and backpack screens, at a fixed 360x640dp xhdpi configuration,
 * against the in-process backend. start seeds a backend user under a fixed token with a balance
 * and a backpack, or leaves the app a guest. @After removes that user and the local sign-in. tab,
 * button and confirm are public helpers, also used by the room test: they select a pager page and
 * wait for its list, reach a row's buy button, and press the confirm dialog's positive button.
 * Purchases are checked both on the app's balance and on the user JSON that the backend changes.
 */
package qsbk.app.live.ui.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveBundleData;
import qsbk.app.live.ui.LiveRoomTest;
import qsbk.app.live.utils.StickerDataManager;
import qsbk.app.live.widget.barrage.UserEnterAnimView;
import qsbk.app.me.login.ActionBarLoginActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MarketTest {
    /**
     * Login token the backend maps to this test's user in its "users" state.
     */
    private static final String TOKEN = "market-token";

    private Backend backend;
    /**
     * The same JSONObject the backend stores, so assertions read the backend's balance and
     * backpack directly.
     */
    private JSONObject user;

    /** Signs a user in with coin coins and the backpack given, or stays a guest (coin < 0). */
    private void start(long coin, JSONObject backpack) throws Exception {
        backend = Backend.startForApp();
        if (coin >= 0) {
            // The "users" map is created when the backend state has none yet.
            if (!backend.state.has("users")) backend.state.put("users", new JSONObject());
            user = new JSONObject().put("balance", coin).put("backpack", backpack);
            backend.state.getJSONObject("users").put(TOKEN, user);
            PreferenceUtils.instance().putString("login_token", TOKEN);
            User me = new User();
            me.origin_id = 42;
            AppUtils.getInstance().getUserInfoProvider().setUser(me);
        }
    }

    @After
    public void signOut() throws Exception {
        PreferenceUtils.instance().putString("login_token", null);
        AppUtils.getInstance().getUserInfoProvider().setUser(null);
        // backend is null if start never ran; the token entry is removed so the next test's start
        // begins fresh.
        if (backend != null && backend.state.has("users")) backend.state.getJSONObject("users").remove(TOKEN);
    }

    public static <A extends FragmentActivity> RefreshRecyclerView<?> tab(A activity, int index) throws Exception {
        // Finds the container fragment in R.id.fragment, switches its pager to index, and finds
        // the page fragment by the "android:switcher:<pagerId>:<index>" tag. It then waits until
        // the list is not refreshing and either has data or shows its empty view.
        Fragment container = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        ((ViewPager) container.getView().findViewById(R.id.pager)).setCurrentItem(index);
        RefreshRecyclerView<?> list = container.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index).getView().findViewById(R.id.refresher);
        Backend.waitFor(() -> !list.isRefreshing() && (!list.getData().isEmpty() || list.getEmptyView().isShown()));
        return list;
    }

    public static TextView button(RefreshRecyclerView<?> list, int position) {
        // The row must already be bound: findViewHolderForAdapterPosition returns null for rows
        // not laid out, and this would then throw.
        return list.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_buy);
    }

    public static void confirm(FragmentActivity activity) {
        // Idles the main looper so the "market_pay" dialog fragment, committed by the buy click,
        // is attached before it is looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("market_pay");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void routeOpensTheTabWhereBuyingMovesGoodsIntoTheBackpack() throws Exception {
        start(1000, new JSONObject());
        // The route starts its activity from the application context; that intent is then used to
        // build the MarketActivity, so mall_tab reaches it.
        ARouter.getInstance().build("/live/store").withInt("mall_tab", 1).navigation();
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class, intent).setup().get();
        RefreshRecyclerView<?> list = tab(market, 1);
        assertEquals("购买", button(list, 0).getText().toString());
        assertEquals("未开放", button(list, 1).getText().toString());
        assertFalse(button(list, 1).isClickable());
        // Switching to tab 3 moves the pager, so tab 1's list is fetched again before buying from
        // it.
        assertEquals("查看详情", button(tab(market, 3), 1).getText().toString());
        list = tab(market, 1);
        button(list, 0).performClick();
        confirm(market);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MarketPaySuccessDialog);
        // The balance goes from 1000 to 700, so item 0 of tab 1 costs 300. The backend adds id 7
        // under join_scene in the backpack.
        assertEquals(700, AppUtils.getInstance().getUserInfoProvider().getBalance());
        assertEquals(7, user.getJSONObject("backpack").getJSONArray("join_scene").getJSONObject(0).getInt("id"));
        // tv_action on the success dialog opens the backpack screen.
        market.findViewById(R.id.tv_action).performClick();
        assertEquals(BagActivity.class.getName(), shadowOf(market).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEnterEffectIsPreviewedOnceItsResourceIsDownloaded() throws Exception {
        start(1000, new JSONObject());
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        RefreshRecyclerView<?> list = tab(market, 1);
        list.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_cover).performClick();
        // Before the effect resources are downloaded, the cover tap only gives a toast. After
        // downloadEnterEffects the same tap plays the preview.
        assertEquals("进场特效资源下载中，请稍候重试", ShadowToast.getTextOfLatestToast());
        LiveRoomTest.downloadEnterEffects();
        list.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_cover).performClick();
        UserEnterAnimView preview = market.findViewById(R.id.user_enter_anim_view);
        Backend.waitFor(() -> !preview.isAvailable());
        assertFalse(preview.isAvailable());
    }

    @Test
    public void coverOpensTheGoodsDetailWhoseButtonBuysIt() throws Exception {
        start(1000, new JSONObject());
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        RefreshRecyclerView<?> list = tab(market, 2);
        list.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_cover).performClick();
        GoodsDetailInfoDialog detail = (GoodsDetailInfoDialog) ShadowDialog.getLatestDialog();
        assertEquals("金色头像框", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("200", ((TextView) detail.findViewById(R.id.tv_price)).getText().toString());
        assertTrue(detail.findViewById(R.id.iv_cover).isShown());
        TextView buy = detail.findViewById(R.id.tv_buy);
        assertEquals("购买", buy.getText().toString());
        buy.performClick();
        assertFalse(detail.isShowing());
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        // The balance goes from 1000 to 800, matching the price of 200 shown in the detail; the
        // backend files id 21 under avatar_frame.
        assertEquals(800, AppUtils.getInstance().getUserInfoProvider().getBalance());
        assertEquals(21, user.getJSONObject("backpack").getJSONArray("avatar_frame").getJSONObject(0).getInt("id"));
    }

    @Test
    public void notEnoughCoinsShowsTheServersErrorAndBuysNothing() throws Exception {
        // A balance of 100 is below the 300 price. The server's error toast is shown, and neither
        // the balance nor the backpack changes.
        start(100, new JSONObject());
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        RefreshRecyclerView<?> list = tab(market, 1);
        button(list, 0).performClick();
        confirm(market);
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("钻石余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(100, user.getLong("balance"));
        assertFalse(user.getJSONObject("backpack").has("join_scene"));
    }

    @Test
    public void guestBrowsesTheMarketButMustSignInToBuyOrOpenTheBackpack() throws Exception {
        start(-1, null);
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        // As a guest, buying starts the login screen for a result with request code 1000 instead
        // of opening the confirm dialog.
        button(tab(market, 1), 0).performClick();
        Backend.waitFor(() -> shadowOf(market).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(market).getNextStartedActivityForResult();
        assertEquals(ActionBarLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1000, login.requestCode);
        BagActivity bag = Robolectric.buildActivity(BagActivity.class).setup().get();
        RefreshRecyclerView<?> list = tab(bag, 0);
        assertEquals(market.getString(R.string.login_to_look),
                ((TextView) list.getEmptyView().findViewById(qsbk.app.core.R.id.empty_text)).getText().toString());
    }

    @Test
    public void backpackGoodsAreUsedAndStoppedAndAnEmptyKindSaysSo() throws Exception {
        // Seeds a chat effect that is not enabled. Its exprie_day of 3 is shown as the row's
        // expiry text.
        JSONObject chat = new JSONObject().put("id", 31).put("title", "晚霞气泡").put("enable", false).put("exprie_day", 3);
        start(50, new JSONObject().put("chat_effect", new JSONArray().put(chat)));
        BagActivity bag = Robolectric.buildActivity(BagActivity.class).setup().get();
        RefreshRecyclerView<?> list = tab(bag, 3);
        assertEquals("使用", button(list, 0).getText().toString());
        assertEquals("3天后过期", ((TextView) list.getRecyclerView().getChildAt(0).findViewById(R.id.backpack_valid_time)).getText().toString());
        button(list, 0).performClick();
        // Using the item sets enable on the backend's object. The list is rebound, so the wait
        // also needs rows back and the button reading stop.
        Backend.waitFor(() -> chat.optBoolean("enable") && list.getRecyclerView().getChildCount() > 0 && "停用".equals(button(list, 0).getText().toString()));
        assertTrue(chat.getBoolean("enable"));
        button(list, 0).performClick();
        Backend.waitFor(() -> !chat.optBoolean("enable") && "使用".equals(button(list, 0).getText().toString()));
        // Tab 2 has no seeded goods, so it shows the empty-backpack text.
        assertEquals(bag.getString(R.string.desc_empty_backpack),
                ((TextView) tab(bag, 2).getEmptyView().findViewById(qsbk.app.core.R.id.empty_text)).getText().toString());
    }

    @Test
    public void oneBeautyRequestFillsStickersAndPunishItems() throws Exception {
        start(-1, null);
        List<List<LiveBundleData>> got = new ArrayList<>();
        // The cache is cleared so the sticker call must go to the backend.
        StickerDataManager.getInstance().clear();
        StickerDataManager.getInstance().getStickerItems(got::add);
        Backend.waitFor(() -> got.size() == 1);
        Backend.Call first = backend.last(qsbk.app.core.net.UrlConstants.LIVE_BEAUTY_BUNDLE);
        StickerDataManager.getInstance().getPunishItems(got::add);
        // Punish items arrive at once, without a wait, and the identical last call shows that no
        // second beauty-bundle request was made.
        assertEquals(2, got.size());
        assertTrue(first == backend.last(qsbk.app.core.net.UrlConstants.LIVE_BEAUTY_BUNDLE));
        assertEquals("猫耳", got.get(0).get(0).name);
        assertEquals(9, got.get(1).get(0).sid);
    }

    @Test
    public void aWornAvatarFrameStaysOnTheSignedInUser() throws Exception {
        JSONObject frame = new JSONObject().put("id", 21).put("title", "金色头像框").put("enable", false).put("exprie_day", 3);
        // Seeds an avatar frame, id 21, that is not enabled.
        start(50, new JSONObject().put("avatar_frame", new JSONArray().put(frame)));
        BagActivity bag = Robolectric.buildActivity(BagActivity.class).setup().get();
        button(tab(bag, 2), 0).performClick();
        // Using the frame must set both the backend's enable flag and isAvatarFrameEnable on the
        // local user.
        Backend.waitFor(() -> frame.optBoolean("enable") && AppUtils.getInstance().getUserInfoProvider().getUser().isAvatarFrameEnable);
        assertTrue(AppUtils.getInstance().getUserInfoProvider().getUser().isAvatarFrameEnable);
    }
}
