package dordaNex;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/*
 * Consists of a list of events which are drawn on the same line
 */


class Row{
	/**
	 * Events keep insertion order. getEvents returns this list itself, so changes made through it
	 * change the row.
	 */
	private List<Event> events;
	private boolean keepEmpty;
	private Rectangle2D nameBounds = null;
	private int rowY;
	/**
	 * Holds the height above the row that rowMaxHeightAbove last computed. getRowTopY returns it.
	 */
	private int rowMaxHeight;
	private boolean isShown;
	
	public Row(){
		events = new ArrayList<Event>();
		keepEmpty = false;
		isShown = true;
	}
	
	public int getRowY(){
		return rowY;
	}
	
	public void setRowY(int rowY) {
		this.rowY = rowY;
	}
	
	public int getRowTopY() {
		return rowMaxHeight;
	}
	
	public void setRowTopY(int rowTopY) {
		this.rowMaxHeight = rowTopY;
	}
	
	public boolean isShown() {
		return isShown;
	}
	
	public void setShown(boolean s) {
		isShown = s;
	}
	
	public boolean getKeepRowEmpty(){
		return keepEmpty;
	}
	
	public void setKeepRowEmpty(boolean newKeep){
		keepEmpty = newKeep;
	}
	
	
	public boolean isRowEmpty(){
		if (events.size() == 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	
	/**
	 * True when no event is shown, and also when the row has no events at all.
	 */
	public boolean isRowFilteredEmpty() {
		boolean result = true;
		for (int i = 0 ; i < getNumberOfEvents() ; i++) {
				if (events.get(i).isShown()) result = false;
		}
		return result;
	}
	
	
	public List<Event> getEvents(){
		return events;
	}
	
	
	public int getNumberOfEvents() {
		return events.size();
	}
	
	
	public Event getEventByIndex(int idx) {
		return events.get(idx);
	}
	
	public void removeEvent(Event ev) {
		for (int i = 0 ; i < getNumberOfEvents() ; i++) {
			if (events.get(i).equals(ev)) events.remove(i--);	// the next event moves into place i
		}
	}
	
	
	public Rectangle2D getNameBounds() {
		return nameBounds;
	}
	
	
	public void setNameBounds(Rectangle2D nameBounds) {
		this.nameBounds  = nameBounds;
	}
	
	
	/*
	 * Earliest early start date of all events in row
	 */
	public LocalDate getEarliestDate() {
		// An empty row returns LocalDate.MAX, so it compares later than any row with events.
		LocalDate result = LocalDate.MAX;
		for (int i = 0 ; i < getNumberOfEvents() ; i++) {
			Event tmpEv = getEventByIndex(i);
			if (result == null || tmpEv.getDates().getEarlyStartDate().isBefore(result)) result = tmpEv.getDates().getEarlyStartDate();
		}	
		return result;
	}
	
	/*
	 * Height calculated for top of row, based on the max of the minimum row gap,
	 * the timeline name and age heights and the icon heights above the row
	 */
	public int rowMaxHeightAbove(Preferences prefs, Graphics2D g2d) {
		// The result is also stored for getRowTopY. Only shown TIMELINE events count, and only
		// half of each icon's height. Example: gap 5, name font 14 and age font 12 with ages shown
		// give max(5, 14, 26) = 26.
		int maxHeight = prefs.getRowMinYGap();
		int tlNameHeight = g2d.getFontMetrics(prefs.getTlNameFont()).getHeight();
		int tlAgeHeight = 0;

		boolean rowHasTimelines = false;
		
		if (events != null && events.size() != 0) {
			for(int j = 0 ; j < events.size() ; j++) {
				Event tmpEv = events.get(j);
				if(tmpEv.isShown() && tmpEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
					rowHasTimelines = true;
					if (tmpEv.getIcon() != null) maxHeight = Math.max(maxHeight,tmpEv.getIcon().getIconHeight()/2);
					if (tmpEv.getEndIcon() != null) maxHeight = Math.max(maxHeight,tmpEv.getEndIcon().getIconHeight()/2);
				}
			}
			if (rowHasTimelines) {
				//maxHeight is adapted to needs of timelines if at all present
				maxHeight = Math.max(maxHeight,tlNameHeight);	
				if (prefs.getTimelineShowAgesChoice()) {
					tlAgeHeight = tlNameHeight + g2d.getFontMetrics(prefs.getTlAgeFont()).getHeight();
					maxHeight = Math.max(maxHeight, tlAgeHeight);	
				}
			}
		}
		
		rowMaxHeight = maxHeight;
		return maxHeight;
	}
	
	public boolean isClickedRow(double mouseX, double mouseY) {
		// Stays false until setNameBounds has been given bounds.
		boolean result = false;
		if(nameBounds != null) {
			if (nameBounds.contains(mouseX,mouseY)) result = true;
		}
		
		return result;
	}

}
