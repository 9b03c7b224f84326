package com.sydavel.touchtripmeter;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Implements the display and related methods for touch trip meter.
 * Processes pointer clicks, drives the Locate/Start/Stop button and the quit and
 * info menus, and shows the status and readings held by TouchTripMeter.
 */
public final class MeterCanvas extends GameCanvas implements Runnable {
	private TouchTripMeter meter;	// meter object for sending info to it
	private boolean ready = false;	// not used
	private int pointerX;			// x-coordinate of pointer event
	private int pointerY;			// y-coordinate of pointer event
	private int buttonX;			// button position x, calculated once button image is loaded
	private int buttonY;			// button position y, calculated once button image is loaded
	private int menuX;				// reusable menu image position x (calculated for each menu image display)
	private int menuY;				// reusable menu image position y (calculated for each menu image display)
	private int stage = 0;			// what the meter is doing: 1 locate, 2 locating, 3 start, 4 starting, 5 trip on, 6 trip ending, -2 locate failed, -10 exiting
	
	private LocationFinder finder = null;	// location finder
	private TripTracker tracker = null;		// trip tracker
	
	private Image exitIcon = null;			// "Exit" icon, bottom left corner
	private Image infoIcon = null;			// "Info" icon, bottom right corner
	
	
	/**
	 * Constructor
	 * @param	parent	the MIDlet that holds the shared state.
	 */
	public MeterCanvas(TouchTripMeter parent) {
		super(true);
		
		meter = parent;
		
		// Set full screen
		this.setFullScreenMode(true);
	}
	
	
	/**
	 * Starts a separate thread that runs this object so that pointer clicks get processed quickly
	 */
	public final void startThread() {
		Thread thread = new Thread(this);
		thread.start();
		return;
	}
  
