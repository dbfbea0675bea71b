/*
 * rxtx's port configuration window with this project's gnu/io/Configure$3 behind its "1-N"
 * buttons: a click on one toggles the first N port checkboxes. Needs a display (xvfb-run).
 */
package gnu.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.Arrays;

import org.junit.Test;

public class ConfigureTest {

	@Test
	public void oneToNButtonsToggleTheFirstNPortCheckboxes() throws Exception {
		// Constructing Configure opens its window; the frame is then looked up by exact title
		// among all frames, and get() throws NoSuchElementException if no such window appeared.
		Configure configure = new Configure();
		Frame window = Arrays.stream(Frame.getFrames())
				.filter(f -> "Configure gnu.io.rxtx.properties".equals(f.getTitle())).findFirst().get();
		try {
			Button oneToFour = button(window, "1-4");
			// The click must reach a listener whose class was loaded from a directory whose path
			// ends in /classes/, not from a jar, so the test fails when another copy of the class
			// is on the class path.
			assertTrue(oneToFour.getActionListeners()[0].getClass().getProtectionDomain()
					.getCodeSource().getLocation().getPath().endsWith("/classes/"));
			Robot robot = new Robot();
			click(robot, oneToFour);
			// After 1-4 the first four boxes are on and the fifth is still off; waitFor(true)
			// waits until box 0 turns on.
			assertArrayEquals(new boolean[] {true, true, true, true, false}, waitFor(configure, true));
			click(robot, button(window, "1-8"));
			// 1-8 toggles boxes 1 to 8, so boxes 1 to 4 go from on to off and box 5 from off to
			// on.
			assertArrayEquals(new boolean[] {false, false, false, false, true}, waitFor(configure, false));
		} finally {
			// The window is disposed even when an assertion fails.
			window.dispose();
		}
	}

	private static Button button(Container in, String label) {
		for (Component c : in.getComponents()) {
			// Searches depth first through nested containers and returns the first button with
			// that label, or null.
			Button found = c instanceof Button && label.equals(((Button) c).getLabel()) ? (Button) c
					: c instanceof Container ? button((Container) c, label) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void click(Robot robot, Button button) throws InterruptedException {
		// getLocationOnScreen throws while the button is not showing; this loop has no time limit.
		while (!button.isShowing()) {
			Thread.sleep(50);
		}
		robot.waitForIdle();
		Point at = button.getLocationOnScreen();
		robot.mouseMove(at.x + button.getWidth() / 2, at.y + button.getHeight() / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// Lets the event queue handle the click before the states are read.
		robot.waitForIdle();
	}

	/** The states of the first five port checkboxes, once the first one shows the given state. */
	private static boolean[] waitFor(Configure configure, boolean first) throws InterruptedException {
		// Polls at most 100 times, 50 ms apart (about 5 s), then reads the states either way, so a
		// timeout shows up as an array mismatch.
		for (int i = 0; i < 100 && configure.cb[0].getState() != first; i++) {
			Thread.sleep(50);
		}
		boolean[] states = new boolean[5];
		for (int i = 0; i < 5; i++) {
			states[i] = configure.cb[i].getState();
		}
		return states;
	}
}
