/*
 * Holds one connection between two events as read from and written to the data file, with its line
 * style, arrows, optional curve, per-end dates and name box offsets. The constructor resolves both
 * ends by name in the given EventData and takes defaults, some from Preferences, for keys the file
 * lacks. toJSON writes the same keys back, so a file read and saved keeps its values. The name box
 * bounds are stored by setters and are null until set.
 */
package dordaNex;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.time.LocalDate;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

/*
 * A connection from a source event to a destination event
 */


class Connection extends CommonData {
	
	enum DashType {
		PLAIN,
		DOT,
		DASH,
		DOT_DASH
	}
	
	enum LineType {
		DIRECT,
		WAVY,
		HELIX
	}
	
	private Event sourceEvent;
	private Event destEvent;
	// Where the connection joins a timeline: 0 its start, 1 the connection's dates, 2 its name
	private int sourceTimelinePoint;
	private int destTimelinePoint;
	private ConnectionDates dates;
	private boolean arrowForward;
	private boolean arrowBack;
	private boolean curve;
	// Bezier control point as fractions of the line from source to destination
	private double bezCtrlX;
	private double bezCtrlY;
	private DashType dashType;
	private LineType lineType;
	private boolean showAtSrc;
	private boolean showAtDst;
	// Offsets of the name boxes from the line ends
	private Point2D posNameSource;
	private Point2D posNameDestination;
	private Path2D clickPath;
	private Rectangle2D boundsNameSource;
	private Rectangle2D boundsNameDestination;
	
	/**
	 * Reads what toJSON writes. The ends are found by event name; missing keys take defaults.
	 */
	Connection(JSONObject obj, EventData events, Preferences prefs) {
		// A missing name throws JSONException; the colour defaults to black.
		super(obj.getString("name"), obj.optString("colour", "black"));
		// getEventByName returns the first event of that name, or null, which the check below
		// turns into a JSONException naming the connection; as JSONException is a
		// RuntimeException, openFile's catch reports it.
		sourceEvent = events.getEventByName(obj.getString("source"));
		destEvent = events.getEventByName(obj.getString("destination"));
		if (sourceEvent == null || destEvent == null) {
			throw new JSONException("Connection " + getName() + " joins an event that is not in the file");
		}
		sourceTimelinePoint = obj.optInt("sourceTimelinePoint", 0);
		destTimelinePoint = obj.optInt("destTimelinePoint", 0);
		// Each of the four dates is null when its key is missing, and toJSON writes only those
		// that are set, so absent dates stay absent after a save.
		dates = new ConnectionDates(Dates.parseDate(obj, "srcEarlyDate"), Dates.parseDate(obj, "srcLateDate"),
				Dates.parseDate(obj, "dstEarlyDate"), Dates.parseDate(obj, "dstLateDate"));
		arrowForward = obj.optBoolean("arrowForward", true);
		arrowBack = obj.optBoolean("arrowBack", false);
		curve = obj.optBoolean("curve", false);
		// Without its own values a connection takes the control point from the Preferences object
		// passed in.
		bezCtrlX = obj.optDouble("bezCtrlX", prefs.getBezierCtrlX());
		bezCtrlY = obj.optDouble("bezCtrlY", prefs.getBezierCtrlY());
		// optEnum gives the default for a missing key or a name that matches no constant.
		dashType = obj.optEnum(DashType.class, "dashType", DashType.PLAIN);
		lineType = obj.optEnum(LineType.class, "lineType", LineType.DIRECT);
		showAtSrc = obj.optBoolean("showAtSrc", false);
		showAtDst = obj.optBoolean("showAtDst", false);
		posNameSource = readPoint(obj.optJSONObject("posNameSource"));
		posNameDestination = readPoint(obj.optJSONObject("posNameDestination"));
		metaDataFromJSON(obj);
	}
	
	/**
	 * A missing object or coordinate gives 10; for example an object with only x 4 reads as (4,
	 * 10).
	 */
	private static Point2D readPoint(JSONObject obj) {
		if (obj == null) return new Point2D.Double(10, 10);
		return new Point2D.Double(obj.optDouble("x", 10), obj.optDouble("y", 10));
	}
	
