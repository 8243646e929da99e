/*
 * Chooses which grid row autoplays: the first attached child whose player view, found by id, lies
 * fully inside the list's height and is at least nine tenths visible. Returns null when none
 * qualifies, which makes the helper stop the current view.
 */
package qsbk.app.live.widget.player;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FeedAutoPlayVideoHelper extends AutoPlayVideoHelper {

    public FeedAutoPlayVideoHelper(int videoViewId) {
        super(videoViewId);
    }

    @Override
    public AutoPlayVideoView findTargetView(RecyclerView.LayoutManager layoutManager) {
        // The layout manager must be a GridLayoutManager; any other type throws here.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
        int firstPosition = gridLayoutManager.findFirstVisibleItemPosition();
        int visibleItemCount = gridLayoutManager.findLastVisibleItemPosition() - firstPosition + 1;
        for (int i = 0; i < visibleItemCount; ++i) {
            View itemView = gridLayoutManager.getChildAt(i);
            if (itemView != null) {
                View playerView = itemView.findViewById(mVideoViewId);
                if (playerView instanceof AutoPlayVideoView) {
                    Rect rect = new Rect();
                    playerView.getLocalVisibleRect(rect);
                    // Uses integer math: a 405 px view needs at least 364 px (405*9/10) showing,
                    // with its top unclipped and its bottom within the list.
                    if (rect.top >= 0 && rect.bottom <= gridLayoutManager.getHeight() && rect.bottom - rect.top >= playerView.getHeight() * 9 / 10) {
                        return (AutoPlayVideoView) playerView;
                    }
                }
            }
        }
        return null;
    }
}
