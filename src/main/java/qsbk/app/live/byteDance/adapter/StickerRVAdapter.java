/*
 * Shows sticker items, downloads a sticker's zip package on first tap, and selects the sticker on
 * later taps. Each row is in one of three states, worked out again at every bind: needing a
 * download (the download icon is visible), downloading (the progress bar is visible), or ready.
 * The progress bar's tag is the marker of a running download: it is set when the download starts
 * and cleared on finish, error or cancel. Selection is kept in mSelect and changed through
 * setSelect, both inherited from SelectRVAdapter.
 */
package qsbk.app.live.byteDance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.utils.CachePath;
import qsbk.app.core.utils.CompressUtils;
import qsbk.app.core.utils.DownloadHelper;
import qsbk.app.core.utils.DownloadTask;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.live.R;
import qsbk.app.live.byteDance.model.StickerItem;
import qsbk.app.live.presenter.ByteDanceRenderPresenter;

public class StickerRVAdapter extends SelectRVAdapter<StickerRVAdapter.ViewHolder> {

    private List<StickerItem> mStickerList;
    private OnItemClickListener mListener;
    private ByteDanceRenderPresenter.ICheckAvailableCallback mCheckAvailableCallback;


    static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView iv;
        TextView tv;
        LinearLayout ll;
        ProgressBar progressBar;
        ImageView downloadImg;