	/**
	 * Main class thread. Receives pointer clicks and processes them, reads real-time information from
	 * TripTracker and prepares on-screen display.
	 */
	public final void run() {
		Graphics surface = getGraphics();
		Image imgButton = null;
		Image imgMenu = null;
		boolean menuDisplayed = false;
		boolean menuIsQuit = false;
		boolean menuIsInfo = false;
		
		// Centers the 200x60 button image. On a 360-wide screen buttonX is 80. The hit test below
		// uses the same 200x60 box.
		buttonX = (this.getWidth() - 200) / 2;		// center button horizontally
		buttonY = (this.getHeight() - 60) / 2;		// center button vertically
		
	    // Place icons
		try{
			exitIcon = Image.createImage("/exit60x60.png");
		} catch(IOException e) {
			meter.destroyApp(false);
		}
		
		try{
			infoIcon = Image.createImage("/info60x60.png");
		} catch(IOException e) {
			meter.destroyApp(false);
		}		
		
		// Place "Locate" button
		try{
			imgButton = Image.createImage("/locate200x60.png");
			// Stage 1 is reached only if the image loaded. While stage is 0, clicks on the button
			// area do nothing.
			stage = 1;
		} catch(IOException e) {
			meter.destroyApp(false);
		}
		
		
		while(true) {

			// Clicks are polled every 250 ms from the shared fields rather than handled in
			// pointerPressed, so all stage changes happen on this thread. setPointer takes the same
			// lock, so the flag and both coordinates are read from one click.
			boolean pointerPending;
			synchronized (meter) {
				pointerPending = meter.takePointerPending();
				pointerX = meter.takePointerX();
				pointerY = meter.takePointerY();
			}
			if (pointerPending) {
				
				// While a menu is shown, every click goes to the menu and none reach the button or
				// icons.
				if (menuDisplayed) {
					
					if (menuIsQuit) {

						// Hit areas match the 240x80 quit image: the left 80 px are No and the
						// right 80 px are Yes. Clicks elsewhere keep the menu open.
						if ( pointerY >= menuY && pointerY <= menuY+80 ) {

							if( pointerX >= menuX && pointerX <= menuX+80) {
							// "No"...

								menuDisplayed = false;
								menuIsQuit = false;
								imgMenu = null;
							
							} else if( pointerX >= menuX+160 && pointerX <= menuX+240) {
							// "Yes"...
							
								meter.destroyApp(false);
							}
						}
						
					} else if (menuIsInfo) {
						
						// Any click closes the info image.
						menuDisplayed = false;
						menuIsInfo = false;
						imgMenu = null;
					}
					
				// Locate/Start/Stop button hit handling
				} else if (pointerX > buttonX && pointerX < buttonX+200
						&& pointerY > buttonY && pointerY < buttonY + 60) {

					// Bounds are exclusive here, unlike the inclusive menu tests. Stages 2, 4 and
					// 6 ignore button clicks, and the image is cleared so no button shows while
					// work is pending.
					if (stage == 1) {
						imgButton = null;
						stage = 2;
						finder = new LocationFinder(meter);
						finder.start();
					} else if (stage == 3) {
						imgButton = null;
						stage = 4;
						tracker = new TripTracker(meter, meter.getLocationProvider());
						tracker.start();
					} else if (stage == 5) {
						imgButton = null;
						stage = 6;
						// The tracker may already have ended. join waits for its run loop to
						// see the stop flag, which takes up to about one second.
						if (tracker != null && tracker.isAlive()){
							tracker.stopTracking();
							try{
								tracker.join();
								tracker = null;
							} catch (InterruptedException e) {
								// ignore; the tracker reference is kept if the join is interrupted
							}
						}
					}
				
				// Quit menu hit handling
				} else if (pointerX < 60 && pointerY > this.getHeight()-60) {
					
					menuIsQuit = true;
					menuDisplayed = true;
					
					menuX = (this.getWidth() - 240) / 2;		// center quit image horizontally
					// Example: a height of 640 puts the quit image at y = 4 * 560 / 5 = 448.
					menuY = 4 * (this.getHeight() - 80) / 5;	// place quit image 4/5 of the free space down

					try{
						imgMenu = Image.createImage("/quit240x80.png");
						// menuDisplayed == true
					} catch(IOException e) {
						meter.destroyApp(false);
					}
				
				// Info menu hit handling
				} else if (pointerX > this.getWidth()-60 && pointerY > this.getHeight()-60) {
					menuIsInfo = true;
					menuDisplayed = true;

					menuX = (this.getWidth() - 360) / 2;		// center info image horizontally
					// Example: a height of 640 puts the info image at y = 400. A width under 360
					// gives a negative x.
					menuY = this.getHeight() - 240;				// place info image at bottom edge of display vertically
					
					try{
						imgMenu = Image.createImage("/info360x240.png");
						// menuDisplayed == true;
					} catch(IOException e) {
						meter.destroyApp(false);
					}

				}
				
			}
			
			// If waiting for location finder to finish 
			if (stage == 2) {
				
				// isAlive false means LocationFinder.run has returned. A non-null provider means
				// it got a fix.
				if (finder != null && !finder.isAlive()) {
					
					finder = null;
					
					// Examine the results
					if (meter.getLocationProvider() != null) {
						// got ya, good to go
						try{
							imgButton = Image.createImage("/start200x60.png");
							stage = 3;
						} catch(IOException e) {
							meter.destroyApp(false);
						}
					} else {
						// no provider was found
						stage = -2;
					}
					
				}
			
			// If tracker is starting
			} else if (stage == 4) {

				try{
					// Stage 4 lasts one pass: the tracker is already started, so the Stop button
					// shows at once.
					imgButton = Image.createImage("/stop200x60.png");
					stage = 5;
				} catch(IOException e) {
					meter.destroyApp(false);
				}
				
			// If trip is ending, redraw and wait 3 seconds, then show the "Locate" button again
			} else if (stage == 6) {
				// Drawn here so the status is on screen before the 3 s pause, when no other redraw
				// happens.
				drawScreen(surface, imgButton, imgMenu);
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					// ignore
				}
				// Drops any click made during the pause so it cannot hit the new Locate button.
				meter.takePointerPending();
				
				try{
					imgButton = Image.createImage("/locate200x60.png");
					stage = 1;
				} catch(IOException e) {
					meter.destroyApp(false);
				}

			// Shut down after displaying error screen
			} else if (stage == -10) {
				// Keeps the exit message visible for 5 s before ending.
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					meter.destroyApp(false);
				}
				meter.destroyApp(true);
			}		
			
