/*
 * Supplies fixed drawing settings: a Palette per instance, fonts shared by all instances, and
 * pixel sizes and display choices returned as constants.
 */
package dordaNex;

import java.awt.Font;

/*
 * Drawing settings. There is no settings screen, so each returns a fixed default.
 */


class Preferences {
	/**
	 * Each Preferences makes its own Palette, but the colour table inside Palette is static and
	 * shared.
	 */
	private Palette palette = new Palette();
	
	public Palette getPalette() {return palette;}
	
	// Fonts, made once: paint asks for them for every item it draws
	private static final Font TL_NAME_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 14);
	/**
	 * Font objects cannot be changed, so these shared instances can be handed to every caller.
	 */
	private static final Font TL_AGE_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 10);
	private static final Font TL_SEGMENT_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
	private static final Font TIME_AXIS_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
	private static final Font UNTIMED_NAME_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
	private static final Font EVENT_NAME_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
	private static final Font TITLES_FONT = new Font(Font.SERIF, Font.BOLD, 18);
	private static final Font ROW_LABELS_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
	private static final Font CONNECTION_FONT = new Font(Font.SANS_SERIF, Font.ITALIC, 11);
	
	public Font getTlNameFont() {return TL_NAME_FONT;}
	public Font getTlAgeFont() {return TL_AGE_FONT;}
	public Font getTlSegmentFont() {return TL_SEGMENT_FONT;}
	public Font getTimeAxisFont() {return TIME_AXIS_FONT;}
	public Font getUntimedNameFont() {return UNTIMED_NAME_FONT;}
	public Font getEventNameFont() {return EVENT_NAME_FONT;}
	public Font getTitlesFont() {return TITLES_FONT;}
	public Font getRowLabelsFont() {return ROW_LABELS_FONT;}
	public Font getConnectionFont() {return CONNECTION_FONT;}
	
	// Layout in pixels
	public int getRowMinYGap() {return 20;}
	public int getMarginInner() {return 3;}
	public int getMarginLeft() {return 40;}
	public int getMarginRight() {return 40;}
	public int getMarginTop() {return 10;}
	public int getMarginBottom() {return 10;}
	public int getTimelineThickness() {return 4;}
	public int getEventThickness() {return 2;}
	
	// Connection lines
	public int getWaveAmplitude() {return 5;}
	public int getWaveLength() {return 10;}
	public double getHelixAmplitude() {return 5;}
	public int getHelixPitch() {return 10;}
	public int getArrowLength() {return 20;}
	public int getArrowTail() {return 5;}
	public int getArrowWidth() {return 6;}
	public double getBezierCtrlX() {return 0.1;}
	public double getBezierCtrlY() {return 0.2;}
	/**
	 * Line patterns as mark and gap lengths in pixels: a dotted line repeats every 2 + 4 = 6
	 * pixels, a dashed one every 8 + 4 = 12, and a dot-dash one every 8 + 4 + 2 + 4 = 18.
	 */
	public int getNewDotMark() {return 2;}
	public int getNewDotGap() {return 4;}
	public int getNewDashMark() {return 8;}
	public int getNewDashGap() {return 4;}
	public int getNewDotDashMark1() {return 8;}
	public int getNewDotDashGap1() {return 4;}
	public int getNewDotDashMark2() {return 2;}
	public int getNewDotDashGap2() {return 4;}
	
	// Choices
	public boolean getTimelineShowAgesChoice() {return true;}
	/**
	 * Fixed choices, so code that branches on them takes the same path on every run.
	 */
	public boolean getStackEvents() {return true;}
	public boolean getShowRowNosChoice() {return true;}
}
