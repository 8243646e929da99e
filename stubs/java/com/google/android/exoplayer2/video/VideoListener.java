// Stand-in for ExoPlayer 2 (not served by Maven Central): see SimpleExoPlayer.
package com.google.android.exoplayer2.video;

public interface VideoListener {
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onRenderedFirstFrame();

    void onSurfaceSizeChanged(int width, int height);
}
