/*
 * Binds CommonVideo items to fixed-height grid cards. Each card shows location, visitor count, a
 * cover with a silently preloaded stream, content, anchor name, up to two decoration badges and an
 * anchor level. Audio rooms get no stream path and no level badge, and every bind reports a user
 * show event under the given discover type.
 */
package qsbk.app.live.ui.list;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.service.StatServiceHelper;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.helper.LevelHelper;
import qsbk.app.live.widget.player.AutoPlayVideoView;

/**
 * 描述：视频直播间列表适配
 */
public class LiveListAdapter extends BaseRecyclerViewAdapter<CommonVideo> {

	private String discoverType;
    /**
     * Two columns across the screen minus 32dp, scaled by 196/172 with integer math. Example:
     * width 1080 with 32dp = 96 px gives 984 / 2 = 492, and 492 * 196 / 172 = 560.
     */
    private int mLiveItemHeight = (WindowUtils.getScreenWidth() - WindowUtils.dp2Px(32)) / 2 * 196 / 172;

    public LiveListAdapter(Context context, List<CommonVideo> data, String discoverType) {
        super(context, data);
		this.discoverType = discoverType;
    }

	@Override
	protected int getLayoutId(int viewType) {
		return R.layout.item_live_video;
	}

	@Override
	protected void updateData(final int position, ViewHolder holder, int itemViewType, final CommonVideo item) {
		ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
		// The height is set on every bind, so each recycled card ends up the same size.
		lp.height = mLiveItemHeight;

		holder.setText(R.id.tv_location, item.location);

		holder.setText(R.id.tv_num, item.getVisitorsCount());

		AutoPlayVideoView image = holder.getView(R.id.iv_image);
		image.setHidePlayIcon(true);
		image.loadCover(item.getThumbUrl());
		// Audio rooms get a null path instead of a live URL, so only the cover is used.
		image.setVideoPath(!item.isAudioRoom() ? item.getLiveUrl() : null);

        holder.setText(R.id.tv_content, item.getContent());

		// Only the first two decoration URLs are shown, and extra entries are ignored. Both views
		// are hidden explicitly when the array is null or empty, because holders are reused across
		// items.
		if (item.list_dec_url2 != null && item.list_dec_url2.length > 0) {
			holder.setVisible(R.id.dec_view, true);
			SimpleDraweeView decView = holder.getView(R.id.dec_view);
			decView.setImageURI(item.list_dec_url2[0]);

			if (item.list_dec_url2.length > 1) {
				holder.setVisible(R.id.dec_view_1, true);
				SimpleDraweeView decViewOne = holder.getView(R.id.dec_view_1);
				decViewOne.setImageURI(item.list_dec_url2[1]);
			} else {
				holder.setVisible(R.id.dec_view_1, false);
			}
		} else {
			holder.setVisible(R.id.dec_view, false);
			holder.setVisible(R.id.dec_view_1, false);
		}

        if (item.author != null) {
            holder.setText(R.id.tv_username, item.author.name);
        }

		// The level badge needs an author, a positive anchor level and a video room; otherwise it
		// is hidden.
		if (item.author != null && item.author.level_anchor > 0 && !item.isAudioRoom()) {
			TextView lvView = holder.getView(R.id.live_gift_anchor_lv);
			LevelHelper.setAnchorLevelText(lvView, item.author.level_anchor, true);
			holder.setVisible(R.id.live_gift_anchor_lv, true);
		} else {
			holder.setVisible(R.id.live_gift_anchor_lv, false);
		}
        // Runs on every bind, so scrolling an item back into view reports it again; the author may
        // be null here.
        StatServiceHelper.get().onUserShowEvent(item.author, discoverType);
	}
}
