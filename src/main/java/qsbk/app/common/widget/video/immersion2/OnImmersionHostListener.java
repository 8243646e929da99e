package qsbk.app.common.widget.video.immersion2;

/**
 * The immersive feed that hosts the cells.
 */
public interface OnImmersionHostListener {
    /** Moves the feed on to the next item. */
    void onNext();
}
