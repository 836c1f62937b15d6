/*
 * A modeless dialog for image export: a grid of layout, paging, scaling, size, type and file
 * fields above a status label and Export and Close buttons. export checks and parses the fields,
 * fixes the extension, maps the check boxes to TimePanel enums and hands everything, with the main
 * window's view start and length, to TimePanel.export. showDialog refills the width from the
 * visible diagram each time it opens.
 */
package dordaNex;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Gathers what TimePanel.export takes, runs it and shows the status it reports.
 */
class ExportDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private CDgui ourGUI;
	private JComboBox<TimePanel.Layout> layoutBox = new JComboBox<TimePanel.Layout>(TimePanel.Layout.values());
	private JCheckBox xAxisEveryPage = new JCheckBox("X-axis on every page", true);
	private JCheckBox splitRows = new JCheckBox("Split rows across pages", false);
	private JComboBox<TimePanel.Scaling> scalingBox = new JComboBox<TimePanel.Scaling>(TimePanel.Scaling.values());
	/**
	 * Scale and dots per inch are both parsed and passed on every export; the tooltips tie each to
	 * one scaling.
	 */
	private JTextField scaleField = new JTextField("1.0", 6);
	private JTextField dpiField = new JTextField("300", 6);
	private JTextField widthField = new JTextField("1200", 6);
	private JTextField pageHeightField = new JTextField("1000", 6);
	private JTextField fileField = new JTextField(30);
	private JComboBox<String> typeBox = new JComboBox<String>(new String[] {"png", "jpg", "bmp", "gif"});
	/**
	 * A single space keeps the status label one text line high when there is no status.
	 */
	private JLabel workingLabel = new JLabel(" ");
	
	ExportDialog(CDgui mainGUI) {
		super(mainGUI, "Export image");
		ourGUI = mainGUI;
		scaleField.setToolTipText("Scale factor for SCREEN scaling");
		dpiField.setToolTipText("Dots per inch for PRINTER scaling");
		widthField.setToolTipText("Width of the image in pixels");
		pageHeightField.setToolTipText("Height of each page in pixels when exporting pages");
		fileField.setToolTipText("File to write the image to");
		JButton browseButton = new JButton("Browse...");
		// The chosen path is copied as it stands; export adds the extension if it lacks one.
		browseButton.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				if (chooser.showSaveDialog(ExportDialog.this) == JFileChooser.APPROVE_OPTION)
					fileField.setText(chooser.getSelectedFile().getPath());
			}} );
		JButton exportButton = new JButton("Export");
		exportButton.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				export();
			}} );
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}} );
		JPanel fieldsPanel = new JPanel(new GridLayout(0, 2, 5, 5));
		fieldsPanel.add(new JLabel("Layout"));
		fieldsPanel.add(layoutBox);
		fieldsPanel.add(xAxisEveryPage);
		fieldsPanel.add(splitRows);
		fieldsPanel.add(new JLabel("Scaling"));
		fieldsPanel.add(scalingBox);
		fieldsPanel.add(new JLabel("Scale factor (SCREEN)"));
		fieldsPanel.add(scaleField);
		fieldsPanel.add(new JLabel("Dots per inch (PRINTER)"));
		fieldsPanel.add(dpiField);
		fieldsPanel.add(new JLabel("Image width (px)"));
		fieldsPanel.add(widthField);
		fieldsPanel.add(new JLabel("Page height (px)"));
		fieldsPanel.add(pageHeightField);
		fieldsPanel.add(new JLabel("Image type"));
		fieldsPanel.add(typeBox);
		fieldsPanel.add(fileField);
		fieldsPanel.add(browseButton);
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.add(exportButton);
		buttonsPanel.add(closeButton);
		add(fieldsPanel, BorderLayout.NORTH);
		add(workingLabel, BorderLayout.CENTER);
		add(buttonsPanel, BorderLayout.SOUTH);
		// pack sizes the dialog once from the preferred sizes of the grid, label and buttons.
		pack();
	}
	
	/**
	 * Shows the dialog with the width of the diagram as drawn on screen.
	 */
	public void showDialog() {
		// Each opening overwrites the width field with the viewport's current width, so an image
		// defaults to the diagram's on-screen width.
		widthField.setText(String.valueOf(ourGUI.getViewPort().getWidth()));
		setLocationRelativeTo(ourGUI);
		setVisible(true);
	}
	
	/**
	 * Exports the view with the dialog's settings. The file name gets the image type as its
	 * extension when it lacks it, since pages are named by inserting _1, _2... before it.
	 */
	public void export() {
		String type = (String) typeBox.getSelectedItem();
		String fileName = fileField.getText().trim();
		// An empty file name stops the export before any number is read.
		if (fileName.isEmpty()) {
			JOptionPane.showMessageDialog(this, "Export: choose a file first");
			return;
		}
		// The comparison ignores case. Example: with type png, chart becomes chart.png, chart.PNG
		// is kept, and chart.jpg becomes chart.jpg.png.
		if (!fileName.toLowerCase().endsWith("." + type)) fileName += "." + type;
		// Writing the name back shows the file used and keeps the extension from being added again
		// next time.
		fileField.setText(fileName);
		int width;
		int pageHeight;
		int dpi;
		double scale;
		try {
			// All four numbers must parse before anything is exported; one bad field shows a
			// message and returns.
			width = Integer.parseInt(widthField.getText().trim());
			pageHeight = Integer.parseInt(pageHeightField.getText().trim());
			dpi = Integer.parseInt(dpiField.getText().trim());
			scale = Double.parseDouble(scaleField.getText().trim());
		}
		catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "Export: width, page height, dots per inch and scale factor must be numbers");
			return;
		}
		// Unchecked boxes leave ONLY_FIRST_PAGE and NO_SPLIT; checked ones switch to EVERY_PAGE
		// and SPLIT.
		TimePanel.XaxisPaging paging = TimePanel.XaxisPaging.ONLY_FIRST_PAGE;
		if (xAxisEveryPage.isSelected()) paging = TimePanel.XaxisPaging.EVERY_PAGE;
		TimePanel.SplitRows split = TimePanel.SplitRows.NO_SPLIT;
		if (splitRows.isSelected()) split = TimePanel.SplitRows.SPLIT;
		// The view start and length come from the main window, so the export covers the same date
		// span as the screen.
		ourGUI.getTimePanel().export((TimePanel.Layout) layoutBox.getSelectedItem(), paging, split, dpi, scale, width, pageHeight,
				ourGUI.getViewStartDate(), ourGUI.getViewRangeDays(), new File(fileName), type, (TimePanel.Scaling) scalingBox.getSelectedItem());
	}
	
	public void setWorking(String status) {
		workingLabel.setText(status);
	}
}
