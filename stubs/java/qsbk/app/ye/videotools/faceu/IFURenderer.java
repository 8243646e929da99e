// Stand-in for the maker's video library (native, not served): the hook that draws effects on a camera frame.
package qsbk.app.ye.videotools.faceu;

public interface IFURenderer {
    int onDrawFrame(int texture, int width, int height);
}
