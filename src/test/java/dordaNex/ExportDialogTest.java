/*
 * Drives the export dialog of a main window opened on the example file, then checks the image
 * files it writes and the status text it shows. The export helper sets the layout, width, page
 * height and file on the event dispatch thread and then clicks Export, so each test only picks
 * values. The status helper reads the result back from the label. The tests cover one whole image,
 * a write that fails, pages cut at a fixed height or only between rows, and pages that together
 * must be exactly as high as the single image.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportDialogTest {
	
	/**
	 * The layout box is taken as the first combo box in the dialog, and the text fields are found
	 * by their tooltips. All four values are set in one call on the event dispatch thread, and
	 * only afterwards is Export clicked, so the click sees the new values.
	 */
	private static void export(ExportDialog dialog, TimePanel.Layout layout, String width, String file, String pageHeight) throws Exception {
		GuiTestSupport.onEdt(() -> {
			GuiTestSupport.all(dialog, JComboBox.class).get(0).setSelectedItem(layout);
			GuiTestSupport.find(dialog, JTextField.class, "Width of the image in pixels").setText(width);
			GuiTestSupport.find(dialog, JTextField.class, "Height of each page in pixels when exporting pages").setText(pageHeight);
			GuiTestSupport.find(dialog, JTextField.class, "File to write the image to").setText(file);
		});
		GuiTestSupport.click(dialog, "Export");
	}
	
	/**
	 * Returns the text of the first label starting with "Export", or the empty string when there
	 * is none, so an assertion on it never gets null.
	 */
	private static String status(ExportDialog dialog) {
		for (JLabel label : GuiTestSupport.all(dialog, JLabel.class)) {
			if (label.getText().startsWith("Export")) return label.getText();
		}
		return "";
	}
	
	@Test
	void exportsTheDiagramAsOneImageWithItsAxis(@TempDir Path dir) throws Exception {
		CDgui gui = GuiTestSupport.openExample();
		ExportDialog dialog = gui.getExportDialog();
		// The name has no extension, yet the file is read back as diagram.png, so the test expects
		// the dialog to add ".png".
		export(dialog, TimePanel.Layout.SINGLE_IMAGE, "900", dir.resolve("diagram").toString(), "1000");
		BufferedImage image = ImageIO.read(dir.resolve("diagram.png").toFile());
		assertEquals(900, image.getWidth());
		// the diagram, then one unpainted line, then the axis
		assertTrue(image.getHeight() > gui.getTimePanel().getPreferredSize().height + gui.getTimePanel().getXaxisHeight());
		assertEquals("Export done 1 pages.", status(dialog));
		
		// The watcher starts before the click, because the error box can block the click until it
		// is closed. Its text is then awaited for at most five seconds.
		Future<String> message = GuiTestSupport.closeNextMessage();
		// The folder "missing" is never created under the temporary folder, so the write must
		// fail.
		export(dialog, TimePanel.Layout.SINGLE_IMAGE, "900", dir.resolve("missing/diagram.png").toString(), "1000");
		assertTrue(message.get(5, TimeUnit.SECONDS).startsWith("Error writing export image file"));
		assertEquals("Export failed", status(dialog));
		gui.dispose();
	}
	
	@Test
	void exportsPagesSplitAtThePageHeightOrAtRows(@TempDir Path dir) throws Exception {
		CDgui gui = GuiTestSupport.openExample();
		ExportDialog dialog = gui.getExportDialog();
		// This click toggles the split option, so rows may be cut at the page height of 250.
		GuiTestSupport.click(dialog, "Split rows across pages");
		export(dialog, TimePanel.Layout.MULTIPLE_HIGH, "900", dir.resolve("split.png").toString(), "250");
		assertTrue(status(dialog).startsWith("Export done 2 pages."), status(dialog));
		for (int page = 1 ; page <= 2 ; page++) {
			BufferedImage image = ImageIO.read(dir.resolve("split_" + page + ".png").toFile());
			// The limit of 251 allows a page one pixel higher than the page height of 250.
			assertTrue(image.getHeight() <= 251, "page " + page);
		}
		// Clicking again turns splitting off, so pages break only between rows. With 200 pixels
		// some rows are taller than a page, and the status lists them, yet rows_2.png is still
		// written.
		GuiTestSupport.click(dialog, "Split rows across pages");
		export(dialog, TimePanel.Layout.MULTIPLE_HIGH, "900", dir.resolve("rows.png").toString(), "200");
		assertTrue(status(dialog).contains("The following pages are taller"), status(dialog));
		assertTrue(new File(dir.toFile(), "rows_2.png").exists());
		gui.dispose();
	}
	
	@Test
	void pagesHoldTheWholeImageAtAnotherWidthAndInAFolderWithADot(@TempDir Path dir) throws Exception {
		CDgui gui = GuiTestSupport.openExample();
		ExportDialog dialog = gui.getExportDialog();
		export(dialog, TimePanel.Layout.SINGLE_IMAGE, "400", dir.resolve("single.png").toString(), "250");
		// The single image's height fixes the page height below: it is 80 pixels less than the
		// whole image.
		int singleHeight = ImageIO.read(dir.resolve("single.png").toFile()).getHeight();
		GuiTestSupport.click(dialog, "Split rows across pages");
		GuiTestSupport.click(dialog, "X-axis on every page");
		// The folder name holds a dot, so the page names must come from "page.png" and not from
		// the first dot in the path, giving my.pages/page_1.png and so on.
		dir.resolve("my.pages").toFile().mkdir();
		// The second page gets less of the diagram than the axis is high.
		export(dialog, TimePanel.Layout.MULTIPLE_HIGH, "400", dir.resolve("my.pages/page.png").toString(), String.valueOf(singleHeight - 80));
		int pagesHeight = 0;
		// Pages are summed up to the first missing number, so the loop needs no page count.
		for (int page = 1 ; new File(dir.toFile(), "my.pages/page_" + page + ".png").exists() ; page++)
			pagesHeight += ImageIO.read(new File(dir.toFile(), "my.pages/page_" + page + ".png")).getHeight();
		// the axis is on the last page only, so the pages together are as high as the one image
		assertEquals(singleHeight, pagesHeight, status(dialog));
		gui.dispose();
	}
}
