/*
 * Hosts a single OneVsOneFragment in the activity's content area, shown under the new action bar.
 * Any activity result is handed on to each fragment the support fragment manager holds. The static
 * launch method starts the screen from any Context.
 */
package qsbk.app.live.p2p;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.live.ui.ovo.OneVsOneFragment;

public class PeerToPeerLiveActivity extends BaseActionBarActivity {

    /**
     * A non-Activity context has no task for the new screen to join, so FLAG_ACTIVITY_NEW_TASK is
     * added. When called from an Activity, the screen stacks on the caller's task.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, PeerToPeerLiveActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle bundle) {
        // replace swaps out whatever already sits in R.id.content, so the container holds one
        // fragment after the commit. commitAllowingStateLoss lets the commit go through even after
        // the activity's state was saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        OneVsOneFragment fragment = new OneVsOneFragment();
        FragmentTransaction replaceTransaction = transaction.replace(R.id.content, fragment);
        VdsAgent.onFragmentTransactionReplace(transaction, R.id.content, fragment, replaceTransaction);
        replaceTransaction.commitAllowingStateLoss();
    }

    /**
     * The fragment's permission dialog is started through this activity, so its result is handed on
     * to the fragment that waits for it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every fragment gets the same request code, so each one must ignore codes it did not
        // start.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_peer_to_peer_live;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return "热聊交友";
    }

    @Override
    protected boolean useTheNewActionBar() {
        return true;
    }
}
