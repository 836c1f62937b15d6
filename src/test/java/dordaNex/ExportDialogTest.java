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
	
	private static void export(ExportDialog dialog, TimePanel.Layout layout, String file, String pageHeight) throws Exception {
		GuiTestSupport.onEdt(() -> {
			GuiTestSupport.all(dialog, JComboBox.class).get(0).setSelectedItem(layout);
			GuiTestSupport.find(dialog, JTextField.class, "Width of the image in pixels").setText("900");
			GuiTestSupport.find(dialog, JTextField.class, "Height of each page in pixels when exporting pages").setText(pageHeight);
			GuiTestSupport.find(dialog, JTextField.class, "File to write the image to").setText(file);
		});
		GuiTestSupport.click(dialog, "Export");
	}
	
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
		export(dialog, TimePanel.Layout.SINGLE_IMAGE, dir.resolve("diagram").toString(), "1000");
		BufferedImage image = ImageIO.read(dir.resolve("diagram.png").toFile());
		assertEquals(900, image.getWidth());
		// the diagram, then one unpainted line, then the axis
		assertTrue(image.getHeight() > gui.getTimePanel().getPreferredSize().height + gui.getTimePanel().getXaxisHeight());
		assertEquals("Export done 1 pages.", status(dialog));
		
		Future<String> message = GuiTestSupport.closeNextMessage();
		export(dialog, TimePanel.Layout.SINGLE_IMAGE, dir.resolve("missing/diagram.png").toString(), "1000");
		assertTrue(message.get(5, TimeUnit.SECONDS).startsWith("Error writing export image file"));
		assertEquals("Export failed", status(dialog));
		gui.dispose();
	}
	
	@Test
	void exportsPagesSplitAtThePageHeightOrAtRows(@TempDir Path dir) throws Exception {
		CDgui gui = GuiTestSupport.openExample();
		ExportDialog dialog = gui.getExportDialog();
		GuiTestSupport.click(dialog, "Split rows across pages");
		export(dialog, TimePanel.Layout.MULTIPLE_HIGH, dir.resolve("split.png").toString(), "250");
		assertTrue(status(dialog).startsWith("Export done 2 pages."), status(dialog));
		for (int page = 1 ; page <= 2 ; page++) {
			BufferedImage image = ImageIO.read(dir.resolve("split_" + page + ".png").toFile());
			assertTrue(image.getHeight() <= 251, "page " + page);
		}
		GuiTestSupport.click(dialog, "Split rows across pages");
		export(dialog, TimePanel.Layout.MULTIPLE_HIGH, dir.resolve("rows.png").toString(), "200");
		assertTrue(status(dialog).contains("The following pages are taller"), status(dialog));
		assertTrue(new File(dir.toFile(), "rows_2.png").exists());
		gui.dispose();
	}
}
