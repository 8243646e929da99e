// Stand-in for the Agora RTC SDK (io.agora.rtc), which no registry serves: takes a source's frames.
package io.agora.rtc.mediaio;

public interface IVideoFrameConsumer {
    void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp, float[] matrix);
}
