/*
 * Shows the message-reminder settings screen: ten toggle rows whose starting state is read from
 * IMNotifyManager and whose changes are passed back to it, plus a row that opens the
 * official-account subscription list. init binds the views first and then loads their values, so
 * every field is set before it is used. All ten toggles share one listener, this activity, which
 * tells them apart by view id. When no user is logged in, rows tagged "gone" are hidden. onStop
 * uploads the settings to the cloud only for a logged-in user.
 */
package qsbk.app.me.settings.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bytedance.applog.tracker.Tracker;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.widget.NotificationSettingItem;
import qsbk.app.common.widget.SettingItem;
import qsbk.app.im.IMNotifyManager;
import qsbk.app.im.OfficialSubscribeListActivity;
import qsbk.app.me.login.ActionBarLoginActivity;

/**
 * Serves as the single OnCheckedChange listener for every toggle on the screen, so each toggle's
 * layout id must match a case in onCheckedChanged or its changes are dropped.
 */
public class NotificationSettingActivity extends BaseActionBarActivity implements NotificationSettingItem.OnCheckedChange{
    private static final String TAG = NotificationSettingActivity.class.getSimpleName();

    private NotificationSettingItem mNewMsgNotifySound;
    private NotificationSettingItem mNewMsgNotifyVibrate;
    private NotificationSettingItem mNewMsgNotifyMsgDetail;
    private NotificationSettingItem mSilentMode;

    private NotificationSettingItem mQiushiNotification;
    private NotificationSettingItem mQiuyouCircleNotification; //求友圈通知
    private NotificationSettingItem mJoinGroupNotification; //入群通知
    private NotificationSettingItem mNewFansNotification; //新粉丝通知
    private NotificationSettingItem mNewMsgNote; //聊天消息通知

    private NotificationSettingItem mQiushiSmileNotification;
    private SettingItem mOfficialNumberList; //官方号列表


    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    @Override
    protected String getCustomTitle() {
        return "消息提醒";
    }

    @Override
    protected int getContentViewId() {
        return R.layout.notification_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Order matters: initData dereferences the fields that initWidget assigns, so swapping
        // these calls would throw a NullPointerException.
        initWidget();
        initData();
    }

