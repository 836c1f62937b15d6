/*
 * Builds the main window around one data file: a scrolling diagram panel, an x-axis strip below
 * it, the File and Tools menus, and the filter, export and find windows, which reach the shared
 * input, row, filter and preference data through this frame's getters. Opening a file parses the
 * JSON, resets the filter editor, lets InputData fill the shared objects, then recomputes the date
 * range and view and redraws. The view always spans the whole padded range of shown dated events,
 * so setRange must run before panLimits after any change in which events are shown. The title is
 * rebuilt from the file name, saved flag and filter status whenever either setter runs.
 */
package dordaNex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main window, which shows the diagram of a data file, and the start of the program.
 */
class CDgui extends JFrame {
	private static final long serialVersionUID = 1L;
	private static final String TITLE = "Timeline Diagram";
	private static final int X_AXIS_TICKS = 10;
	// Made in this order: TimePanel and FilterEditor need the ones before them
	private SavedFilterData savedFilterData = new SavedFilterData();
	private Preferences preferences = new Preferences();
	private RowData rowData = new RowData();
	private InputData input = new InputData();
	private TimePanel timePanel;
	private JScrollPane timeScrollPane;
	private JPanel xAxis;
	private FilterEditor filterEditor;
	private ExportDialog exportDialog;
	private Find find;
	// Range of the shown dated events. With no zoom control the view is the whole range.
	private LocalDate rangeStart;
	private LocalDate rangeEnd;
	private LocalDate viewStartDate;
	private int viewRangeDays;
	/**
	 * Null while no file is open or after a file failed to read; Save then asks for a name.
	 */
	private File dataFile = null;
	private boolean fileSaved = true;
	private String filterStatus = null;
	
