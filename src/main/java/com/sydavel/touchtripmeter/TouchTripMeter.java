package com.sydavel.touchtripmeter;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Touch Meter MIDlet class. Handles the application startup and holds information available to the application.
 */
public class TouchTripMeter extends MIDlet {
	// Global information needed by components
	private Display display;		// The Display, for accessing this device
	/**
	 * Kept so the constructor can start the canvas thread, which does all drawing and click
	 * handling.
	 */
	private MeterCanvas canvas;	// The Canvas, for accessing this with threads
	
	// Information needed by the MeterCanvas
	private int pointerX = 0;					// X coordinate of pointer click
	private int pointerY = 0;					// Y coordinate of pointer click
	/**
	 * Set by the event thread in setPointer and cleared by the canvas thread, both holding this
	 * MIDlet's lock. Only the latest click is kept, so a second click before the next poll
	 * replaces the first.
	 */
	private boolean pointerPending = false;		// Whether pointer is waiting for redraw/processing
	
	// Information needed by LocationFinder and made visible for other purposes
	private javax.microedition.location.LocationProvider locationProvider = null;
	
	// Information filled by LocationFinder and TripTracker, and displayed by MeterCanvas
	private int state = 0;
	private String timeText = "0";
	private String tripText = "0";
	private String speedText = "0";
	
	//Constructor
	public TouchTripMeter() {
		// All startup happens here because startApp is empty, so the canvas and its thread are
		// created once per instance.
		display = Display.getDisplay(this);
		canvas = new MeterCanvas(this);
		
		display.setCurrent(canvas);
		
		// Start tracking clicks
		canvas.startThread();
	}

	
	// Methods required by MIDlet (all trivial methods or enforced behavior of MIDlet)

	/**
	 * Ends application.
	 */
	protected void destroyApp(boolean unconditional) {
		// No cleanup is done before exiting.
		notifyDestroyed();
	}

	/**
	 * Stub, per requirements of MIDlet class.
	 */
	protected void pauseApp() {	}

	/**
	 * Stub, per requirements of MIDlet.
	 */
	protected void startApp() {	}

	
	// Methods required by MeterCanvas

	/**
	 * Called by MeterCanvas.pointerPressed() to indicate that a pointer click happened.
	 * @param	newX	X-coordinate of the click.
	 * @param	newY	Y-coordinate of the click.
	 */
	public final synchronized void setPointer(int newX, int newY) {
		pointerX = newX;
		pointerY = newY;
		// The flag is set last, after both coordinates are stored.
		pointerPending = true;
	}
	
	/**
	 * Polled to see if a pointer event is pending. If a pointer event happened,
	 * clears it and returns true, otherwise returns false.
	 */
	public final synchronized boolean takePointerPending() {
		// Reading the flag clears it, so each click is handled by at most one poll.
		boolean isPending = pointerPending;
		pointerPending = false;
		return isPending;
	}

	/**
	 * Read X-coordinate associated with pointer click. Clears the X-coordinate before exit.
	 */
	public final int takePointerX() {
		int locX = pointerX;
		pointerX = 0;
		return locX;
	}

	/**
	 * Read Y-coordinate associated with pointer click. Clears the Y-coordinate before exit.
	 */
	public final int takePointerY() {
		int locY = pointerY;
		pointerY = 0;
		return locY;
	}

	
	// Methods required by LocationFinder
	
	/**
	 * Use this to record a found LocationProvider.
	 * @param	provider	LocationProvider to record.
	 */
	public final void setLocationProvider(javax.microedition.location.LocationProvider provider) {
		// Null until LocationFinder gets a first fix. TripTracker.stopTracking sets it back to null.
		locationProvider = provider;
	}
	
	/**
	 * Used by MeterCanvas to retrieve a previously found and recorded LocationProvider.
	 * @return	previously recorded LocationProvider, or null if none recorded
	 */
	public final javax.microedition.location.LocationProvider getLocationProvider() {
		return locationProvider;
	}

	
	// Methods required by LocationFinder and TripTracker
	
	/**
	 * Records the current GPS status code.
	 * @param	newState		new status code.
	 */
	public final void setState(int newState) {
		state = newState;
	}
	
	/**
	 * Used by MeterCanvas to retrieve the current GPS status code.
	 * @return		current status code.
	 */
	public final int getState() {
		return state;
	}

	/**
	 * Use this to update readings coming from TripTracker.
	 * @param	newTimeText		Time (duration of TripTracker runtime), in format of "xx:xx:xx"
	 * @param	newTripText		Distance (trip), in km
	 * @param	newSpeedText	Average speed, in km/h
	 */
	public final void setReadings(String newTimeText, String newTripText, String newSpeedText) {
		// The three strings are replaced together. Each is a finished display value, not a number.
		timeText = newTimeText;
		tripText = newTripText;
		speedText = newSpeedText;
	}

	/**
	 * Used by MeterCanvas to retrieve readings from TripTracker.
	 * @return	Time (duration of runtime), formatted "xx:xx:xx"
	 */
	public final String getTimeText() {
		return timeText;
	}
	
	/**
	 * Used by MeterCanvas to retrieve readings from TripTracker.
	 * @return	Trip distance, in km
	 */
	public final String getTripText() {
		return tripText;
	}

	/**
	 * Used by MeterCanvas to retrieve readings from TripTracker.
	 * @return	Average speed, in km/h
	 */
	public final String getSpeedText() {
		return speedText;
	}

}
