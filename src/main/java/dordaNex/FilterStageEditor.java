/*
 * Builds the editing panel for one filter stage: radio buttons for the logic towards earlier
 * stages and for the operation, a text field for the tags, and buttons to add a stage before or
 * after, or to remove this one. Every button and radio reports to one StageEditorListener with
 * itself as the source, so the listener tells them apart by comparing the source with the getters.
 * The tags field instead rewrites the TagList it was given on every edit, so that TagList is
 * shared with the caller and changes as the user types. The constructor selects the operation but
 * not the logic, so And and Or stay unselected until showLogic is called.
 */
package dordaNex;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/*
 * The panel of one filter stage: its logic, its operation, its tags and the buttons to add or
 * remove stages
 */


class FilterStageEditor extends JPanel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Callback for the owner of the panel; src is the button or radio that was pressed, never the
	 * tags field.
	 */
	interface StageEditorListener {
		void stageEditorChanged(Component src);
	}
	
	private JButton addBeforeButton = new JButton("Add before");
	private JButton addAfterButton = new JButton("Add after");
	private JButton removeButton = new JButton("Remove");
	private JRadioButton allButton = new JRadioButton("All");
	private JRadioButton anyButton = new JRadioButton("Any");
	private JRadioButton noneButton = new JRadioButton("None");
	private JRadioButton andButton = new JRadioButton("And");
	private JRadioButton orButton = new JRadioButton("Or");
	/**
	 * Kept as a field, unlike the operation group, because showLogic has to clear it.
	 */
	private ButtonGroup logicGroup = new ButtonGroup();
	private JTextField tagsField = new JTextField(25);
	
	/**
	 * The buttons report to the listener with themselves as source. The tags field changes the
	 * stage's tags directly and does not report.
	 */
	FilterStageEditor(FilterEditor.Operation op, TagList tags, StageEditorListener listener) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(new LineBorder(Color.lightGray, 1));
		ButtonGroup operationGroup = new ButtonGroup();
		operationGroup.add(allButton);
		operationGroup.add(anyButton);
		operationGroup.add(noneButton);
		logicGroup.add(andButton);
		logicGroup.add(orButton);
		allButton.setSelected(op == FilterEditor.Operation.ALL);
		anyButton.setSelected(op == FilterEditor.Operation.ANY);
		noneButton.setSelected(op == FilterEditor.Operation.NONE);
		andButton.setToolTipText("Items must pass this stage and the stages before it");
		orButton.setToolTipText("Items must pass this stage or the stages before it");
		allButton.setToolTipText("Items must have all of these tags");
		anyButton.setToolTipText("Items must have at least one of these tags");
		noneButton.setToolTipText("Items must have none of these tags");
		tagsField.setToolTipText("Tags of this stage, separated by commas");
		// One listener is shared by all eight buttons and radios; the cast holds because only
		// buttons are registered with it.
		ActionListener report = new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				listener.stageEditorChanged((Component) e.getSource());
			}
		};
		JButton[] buttons = {addBeforeButton, addAfterButton, removeButton};
		JRadioButton[] radios = {andButton, orButton, allButton, anyButton, noneButton};
		JPanel logicPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (int i = 0 ; i < radios.length ; i++) {
			radios[i].addActionListener(report);
			logicPanel.add(radios[i]);
		}
		// Filled before the document listener is added, so this first text does not write back
		// into tags.
		tagsField.setText(tags.getTagsAsString());
		// Each insert or removal parses the whole text again, so after typing "a, b," the tags are
		// a and b, since the empty part after the last comma is dropped.
		tagsField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {tags.setTags(tagsField.getText());}
			public void removeUpdate(DocumentEvent e) {tags.setTags(tagsField.getText());}
			public void changedUpdate(DocumentEvent e) {tags.setTags(tagsField.getText());}
		});
		JPanel tagsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		tagsPanel.add(new JLabel("Tags"));
		tagsPanel.add(tagsField);
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (int i = 0 ; i < buttons.length ; i++) {
			buttons[i].addActionListener(report);
			buttonsPanel.add(buttons[i]);
		}
		add(logicPanel);
		add(tagsPanel);
		add(buttonsPanel);
	}
	
	/**
	 * Selects And or Or for those logics. NOP, for the first stage, selects and enables neither.
	 */
	public void showLogic(FilterEditor.Logic logic) {
		// Needed because setSelected(false) on the selected button of a ButtonGroup leaves it
		// selected; without the clear, NOP would keep showing the previous And or Or.
		logicGroup.clearSelection();
		andButton.setSelected(logic == FilterEditor.Logic.AND);
		orButton.setSelected(logic == FilterEditor.Logic.OR);
		andButton.setEnabled(logic != FilterEditor.Logic.NOP);
		orButton.setEnabled(logic != FilterEditor.Logic.NOP);
	}
	
	public JButton getAddBeforeButton() {return addBeforeButton;}
	public JButton getAddAfterButton() {return addAfterButton;}
	public JButton getRemoveButton() {return removeButton;}
	public JRadioButton getAllButton() {return allButton;}
	public JRadioButton getAnyButton() {return anyButton;}
	public JRadioButton getNoneButton() {return noneButton;}
	public JRadioButton getAndButton() {return andButton;}
	public JRadioButton getOrButton() {return orButton;}
}
