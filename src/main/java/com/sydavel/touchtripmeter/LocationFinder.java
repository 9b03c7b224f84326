package com.sydavel.touchtripmeter;

/**
 * Finds available LocationProvider and informs TouchTripMeter so that MeterCanvas
 * shows when data recording is possible. Note that this makes no judgment as to whether
 * the location found is accurate enough or filter out bad data. It only facilitates a lookup.
 */
final class LocationFinder extends Thread {
	private TouchTripMeter meter;

	/**
	 * Creates a finder that reports its results to the given meter.
	 * @param	parent	the meter's parent class, used for sending status updates back to calling app.
	 */
	public LocationFinder(TouchTripMeter parent) {
		meter = parent;
	}

	/**
	 * Looks for a LocationProvider and waits for a first location from it.
	 */
	public final void run() {
		// SecurityException is caught before the general Exception, so refused access reports -1
		// rather than -2.
		try{
			javax.microedition.location.Criteria criteria = new javax.microedition.location.Criteria();
		      // Asks for 50 m accuracy both ways. Altitude, speed and address are not needed.
		      criteria.setHorizontalAccuracy(50);
		      criteria.setVerticalAccuracy(50);
		      criteria.setCostAllowed(true);
		      criteria.setAltitudeRequired(false);
		      criteria.setSpeedAndCourseRequired(false);
		      criteria.setAddressInfoRequired(false);
		      criteria.setPreferredPowerConsumption(javax.microedition.location.Criteria.NO_REQUIREMENT);
      
		      // Returns null if no provider meets the criteria. The getLocation call then throws,
		      // and the general catch reports -2.
		      javax.microedition.location.LocationProvider provider = javax.microedition.location.LocationProvider.getInstance(criteria);
		      
		      // Try for location lock
		      meter.setState(1);	// waiting for GPS
		      // Blocks for up to 300 seconds. A timeout throws and ends in state -2.
		      provider.getLocation(300);

		      // getLocation only returns once a location was found, so record the provider
		      meter.setLocationProvider(provider);

		      meter.setState(3);	// GPS found
		} catch(SecurityException e) {
			meter.setState(-1);	// no GPS access
		} catch (Exception e) {
			meter.setState(-2);	// locating failed
		}
	}
}
