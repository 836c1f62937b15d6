/*
 * Tests the data model without a window: reading dates and their fallbacks, parsing tags, finding
 * connections by direction, in-place sorts, event counts, colour names, and the JSON reader's
 * handling of a file it cannot resolve. The helpers d and event build the values. Every event made
 * by event has only an earliest start date, with its other fields null.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ModelTest {
	
	/**
	 * Always January 1 of the given year, so each date differs only in its year.
	 */
	private static LocalDate d(int year) {
		return LocalDate.of(year, 1, 1);
	}
	
	/**
	 * seq sets both the sequence number and the start year: seq 3 gives sequence 3 starting
	 * 1003-01-01.
	 */
	private static Event event(CommonData.EventType type, String name, int seq) {
		return new Event(type, name, "black", seq, new Dates(d(1000 + seq), null, null, null), null, null, null);
	}
	
	@Test
	void realEndDateFallsBackFromLateEndToEarlyStart() {
		// The fourth date is used when set, else the third, then the second, then the first.
		assertEquals(d(5), new Dates(d(1), d(2), d(3), d(5)).getRealEndDate());
		assertEquals(d(3), new Dates(d(1), d(2), d(3), null).getRealEndDate());
		assertEquals(d(2), new Dates(d(1), d(2), null, null).getRealEndDate());
		assertEquals(d(1), new Dates(d(1), null, null, null).getRealEndDate());
	}
	
	@Test
	void datesAreReadFromTheirKeysAndMissingKeysAreNone() {
		// A missing key gives null. "500-1-2 BC" becomes year -499, because in LocalDate's count
		// year 0 is 1 BC.
		Dates dates = new Dates(new JSONObject("{\"earliestStartDate\": \"500-1-2 BC\", \"earliestEndDate\": \"2020-03-05 AD\"}"));
		assertEquals(LocalDate.of(-499, 1, 2), dates.getEarlyStartDate());
		assertNull(dates.getLateStartDate());
		// The year is padded to four digits with its era, and the early end comes from the
		// earliestEndDate key.
		assertEquals("0500-01-02 BC to 2020-03-05 AD", dates.getSimpleDate(dates.getEarlyStartDate(), dates.getEarlyEndDate()));
	}
	
	@Test
	void tagsRoundTripThroughTheirString() {
		// Parts are trimmed and empty ones dropped, so " trade,, league ,sea" gives three tags.
		TagList tags = new TagList(" trade,, league ,sea");
		assertArrayEquals(new String[] {"trade", "league", "sea"}, tags.getTagsAsArray());
		assertArrayEquals(tags.getTagsAsArray(), new TagList(tags.getTagsAsString()).getTagsAsArray());
		assertEquals(0, new TagList("").getTagsAsArray().length);
		// setTags on the copy leaves the original's three tags unchanged.
		TagList copy = tags.getCopyOfTags();
		copy.setTags("other");
		assertEquals(3, tags.getTagsAsArray().length);
	}
	
	@Test
	void connectedEventsAreFoundByDirection() {
		EventData events = new EventData();
		Event a = event(CommonData.EventType.GENERAL_EVENT, "A", 1);
		Event b = event(CommonData.EventType.GENERAL_EVENT, "B", 2);
		Event c = event(CommonData.EventType.GENERAL_EVENT, "C", 3);
		events.addEvent(a);
		events.addEvent(b);
		events.addEvent(c);
		ConnectionData cns = new ConnectionData();
		// Source and destination are looked up by name among the events given.
		cns.addConnection(new Connection(new JSONObject("{\"name\": \"ab\", \"source\": \"A\", \"destination\": \"B\"}"), events, new Preferences()));
		cns.addConnection(new Connection(new JSONObject("{\"name\": \"cb\", \"source\": \"C\", \"destination\": \"B\"}"), events, new Preferences()));
		// B is the destination of both ab and cb, so it has two incoming connections and no
		// outgoing one.
		assertEquals(2, cns.getConnectedEvents(b, ConnectionData.Direction.INCOMING).getNumberOfConnections());
		assertEquals(0, cns.getConnectedEvents(b, ConnectionData.Direction.OUTGOING).getNumberOfConnections());
		assertEquals("ab", cns.getConnectedEvents(a, ConnectionData.Direction.OUTGOING).getConnection(0).getName());
		assertEquals(0, cns.getConnectedEvents(a, ConnectionData.Direction.INCOMING).getNumberOfConnections());
	}
	
	@Test
	void listsAreSortedInPlace() {
		List<Event> untimed = new ArrayList<Event>();
		untimed.add(event(CommonData.EventType.UNTIMED, "third", 3));
		untimed.add(event(CommonData.EventType.UNTIMED, "first", 1));
		untimed.add(event(CommonData.EventType.UNTIMED, "second", 2));
		// The static sort reorders the list passed in, by sequence 1, 2, 3, and not by insertion
		// order.
		EventData.sortEventsBySequence(untimed);
		assertEquals("first", untimed.get(0).getName());
		assertEquals("third", untimed.get(2).getName());
		
		SegmentList segments = new SegmentList();
		segments.addSegment(new Segment(new JSONObject("{\"text\": \"late\", \"earliestStartDate\": \"1500-1-1\", \"earliestEndDate\": \"1600-1-1\"}")));
		segments.addSegment(new Segment(new JSONObject("{\"text\": \"early\", \"earliestStartDate\": \"1400-1-1\", \"earliestEndDate\": \"1450-1-1\"}")));
		// Segments are ordered by earliest start, so 1400 comes before 1500.
		segments.sortSegmentsByStart();
		assertEquals("early", segments.getASegment(0).getText());
		
		SavedFilterData filters = new SavedFilterData();
		for (String name : new String[] {"b", "c", "a"}) {
			Filter f = new Filter();
			f.setName(name);
			filters.addSavedFilter(f);
		}
		// Filters are ordered by name, giving a, b, c from b, c, a.
		filters.sortFilters();
		assertArrayEquals(new String[] {"a", "b", "c"}, filters.getFilterNamesAsArray());
	}
	
	@Test
	void eventCountsSeparateTimelinesFromOtherEvents() {
		EventData events = new EventData();
		events.addEvent(event(CommonData.EventType.TIMELINE, "T", 1));
		events.addEvent(event(CommonData.EventType.UNTIMED, "U", 2));
		events.addEvent(event(CommonData.EventType.GENERAL_EVENT, "G", 3));
		assertEquals(3, events.getTotalNumberOfEvents());
		// The total counts all three events, while the events-only count leaves out the timeline
		// and gives 2.
		assertEquals(2, events.getNumberOfEventsOnly());
		assertEquals(events.getNumberOfTimelines(), events.getListOfTimelines(true).size());
		assertEquals("U", events.getListOfUntimedEvents(false).get(0).getName());
	}
	
	@Test
	void paletteNeverGivesNull() {
		Palette palette = new Palette();
		// Both camel-case and constant-style names are accepted for the same colour.
		assertEquals(Color.darkGray, palette.getColorByName("darkGray"));
		assertEquals(Color.darkGray, palette.getColorByName("DARK_GRAY"));
		// The hex value is read as alpha, red, green, blue: 0x40801020 gives alpha 0x40, red 0x80,
		// green 0x10 and blue 0x20.
		assertEquals(new Color(0x80, 0x10, 0x20, 0x40), palette.getColorByName("0x40801020"));
		// An unknown name and null both give black.
		assertEquals(Color.BLACK, palette.getColorByName("no such colour"));
		assertEquals(Color.BLACK, palette.getColorByName(null));
	}
	
	@Test
	void aFileWithAnUnknownEndLeavesNothingHalfRead() {
		InputData input = new InputData();
		RowData rows = new RowData();
		SavedFilterData filters = new SavedFilterData();
		// The connection's destination "missing" names no event, so reading fails.
		JSONObject root = new JSONObject("{\"events\": [{\"type\": \"GENERAL_EVENT\", \"name\": \"A\", \"earliestStartDate\": \"1000-1-1\", \"row\": \"1\"}],"
				+ " \"connections\": [{\"name\": \"x\", \"source\": \"A\", \"destination\": \"missing\"}]}");
		assertThrows(JSONException.class, () -> input.readJSON(root, new File("."), rows, filters, new Preferences()));
		// After the failure the event A and its row are not kept, so both counts stay 0.
		assertEquals(0, input.getEventData().getTotalNumberOfEvents());
		assertEquals(0, rows.getSize());
		// A timeline event whose timeline names no known timeline must also fail the read.
		JSONObject orphan = new JSONObject("{\"events\": [{\"type\": \"TIMELINE_EVENT\", \"name\": \"E\", \"earliestStartDate\": \"1000-1-1\","
				+ " \"timelineOfTimelineEvent\": \"nowhere\"}]}");
		assertThrows(JSONException.class, () -> input.readJSON(orphan, new File("."), rows, filters, new Preferences()));
	}
}
