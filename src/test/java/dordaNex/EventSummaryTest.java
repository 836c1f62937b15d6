/*
 * Checks that clicking an event's name on the time panel opens a summary dialog with that event's
 * text, and that a click on an empty spot opens none.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JDialog;
import javax.swing.JEditorPane;

import org.junit.jupiter.api.Test;

class EventSummaryTest {
	
	/**
	 * Sends a single click straight to the panel on the event thread.
	 */
	private static void clickAt(TimePanel panel, double x, double y) throws Exception {
		GuiTestSupport.onEdt(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, (int) x, (int) y, 1, false)));
	}
	
	/**
	 * Counts the showing dialogs that hold an editor pane, the kind the summary below uses.
	 */
	private static int summaries() {
		int n = 0;
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing() && !GuiTestSupport.all(w, JEditorPane.class).isEmpty()) n++;
		}
		return n;
	}
	
	@Test
	void aClickOnAnEventNameOpensItsSummary() throws Exception {
		CDgui gui = GuiTestSupport.openExample();
		TimePanel panel = gui.getTimePanel();
		// Uses the bounds stored on the event, so the click lands on its drawn name.
		Rectangle2D name = GuiTestSupport.event(gui, "Coastal League").getNameBounds();
		clickAt(panel, name.getCenterX(), name.getCenterY());
		JDialog summary = null;
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && "Coastal League".equals(((JDialog) w).getTitle()) && w.isShowing()) summary = (JDialog) w;
		}
		assertNotNull(summary);
		String text = GuiTestSupport.all(summary, JEditorPane.class).get(0).getText();
		assertTrue(text.contains("Trade boom"));
		assertTrue(text.contains("tribute"));
		int open = summaries();
		// A spot near the bottom right corner, expected to be empty: the number of open summaries
		// must not change.
		clickAt(panel, panel.getWidth() - 30, panel.getHeight() - 5);
		assertEquals(open, summaries());
		summary.dispose();
		gui.dispose();
	}
}
