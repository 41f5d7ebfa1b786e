/*
 * Callers must keep their own strong reference to the target; once it is collected, messages are
 * dropped without notice.
 */
package com.dorsario.lock.tslui.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that passes each message on to its target. The target is held weakly, so a
 * message still queued does not keep a finished screen or view alive.
 */
public class CommonHandler extends Handler {

    public interface MessageHandler {
        void handleMessage(Message msg);
    }

    private final WeakReference<MessageHandler> mTarget;

    public CommonHandler(MessageHandler target) {
        // Bound to the main looper, so handleMessage runs on the main thread whichever thread
        // creates the handler or posts to it.
        super(Looper.getMainLooper());
        mTarget = new WeakReference<MessageHandler>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageHandler target = mTarget.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}
