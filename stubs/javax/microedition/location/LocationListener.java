/*
 * Stand-in for the JSR-179 Location API's LocationListener, which no registry serves (see README).
 */
package javax.microedition.location;

public interface LocationListener {
	void locationUpdated(LocationProvider provider, Location location);

	void providerStateChanged(LocationProvider provider, int newState);
}
