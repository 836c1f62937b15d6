/*
 * Holds the events and connections of the open diagram and moves them to and from the JSON data
 * file. readJSON clears everything it fills, reads the events, then places events in rows and on
 * their timelines in a second pass, then reads connections and saved filters; any runtime failure
 * clears it all again and is rethrown. writeFile writes the same three arrays in the same order,
 * taking the saved filters from the main GUI. Row data and saved filters belong to the caller and
 * are only filled or cleared here.
 */
package dordaNex;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;

import javax.swing.ImageIcon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

/*
 * The events and connections of the open diagram, and the data file they are read from and
 * written to: {"events": [...], "connections": [...], "filters": [...]}
 */


class InputData {
	private EventData eventData = new EventData();
	private ConnectionData connections = new ConnectionData();
	
	public EventData getEventData() {
		return eventData;
	}
	
	public ConnectionData getConnections() {
		return connections;
	}
	
	/**
	 * Replaces the events, connections, rows and saved filters with those of the data file's
	 * object. Icons are file names in the folder given. On an error all of them are left empty.
	 */
	public void readJSON(JSONObject root, File folder, RowData rowData, SavedFilterData filters, Preferences prefs) {
		// Cleared first so that opening a file never adds to the data of the previous one.
		clear(rowData, filters);
		try {
			JSONArray events = root.optJSONArray("events");
			for (int i = 0 ; events != null && i < events.length() ; i++) {
				eventData.addEvent(readEvent(events.getJSONObject(i), folder));
			}
			// Second pass: rows, and timeline events onto their timelines, found by name
			for (int i = 0 ; i < eventData.getTotalNumberOfEvents() ; i++) {
				Event ev = eventData.getEventByIndex(i);
				// Event i is paired with object i of the array, so this relies on the events being
				// kept in the order they were added. When the array is missing, no events were
				// added and this loop never touches it.
				JSONObject obj = events.getJSONObject(i);
				if (ev.getEventType().equals(CommonData.EventType.TIMELINE) || ev.getEventType().equals(CommonData.EventType.GENERAL_EVENT)) {
					// Only timelines and general events are placed in rows. The row may be written
					// as a number or as a string; text that is not an integer throws
					// NumberFormatException, which the catch below also handles.
					rowData.addEventToRow(Integer.parseInt(obj.optString("row", "0")), ev);
				}
				if (ev.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)) {
					// Done in the second pass because a timeline event may come before its
					// timeline in the file.
					Event tl = eventData.getEventByName(obj.getString("timelineOfTimelineEvent"));
					if (tl == null || !tl.getEventType().equals(CommonData.EventType.TIMELINE)) {
						throw new JSONException("Timeline event " + ev.getName() + " has no timeline in the file");
					}
					ev.setEventTimeline(tl);
					tl.getTlEventList().addEvent(ev);
				}
			}
			JSONArray cns = root.optJSONArray("connections");
			for (int i = 0 ; cns != null && i < cns.length() ; i++) {
				// Read after all events so that each connection is built against the complete
				// event data.
				connections.addConnection(new Connection(cns.getJSONObject(i), eventData, prefs));
			}
			JSONArray filterArray = root.optJSONArray("filters");
			for (int i = 0 ; filterArray != null && i < filterArray.length() ; i++) {
				filters.addSavedFilter(readFilter(filterArray.getJSONObject(i)));
			}
		}
		catch (RuntimeException e) {
			// JSONException and the parse and valueOf errors are runtime exceptions; clearing
			// before the rethrow leaves no half-read diagram behind.
			clear(rowData, filters);
			throw e;
		}
	}
	
	private void clear(RowData rowData, SavedFilterData filters) {
		eventData.clear();
		connections.clear();
		rowData.clear();
		filters.clearFilterData();
	}
	
	private Event readEvent(JSONObject obj, File folder) {
		CommonData.EventType type = CommonData.EventType.valueOf(obj.getString("type"));
		Dates dates = null;		// Untimed events have no dates
		if (!type.equals(CommonData.EventType.UNTIMED)) dates = new Dates(obj);
		Event ev = new Event(type, obj.getString("name"), obj.optString("colour", "black"), obj.optInt("untimedSequenceNo", 0),
				dates, readIcon(obj, "startIcon", folder), readIcon(obj, "endIcon", folder), null);
		ev.setAsTitle(obj.optBoolean("asTitle", false));
		ev.setFirstFit(obj.optBoolean("firstFit", true));
		ev.metaDataFromJSON(obj);
		// Only timelines get a segment list and an empty list for their timeline events, which the
		// second pass of readJSON fills.
		if (type.equals(CommonData.EventType.TIMELINE)) {
			SegmentList segments = new SegmentList();
			JSONArray segArray = obj.optJSONArray("segments");
			for (int i = 0 ; segArray != null && i < segArray.length() ; i++) {
				segments.addSegment(new Segment(segArray.getJSONObject(i)));
			}
			ev.setTlSegmentList(segments);
			ev.setTlEventList(new EventData());
		}
		return ev;
	}
	
	private ImageIcon readIcon(JSONObject obj, String key, File folder) {
		// An absent key gives no icon; a present one is a file name resolved against the folder
		// given.
		if (!obj.has(key)) return null;
		return new ImageIcon(new File(folder, obj.getString(key)).getPath());
	}
	
	private Filter readFilter(JSONObject obj) {
		Filter f = new Filter();
		f.setName(obj.getString("name"));
		f.setDescription(obj.optString("description", ""));
		f.setShowNoTags(obj.optBoolean("showNoTags", true));
		f.setShowTimelines(obj.optBoolean("showTimelinsOfEvents", true));
		f.setHideConnections(obj.optBoolean("hideConnections", false));
		f.setHideCnNames(obj.optBoolean("hideConnectionNames", false));
		f.setHideEmptyRows(obj.optBoolean("hideEmptyRows", true));
		f.setExploreIterations(obj.optInt("exploreIterations", 0));
		f.setExploreDirection(obj.optEnum(Filter.ExploreDirection.class, "exploreDirection", Filter.ExploreDirection.BOTH));
		f.setNotBeforeDate(Dates.parseDate(obj, "notBefore"));
		f.setNotAfterDate(Dates.parseDate(obj, "notAfter"));
		JSONArray stages = obj.optJSONArray("stages");
		for (int i = 0 ; stages != null && i < stages.length() ; i++) {
			JSONObject stage = stages.getJSONObject(i);
			// A stage without a logic is NOP, one without an operation is ANY, and missing tags
			// give an empty TagList.
			f.addStageSaved(stage.optEnum(FilterEditor.Logic.class, "logic", FilterEditor.Logic.NOP),
					stage.optEnum(FilterEditor.Operation.class, "operation", FilterEditor.Operation.ANY),
					new TagList(stage.optString("tags", "")));
		}
		return f;
	}
	
	/**
	 * Writes the events, connections and the main GUI's saved filters as a data file.
	 */
	public void writeFile(File file, CDgui mainGUI) throws IOException {
		// The try closes the writer, also when a toJSON call throws.
		try (Writer out = Files.newBufferedWriter(file.toPath())) {
			JSONWriter writer = new JSONWriter(out);
			// Each object() and array() opened here must be closed by the endArray() and
			// endObject() calls below, in this order, or JSONWriter throws.
			writer.object().key("events").array();
			for (int i = 0 ; i < eventData.getTotalNumberOfEvents() ; i++) {
				eventData.getEventByIndex(i).toJSON(writer, mainGUI);
			}
			writer.endArray().key("connections").array();
			for (int i = 0 ; i < connections.getNumberOfConnections() ; i++) {
				connections.getConnection(i).toJSON(writer, mainGUI);
			}
			writer.endArray().key("filters").array();
			// The filters come from the main GUI, since this class holds none.
			SavedFilterData filters = mainGUI.getSavedFilterData();
			for (int i = 0 ; i < filters.getNumFilters() ; i++) {
				filters.getFilter(i).toJSON(writer);
			}
			writer.endArray().endObject();
		}
	}
}
