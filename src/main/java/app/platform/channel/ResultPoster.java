/*
 * Connects a background task to a method result: run() executes on an executor, as the vault calls
 * use it, and wraps the outcome in a PostedReply instead of calling the MethodResult directly.
 */
package app.platform.channel;

import channels.ChannelContext;

import dispatch.PostedReply;

import functions.Task;

import reply.MethodResult;

import helpers.CollectionsUtil;

/**
 * Runs a task and posts its result, or the failure it threw, to the
 * channel's handler.
 */
public final class ResultPoster implements Runnable {
    public final Task task;
    public final ChannelContext holder;
    public final MethodResult callback;

    public ResultPoster(Task task, ChannelContext holder, MethodResult callback) {
        this.task = task;
        this.holder = holder;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Object reply;
        try {
            reply = task.call();
        } catch (Exception e) {
            // An Exception from the task, including a VaultException, becomes a wrapped error
            // value so that a failing task still posts a reply.
            reply = CollectionsUtil.wrapError(e);
        }
        holder.handler.post(new PostedReply(1, reply, callback));
    }
}
