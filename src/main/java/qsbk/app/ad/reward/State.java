package qsbk.app.ad.reward;

/**
 * The outcome of showing a rewarded video.
 */
public enum State {
    SUCCESS("广告展示成功"),
    ERR_EXPIRE("广告已过期，请重新加载"),
    ERR_SHOWN("广告已经展示过，请重新加载"),
    ERR_NOT_LOADED("广告加载失败");

    private final String msg;

    State(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
