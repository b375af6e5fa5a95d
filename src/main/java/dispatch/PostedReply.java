package dispatch;

import app.platform.channel.VaultException;

import helpers.CollectionsUtil;

import reply.MethodResult;

/**
 * Posted to the main thread: kind 1 answers the callback with a task's result, or with the error
 * that its failure names.
 */
public final class PostedReply implements Runnable {
    public final int kind;
    public final Object reply;
    public final MethodResult callback;

    public PostedReply(int kind, Object reply, MethodResult callback) {
        this.kind = kind;
        this.reply = reply;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (reply instanceof CollectionsUtil.Failure) {
            Throwable e = ((CollectionsUtil.Failure) reply).exception;
            String code = e instanceof VaultException ? ((VaultException) e).message : e.getClass().getSimpleName();
            callback.error(code, e.getMessage(), null);
        } else {
            callback.success(reply);
        }
    }
}
