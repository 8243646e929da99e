package qsbk.app.live.byteDance.fragment;

/**
 * The sticker panel with its stickers in tabs.
 */
public class TabStickerFragment extends StickerFragment {
}
