/*
 * Tests the main window end to end on the example file: loading, a save, open and save round trip
 * that must give identical files, a broken file that must leave the loaded data in place, and the
 * date range and title after a change.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CDguiTest {
	
	@Test
	void opensTheExampleAndASavedCopyReopensTheSame(@TempDir Path dir) throws Exception {
		CDgui gui = GuiTestSupport.openExample();
		assertEquals(12, gui.getInput().getEventData().getTotalNumberOfEvents());
		assertEquals(6, gui.getInput().getConnections().getNumberOfConnections());
		assertEquals(3, gui.getRowData().getSize());
		Event kingdom = GuiTestSupport.event(gui, "River Kingdom");
		assertEquals(0, gui.getRowData().getRowOfEvent(kingdom));
		assertEquals(3, kingdom.getTlSegmentList().getNumberOfSegments());
		assertEquals(3, kingdom.getTlEventList().getTotalNumberOfEvents());
		// The links made by the second pass of readJSON: the row, the segments, the timeline
		// events and each timeline event's reference back to its timeline.
		assertSame(kingdom, GuiTestSupport.event(gui, "Great flood").getEventTimeline());
		assertEquals("TradeOnly", gui.getSavedFilterData().getFilterNamesAsArray()[0]);
		assertTrue(gui.getTitle().contains("diagram.json"));
		
		File first = dir.resolve("first.json").toFile();
		File second = dir.resolve("second.json").toFile();
		// Run on the event thread like a user action; equal saved files show that reading and then
		// writing again changes nothing.
		GuiTestSupport.onEdt(() -> {
			gui.saveFile(first);
			gui.openFile(first);
			gui.saveFile(second);
		});
		assertEquals(12, gui.getInput().getEventData().getTotalNumberOfEvents());
		assertEquals(Files.readString(first.toPath()), Files.readString(second.toPath()));
		
		File broken = dir.resolve("broken.json").toFile();
		Files.writeString(broken.toPath(), "{\"events\": [");
		// Armed before the open so that the error message shown during it is caught and closed.
		Future<String> message = GuiTestSupport.closeNextMessage();
		GuiTestSupport.onEdt(() -> gui.openFile(broken));
		assertTrue(message.get(5, TimeUnit.SECONDS).startsWith("Cannot open"));
		// The failed open must keep the example's 12 events.
		assertEquals(12, gui.getInput().getEventData().getTotalNumberOfEvents());
		gui.dispose();
	}
	
	@Test
	void theRangeCoversTheShownDatedEventsAndTheTitleMarksChanges() throws Exception {
		CDgui gui = GuiTestSupport.openExample();
		// 1000 to 1500 with a twentieth of the 500 years at each side
		assertTrue(gui.getRangeStart().getYear() == 974 || gui.getRangeStart().getYear() == 975);
		assertTrue(gui.getRangeEnd().getYear() == 1524 || gui.getRangeEnd().getYear() == 1525);
		// Hiding an event changes the range only once setRange runs.
		GuiTestSupport.event(gui, "Coastal League").setShown(false);
		GuiTestSupport.onEdt(() -> {
			gui.setRange();
			gui.setFileSaved(false);
			gui.setFilterStatus("TradeOnly");
		});
		// The kingdom's late end, 1450, is now the last, plus a twentieth of 450 years
		assertEquals(1472, gui.getRangeEnd().getYear(), 1);
		// The asterisk after the file name marks unsaved changes, and the filter name follows it.
		assertTrue(gui.getTitle().endsWith("diagram.json * - Filter: TradeOnly"));
		gui.dispose();
	}
}
