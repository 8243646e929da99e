// Stand-in for Tencent VAP's AnimView (com.tencent.qgame.animplayer), which no registry serves. A renderer
// that decodes and draws no video: startPlay reads the file's "vapc" box (the animation's JSON config:
// info w, h, fps, f frames; src list with srcTag and srcType img/txt), reports the config, asks the
// fetcher for each source's image or text, and reports the end after f/fps seconds, then releases the
// sources. A file without that box is reported failed. A tap during play is a tap on its first image
// source.
package com.tencent.qgame.animplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.inter.IFetchResource;
import com.tencent.qgame.animplayer.inter.OnResourceClickListener;
import com.tencent.qgame.animplayer.mix.Resource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class AnimView extends FrameLayout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IFetchResource mFetchResource;
    private IAnimListener mAnimListener;
    private OnResourceClickListener mClickListener;
    private List<Resource> mResources;
    private Runnable mComplete;

    public AnimView(Context context) {
        this(context, null);
    }

    public AnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFetchResource(IFetchResource fetchResource) {
        mFetchResource = fetchResource;
    }

    public void setAnimListener(IAnimListener listener) {
        mAnimListener = listener;
    }

    public void setOnResourceClickListener(OnResourceClickListener listener) {
        mClickListener = listener;
    }

    public void startPlay(File file) {
        JSONObject vapc;
        try {
            vapc = readConfig(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            vapc = null;
        }
        if (vapc == null) {
            if (mAnimListener != null) mAnimListener.onFailed(10001, "no vapc config in " + file);
            return;
        }
        JSONObject info = vapc.optJSONObject("info");
        if (info == null) info = new JSONObject();
        AnimConfig config = new AnimConfig(info.optInt("w"), info.optInt("h"), Math.max(1, info.optInt("fps", 20)), info.optInt("f"));
        if (mAnimListener != null && !mAnimListener.onVideoConfigReady(config)) {
            return;
        }
        final List<Resource> resources = new ArrayList<>();
        JSONArray src = vapc.optJSONArray("src");
        for (int i = 0; src != null && i < src.length(); i++) {
            JSONObject s = src.optJSONObject(i);
            final Resource resource = new Resource(s.optString("srcTag"), s.optString("srcType"));
            resources.add(resource);
            if (mFetchResource == null) continue;
            if ("txt".equals(resource.getType())) {
                mFetchResource.fetchText(resource, text -> {
                    resource.setText(text);
                    return Unit.INSTANCE;
                });
            } else {
                mFetchResource.fetchImage(resource, bitmap -> {
                    resource.setBitmap(bitmap);
                    return Unit.INSTANCE;
                });
            }
        }
        mResources = resources;
        // onVideoRender is never called by this stub, where VAP reports each drawn frame.
        if (mAnimListener != null) mAnimListener.onVideoStart();
        mComplete = () -> {
            mComplete = null;
            if (mAnimListener != null) mAnimListener.onVideoComplete();
            release();
        };
        // The play time comes only from the config, not from decoding. For example, f 60 at fps 20
        // ends after 60 * 1000 / 20 = 3000 ms, and a missing or zero f ends at once.
        mHandler.postDelayed(mComplete, config.getTotalFrames() * 1000L / config.getFps());
    }

    private void release() {
        if (mResources != null && mFetchResource != null) mFetchResource.releaseResource(mResources);
        mResources = null;
        if (mAnimListener != null) mAnimListener.onVideoDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Where the tap lands is not checked, while VAP picks the source whose drawn area holds
        // the touch point.
        if (mComplete != null && mResources != null && event.getAction() == MotionEvent.ACTION_UP) {
            for (Resource resource : mResources) {
                if (!"txt".equals(resource.getType())) {
                    if (mClickListener != null) mClickListener.onClick(resource);
                    return true;
                }
            }
        }
        return mComplete != null || super.onTouchEvent(event);
    }

    /** The JSON of the top-level "vapc" box of an mp4 file, or null. */
    private static JSONObject readConfig(byte[] data) throws Exception {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        int pos = 0;
        while (pos + 8 <= data.length) {
            int size = buffer.getInt(pos);
            String type = new String(data, pos + 4, 4, StandardCharsets.US_ASCII);
            if (size < 8 || pos + size > data.length) return null;
            if (type.equals("vapc")) return new JSONObject(new String(data, pos + 8, size - 8, StandardCharsets.UTF_8));
            pos += size;
        }
        return null;
    }
}
