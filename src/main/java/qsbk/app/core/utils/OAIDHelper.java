/*
 * Gets a device OAID through MdidSdkHelper and hands its MD5 to a listener, unless a value saved
 * in preferences under LOCAL_OAID is already held. The constructor loads that saved value;
 * setLocalOAID and getLocalOAID let callers update or read it. initOAID does not store the hashed
 * id itself.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * OAID 数字身份标识
 */
public class OAIDHelper {
    private String mLocalOAID;

    /**
     * Volatile so the double-checked locking in instance() publishes a fully built object to other
     * threads.
     */
    private volatile static OAIDHelper mInstance;

    public static final String LOCAL_OAID = "_local_oaid_";

    public static OAIDHelper instance() {
        if (mInstance == null) {
            synchronized (OAIDHelper.class) {
                if (mInstance == null) {
                    mInstance = new OAIDHelper();
                }
            }
        }
        return mInstance;
    }

    public OAIDHelper() {
        String oaid = PreferenceUtils.instance().getString(LOCAL_OAID, "");
        if (!TextUtils.isEmpty(oaid)) {
            mLocalOAID = oaid;
        }
    }

    public interface AppIdsUpdater {
        void OnIdValid(String oaid);
    }


    // Error codes returned by MdidSdkHelper.InitSdk
    private void getDeviceIds(Context context, IIdentifierListener iIdentifierListener) {
        // Each known error code is logged under its name at debug level; any other return value,
        // including success, logs nothing.
        int errCode = initSdk(context, iIdentifierListener);
        if (errCode == 1008612) {
            Log.d(getClass().getSimpleName(), "err msg: INIT_ERROR_DEVICE_NOSUPPORT");
        } else if (errCode == 1008613) {
            Log.d(getClass().getSimpleName(), "err msg: INIT_ERROR_LOAD_CONFIGFILE");
        } else if (errCode == 1008611) {
            Log.d(getClass().getSimpleName(), "err msg: INIT_ERROR_MANUFACTURER_NOSUPPORT");
        } else if (errCode == 1008614) {
            Log.d(getClass().getSimpleName(), "err msg: INIT_ERROR_RESULT_DELAY");
        } else if (errCode == 1008615) {
            Log.d(getClass().getSimpleName(), "err msg: INIT_HELPER_CALL_ERROR");
        }
    }

    private int initSdk(Context context, IIdentifierListener iIdentifierListener) {
        return MdidSdkHelper.InitSdk(context, true, iIdentifierListener);
    }

    public void setLocalOAID(String oaid) {
        mLocalOAID = oaid;
    }

    public String getLocalOAID() {
        return mLocalOAID;
    }

    public void initOAID(Context context, final AppIdsUpdater listener) {

        // Any non-empty saved id skips the SDK entirely, so the listener is not called in that
        // case.
        if (!TextUtils.isEmpty(mLocalOAID)) {//本地有数据了
            return;
        }

        getDeviceIds(context, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                // The listener fires only when the supplier exists, reports support and gives a
                // non-empty OAID; all other outcomes end silently.
                if (idSupplier == null) {
                    return;
                }

                if (!isSupport) {
                    return;
                }
                String oaid = idSupplier.getOAID();
                if (!TextUtils.isEmpty(oaid)) {
                    if (listener != null) {
                        listener.OnIdValid(Md5Utils.encryptMD5(oaid));
                    }
                }
            }
        });
    }
}
