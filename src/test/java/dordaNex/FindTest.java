/*
 * Checks that the find window lists matching events and connections, and that choosing a result
 * marks it in red on the diagram. redRightOf paints the time panel into an off-screen image and
 * looks for pure red just right of a name's bounds. search enters a pattern, clicks Find and
 * returns the result list. The test also covers no match, a broken regular expression and a
 * regular expression that must match the whole name.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class FindTest {
	
	/**
	 * Looks at most five pixels from the right edge of the bounds, along the bounds' vertical
	 * centre. The mask 0xffffff drops the alpha byte, so only pure red counts. Painting runs on
	 * the event dispatch thread so that the model is not read while it changes.
	 */
	private static boolean redRightOf(CDgui gui, Rectangle2D bounds) throws Exception {
		TimePanel panel = gui.getTimePanel();
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		GuiTestSupport.onEdt(() -> panel.paint(image.createGraphics()));
		for (int x = (int) bounds.getMaxX() ; x < bounds.getMaxX() + 5 ; x++) {
			if ((image.getRGB(x, (int) bounds.getCenterY()) & 0xffffff) == 0xff0000) return true;
		}
		return false;
	}
	
	private static JList<?> search(Find find, String pattern) throws Exception {
		GuiTestSupport.onEdt(() -> GuiTestSupport.find(find, JTextField.class, "Text, or a regular expression that must match the whole name").setText(pattern));
		GuiTestSupport.click(find, "Find");
		return GuiTestSupport.all(find, JList.class).get(0);
	}
	
	@Test
	void aChosenResultIsHighlightedOnTheDiagram() throws Exception {
		CDgui gui = GuiTestSupport.openExample();
		Find find = gui.getFind();
		Rectangle2D flood = GuiTestSupport.event(gui, "Great flood").getNameBounds();
		assertFalse(redRightOf(gui, flood));
		// Upper-case "FLOOD" finds "Great flood", so a plain text search is expected to ignore
		// case and not need the whole name.
		JList<?> results = search(find, "FLOOD");
		assertEquals(1, results.getModel().getSize());
		GuiTestSupport.onEdt(() -> results.setSelectedIndex(0));
		assertTrue(redRightOf(gui, flood));
		
		// a connection's end: the destination, here a timeline joined at its start, by its name
		Rectangle2D league = GuiTestSupport.event(gui, "Coastal League").getNameBounds();
		assertFalse(redRightOf(gui, league));
		JList<?> cnResults = search(find, "tribute");
		Find.Found found = (Find.Found) cnResults.getModel().getElementAt(0);
		assertEquals("connection", found.getType());
		assertEquals("tribute (river kingdom -> coastal league)", found.getName());
		// This button makes a chosen connection mark its destination instead of its source.
		GuiTestSupport.click(find, "Connection destination");
		GuiTestSupport.onEdt(() -> cnResults.setSelectedIndex(0));
		assertTrue(redRightOf(gui, league));
		
		assertEquals(0, search(find, "nothing like it").getModel().getSize());
		GuiTestSupport.onEdt(() -> GuiTestSupport.find(find, JCheckBox.class, "Regular expression").setSelected(true));
		// An invalid pattern must give an empty list, not an exception. ".*ood" must match the
		// whole name, and it finds only Great flood.
		assertEquals(0, search(find, "[").getModel().getSize());
		assertEquals(1, search(find, ".*ood").getModel().getSize());
		gui.dispose();
	}
}
