package dordaNex;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONWriter;

/*
 * Name, colour and metadata shared by events, segments and connections
 */


class CommonData {
	
	enum EventType {
		TIMELINE,
		TIMELINE_EVENT,
		GENERAL_EVENT,
		UNTIMED
	}
	
	private String name;
	private String color;		// A colour name for the Palette
	private String description = "";
	private TagList tags = new TagList();
	private ArrayList<Link> links = new ArrayList<Link>();
	private boolean shown = true;
	
	CommonData(String name, String color) {
		this.name = name;
		this.color = color;
	}
	
	public String getName() {
		return name;
	}
	
	public String getColor() {
		return color;
	}
	
	/**
	 * Never null: "" when there is no description.
	 */
	public String getDescription() {
		return description;
	}
	
	public TagList getTags() {
		return tags;
	}
	
	public ArrayList<Link> getLinks() {
		return links;
	}
	
	public boolean isShown() {
		return shown;
	}
	
	public void setShown(boolean s) {
		shown = s;
	}
	
	/**
	 * Writes description, tags and links as keys of the object the caller has open.
	 */
	public void metaDataToJSON(JSONWriter writer, CDgui mainGUI) {
		writer.key("description").value(description);
		writer.key("tags").value(tags.getTagsAsString());
		writer.key("links").array();
		for (int i = 0 ; i < links.size() ; i++) {
			writer.object().key("text").value(links.get(i).getText()).key("url").value(links.get(i).getURL()).endObject();
		}
		writer.endArray();
	}
	
	/**
	 * Reads what metaDataToJSON writes. Missing keys leave the defaults.
	 */
	public void metaDataFromJSON(JSONObject obj) {
		description = obj.optString("description", "");
		tags = new TagList(obj.optString("tags", ""));
		JSONArray linkArray = obj.optJSONArray("links");
		for (int i = 0 ; linkArray != null && i < linkArray.length() ; i++) {
			JSONObject link = linkArray.getJSONObject(i);
			links.add(new Link(link.optString("text", ""), link.optString("url", "")));
		}
	}
}
