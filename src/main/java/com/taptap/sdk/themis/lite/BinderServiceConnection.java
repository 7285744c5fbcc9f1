/*
 * Passes the binder from a service connection into a shared one-slot queue for readers elsewhere
 * to take. Each connect callback starts a short-lived single-thread executor that replaces any
 * queued binder with the new one. Disconnects do nothing, so an old binder can stay queued.
 */
package com.taptap.sdk.themis.lite;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public final class BinderServiceConnection implements ServiceConnection
{
    /**
     * A capacity of 1 means the queue holds at most one binder, the latest one offered.
     */
    public static final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new BinderOfferTask(binder));
        // Its thread ends once the offer has run.
        executor.shutdown();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
    }

    public static final class BinderOfferTask implements Runnable
    {
        public final IBinder binder;

        public BinderOfferTask(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public final void run() {
            try {
                // Clearing first frees the single slot so put does not block; if another producer
                // fills it in between, put waits until space opens.
                if(!binderQueue.isEmpty()) {
                    binderQueue.clear();
                }

                binderQueue.put(binder);
            } catch (InterruptedException e) {
                LogUtil.info(ObfuscatedStringResolver.resolve("") + e.toString());
            }
        }
    }
}
