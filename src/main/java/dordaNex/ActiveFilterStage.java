package dordaNex;

/*
 * A filter stage being edited in the FilterEditor, with its own stage editor panel
 */


class ActiveFilterStage implements FilterStage {
	private FilterEditor.Logic logic;
	private TagList tags;
	private FilterStageEditor editor;
	
	/**
	 * The stage works on a copy of the given tags, or on an empty list when tagsIn is null.
	 */
	ActiveFilterStage(CDgui mainGUI, FilterEditor.Logic logicIn, FilterEditor.Operation opIn, TagList tagsIn,
			FilterStageEditor.StageEditorListener listener) {
		logic = logicIn;
		if (tagsIn != null) tags = tagsIn.getCopyOfTags();
		else tags = new TagList();
		editor = new FilterStageEditor(opIn, tags, listener);
		updateLogicButtons();
	}
	
	public TagList getTags() {
		return tags;
	}
	
	public void setLogic(FilterEditor.Logic l) {
		logic = l;
	}
	
	/**
	 * Shows the stage's logic on its And/Or buttons. The first stage (NOP) has neither.
	 */
	public void updateLogicButtons() {
		editor.showLogic(logic);
	}
	
	/**
	 * As the And/Or buttons show it: NOP when neither is selected
	 */
	public FilterEditor.Logic getLogic() {
		if (editor.getAndButton().isSelected()) return FilterEditor.Logic.AND;
		if (editor.getOrButton().isSelected()) return FilterEditor.Logic.OR;
		return FilterEditor.Logic.NOP;
	}
	
	public FilterEditor.Operation getOperation() {
		if (editor.getAllButton().isSelected()) return FilterEditor.Operation.ALL;
		if (editor.getNoneButton().isSelected()) return FilterEditor.Operation.NONE;
		return FilterEditor.Operation.ANY;
	}
	
	public FilterStageEditor getFilterStageEditor() {
		return editor;
	}
	
	public FilterStageEditor getFilterStageEditorPanel() {
		return editor;
	}
}
