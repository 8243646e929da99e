/*
 * Lets the logged-in user broadcast. Until the start button is pressed, the camera only previews
 * through CameraRender. startLive posts the title to LIVE_CREATE; on success the returned live and
 * room replace the placeholder, the room is joined and startPublish opens a MediaPublisher on the
 * returned push URL. Once the publisher connects while the room is still live, the renderer feeds
 * its frames to the publisher. Face-picture messages become stickers while live and never reach
 * the base handler. leaveRoom stops the publisher and, if the room was live, posts LIVE_CLOSE.
 */
package qsbk.app.live.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;
import qsbk.app.live.adapter.PkListAdapter;
import qsbk.app.live.model.LiveFacePictureMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.PkAnchor;
import qsbk.app.live.utils.StickerHelper;
import qsbk.app.ye.videotools.camera.CameraHelper;
import qsbk.app.ye.videotools.camera.CameraLoader;
import qsbk.app.ye.videotools.camera.CameraRender;
import qsbk.app.ye.videotools.live.MediaPublisher;

/**
 * Broadcasts a live room: the anchor names it and starts it (LIVE_CREATE), the camera is pushed to
 * the room's push address, the room's socket brings its messages and the face stickers sent in
 * them; closing ends the room for everyone (LIVE_CLOSE).
 */
@Route(path = ARouterConstants.Path.Live.NEW)
public class LivePushActivity extends LiveBaseActivity implements CameraRender.SurfaceListener {
    private View llStart;
    private EditText etTitle;
    /**
     * True from a successful LIVE_CREATE until leaveRoom. It gates publishing, stickers and the
     * close request.
     */
    private boolean isLiving;
    /**
     * Null until startLive succeeds, so leaveRoom and isPublishing check it.
     */
    private MediaPublisher mPublisher;
    private StickerHelper mStickerHelper;
    private CameraRender mRenderer;
    private CameraLoader mCamera;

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
        findViewById(R.id.btn_pk).setOnClickListener(v -> showPkList());
        mStickerHelper = new StickerHelper(this);
        mRenderer = new CameraRender(this);
        // The preview is sized 9:16 from the screen height: a 1920 px height gives 1080 × 1920.
        // startPublish uses the same size for the stream.
        mRenderer.setTextureView(findViewById(R.id.camera_preview), true, mScreenHeight * 9 / 16, mScreenHeight);
        CameraHelper helper = new CameraHelper(this);
        // The first argument is whether the device has a front camera.
        mCamera = new CameraLoader(helper.hasFrontCamera(), helper, mRenderer, getMainLooper());
        mCamera.setLiveFlag();
    }

    @Override
    public void onSurfaceTextureAvailable() {
        try {
            // The camera opens only once the preview texture exists. A failure shows a toast, and
            // the screen stays open without a preview.
            mCamera.setUpCamera();
        } catch (Throwable e) {
            ToastUtil.Long(R.string.live_camera_open_error);
        }
    }

    @Override
    public void onSurfaceTextureDestroyed() {
        // The camera is released together with its texture; onSurfaceTextureAvailable opens it
        // again if the texture returns.
        mCamera.releaseCamera();
    }

    @Override
    protected void initData() {
        // A user who isn't logged in gets the login screen (request code 1001), and this screen
        // closes, so it must be opened again after logging in.
        if (!AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            AppUtils.getInstance().getUserInfoProvider().toLogin(this, 1001);
            finish();
            return;
        }
        // A placeholder live holding only the author lets showRoom show the anchor before any room
        // exists.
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
                // The title is trimmed and may be empty.
                params.put("content", etTitle.getText().toString().trim());
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The response can arrive after the screen is closing; it is then ignored, so no
                // room is joined and nothing is published.
                if (isFinishing()) {
                    return;
                }
                // The live is read from the "live" field and the room from the whole response;
                // both are needed to go live.
                CommonVideo live = response.getResponse("live", new TypeToken<CommonVideo>() { });
                LiveRoom room = response.getResponse(new TypeToken<LiveRoom>() { });
                // If either is missing nothing changes: the start panel stays and isLiving stays
                // false.
                if (live == null || room == null) {
                    return;
                }
                mLive = live;
                isLiving = true;
                llStart.setVisibility(View.GONE);
                findViewById(R.id.btn_pk).setVisibility(View.VISIBLE);
                showRoom();
                joinRoom(room.roomID);
                mPowerUtils.handleWakeLock(true);
                startPublish(response.getSimpleDataStr("push_url"));
            }
        }, "live_create", false);
    }

    private void startPublish(String url) {
        mPublisher = MediaPublisher.create();
        mPublisher.setURL(url);
        // The same 9:16 size as the preview set in initView.
        mPublisher.setDimension(mScreenHeight * 9 / 16, mScreenHeight);
        mPublisher.setOnConnectListener(publisher -> {
            // The connection can come back after leaveRoom has cleared isLiving. The publisher is
            // then neither started nor attached to the renderer.
            if (isLiving) {
                publisher.start();
                mRenderer.setSink(publisher);
            }
        });
        mPublisher.prepare(false);
    }

    /**
     * The anchors that can be asked to a PK; inviting one closes the list.
     */
    private void showPkList() {
        // The list is empty when the dialog opens and fills when LIVE_PK_LIST answers.
        final ArrayList<PkAnchor> anchors = new ArrayList<>();
        final PkListAdapter adapter = new PkListAdapter(this, anchors);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        final Dialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert).setTitle(R.string.live_pk)
                .setView(list).show();
        // A click dismisses the dialog before the invite is sent, so each dialog can invite at
        // most one anchor.
        adapter.setOnClickListener(anchor -> {
            dialog.dismiss();
            invitePk(anchor);
        });
        NetRequest.getInstance().get(UrlConstants.LIVE_PK_LIST, new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                List<PkAnchor> result = response.getListResponse("anchors", new TypeToken<List<PkAnchor>>() { });
                // A null result leaves the dialog's list empty.
                if (result != null) {
                    anchors.addAll(result);
                    adapter.notifyDataSetChanged();
                }
            }
        }, "pk_list", false);
    }

    private void invitePk(final PkAnchor anchor) {
        NetRequest.getInstance().post(UrlConstants.LIVE_PK_INVITE, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The invite names this room and the chosen anchor's ID and Source.
                params.put("room_id", String.valueOf(getRoomId()));
                params.put("pk_id", String.valueOf(anchor.ID));
                params.put("pk_source", String.valueOf(anchor.Source));
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtil.Short(getString(R.string.live_pk_invited, anchor.Name));
            }
        }, "pk_invite", false);
    }

    @Override
    public void onMessage(LiveMessage message) {
        // Face-picture messages stop here. Before the room goes live they are dropped rather than
        // passed to the base class.
        if (message instanceof LiveFacePictureMessage) {
            if (isLiving) {
                mStickerHelper.applySticker((LiveFacePictureMessage) message);
            }
            return;
        }
        super.onMessage(message);
    }

    public boolean isPublishing() {
        // Stays false between startPublish and a successful connection, and whenever no publisher
        // has been created.
        return mPublisher != null && mPublisher.isStarted();
    }

    public boolean isLiving() {
        return isLiving;
    }

    @Override
    protected void leaveRoom() {
        // Stickers are cleared whether or not the room went live.
        mStickerHelper.clear();
        if (mPublisher != null) {
            mPublisher.stop();
        }
        if (isLiving) {
            // Cleared before the request, so a second leaveRoom sends no second LIVE_CLOSE, and a
            // late publisher connection won't start.
            isLiving = false;
            // Read into a final local so the callback's params carry the id of the room being
            // closed.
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
