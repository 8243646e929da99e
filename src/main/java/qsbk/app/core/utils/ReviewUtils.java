package qsbk.app.core.utils;

/**
 * Whether the app runs as the build sent for store review, which hides paid features.
 */
public class ReviewUtils {
    public static boolean isInReview = false;
}
