// Stand-in for Tencent VAP (com.tencent.qgame.animplayer), which no registry serves: the animation's
// config as its "vapc" box gives it.
package com.tencent.qgame.animplayer;

public class AnimConfig {
    private int width;
    private int height;
    private int fps;
    private int totalFrames;

    AnimConfig(int width, int height, int fps, int totalFrames) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.totalFrames = totalFrames;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFps() {
        return fps;
    }

    public int getTotalFrames() {
        return totalFrames;
    }
}
