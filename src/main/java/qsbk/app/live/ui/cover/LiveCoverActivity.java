/*
 * Lets a logged-in user choose a live-stream cover, upload it, and then go on to the start-live
 * screen. initData fetches the current cover from the server and shows it. The camera and gallery
 * buttons hand off to PictureGetHelper, and its results return through onActivityResult, where a
 * crop result sets the local path and preview. The upload button submits that local path and, on
 * success, routes to the new-live screen and finishes. Camera use is gated by a runtime permission
 * request tagged with REQUEST_FOR_CAMERA.
 */
package qsbk.app.live.ui.cover;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.soundcloud.android.crop.Crop;

import java.io.File;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.PictureGetHelper;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;

@Route(path = ARouterConstants.Path.Live.COVER)
public class LiveCoverActivity extends BaseActivity implements View.OnClickListener{
    public static final String TAG = LiveCoverActivity.class.getSimpleName();
    /**
     * Request code matched in onRequestPermissionsResult to recognise the camera permission
     * answer.
     */
    private final static int REQUEST_FOR_CAMERA = 1000;
    private View mContainer;
    private SimpleDraweeView ivCover;    //展示封面图片
    private String mCoverUrl;
    private PictureGetHelper mPicGetHelper;
    /**
     * Set only from a successful crop result; the upload button refuses to submit while it is
     * empty.
     */
    private String mLocalCoverUrl = null;    //本地封面图

    @Override
    protected int getLayoutId() {
        return R.layout.live_cover_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // The helper is built with the saved state and is shared by capture, gallery,
        // activity-result handling and upload, so it must exist before any click or result
        // arrives.
        mPicGetHelper = new PictureGetHelper(this, savedInstanceState);

    }

    @Override
    protected void initView() {
        mContainer = findViewById(R.id.container);
        AppUtils.addSupportForTransparentStatusBar(mContainer);
        ivCover = findViewById(R.id.iv_cover);
        ivCover.setOnClickListener(this);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_gallery).setOnClickListener(this);
        findViewById(R.id.btn_upload).setOnClickListener(this);

    }

    @Override
    protected void initData() {
        requestCover();
    }

    //请求封面图片数据
    protected void requestCover() {
        // The server cover is only shown in the preview; upload still needs a locally cropped
        // image in mLocalCoverUrl.
        NetRequest.getInstance().get(UrlConstants.LIVE_COVER_DATA, new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                String coverUrl = response.getSimpleDataStr("cover_url");
                // An empty or missing cover_url leaves the current preview and mCoverUrl
                // untouched.
                if (!TextUtils.isEmpty(coverUrl)) {
                    mCoverUrl = coverUrl;
                    ivCover.setImageURI(mCoverUrl);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        //未登录退出
        if (!AppUtils.getInstance().getUserInfoProvider().isLogin()) finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.btn_upload) {
            KeyBoardUtils.hideSoftInput(this);
            //上传封面图片
            if(!TextUtils.isEmpty(mLocalCoverUrl)){
                // The success callback is the only path to toStartLive, so the screen stays open
                // if the upload does not succeed.
                mPicGetHelper.submitPicture(UrlConstants.LIVE_COVER_UPLOAD, mLocalCoverUrl, getString(R.string.live_cover_uploading), new PictureGetHelper.UploadCallBack() {
                    @Override
                    public void onSuccess(String jsonResult) {
                        toStartLive();
                    }
                });
            }else{
                ToastUtil.Short(R.string.live_push_choose_cover);
            }

        } else if (v.getId() == R.id.iv_cover) {

        } else if (v.getId() == R.id.btn_camera) { //拍照
            //先检查摄像头是否具有权限
            boolean hasCameraPermission = PermissionUtils.checkPermission(this, Manifest.permission.CAMERA);
            // When permission is missing, capture is not started here; after the user grants it,
            // they must tap the camera button again.
            if (hasCameraPermission) {
                mPicGetHelper.getPicFromCapture();
            }
            else {
                PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_FOR_CAMERA);
            }
        }else if(v.getId() == R.id.btn_gallery){
            mPicGetHelper.getPicFromContent();
        }
    }

    /**
     * Finishing after navigation removes this screen, so back from the live screen does not return
     * to cover selection.
     */
    public void toStartLive(){
        ARouter.getInstance()
                .build("/live/new")
                .navigation(this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return before super and the helper run, so neither sees
        // them.
        if (resultCode != RESULT_OK) return;
        super.onActivityResult(requestCode, resultCode, data);

        // Only the crop request carries the final image; its output path becomes the upload source
        // and is shown by turning the file into a URI.
        if (requestCode == Crop.REQUEST_CROP && data != null) {
            Uri output = Crop.getOutput(data);
            String path = output.getPath();
            //裁切成功更新界面
            if (!TextUtils.isEmpty(path)) {
                mLocalCoverUrl = path;
                ivCover.setImageURI(UriUtil.getUriForFile(new File(mLocalCoverUrl)));
            }
        }

        //裁切成功或错误还是调用onActivityResult进行处理
        mPicGetHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a denial on Android M or later triggers the prompt explaining why the camera is
        // needed; a grant does nothing further.
        if (requestCode == REQUEST_FOR_CAMERA && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.askForPermission(this, getString(qsbk.app.core.R.string.permission_need_camera));
            }
        }
    }
}
