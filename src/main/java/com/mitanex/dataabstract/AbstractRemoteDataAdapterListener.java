package com.mitanex.dataabstract;

/**
 * Base class for {@link RemoteDataAdapterListener}
 * <para>Derive from this class when you need to override some of RemoteDataAdapterListener methods only.</para>
 */
public abstract class AbstractRemoteDataAdapterListener implements RemoteDataAdapterListener {
	/**
	 * Protected constructor of class AbstractRemoteDataAdapterListener
	 */
	protected  AbstractRemoteDataAdapterListener() {
		// Subclasses override only the callbacks they need. Both listener methods below do nothing
		// by default, so an event that is not overridden is ignored.
		super();
	}

	/**
	 * Occurs each time when data request gets login needed error.
	 * <para>Base implementation is empty.</para>
	 *
	 * @param e LoginNeededEvent object, which contains all parameters of login event.
	 */
	@Override
	public void loginNeeded(LoginNeededEvent e) {
	}

	/**
	 * Occurs each time when data update to server fail.
	 * <para>Base implementation is empty.</para>
	 * 
	 * @param e UpdateFailureEvent object, which contains all parameters of failure event.
	 */
	@Override
	public void updateFailure (UpdateFailureEvent e) {
	}
}
