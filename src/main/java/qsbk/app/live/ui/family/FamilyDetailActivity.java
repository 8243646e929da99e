/*
 * Fills the family detail screen entirely from the launching intent, with no request of its own.
 * The id, avatar, name and badge extras go straight into the views. The id is also kept so the
 * supported-anchor list can be opened for the same family.
 */
package qsbk.app.live.ui.family;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

/**
 * A family as its extras give it (familyId, familyAvatar, familyName, familyBadge); its supported
 * anchors open from here.
 */
@Route(path = ARouterConstants.Path.Family.DETAIL)
public class FamilyDetailActivity extends BaseActivity {

    private long mFamilyId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_detail;
    }

    @Override
    protected void initView() {
        setUp();
        // The listener reads mFamilyId when tapped, after initData has set it, and hands it on
        // under the "familyId" key.
        findViewById(R.id.tv_support_anchor).setOnClickListener(v ->
                startActivity(new Intent(this, FamilyAnchorActivity.class).putExtra("familyId", mFamilyId)));
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // A missing extra leaves the id at 0, which is then shown and passed on as is.
        mFamilyId = intent.getLongExtra(ARouterConstants.Param.Family.ID, 0);
        setTitle(intent.getStringExtra("familyName"));
        ((SimpleDraweeView) findViewById(R.id.avatar)).setImageURI(intent.getStringExtra("familyAvatar"));
        ((TextView) findViewById(R.id.tv_name)).setText(intent.getStringExtra("familyName"));
        TextView badge = findViewById(R.id.tv_badge);
        badge.setText(intent.getStringExtra("familyBadge"));
        // A null or empty badge extra leaves the text empty, so the badge view is removed from the
        // layout instead of showing a blank chip.
        badge.setVisibility(TextUtils.isEmpty(badge.getText()) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.tv_id)).setText(getString(R.string.family_id, mFamilyId));
    }
}