    private void initWidget() {
        mNewMsgNotifySound = findViewById(R.id.sound);
        mNewMsgNotifyVibrate = findViewById(R.id.vibrate);
        mNewMsgNotifyMsgDetail = findViewById(R.id.new_msg_detail);
        mSilentMode = findViewById(R.id.silent_mode);

        mQiushiNotification = findViewById(R.id.qiushi_notification);
        mQiuyouCircleNotification = findViewById(R.id.qiuyou_circle_notification);
        mJoinGroupNotification = findViewById(R.id.join_group_notification);
        mNewFansNotification = findViewById(R.id.new_fans_notification);
        mNewMsgNote = findViewById(R.id.new_msg);
        mQiushiSmileNotification = findViewById(R.id.qiushi_smile_number_list);
        mOfficialNumberList = findViewById(R.id.official_number_list);
        // A logged-out user is sent to the login screen instead of the subscription list, and no
        // target extra is attached to that intent.
        mOfficialNumberList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                VdsAgent.onClick(this, v);
                if(QsbkApp.isUserLogin()) {
                    startActivity(new Intent(NotificationSettingActivity.this, OfficialSubscribeListActivity.class));
                }else{
                    startActivity(new Intent(NotificationSettingActivity.this, ActionBarLoginActivity.class));
                }
            }
        });

        // Only the ten toggle rows report here; the official-account row is a plain SettingItem
        // and is handled by its own click listener above.
        mNewMsgNotifySound.setOnCheckedChangeListener(this);
        mNewMsgNotifyVibrate.setOnCheckedChangeListener(this);
        mNewMsgNotifyMsgDetail.setOnCheckedChangeListener(this);
        mSilentMode.setOnCheckedChangeListener(this);
        mQiushiNotification.setOnCheckedChangeListener(this);
        mQiuyouCircleNotification.setOnCheckedChangeListener(this);
        mJoinGroupNotification.setOnCheckedChangeListener(this);
        mNewFansNotification.setOnCheckedChangeListener(this);
        mNewMsgNote.setOnCheckedChangeListener(this);
        mQiushiSmileNotification.setOnCheckedChangeListener(this);
    }

    private void initData() {
        // Each row shows the value currently held by IMNotifyManager, read with this activity as
        // the context.
        mNewMsgNotifySound.setChecked(IMNotifyManager.isNewMsgSound(this));
        mNewMsgNotifyVibrate.setChecked(IMNotifyManager.isNewMsgVibrate(this));
        mSilentMode.setChecked(IMNotifyManager.isSilentMode(this));
        mNewMsgNotifyMsgDetail.setChecked(IMNotifyManager.isNewMsgShowDetail(this));

        mQiushiNotification.setChecked(IMNotifyManager.isShowQiushiNotification(this));
        mQiuyouCircleNotification.setChecked(IMNotifyManager.isShowQiuyouCircleNotificaiton(this));
        mJoinGroupNotification.setChecked(IMNotifyManager.isShowJoinGroupNotificaiton(this));
        mNewFansNotification.setChecked(IMNotifyManager.isNewFansNotify(this));
        mNewMsgNote.setChecked(IMNotifyManager.isShowNewMsgNotificaiton(this));
        mQiushiSmileNotification.setChecked(IMNotifyManager.isQiushiSmileNotify(this));

        // Login state is checked only here in initData; nothing in this class shows the hidden
        // rows again later.
        if(!isLogin()){
            // The cast requires the layout's container view to be a LinearLayout, otherwise a
            // ClassCastException is thrown.
            ViewGroup view = (LinearLayout)findViewById(R.id.container);
            setGoneWhenNoLogin(view);
        }
    }

    /**
     * Walks the view tree depth first and hides any child whose tag is the string "gone". For
     * example, with container → an untagged LinearLayout → a row tagged "gone", the group is not
     * hidden, so the method recurses into it and hides the row. Setting rows themselves are not
     * descended into, so tags inside their internal layouts are ignored, and the children of a
     * hidden group are not visited.
     */
    private void setGoneWhenNoLogin(ViewGroup view){
        int childCount = view.getChildCount();
        for(int i=0;i<childCount;i++){
            View childView = view.getChildAt(i);
            Object tag = childView.getTag();
            // Calling equals on the literal also handles untagged views, whose tag is null.
            if("gone".equals(tag)){
                childView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(childView, View.GONE);
            }else{
                if(childView instanceof ViewGroup
                        && !(childView instanceof NotificationSettingItem)
                        && !(childView instanceof SettingItem)) {
                    setGoneWhenNoLogin((ViewGroup)childView);
                }

            }
        }
    }

    private boolean isLogin(){
        return QsbkApp.isUserLogin();
    }

    @Override
    public void onCheckedChanged(NotificationSettingItem notificationSettingItem, boolean isChecked) {
        // Each case forwards the new state to the matching IMNotifyManager setter; an id without a
        // case is ignored.
        switch (notificationSettingItem.getId()) {
            case R.id.sound:
                IMNotifyManager.canNewMsgSound(this, isChecked, true);
                break;
            case R.id.vibrate:
                IMNotifyManager.canNewMsgVibrate(this, isChecked, true);
                break;

            case R.id.new_msg_detail:
                IMNotifyManager.canNewMsgShowDetail(this, isChecked, true);
                break;

            case R.id.silent_mode:
                IMNotifyManager.canSilentMode(this, isChecked, true);
                break;

            case R.id.qiushi_notification:
                IMNotifyManager.canShowQiushiNotification(this, isChecked, true);
                break;
            case R.id.qiuyou_circle_notification:
                IMNotifyManager.canShowQiuyouCircleNotification(this, isChecked, true);
                break;
            case R.id.join_group_notification:
                IMNotifyManager.canShowJoinGroupNotification(this, isChecked, true);
                break;
            case R.id.new_fans_notification:
                IMNotifyManager.canNewFansNotify(this, isChecked, true);
                break;
            case R.id.new_msg:
                IMNotifyManager.canShowNewMsgNotification(this, isChecked, true);
                break;
            case R.id.qiushi_smile_number_list:
                IMNotifyManager.canShowQiushiSmile(this, isChecked, true);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The cloud upload happens only when the screen stops and a user is logged in; for a
        // logged-out user, changes reach only the IMNotifyManager setters called in
        // onCheckedChanged.
        if(isLogin()) {
            IMNotifyManager.saveSettingToCloud();
        }
    }
}