        ViewHolder(View itemView) {
            super(itemView);
            ll = (LinearLayout) itemView.findViewById(R.id.ll_item_sticker);
            iv = (SimpleDraweeView) itemView.findViewById(R.id.iv_item_sticker);
            tv = (TextView) itemView.findViewById(R.id.tv_item_sticker);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            downloadImg = (ImageView) itemView.findViewById(R.id.ic_download);
        }

    }


    public interface OnItemClickListener {
        void onItemClick(StickerItem itemInfo);
    }

    public StickerRVAdapter(List<StickerItem> items, OnItemClickListener listener) {
        mStickerList = items;
        mListener = listener;
        // -1 matches no position, so no row starts selected.
        mSelect = -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final StickerItem item = mStickerList.get(position);
        holder.iv.setImageURI(item.getIcon());
        holder.tv.setText(item.getTitle());
        final String path = item.getPath();
        final boolean isFileExist = FileUtils.isFileExist(path);
        // The icon appears only if the sticker's files are absent, no download is marked on this
        // holder, and there is a resource to fetch.
        holder.downloadImg.setVisibility(!isFileExist && null == holder.progressBar.getTag() && null != item.getResource() ? View.VISIBLE : View.GONE);
        // The same test, but with a download marked, shows the progress bar instead, so a rebind
        // during a download keeps showing progress.
        int progressVisibility = !isFileExist && null != holder.progressBar.getTag() && null != item.getResource()?View.VISIBLE:View.GONE;
        holder.progressBar.setVisibility(progressVisibility);
        VdsAgent.onSetViewVisibility(holder.progressBar, progressVisibility);
        holder.ll.setSelected(mSelect == position);
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                VdsAgent.onClick(this, v);
                // Tapping the already selected row does nothing, so the listener is never told
                // twice about one sticker.
                if (mSelect == position) {
                    return;
                }

                // A refusal from the availability callback blocks both downloading and selecting.
                if (null != mCheckAvailableCallback &&
                        !mCheckAvailableCallback.checkAvailable(256)) {
                    return;
                }

                // The branch follows the state from the last bind: a visible icon means the
                // package still needs fetching.
                if (holder.downloadImg.getVisibility() == View.VISIBLE) {
                    // Leftovers from a failed earlier attempt, both the extracted folder and the
                    // temp zip named by md5, are deleted so the retry starts clean.
                    FileUtils.deleteFileIfExist(item.getDownloadPath());
                    final String tempPath = CachePath.getDownloadTempPath() + item.md5;
                    FileUtils.deleteFileIfExist(tempPath);
                    // Progress is shown at once; the tag that marks the download is set only
                    // later, in onDownloadStart.
                    holder.progressBar.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.progressBar, View.VISIBLE);
                    holder.downloadImg.setVisibility(View.GONE);
                    // Each download has its own DownloadHelper, so its listener hears only this
                    // download and updates only the holder captured at this tap.
                    final DownloadHelper downloader = new DownloadHelper();
                    downloader.setDownLoadListener(new DownloadHelper.DownLoadListener() {
                        @Override
                        public void onDownloadStart(Object tag) {
                            LogUtils.d("StickerRVAdapter", "onDownloadStart " + tag);
                            // From here on a rebind of this holder shows the progress bar rather
                            // than the icon.
                            holder.progressBar.setTag(tag);
                        }

                        @Override
                        public void onDownloadProgress(Object tag, int progress) {
                            LogUtils.d("StickerRVAdapter", "onDownloadProgress " + tag + " " + progress);
                        }

                        @Override
                        public void onDownloadError(Object tag, Throwable error) {
                            LogUtils.e("StickerRVAdapter", "onDownLoadError " + tag, error);
                            // Bringing the icon back lets the user tap again to retry.
                            onDownloadReset();
                        }

                        @Override
                        public void onDownloadCanceled(Object tag) {
                            LogUtils.e("StickerRVAdapter", "onDownloadCanceled " + tag);
                            onDownloadReset();
                        }

                        @Override
                        public void onDownloadSuccess(final Object tag) {
                            LogUtils.e("StickerRVAdapter", "onDownLoadSuccess " + tag);
                            try {
                                // The zip is extracted from the temp path into the download path,
                                // the folder whose existence the bind test checks.
                                CompressUtils.unZipFile(tempPath, item.getDownloadPath(), new CompressUtils.CompressListener() {
                                    @Override
                                    public void onFinished() {
                                        LogUtils.d("StickerRVAdapter", "onDownLoadSuccess unzip finished " + tag);
                                        // The temp zip is deleted once extraction ends; with both
                                        // views hidden the row is ready, so the next tap selects
                                        // it.
                                        FileUtils.deleteFileIfExist(tempPath);
                                        holder.progressBar.setVisibility(View.GONE);
                                        VdsAgent.onSetViewVisibility(holder.progressBar, View.GONE);
                                        holder.progressBar.setTag(null);
                                        holder.downloadImg.setVisibility(View.GONE);
                                    }
                                });
                            } catch (Throwable error) {
                                LogUtils.e("StickerRVAdapter", "onDownLoadSuccess unzip error" + tag, error);
                                onDownloadReset();
                            }
                        }

                        // Clears the download marker and restores the icon, returning the row to
                        // the needs-download state.
                        private void onDownloadReset() {
                            holder.progressBar.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(holder.progressBar, View.GONE);
                            holder.progressBar.setTag(null);
                            holder.downloadImg.setVisibility(View.VISIBLE);
                        }
                    });

                    // The package is fetched from the item's resource into the temp path, under
                    // the item's title.
                    downloader.download(new DownloadTask(item.getResource(), item.getTitle(), tempPath));
                } else if (holder.progressBar.getVisibility() == View.GONE) {
                    if(mSelect != position || position == 0){
                        // The listener hears about the sticker before the highlight moves to its
                        // position.
                        mListener.onItemClick(item);
                        setSelect(position);
                    }
                }
            }
        });
    }

    /**
     * Selects the first sticker whose path equals the given one and falls back to position 0 when
     * none does. Example: with paths [a, b, c], "b" selects 1 and "x" selects 0. The path must not
     * be null, since equals is called on it.
     */
    public void setSelectItem(String path) {
        for (int i = 0; i < mStickerList.size(); i++) {
            if (path.equals(mStickerList.get(i).getPath())) {
                setSelect(i);
                return;
            }
        }
        setSelect(0);
    }

    public void setCheckAvailableCallback(ByteDanceRenderPresenter.ICheckAvailableCallback checkAvailableCallback) {
        mCheckAvailableCallback = checkAvailableCallback;
    }


    @Override
    public int getItemCount() {
        return mStickerList.size();
    }
}
