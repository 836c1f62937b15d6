package dordaNex;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.ArrayList;

/*
 * Turns colour names into colours
 */


class Palette {
	// The java.awt.Color constants, found once: paint asks for a colour for every item it draws
	private static final ArrayList<String> NAMES = new ArrayList<String>();
	private static final ArrayList<Color> COLORS = new ArrayList<Color>();
	static {
		Field[] fields = Color.class.getFields();
		for (int i = 0 ; i < fields.length ; i++) {
			if (fields[i].getType().equals(Color.class)) {
				try {
					COLORS.add((Color) fields[i].get(null));
					NAMES.add(fields[i].getName().replace("_", ""));
				}
				catch (IllegalAccessException e) {
					// A constant that cannot be read is left out
				}
			}
		}
	}
	
	/**
	 * The java.awt.Color constant of that name in any case ("red", "darkGray", "DARK_GRAY"), or a
	 * colour written as "0xAARRGGBB". Never null: anything else gives black.
	 */
	public Color getColorByName(String name) {
		if (name == null) return Color.BLACK;
		String plainName = name.replace("_", "");
		for (int i = 0 ; i < NAMES.size() ; i++) {
			if (NAMES.get(i).equalsIgnoreCase(plainName)) return COLORS.get(i);
		}
		Color result = Utils.colorFromString(name);
		if (result == null) result = Color.BLACK;
		return result;
	}
}
