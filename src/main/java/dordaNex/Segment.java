package dordaNex;

import java.awt.geom.Rectangle2D;

import org.json.JSONObject;
import org.json.JSONWriter;

/*
 * A part of a timeline with its own dates, drawn as a strip under the timeline on its line
 */


class Segment extends CommonData {
	private int line;		// 1 is just under the timeline
	private Dates dates;
	private String colorOuterStart;
	private String colorOuterEnd;
	private String colorFG;
	private Rectangle2D nameBounds = null;
	
	/**
	 * Reads what toJSON writes. The name is the segment's text and the colour is its inner colour.
	 */
	Segment(JSONObject obj) {
		super(obj.getString("text"), obj.optString("colourInner", "lightGray"));
		line = obj.optInt("line", 1);
		dates = new Dates(obj);
		colorOuterStart = obj.optString("colourOuterStart", "gray");
		colorOuterEnd = obj.optString("colourOuterEnd", "white");
		colorFG = obj.optString("colourFG", "black");
		metaDataFromJSON(obj);
	}
	
	public String getText() {
		return getName();
	}
	
	public int getLine() {
		return line;
	}
	
	public Dates getDates() {
		return dates;
	}
	
	public String getColorOuterStart() {
		return colorOuterStart;
	}
	
	public String getColorOuterEnd() {
		return colorOuterEnd;
	}
	
	public String getColorInner() {
		return getColor();
	}
	
	public String getColorFG() {
		return colorFG;
	}
	
	public Rectangle2D getNameBounds() {
		return nameBounds;
	}
	
	public void setNameBounds(Rectangle2D nameBounds) {
		this.nameBounds = nameBounds;
	}
	
	public void toJSON(JSONWriter writer, CDgui mainGUI) {
		writer.object();
		writer.key("text").value(getText());
		writer.key("line").value(line);
		dates.toJSON(writer);
		writer.key("colourOuterStart").value(colorOuterStart);
		writer.key("colourOuterEnd").value(colorOuterEnd);
		writer.key("colourInner").value(getColorInner());
		writer.key("colourFG").value(colorFG);
		metaDataToJSON(writer, mainGUI);
		writer.endObject();
	}
}
