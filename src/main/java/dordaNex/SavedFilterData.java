package dordaNex;

import java.util.ArrayList;
import java.util.Comparator;

/*
 * The saved filters of the open file
 */


class SavedFilterData {
	private ArrayList<Filter> filters = new ArrayList<Filter>();
	
	public void addSavedFilter(Filter f) {
		filters.add(f);
	}
	
	/**
	 * Puts the filter in the place of the saved filter of the same name.
	 */
	public void replaceSavedFilter(Filter f) {
		for (int i = 0 ; i < filters.size() ; i++) {
			if (filters.get(i).getName().equals(f.getName())) filters.set(i, f);
		}
	}
	
	public void removeSavedFilterByName(String name) {
		filters.remove(getSavedFilterByName(name));
	}
	
	/**
	 * The saved filter of that name, or null when there is none.
	 */
	public Filter getSavedFilterByName(String name) {
		for (int i = 0 ; i < filters.size() ; i++) {
			if (filters.get(i).getName().equals(name)) return filters.get(i);
		}
		return null;
	}
	
	public Filter getFilter(int idx) {
		return filters.get(idx);
	}
	
	public int getNumFilters() {
		return filters.size();
	}
	
	public String[] getFilterNamesAsArray() {
		String[] names = new String[filters.size()];
		for (int i = 0 ; i < filters.size() ; i++) {
			names[i] = filters.get(i).getName();
		}
		return names;
	}
	
	public void sortFilters() {
		filters.sort(Comparator.comparing(Filter::getName));
	}
	
	public void clearFilterData() {
		filters.clear();
	}
}
