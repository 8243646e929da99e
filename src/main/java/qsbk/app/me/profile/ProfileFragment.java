/*
 * Shows the "me" tab as a RecyclerView with a single row, one ItemGrid built from gridItems. Each
 * Item carries its own click action, so an entry is added or changed only in gridItems.
 * onCreateCell returns a GridItemContainerCell whatever the view type, which fits because the
 * adapter holds only the one grid element.
 */
package qsbk.app.me.profile;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qsbk.app.R;
import qsbk.app.adolescent.AdolescentModeRemindActivity;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.common.widget.cell.CellAdapter;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.im.conversation.CreateConversationActivity;
import qsbk.app.me.profile.model.Item;
import qsbk.app.me.profile.model.ItemGrid;
import qsbk.app.live.p2p.PeerToPeerLiveActivity;
import qsbk.app.me.settings.notification.NotificationSettingActivity;
import qsbk.app.me.settings.privacy.PrivacyActivity;

/**
 * The "me" tab: a list whose grid cell opens the app's own screens.
 */
public class ProfileFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_profile;
    }

    @Override
    protected void initView() {
        RecyclerView list = findViewById(R.id.profile_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // A singleton list, so the adapter holds exactly one element: the grid of all entries.
        list.setAdapter(new CellAdapter(Collections.singletonList(new ItemGrid(gridItems()))) {
            @Override
            public BaseRecyclerCell<?> onCreateCell(ViewGroup parent, int type) {
                return new GridItemContainerCell();
            }
        });
    }

    @Override
    protected void initData() {
    }

    private List<Item> gridItems() {
        // requireContext throws when the fragment has no context. Every click lambda below
        // captures this one context.
        final Context context = requireContext();
        List<Item> items = new ArrayList<>();
        // The icon argument is null for every entry. Navigation is mixed: explicit Intents, static
        // launch helpers, and ARouter paths.
        items.add(new Item("notification", "消息提醒", null, v -> startActivity(new Intent(context, NotificationSettingActivity.class))));
        items.add(new Item("privacy", "隐私", null, v -> startActivity(new Intent(context, PrivacyActivity.class))));
        items.add(new Item("conversation", "发起聊天", null, v -> CreateConversationActivity.Companion.launch(context, false)));
        items.add(new Item("ovo", "一对一", null, v -> PeerToPeerLiveActivity.launch(context)));
        // The store and bag paths are written literally, while the family and live paths come from
        // ARouterConstants.
        items.add(new Item("market", "商城", null, v -> ARouter.getInstance().build("/live/store").navigation(context)));
        items.add(new Item("bag", "背包", null, v -> ARouter.getInstance().build("/live/bag").navigation(context)));
        items.add(new Item("family", "家族", null, v -> ARouter.getInstance().build(ARouterConstants.Path.Family.LIST).navigation(context)));
        items.add(new Item("live", "开播", null, v -> ARouter.getInstance().build(ARouterConstants.Path.Live.COVER).navigation(context)));
        items.add(new Item("adolescent", "青少年模式", null, v -> AdolescentModeRemindActivity.launch(context, 1)));
        return items;
    }
}
