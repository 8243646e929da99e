package qsbk.app.live.model;

/**
 * The socket's answer to a message it refused: a code and its text.
 */
public class LiveSendErrorMessage extends LiveMessage {
    public LiveSendErrorMessageContent m;

    @Override
    public LiveSendErrorMessageContent getLiveMessageContent() {
        return m;
    }

    public int getErrorCode() {
        return m != null ? m.c : 0;
    }

    @Override
    public String getContent() {
        return m != null ? m.m : null;
    }
}
