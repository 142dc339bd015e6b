/*
 * Runs one Callable or Runnable once on a caller-supplied executor and reports completion to an
 * optional callback. The work is wrapped in the inner RequestFuture, and execute hands that future
 * to the executor. When the future completes, fails or is cancelled, its done hook records any
 * failure cause and calls onFutureDone, which marks the task Finished and runs the subclass's
 * internalNotify. The executors and state can only be changed while the status is Pending, and
 * execute needs the task executor set first.
 */
package com.mitanex.dataabstract;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class RequestTask<TResult, TCallback extends DataRequestCallback> {

	protected Executor fCallbackExecutor;
	protected TCallback fCallback = null;
	protected Throwable fFailure;
	protected FutureTask<TResult> fFuture;
	protected Executor fFutureExecutor;

	protected Object fState;
	/**
	 * Goes from Pending to Started in execute and then to Finished in onFutureDone; the setters
	 * for the executors and the state only accept changes while Pending.
	 */
	protected Status fStatus = Status.Pending;

	protected RequestTask(
		final Runnable runnable,
		final TResult result,
		TCallback callback) {

		this(Executors.callable(runnable, result), callback);
	}

	protected RequestTask(
		final Callable<TResult> callable, TCallback callback ) {

		super();

		fCallback = callback;
		fFuture = new RequestFuture<TResult>(callable);
	}

	private void intSetCallbackExecutor(Executor executor) {

		// Assigning the value already held does nothing, even after start; only a different value
		// is refused once the status has left Pending.
		if( fCallbackExecutor != executor ) {

			// this property cannot be changed once execution has started
			if( fStatus != Status.Pending )
				throw new IllegalStateException(
					"Callback's executor cannot be assigned/changed after execution started");

			fCallbackExecutor = executor;
		}
	}

	private void intSetExecutor( Executor executor ) {

		if( fFutureExecutor != executor ) {
			// this property cannot be changed once execution has started
			if( fStatus != Status.Pending )
				throw new IllegalStateException(
					"Executor cannot be assigned/changed after execution started");
			fFutureExecutor = executor;
		}
	}

	private void intSetState( Object state ) {

		if( fState != state ) {
			// this property cannot be changed once execution has started
			if( fStatus != Status.Pending )
				throw new IllegalStateException(
					"Callback's executor cannot be changed after execution started");
			fState = state;
		}
	}

	public boolean cancel( boolean mayInterruptIfRunning ) {

		return fFuture.cancel(mayInterruptIfRunning);
	}

	/**
	 * Cancelling before execute also runs done, which sets Finished, so a later execute throws
	 * "already finished".
	 */
	public RequestTask<TResult, TCallback> execute() {

		// task state check
		if( fStatus != null ) {
			if( fStatus == Status.Started )
				throw new IllegalStateException("Task has been already started");

			if( fStatus == Status.Finished )
				throw new IllegalStateException("Task has been already finished");
		}

		if( fFutureExecutor == null )
			throw new IllegalStateException(
				"Task executor not set. Use setTaskExecutor()");

		fStatus = Status.Started;

		// run
		fFutureExecutor.execute(fFuture);

		return this;
	}

	/**
	 * Blocks until the future is done; a checked exception from the future, such as an
	 * ExecutionException wrapping the callable's failure, escapes undeclared through rethrow.
	 */
	public TResult get() {

		try {

			return fFuture.get();

		} catch( Throwable e ) {

			throw this.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * A null timeout becomes 0, so if the task is not yet done FutureTask throws TimeoutException
	 * at once.
	 */
	public TResult get( Long timeout, TimeUnit timeUnit )
		throws InterruptedException, ExecutionException, TimeoutException {

		return fFuture.get(timeout == null ? 0 : timeout.longValue(), timeUnit);
	}

	public Executor getCallbackExecutor() {

		return fCallbackExecutor;
	}

	public Executor getExecutor() {

		return fFutureExecutor;
	}

	public Throwable getFailureCause() {

		return fFailure;
	}

	public Object getState() {

		return fState;
	}

	public Status getStatus() {

		return fStatus;
	}

	protected abstract void internalNotify();

	public boolean isCancelled() {

		return fFuture.isCancelled();
	}

	public boolean isFailed() {

		return fFailure != null;
	}

	/**
	 * With a callback executor the notification is queued there; otherwise internalNotify runs on
	 * whichever thread completed or cancelled the future.
	 */
	protected void onFutureDone() {

		fStatus = Status.Finished;

		if( fCallback != null ) {
			if( fCallbackExecutor != null ) {
				fCallbackExecutor.execute(new Runnable() {

					@Override public void run() {

						internalNotify();
					}
				});
			} else
				internalNotify();
		}
	}

	/**
	 * A callback can be assigned only once; a second assignment throws, even when it passes the
	 * same object.
	 */
	protected void setCallback( TCallback callback ) {

		if( fCallback != null ) {
			throw new IllegalStateException(
				"callback has been already assigned to the task" );
		}

		synchronized( this ) {
			fCallback = callback;
		}
	}

	public void setCallbackExecutor( Executor executor ) {

		intSetCallbackExecutor(executor);
	}

	public void setExecutor( Executor executor ) {

		intSetExecutor( executor );
	}

	void setFailureCause( Throwable e ) {

		fFailure = e;
	}

	public void setState( Object state ) {

		intSetState( state );
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {

		throw (T)thrown;
	}

	class RequestFuture<TFutureResult>
		extends FutureTask<TFutureResult> {

		private RequestTask<TResult, TCallback> fParentTask;

		RequestFuture( Callable<TFutureResult> callable ) {

			super(callable);
			fParentTask = RequestTask.this;
		}

		/**
		 * FutureTask calls this after normal completion, failure or cancel, so get does not block
		 * here; get is skipped for a cancelled task because it would throw CancellationException.
		 */
		@Override protected void done() {

			try {
				if( !isCancelled() )
					get();
			} catch( ExecutionException e ) {
				fParentTask.setFailureCause(e.getCause());
			} catch( Throwable e ) {
				throw new RuntimeException(
					"An error occured while executing task", e);
			}

			fParentTask.onFutureDone();
		}
	}

}
