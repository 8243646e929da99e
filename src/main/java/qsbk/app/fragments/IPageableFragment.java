package qsbk.app.fragments;

/**
 * A page that is told when it is shown again.
 */
public interface IPageableFragment {
    void doResume();
}
