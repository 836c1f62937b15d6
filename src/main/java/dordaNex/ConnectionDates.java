package dordaNex;

import java.time.LocalDate;

/*
 * Where a connection joins a timeline whose timeline point is 1: the early and, if fuzzy, late
 * date at the source and at the destination
 */


class ConnectionDates {
	private LocalDate srcEarly;
	private LocalDate srcLate;
	private LocalDate dstEarly;
	private LocalDate dstLate;
	
	ConnectionDates(LocalDate srcEarly, LocalDate srcLate, LocalDate dstEarly, LocalDate dstLate) {
		this.srcEarly = srcEarly;
		this.srcLate = srcLate;
		this.dstEarly = dstEarly;
		this.dstLate = dstLate;
	}
	
	public LocalDate getSrcEarlyDate() {
		return srcEarly;
	}
	
	public LocalDate getSrcLateDate() {
		return srcLate;
	}
	
	public LocalDate getDstEarlyDate() {
		return dstEarly;
	}
	
	public LocalDate getDstLateDate() {
		return dstLate;
	}
}
