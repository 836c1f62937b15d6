package dordaNex;

import java.util.ArrayList;

/*
 * The rows of the diagram, from the top
 */


class RowData {
	private ArrayList<Row> rows = new ArrayList<Row>();
	
	public void clear() {
		rows.clear();
	}
	
	public int getSize() {
		return rows.size();
	}
	
	public Row getRowByIndex(int idx) {
		return rows.get(idx);
	}
	
	/**
	 * Adds the event to the row of that index, making rows up to it as needed.
	 */
	public void addEventToRow(int idx, Event ev) {
		while (rows.size() <= idx) rows.add(new Row());
		rows.get(idx).getEvents().add(ev);
	}
	
	/**
	 * Index of the row that holds the event, or -1 when no row does.
	 */
	public int getRowOfEvent(Event ev) {
		for (int i = 0 ; i < rows.size() ; i++) {
			if (rows.get(i).getEvents().contains(ev)) return i;
		}
		return -1;
	}
}
