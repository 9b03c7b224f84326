/*
 * Stand-in for the JSR-179 Location API's Coordinates, which no registry serves (see README).
 * Only the members TouchTripMeter calls; the distance comes from GeographicLib.
 */
package javax.microedition.location;

import net.sf.geographiclib.Geodesic;
import net.sf.geographiclib.GeodesicMask;

public class Coordinates {
	private double latitude;	// degrees
	private double longitude;	// degrees
	private float altitude;		// metres

	public Coordinates(double latitude, double longitude, float altitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getAltitude() {
		return altitude;
	}

	public void setAltitude(float altitude) {
		this.altitude = altitude;
	}

	/**
	 * Geodesic distance on the WGS84 ellipsoid to the given point.
	 * @return	distance in metres
	 */
	public float distance(Coordinates to) {
		return (float) Geodesic.WGS84.Inverse(latitude, longitude, to.latitude, to.longitude,
				GeodesicMask.DISTANCE).s12;
	}
}
