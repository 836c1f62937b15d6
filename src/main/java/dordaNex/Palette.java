package dordaNex;

import java.awt.Color;
import java.lang.reflect.Field;

/*
 * Turns colour names into colours
 */


class Palette {
	
	/**
	 * The java.awt.Color constant of that name in any case ("red", "darkGray", "DARK_GRAY"), or a
	 * colour written as "0xAARRGGBB". Never null: anything else gives black.
	 */
	public Color getColorByName(String name) {
		Field[] fields = Color.class.getFields();
		for (int i = 0 ; name != null && i < fields.length ; i++) {
			String fieldName = fields[i].getName().replace("_", "");
			if (fields[i].getType().equals(Color.class) && fieldName.equalsIgnoreCase(name.replace("_", ""))) {
				try {
					return (Color) fields[i].get(null);
				}
				catch (IllegalAccessException e) {
					break;
				}
			}
		}
		Color result = null;
		if (name != null) result = Utils.colorFromString(name);
		if (result == null) result = Color.BLACK;
		return result;
	}
}
