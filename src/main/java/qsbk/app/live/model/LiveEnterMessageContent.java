package qsbk.app.live.model;

/**
 * The body of a user-enter message: who entered (u) and the enter effect (m).
 */
public class LiveEnterMessageContent extends LiveCommonMessageContent {
}
