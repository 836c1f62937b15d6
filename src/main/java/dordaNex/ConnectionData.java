/*
 * Keeps connections in the order they were added, lets callers pick those at one event, and sorts
 * them by name.
 */
package dordaNex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/*
 * Holds connections
 */


class ConnectionData {
	
	enum Direction {
		INCOMING,
		OUTGOING
	}
	
	private ArrayList<Connection> connections = new ArrayList<Connection>();
	
	public void addConnection(Connection cn) {
		connections.add(cn);
	}
	
	public void clear() {
		connections.clear();
	}
	
	public List<Connection> getConnections() {
		return connections;
	}
	
	public int getNumberOfConnections() {
		return connections.size();
	}
	
	public Connection getConnection(int idx) {
		return connections.get(idx);
	}
	
	/**
	 * A new ConnectionData of the connections ending at (INCOMING) or starting from (OUTGOING) the event
	 */
	public ConnectionData getConnectedEvents(Event ev, Direction dir) {
		// Events are matched by identity, not by name, and the result shares the same Connection
		// objects. Example: A->B and C->B both come back for B INCOMING, none for B OUTGOING.
		ConnectionData result = new ConnectionData();
		for (int i = 0 ; i < connections.size() ; i++) {
			Connection cn = connections.get(i);
			if ((dir == Direction.INCOMING && cn.getDestEvent() == ev) || (dir == Direction.OUTGOING && cn.getSourceEvent() == ev)) {
				result.addConnection(cn);
			}
		}
		return result;
	}
	
	public void sortConnectionsByName() {
		// List.sort is stable, so connections of the same name keep their added order.
		connections.sort(Comparator.comparing(Connection::getName));
	}
}
