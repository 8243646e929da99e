/*
 * Audio room list: requests the audio list URL, reports the "audiolist" tab and gives items no
 * stat origin.
 */
package qsbk.app.live.ui.list;

import qsbk.app.core.net.UrlConstants;

/**
 * 功能描述：语音直播间列表
 */

public class LiveAudioListFragment extends LiveListFragment {
    @Override
    public String getLiveRequestUrl() {
        return UrlConstants.LIVE_AUDIO_LIST;
    }

    @Override
    public String getTabIndex() {
        return "audiolist";
    }

    @Override
    protected String getStatLiveOrigin(int position) {
        return null;
    }
}
