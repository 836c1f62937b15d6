package dordaNex;

/*
 * A web link of an item, shown with its text
 */


class Link {
	private String text;
	private String url;
	
	Link(String text, String url) {
		this.text = text;
		this.url = url;
	}
	
	public String getText() {
		return text;
	}
	
	public String getURL() {
		return url;
	}
}
