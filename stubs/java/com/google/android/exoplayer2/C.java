// Stand-in for ExoPlayer 2 (not served by Maven Central): see SimpleExoPlayer.
package com.google.android.exoplayer2;

public final class C {
    public static final int USAGE_MEDIA = 1;
    public static final int CONTENT_TYPE_MOVIE = 3;
}
