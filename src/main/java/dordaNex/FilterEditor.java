/*
 * Swing window that edits, applies, saves and loads tag-based filters for the events, connections
 * and rows held by the main GUI. The working filter is currentFilter, a list of active stages
 * whose editor panels are shown in stagesEditorPanel; the general widgets hold the other settings
 * until Save or Save as copy them into a saved Filter in the GUI's SavedFilterData. Apply, OK,
 * New, loading a saved filter and applyGivenFilter all run doFilter, which sets the shown flags on
 * events, timelines, connections and rows, and then ask the GUI to recompute its range and repaint
 * the time panel. The listeners and doFilter share filterOn, currentLoadedName and the two parsed
 * dates, so these must hold the wanted values before doFilter runs.
 */
package dordaNex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Provides GUI interface for defining or editing a Filter and reporting the result.
 *
 */
class FilterEditor extends JFrame
{
	private static final long serialVersionUID = 1L;
	/**
	 * Main window that owns the event, connection, row and saved filter data; every filter pass
	 * reads and writes flags through it.
	 */
	private CDgui ourGUI;
	/**
	 * Set to this in the constructor so the anonymous listeners can reach the frame; it is also
	 * the parent of every message dialog.
	 */
	private JFrame filterEditorFrame;
	/**
	 * Preferred button sizes; all three share a height of 20, so buttons in one row line up.
	 */
	private Dimension buttonSmallSize = new Dimension(60, 20);
	private Dimension buttonMidSize = new Dimension(80, 20);
	private Dimension buttonLargeSize = new Dimension(120, 20);
	/**
	 * The same instance is set as the layout of several one-row panels.
	 */
	private FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);	// for one row items
	private FlowLayout flowLayoutCenter = new FlowLayout(FlowLayout.CENTER);
	/**
	 * When false, filterTags passes every tag list, and doFilter skips both exploring and the date
	 * limits.
	 */
	private boolean filterOn = true;
	// Widgets for setting filter attributes
	private JCheckBox hideConnections = new JCheckBox("Hide connections", false);
	private JCheckBox hideCnNames = new JCheckBox("-names", false);
	private JCheckBox showWithNoTags = new JCheckBox("Show items with no tags", true);
	private JCheckBox showTimelinesOfEvents = new JCheckBox("Show timelines of events", true);
	private JCheckBox hideEmptyRows = new JCheckBox("Hide empty rows", true);
	private JLabel exploreLabel = new JLabel("Explore connections");
	/**
	 * Starts at 0 and ranges from 0 to 10 in steps of 1. The value is the number of exploring
	 * passes in doFilter, so 0 turns exploring off.
	 */
	private SpinnerNumberModel exploreModel = new SpinnerNumberModel(0, 0, 10, 1);
	private JSpinner exploreSpinner = new JSpinner(exploreModel);
	private JLabel exploreIterationsLabel = new JLabel("iterations");
	private JRadioButton exploreBckButton = new JRadioButton("Back");
	private JRadioButton exploreFwdButton = new JRadioButton("Forward");
	private JRadioButton exploreBothButton = new JRadioButton("Both");
	/**
	 * Makes the three direction buttons exclusive; getExploreDirection reads them back.
	 */
	private ButtonGroup exploreGroup = new ButtonGroup();
	private JLabel datesLabel = new JLabel("Dates: not before");
	private JTextField notBeforeField = new JTextField(10);
	private JLabel datesAfterLabel = new JLabel(" and not after");
	private JTextField notAfterField = new JTextField(10);
	/**
	 * Parsed from notBeforeField when it loses focus. Null means no lower limit, and a parse error
	 * also leaves it null.
	 */
	private LocalDate notBeforeDate;
	private LocalDate notAfterDate;
	// button to apply or turn off filter
	private JButton buttonApply = new JButton("Apply");
	private JButton buttonTurnOff = new JButton("Turn Off");
	private JButton buttonOK = new JButton("OK");
	private JButton buttonClose = new JButton("Close");
	// button to save or get filter from saved filter list
	private JButton buttonNew = new JButton("New");
	/**
	 * Name of the saved filter last loaded or created by Save as. Empty means none: Save refuses
	 * to run and setFilterOn sends the empty name to the status.
	 */
	private String currentLoadedName = "";
	private JList<String> filtersField;
	private JScrollPane filterListScroll;
	private JButton buttonDelete = new JButton("Delete");
	private JButton buttonUse = new JButton("Load and Apply");
	private JButton buttonRename = new JButton("Rename");
	private JTextField nameField = new JTextField(20);
	// widgets for saving filter
	private JLabel loadedSetLabel = new JLabel("Loaded Filter: ");
	private JLabel loadedSet = new JLabel("(none)");
	private JButton buttonSave = new JButton("Save");
	private JButton buttonSaveAs = new JButton("Save as");
	private JTextField saveAsName = new JTextField(20);
	/**
	 * Regex matched against the whole name. The '*' also matches an empty string, so the blank
	 * checks that run before it are what reject empty names.
	 */
	private String allowedNames = "[A-Za-z0-9_]*";
	private JLabel descriptionLabel = new JLabel("Description");
	private JTextField descriptionField = new JTextField(30);
	/**
	 * The GUI's SavedFilterData. It is fetched again on each window activation and in
	 * initFilters(true).
	 */
	private SavedFilterData filters;
	// Current active filter
	private Filter currentFilter;
	private JPanel stagesEditorPanel = new JPanel();
	/**
	 * Shows changedText in red while there are unsaved edits; saving, loading and initFilters
	 * clear it.
	 */
	private JLabel changedLabel = new JLabel("");
	private String changedText = "Unsaved changes!";
	
	/** Constructor to instantiate objects
	*/
	FilterEditor(CDgui mainGUI)
	{
		// Stored first because the listeners and helpers built below all call the GUI through this
		// field.
		ourGUI = mainGUI;
		filterEditorFrame = this;
		setPreferredSize(new Dimension(500, 750));
		// Creates currentFilter before anything reads it. No listener is attached yet, so setting
		// the widgets here cannot call changedActions.
		initFilters(false);
		setTitle("Filter");
		// Closing only hides the frame, so the same editor and its state are reused. Each
		// activation reads SavedFilterData from the GUI again, sorts it and refills the list, so
		// the list matches the data whenever the window comes to the front.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we)
			{
				filterEditorFrame.setVisible(false);
			}
			public void windowActivated(WindowEvent wa)
			{
				filters = mainGUI.getSavedFilterData();
				filters.sortFilters();
				String[] filterArray = filters.getFilterNamesAsArray();
				// With no saved filters, Load and Apply, Delete and Rename have nothing to act on,
				// so they are disabled.
				if (filters.getNumFilters() == 0) {
					buttonUse.setEnabled(false);
					buttonDelete.setEnabled(false);
					buttonRename.setEnabled(false);
				}
				else {
					buttonUse.setEnabled(true);
					buttonDelete.setEnabled(true);
					buttonRename.setEnabled(true);
				}
				filtersField.setListData(filterArray);
				// nameField is cleared only when nothing is selected, so a rename name typed for a
				// selected filter survives reactivation.
				if (filtersField.getSelectedValue() == null)
					nameField.setText("");
				// Re-adds the stage panels of currentFilter, which may have been replaced while
				// the window was hidden.
				rewriteStagesPanel();
				revalidate();
				repaint();
			}
		} );
		// define widgets
		LineBorder fPanelsBorder = new LineBorder(Color.lightGray, 3);
		hideConnections.setToolTipText("Hide all connections");
		hideCnNames.setToolTipText("Hide names of all connections");
		showWithNoTags.setToolTipText("Always show items that have no tags");
		hideEmptyRows.setToolTipText("Hide rows that have no content after filtering");
		showTimelinesOfEvents.setToolTipText("Show the timelines of timeline-events that are shown by filter");
		exploreSpinner.setToolTipText("Set the number of iterations for exploring links to add linked items to the diagram.");
		exploreBckButton.setToolTipText("Select this to explore only backwards to the sources of connections.");
		exploreFwdButton.setToolTipText("Set this to explore only forwards to the destinations of connections.");
		exploreBothButton.setToolTipText("Select this to explore connections ini both directions, back to source and forward to destination.");
		notBeforeField.setToolTipText("Events ending before this date will not be shown");
		notAfterField.setToolTipText("Events starting after this date will not be shown");
		// Each settings widget reports through changedActions, which shows the unsaved marker,
		// marks the file unsaved and enables Save.
		hideConnections.addActionListener(checkBoxNeedSaveListener);
		hideCnNames.addActionListener(checkBoxNeedSaveListener);
		showWithNoTags.addActionListener(checkBoxNeedSaveListener);
		hideEmptyRows.addActionListener(checkBoxNeedSaveListener);
		showTimelinesOfEvents.addActionListener(checkBoxNeedSaveListener);
		exploreSpinner.addChangeListener(spinnerNeedSaveListener);
		exploreBckButton.addActionListener(checkBoxNeedSaveListener);
		exploreFwdButton.addActionListener(checkBoxNeedSaveListener);
		exploreBothButton.addActionListener(checkBoxNeedSaveListener);
		// The dates are parsed when a field loses focus, not on each key, so a half-typed date
		// raises no error.
		notBeforeField.addFocusListener(new notBeforeFocusListener());
		notAfterField.addFocusListener(new notAfterFocusListener());
		exploreGroup.add(exploreBckButton);
		exploreGroup.add(exploreFwdButton);
		exploreGroup.add(exploreBothButton);
		exploreBothButton.setSelected(true);
		// Filter not yet defined or applied.  Initialize widgets
		hideConnections.setSelected(false);
		hideCnNames.setSelected(false);
		showWithNoTags.setSelected(false);
		hideEmptyRows.setSelected(true);
		showTimelinesOfEvents.setSelected(false);
		exploreModel.setValue(0);
		exploreBothButton.setSelected(true);
		hideConnections.setEnabled(false);
		hideCnNames.setEnabled(false);
		showWithNoTags.setEnabled(false);
		hideEmptyRows.setEnabled(false);
		showTimelinesOfEvents.setEnabled(false);
		exploreSpinner.setEnabled(false);
		exploreBckButton.setEnabled(false);
		exploreFwdButton.setEnabled(false);
		exploreBothButton.setEnabled(false);
		notBeforeField.setEnabled(false);
		notAfterField.setEnabled(false);
		buttonApply.setEnabled(false);
		buttonTurnOff.setEnabled(false);
		buttonOK.setEnabled(false);
		buttonClose.setEnabled(false);
		// New is the only main button enabled at start.
		buttonNew.setEnabled(true);
		// Main widgets
		JPanel cnPanel = new JPanel(flowLayoutLeft);
		cnPanel.add(hideConnections);
		cnPanel.add(hideCnNames);
		// Two rows by two columns: the connection boxes, then the three show/hide options.
		JPanel controlPanel = new JPanel(new GridLayout(2, 2));
		controlPanel.add(cnPanel);
		controlPanel.add(showWithNoTags);
		controlPanel.add(hideEmptyRows);
		controlPanel.add(showTimelinesOfEvents);
		JPanel explorePanel = new JPanel(flowLayoutLeft);
		explorePanel.add(exploreLabel);
		explorePanel.add(exploreSpinner);
		explorePanel.add(exploreIterationsLabel);
		explorePanel.add(exploreBckButton);
		explorePanel.add(exploreFwdButton);
		explorePanel.add(exploreBothButton);
		JPanel datesPanel = new JPanel(flowLayoutLeft);
		datesPanel.add(datesLabel);
		datesPanel.add(notBeforeField);
		datesPanel.add(datesAfterLabel);
		datesPanel.add(notAfterField);
		Box generalPanel = Box.createVerticalBox();
        TitledBorder generalTitle = new TitledBorder(fPanelsBorder, "General Settings",
        		TitledBorder.LEFT, TitledBorder.TOP);
        generalPanel.setBorder(generalTitle);
        generalPanel.add(controlPanel);
        generalPanel.add(explorePanel);
        generalPanel.add(datesPanel);
        changedLabel.setForeground(Color.RED);
        JPanel mainButtonsPanel = new JPanel(flowLayoutCenter);
        buttonApply.setToolTipText("Apply the filter and leave the window open");
        buttonApply.setPreferredSize(buttonMidSize);
		// Turns the filter on before filtering, since applyOKActions runs doFilter, which reads
		// filterOn.
		buttonApply.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent apply) {
				setFilterOn(true);
				applyOKActions();}
			} );
		buttonTurnOff.setToolTipText("Turn the filter off");
		buttonTurnOff.setPreferredSize(buttonLargeSize);
		// With filterOn false, filterTags passes every tag list and doFilter skips exploring and
		// dates. Clearing hideConnections first lets filterConnections set each connection from
		// its ends. Empty rows can still be hidden by hideEmptyRows.
		buttonTurnOff.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent turnOff) {
				hideConnections.setSelected(false);
				hideCnNames.setSelected(false);
				setFilterOn(false);
				applyOKActions();}
			} );
		buttonOK.setToolTipText("Apply the filter and close the window");
		buttonOK.setPreferredSize(buttonSmallSize);
		// Same steps as Apply, then hides the window.
		buttonOK.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent ok) {
				setFilterOn(true);
				applyOKActions();
				filterEditorFrame.setVisible(false);}
			} );
		buttonClose.setToolTipText("Close the window");
		buttonClose.setPreferredSize(buttonMidSize);
		buttonClose.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent can) {
				filterEditorFrame.setVisible(false);}
			} );
		buttonNew.setToolTipText("Make a new filter");
		buttonNew.setPreferredSize(buttonSmallSize);
		// Starts a blank working filter with one empty stage, detached from any saved filter, with
		// the filter turned off.
		buttonNew.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent n) {
				initFilters(false);
				// The first stage gets NOP because there is no earlier result to combine it with.
				// ANY with null tags makes a stage with no tags, which filterTags counts as
				// passed.
				currentFilter.addStageActive(mainGUI, Logic.NOP, Operation.ANY, null, new StageChangeListener());
				rewriteStagesPanel();
				// Filter not yet defined or applied.  Initialize widgets
				currentLoadedName = "";
				changedLabel.setText("");
				buttonSaveAs.setEnabled(false);
				loadedSet.setText("(none)");
				buttonSave.setEnabled(false);
				// Turned off before applyOKActions below, so that doFilter passes every item and
				// the whole diagram shows.
				setFilterOn(false);
				enableMainWidgets();
				mainGUI.setRange();
				mainGUI.panLimits();
				mainGUI.setViewportTopLeft();
				filterEditorFrame.revalidate();
				filterEditorFrame.repaint();
				applyOKActions();
			}} );
		mainButtonsPanel.add(buttonNew);
		mainButtonsPanel.add(buttonApply);
		mainButtonsPanel.add(buttonOK);
		mainButtonsPanel.add(buttonTurnOff);
		mainButtonsPanel.add(buttonClose);
		Box topPanel = Box.createVerticalBox();
		topPanel.add(generalPanel);
		topPanel.add(mainButtonsPanel);
		// Stages panel
		Box stagesPanel = Box.createVerticalBox();
		TitledBorder stagesTitle = new TitledBorder(fPanelsBorder, "Filter Stages",
	    		TitledBorder.LEFT, TitledBorder.TOP);
        stagesPanel.setBorder(stagesTitle);
        JScrollPane tagsScroll = new JScrollPane(stagesEditorPanel);	// for long tags list
        tagsScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        stagesPanel.add(tagsScroll);
		initFilters(true);	// also clears the saved filters
		stagesEditorPanel.setLayout(new BoxLayout(stagesEditorPanel, BoxLayout.Y_AXIS));
		rewriteStagesPanel();
		filters = mainGUI.getSavedFilterData();
		String[] filterArray = filters.getFilterNamesAsArray();
		// List of saved filters
		filtersField = new JList<String> (filterArray);
		filtersField.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		filterListScroll = new JScrollPane();
		filterListScroll.setViewportView(filtersField);
		filterListScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		filterListScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		filtersField.setLayoutOrientation(JList.VERTICAL);
		// A double click loads and applies the selected filter first; any click then fills the
		// rename field and the description from the selection.
		filtersField.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				if (filters.getNumFilters() == 0)
					return;
				if (me.getClickCount() == 2)	// double click = use
					useFilterActions();
				buttonRename.setEnabled(true);
				buttonDelete.setEnabled(true);
				String selectedFilterName = filtersField.getSelectedValue();
				if (selectedFilterName == null)
					selectedFilterName = "";
				nameField.setText(selectedFilterName);
				// A control click can clear the selection; the description is then left as it is.
				Filter selectedFilter = filters.getSavedFilterByName(selectedFilterName);
				if (selectedFilter != null)
					descriptionField.setText(selectedFilter.getDescription());
			}
		});
		buttonDelete.setToolTipText("Delete the selected saved filter");
		buttonDelete.setPreferredSize(buttonMidSize);
		buttonDelete.setEnabled(false);
		// Removes the selected saved filter from SavedFilterData. The working stages are left as
		// they are.
		buttonDelete.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent d) {
				String selectedFilterName = filtersField.getSelectedValue();
				if (selectedFilterName == null)
					return;
				filters.removeSavedFilterByName(selectedFilterName);
				// If the deleted filter was the loaded one, only the link to its name is dropped,
				// and Save is disabled because nothing remains to save into.
				if (selectedFilterName.equals(currentLoadedName)) {
					currentLoadedName = "";
					loadedSet.setText("(none)");
					buttonSave.setEnabled(false);
				}
				String[] filterArray = filters.getFilterNamesAsArray();
				filtersField.setListData(filterArray);
				// The saved filters belong to the GUI's data, so deleting one marks the file
				// unsaved.
				mainGUI.setFileSaved(false);
				if (filters.getNumFilters() == 0) {
					buttonUse.setEnabled(false);
					buttonDelete.setEnabled(false);
					buttonRename.setEnabled(false);
				}
				filterEditorFrame.revalidate();
				filterEditorFrame.repaint();
			}} );
		buttonUse.setToolTipText("Use the selected filter - or you can double-click on its name");
		buttonUse.setPreferredSize(buttonLargeSize);
		buttonUse.setEnabled(false);
		buttonUse.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent u) {
				// useFilterActions also returns on its own when nothing is selected.
				if (filtersField.getModel().getSize() == 0)
					return;
				useFilterActions();
			}} );
		buttonRename.setToolTipText("Rename the selected saved filter to the name in the field");
		buttonRename.setPreferredSize(buttonLargeSize);
		buttonRename.setEnabled(false);
		buttonRename.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent r) {
				// Checks run in order: blank name, name already in use (which also rejects the
				// filter's current name), allowed characters, then a selection to rename.
				if (nameField.getText().isEmpty() || nameField.getText() == "") {
					JOptionPane.showMessageDialog(filterEditorFrame, "Filter Selector: new name cannot be blank");
					return;
				}
				if (filters.getSavedFilterByName(nameField.getText()) != null) {
					JOptionPane.showMessageDialog(filterEditorFrame, "Filter Selector: new name is already in use");
					return;
				}
				if (!nameField.getText().matches(allowedNames)) {
					JOptionPane.showMessageDialog(filterEditorFrame, "Filter Editor: name may only contain letters and numbers and underline");
					return;
				}
				String tmp = filtersField.getSelectedValue();
				if (tmp == null)
					return;
				SavedFilterData ourFilterData = mainGUI.getSavedFilterData();
				Filter ourFilter = ourFilterData.getSavedFilterByName(tmp);
				ourFilter.setName(nameField.getText());
				// Re-sorted because the new name can change the filter's place in the list.
				ourFilterData.sortFilters();
				String[] filterArray = ourFilterData.getFilterNamesAsArray();
				filtersField.setListData(filterArray);
				// Keeps currentLoadedName in step with the rename, so Save still finds the loaded
				// filter under its new name.
				if (tmp.equals(currentLoadedName)) {
					currentLoadedName = nameField.getText();
					loadedSet.setText(nameField.getText());
				}
				nameField.setText("");
				filterEditorFrame.revalidate();
				filterEditorFrame.repaint();
				mainGUI.setFileSaved(false);
			}} );
		buttonSave.setToolTipText("Save the changes to the current filter");
		buttonSave.setPreferredSize(buttonMidSize);
		buttonSave.setEnabled(false);
		buttonSave.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent s) {
				// Save writes into an existing saved filter, so it needs a loaded name; Save as is
				// the way to create one.
				if (currentLoadedName == "") {
					JOptionPane.showMessageDialog(filterEditorFrame, "Filter Editor: " + "no filter is currently loaded - use Save as");
					return;
				}
				SavedFilterData ourFilterData = mainGUI.getSavedFilterData();
				Filter ourFilter = ourFilterData.getSavedFilterByName(currentLoadedName);
				ourFilter.setDescription(descriptionField.getText());
				ourFilter.setShowNoTags(showWithNoTags.isSelected());
				ourFilter.setShowTimelines(showTimelinesOfEvents.isSelected());
				ourFilter.setHideConnections(hideConnections.isSelected());
				ourFilter.setHideCnNames(hideCnNames.isSelected());
				ourFilter.setHideEmptyRows(hideEmptyRows.isSelected());
				ourFilter.setExploreIterations(getExploreIterations());
				ourFilter.setExploreDirection(getExploreDirection());
				ourFilter.setNotBeforeDate(notBeforeDate);
				ourFilter.setNotAfterDate(notAfterDate);
				// The saved stages are rebuilt from the active ones. Logic and operation are read
				// from each stage's editor buttons, and the tag list is passed as getTags returns
				// it, where Save as passes getCopyOfTags.
				ourFilter.clearStages();
				for (int i=0; i<currentFilter.getNumFilterStages(); i++)
					ourFilter.addStageSaved(getLogicEnum(i), getOperationEnum(i),
							currentFilter.getFilterStageActive(i).getTags());
				ourFilterData.replaceSavedFilter(ourFilter);
				changedLabel.setText("");
			}} );
		buttonSaveAs.setToolTipText("Save these filter settings under a new name");
		buttonSaveAs.setPreferredSize(buttonMidSize);
		buttonSaveAs.setEnabled(false);
		buttonSaveAs.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent ok) {
				// Checks run in order: empty name, name already in use, then the allowed
				// characters.
				if (saveAsName.getText().isEmpty() || saveAsName.getText() == "") {
					JOptionPane.showMessageDialog(filterEditorFrame, "Filter Editor: enter a "
							+ "new name in the field first");
					return;
				}
				if (mainGUI.getSavedFilterData().getSavedFilterByName(saveAsName.getText()) != null) {
					JOptionPane.showMessageDialog(filterEditorFrame, "Filter Editor: that name is already in use");
					return;
				}
				if ((saveAsName.getText().length() < 1) || !saveAsName.getText().matches(allowedNames)) {
					JOptionPane.showMessageDialog(filterEditorFrame, "Filter Editor: name may only contain letters and numbers and underline");
					return;
				}
				SavedFilterData ourFilterData = mainGUI.getSavedFilterData();
				// A new Filter is filled from the current widget values and the parsed dates, not
				// from currentFilter's own settings.
				Filter ourFilter = new Filter();
				ourFilter.setName(saveAsName.getText());
				ourFilter.setDescription(descriptionField.getText());
				ourFilter.setShowNoTags(showWithNoTags.isSelected());
				ourFilter.setShowTimelines(showTimelinesOfEvents.isSelected());
				ourFilter.setHideConnections(hideConnections.isSelected());
				ourFilter.setHideCnNames(hideCnNames.isSelected());
				ourFilter.setHideEmptyRows(hideEmptyRows.isSelected());
				ourFilter.setExploreIterations(getExploreIterations());
				ourFilter.setExploreDirection(getExploreDirection());
				ourFilter.setNotBeforeDate(notBeforeDate);
				ourFilter.setNotAfterDate(notAfterDate);
				for (int i=0; i<currentFilter.getNumFilterStages(); i++) {
					TagList tmpTagList = currentFilter.getFilterStageActive(i).getTags().getCopyOfTags();	// need copy
					ourFilter.addStageSaved(getLogicEnum(i), getOperationEnum(i), tmpTagList);
				}
				ourFilterData.addSavedFilter(ourFilter);
				ourFilterData.sortFilters();
				// The new filter becomes the loaded one, so a later Save writes into it and the
				// status shows its name.
				currentLoadedName = saveAsName.getText();
				loadedSet.setText(currentLoadedName);
				// Update list of names
				String[] filterArray = filters.getFilterNamesAsArray();
				filtersField.setListData(filterArray);
				saveAsName.setText("");
				changedLabel.setText("");
				// Save is enabled now that a filter is loaded, and Load and Apply because the list
				// has at least one entry.
				buttonSave.setEnabled(true);
				buttonUse.setEnabled(true);
				filterEditorFrame.revalidate();
				filterEditorFrame.repaint();
			}} );
		saveAsName.setToolTipText("Enter the name for the Save as");
		// While the Save as field has text, only Save as is enabled; when it is empty, Save is
		// enabled instead. Save then reports that nothing is loaded if currentLoadedName is empty.
		saveAsName.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (saveAsName.getText().isEmpty() || saveAsName.getText().equals("")) {
					buttonSaveAs.setEnabled(false);
					buttonSave.setEnabled(true);
				}
				else {
					buttonSave.setEnabled(false);
					buttonSaveAs.setEnabled(true);
				}
			}} );
		descriptionField.setToolTipText("Enter a description of the filter");
		// On focus loss, marks the filter changed only when a filter is loaded and the text
		// differs from that saved filter's description.
		descriptionField.addFocusListener(new FocusListener () {
			public void focusGained(FocusEvent f) {}
			public void focusLost(FocusEvent f) {
				if (currentLoadedName.equals(""))
					return;
				if (!descriptionField.getText().equals(
						mainGUI.getSavedFilterData().getSavedFilterByName(
								currentLoadedName).getDescription())) {
					changedActions();
				}
			}} );
		// Saved filters panel
		JPanel loadedPanel = new JPanel(flowLayoutLeft);
		loadedPanel.add(loadedSetLabel);
		loadedPanel.add(loadedSet);
		loadedPanel.add(changedLabel);
        JPanel descriptionPanel = new JPanel(flowLayoutLeft);
        descriptionPanel.add(descriptionLabel);
        descriptionPanel.add(descriptionField);
        JPanel saPanel = new JPanel(flowLayoutLeft);
        saPanel.add(buttonSaveAs);
        saPanel.add(saveAsName);
        saPanel.add(buttonSave);
		Box savedPanel = Box.createVerticalBox();
		TitledBorder savedTitle = new TitledBorder(fPanelsBorder, "Save Filter",
	    		TitledBorder.LEFT, TitledBorder.TOP);
        savedPanel.setBorder(savedTitle);
        savedPanel.add(loadedPanel);
        savedPanel.add(descriptionPanel);
        savedPanel.add(saPanel);
        JPanel renamePanel = new JPanel(flowLayoutLeft);
        renamePanel.add(nameField);
        renamePanel.add(buttonRename);
        renamePanel.add(buttonDelete);
		Box usePanel = Box.createVerticalBox();
		TitledBorder useTitle = new TitledBorder(fPanelsBorder, "Use/Manage Filters",
	    		TitledBorder.LEFT, TitledBorder.TOP);
        usePanel.setBorder(useTitle);
        usePanel.add(filterListScroll);
        usePanel.add(buttonUse);
        usePanel.add(renamePanel);
        // Add components to window
        Box totalPanel = Box.createVerticalBox();
        totalPanel.add(topPanel);
        totalPanel.add(stagesPanel);
        totalPanel.add(savedPanel);
        totalPanel.add(usePanel);
        add(totalPanel);		
		pack();
	}
	
	/**
	 * Enables the settings and the main buttons; New and useFilterActions call it. fileNewOpen
	 * disables the same widgets again.
	 */
	private void enableMainWidgets()
	{
		hideConnections.setEnabled(true);
		hideCnNames.setEnabled(true);
		showWithNoTags.setEnabled(true);
		hideEmptyRows.setEnabled(true);
		showTimelinesOfEvents.setEnabled(true);
		exploreSpinner.setEnabled(true);
		exploreBckButton.setEnabled(true);
		exploreFwdButton.setEnabled(true);
		exploreBothButton.setEnabled(true);
		notBeforeField.setEnabled(true);
		notAfterField.setEnabled(true);
		buttonApply.setEnabled(true);
		buttonTurnOff.setEnabled(true);
		buttonOK.setEnabled(true);
		buttonClose.setEnabled(true);
	}
	
	/**
	 * Runs doFilter and then has the GUI recompute its range, pan limits and viewport. The time
	 * panel is given this frame's size and repainted so the new shown flags take effect on screen.
	 */
	private void applyOKActions()
	{
		doFilter();
		ourGUI.setRange();
		ourGUI.panLimits();
		ourGUI.setViewportTopLeft();
		ourGUI.getTimePanel().setSize(getSize());
		ourGUI.getTimePanel().revalidate();
		ourGUI.getTimePanel().repaint();
	}
	
	/**
	 * Loads the selected saved filter into the widgets and stages, turns the filter on and applies
	 * it. replaceFilterStages sets currentLoadedName before setFilterOn runs, so the status shows
	 * the loaded name.
	 */
	private void useFilterActions()
	{
		String selectedFilterName = filtersField.getSelectedValue();
		if (selectedFilterName == null)
			return;
		replaceFilterStages(filters.getSavedFilterByName(selectedFilterName));
		// replaceFilterStages sets the spinner, and its change listener calls changedActions when
		// the value changes, so the unsaved marker is cleared only after loading.
		changedLabel.setText("");
		buttonSave.setEnabled(true);
		setFilterOn(true);
		doFilter();
		enableMainWidgets();
		filterEditorFrame.revalidate();
		filterEditorFrame.repaint();
		// Packed again because the number of stage panels may have changed.
		filterEditorFrame.pack();
		ourGUI.setRange();
		ourGUI.panLimits();
		ourGUI.setViewportTopLeft();
		ourGUI.getTimePanel().setSize(getSize());
		ourGUI.getTimePanel().revalidate();
		ourGUI.getTimePanel().repaint();
		
	}
	
	/**
	 * Shared by the settings listeners. It shows the unsaved marker, marks the GUI's file unsaved
	 * and enables Save.
	 */
	private void changedActions()
	{
		changedLabel.setText(changedText);
		ourGUI.setFileSaved(false);
		buttonSave.setEnabled(true);
	}
	
	/**
	 * Returns the operation whose radio button is selected in the stage's editor, checked in the
	 * order All, Any, None; null if none of them is selected.
	 */
	private Operation getOperationEnum(int idx)
	{
		Operation result = null;
		if (currentFilter.getFilterStageActive(idx).getFilterStageEditor().getAllButton().isSelected())
			result = Operation.ALL;
		else if (currentFilter.getFilterStageActive(idx).getFilterStageEditor().getAnyButton().isSelected())
			result = Operation.ANY;
		else if (currentFilter.getFilterStageActive(idx).getFilterStageEditor().getNoneButton().isSelected())
			result = Operation.NONE;
		return result;
	}
	
	/**
	 * Stage 0 is always NOP, whatever its buttons show. Later stages give AND or OR from the
	 * selected button, or null if neither is selected.
	 */
	private Logic getLogicEnum(int idx)
	{
		Logic result = null;
		if (idx==0)
			result = Logic.NOP;
		else if (currentFilter.getFilterStageActive(idx).getFilterStageEditor().getAndButton().isSelected())
			result = Logic.AND;
		else if (currentFilter.getFilterStageActive(idx).getFilterStageEditor().getOrButton().isSelected())
			result = Logic.OR;
		return result;
	}
	
	/** Replace current set of filter stages with those from a given filter
	 * 
	 * @param newFilter	Filter which is copied
	 */
	private void replaceFilterStages(Filter newFilter)
	{
		// Starts from initFilters(false), so currentFilter is a new Filter and every widget is at
		// its default before the saved values are copied in.
		initFilters(false);
		currentFilter.setName(newFilter.getName());
		currentFilter.setDescription(newFilter.getDescription());
		descriptionField.setText(newFilter.getDescription());
		int activeFilterStages = newFilter.getNumFilterStages();
		showWithNoTags.setSelected(newFilter.isShowNoTags());
		showTimelinesOfEvents.setSelected(newFilter.isShowTimelines());
		hideConnections.setSelected(newFilter.isHideConnections());
		hideCnNames.setSelected(newFilter.isHideCnNames());
		hideEmptyRows.setSelected(newFilter.isHideEmptyRows());
		exploreModel.setValue(newFilter.getExploreIterations());
		setExploreDirectionButtons(newFilter.getExploreDirection());
		// Each limit is copied to its field and to the date used by doFilter. A null date leaves
		// the field empty, which the focus listener also reads as null.
		notBeforeDate = newFilter.getNotBeforeDate();
		notBeforeField.setText("");
		if (notBeforeDate != null)
			notBeforeField.setText(Utils.dayFormatter.format(notBeforeDate));
		notAfterDate = newFilter.getNotAfterDate();
		notAfterField.setText("");
		if (notAfterDate != null)
			notAfterField.setText(Utils.dayFormatter.format(notAfterDate));		
		// Each saved stage becomes a new ActiveFilterStage with its own StageChangeListener, so
		// its editor buttons report to this frame.
		for (int i=0; i<activeFilterStages; i++) {
			ActiveFilterStage tmpActStage = new ActiveFilterStage(ourGUI, newFilter.getFilterStageSaved(i).getLogic(), 
				newFilter.getFilterStageSaved(i).getOperation(), newFilter.getFilterStageSaved(i).getTags(),
				new StageChangeListener());
			currentFilter.addStage(tmpActStage);
		}
		rewriteStagesPanel();
		// Setting currentLoadedName makes a later Save write back into this saved filter.
		loadedSet.setText(newFilter.getName());
		currentLoadedName = newFilter.getName();
		filterEditorFrame.revalidate();
		filterEditorFrame.repaint();			
	}

	/** Rewrite panel with active filter stages
	 */
	private void rewriteStagesPanel()
	{
		stagesEditorPanel.removeAll();
		for (int i=0; i<currentFilter.getNumFilterStages(); i++) {
			stagesEditorPanel.add(currentFilter.getFilterStageActive(i).getFilterStageEditorPanel());
		}		
	}
	
	/** Clear all filters and initialize widgets in filter editors
	 * 
	 * @param withSaved - if true, reset the saved filters
	 */
	private void initFilters(boolean withSaved)
	{
		currentFilter = new Filter();
		showWithNoTags.setSelected(true);
		showTimelinesOfEvents.setSelected(true);
		hideConnections.setSelected(false);
		hideCnNames.setSelected(false);
		hideEmptyRows.setSelected(true);
		// After construction this fires spinnerNeedSaveListener when the value changes, which sets
		// the unsaved marker.
		exploreModel.setValue(0);
		setExploreDirectionButtons(Filter.ExploreDirection.BOTH);
		notAfterDate = null;
		notAfterField.setText("");
		notBeforeDate = null;
		notBeforeField.setText("");
		saveAsName.setText("");
		// Cleared after the spinner reset above, so a marker set by that reset does not stay.
		changedLabel.setText("");
		descriptionField.setText("");
		if (withSaved) {
			filters = ourGUI.getSavedFilterData();
			filters.clearFilterData();
		}
	}
	
	/** Determine if a tags list satisfies the filter
	 * 
	 * @param objectTags Tags of object being tested in form of String[] (from TagList.getTagsAsArray)
	 * @return			 True if the object's tags satisfy the filter
	 */
	private boolean filterTags(String[] objectTags)
	{
		if (!filterOn)
			return(true);
		// An untagged object is passed here only when the box is on. Otherwise it goes through the
		// stages, where ANY and ALL stages with tags fail and NONE stages pass.
		if (objectTags.length == 0 && showWithNoTags.isSelected())	// allow showing items with no tags
			return true;
		// Needs at least one stage: stageResults[0] below would fail on an empty array. doFilter
		// returns before getting here when there are no stages, and filterConnections is only
		// called from doFilter.
		boolean stageResults[] = new boolean[currentFilter.getNumFilterStages()];
		for (int stageIdx=0; stageIdx<currentFilter.getNumFilterStages(); stageIdx++) {
			String[] filterTagsArray = currentFilter.getFilterStageActive(stageIdx).getTags().getTagsAsArray();
			stageResults[stageIdx] = true;
			if (filterTagsArray.length != 0) {
				if (currentFilter.getFilterStageActive(stageIdx).getFilterStageEditor().getAllButton().isSelected()) {
					stageResults[stageIdx] = true;
					for (int filterTagIdx=0; filterTagIdx <filterTagsArray.length; filterTagIdx++) {
						String filterTag = filterTagsArray[filterTagIdx];
						boolean found = false;
						for (int objectTagIdx=0; objectTagIdx<objectTags.length; objectTagIdx++) {
							if (filterTag.equals(objectTags[objectTagIdx])) {
								found = true;
							}
						}
						if (!found) {
							stageResults[stageIdx] = false;	// all filter tags must be in object
							break;
						}
					}
				}
				else if (currentFilter.getFilterStageActive(stageIdx).getFilterStageEditor().getAnyButton().isSelected()) {
					stageResults[stageIdx] = false;
					for (int filterTagIdx=0; filterTagIdx <filterTagsArray.length; filterTagIdx++) {
						String filterTag = filterTagsArray[filterTagIdx];
						for (int objectTagIdx=0; objectTagIdx<objectTags.length; objectTagIdx++) {
							if (filterTag.equals(objectTags[objectTagIdx])) {
								stageResults[stageIdx] = true;			// at least one tag in object
								break;
							}
						}
					}
				}
				else {
					stageResults[stageIdx] = true;
					for (int filterTagIdx=0; filterTagIdx <filterTagsArray.length; filterTagIdx++) {
						String filterTag = filterTagsArray[filterTagIdx];
						for (int objectTagIdx=0; objectTagIdx<objectTags.length; objectTagIdx++) {
							if (filterTag.equals(objectTags[objectTagIdx])) {
								stageResults[stageIdx] = false;			// must not have any filter tags in object
								break;
							}
						}
					}
				}
			}
		}
		// With one stage the loop is skipped and stage 0's result is returned unchanged.
		boolean combinedResult = stageResults[0];
		if (currentFilter.getNumFilterStages()>1) {
			for (int stageIdx=1; stageIdx<currentFilter.getNumFilterStages(); stageIdx++) {
				if (currentFilter.getFilterStageActive(stageIdx).getFilterStageEditor().getAndButton().isSelected()) {
					combinedResult = combinedResult & stageResults[stageIdx];
				}
				else {
					combinedResult = combinedResult | stageResults[stageIdx];
				}
			}
			return combinedResult;
		}
		else {		// There is only one filter
			return combinedResult;
		}
	}
	
	/** Set the widgets for a new file
	 * 
	 */
	public void fileNewOpen()
	{
		// Clears the working filter and the GUI's saved filters, then puts every widget back in
		// the disabled state it has before New is pressed.
		initFilters(true);
		// The saved filters are gone, so no loaded filter is left to look up by name.
		currentLoadedName = "";
		loadedSet.setText("");
		descriptionField.setText("");
		// Filter not yet defined or applied.  Initialize widgets
		hideConnections.setEnabled(false);
		hideCnNames.setEnabled(false);
		showWithNoTags.setEnabled(false);
		hideEmptyRows.setEnabled(false);
		showTimelinesOfEvents.setEnabled(false);
		exploreSpinner.setEnabled(false);
		exploreModel.setValue(0);
		exploreBckButton.setEnabled(false);
		exploreFwdButton.setEnabled(false);
		exploreBothButton.setEnabled(false);
		exploreBothButton.setSelected(true);
		setExploreDirectionButtons(Filter.ExploreDirection.BOTH);
		notBeforeField.setEnabled(false);
		notBeforeField.setText("");
		notBeforeDate = null;
		notAfterField.setEnabled(false);
		notAfterField.setText("");
		notAfterDate = null;
		buttonApply.setEnabled(false);
		buttonTurnOff.setEnabled(false);
		buttonOK.setEnabled(false);
		buttonClose.setEnabled(false);
		buttonNew.setEnabled(true);
		// Turned off with currentLoadedName empty, so the GUI status gets null.
		setFilterOn(false);
	}
	
	/** Apply a given filter (does not save it)
	 * 
	 * @param inFilter	Filter to apply; if null, an empty filter is used
	 */
	public void applyGivenFilter(Filter inFilter)
	{
		// With a filter, its values, stages and name are loaded. With null, currentFilter is
		// replaced by a new Filter and currentLoadedName keeps its old value, so the status shows
		// that name.
		if (inFilter != null)
			replaceFilterStages(inFilter);
		else
			initFilters(false);
		setFilterOn(true);
		doFilter();
		ourGUI.setRange();
		ourGUI.panLimits();
		ourGUI.setViewportTopLeft();
		ourGUI.getTimePanel().setSize(getSize());
		ourGUI.getTimePanel().revalidate();
		ourGUI.getTimePanel().repaint();		
	}

	/**
	 * Apply the current filter
	 */
	public void doFilter()
	{
		// With no stages nothing is changed, so every shown flag keeps its last value.
		if (currentFilter.getNumFilterStages() == 0)		// no filter stages are defined
			return;
		EventData ourEventData = ourGUI.getInput().getEventData();
		// Every event's shown flag is set from its own tags.
		for (int evIdx=0; evIdx<ourEventData.getTotalNumberOfEvents(); evIdx++) {
			String[] evTags = ourEventData.getEventByIndex(evIdx).getTags().getTagsAsArray();
			ourEventData.getEventByIndex(evIdx).setShown(filterTags(evTags));
		}
		// Test timeline events in timelines
		List<Event> tmpTlList = ourEventData.getListOfTimelines(false);	// not sorted
		// A timeline is set shown when the box is on and at least one of its events passed. This
		// loop only ever sets true, so a timeline whose own tags failed stays hidden unless one of
		// its events is shown.
		for (int tlIdx=0; tlIdx<ourEventData.getNumberOfTimelines(); tlIdx++) {
			Event tmpTl = tmpTlList.get(tlIdx);
			if (tmpTl.getTlEventList() != null) {
				boolean showTl = false;
				for (int tlEvIdx=0; tlEvIdx<tmpTl.getTlEventList().getTotalNumberOfEvents(); tlEvIdx++) {
					Event tmpTlEv = tmpTl.getTlEventList().getEventByIndex(tlEvIdx);
					if (showTimelinesOfEvents.isSelected() && tmpTlEv.isShown()) {
						showTl = true;
						break;
					}
				}
				if (showTl)
					tmpTl.setShown(true);
			}
		}
		// Hide events of timelines that are not shown
		for (int tlIdx=0; tlIdx<ourEventData.getNumberOfTimelines(); tlIdx++) {
			Event tmpTl = tmpTlList.get(tlIdx);
			if (!tmpTl.isShown()) {
				if (tmpTl.getTlEventList() != null) {
					for (int tlEvIdx=0; tlEvIdx<tmpTl.getTlEventList().getTotalNumberOfEvents(); tlEvIdx++) {
						Event tmpTlEv = tmpTl.getTlEventList().getEventByIndex(tlEvIdx);
						tmpTlEv.setShown(false);
					}
				}
			}
		}
		// Filter connections by their tags and shown ends
		filterConnections(true);
		if (filterOn) { // Get linked connections and events
			ConnectionData cnData = ourGUI.getInput().getConnections();
			ArrayList<Connection> cnToShow = new ArrayList<Connection>();
			ArrayList<Event> evToShow = new ArrayList<Event>();
			// Each pass scans every connection: BACK follows shown destinations to their sources,
			// FORWARD shown sources to their destinations. Flags are set after the scan, so each
			// pass reaches one more link. Example: A to B to C with only C shown, BACK, 2 passes:
			// pass 1 shows B and the B to C connection, pass 2 shows A and the A to B connection.
			// The lists are not cleared between passes, so each pass marks everything found so far
			// again.
			for (int iter=0; iter<getExploreIterations(); iter++) {
				for (int cnIdx=0; cnIdx<cnData.getNumberOfConnections(); cnIdx++) {
					if ((getExploreDirection().equals(Filter.ExploreDirection.BACK)
							|| getExploreDirection().equals(Filter.ExploreDirection.BOTH))
							&& cnData.getConnection(cnIdx).getDestEvent().isShown()) {
						cnToShow.add(cnData.getConnection(cnIdx));
						evToShow.add(cnData.getConnection(cnIdx).getSourceEvent());
					}
					if ((getExploreDirection().equals(Filter.ExploreDirection.FORWARD)
							|| getExploreDirection().equals(Filter.ExploreDirection.BOTH))
							&& cnData.getConnection(cnIdx).getSourceEvent().isShown()) {
						cnToShow.add(cnData.getConnection(cnIdx));
						evToShow.add(cnData.getConnection(cnIdx).getDestEvent());
					}
				}
				// set shown for linked connections and events, and timelines of linked timeline events
				for (int i=0; i<cnToShow.size(); i++) {
					cnToShow.get(i).setShown(true);
				}
				for (int i=0; i<evToShow.size(); i++) {
					evToShow.get(i).setShown(true);
					// A linked timeline event brings its timeline into view only when the box is
					// on.
					if (evToShow.get(i).getEventType().equals(CommonData.EventType.TIMELINE_EVENT)
							&& showTimelinesOfEvents.isSelected()) {
						evToShow.get(i).getEventTimeline().setShown(true);
					}		
				}
			}
		}
		if (filterOn) {	// remove events outside of dates
			EventData allEvents = ourGUI.getInput().getEventData();
			for (int i=0; i<allEvents.getTotalNumberOfEvents(); i++) {
				Event ev = allEvents.getEventByIndex(i);
				// Runs after exploring, so linked events outside the dates are removed too. An
				// event is dropped if its real end is before notBeforeDate or its early start is
				// after notAfterDate. A null limit or a null event date skips that side of the
				// test, and untimed events, which have no dates, are left as they are.
				if (ev.isShown() && ev.getDates() != null &&
					(
						(notBeforeDate != null && ev.getDates().getRealEndDate() != null
							&& ev.getDates().getRealEndDate().isBefore(notBeforeDate))
						||
						(notAfterDate != null && ev.getDates().getEarlyStartDate() != null
							&& ev.getDates().getEarlyStartDate().isAfter(notAfterDate))
					))
					ev.setShown(false);
			}
			// re-filter connections for displaying timeline events
			filterConnections(false);
		}
		// Filter rows
		RowData rowData = ourGUI.getRowData();
		for (int currentRowIdx=0; currentRowIdx<rowData.getSize(); currentRowIdx++) {
			Row currentRow = rowData.getRowByIndex(currentRowIdx);
			if (hideEmptyRows.isSelected() && currentRow.isRowFilteredEmpty()) {
				currentRow.setShown(false);
				currentRow.setNameBounds(null);	// prevent screen copy for deleted row
			}
			else {
				currentRow.setShown(true);
			}
		}
	}
	
	/** Test newly filtered events to determine if their connections must be hidden
	 * 
	 * @param tags True if this is filtering tags and will test event.isShown()
	 */
	private void filterConnections(boolean tags)
	{
		ConnectionData cnData = ourGUI.getInput().getConnections();
		for (int cnIdx=0; cnIdx<cnData.getNumberOfConnections(); cnIdx++) {
			// An end counts as hidden if its event is hidden, or if it is a timeline event whose
			// timeline is hidden.
			boolean endsShown = true;
			boolean cnShown = true;
			if (hideConnections.isSelected()) {
				cnShown = false;
			}
			else {
				cnShown = true;
				if (!cnData.getConnection(cnIdx).getSourceEvent().isShown() ||
						(
								cnData.getConnection(cnIdx).getSourceEvent().getEventType().
									equals(CommonData.EventType.TIMELINE_EVENT)
								&&
									!cnData.getConnection(cnIdx).getSourceEvent().getEventTimeline().isShown()
						)
					)
					endsShown = false;
				if (!cnData.getConnection(cnIdx).getDestEvent().isShown() ||
					(
						cnData.getConnection(cnIdx).getDestEvent().getEventType().equals(CommonData.EventType.TIMELINE_EVENT)
						&&
							!cnData.getConnection(cnIdx).getDestEvent().getEventTimeline().isShown()
					)
				)
					endsShown = false;
				if (tags) {
					String[] cnTags = cnData.getConnection(cnIdx).getTags().getTagsAsArray();
					boolean filterShown = filterTags(cnTags);
					cnShown = endsShown && filterShown;
					cnData.getConnection(cnIdx).setShown(cnShown);
				}
				else if (!endsShown) {
					cnShown = endsShown;
					cnData.getConnection(cnIdx).setShown(cnShown);
				}
			}
		}
	}
	
	/** Test if the filter is turned on
	 * 
	 * @return	True if it is on
	 */
	public boolean isFilterOn()
	{
		return filterOn;
	}
	
	/** Set the filter on or off and report it through CDgui setFilterStatus
	 * 
	 * @param on	True sets it on
	 */
	public void setFilterOn(boolean on)
	{
		filterOn = on;
		// When on, the status gets currentLoadedName, which is empty when no saved filter is
		// loaded; when off it gets null.
		if (on) {
			ourGUI.setFilterStatus(currentLoadedName);
		}
		else {
			ourGUI.setFilterStatus(null);			
		}
	}
	
    public boolean isHideConnections()
    {
    	return hideConnections.isSelected();
    }
    
    /**
     * The filtering in this class does not read this box; it is saved, loaded, cleared by Turn Off
     * and reported through this getter.
     */
    public boolean isHideCnNames()
    {
    	return hideCnNames.isSelected();
    }
    
    public boolean isHideEmptyRows()
    {
    	return hideEmptyRows.isSelected();
    }
 
    public int getExploreIterations()
    {
    	// The spinner model keeps the value between 0 and 10.
    	return exploreModel.getNumber().intValue();
    }
    
    public Filter.ExploreDirection getExploreDirection()
    {
    	// Falls back to BOTH when neither Back nor Forward is selected.
    	if (exploreBckButton.isSelected())
    		return Filter.ExploreDirection.BACK;
    	else if (exploreFwdButton.isSelected())
    		return Filter.ExploreDirection.FORWARD;
    	else
    		return Filter.ExploreDirection.BOTH;
    }
    
    /**
     * dir must not be null, since a switch on a null enum throws NullPointerException. Any value
     * not listed selects Both.
     */
    private void setExploreDirectionButtons(Filter.ExploreDirection dir)
    {
    	switch (dir) {
    	case BACK:
    		exploreBckButton.setSelected(true);
    		break;
    	case FORWARD:
    		exploreFwdButton.setSelected(true);
    		break;
    	case BOTH:
    		exploreBothButton.setSelected(true);
    		break;
    	default:
    		exploreBothButton.setSelected(true);
    		break;
    	}
    }
    
    /** Returns the current filter
     * 
     * @return	The filter being edited
     */
    public Filter getActiveFilter()
    {
    	return currentFilter;
    }
    
    /**
     * Has the same effects as changedActions, for callers outside this class.
     */
    public void savedFilterChanged(){
		changedLabel.setText(changedText);
		ourGUI.setFileSaved(false);
		buttonSave.setEnabled(true);
	}

    /**
     * Instance field initializers run before the constructor body, so this listener and the next
     * one are set when the constructor attaches them, even though they are declared below it.
     */
    private ActionListener checkBoxNeedSaveListener = new ActionListener() {
		@Override public void actionPerformed(ActionEvent e) {
			changedActions();
		}
	};
	
    private ChangeListener spinnerNeedSaveListener = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent e) {
			changedActions();
		}		
	};

    /**
     * Turns notBeforeField into notBeforeDate when the field loses focus.
     */
    private class notBeforeFocusListener implements FocusListener
    {
		@Override
		public void focusGained(FocusEvent e) {
		}

		@Override
		public void focusLost(FocusEvent e) {
			// Blank text clears the limit; other text must parse with Utils.dayFormatter. On a
			// parse error the limit is cleared, a message is shown and changedActions is skipped.
			// Otherwise changedActions runs on every focus loss, even if the date did not change.
			if (!notBeforeField.getText().isBlank() && !notBeforeField.getText().equals("")) {
				try {
					notBeforeDate = LocalDate.parse(notBeforeField.getText(), Utils.dayFormatter);
				}
				catch (DateTimeParseException f) {
					notBeforeDate = null;
					JOptionPane.showMessageDialog(filterEditorFrame, "Invalid date in not before");
					return;
				}
			}
			else {
				notBeforeDate = null;
			}
    		changedActions();
		}
    }

	/**
	 * Same steps as notBeforeFocusListener, for notAfterField and notAfterDate.
	 */
	private class notAfterFocusListener implements FocusListener
    {
		@Override
		public void focusGained(FocusEvent e) {
		}

		@Override
		public void focusLost(FocusEvent e) {
			if (!notAfterField.getText().isBlank() && !notAfterField.getText().equals("")) {
				try {
					notAfterDate = LocalDate.parse(notAfterField.getText(), Utils.dayFormatter);
				}
				catch (DateTimeParseException f) {
					notAfterDate = null;
					JOptionPane.showMessageDialog(filterEditorFrame, "Invalid date in not after");
					return;
				}
			}
			else {
				notAfterDate = null;
			}
    		changedActions();
		}
    }
	
	/**
	 * Handles the add, remove and logic buttons of every stage editor. It finds the stage whose
	 * editor owns src, changes the stage list, marks the filter unsaved and rebuilds the panel.
	 * The filter is not reapplied here; that waits for Apply or OK.
	 */
	private class StageChangeListener implements FilterStageEditor.StageEditorListener
	{
		@Override
		public void stageEditorChanged(Component src) {
			int stageIndex = -1;
			String action = "";
			// Add and remove buttons stop the search at once. Logic buttons keep scanning, and
			// only the last stage that matches is kept.
			for (int i=0; i<currentFilter.getNumFilterStages(); i++) {
				if (src.equals(currentFilter.getFilterStageActive(i).getFilterStageEditor().getAddBeforeButton())) {
					stageIndex = i;
					action = "before";
					break;
				}
				else if (src.equals(currentFilter.getFilterStageActive(i).getFilterStageEditor().getAddAfterButton())) {
					stageIndex = i;
					action = "after";
					break;
				}
				else if (src.equals(currentFilter.getFilterStageActive(i).getFilterStageEditor().getRemoveButton())) {
					stageIndex = i;
					action = "remove";
					break;
				}
				else if (src.equals(currentFilter.getFilterStageActive(i).getFilterStageEditor().getAllButton())) {
					stageIndex = i;
					action = "logic";
				}
				else if (src.equals(currentFilter.getFilterStageActive(i).getFilterStageEditor().getAnyButton())) {
					stageIndex = i;
					action = "logic";
				}
				else if (src.equals(currentFilter.getFilterStageActive(i).getFilterStageEditor().getNoneButton())) {
					stageIndex = i;
					action = "logic";
				}
				else if (src.equals(currentFilter.getFilterStageActive(i).getFilterStageEditor().getAndButton())) {
					stageIndex = i;
					action = "logic";
				}
				else if (src.equals(currentFilter.getFilterStageActive(i).getFilterStageEditor().getOrButton())) {
					stageIndex = i;
					action = "logic";
				}
			}
			switch (action) {
			case "before":
				Logic l = Logic.AND;
				// Only the first stage may carry NOP. Adding before stage 0 gives the new stage
				// NOP and turns the old first stage to AND. Example: stage 0 NOP and stage 1 AND
				// become new NOP, old stage 0 AND, stage 1 AND.
				if (stageIndex == 0) {
					l = Logic.NOP;
					currentFilter.getFilterStageActive(stageIndex).setLogic(Logic.AND);
					currentFilter.getFilterStageActive(stageIndex).updateLogicButtons();
				}
				currentFilter.addStageActive(stageIndex, ourGUI, l, Operation.ANY, null, new StageChangeListener());
				break;
			case "after":
				// The new stage goes right after the clicked one and combines with AND.
				currentFilter.addStageActive(stageIndex+1, ourGUI, Logic.AND, Operation.ANY, null,
						new StageChangeListener());
				break;
			case "remove":
				// Removing the only stage leaves none, and doFilter then changes nothing until a
				// stage is added.
				currentFilter.removeStage(stageIndex);
				// If first stage is removed, existing second stage is now first
				if (stageIndex == 0 && currentFilter.getNumFilterStages() > 0) {
					currentFilter.getFilterStageActive(0).setLogic(Logic.NOP);
					currentFilter.getFilterStageActive(stageIndex).updateLogicButtons();
				}
				break;
			case "logic":
				// done below
				break;
			default:
				// Shown when src matches no button of any stage; the filter is still marked
				// changed below.
				JOptionPane.showMessageDialog(filterEditorFrame, "Filter Editor: Before/After/Remove button not found");
			}
			changedLabel.setText(changedText);
			ourGUI.setFileSaved(false);
			buttonSave.setEnabled(true);
			rewriteStagesPanel();
			filterEditorFrame.revalidate();
			filterEditorFrame.repaint();
		}	
	}

	/**
	 * How a stage tests an object's tags in filterTags: ALL needs every stage tag present, ANY at
	 * least one, NONE none of them.
	 */
	public enum Operation {
		ALL,
		ANY,
		NONE
	}
	
	/**
	 * How a stage's result joins the result of the stages before it. filterTags treats any stage
	 * whose And button is not selected as OR.
	 */
	public enum Logic {
		AND,
		OR,
		NOP			// no operation - for first stage only
	}
	
}
