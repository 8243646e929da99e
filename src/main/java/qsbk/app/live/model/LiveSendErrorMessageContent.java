/*
 * Carries a refusal's numeric code; the text is read from the inherited field m.
 */
package qsbk.app.live.model;

public class LiveSendErrorMessageContent extends LiveCommonMessageContent {
    /** error code */
    public int c;
}
