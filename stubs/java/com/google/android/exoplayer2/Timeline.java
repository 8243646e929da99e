// Stand-in for ExoPlayer 2 (not served by Maven Central): see SimpleExoPlayer.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