	CDgui() {
		super(TITLE);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// Both run before any component is built, because the x-axis paintComponent calls plusDays
		// on viewStartDate and would fail on null; panLimits reads the range that setRange has
		// just set.
		setRange();
		panLimits();
		timePanel = new TimePanel(this, input.getConnections(), X_AXIS_TICKS);
		timeScrollPane = new JScrollPane(timePanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// Only the height comes from TimePanel; BorderLayout gives the south strip its preferred
		// height and the frame's full width.
		xAxis = new JPanel() {
			private static final long serialVersionUID = 1L;
			@Override public Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, timePanel.getXaxisHeight());
			}
			@Override protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				// The same width as the diagram above it, which leaves out the scroll bar
				timePanel.drawXAxis((Graphics2D) g, timePanel.createXAxis(viewStartDate, viewStartDate.plusDays(viewRangeDays)),
						getWidth() - timeScrollPane.getVerticalScrollBar().getWidth(), getHeight(), TimePanel.BottomMargin.NO_MARGIN);
			}
		};
		filterEditor = new FilterEditor(this);
		exportDialog = new ExportDialog(this);
		find = new Find(this);
		// The diagram takes the scroll pane's width on each resize; with the horizontal scroll bar
		// off, only vertical scrolling remains.
		timeScrollPane.addComponentListener(new ComponentAdapter() {
			@Override public void componentResized(ComponentEvent e) {
				timePanel.setWidth(timeScrollPane.getWidth());
				timePanel.revalidate();
				timePanel.repaint();
			}
		});
		timePanel.addMouseListener(new MouseAdapter() {
			// A click on the diagram opens the summary of the event under it, if any.
			@Override public void mouseClicked(MouseEvent e) {
				showEventSummaryAt(e.getX(), e.getY());
			}
		});
		add(timeScrollPane, BorderLayout.CENTER);
		add(xAxis, BorderLayout.SOUTH);
		setJMenuBar(makeMenus());
		// The same reset openFile makes before reading a file, so the filter editor starts in its
		// new-file state.
		filterEditor.fileNewOpen();
		setSize(1200, 800);
	}
	
	private JMenuBar makeMenus() {
		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		JMenu toolsMenu = new JMenu("Tools");
		fileMenu.add(makeItem("Open...", new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				// With no file open dataFile is null, which gives the chooser its default
				// directory.
				JFileChooser chooser = new JFileChooser(dataFile);
				if (chooser.showOpenDialog(CDgui.this) == JFileChooser.APPROVE_OPTION) openFile(chooser.getSelectedFile());
			}}));
		fileMenu.add(makeItem("Save", new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				if (dataFile == null) saveAs();
				else saveFile(dataFile);
			}}));
		fileMenu.add(makeItem("Save as...", new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				saveAs();
			}}));
		fileMenu.add(makeItem("Export image...", new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				exportDialog.showDialog();
			}}));
		fileMenu.add(makeItem("Exit", new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}}));
		toolsMenu.add(makeItem("Filter...", new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				filterEditor.setVisible(true);
			}}));
		toolsMenu.add(makeItem("Find...", new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				find.setVisible(true);
			}}));
		menuBar.add(fileMenu);
		menuBar.add(toolsMenu);
		return menuBar;
	}
	
	private JMenuItem makeItem(String text, ActionListener action) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(action);
		return item;
	}
	
	/**
	 * Reads a data file into the diagram. A file that is not valid JSON leaves the diagram as it was.
	 */
	public void openFile(File file) {
		JSONObject root;
		try {
			// A read or parse error returns before anything is reset, so the open diagram and file
			// name stay as they were.
			root = new JSONObject(Files.readString(file.toPath()));
		}
		catch (IOException | JSONException e) {
			JOptionPane.showMessageDialog(this, "Cannot open " + file + ": it is not a readable data file.\n" + e.getMessage());
			return;
		}
		filterEditor.fileNewOpen();		// Clears the saved filters before the file's are read
		dataFile = file;
		try {
			input.readJSON(root, file.getAbsoluteFile().getParentFile(), rowData, savedFilterData, preferences);
		}
		catch (RuntimeException e) {
			JOptionPane.showMessageDialog(this, "Error in data file " + file + ": " + e.getMessage());
			dataFile = null;
		}
		// setFileSaved also rebuilds the title, so it must follow the change to dataFile.
		setFileSaved(true);
		timePanel.setFound(null, TimePanel.HighlightEnd.SRC);
		// The range is recomputed from the new events before panLimits copies it into the view,
		// then the view scrolls back to the top left.
		setRange();
		panLimits();
		setViewportTopLeft();
		timePanel.revalidate();
		timePanel.repaint();
	}
	
	public void saveFile(File file) {
		try {
			// dataFile and the saved flag change only after a write that did not throw, so a
			// failed Save as keeps the old file as the Save target.
			input.writeFile(file, this);
			dataFile = file;
			setFileSaved(true);
		}
		catch (IOException | JSONException e) {
			JOptionPane.showMessageDialog(this, "Cannot save " + file + ": " + e.getMessage());
		}
	}
	
	private void saveAs() {
		JFileChooser chooser = new JFileChooser(dataFile);
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) saveFile(chooser.getSelectedFile());
	}
	
	/**
	 * Opens a window with the summary of the shown event whose name is at (x, y), if any.
	 */
	public void showEventSummaryAt(double x, double y) {
		EventData events = input.getEventData();
		// Events are tried in index order and the first shown one that reports the click wins;
		// hidden events cannot be hit.
		for (int i = 0 ; i < events.getTotalNumberOfEvents() ; i++) {
			Event ev = events.getEventByIndex(i);
			if (ev.isShown() && ev.isClicked(x, y)) {
				// The summary is HTML wrapped with the shared styles; the pane is read-only and
				// each click opens its own non-modal window titled with the event's name on one
				// line.
				JEditorPane summary = new JEditorPane("text/html", "<html><head>" + Utils.getHTMLstyles() + "</head><body>"
						+ ev.getEventHTMLSummary(this) + "</body></html>");
				summary.setEditable(false);
				JDialog summaryWindow = new JDialog(this, Utils.flatline(ev.getName()));
				summaryWindow.add(new JScrollPane(summary));
				summaryWindow.setSize(600, 450);
				summaryWindow.setLocationRelativeTo(this);
				summaryWindow.setVisible(true);
				return;
			}
		}
	}
	
	/**
	 * Range from the earliest start to the latest end of the shown dated events, with a twentieth
	 * more at each side. With none shown it is the year 2000.
	 */
	public void setRange() {
		// start begins at the largest date and end at the smallest, so the first shown dated event
		// sets both.
		LocalDate start = Utils.MAX_DATE;
		LocalDate end = Utils.MIN_DATE;
		EventData events = input.getEventData();
		for (int i = 0 ; i < events.getTotalNumberOfEvents() ; i++) {
			Event ev = events.getEventByIndex(i);
			// Hidden events and events without dates are skipped, so filtering can shrink the
			// range.
			if (ev.isShown() && ev.getDates() != null) {
				if (ev.getDates().getEarlyStartDate().isBefore(start)) start = ev.getDates().getEarlyStartDate();
				if (ev.getDates().getRealEndDate().isAfter(end)) end = ev.getDates().getRealEndDate();
			}
		}
		// Catches an empty or inverted range, such as when no shown event has dates and start and
		// end keep their starting values.
		if (start.isAfter(end)) {
			start = LocalDate.of(2000, 1, 1);
			end = LocalDate.of(2001, 1, 1);
		}
		// The pad is a twentieth of the span in whole days, at least one. Example: 2000-01-01 to
		// 2000-12-31 spans 365 days, pad 18, range 1999-12-14 to 2001-01-18; a one-day event spans
		// 0 days and still gets a pad of 1.
		long pad = Math.max(1, ChronoUnit.DAYS.between(start, end) / 20);
		rangeStart = start.minusDays(pad);
		rangeEnd = end.plusDays(pad);
	}
	
	/**
	 * Keeps the view inside the range. There is no zoom, so the view is the whole range.
	 */
	public void panLimits() {
		viewStartDate = rangeStart;
		// The span in days is cast to int; the x-axis draws from viewStartDate to viewStartDate
		// plus this many days.
		viewRangeDays = (int) ChronoUnit.DAYS.between(rangeStart, rangeEnd);
	}
	
	public void setViewportTopLeft() {
		getViewPort().setViewPosition(new Point(0, 0));
	}
	
	public void setViewPortTop() {
		// Keeps the horizontal position and scrolls only to the top.
		getViewPort().setViewPosition(new Point(getViewPort().getViewPosition().x, 0));
	}
	
	/**
	 * Shows the filter state in the title: null is off, "" is on with no saved filter loaded, else
	 * the loaded filter's name.
	 */
	public void setFilterStatus(String status) {
		filterStatus = status;
		updateTitle();
	}
	
	public void setFileSaved(boolean saved) {
		fileSaved = saved;
		updateTitle();
	}
	
	private void updateTitle() {
		// Example: file plan.json, unsaved, with filter Q1 loaded gives Timeline Diagram -
		// plan.json * - Filter: Q1.
		String title = TITLE + " - " + (dataFile == null ? "(no file)" : dataFile.getName());
		if (!fileSaved) title += " *";
		if (filterStatus == null) title += " - Filter: off";
		else if (filterStatus.isEmpty()) title += " - Filter: on";
		else title += " - Filter: " + filterStatus;
		setTitle(title);
	}
	
	public InputData getInput() {return input;}
	public RowData getRowData() {return rowData;}
	public SavedFilterData getSavedFilterData() {return savedFilterData;}
	public Preferences getPreferences() {return preferences;}
	public TimePanel getTimePanel() {return timePanel;}
	public JScrollPane getTimeScrollPane() {return timeScrollPane;}
	public JViewport getViewPort() {return timeScrollPane.getViewport();}
	public JPanel getXAxis() {return xAxis;}
	public FilterEditor getFilterEditor() {return filterEditor;}
	public ExportDialog getExportDialog() {return exportDialog;}
	public Find getFind() {return find;}
	public LocalDate getViewStartDate() {return viewStartDate;}
	public int getViewRangeDays() {return viewRangeDays;}
	public LocalDate getRangeStart() {return rangeStart;}
	public LocalDate getRangeEnd() {return rangeEnd;}
	
	/**
	 * Starts the program. args[0], if given, is a data file to open.
	 */
	public static void main(String[] args) {
		// The frame is built and shown on the Swing event thread; the file is opened after the
		// window is visible, so an error message has a shown parent.
		SwingUtilities.invokeLater(new Runnable() {
			@Override public void run() {
				CDgui gui = new CDgui();
				gui.setVisible(true);
				if (args.length > 0) gui.openFile(new File(args[0]));
			}
		});
	}
}
