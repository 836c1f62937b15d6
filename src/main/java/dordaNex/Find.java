/*
 * Opens a search window over the open diagram's data. Pressing Find, or Enter in the pattern
 * field, runs find with the options read from the boxes and replaces the result list. Choosing a
 * result, or switching between connection source and destination, passes the chosen Found and that
 * end to the TimePanel to highlight. Only a new search refreshes the list, so it does not follow
 * later changes to what is shown.
 */
package dordaNex;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Finds the shown events, segments and connections whose names match a pattern, and highlights
 * the chosen one on the diagram.
 */
class Find extends JFrame {
	private static final long serialVersionUID = 1L;
	private CDgui ourGUI;
	private JTextField patternField = new JTextField(20);
	private JCheckBox regexBox = new JCheckBox("Regular expression");
	private JCheckBox caseBox = new JCheckBox("Case sensitive");
	private JCheckBox umlautsBox = new JCheckBox("Umlauts as ae, oe, ue");
	private JRadioButton srcButton = new JRadioButton("Connection source", true);
	private JRadioButton dstButton = new JRadioButton("Connection destination");
	private DefaultListModel<Found> results = new DefaultListModel<Found>();
	private JList<Found> resultList = new JList<Found>(results);
	
	/**
	 * A found item. The type is the one TimePanel highlights by; a connection's name is its nice
	 * ID in lower case.
	 */
	static class Found {
		/**
		 * type is the event type's name in lower case, or "segment" or "connection"; item is the
		 * Event, Segment or Connection itself.
		 */
		private String type;
		private String name;
		private Object item;
		
		Found(String type, String name, Object item) {
			this.type = type;
			this.name = name;
			this.item = item;
		}
		
		public String getType() {return type;}
		public String getName() {return name;}
		public Object getItem() {return item;}
		
		/**
		 * The list shows this text; the name is flattened here but kept unchanged in the field.
		 */
		@Override public String toString() {
			return type + ": " + Utils.flatline(name);
		}
	}
	
	Find(CDgui mainGUI) {
		super("Find");
		ourGUI = mainGUI;
		patternField.setToolTipText("Text, or a regular expression that must match the whole name");
		umlautsBox.setToolTipText("Match umlauts in names as ae, oe, ue and ss");
		// The regex box is inverted into find's simple flag: unticked means plain text. Clearing
		// first makes each search replace the previous results rather than add to them.
		ActionListener findAction = new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				results.clear();
				results.addAll(find(patternField.getText(), !regexBox.isSelected(), caseBox.isSelected(), umlautsBox.isSelected()));
			}
		};
		JButton findButton = new JButton("Find");
		findButton.addActionListener(findAction);
		patternField.addActionListener(findAction);
		ActionListener endAction = new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				highlightSelected();
			}
		};
		ButtonGroup endGroup = new ButtonGroup();
		endGroup.add(srcButton);
		endGroup.add(dstButton);
		srcButton.addActionListener(endAction);
		dstButton.addActionListener(endAction);
		resultList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Also fires when a new search clears the list and nothing is selected; highlightSelected
		// then does nothing.
		resultList.addListSelectionListener(new ListSelectionListener() {
			@Override public void valueChanged(ListSelectionEvent e) {
				highlightSelected();
			}
		});
		JPanel patternPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		patternPanel.add(patternField);
		patternPanel.add(findButton);
		JPanel optionsPanel = new JPanel(new GridLayout(0, 1));
		optionsPanel.add(patternPanel);
		optionsPanel.add(regexBox);
		optionsPanel.add(caseBox);
		optionsPanel.add(umlautsBox);
		optionsPanel.add(srcButton);
		optionsPanel.add(dstButton);
		add(optionsPanel, BorderLayout.NORTH);
		add(new JScrollPane(resultList), BorderLayout.CENTER);
		setSize(400, 500);
	}
	
	/**
	 * The shown events, segments of shown timelines and shown connections whose names match,
	 * tested with Utils.patternMatch.
	 */
	public List<Found> find(String pattern, boolean simple, boolean caseSensitive, boolean umlauts) {
		// Results come in data order: each shown event, then the matching segments of its
		// timeline, and after all events, the matching connections.
		List<Found> found = new ArrayList<Found>();
		EventData events = ourGUI.getInput().getEventData();
		for (int i = 0 ; i < events.getTotalNumberOfEvents() ; i++) {
			Event ev = events.getEventByIndex(i);
			// A hidden event also skips all of its segments.
			if (!ev.isShown()) continue;
			if (Utils.patternMatch(pattern, Utils.flatline(ev.getName()), simple, caseSensitive, umlauts))
				found.add(new Found(ev.getEventType().name().toLowerCase(), ev.getName(), ev));
			SegmentList segments = ev.getTlSegmentList();
			// Events without a segment list, where it is null, are passed over.
			for (int j = 0 ; segments != null && j < segments.getNumberOfSegments() ; j++) {
				Segment seg = segments.getASegment(j);
				// A segment is tested even when the name of its event did not match.
				if (Utils.patternMatch(pattern, Utils.flatline(seg.getText()), simple, caseSensitive, umlauts))
					found.add(new Found("segment", seg.getText(), seg));
			}
		}
		ConnectionData connections = ourGUI.getInput().getConnections();
		for (int i = 0 ; i < connections.getNumberOfConnections() ; i++) {
			Connection cn = connections.getConnection(i);
			// Matched by name but listed under the lower-case nice ID.
			if (cn.isShown() && Utils.patternMatch(pattern, Utils.flatline(cn.getName()), simple, caseSensitive, umlauts))
				found.add(new Found("connection", cn.getNiceID().toLowerCase(), cn));
		}
		return found;
	}
	
	private void highlightSelected() {
		Found f = resultList.getSelectedValue();
		// With nothing selected, for example just after the list is cleared, the current highlight
		// is left as it is.
		if (f == null) return;
		TimePanel.HighlightEnd end = TimePanel.HighlightEnd.SRC;
		// The end is source unless the destination radio is selected.
		if (dstButton.isSelected()) end = TimePanel.HighlightEnd.DST;
		ourGUI.getTimePanel().setFound(f, end);
	}
}