			// Redraw the screen on every pass
			drawScreen(surface, imgButton, imgMenu);
			
			try{
				Thread.sleep(250);
			} catch (InterruptedException e) {	}
		}
	}
  
	private void drawScreen(Graphics screen, Image imgButton, Image imgMenu) {
		// Blank screen
		screen.setColor(0xFFFFFF);
		screen.fillRect(0, 0, this.getWidth(), this.getHeight());

		// Draw status (and background) and current time
		screen.setColor(0x6DB5E3);
		screen.fillRect(0, 0, 180, 25);
	    screen.drawImage(exitIcon, 0, this.getHeight()-60, 0);
	    screen.drawImage(infoIcon, this.getWidth()-60, this.getHeight()-60, 0);

		if (imgButton != null) {
			screen.drawImage(imgButton, buttonX, buttonY, 0);
		}

		if (imgMenu != null ) {
			screen.drawImage(imgMenu, menuX, menuY, 0);
		}
		
		// Display status; reset the button if GPS failed, exit if GPS access was refused
		String statusText = " ";

		// This switch also drives the stages: GPS state -1 moves to stage -10 (exit), and -2 moves
		// to stage 6 so Locate shows again.
		switch (meter.getState()) {
			case -1: {
				statusText = "Allow GPS, exiting";
				stage = -10;
				break;
			}
			case 1: {
				statusText = "Waiting GPS";
				break;
			}
			case 2: {
				statusText = "No GPS, try again";
				break;
			}
			case 3: {
				statusText = "GPS found";
				break;
			}
			case 4: {
				statusText = "GPS on";
				break;
			}
			case 5: {
				statusText = "GPS off";
				break;
			}
			case -2: {	// locating failed, return to the "Locate" button
				statusText = "No GPS, try again";
				stage = 6;
				// Replaces state -2 so stage 6 is entered only once for this failure.
				meter.setState(2);
				break;
			}
		}

		screen.setColor(0x000000);
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		screen.setFont(font);
		screen.drawString(statusText, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		screen.setFont(font);
		Date now =  new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		screen.drawString(new StringBuffer()
							.append(padTwoDigits(cal.get(Calendar.HOUR_OF_DAY)))
						 	.append(":")
						 	.append(padTwoDigits(cal.get(Calendar.MINUTE)))
						 	.append(":")
						 	.append(padTwoDigits(cal.get(Calendar.SECOND)))
						 	.toString(), 
						 	this.getWidth(), 0, Graphics.TOP | Graphics.RIGHT);

		// Display trip info
		screen.drawString((new StringBuffer("Time: ")).append(meter.getTimeText()).toString(), 20, 30, Graphics.TOP | Graphics.LEFT);
		screen.drawString((new StringBuffer("Trip: ")).append(meter.getTripText()).append(" km").toString(), 20, 60, Graphics.TOP | Graphics.LEFT);
		screen.drawString((new StringBuffer("Speed: ")).append(meter.getSpeedText()).append(" km/h (average)").toString(), 20, 90, Graphics.TOP | Graphics.LEFT);

		flushGraphics();
	}
  
	/**
	 * Takes pointer clicks directed at this UI element and directs them to TouchTripMeter
	 */
	protected final void pointerPressed(int x, int y) {
		// Runs on the event thread and only stores the click for run to pick up.
		meter.setPointer(x, y);
	}


	/**
	 * Ensure that copy is at least two digits long.
	 * @param	numberIn	some number
	 * @return	String of two digit representation of numberIn
	 */
	private static String padTwoDigits(int numberIn) {
		// Values under 10 get one leading zero, so 5 gives "05". The calendar fields passed here
		// are never negative.
		String numberOut = Integer.toString(numberIn);
		if (numberIn < 10)
			return (new StringBuffer("0")).append(numberOut).toString();
		else 
			return numberOut;
	}
}
