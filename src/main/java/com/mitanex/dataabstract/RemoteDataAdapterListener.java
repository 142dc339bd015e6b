/*
 * Listener for two remote adapter events: a login that is needed and an update that failed.
 */
package com.mitanex.dataabstract;

import java.util.EventListener;

public interface RemoteDataAdapterListener extends EventListener {

		public abstract void loginNeeded(LoginNeededEvent loginNeededEvent); 
		public abstract void updateFailure(UpdateFailureEvent updateFailureEvent);

}
