package dordaNex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/*
 * Holds events. The program's EventData holds every event of every type; a timeline's own
 * EventData holds the events on that timeline.
 */


class EventData {
	private ArrayList<Event> events = new ArrayList<Event>();
	
	public void addEvent(Event ev) {
		events.add(ev);
	}
	
	public void clear() {
		events.clear();
	}
	
	public int getTotalNumberOfEvents() {
		return events.size();
	}
	
	public Event getEventByIndex(int idx) {
		return events.get(idx);
	}
	
	/**
	 * The event of that name, or null when there is none.
	 */
	public Event getEventByName(String name) {
		for (int i = 0 ; i < events.size() ; i++) {
			if (events.get(i).getName().equals(name)) return events.get(i);
		}
		return null;
	}
	
	/**
	 * Number of events that are not timelines
	 */
	public int getNumberOfEventsOnly() {
		return events.size() - getNumberOfTimelines();
	}
	
	public int getNumberOfTimelines() {
		return getListOfTimelines(false).size();
	}
	
	/**
	 * New lists, in the order the events were added or, when sort is true, by name
	 */
	public List<Event> getListOfAllEvents(boolean sort) {
		return getListOfType(null, sort);
	}
	
	public List<Event> getListOfTimelines(boolean sort) {
		return getListOfType(CommonData.EventType.TIMELINE, sort);
	}
	
	public List<Event> getListOfUntimedEvents(boolean sort) {
		return getListOfType(CommonData.EventType.UNTIMED, sort);
	}
	
	private List<Event> getListOfType(CommonData.EventType type, boolean sort) {
		List<Event> result = new ArrayList<Event>();
		for (int i = 0 ; i < events.size() ; i++) {
			if (type == null || events.get(i).getEventType().equals(type)) result.add(events.get(i));
		}
		if (sort) result.sort(Comparator.comparing(Event::getName));
		return result;
	}
	
	/**
	 * Sorts the given list itself by untimed sequence number.
	 */
	public static void sortEventsBySequence(List<Event> eventList) {
		eventList.sort(Comparator.comparingInt(Event::getSequenceNo));
	}
}
