package dordaNex;

import java.time.LocalDate;

import org.json.JSONObject;
import org.json.JSONWriter;

/*
 * Start and end dates of an event or segment. Only the early start date is always set.
 */


class Dates {
	private LocalDate earlyStart;
	private LocalDate lateStart;
	private LocalDate earlyEnd;
	private LocalDate lateEnd;
	
	Dates(LocalDate earlyStart, LocalDate lateStart, LocalDate earlyEnd, LocalDate lateEnd) {
		this.earlyStart = earlyStart;
		this.lateStart = lateStart;
		this.earlyEnd = earlyEnd;
		this.lateEnd = lateEnd;
	}
	
	/**
	 * Reads the date keys that Event.toJSON writes. A missing key means no such date.
	 */
	Dates(JSONObject obj) {
		this(parseDate(obj, "earliestStartDate"), parseDate(obj, "latestStartDate"),
				parseDate(obj, "earliestEndDate"), parseDate(obj, "latestEndDate"));
	}
	
	public static LocalDate parseDate(JSONObject obj, String key) {
		if (!obj.has(key)) return null;
		return LocalDate.parse(obj.getString(key), Utils.dayFormatter);
	}
	
	/**
	 * Writes the dates under the same keys as Event.toJSON, leaving out those not set.
	 */
	public void toJSON(JSONWriter writer) {
		writeDates(writer, new String[] {"earliestStartDate", "latestStartDate", "earliestEndDate", "latestEndDate"},
				new LocalDate[] {earlyStart, lateStart, earlyEnd, lateEnd});
	}
	
	/**
	 * Writes each date that is set under its key.
	 */
	public static void writeDates(JSONWriter writer, String[] keys, LocalDate[] dates) {
		for (int i = 0 ; i < keys.length ; i++) {
			if (dates[i] != null) writer.key(keys[i]).value(Utils.dayFormatterOut.format(dates[i]));
		}
	}
	
	public LocalDate getEarlyStartDate() {
		return earlyStart;
	}
	
	public LocalDate getLateStartDate() {
		return lateStart;
	}
	
	public LocalDate getEarlyEndDate() {
		return earlyEnd;
	}
	
	public LocalDate getLateEndDate() {
		return lateEnd;
	}
	
	/**
	 * The latest date that is set: late end, else early end, else late start, else early start.
	 */
	public LocalDate getRealEndDate() {
		if (lateEnd != null) return lateEnd;
		if (earlyEnd != null) return earlyEnd;
		if (lateStart != null) return lateStart;
		return earlyStart;
	}
	
	/**
	 * Text of a date, or of a range from early to late when late is given.
	 */
	public String getSimpleDate(LocalDate early, LocalDate late) {
		String result = Utils.dayFormatterOut.format(early);
		if (late != null) result += " to " + Utils.dayFormatterOut.format(late);
		return result;
	}
}
