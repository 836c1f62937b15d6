package dordaNex;

/*
 * One stage of a filter: its logic towards the stages before it and its operation on its tags
 */


interface FilterStage {
	FilterEditor.Logic getLogic();
	FilterEditor.Operation getOperation();
}
