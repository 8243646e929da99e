/*
 * Rewrites ARouter navigation URIs before routing: alias paths such as fans, following, like or
 * live-room extras are redirected to a shared target page, and the alias becomes a query parameter
 * that tells the target which list or view to show. buildUpon keeps the scheme, authority and
 * existing query, so only the path is replaced and one or two parameters are appended. String-path
 * navigation passes through forString unchanged.
 */
package qsbk.app.core.arouter;

import android.content.Context;
import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.PathReplaceService;

import qsbk.app.core.utils.LogUtils;

/**
 * ARouter finds this implementation through its route path in ARouterConstants.Config.
 */
@Route(path = ARouterConstants.Config.PATH_REPLACE_SERVICE)
public class ARouterPathReplaceService implements PathReplaceService {



    @Override
    public void init(Context context) {
        // There is no state to set up, so init only logs that the service was created.
        LogUtils.d("ARouter::", "ARouter init path replace service over");
    }

    /**
     * Maps alias paths onto their target routes, adding the query parameters the target expects.
     */
    @Override
    public Uri forUri(Uri uri) {
        // A null URI, or one without a path, is returned exactly as it came in.
        if (uri != null) {
            String path = uri.getPath();
            if (path != null) {
                // Branches test prefixes in order and the first match wins; TRANS_WEB
                // (/live/web/full) must stay ahead of WEB (/live/web), or full-screen links would
                // take the WEB branch.
                if (path.startsWith(ARouterConstants.Path.User.FOLLOWING)) {
                    uri = uri.buildUpon().path(ARouterConstants.Path.User.LIST).appendQueryParameter("type", ARouterConstants.Param.User.FOLLOW).build();
                } else if (path.startsWith(ARouterConstants.Path.User.FANS)) {
                    // Example: /user/fans?x=1 becomes /user/list?x=1&type=fans, keeping the
                    // original query.
                    uri = uri.buildUpon().path(ARouterConstants.Path.User.LIST).appendQueryParameter("type", ARouterConstants.Param.User.FANS).build();
                } else if (path.startsWith(ARouterConstants.Path.Message.LIKE)) {
                    uri = uri.buildUpon().path(ARouterConstants.Path.Message.REWARD).appendQueryParameter("from", ARouterConstants.Param.Message.ARTICLE_VOTE).build();
                } else if (path.startsWith(ARouterConstants.Path.Message.FOLLOW)) {
                    uri = uri.buildUpon().path(ARouterConstants.Path.Message.REWARD).appendQueryParameter("from", ARouterConstants.Param.Message.USER_FOLLOW).build();
                } else if (path.startsWith(ARouterConstants.Path.Message.REWARD)) {
                    // Keeps the REWARD path and only appends from, so a plain reward link carries
                    // the same parameter the like and follow aliases add.
                    uri = uri.buildUpon().appendQueryParameter("from", ARouterConstants.Param.Message.ARTICLE_REWARD).build();
                } else if (path.startsWith(ARouterConstants.Path.Live.DRAW_BOX)) {
                    uri = uri.buildUpon().path(ARouterConstants.Path.Live.DETAIL).appendQueryParameter("next", ARouterConstants.Param.Live.DRAW_BOX).build();
                } else if (path.startsWith(ARouterConstants.Path.Live.GIFT_WALL)) {
                    uri = uri.buildUpon().path(ARouterConstants.Path.Live.DETAIL).appendQueryParameter("next", ARouterConstants.Param.Live.GIFT_WALL).build();
                } else if (path.startsWith(ARouterConstants.Path.Live.SHARE)) {
                    uri = uri.buildUpon().path(ARouterConstants.Path.Live.DETAIL).appendQueryParameter("next", ARouterConstants.Param.Live.SHARE).build();
                } else if (path.startsWith(ARouterConstants.Path.Live.FOLLOW)) {
                    uri = uri.buildUpon().path(ARouterConstants.Path.Live.DETAIL).appendQueryParameter("next", ARouterConstants.Param.Live.FOLLOW).build();
                } else if (path.startsWith(ARouterConstants.Path.Live.MINING)) {
                    uri = uri.buildUpon().path(ARouterConstants.Path.Live.DETAIL).appendQueryParameter("next", ARouterConstants.Param.Live.MINING).build();
                } else if (path.startsWith(ARouterConstants.Path.Live.TRANS_WEB)) {
                    // Also copies the incoming userId value onto the rewritten URI before setting
                    // next to trans_web.
                    uri = uri.buildUpon().path(ARouterConstants.Path.Live.DETAIL).appendQueryParameter(ARouterConstants.Param.User.ID, uri.getQueryParameter(ARouterConstants.Param.User.ID)).appendQueryParameter("next", ARouterConstants.Param.Live.TRANS_WEB).build();
                } else if (path.startsWith(ARouterConstants.Path.Live.WEB)) {
                    uri = uri.buildUpon().path(ARouterConstants.Path.Live.DETAIL).appendQueryParameter(ARouterConstants.Param.User.ID, uri.getQueryParameter(ARouterConstants.Param.User.ID)).appendQueryParameter("next", ARouterConstants.Param.Live.WEB).build();
                } else if (path.startsWith(ARouterConstants.Path.IM.LIST)) {
                    // The IM list opens the home tab page with tab=message.
                    uri = uri.buildUpon().path(ARouterConstants.Path.Home.TAB).appendQueryParameter("tab", ARouterConstants.Param.Home.MESSAGE).build();
                }
            }
        }
        // Paths that match no prefix are returned unchanged.
        return uri;
    }

    @Override
    public String forString(String path) {
        // Plain string paths are never rewritten; only URI navigation gets the alias mapping.
        return path;
    }

}
