package com.sydavel.touchtripmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Runs each job of the meter on MicroEmulator's headless 360x640 device, tapping where a user taps.
 */
public class TouchTripMeterTest {
	private static final int BUTTON_X = 180, BUTTON_Y = 320;	// Locate, Start and Stop
	private static boolean emulatorStarted = false;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private TouchTripMeter midlet;
	private MeterCanvas canvas;

	/**
	 * Starts the MIDlet as the emulator's launcher does. The launcher, or the MIDlet before, stays
	 * the current MIDlet while the canvas thread loads the images, and its class loader sees them.
	 */
	@Before
	public void startMidlet() throws InterruptedException {
		if (!emulatorStarted) {
			Headless.main(new String[] {"--resizableDevice", "360", "640"});
			emulatorStarted = true;
		}
		System.clearProperty("gps.track");
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		try {
			midlet = new TouchTripMeter();
			MIDletBridge.getMIDletAccess(midlet).startApp();
		} catch (Exception e) {
			throw new AssertionError(e);
		} finally {
			MIDletBridge.setThreadMIDletContext(null);
		}
		Display display = Display.getDisplay(midlet);	// shows the canvas on the event thread
		for (int i = 0; i < 50 && display.getCurrent() == null; i++) Thread.sleep(100);
		canvas = (MeterCanvas) display.getCurrent();
	}

	private void useTrack(String... fixes) throws IOException {
		File track = folder.newFile();
		FileWriter writer = new FileWriter(track);
		for (String fix : fixes) writer.write(fix + "\n");
		writer.close();
		System.setProperty("gps.track", track.getPath());
	}

	/** Taps and gives the canvas, which polls every 250 ms, time to take the tap. */
	private void tap(int x, int y) throws InterruptedException {
		canvas.pointerPressed(x, y);
		Thread.sleep(500);
	}

	private void waitForState(int state) throws InterruptedException {
		for (int i = 0; i < 100 && midlet.getState() != state; i++) Thread.sleep(100);
		assertEquals(state, midlet.getState());
	}

	private void waitForTime(String timeText, int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10 && !midlet.getTimeText().equals(timeText); i++) Thread.sleep(100);
		assertEquals(timeText, midlet.getTimeText());
	}

	private boolean destroyed() {
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	private void locateAndStart() throws InterruptedException {
		tap(BUTTON_X, BUTTON_Y);
		waitForState(3);
		Thread.sleep(300);	// the Start button shows on the canvas's next pass
		tap(BUTTON_X, BUTTON_Y);
		waitForState(4);
	}

	@Test
	public void startScreenLoadsItsImagesAndShowsNoReadings() throws InterruptedException {
		Thread.sleep(1000);
		assertFalse(destroyed());
		assertEquals(360, canvas.getWidth());
		assertEquals(640, canvas.getHeight());
		assertEquals(0, midlet.getState());
		assertEquals("0", midlet.getTimeText());
		assertEquals("0", midlet.getTripText());
		assertEquals("0", midlet.getSpeedText());
	}

	@Test
	public void locateReportsNoGpsThenFindsAFix() throws Exception {
		tap(BUTTON_X, BUTTON_Y);
		waitForState(2);
		Thread.sleep(3500);	// the Locate button returns after 3 s

		useTrack("lost", "50.0 14.0 200");
		tap(BUTTON_X, BUTTON_Y);
		waitForState(1);	// the receiver takes a second a line
		waitForState(3);
		assertTrue(midlet.getLocationProvider() != null);
	}

	@Test
	public void startTracksTimeDistanceAndSpeed() throws Exception {
		useTrack("50.0 14.0 200", "50.0 14.0 200", "50.0005 14.0 200");
		locateAndStart();
		waitForTime("00:00:01", 3);
		waitForTime("00:00:02", 3);
		// The next fix comes with the provider's second update, 30 s after Start.
		for (int i = 0; i < 350 && midlet.getTripText().equals("0.0"); i++) Thread.sleep(100);
		assertEquals("0.05", midlet.getTripText());
		assertTrue(Float.parseFloat(midlet.getSpeedText()) > 0);
	}

	@Test
	public void stopEndsTheTripAndLocateStartsAnew() throws Exception {
		useTrack("50.0 14.0 200", "50.0 14.0 200");
		locateAndStart();
		waitForTime("00:00:01", 3);
		tap(BUTTON_X, BUTTON_Y);
		waitForState(5);
		String timeText = midlet.getTimeText();
		Thread.sleep(3500);
		assertEquals(timeText, midlet.getTimeText());

		locateAndStart();
		waitForTime("00:00:00", 2);
	}

	@Test
	public void quitMenuNoKeepsTheAppAndYesEndsIt() throws Exception {
		useTrack("50.0 14.0 200");
		tap(30, 610);
		tap(100, 488);
		tap(BUTTON_X, BUTTON_Y);	// reaches the button once the menu is closed
		waitForState(3);
		assertFalse(destroyed());
		tap(30, 610);
		tap(260, 488);
		assertTrue(destroyed());
	}

	@Test
	public void quitMenuOpensFromTheWholeExitIconOnANarrowScreen() throws Exception {
		J2SEDeviceDisplay deviceDisplay = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		Rectangle full = deviceDisplay.getDisplayRectangle(), paintable = deviceDisplay.getDisplayPaintable();
		deviceDisplay.setDisplayRectangle(new Rectangle(0, 0, 240, 320));
		deviceDisplay.setDisplayPaintable(new Rectangle(0, 0, 240, 320));
		try {
			startMidlet();
			tap(40, 300);	// the exit icon, at an x that the 200-wide button also spans
			tap(200, 230);	// Yes
			assertTrue(destroyed());
		} finally {
			deviceDisplay.setDisplayRectangle(full);
			deviceDisplay.setDisplayPaintable(paintable);
		}
	}

	@Test
	public void infoScreenClosesOnTheNextTap() throws InterruptedException {
		tap(330, 610);
		tap(BUTTON_X, BUTTON_Y);	// closes the info screen only
		assertEquals(0, midlet.getState());
		tap(BUTTON_X, BUTTON_Y);
		waitForState(2);
	}

	private static Location fix(double latitude) {
		return new Location(new Coordinates(latitude, 14.0, 200)) {};
	}

	@Test
	public void trackerCountsSegmentsOf30mAndIgnoresLostFixes() throws Exception {
		useTrack("50.0 14.0 200");
		TripTracker tracker = new TripTracker(midlet, LocationProvider.getInstance(null));
		tracker.start();
		waitForState(4);
		tracker.locationUpdated(null, fix(50.0));
		tracker.locationUpdated(null, fix(50.0002));	// 22 m: not counted, the start point stays
		tracker.locationUpdated(null, fix(50.0004));	// 44 m from the start point: counted
		tracker.locationUpdated(null, new Location(null) {});	// a lost fix
		tracker.locationUpdated(null, fix(50.0002));	// 22 m back: not counted
		tracker.locationUpdated(null, fix(50.0115));
		Thread.sleep(1200);
		tracker.stopTracking();
		tracker.join();

		float metres = fix(50.0).getQualifiedCoordinates().distance(fix(50.0115).getQualifiedCoordinates());
		assertEquals("1.27", midlet.getTripText());	// 1279 m, truncated
		String[] time = midlet.getTimeText().split(":");
		assertEquals(3, time.length);
		int seconds = Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60 + Integer.parseInt(time[2]);
		float exact = metres / seconds * 3.6f;
		float shown = Float.parseFloat(midlet.getSpeedText());
		assertTrue(shown + " km/h for " + exact, shown <= exact && shown > exact - 0.1f);
	}
}
