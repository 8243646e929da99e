/*
 * Keeps one static map from tag to receiver list, guarded by synchronizing on the map. receive
 * appends to the tag's list, and the owner variant also removes that receiver on ON_DESTROY. post
 * hands delivery to a main-thread Handler, which copies the tag's list and calls each receiver
 * with the data. The list is read when the Runnable runs, not when post is called.
 */
package qsbk.app.common.otto;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide event bus by tag. Events reach the receivers on the main thread. A receiver registered with
 * a LifecycleOwner is dropped when the owner is destroyed; one registered without an owner stays.
 */
public class RxBusUtils {
    private static final Map<String, List<RxBusReceiver>> sReceivers = new HashMap<>();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void receive(String tag, RxBusReceiver receiver) {
        synchronized (sReceivers) {
            List<RxBusReceiver> receivers = sReceivers.get(tag);
            if (receivers == null) {
                receivers = new ArrayList<>();
                sReceivers.put(tag, receivers);
            }
            // Duplicates are not checked: registering the same receiver twice makes it receive
            // each event twice.
            receivers.add(receiver);
        }
    }

    public static void receive(Object owner, String tag, RxBusReceiver receiver) {
        receive(tag, receiver);
        if (owner instanceof LifecycleOwner) {
            ((LifecycleOwner) owner).getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    synchronized (sReceivers) {
                        List<RxBusReceiver> receivers = sReceivers.get(tag);
                        // List.remove drops one occurrence, so a receiver registered twice under
                        // this tag stays registered once.
                        if (receivers != null) receivers.remove(receiver);
                    }
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    public static void post(String tag, Object data) {
        sHandler.post(() -> {
            List<RxBusReceiver> receivers;
            synchronized (sReceivers) {
                List<RxBusReceiver> list = sReceivers.get(tag);
                if (list == null) return;
                // The copy lets a receiver register or unregister during delivery without
                // disturbing the loop, and keeps receiver calls outside the lock.
                receivers = new ArrayList<>(list);
            }
            for (RxBusReceiver receiver : receivers) {
                receiver.receive(data);
            }
        });
    }
}
