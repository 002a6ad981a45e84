/*
 * Checks Toolkit.getDirection and getDirectionTheta with the values the screens pass: a page
 * threshold of 72 for a 720 px screen and a touch unit of 14. getDirection returns a set of bits.
 * getDirectionTheta returns an angle in [0, 2pi), or a negative value when the move is too small.
 */
package com.ralleto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The gesture rules the screens act on: CameraListActivity and CameraDPTZActivity page or switch
 * camera on bits 1 and 4 of getDirection(dx, dy, width / 10) and open a camera on 0;
 * CameraPTZActivity zooms on bits 8 and 2 of getDirection(0, oldDistance - newDistance, unit) and
 * pans by the sector of getDirectionTheta(-dx, dy, unit).
 */
public class ToolkitGestureTest {

	private static final float PAGE_SENSITIVE = 72; // a 720 px wide screen
	private static final float TOUCH_UNIT = 14; // 720 / 50

	@Test
	public void gridSwipeAndTap() {
		// Masking with 5 keeps only bits 1 and 4, the ones the list screens page on, so any
		// vertical bit is ignored.
		assertEquals(1, Toolkit.getDirection(150, 10, PAGE_SENSITIVE) & 5); // finger to the right: previous page
		assertEquals(4, Toolkit.getDirection(-150, -10, PAGE_SENSITIVE) & 5); // to the left: next page
		assertEquals(1, Toolkit.getDirection(72, 0, PAGE_SENSITIVE)); // the threshold itself is a swipe
		// 71 on each axis is under 72 even though the diagonal is about 100 px, so the axes are
		// tested one by one, not by distance.
		assertEquals(0, Toolkit.getDirection(71, -71, PAGE_SENSITIVE)); // a tap: open the camera
		int vertical = Toolkit.getDirection(5, 200, PAGE_SENSITIVE);
		assertTrue(vertical != 0 && (vertical & 5) == 0); // neither a page turn nor a tap
	}

	@Test
	public void pinchZooms() {
		// fingers 40 px closer than before: zoom wide (command 10); 40 px apart: zoom tele (9)
		assertEquals(2, Toolkit.getDirection(0, 40, TOUCH_UNIT));
		assertEquals(8, Toolkit.getDirection(0, -40, TOUCH_UNIT));
		// 10 px is under the unit of 14, so no zoom bit is set.
		assertEquals(0, Toolkit.getDirection(0, 10, TOUCH_UNIT));
	}

	@Test
	public void dragPansOppositeTheFinger() {
		// CameraPTZActivity passes (-dx, -(-dy)); sectors: 0 right, pi/2 up, pi left, 3pi/2 down
		assertEquals(Math.PI, theta(30, 0), 1e-9); // finger right: camera left
		assertEquals(0, theta(-30, 0), 1e-9); // finger left: camera right
		assertEquals(Math.PI / 2, theta(0, 30), 1e-9); // finger down: camera up
		assertEquals(3 * Math.PI / 2, theta(0, -30), 1e-9); // finger up: camera down
		double t = theta(-20, -20); // finger up-left: camera down-right, inside [0, 2pi)
		assertEquals(7 * Math.PI / 4, t, 1e-9);
		assertTrue(theta(5, 5) < 0); // under the unit: no command
		assertTrue(Toolkit.getDirectionTheta(0, 0, TOUCH_UNIT) < 0); // double tap: autofocus path only
	}

	private static double theta(float dx, float dy) {
		// Negating here, then negating y again at the call, passes (-dx, dy), the same arguments
		// CameraPTZActivity builds.
		float x = -dx;
		float y = -dy;
		return Toolkit.getDirectionTheta(x, -y, TOUCH_UNIT);
	}
}