	public void toJSON(JSONWriter writer, CDgui mainGUI) {
		// Keys match the constructor's; the ends are written by event name, so the source and
		// destination must still carry those names when the file is read again.
		writer.object();
		writer.key("name").value(getName());
		writer.key("source").value(sourceEvent.getName());
		writer.key("destination").value(destEvent.getName());
		writer.key("colour").value(getColor());
		writer.key("sourceTimelinePoint").value(sourceTimelinePoint);
		writer.key("destTimelinePoint").value(destTimelinePoint);
		Dates.writeDates(writer, new String[] {"srcEarlyDate", "srcLateDate", "dstEarlyDate", "dstLateDate"},
				new LocalDate[] {dates.getSrcEarlyDate(), dates.getSrcLateDate(), dates.getDstEarlyDate(), dates.getDstLateDate()});
		writer.key("arrowForward").value(arrowForward);
		writer.key("arrowBack").value(arrowBack);
		writer.key("curve").value(curve);
		writer.key("bezCtrlX").value(bezCtrlX);
		writer.key("bezCtrlY").value(bezCtrlY);
		writer.key("dashType").value(dashType.name());
		writer.key("lineType").value(lineType.name());
		writer.key("showAtSrc").value(showAtSrc);
		writer.key("showAtDst").value(showAtDst);
		writer.key("posNameSource").object().key("x").value(posNameSource.getX()).key("y").value(posNameSource.getY()).endObject();
		writer.key("posNameDestination").object().key("x").value(posNameDestination.getX()).key("y").value(posNameDestination.getY()).endObject();
		// metaDataToJSON adds its keys to this open object, so it must run before endObject.
		metaDataToJSON(writer, mainGUI);
		writer.endObject();
	}
	
	/**
	 * A readable id that tells connections of the same name apart by their ends
	 */
	public String getNiceID() {
		// Example: a connection named link from event A to event B gives link (A -> B), with
		// flatline applied to each name.
		return Utils.flatline(getName()) + " (" + Utils.flatline(sourceEvent.getName()) + " -> "
				+ Utils.flatline(destEvent.getName()) + ")";
	}
	
	public Event getSourceEvent() {
		return sourceEvent;
	}
	
	public Event getDestEvent() {
		return destEvent;
	}
	
	public int getSourceTimelinePoint() {
		return sourceTimelinePoint;
	}
	
	public int getDestTimelinePoint() {
		return destTimelinePoint;
	}
	
	public ConnectionDates getDates() {
		return dates;
	}
	
	public boolean getArrowForward() {
		return arrowForward;
	}
	
	public boolean getArrowBack() {
		return arrowBack;
	}
	
	public boolean getCurve() {
		return curve;
	}
	
	public double getBezCtrlX() {
		return bezCtrlX;
	}
	
	public double getBezCtrlY() {
		return bezCtrlY;
	}
	
	public DashType getDashType() {
		return dashType;
	}
	
	public LineType getLineType() {
		return lineType;
	}
	
	public boolean getShowAtSrc() {
		return showAtSrc;
	}
	
	public boolean getShowAtDst() {
		return showAtDst;
	}
	
	public Point2D getPosNameSource() {
		return posNameSource;
	}
	
	public Point2D getPosNameDestination() {
		return posNameDestination;
	}
	
	/**
	 * Name boxes are never selected: nothing here edits a connection's names.
	 */
	public boolean getSrcNameSelected() {
		return false;
	}
	
	public boolean getDstNameSelected() {
		return false;
	}
	
	public void setClickPath(Path2D path) {
		clickPath = path;
	}
	
	/**
	 * The name box bounds are null until a setter stores them.
	 */
	public Rectangle2D getBoundsNameSource() {
		return boundsNameSource;
	}
	
	public void setBoundsNameSource(Rectangle2D bounds) {
		boundsNameSource = bounds;
	}
	
	public Rectangle2D getBoundsNameDestination() {
		return boundsNameDestination;
	}
	
	public void setBoundsNameDestination(Rectangle2D bounds) {
		boundsNameDestination = bounds;
	}
}
