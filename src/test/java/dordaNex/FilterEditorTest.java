/*
 * Checks the filter editor against the example diagram. Each test starts from a fresh main window
 * and a new filter made by clicking New, and both windows are disposed afterwards. Helpers set a
 * stage's tags or a date field on the event dispatch thread and press Apply. The assertions then
 * read isShown on named events, connections or rows. The tests cover tag matching, a saved filter
 * that survives writing and reopening the file, the All, Any and None tests, how stages combine,
 * exploring neighbours, date limits and empty rows.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilterEditorTest {
	/**
	 * Both fields are replaced before every test and disposed after it, so no filter state passes
	 * from one test to the next.
	 */
	private CDgui gui;
	private FilterEditor editor;
	
	@BeforeEach
	void startNewFilter() throws Exception {
		gui = GuiTestSupport.openExample();
		editor = gui.getFilterEditor();
		GuiTestSupport.click(editor, "New");
	}
	
	@AfterEach
	void close() {
		editor.dispose();
		gui.dispose();
	}
	
	/**
	 * Stages are returned in the order the editor holds them, and stage 0 is the one made by New.
	 */
	private FilterStageEditor stage(int idx) {
		return GuiTestSupport.all(editor, FilterStageEditor.class).get(idx);
	}
	
	private void setTags(int idx, String tags) throws Exception {
		GuiTestSupport.onEdt(() -> GuiTestSupport.find(stage(idx), JTextField.class, "Tags of this stage, separated by commas").setText(tags));
	}
	
	/**
	 * Setting the text is followed by a focusLost on every focus listener, as when a user leaves
	 * the field, so the date is taken up before Apply.
	 */
	private void setDate(String tooltip, String date) throws Exception {
		GuiTestSupport.onEdt(() -> {
			JTextField field = GuiTestSupport.find(editor, JTextField.class, tooltip);
			field.setText(date);
			for (FocusListener l : field.getFocusListeners()) l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
		});
	}
	
	private void apply() throws Exception {
		GuiTestSupport.click(editor, "Apply");
	}
	
	/**
	 * Each event's name is the assertion message, so a failure tells which event was wrong.
	 */
	private void assertShown(boolean shown, String... names) {
		for (String name : names) assertEquals(shown, GuiTestSupport.event(gui, name).isShown(), name);
	}
	
	/**
	 * After the click, the checkbox with the tooltip about items with no tags must be cleared, so
	 * later applies hide items that have no tags.
	 */
	private void noUntaggedItems() throws Exception {
		GuiTestSupport.click(editor, "Show items with no tags");
		assertFalse(GuiTestSupport.find(editor, JCheckBox.class, "Always show items that have no tags").isSelected());
	}
	
	@Test
	void aStageShowsTheTaggedItemsAndASavedFilterSurvivesTheFile(@TempDir Path dir) throws Exception {
		setTags(0, "trade");
		apply();
		assertShown(true, "Coastal League", "Treaty of the Fords", "River Kingdom", "Lost map");
		assertShown(false, "Great flood", "Comet seen", "Legend of the first king");
		List<Connection> cns = gui.getInput().getConnections().getConnections();
		assertTrue(cns.get(0).isShown());		// tribute
		assertFalse(cns.get(3).isShown());		// omen
		assertTrue(gui.getTitle().endsWith("Filter: on"));
		// Lost map stays shown by the first apply and is hidden by the next, so only the
		// untagged-items option kept it.
		noUntaggedItems();
		apply();
		assertShown(false, "Lost map");
		
		GuiTestSupport.onEdt(() -> {
			JTextField name = GuiTestSupport.find(editor, JTextField.class, "Enter the name for the Save as");
			name.setText("TradeCopy");
			// A key release is fired by hand after setting the name, as typing would do, before
			// Save as is clicked.
			for (KeyListener l : name.getKeyListeners()) l.keyReleased(new KeyEvent(name, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_Y, 'y'));
		});
		GuiTestSupport.click(editor, "Save as");
		// The active stage is changed after saving. The reloaded filter must still read "trade",
		// so the saved filter keeps its own tags.
		setTags(0, "changed");
		File file = dir.resolve("saved.json").toFile();
		GuiTestSupport.onEdt(() -> {
			gui.saveFile(file);
			gui.openFile(file);
		});
		Filter saved = gui.getSavedFilterData().getSavedFilterByName("TradeCopy");
		assertEquals("trade", saved.getFilterStageSaved(0).getTags().getTagsAsString());
		assertFalse(saved.isShowNoTags());
		// Opening the file resets the window, so the title reports the filter as off.
		assertTrue(gui.getTitle().endsWith("Filter: off"));
	}
	
	@Test
	void openingAnotherFileLeavesNoSavedFilterLoaded(@TempDir Path dir) throws Exception {
		GuiTestSupport.onEdt(() -> {
			for (WindowListener l : editor.getWindowListeners()) l.windowActivated(null);	// fills the list
			// Index 0 picks the first saved filter in the example file, which Load and Apply then
			// makes the loaded filter.
			GuiTestSupport.all(editor, JList.class).get(0).setSelectedIndex(0);
		});
		GuiTestSupport.click(editor, "Load and Apply");
		File other = dir.resolve("other.json").toFile();
		// A file with empty events, connections and filters is enough to replace the example.
		Files.writeString(other.toPath(), "{\"events\": [], \"connections\": [], \"filters\": []}");
		GuiTestSupport.onEdt(() -> {
			gui.openFile(other);
			JTextField description = GuiTestSupport.find(editor, JTextField.class, "Enter a description of the filter");
			description.setText("edited");
			for (FocusListener l : description.getFocusListeners()) l.focusLost(new FocusEvent(description, FocusEvent.FOCUS_LOST));
		});
		// Save after opening another file must fail with a message that no filter is loaded, so
		// opening a file must forget the loaded saved filter.
		Future<String> message = GuiTestSupport.closeNextMessage();
		GuiTestSupport.click(editor, "Save");
		assertTrue(message.get(5, TimeUnit.SECONDS).contains("no filter is currently loaded"));
	}
	
	@Test
	void allAnyAndNoneTestTheStageTags() throws Exception {
		noUntaggedItems();
		setTags(0, "league, trade");
		GuiTestSupport.click(stage(0), "All");
		// With All, only an item carrying both tags passes. The test expects Coastal League to
		// pass, and Harbour built and Treaty of the Fords not to.
		apply();
		assertShown(true, "Coastal League");
		assertShown(false, "Harbour built", "Treaty of the Fords");
		// With None, only items carrying neither tag pass, which turns the earlier result around.
		GuiTestSupport.click(stage(0), "None");
		apply();
		assertShown(true, "Comet seen", "Great flood");
		assertShown(false, "Coastal League", "Harbour built", "Treaty of the Fords");
	}
	
	@Test
	void stagesCombineFromLeftToRight() throws Exception {
		noUntaggedItems();
		setTags(0, "kingdom");
		GuiTestSupport.click(stage(0), "Add after");
		GuiTestSupport.click(stage(1), "Or");
		setTags(1, "league");
		GuiTestSupport.click(stage(1), "Add after");
		// A stage added after another starts on And. The first stage's And button is disabled,
		// because nothing lies to its left.
		assertTrue(stage(2).getAndButton().isSelected());
		assertFalse(stage(0).getAndButton().isEnabled());
		GuiTestSupport.click(stage(2), "None");
		setTags(2, "trade");
		apply();
		// (kingdom or league) and not trade
		assertShown(true, "Legend of the first king", "Song of the sea", "Founding of the capital");
		assertShown(false, "Treaty of the Fords", "Comet seen");
		// Removing the first stage moves the former second stage to index 0. Its Or button becomes
		// disabled and its logic becomes NOP.
		GuiTestSupport.click(stage(0), "Remove");
		assertFalse(stage(0).getOrButton().isEnabled());
		assertEquals(FilterEditor.Logic.NOP, editor.getActiveFilter().getFilterStageActive(0).getLogic());
	}
	
	@Test
	void exploringAddsTheNeighboursInItsDirection() throws Exception {
		noUntaggedItems();
		setTags(0, "sky");
		// The first spinner is set to 1 before the direction is chosen. Back keeps Great flood
		// hidden, while Forward shows it and River Kingdom, and also the omen connection.
		GuiTestSupport.onEdt(() -> GuiTestSupport.all(editor, JSpinner.class).get(0).setValue(1));
		GuiTestSupport.click(editor, "Back");
		apply();
		assertShown(true, "Comet seen");
		assertShown(false, "Great flood");
		GuiTestSupport.click(editor, "Forward");
		apply();
		assertShown(true, "Comet seen", "Great flood", "River Kingdom");
		assertTrue(gui.getInput().getConnections().getConnection(3).isShown());		// omen
	}
	
	@Test
	void dateLimitsHideDatedEventsOutsideThemOnly() throws Exception {
		// The date is written as year-month-day without zero padding.
		setDate("Events ending before this date will not be shown", "1200-1-1");
		apply();
		assertShown(false, "Comet seen", "Great flood");
		// These events stay shown under each limit, while only events past the limit are hidden.
		assertShown(true, "River Kingdom", "Lost map", "Legend of the first king");
		// The first limit is cleared so the second limit is tested alone.
		setDate("Events ending before this date will not be shown", "");
		setDate("Events starting after this date will not be shown", "1100-1-1");
		apply();
		assertShown(false, "Harbour built", "Coastal League", "Great flood");
		assertShown(true, "River Kingdom", "Comet seen", "Founding of the capital", "Lost map");
	}
	
	@Test
	void rowsLeftEmptyAreHiddenOnlyWhenAskedTo() throws Exception {
		noUntaggedItems();
		setTags(0, "sky");
		apply();
		// Rows 0 and 1 are left without shown items and are hidden, while row 2 keeps an item
		// tagged sky.
		assertFalse(gui.getRowData().getRowByIndex(0).isShown());
		assertFalse(gui.getRowData().getRowByIndex(1).isShown());
		assertTrue(gui.getRowData().getRowByIndex(2).isShown());
		// The click turns off the hiding of empty rows, so row 0 shows again after the next apply.
		GuiTestSupport.click(editor, "Hide empty rows");
		apply();
		assertTrue(gui.getRowData().getRowByIndex(0).isShown());
	}
}
