/*
 * Drags across a PlotCanvas through a PickHandler and checks the world line, its length and angle,
 * and that the canvas view stays put; then a press with no drag must mark the pick as failed. All
 * events are built by send and delivered on the event thread, and the listener records the
 * handler's dragging flag at each notification.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ElementHandle;
import com.BrasaLin.Windows.Java2D.ModelListener;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

/** A drag on the canvas gives the PickHandler's listeners the line in world coordinates, with its
 *  length and direction; the canvas does not pan under it; a press without a drag is a failed pick. */
class PickHandlerTest
{
	@Test
	void dragGivesWorldLineAngleAndDistance() throws Exception
	{
		// Creating the canvas, dispatching events and reading results all run on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			PlotCanvas canvas = new PlotCanvas();
			canvas.setSize(400, 300);
			// This layer paints nothing; it only grows the bounds to x 0 to 100 and y 0 to 50, so
			// the canvas has a world window to convert against.
			canvas.addPaintable(new ModelListener() {
				public void adjustRange(Range_Double range, int index) {}
				public boolean isHidden(int index) { return false; }
				public void onAttach(ElementHandle handle) {}
				public int countFor(int index) { return 0; }
				public void paint(ElementHandle handle, int index) {}
				public void expandBounds(Range_Double x, Range_Double y, int index) { x.expandRange(0); x.expandRange(100); y.expandRange(0); y.expandRange(50); }
			}, 0);
			canvas.refresh();
			canvas.getImage();

			PickHandler handler = new PickHandler();
			ArrayList<Boolean> heard = new ArrayList<Boolean>();
			handler.addListener((source, data) -> heard.add(((PickHandler) source).dragging));
			canvas.addHandler(handler);

			int ax = canvas.toPixelX(20), ay = canvas.toPixelY(10);
			int bx = canvas.toPixelX(80), by = canvas.toPixelY(40);
			// The world x under B is taken before the drag, so a pan during the pick would show as
			// a change afterwards.
			double worldAtB = canvas.toWorldX(bx);

			send(canvas, MouseEvent.MOUSE_PRESSED, ax, ay);
			send(canvas, MouseEvent.MOUSE_DRAGGED, (ax + bx) / 2, (ay + by) / 2);
			send(canvas, MouseEvent.MOUSE_DRAGGED, bx, by);
			send(canvas, MouseEvent.MOUSE_RELEASED, bx, by);

			// Each drag notifies with dragging true and the release notifies with it false; the
			// press gives no notification.
			assertEquals(java.util.List.of(true, true, false), heard);
			assertFalse(handler.pickFailed);
			// Half a unit of tolerance covers the rounding of the end points to whole pixels.
			assertEquals(20, handler.x1, 0.5);
			assertEquals(10, handler.y1, 0.5);
			assertEquals(80, handler.x2, 0.5);
			assertEquals(40, handler.y2, 0.5);
			// The line runs 60 across and 30 up, so its length is about 67.08 and its angle about
			// 0.4636 radians.
			assertEquals(Math.hypot(60, 30), handler.distance, 0.5);
			assertEquals(Math.atan2(30, 60), handler.angle, 0.02);
			assertEquals(worldAtB, canvas.toWorldX(bx), 1e-9, "the canvas panned under the pick");

			// Press and release one pixel apart with no drag between them must set pickFailed.
			send(canvas, MouseEvent.MOUSE_PRESSED, bx, by);
			send(canvas, MouseEvent.MOUSE_RELEASED, bx + 1, by);
			assertTrue(handler.pickFailed);
		});
	}

	/**
	 * Builds one mouse event for the canvas: the button 1 mask is held on every event but the
	 * release, and drags report NOBUTTON as their button while keeping the mask.
	 */
	static void send(PlotCanvas canvas, int id, int x, int y)
	{
		boolean down = id != MouseEvent.MOUSE_RELEASED;
		int button = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
		canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), down ? InputEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false, button));
	}
}
