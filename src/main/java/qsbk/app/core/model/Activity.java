package qsbk.app.core.model;

import android.text.TextUtils;
import android.widget.FrameLayout;

import java.io.Serializable;

/**
 * An event banner shown over a live screen: an image (pic_url, opening redirect_url) or a web page
 * (pic_web_url), placed by position and sized by w/h (fractions of the screen width).
 */
public class Activity implements Serializable {
    public String pic_url;
    public String pic_web_url;
    public String redirect_url;
    public String position;
    public int transparent;
    public double w;
    public double h;
    public double x;
    public double y;

    public boolean isWebActivity() {
        return !TextUtils.isEmpty(pic_web_url);
    }

    public boolean isValid() {
        return (isWebActivity() || !TextUtils.isEmpty(pic_url)) && w > 0 && h > 0;
    }

    public FrameLayout.LayoutParams getFrameLayoutParams(int screenWidth, int screenHeight) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (screenWidth * w), (int) (screenWidth * h));
        params.leftMargin = (int) (screenWidth * x);
        params.topMargin = (int) (screenHeight * y);
        if ("top-right".equals(position)) {
            params.leftMargin = screenWidth - params.width - (int) (screenWidth * x);
        }
        return params;
    }
}
