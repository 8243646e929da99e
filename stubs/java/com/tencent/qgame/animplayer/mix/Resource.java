// Stand-in for Tencent VAP (com.tencent.qgame.animplayer), which no registry serves: one source of an
// animation (an image or a text, by its tag) and what the app supplied for it.
package com.tencent.qgame.animplayer.mix;

import android.graphics.Bitmap;

public class Resource {
    private final String tag;
    private final String type;
    private Bitmap bitmap;
    private String text;

    public Resource(String tag, String type) {
        this.tag = tag;
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public String getType() {
        return type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
