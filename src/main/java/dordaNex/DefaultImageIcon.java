package dordaNex;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/*
 * The icon of an event that has none: a blank placeholder of fixed size, made in code
 */


class DefaultImageIcon {
	private ImageIcon icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
	
	public ImageIcon getImageIcon() {
		return icon;
	}
}
