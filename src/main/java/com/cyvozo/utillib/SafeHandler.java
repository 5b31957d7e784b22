/*
 * Runs posted Runnables on a Handler while the message queue holds them only weakly. Each post
 * creates a node that holds the Runnable strongly and is linked into a list hanging off the
 * sentinel callbacks. The Handler gets only the node's WeakRunnable, which holds weak references
 * to both. A pending task therefore stays alive exactly as long as this SafeHandler is reachable.
 * If the SafeHandler is dropped, the queued message runs nothing. One shared lock guards every
 * link change.
 */
package com.cyvozo.utillib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 用弱引用包装任务的Handler，避免消息队列中的任务造成内存泄漏
 */
public class SafeHandler {

    /**
     * Must be reentrant, because findAndUnlink holds it while it calls unlink, which locks it
     * again.
     */
    private Lock lock = new ReentrantLock();
    private final Handler.Callback callback;
    private final CallbackHandler handler;
    @VisibleForTesting
    final RunnableNode callbacks = new RunnableNode(lock, null);

    public SafeHandler() {
        this.callback = null;
        // Handler's no-argument constructor binds to the current thread's Looper. On a thread
        // without one, it throws.
        handler = new CallbackHandler();
    }

    public SafeHandler(@NonNull Looper looper) {
        this.callback = null;
        handler = new CallbackHandler(looper);
    }

    public final boolean post(@NonNull Runnable r) {
        return handler.post(wrapRunnable(r));
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(wrapRunnable(r), delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        // Every pending post of r is removed, as Handler.removeCallbacks does.
        WeakRunnable stored;
        // Each match is unlinked and its own WeakRunnable is removed, because the Handler matches
        // callbacks by identity. The loop ends when no node for r remains.
        while ((stored = callbacks.findAndUnlink(r)) != null) {
            handler.removeCallbacks(stored);
        }
    }

    private WeakRunnable wrapRunnable(@NonNull Runnable r) {
        if (r == null) {
            throw new NullPointerException("Runnable can't be null");
        }

        RunnableNode node = new RunnableNode(lock, r);
        // Linking the node to the sentinel is what keeps r strongly reachable while the message
        // waits in the queue.
        callbacks.insertAfter(node);
        return node.weakTask;
    }

    /**
     * doubly-linked-list 双向链表节点
     */
    static class RunnableNode {

        @NonNull
        Lock lock;
        @Nullable
        RunnableNode prev;
        @Nullable
        RunnableNode next;
        @NonNull
        final Runnable runnable;
        @NonNull
        final WeakRunnable weakTask;

        RunnableNode(@NonNull Lock lock, @NonNull Runnable r) {
            this.runnable = r;
            this.lock = lock;
            // The wrapper refers weakly to both the task and its node, so the queued message pins
            // neither of them.
            weakTask = new WeakRunnable(new WeakReference<>(runnable), new WeakReference<>(this));
        }

        public WeakRunnable unlink() {
            lock.lock();
            try {
                if (prev != null) {
                    prev.next = this.next;
                }
                if (next != null) {
                    next.prev = this.prev;
                }
                prev = null;
                next = null;
            } finally {
                lock.unlock();
            }
            return weakTask;
        }

        public void insertAfter(@NonNull RunnableNode candidate) {
            lock.lock();
            try {
                if (this.next != null) {
                    this.next.prev = candidate;
                }
                candidate.next = this.next;
                this.next = candidate;
                candidate.prev = this;
            } finally {
                lock.unlock();
            }
        }

        //find and unlink may be less efficient but leak free solution.
        @Nullable
        public WeakRunnable findAndUnlink(Runnable r) {
            lock.lock();
            try {
                for (RunnableNode curNode = next; curNode != null; curNode = curNode.next) {
                    if (curNode.runnable == r) {
                        // unlink acquires the lock already held here, which the reentrant lock
                        // allows.
                        return curNode.unlink();
                    }
                }
            } finally {
                lock.unlock();
            }
            return null;
        }
    }

    static class WeakRunnable implements Runnable {

        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<RunnableNode> nodeRef;

        WeakRunnable(WeakReference<Runnable> runnableRef, WeakReference<RunnableNode> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            Runnable delegateCallback = runnableRef.get();
            RunnableNode curNode = nodeRef.get();
            // The node is unlinked before the task runs, so a removeCallbacks made during or after
            // the run finds nothing for it. If the task has been collected, nothing runs.
            if (curNode != null) {
                curNode.unlink();
            }
            if (delegateCallback != null) {
                delegateCallback.run();
            }
        }
    }

    /**
     * Posted Runnables go through Handler's own dispatch, not through handleMessage. callbackRef
     * is null in both constructors.
     */
    private static class CallbackHandler extends Handler {

        private final WeakReference<Callback> callbackRef;

        CallbackHandler() {
            super();
            callbackRef = null;
        }

        CallbackHandler(Looper looper) {
            super(looper);
            callbackRef = null;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (callbackRef != null) {
                Callback callback = callbackRef.get();
                if (callback != null) {
                    callback.handleMessage(msg);
                }
            }
        }
    }
}
