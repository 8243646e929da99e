/*
 * Picks which video cell in a grid RecyclerView should auto-play. It reads the visible range from
 * the GridLayoutManager and tries three candidates in turn: the cell it played last time, the
 * single fully visible cell, or a scan of every fully visible cell that starts at a random offset
 * and wraps around. A cell qualifies only if its child view contains a view with the configured id
 * that is an AutoPlayVideoView with a video path set. The chosen adapter position is kept in a
 * field, so the next lookup prefers the same cell while it stays fully visible.
 */
package qsbk.app.live.widget.player;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Random;

/**
 * 宫格模式
 */
public class GridAutoPlayVideoHelper extends AutoPlayVideoHelper {

    /**
     * Adapter position of the cell last returned, tried first on the next lookup; it starts as
     * NO_POSITION and changes only when a qualifying view is found.
     */
    private int mLastPlayItemPosition = RecyclerView.NO_POSITION;

    public GridAutoPlayVideoHelper(int videoViewId) {
        super(videoViewId);
    }

    @Override
    public AutoPlayVideoView findTargetView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager == null) {
            return null;
        }
        // The cast means callers must attach a GridLayoutManager; any other manager throws
        // ClassCastException here.
        GridLayoutManager manager = (GridLayoutManager) layoutManager;
        int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
        int firstCompletelyVisibleItemPosition = manager.findFirstCompletelyVisibleItemPosition();
        int lastCompletelyVisibleItemPosition = manager.findLastCompletelyVisibleItemPosition();
        // Count of fully visible positions, e.g. first 4 and last 7 give 4.
        int completelyVisibleItemSize = lastCompletelyVisibleItemPosition - firstCompletelyVisibleItemPosition + 1;

        //1、优先播放上次正在播放的 itemView
        if (firstCompletelyVisibleItemPosition <= mLastPlayItemPosition && mLastPlayItemPosition <= lastCompletelyVisibleItemPosition) {
            AutoPlayVideoView videoView = findVideoViewAt(manager, mLastPlayItemPosition, firstVisibleItemPosition);
            if(videoView != null) {
                return videoView;
            }
        }
        //2、只有一条显示，播放第一条显示的
        if (completelyVisibleItemSize == 1) {
            AutoPlayVideoView videoView = findVideoViewAt(manager, firstCompletelyVisibleItemPosition, firstVisibleItemPosition);
            if(videoView != null) {
                mLastPlayItemPosition = firstCompletelyVisibleItemPosition;
                return videoView;
            }
        }

        //3、其他情况，随机判断，随机选择可用播放的 itemView
        else if(completelyVisibleItemSize > 1){
            int index = 0;
            // Example: with 4 cells and a random start of 2, the loop tries offsets 2, 3, 0 and 1,
            // so each fully visible cell is checked exactly once.
            int randomStartIndex = new Random(System.currentTimeMillis()).nextInt(completelyVisibleItemSize);
            while (index < completelyVisibleItemSize) {
                int position = firstCompletelyVisibleItemPosition + randomStartIndex;
                AutoPlayVideoView videoView = findVideoViewAt(manager, position, firstVisibleItemPosition);
                if(videoView != null) {
                    mLastPlayItemPosition = position;
                    return videoView;
                }
                index++;
                randomStartIndex++;
                randomStartIndex = randomStartIndex % completelyVisibleItemSize;
            }
        }
        return null;
    }

    /**
     * Turns an adapter position into a child index by subtracting the first visible position,
     * because getChildAt counts only attached children; e.g. position 7 with first visible 5 reads
     * child 2. It returns null if there is no child at that index or the view does not qualify.
     */
    private AutoPlayVideoView findVideoViewAt(GridLayoutManager manager, int position, int firstVisibleItemPosition) {
        View itemView = manager.getChildAt(position - firstVisibleItemPosition);
        if (itemView != null) {
            View view = itemView.findViewById(mVideoViewId);
            if (view instanceof AutoPlayVideoView && ((AutoPlayVideoView) view).hasSetVideoPath()) {
                return (AutoPlayVideoView) view;
            }
        }
        return null;
    }
}
