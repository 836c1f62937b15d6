package dordaNex;

import java.awt.Font;

/*
 * Drawing settings. There is no settings screen, so each returns a fixed default.
 */


class Preferences {
	private Palette palette = new Palette();
	
	public Palette getPalette() {return palette;}
	
	// Fonts
	public Font getTlNameFont() {return new Font(Font.SANS_SERIF, Font.BOLD, 14);}
	public Font getTlAgeFont() {return new Font(Font.SANS_SERIF, Font.PLAIN, 10);}
	public Font getTlSegmentFont() {return new Font(Font.SANS_SERIF, Font.PLAIN, 11);}
	public Font getTimeAxisFont() {return new Font(Font.SANS_SERIF, Font.PLAIN, 11);}
	public Font getUntimedNameFont() {return new Font(Font.SANS_SERIF, Font.PLAIN, 12);}
	public Font getEventNameFont() {return new Font(Font.SANS_SERIF, Font.PLAIN, 12);}
	public Font getTitlesFont() {return new Font(Font.SERIF, Font.BOLD, 18);}
	public Font getRowLabelsFont() {return new Font(Font.SANS_SERIF, Font.PLAIN, 12);}
	public Font getConnectionFont() {return new Font(Font.SANS_SERIF, Font.ITALIC, 11);}
	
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
	public boolean getStackEvents() {return true;}
	public boolean getShowRowNosChoice() {return true;}
}
