package qsbk.app.live.ui;

import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveRoom;

/**
 * Broadcasts a live room: the anchor names it and starts it (LIVE_CREATE), the room's socket
 * brings its messages; closing ends the room for everyone (LIVE_CLOSE).
 */
@Route(path = ARouterConstants.Path.Live.NEW)
public class LivePushActivity extends LiveBaseActivity {
    private View llStart;
    private EditText etTitle;
    private boolean isLiving;

    @Override
    protected int getLayoutId() {
        return R.layout.live_push_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        llStart = findViewById(R.id.ll_start);
        etTitle = findViewById(R.id.et_title);
        findViewById(R.id.btn_start).setOnClickListener(v -> startLive());
    }

    @Override
    protected void initData() {
        if (!AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            AppUtils.getInstance().getUserInfoProvider().toLogin(this, 1001);
            finish();
            return;
        }
        mLive = new CommonVideo();
        mLive.author = UserInfoProviderHelper.getUser();
        showRoom();
    }

    private void startLive() {
        NetRequest.getInstance().post(UrlConstants.LIVE_CREATE, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("source", UserInfoProviderHelper.getUserOriginStr());
                params.put("source_id", UserInfoProviderHelper.getUserOriginIdStr());
                params.put("content", etTitle.getText().toString().trim());
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                if (isFinishing()) {
                    return;
                }
                CommonVideo live = response.getResponse("live", new TypeToken<CommonVideo>() { });
                LiveRoom room = response.getResponse(new TypeToken<LiveRoom>() { });
                if (live == null || room == null) {
                    return;
                }
                mLive = live;
                isLiving = true;
                llStart.setVisibility(View.GONE);
                showRoom();
                joinRoom(room.roomID);
                mPowerUtils.handleWakeLock(true);
            }
        }, "live_create", false);
    }

    public boolean isLiving() {
        return isLiving;
    }

    @Override
    protected void leaveRoom() {
        if (isLiving) {
            isLiving = false;
            final long roomId = getRoomId();
            NetRequest.getInstance().post(UrlConstants.LIVE_CLOSE, new Callback() {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("room_id", String.valueOf(roomId));
                    return params;
                }
            }, "live_close", true);
        }
        super.leaveRoom();
    }
}
