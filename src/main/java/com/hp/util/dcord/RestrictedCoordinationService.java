package com.hp.util.dcord;

import com.hp.api.Stoppable;
import com.hp.util.observer.Observable;

/**
 * A {@link RestrictedCoordinationService} defines functionality for the coordination service that is orthogonal to it's
 * actual functionality and more used as a management of it.
 * 
 */
public interface RestrictedCoordinationService extends Stoppable, Observable<LifeCycleListener>
{
	// No additional members
}
