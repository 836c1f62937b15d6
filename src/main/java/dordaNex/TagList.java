package dordaNex;

import java.util.ArrayList;

/*
 * The tags of an item or of a filter stage. As a string the tags are separated by commas.
 */


class TagList {
	private ArrayList<String> tags = new ArrayList<String>();
	
	TagList() {
	}
	
	TagList(String tagsString) {
		setTags(tagsString);
	}
	
	/**
	 * Replaces the tags with those of a comma separated string. Blank tags are dropped.
	 */
	public void setTags(String tagsString) {
		tags.clear();
		String[] parts = tagsString.split(",");
		for (int i = 0 ; i < parts.length ; i++) {
			if (!parts[i].isBlank()) tags.add(parts[i].trim());
		}
	}
	
	public String[] getTagsAsArray() {
		return tags.toArray(new String[0]);
	}
	
	public String getTagsAsString() {
		return String.join(", ", tags);
	}
	
	public TagList getCopyOfTags() {
		return new TagList(getTagsAsString());
	}
}
