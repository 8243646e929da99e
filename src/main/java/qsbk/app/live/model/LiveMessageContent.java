package qsbk.app.live.model;

/**
 * Content (m) of a message this side sends.
 */
public class LiveMessageContent {
}
