/*
 * Stand-in for the JSR-179 Location API's Criteria, which no registry serves (see README).
 * Only the members TouchTripMeter calls. The one GPS receiver here meets any criteria,
 * so the setters keep nothing.
 */
package javax.microedition.location;

public class Criteria {
	public static final int NO_REQUIREMENT = 0;

	public void setHorizontalAccuracy(int accuracy) { }

	public void setVerticalAccuracy(int accuracy) { }

	public void setCostAllowed(boolean costAllowed) { }

	public void setAltitudeRequired(boolean altitudeRequired) { }

	public void setSpeedAndCourseRequired(boolean speedAndCourseRequired) { }

	public void setAddressInfoRequired(boolean addressInfoRequired) { }

	public void setPreferredPowerConsumption(int level) { }
}
