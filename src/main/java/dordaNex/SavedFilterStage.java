package dordaNex;

/*
 * A filter stage as kept in a saved filter
 */


class SavedFilterStage implements FilterStage {
	private FilterEditor.Logic logic;
	private FilterEditor.Operation operation;
	private TagList tags;
	
	/**
	 * Keeps a copy of the tags, so later edits of a stage in the editor leave the saved filter as
	 * it was saved.
	 */
	SavedFilterStage(FilterEditor.Logic logic, FilterEditor.Operation operation, TagList tags) {
		this.logic = logic;
		this.operation = operation;
		this.tags = tags.getCopyOfTags();
	}
	
	public FilterEditor.Logic getLogic() {
		return logic;
	}
	
	public FilterEditor.Operation getOperation() {
		return operation;
	}
	
	public TagList getTags() {
		return tags;
	}
}
