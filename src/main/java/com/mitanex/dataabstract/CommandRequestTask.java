package com.mitanex.dataabstract;

import java.util.concurrent.Callable;

/**
 * CommandRequestTask represents data request task ready for execution. 
 * <para>Use this class when you are going to execute request in background.</para>
 */
public class CommandRequestTask extends RequestTask<RemoteDataAdapter.RemoteCommandResult, CommandRequestTask.Callback> {
    /**
     * Callback, which is notified when the task completes.
     *
     * @see CommandRequestTask
     */
    public interface Callback extends DataRequestCallback {
        /**
         * Notification about completion of task.
         *
         * @param task  Completed task.
         * @param state Current state of task.
         */

        void completed(CommandRequestTask task, Object state);
    }

    /**
     * Intitializes and builds task to execute
     *
     * @param operation Operation that should be executed in background.
     * @param cb        Callback notifications and results of operation.
     * @see Callback
     */
    protected CommandRequestTask(Callable<RemoteDataAdapter.RemoteCommandResult> operation, CommandRequestTask.Callback cb) {
        // The callback may be null; in that case internalNotify skips notification.
        super(operation, cb);
    }

    /**
     * Gets the result of request.
     * 
     * @return the result of request
     */
    public RemoteDataAdapter.RemoteCommandResult getCommandResult() {
        return get();
    }

    @Override
	protected void internalNotify() {
        // The callback receives both the task itself and its state object, so it can read
        // getCommandResult from the task.
        if(fCallback != null)
        	fCallback.completed(this, getState());
    }
}
