/*
 * Stand-in for the JSR-179 Location API's Location, which no registry serves (see README).
 * A fix read by LocationProvider; a lost fix has no coordinates and is not valid.
 */
package javax.microedition.location;

public class Location {
	private final Coordinates coordinates;	// null for a lost fix

	protected Location(Coordinates coordinates) {
		this.coordinates = coordinates;
	}

	public boolean isValid() {
		return coordinates != null;
	}

	public Coordinates getQualifiedCoordinates() {
		return coordinates;
	}
}
