package dordaNex;

import java.util.ArrayList;
import java.util.Comparator;

/*
 * The segments of a timeline
 */


class SegmentList {
	private ArrayList<Segment> segments = new ArrayList<Segment>();
	
	public void addSegment(Segment s) {
		segments.add(s);
	}
	
	public int getNumberOfSegments() {
		return segments.size();
	}
	
	public Segment getASegment(int idx) {
		return segments.get(idx);
	}
	
	/**
	 * Sorts this list itself by early start date.
	 */
	public void sortSegmentsByStart() {
		segments.sort(Comparator.comparing((Segment s) -> s.getDates().getEarlyStartDate()));
	}
}
