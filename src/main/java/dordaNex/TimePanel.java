package dordaNex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
* The panel that draws the timelines, events, untimed events and connections of a Cultural Dynamics diagram,
* both on screen and for image export.
*/

class TimePanel extends JPanel {
	private static final long serialVersionUID = 1L;  
	
	// Colours used
	private final Color exportBackground = Color.WHITE;
	private final Color graphicBackground = new Color(250,250,250);
	private final Color eventNameBoundsColor = Color.LIGHT_GRAY;
	
	// Horizontal and vertical gaps between the boxes of the untimed area
	private final int untimedXgap = 5;
	private final int untimedYgap = 10;
	
	private int untimedAreaHeight;

	private int minEventDistanceBelow = 5;
		
	private int emptyRowHeight = 20;	// Minimum height of empty rows
	
	private double segmentAscent;
	private int segmentAscentInt;
	private double segmentHeight;
	private int segmentHeightInt;
	
	
	private int xAxisHeight;		// Will be calculated in the paint() method as it needs graphicsContext to find font metrics
	
	/**
	 * Shared between the segment drawing and the events placed below the same timeline.
	 */
	private int maxSegLine;	// Highest segment line number of the timeline being drawn

	private int maxYscreen;	// Maximum value of y-coordinate when drawn on screen
	private boolean screenEnabled = true;
	private CDgui ourGUI;
	private Graphics2D g2dScreen;
	
	private boolean rowLabelsChoice;
	
	// Amplitudes and wavelengths of sine waves
	private int waveAmplitude = 5;
	private int wavelength = 10;
	private int waveSteps = 20;
	/**
	 * Sized once from waveSteps, so prepareSineWave must not be asked for more points.
	 */
	private double[] halfWave1 = new double[waveSteps];
	private double[] halfWave2 = new double[waveSteps];
	
	// Parameters for helix
	private double helixAmplitude = 5;
	private int helixPitch = 10;
	private int helixSteps = 30;
	private double[] circleX = new double[helixSteps];
	private double[] circleY = new double[helixSteps];
	/**
	 * prepareHelix overwrites this with helixPitch / 2π.
	 */
	private double pFactor = helixPitch * helixAmplitude / (2.0 * Math.PI) ;
	/**
	 * This stays 0 until prepareHelix runs; helix drawing divides by it.
	 */
	private double helixDX = 0.0;
	
	// Defaults for Bezier control point variables - updated in each picture draw call
	private double bezCtrlX = 0.1;
	private double bezCtrlY = 0.2;
	
	private int arrowLength = 20;
	private int arrowTail = 5;
	private int arrowHWidth = 6;
	
	private boolean showAges = true;	// Set true to show ages along the timeline
	private int ageTickHeight = 10;	// Set to the timeline name font height before drawing
	
	// Time line bracket heights and parameters
	private int bracketHeight = 10;
	
	// Parameters for highlighting a found item
	private int highlightWidth = 50;
	/**
	 * Fixed at construction from the initial bracketHeight: 10 × 2 + 4 = 24.
	 */
	private int highlightHeight = bracketHeight * 2 + 4;
	private Find.Found foundItem = null;
	private HighlightEnd foundCnSrc  = HighlightEnd.SRC;             
		
	private int panelWidth = 1000;
	private int marginLeft;
	private int marginRight;
	private int marginTop;
	private int marginBottom;
	private final int xAxisTickLength;
	private int nTicks;
	private final RowData rowData;
	private final ConnectionData connectionData;
	
	private Preferences prefs; // Got from ourGUI
	
	TimePanel(CDgui gui, ConnectionData cD, int nTicks) {
		this.ourGUI = gui;
		// A new panel has no size yet, so this usually keeps 1000.
		if(this.getWidth() != 0) panelWidth = this.getWidth();
		xAxisTickLength = 20;
		connectionData = cD;
		this.nTicks = nTicks;
		this.prefs = this.ourGUI.getPreferences();
		this.rowData = ourGUI.getRowData();
	}
	
//	<editor-fold defaultstate="collapsed" desc="Image Export Methods">
	
	enum XaxisPaging {ONLY_FIRST_PAGE, EVERY_PAGE;}
		
	/**
	 * Exports the diagram as a single image or as several page images.
	 * For multiple pages:
	 *   * If split rows is on then each page is filled up to the page height.
	 *   * If split rows is off then each page contains whole rows; pages taller than the page height are reported.
	 *   * The x-axis is appended to every page or, otherwise, only to the last page.
	 */
		public void export(Layout layout, XaxisPaging xAxisPerPage, SplitRows splitRows, int dpi, double scaleByIn, int imageWidthPx, int imageHeightPx, LocalDate startDate, int rangeDays, File exportFileIn, String fileType, Scaling print) {
		ourGUI.setViewPortTop();
		File exportFile = exportFileIn;
		int finalWidth = 0;		// The Image width in pixels after scaling
		int basicWidth = 0; 	// The image width without any scaling
		double scaleFactor = 1;
		if (print.equals(Scaling.PRINTER)) {	// PRINTER mode - take pixels as needed by printer
			finalWidth = imageWidthPx;
			scaleFactor = (double)dpi / 72.0;
			basicWidth = (int)Math.round(imageWidthPx / scaleFactor);
		} else {						// jPanel mode - scale up in size
			finalWidth = (int)(imageWidthPx * scaleByIn);
			scaleFactor = scaleByIn;
			basicWidth  = imageWidthPx;
		}
		int scaledXAxisHeight = (int)Math.round(scaleFactor * xAxisHeight);
		int pageCounter = 1;	// Counts the exported pages
		
		BufferedImage exportImage = new BufferedImage (finalWidth, 100, BufferedImage.TYPE_INT_RGB); // Initial height of 100. It will be changed later  		
		BufferedImage xAxisImage = null;
		// This 100 px image is throwaway. It only provides font metrics and hosts the sizing pass.
		Graphics2D g2dExport = initaliseImage(exportImage, finalWidth, 100, scaleFactor); // g2dExport used here mainly to get xAxisHeight;
		FontMetrics metrics = g2dExport.getFontMetrics(prefs.getTimeAxisFont());
		// Example: an axis font 15 high with descent 3 gives 30 + 20 + 3 + 1 = 54.
		xAxisHeight = (metrics.getHeight() * 2) + xAxisTickLength + metrics.getDescent() + 1;
		ourGUI.getExportDialog().setWorking("Exporting");
		ourGUI.setViewportTopLeft();
		
		switch (layout) {
			case SINGLE_IMAGE: // fall through to MULTIPLE_HIGH
			case MULTIPLE_HIGH: 
				this.prefs =  ourGUI.getPreferences();
				getPreferences(ourGUI);	
				LocalDate endDate = startDate.plusDays(rangeDays);
				if (showAges) ageTickHeight = g2dExport.getFontMetrics(prefs.getTlNameFont()).getHeight(); // Just use current prefs font for size

				// The first pass only measures. It draws into the small image and returns the
				// height reached.
				int maxHeight = drawData(g2dExport, startDate, endDate, basicWidth, -1); // First pass to find the height
				maxHeight = Math.max(maxHeight,100);
				maxHeight = maxHeight + g2dExport.getFontMetrics(prefs.getTimeAxisFont()).getHeight(); // Allow space for Xaxis label overhang
				// The height is rounded up so the bottom row of pixels is not cut off.
				int scaledMaxHeight = (int)Math.ceil(maxHeight * scaleFactor);
				exportImage = new BufferedImage (finalWidth, scaledMaxHeight, BufferedImage.TYPE_INT_RGB);
				g2dExport = initaliseImage (exportImage, finalWidth, scaledMaxHeight, scaleFactor);
				drawData(g2dExport, startDate, endDate, basicWidth, scaledMaxHeight);
				drawYearLines(g2dExport, startDate, endDate, basicWidth, maxHeight, TimePanel.BottomMargin.NO_MARGIN);
				String[] xAxis = createXAxis(startDate, endDate);
				// The x-axis is rendered on its own so it can be appended to any page.
				xAxisImage = new BufferedImage (finalWidth, scaledXAxisHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D xAxis2d = xAxisImage.createGraphics();
				xAxis2d.scale(scaleFactor, scaleFactor);
				xAxis2d.setColor (exportBackground);
				xAxis2d.fillRect(0, 0, finalWidth, scaledXAxisHeight);
				drawXAxis(xAxis2d, xAxis, basicWidth, xAxisHeight, TimePanel.BottomMargin.NO_MARGIN);
				xAxis2d.dispose();
				// Collects the numbers of pages that came out taller than requested.
				String biggerPages = ""; // Empty string length zero
				boolean exportFailed = false;	// A failed write keeps "Export failed" as the last status
				switch (layout) {
					case SINGLE_IMAGE:
						exportImage = appendXAxis (exportImage, xAxisImage);
						try	{ if (!ImageIO.write (exportImage, fileType, exportFile)) {
								JOptionPane.showMessageDialog(this, "TimePanel write export image: No writer for image type ");							}} 
						catch (IOException io) {
							JOptionPane.showMessageDialog(this,"Error writing export image file " + exportFile.getAbsolutePath() + " Error: " + io);		
							exportFailed = true;
							ourGUI.getExportDialog().setWorking("Export failed");
							}
						pageCounter++;
					break;
			case MULTIPLE_HIGH:  
					pageCounter = 1;
					
					String exportPath = exportFile.getAbsolutePath();
					// Output names put _n before the extension, e.g. diagram.png gives
					// diagram_1.png and diagram_2.png. The extension is what follows the last dot
					// of the file name; a dot in a folder name is not one.
					int extensionStart = exportPath.lastIndexOf('.');
					if (extensionStart < exportPath.lastIndexOf(File.separatorChar)) extensionStart = exportPath.length();
					String[] pathParts = {exportPath.substring(0, extensionStart), exportPath.substring(extensionStart)};
					if (splitRows.equals(SplitRows.SPLIT)) { // Split across page boundary
						int currentY = 0;
						int pageHeight = imageHeightPx;
						// With the axis on every page, room is left for it within the requested
						// height.
						if (xAxisPerPage.equals(XaxisPaging.EVERY_PAGE)) pageHeight = pageHeight - scaledXAxisHeight;
						boolean lastPage = false;
						while (currentY < scaledMaxHeight) {
							// The last page is trimmed to the height that is left.
							if (currentY + pageHeight > scaledMaxHeight) {
								pageHeight = scaledMaxHeight - currentY;
								lastPage = true;
							}
							BufferedImage pageImage = exportImage.getSubimage(0, currentY, finalWidth, pageHeight);
							if (xAxisPerPage.equals(XaxisPaging.EVERY_PAGE) || lastPage) pageImage = appendXAxis(pageImage, xAxisImage);
							String newPath = pathParts[0] + "_" + String.valueOf(pageCounter) + pathParts[1];
							exportFile = new File (newPath); 
							try	{
								ourGUI.getExportDialog().setWorking("Exporting " + newPath);
								if (!ImageIO.write (pageImage, fileType, exportFile)) {
									JOptionPane.showMessageDialog(this, "TimePanel write export image: No writer for image type ");							}} 
							catch (IOException io) {
								JOptionPane.showMessageDialog(this,"Error writing export image file " + exportFile.getAbsolutePath() + " Error: " + io);	
								exportFailed = true;
								ourGUI.getExportDialog().setWorking("Export failed");
								}
							// The next page starts on the pixel row after this one ends.
							currentY += pageHeight;
							pageCounter++;
						}			
					} else { // Don't split rows
						int pageHeight = imageHeightPx;
						if (xAxisPerPage.equals(XaxisPaging.EVERY_PAGE)) pageHeight = pageHeight - scaledXAxisHeight;
						int pageStart = 0;
						int pageEnd = pageHeight;
						// Starting from row 1, each shown row that starts at or past the page end
						// closes the page at the previous row's top, so the page holds whole rows.
						// A page still taller than pageHeight is listed in biggerPages.
						for (int r=1; r < this.rowData.getSize(); r++) {
							if(this.rowData.getRowByIndex(r).isShown()) {
								int rowY = (int)Math.round(this.rowData.getRowByIndex(r).getRowY() * scaleFactor);
								if (rowY >= pageEnd) {
									pageEnd = (int)Math.round(rowData.getRowByIndex(r-1).getRowY() * scaleFactor) ;  // Previous Row's Y
									if (pageEnd - pageStart > pageHeight) biggerPages = biggerPages + pageCounter + " ";
									BufferedImage pageImage = exportImage.getSubimage(0, pageStart, finalWidth, pageEnd - pageStart);
									if (xAxisPerPage.equals(XaxisPaging.EVERY_PAGE)) pageImage = appendXAxis(pageImage, xAxisImage);
									String newPath = pathParts[0] + "_" + String.valueOf(pageCounter) + pathParts[1];
									exportFile = new File (newPath); 
									try	{
										ourGUI.getExportDialog().setWorking("Exporting " + newPath);
										if (!ImageIO.write (pageImage, fileType, exportFile)) {
											JOptionPane.showMessageDialog(this, "TimePanel write export image: No writer for image type ");							}} 
									catch (IOException io) {
										JOptionPane.showMessageDialog(this,"Error writing export image file " + exportFile.getAbsolutePath() + " Error: " + io);		
										exportFailed = true;
										ourGUI.getExportDialog().setWorking("Export failed");
										}
									pageStart = pageEnd + 1;
									pageEnd = pageStart + pageHeight;
									pageCounter++;
								}
							}
						}
						// Whatever height remains becomes the last page, which always gets the
						// axis.
						if (pageStart < scaledMaxHeight) {					// Last page
							pageEnd = scaledMaxHeight;
							BufferedImage pageImage = exportImage.getSubimage(0, pageStart, finalWidth, pageEnd - pageStart);
							pageImage = appendXAxis(pageImage, xAxisImage);	// Last page always has the Xaxis
							if (pageImage.getHeight() > pageHeight) biggerPages = biggerPages + pageCounter + " ";
							String newPath = pathParts[0] + "_" + String.valueOf(pageCounter) + pathParts[1];
							exportFile = new File (newPath); 
							try	{
								ourGUI.getExportDialog().setWorking("Exporting " + newPath);
								if (!ImageIO.write (pageImage, fileType, exportFile)) {
									JOptionPane.showMessageDialog(this, "TimePanel write export image: No writer for image type ");							}} 
							catch (IOException io) {
								JOptionPane.showMessageDialog(this,"Error writing export image file " + exportFile.getAbsolutePath() + " Error: " + io);		
								exportFailed = true;
								ourGUI.getExportDialog().setWorking("Export failed");
								}
							pageCounter++;
						}	// last page
					}	// if not split
					break;
				case FULL_DIAGRAM:
					break;
				default:
					JOptionPane.showMessageDialog(this,"Export called with invalid layout " + layout);		
					ourGUI.getExportDialog().setWorking("Export failed");
					break;
		}
		  // switch (layout)
		if (!biggerPages.equals("")) biggerPages = " The following pages are taller: " + biggerPages;
		if (!exportFailed) ourGUI.getExportDialog().setWorking("Export done " + String.valueOf(pageCounter-1) + " pages." + biggerPages);
		repaint();
		break;
		case FULL_DIAGRAM: JOptionPane.showMessageDialog(this,"Full Diagram - Not implemented yet");
		ourGUI.getExportDialog().setWorking("Export failed");
		break;
		default:
			JOptionPane.showMessageDialog(this,"Export called with invalid layout " + layout);		
			ourGUI.getExportDialog().setWorking("Export failed");
			break;
		}
	}
	/*
	* Sets up the graphics context of an export image, scaled and filled with the export background
	*/
	private Graphics2D initaliseImage(BufferedImage img, int w, int h, double scaling) {
		Graphics2D g2d = img.createGraphics();
		g2d.scale(scaling,scaling);
		g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
		g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_DITHERING,RenderingHints.VALUE_DITHER_ENABLE);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,RenderingHints.VALUE_STROKE_PURE);		
		g2d.setColor (exportBackground);
		g2d.fillRect(0, 0, w, h);
		return g2d;
	}
	
	/**
	 * Stacks image2 under image1 with one pixel row between them. That row is never painted and
	 * keeps the new image's initial black. The result takes image1's width.
	 */
	private BufferedImage appendXAxis(BufferedImage image1, BufferedImage image2) {
        int totalHeight = image1.getHeight() + image2.getHeight() + 1; // Of the appended image
        BufferedImage totalImage = new BufferedImage (image1.getWidth(), totalHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2D = totalImage.createGraphics();
        g2D.drawImage(image1, null, 0, 0);
        g2D.drawImage(image2, null, 0, image1.getHeight() + 1); 
        g2D.dispose();
        return totalImage;
    }
	
//    </editor-fold>

//	<editor-fold defaultstate="collapsed" desc="paintComponent and helpers">
	@Override public Dimension getPreferredSize() {
		return new Dimension(panelWidth, maxYscreen);
		}		

	/*
	* Here the time panel is painted by the drawdata method
	*/
	@Override protected void paintComponent(Graphics g) {
		if(!screenEnabled) return; // Painting is suppressed while the screen is disabled
		super.paintComponent(g); // We want to paint the background color first.
		g2dScreen = (Graphics2D) g;
		// Preferences are reloaded on every paint, which also rebuilds the wave and helix tables
		// that curved and helix lines depend on.
		this.getPreferences(this.ourGUI); // Takes Margins along with connecting arrow parameters
		FontMetrics metrics = g.getFontMetrics(prefs.getTimeAxisFont());
		xAxisHeight = (metrics.getHeight() * 2) + xAxisTickLength + metrics.getDescent() + 1;
		// Sometimes the axis next to the time panel is not told to repaint itself. We have to tell it.
		this.ourGUI.getXAxis().revalidate();
		this.ourGUI.getXAxis().repaint();
		LocalDate newStartDate = this.ourGUI.getViewStartDate();
		LocalDate newEndDate = newStartDate.plusDays(this.ourGUI.getViewRangeDays());
		if (showAges) ageTickHeight = g.getFontMetrics(prefs.getTlNameFont()).getHeight(); // Just use current prefs font for size
		g2dScreen.setColor(graphicBackground);
		g2dScreen.fillRect(0,0,panelWidth, this.getHeight());
							
		int rowMargin = getRowLabelMargin(g2dScreen);	// Width of row label column.  >0 if labels shown.
		// The clip starts at the scroll position plus the top margin. It leaves room on the left
		// for row labels and excludes the right margin and scroll bar.
		g2dScreen.clipRect(this.marginLeft - rowMargin, this.ourGUI.getTimeScrollPane().getVerticalScrollBar().getValue() + this.marginTop, panelWidth - this.marginLeft - this.marginRight - this.ourGUI.getTimeScrollPane().getVerticalScrollBar().getWidth(),this.ourGUI.getTimeScrollPane().getHeight() - this.marginTop);		
		// maxYscreen feeds getPreferredSize.
		int oldMaxYscreen = maxYscreen;
		maxYscreen = drawData(g2dScreen, newStartDate, newEndDate, panelWidth - this.ourGUI.getTimeScrollPane().getVerticalScrollBar().getWidth(), -1); // -1 as not exporting
		// A changed height changes the preferred size, so the scroll pane has to lay the panel out again.
		if (maxYscreen != oldMaxYscreen) revalidate();
	} // method paintComponent

	/**
	 * There are nTicks + 1 labels, the first at startDate. Both operands are whole numbers, so the
	 * days per tick are whole. Example: 100 days over 8 ticks gives steps of 12, so the last label
	 * is 4 days before endDate.
	 */
	public String[] createXAxis(LocalDate startDate, LocalDate endDate) {
		String[] xAxis = new String[nTicks + 1];
		double increment = ChronoUnit.DAYS.between(startDate, endDate) / nTicks;	// In Days per tick	
		LocalDate axisDate = startDate;
		for (int i=0; i < nTicks+1; i++) {
			xAxis[i] = Utils.dayFormatterAxis.format(axisDate);
			axisDate = axisDate.plusDays((Math.round(increment))); // Now using int increments with rounding error
		}	
	return xAxis;
	}	
	
	/**
	 * The axis bottom sits at inHeight, less the bottom margin when MARGIN is passed. xAxis needs
	 * at least two entries. The tick gap is an int quotient: 800 px over 10 gaps gives 80.
	 */
	public void drawXAxis(Graphics2D g2d, String[] xAxis, int inWidth, int inHeight, TimePanel.BottomMargin withMargin) {
		int margin = 0;
		if (withMargin.equals(BottomMargin.MARGIN)) {
			margin = marginBottom;
		}
		int width = inWidth - marginLeft - marginRight;
		double pixelGap = width / (xAxis.length-1);
		int x = marginLeft;
		int x1 = x;	// first x remembered for drawing top line
		FontMetrics metrics = g2d.getFontMetrics(prefs.getTimeAxisFont());
		xAxisHeight = (metrics.getHeight() * 2) + xAxisTickLength + metrics.getDescent() + 1;
		int y = inHeight - margin - xAxisHeight + 1;	// inHeight is image height for exports and the drawn image height for screen
		g2d.setColor (Color.BLACK);
		Utils.setGraphicsFont(g2d, prefs.getTimeAxisFont());
		g2d.setStroke(new BasicStroke(2));
		
		for (int i=0; i < xAxis.length; i++) {
			g2d.drawLine(x, y, x, y + xAxisTickLength);
			// Labels start a quarter of their width to the left of their tick.
			double labelX = x - metrics.stringWidth(xAxis[i]) / 4;
			double labelY = y + xAxisTickLength + metrics.getHeight();
			ArrayList<String> lines = splitString(xAxis[i]);	// Split using escape sequences
			drawSplitString(g2d, metrics, lines, labelX, labelY, TimePanel.DrawOrCalculate.DRAW);
			x = (int)(x + pixelGap);
		}
		// x has already moved one gap past the last tick, so the gap is taken off again.
		g2d.drawLine(x1, y, x - (int)pixelGap, y); // Remove last pixel increment and draw the X-axis
	}
	
	/*
	* Splits a string into lines at an escaped "\n" sequence or at a newline.
	*/
	private ArrayList<String> splitString(String text) {
		ArrayList<String> linesOut = new ArrayList<String>();
		for (String line : text.split("\\\\n|\n")) {
			linesOut.add(line);
		}
		return linesOut;
	}

	/*
	* Draws all the lines of a string vertically aligned, with yIn as the baseline of the first line.
	* Returns the bounds, with the width of the longest line and the total height of all lines.
	*/
	private Rectangle2D drawSplitString(Graphics g, FontMetrics metrics, ArrayList<String> text, double xIn, double yIn, TimePanel.DrawOrCalculate draw) {
		String longest = "";
		double width = 0;
		double nextY = yIn;
		for (int i = 0; i < text.size(); i++) {
			if (draw.equals(DrawOrCalculate.DRAW)) g.drawString(text.get(i),(int) xIn, (int) nextY);
			nextY+=metrics.getHeight();
			if (text.get(i).length() > longest.length()) longest = text.get(i);
		}
		width = metrics.getStringBounds(longest, g).getWidth();
		return new Rectangle2D.Double(xIn, yIn - metrics.getHeight() + metrics.getDescent(), (int)width, (metrics.getHeight() * text.size()));
	}
	
	public void drawYearLines(Graphics2D g2d, LocalDate startDate, LocalDate endDate, int inWidth, int inHeight, TimePanel.BottomMargin withMargin) {
		int margin = 0;
		if (withMargin.equals(BottomMargin.MARGIN)) {
			margin = marginBottom;
		}
		
		MonthDay startMD = MonthDay.from(startDate);
		MonthDay endMD = MonthDay.from(endDate);
		if 	(startDate.getYear() != endDate.getYear() 
			||
			(startDate.getYear() == endDate.getYear()
			 && (
				 (startMD.isAfter(MonthDay.of(1,1)) 
					|| 
				  startMD.equals(MonthDay.of(1,1))
				 )
				 &&
				 (
			       endMD.isBefore(MonthDay.of(12,31)) 
				   || 
				   endMD.equals(MonthDay.of(12,31))
			     ) 
			   )
			) 
		) 
			 {
			// Example: 30 years gives 11 marks and a step of round(2.73) = 3 years. Up to 11
			// years, every year is marked.
			long years = ChronoUnit.YEARS.between(startDate, endDate);
			if (years == 0) years = 1;	// Start and end dates less than a year apart
			long yearsToMark = years;	// Target marks
			if (years > 11) yearsToMark = 11;
			long yearInc = Math.round((double)years / (double)yearsToMark);
			LocalDate currentYear =  LocalDate.of(startDate.getYear(), 1, 1);
			// The first line is on 1 January of the start year, or of the next year if the range
			// starts later.
			if (currentYear.isBefore(startDate)) currentYear = currentYear.plusYears(1); // Skip any part-year at start
			Utils.setGraphicsFont(g2d, prefs.getTimeAxisFont());
			g2d.setStroke(new BasicStroke(1));
			g2d.setColor(Utils.dateAxisColor);
			while (!currentYear.isAfter(endDate)) {
				long days1 = ChronoUnit.DAYS.between(startDate,currentYear);
				int width = inWidth - marginLeft - marginRight;
				double pxPerDay = (double)(width)/ (double)(ChronoUnit.DAYS.between(startDate, endDate));
				int yearX = marginLeft + (int)(Math.round(days1 * pxPerDay));
				g2d.drawLine(yearX, marginTop, yearX, inHeight - margin);
				int intYear = currentYear.getYear();
				// LocalDate year 0 is 1 BC, so years 0 and below are shifted down by one: year 0
				// shows −1 and year −1 shows −2.
				if (intYear <= 0) intYear--;		// Correct to historical year numbering
				g2d.drawString(String.valueOf(intYear), yearX, inHeight - margin - 5);
				currentYear = currentYear.plusYears(yearInc);
			}
		}
	}

	/**
	* Draws the untimed area, the rows with their timelines and events, the connections and any found item highlight.
	* Returns the maximum y reached by the rows.
	* Parameter exportHeight is the height of the export image, or -1 when drawing on screen.
	*/
	private int drawData(Graphics2D g2d, LocalDate startDate, LocalDate endDate, int inWidth, int exportHeight) {
		int maxY = 0;
		
		int x = this.marginLeft;
		int y = this.marginTop;
		int width = inWidth - marginLeft - marginRight;
		// startDate must be before endDate, since equal dates make pxPerDay infinite. Example: 800
		// px over 400 days gives 2 px per day.
		double pxPerDay = (double)(width)/ (double)(ChronoUnit.DAYS.between(startDate, endDate));
		Palette ourPalette =  this.ourGUI.getPreferences().getPalette();
		
		// <editor-fold defaultstate="collapsed" desc="This bit lays out the untimed area">
		
			// First we work out where each untimed event goes. Get a local-scope copy of the list.
			List<Event> untimedEventList = this.ourGUI.getInput().getEventData().getListOfUntimedEvents(true);
			untimedAreaHeight = 0;
			if (untimedEventList.size() > 0) {	// Some events
				Utils.setGraphicsFont(g2d, prefs.getUntimedNameFont());
				FontMetrics metrics = g2d.getFontMetrics(prefs.getUntimedNameFont());
				g2d.setStroke(new BasicStroke(1));
				int textBoxInnerMargin = prefs.getMarginInner(); 	// A bit of extra space around the boxes of untimed text 
				int rightEdgeX = inWidth - marginRight;
				
				int untimedX = marginLeft + textBoxInnerMargin;
				int untimedY = marginTop + metrics.getAscent() + (textBoxInnerMargin * 2);	// uses text height above baseline
				
				// The list is sorted in place, so the final box-drawing pass at the end walks the
				// same events in the same order.
				EventData.sortEventsBySequence(untimedEventList);
				boolean anyShown = false;
				int maxUntimedHeight = 0;
				for (int i = 0; i< untimedEventList.size(); i++) {
					Event ev = untimedEventList.get(i);
					if (ev.isShown()) {		// Skip over any hidden events
						anyShown = true;
						ArrayList<String> nameLines = splitString(ev.getName());
						int evNameHeight = metrics.getHeight() * nameLines.size();	// includes leading 
						Rectangle2D eventNameSize = drawSplitString(g2d, metrics, nameLines, 0, 0, DrawOrCalculate.CALCULATE_ONLY);	
						int evNameWidth = (int)Math.round(eventNameSize.getWidth());
						// Start a new line if this box would pass the right edge
						if (untimedX + evNameWidth + untimedXgap + (2 * textBoxInnerMargin) > rightEdgeX) {
							untimedY = untimedY + maxUntimedHeight + untimedYgap;
							untimedX = marginLeft + textBoxInnerMargin;
							maxUntimedHeight = 0;
						}
						maxUntimedHeight = Math.max(maxUntimedHeight, evNameHeight);
						Rectangle2D eventNameBounds = new Rectangle2D.Double(untimedX, untimedY, eventNameSize.getWidth(), eventNameSize.getHeight());
						ev.setNameBounds(eventNameBounds);
						// x is the centre of the box and y is the baseline used when the box is
						// drawn at the end. Connections aim at this point.
						ev.setPosition(untimedX + evNameWidth/2 + textBoxInnerMargin, untimedY + metrics.getDescent() + textBoxInnerMargin);	// Position on box baseline needed for connections
						untimedX = untimedX + evNameWidth + untimedXgap + (2 * textBoxInnerMargin);
					} // if shown
				}	// for each event
				if (anyShown) {
					// The height runs from the top margin to the bottom of the last line of boxes.
					untimedAreaHeight = (untimedY + maxUntimedHeight) - marginTop + textBoxInnerMargin + 2;
				    y += untimedAreaHeight;	// Adds to y, UNLESS all untimed events are hidden.
				}
				
			} // if any untimed events.
    // </editor-fold>
		for (int r=0; r < rowData.getSize(); r++) {		// Go through all Rows
			Row currentRow = rowData.getRowByIndex(r);	
			int rowNameY = y;
			// A row is skipped only when the filter is on, hiding empty rows is chosen and the row
			// is not shown. Otherwise it is laid out even when it is not shown.
			if (ourGUI.getFilterEditor().isFilterOn() && ourGUI.getFilterEditor().isHideEmptyRows() && !currentRow.isShown()) {
				// This row is not shown
			} else {
				int nextRowYInc = 0;
				// Export reads these unscaled row tops to choose page breaks.
				currentRow.setRowY(y);
				y = y + currentRow.rowMaxHeightAbove(prefs, g2d);
				rowNameY = y;
				List <Event> events = currentRow.getEvents(); 
				int maxGenEvIconHeight = 0;
	
				if (events != null && events.size() != 0) {
					// <editor-fold defaultstate="collapsed" desc="This bit draws every timeline">
					int tlHeight = prefs.getTimelineThickness();
					int tlHalfHeight = Math.round(tlHeight / 2);
					float tlHeightFloat = tlHeight;
					BasicStroke tlStroke = new BasicStroke(tlHeightFloat);
					g2d.setStroke(tlStroke);
					long daysToEarlyStart = 0;
					int pxToEarlyStart = 0;
					long daysToLateStart = 0;
					int pxToLateStart = 0;
					int pxToRealStart = 0;
					long daysToLateEnd = 0;
					int pxToLateEnd = 0;
					int pxToRealEnd = 0;
					int tlMaxYinc = 0;
                    double maxEventNameY = 0;
					for (int i=0; i < events.size(); i++) {
                        // These are reset for each event so each timeline reports only its own
                        // depth; nextRowYInc keeps the maximum.
                        tlMaxYinc = 0;
                        maxEventNameY = 0;
						Event event = events.get(i);
						if (event.getEventType().equals(CommonData.EventType.TIMELINE)) {
							if (event.isShown()) {		// Skip events which are hidden
								int tlTopY = y - tlHalfHeight;	// Used for ticks
								int tlBottomY = y + tlHalfHeight;
								int ageY = tlTopY - g2d.getFontMetrics(prefs.getTlNameFont()).getHeight();
								
								// Calculate the X coordinates of the timeline start
								LocalDate tlEarlyStartDate = event.getDates().getEarlyStartDate();
								daysToEarlyStart = ChronoUnit.DAYS.between(startDate, tlEarlyStartDate);
								pxToEarlyStart = x + (int) (Math.round(daysToEarlyStart * pxPerDay));
                                pxToRealStart = pxToEarlyStart;  // only different when lateStart is non null
								LocalDate lateStartDate = event.getDates().getLateStartDate();
								if (lateStartDate != null) {
									daysToLateStart = ChronoUnit.DAYS.between(startDate,lateStartDate);
									pxToLateStart = x + (int) (Math.round(daysToLateStart * pxPerDay));
									pxToRealStart = pxToLateStart;
								}
	
								// Calculate the X coordinate of the End Position
								LocalDate earlyEndDate = event.getDates().getEarlyEndDate();
								long daysToEarlyEnd = ChronoUnit.DAYS.between(startDate, earlyEndDate);
								int pxToEarlyEnd = x + (int) (Math.round(daysToEarlyEnd * pxPerDay));
                                pxToRealEnd = pxToEarlyEnd;  // different when lateEnd is non null
								LocalDate lateEndDate = event.getDates().getLateEndDate();
								if (lateEndDate != null) {
									daysToLateEnd = ChronoUnit.DAYS.between(startDate,lateEndDate);
									pxToLateEnd = x + (int) (Math.round(daysToLateEnd * pxPerDay));
									pxToRealEnd = pxToLateEnd;	// That is the real end of the timeline, but note Early end will still be used for the ages.
								}
	
								
								String text = event.getName();
								int startIconHeight = 0;
								int startIconWidth = 0;
								if (event.getIcon() != null) {
									startIconHeight = event.getIcon().getIconHeight();
									startIconWidth = event.getIcon().getIconWidth();
								}
								int endIconHeight = 0;
								int endIconWidth = 0;
								if (event.getEndIcon() != null) {
									endIconHeight = event.getEndIcon().getIconHeight();
									endIconWidth = event.getEndIcon().getIconWidth();
								}
	
								Utils.setGraphicsFont(g2d, prefs.getTlNameFont());
								FontMetrics metrics = g2d.getFontMetrics(prefs.getTlNameFont());
								g2d.setColor(ourPalette.getColorByName(event.getColor()));
	
								int tlNameX = this.marginLeft;					
								
								
								LocalDate tmpEndDate	= earlyEndDate;
								if (lateEndDate != null) tmpEndDate	= lateEndDate;
								// A timeline that ends before the view gets no name and keeps its
								// earlier name bounds. If it starts before the view, the name is
								// pinned at the left margin. Otherwise the name starts after the
								// start icon.
								if 	(!tmpEndDate.isBefore(startDate)) {	// Don't display if off screen
									if (!tlEarlyStartDate.isBefore(startDate)) {
										tlNameX = pxToRealStart + startIconWidth;
									}
																	
									int tlNameY = tlTopY - metrics.getDescent() + metrics.getLeading();
									g2d.drawString(text, tlNameX, tlNameY);
									// Save the names's position in the event
									Rectangle2D tlNameBounds = metrics.getStringBounds(text,g2d);
									tlNameBounds.setRect(tlNameBounds.getX() + tlNameX,	tlNameBounds.getY() + tlNameY,
										tlNameBounds.getWidth(),tlNameBounds.getHeight());
									event.setNameBounds(tlNameBounds);
								}                     
									           														
								// Draw the Timeline axis  
								if (lateStartDate == null) {
									g2d.setStroke(tlStroke);
									// The line is inset by half the thickness at each end. The
									// default BasicStroke has square caps that stick out by half
									// the width, so the inset keeps the ends on the date pixels.
									// The solid part stops at early end, and any fuzzy end is
									// dashed on from there.
									g2d.drawLine(pxToEarlyStart + tlHalfHeight, y, pxToEarlyEnd - tlHalfHeight, y);
								} else {
									// We have a late Start date, so the solid line starts there.
									g2d.setStroke(tlStroke);
									g2d.drawLine(pxToLateStart + tlHalfHeight, y, pxToEarlyEnd - tlHalfHeight, y);
								}
								
	
								// Draw the start icon
								if (event.getIcon() != null) {
									event.getIcon().paintIcon(this, g2d, pxToEarlyStart, y - startIconHeight/2);
									tlMaxYinc = Math.max(tlMaxYinc, startIconHeight/2);
								}
	
								// If this is a fuzzy start then draw the Timeline axis portion to lateStart dashed
								if (lateStartDate != null) {
									float[] dash2 = {2.0f,0.0f,2.0f};
									BasicStroke dashed = new BasicStroke(tlHeightFloat, 
									BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, dash2, 2);
									g2d.setStroke(dashed);
									g2d.drawLine(pxToEarlyStart,y,pxToLateStart,y);
								}
								
	
								// Draw the Ages next to the Axis. 
								if (this.showAges) {
									Color tmpColor = g2d.getColor(); // Saving the color
									g2d.setColor(ourPalette.getColorByName(event.getColor()));	// Colour is of the timeline
									Utils.setGraphicsFont(g2d, prefs.getTlAgeFont());
									metrics = g2d.getFontMetrics(prefs.getTlAgeFont());
									g2d.setStroke(new BasicStroke(1));	// No dashes
									g2d.drawLine(pxToEarlyEnd, ageY, pxToEarlyEnd, tlTopY);
									// Period gives whole years and drops the months, so 1 year 11
									// months shows as 1.
									int tmpAge = Period.between(tlEarlyStartDate, earlyEndDate).getYears();
									String ageString = String.valueOf(tmpAge);
									int ageNameX = pxToEarlyEnd - metrics.stringWidth(ageString)/2;
									g2d.drawString(ageString, ageNameX, ageY);
									g2d.setColor(tmpColor);	// Restoring the colour
								}
	
								// Draw the end icon
								if (event.getEndIcon() != null) {
									event.getEndIcon().paintIcon(this, g2d, pxToRealEnd - endIconWidth, y - endIconHeight/2);
									tlMaxYinc = Math.max(tlMaxYinc, endIconHeight/2);
								}
	
								// If this is a fuzzy end then draw it dashed
								if (lateEndDate != null) {
									float[] dash2 = {2.0f,0.0f,2.0f};
									BasicStroke dashed = new BasicStroke(tlHeightFloat, 
									BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, dash2, 2);
									g2d.setStroke(dashed);
									g2d.drawLine(pxToEarlyEnd,y,pxToLateEnd,y);
								};
	
								/*
								 * Now the Segments of this timeline. On the lower line.
								 */
	
	
								event.setPosition(pxToEarlyStart, y); // Used as the end of connections
								SegmentList tlSegments = event.getTlSegmentList();
								// This is reset for each timeline. Events on this timeline read it
								// to move below the segment lines, and it is 0 when there are no
								// segments.
								maxSegLine = 0;
								metrics = g2d.getFontMetrics(prefs.getTlSegmentFont());
								segmentHeight = metrics.getHeight();
								segmentHeightInt = (int)Math.round(segmentHeight);
                                segmentAscent = metrics.getAscent();
                                segmentAscentInt = (int)Math.round(segmentAscent);
								
								if (tlSegments != null) {	// Only do segmentStrip stuff if there any segments	
									Utils.setGraphicsFont(g2d, prefs.getTlSegmentFont());
									for (int j=0; j < tlSegments.getNumberOfSegments(); j++) {
										Segment tmpSeg = tlSegments.getASegment(j);
										maxSegLine = Math.max(maxSegLine, tmpSeg.getLine());
										// Example: with a segment font height of 14, line 1 sits
										// right under the timeline and line 3 sits 28 px lower.
										int segY = tlBottomY + (segmentHeightInt * (tmpSeg.getLine() - 1)) ; // line 1 is 0, line 2 is 1 * segmentHeight
									
										LocalDate earlySegStartDate = tmpSeg.getDates().getEarlyStartDate();
										daysToEarlyStart = ChronoUnit.DAYS.between(startDate, earlySegStartDate);
										pxToEarlyStart = x + (int) (Math.round(daysToEarlyStart * pxPerDay));
                                        pxToRealStart = pxToEarlyStart; // but this may change...
										LocalDate lateSegStartDate = tmpSeg.getDates().getLateStartDate();
										if (lateSegStartDate != null) {
											daysToLateStart = ChronoUnit.DAYS.between(startDate,lateSegStartDate);
											pxToLateStart = x + (int) (Math.round(daysToLateStart * pxPerDay));
											pxToRealStart = pxToLateStart;
										}
										LocalDate earlySegEndDate = tmpSeg.getDates().getEarlyEndDate();
										daysToEarlyEnd = ChronoUnit.DAYS.between(startDate, earlySegEndDate);
										pxToEarlyEnd = x + (int) (Math.round(daysToEarlyEnd * pxPerDay));
                                        pxToRealEnd = pxToEarlyEnd;
										LocalDate lateSegEndDate = tmpSeg.getDates().getLateEndDate();
										if (lateSegEndDate != null) {
											daysToLateEnd = ChronoUnit.DAYS.between(startDate,lateSegEndDate);
											pxToLateEnd = x + (int) (Math.round(daysToLateEnd * pxPerDay));
											pxToRealEnd = pxToLateEnd;
										}
	
										// Draw the leading line or gradient rectangle if start is 'fuzzy'	
										g2d.setStroke(new BasicStroke(1));
										if (lateSegStartDate != null) {
											Color bgStartColor = prefs.getPalette().getColorByName(tmpSeg.getColorOuterStart());
											Color bgEndColor = prefs.getPalette().getColorByName(tmpSeg.getColorOuterEnd());
											Color[] gradStartColors = {bgStartColor, bgEndColor};
											// For a 0 width fuzzy segmentStrip late position gets incremented to 1 pixel wide.
											if (pxToLateStart == pxToEarlyStart) pxToLateStart++;
											Point2D gradStart =  new Point2D.Float(pxToEarlyStart, segY);
											Point2D gradEnd = new Point2D.Float(pxToLateStart, segY);
											float[] gradDistance = {0,1};
									
											LinearGradientPaint startGradient = 
												new LinearGradientPaint(gradStart, gradEnd, gradDistance, gradStartColors);
											g2d.setPaint(startGradient);
											g2d.fill(new Rectangle2D.Double(pxToEarlyStart, segY+1, pxToLateStart - pxToEarlyStart, segmentHeight));
										} else {
											g2d.setColor(ourPalette.getColorByName(tmpSeg.getColorOuterStart()));
											g2d.drawLine(pxToEarlyStart,segY+1, pxToEarlyStart, segY+segmentHeightInt);
										}
										
	
										// Draw the ages next to them
										if (this.showAges) {
											Utils.setGraphicsFont(g2d, prefs.getTlAgeFont());
											metrics = g2d.getFontMetrics(prefs.getTlAgeFont());
											int tmpAge = Period.between(tlEarlyStartDate, earlySegStartDate).getYears();
											String ageString = String.valueOf(tmpAge);
											int ageNameX = pxToEarlyStart - metrics.stringWidth(ageString)/2;
											if (tmpAge != 0) {   // Skip Zero ages
												g2d.setColor(ourPalette.getColorByName(tmpSeg.getColorFG()));
												g2d.setStroke(new BasicStroke(1));
												g2d.drawLine(pxToEarlyStart, ageY, pxToEarlyStart, y);
												g2d.drawString(ageString, ageNameX, ageY);
											}
										}
	
										
										g2d.setStroke(new BasicStroke(1));
	
										// Draw the trailing line or gradient rectangle if end is 'fuzzy'	
										if (lateSegEndDate != null) {
											Color bgStartColor = prefs.getPalette().getColorByName(tmpSeg.getColorOuterStart());
											Color bgEndColor = prefs.getPalette().getColorByName(tmpSeg.getColorOuterEnd());
											float[] gradLateDistance = {0,1};
											// We need to flip the colours with the other end
											Color[] gradEndColors = {bgEndColor, bgStartColor};
											// For a 0 width fuzzy segmentStrip late position gets incremented to 1 pixel wide.
											if (pxToLateEnd == pxToEarlyEnd) pxToLateEnd++;
											Point2D gradStart =  new Point2D.Float(pxToEarlyEnd, segY);
											Point2D gradEnd = new Point2D.Float(pxToLateEnd, segY);
										
											LinearGradientPaint endGradient = 
												new LinearGradientPaint(gradStart, gradEnd, gradLateDistance, gradEndColors);
											g2d.setPaint(endGradient);
											g2d.fill(new Rectangle2D.Double(pxToEarlyEnd, segY+1, pxToLateEnd - pxToEarlyEnd, segmentHeight));
										} else {
											g2d.setColor(ourPalette.getColorByName(tmpSeg.getColorOuterStart()));
											g2d.drawLine(pxToEarlyEnd, segY, pxToEarlyEnd, segY + segmentHeightInt);
										}
	
										// Draw the end ages next to them
										if (this.showAges) {
											g2d.setColor(ourPalette.getColorByName(tmpSeg.getColorFG()));
											Utils.setGraphicsFont(g2d, prefs.getTlAgeFont());
											metrics = g2d.getFontMetrics(prefs.getTlAgeFont());
											g2d.setStroke(new BasicStroke(1));
											g2d.drawLine(pxToEarlyEnd, ageY, pxToEarlyEnd, y);
											int tmpAge = Period.between(tlEarlyStartDate, earlySegEndDate).getYears();
											String ageString = String.valueOf(tmpAge);
											int ageNameX = pxToEarlyEnd - metrics.stringWidth(ageString)/2;
											if (tmpAge != 0) {
												g2d.drawString(ageString, ageNameX, ageY);
											}
										}	
	
										
										// Draw the inside rectangle
										g2d.setColor(ourPalette.getColorByName(tmpSeg.getColorInner()));
										// The inner fill runs from the real start (the late start
										// if fuzzy) to the early end, between the two gradients.
										g2d.fill(new Rectangle2D.Double(pxToRealStart, segY + 1, pxToEarlyEnd - pxToRealStart, segmentHeight));
	
										
										// Now the name, centred on the solid part of the segment
										Utils.setGraphicsFont(g2d, prefs.getTlSegmentFont());
										metrics = g2d.getFontMetrics(prefs.getTlSegmentFont());
										int segNameX = pxToRealStart + (pxToEarlyEnd - pxToRealStart)/2 - metrics.stringWidth(tmpSeg.getText())/2;
										int segNameY = segY + 1 + metrics.getAscent();
										g2d.setStroke(new BasicStroke(1));
										// Calculate and save location in the orginal segmentStrip object for possible use by popup menu
										Rectangle2D segNameBounds = metrics.getStringBounds(tmpSeg.getText(),g2d);
										segNameBounds.setRect(segNameBounds.getX() + segNameX,
											segNameBounds.getY() + segNameY,
											segNameBounds.getWidth(),
											segNameBounds.getHeight());
										tmpSeg.setNameBounds(segNameBounds);
										// The name background is filled in the inner colour to
										// cover lines underneath. The text goes on top in the
										// foreground colour.
										g2d.fill(segNameBounds);	// Name background in the inner colour
										g2d.setColor(ourPalette.getColorByName(tmpSeg.getColorFG()));
										g2d.drawString(tmpSeg.getText(), segNameX , segNameY);
									}
									tlMaxYinc = Math.max(tlMaxYinc, segmentHeightInt * maxSegLine);
								}	// if there are any segments
								
								/*
								 Draw any events which are on this timeline
								*/
								EventData tlEvents = event.getTlEventList();
								if (tlEvents != null) {
									float eventWidth = prefs.getEventThickness();
									BasicStroke eventStroke = new BasicStroke(eventWidth);
									g2d.setStroke(eventStroke);
									List<Rectangle2D> evBoundsList = new ArrayList<Rectangle2D>();

									// Events are walked from last to first. With stacking on,
									// later events claim their place first and earlier ones are
									// moved down past them.
									for (int j = tlEvents.getNumberOfEventsOnly() - 1; j >= 0; j--) {
										Event tmpEvent = tlEvents.getEventByIndex(j); // Picks up last events first
										if (tmpEvent.isShown()) {
											Event tmpTimeline = tmpEvent.getEventTimeline();
	
											// Variables
											Integer pxToEventEarlyStart = 0;
											Integer pxToEventEarlyEnd = null;
											Integer pxToEventLateEnd = null;
											Integer pxToEventLateStart = null;
											Integer pxToEventRealEnd = null;
											// Work out X positions for all possible bracket points
											pxToEventEarlyStart = dateToPx (startDate, tmpEvent.getDates().getEarlyStartDate(), pxPerDay, marginLeft);
											if (tmpEvent.getDates().getLateStartDate() != null) pxToEventLateStart = dateToPx (startDate, tmpEvent.getDates().getLateStartDate(), pxPerDay, marginLeft);
											if (tmpEvent.getDates().getEarlyEndDate() != null) pxToEventEarlyEnd = dateToPx (startDate, tmpEvent.getDates().getEarlyEndDate(), pxPerDay, marginLeft);
											if (tmpEvent.getDates().getLateEndDate() != null) pxToEventLateEnd = dateToPx (startDate, tmpEvent.getDates().getLateEndDate(), pxPerDay, marginLeft);
											pxToEventRealEnd = dateToPx (startDate, tmpEvent.getDates().getRealEndDate(), pxPerDay, marginLeft);
											// Middle of the Event, regardless of range or instant:
											int pxToEventMid = pxToEventEarlyStart + ((pxToEventRealEnd - pxToEventEarlyStart)/2);

											
											double eventY = y + tlHalfHeight + (bracketHeight/2);	// Defaults to the bottom of the timeline
											if (tmpTimeline != null) {
												eventY = tmpTimeline.getPositionY() + (bracketHeight/2);
											}
	
	
											int ih;	// icon height
											int iw;
											if (tmpEvent.getIcon() != null) {
												ih = tmpEvent.getIcon().getIconHeight();
												iw = tmpEvent.getIcon().getIconWidth();
											} else {
												ih = Utils.getDefaultIcon().getIconHeight();
												iw = Utils.getDefaultIcon().getIconWidth();
											}
											metrics = g2d.getFontMetrics(prefs.getEventNameFont());
											int evNameHeight = 0;
											ArrayList<String> nameLines = splitString(tmpEvent.getName());
											Rectangle2D nameBoundsSize = drawSplitString(g2d, metrics, nameLines, 0, 0, DrawOrCalculate.CALCULATE_ONLY);
											evNameHeight = (int)nameBoundsSize.getHeight();
											int evNameDescent = metrics.getDescent();
											// maxSegLine is this timeline's deepest segment line,
											// or 0 if it has none, so events clear the segments.
											int eventDistanceBelow = (tlHalfHeight + ((maxSegLine) * segmentHeightInt));
                                            // Move below the timeline and its segments.
                                            eventY += eventDistanceBelow; 
                                            double eventIconY = eventY + (bracketHeight/2);
                                           // we are drawing baseLine below the icon bottom
											double eventNameY = eventIconY + ih + (Math.round(metrics.getAscent())) + 1 ;	
											double eventNameX = pxToEventMid - (int)Math.round(nameBoundsSize.getWidth() / 2);
											Rectangle2D.Double eventNameBounds = new Rectangle2D.Double(eventNameX, eventNameY,nameBoundsSize.getWidth(),nameBoundsSize.getHeight());
                                            maxEventNameY = Math.max(maxEventNameY, eventIconY + ih + nameBoundsSize.getHeight());
											if (prefs.getStackEvents()) { 
												// Find where the whole event box will be and if overlapping, move it down until it doesn't.
												double eventBoxX = (int)Math.min(eventNameBounds.getX(), (int)pxToEventEarlyStart);
												double eventBoxY = eventY - bracketHeight;
												double eventBoxW = (int)Math.max(eventNameBounds.getWidth(), (int)(pxToEventRealEnd - pxToEventEarlyStart)) + 1;
												double eventBoxH = bracketHeight + ih + evNameHeight + evNameDescent + 1;
												Rectangle2D eventBoxBounds = new Rectangle2D.Double(eventBoxX,eventBoxY,eventBoxW,eventBoxH);
												boolean done = false;
												while (!done) {
													for (int k=0; k < evBoundsList.size(); k++) {
														if (eventBoxBounds.intersects(evBoundsList.get(k))) {
															// The box moves to one pixel below the bottom of the
															// box it hits, and the name and icon move with it.
															double yInc = (evBoundsList.get(k).getY() + evBoundsList.get(k).getHeight()) - eventBoxBounds.getY() + 1;	// One pixel down of the lowest 'obstacle'
															eventY += yInc;
															eventNameY += yInc;
                                                            eventIconY += yInc;
															eventNameBounds.setRect(eventNameBounds.getX(), eventNameBounds.getY() + yInc, eventNameBounds.getWidth(), eventNameBounds.getHeight());
															eventBoxBounds.setRect(eventBoxBounds.getX(), eventBoxBounds.getY() + yInc, eventBoxBounds.getWidth(), eventBoxBounds.getHeight());
                                                            k = 0;
														} // if overlapping
                                                        maxEventNameY = Math.max(maxEventNameY, eventNameY + evNameDescent); 
													}
													done = true;
												} // while !done
												evBoundsList.add(eventBoxBounds);
											} //if stacking									
											// draw event bracket
											g2d.setColor(ourPalette.getColorByName(tmpEvent.getColor()));
											drawEventBracket(g2d,eventWidth,pxToEventEarlyStart,pxToEventLateStart,pxToEventEarlyEnd,pxToEventLateEnd,(int)eventY);
                                           
											if (tmpEvent.getIcon() != null) {
                                                tmpEvent.getIcon().paintIcon(this, g2d, pxToEventMid - iw/2, (int)eventIconY);
											} else {
                                                Utils.getDefaultIcon().paintIcon(this, g2d, pxToEventMid - iw/2, (int)eventIconY);
											}
											tmpEvent.setPosition(pxToEventMid,eventIconY);	// Stored for connections
											
											// Draw event date as age
											if (showAges) {
												Color tmpColor = g2d.getColor(); 	// Saving the colour
												Utils.setGraphicsFont(g2d, prefs.getTlAgeFont());
												metrics = g2d.getFontMetrics(prefs.getTlAgeFont());
												g2d.setColor(ourPalette.getColorByName(tmpEvent.getColor()));
												g2d.setStroke(new BasicStroke(1));
												g2d.drawLine(pxToEventMid, ageY, pxToEventMid, y);
												// The age is the years from the timeline's early
												// start to the event's early start, plus half the
												// event's length for a ranged event. Example:
												// starting at 30 and lasting 10 years shows 35.
												int tmpAge = Period.between(tmpTimeline.getDates().getEarlyStartDate(), tmpEvent.getDates().getEarlyStartDate()).getYears();
												if (tmpEvent.getDates().getEarlyEndDate() != null) tmpAge = tmpAge + (Period.between(tmpEvent.getDates().getEarlyStartDate(), tmpEvent.getDates().getRealEndDate()).getYears()/2);
												if (tmpAge != 0)  {String ageString = String.valueOf(tmpAge);
													int ageNameX = pxToEventMid - metrics.stringWidth(ageString)/2;
													g2d.drawString(ageString, ageNameX, ageY);
												}
												g2d.setColor(tmpColor);	// Restoring colour	
											}
	
											// Draw the name centred on the event
											g2d.setColor(ourPalette.getColorByName(tmpEvent.getColor()));
											Utils.setGraphicsFont(g2d, prefs.getEventNameFont());
											metrics = g2d.getFontMetrics(prefs.getEventNameFont());
											
											Rectangle2D finalEvBounds = drawSplitString(g2d, metrics, nameLines, eventNameX, eventNameY, DrawOrCalculate.DRAW);
											g2d.setColor(eventNameBoundsColor);
											g2d.draw(finalEvBounds);   // Box around the name
											tmpEvent.setNameBounds(finalEvBounds);                          
										
										}	// if the event is shown
									}	// for each timeline event
								}
							}	// timeline shown
							nextRowYInc = Math.max(nextRowYInc, tlMaxYinc);
                            nextRowYInc = Math.max(nextRowYInc, (int)(maxEventNameY - y));
						} else {
							if (event.isShown() ) {
								float eventWidth = prefs.getEventThickness();
								BasicStroke eventStroke = new BasicStroke(eventWidth);
								g2d.setStroke(eventStroke);
								Integer pxToEventEarlyStart = 0;
								Integer pxToEventLateStart = null;
								Integer pxToEventEarlyEnd = null;
								Integer pxToEventLateEnd = null;
								Integer pxToEventRealEnd = null;
	
								// Work out X positions for all possible bracket points
								pxToEventEarlyStart = dateToPx (startDate, event.getDates().getEarlyStartDate(), pxPerDay, marginLeft);
								if (event.getDates().getLateStartDate() != null) pxToEventLateStart = dateToPx (startDate, event.getDates().getLateStartDate(), pxPerDay, marginLeft);
								if (event.getDates().getEarlyEndDate() != null) pxToEventEarlyEnd = dateToPx (startDate, event.getDates().getEarlyEndDate(), pxPerDay, marginLeft);
								if (event.getDates().getLateEndDate() != null) pxToEventLateEnd = dateToPx (startDate, event.getDates().getLateEndDate(), pxPerDay, marginLeft);
								pxToEventRealEnd = dateToPx (startDate, event.getDates().getRealEndDate(), pxPerDay, marginLeft);
								// Middle of the Event, regardless of range or instant:
								int pxToEventMid = pxToEventEarlyStart + ((pxToEventRealEnd - pxToEventEarlyStart)/2);
	
								int eventIconY = y;
								int ih = 0;
								int eventNameX = pxToEventMid;
								// Title events get no icon or bracket. Their text starts at the
								// early start, on the row line.
								if (!event.getAsTitle()) {
									int eventY = y;
									eventIconY = eventY + bracketHeight/2;
									g2d.setColor(ourPalette.getColorByName(event.getColor()));
									if (event.getIcon() != null) {
										ih = event.getIcon().getIconHeight();
										int iw = event.getIcon().getIconWidth();
										event.getIcon().paintIcon(this, g2d, pxToEventMid - iw/2, eventIconY);
									} else {
										ih = Utils.getDefaultIcon().getIconHeight();
										int iw = Utils.getDefaultIcon().getIconWidth();
										Utils.getDefaultIcon().paintIcon(this, g2d, pxToEventMid - iw/2, eventIconY);
									}
		
									// draw event bracket
									g2d.setColor(ourPalette.getColorByName(event.getColor()));
									drawEventBracket(g2d,eventWidth,pxToEventEarlyStart,pxToEventLateStart,pxToEventEarlyEnd,pxToEventLateEnd,eventY);
								}
								// Store position in event for arrows etc.
								event.setPosition(pxToEventMid,eventIconY);	
	
								// Draw the text. Left-aligned at the start if a title, otherwise centred below the icon.
								FontMetrics metrics;
								if (event.getAsTitle()) {
									Utils.setGraphicsFont(g2d, prefs.getTitlesFont());
									metrics = g2d.getFontMetrics(prefs.getTitlesFont());
									eventNameX = pxToEventEarlyStart;
								} else {
									Utils.setGraphicsFont(g2d, prefs.getEventNameFont());
									metrics = g2d.getFontMetrics(prefs.getEventNameFont());
									eventNameX = pxToEventMid;
								}
								g2d.setColor(ourPalette.getColorByName(event.getColor()));
								ArrayList<String> textLines = splitString(event.getName());
								Rectangle2D textBoundSize = drawSplitString(g2d, metrics, textLines, 0, 0, DrawOrCalculate.CALCULATE_ONLY);
								
								if (!event.getAsTitle()) {
									eventNameX -= (int)Math.round(textBoundSize.getWidth() / 2);
								}
                                // The name baseline is two pixels under the icon. For titles ih is
                                // 0, so the text hangs from the row line.
                                int eventNameY = eventIconY + ih + metrics.getAscent() + 2;
								Rectangle2D textBoundRect = drawSplitString(g2d, metrics, textLines, eventNameX, eventNameY, DrawOrCalculate.DRAW);
								textBoundRect.setRect(eventNameX, eventNameY - metrics.getAscent(), textBoundSize.getWidth(), textBoundSize.getHeight());		
	
								event.setNameBounds(textBoundRect);
								g2d.setColor(eventNameBoundsColor);
								g2d.draw(textBoundRect);	// Box around the text
								if (!event.getAsTitle()) {
									// A general event's depth is icon + half a bracket + text, or
									// the text alone for a title.
									maxGenEvIconHeight = Math.max(maxGenEvIconHeight, ih + bracketHeight/2 + (int) textBoundRect.getHeight());
								} else {
									maxGenEvIconHeight = Math.max(maxGenEvIconHeight, (int) textBoundRect.getHeight());			
								}
								
								
							}	// if the event is shown
						}	// end of if the event is a timeline
					}	// for every event in this row, whether general or on a timeline
				}	// if there are any events in this row
	
				
				nextRowYInc = Math.max(nextRowYInc, maxGenEvIconHeight);
				// A row is never shorter than the minimum gap from the preferences, even when it
				// is empty.
				y = y + Math.max(nextRowYInc, prefs.getRowMinYGap());
			
				int rowMargin = getRowLabelMargin(g2d);	// Width of row label column.  >0 if labels shown.
				if (rowLabelsChoice) {
					// Row numbers are 1-based and placed half way down the row's content.
					rowNameY = rowNameY + (nextRowYInc / 2);
					FontMetrics metrics = g2d.getFontMetrics(prefs.getRowLabelsFont());
					String rowLabelString = String.valueOf(r+1);
					Utils.setGraphicsFont(g2d, prefs.getRowLabelsFont());
					g2d.setStroke(new BasicStroke(1));
					Rectangle2D rowNameBounds = metrics.getStringBounds(rowLabelString,g2d);
					int rowH = (int)Math.round(rowNameBounds.getHeight());
					int rowW = (int)Math.round(rowNameBounds.getWidth());
					int rowX = marginLeft - rowMargin;
					g2d.setColor (Utils.rowColor);
					g2d.drawString(rowLabelString, rowX, rowNameY);
					rowNameBounds.setRect(rowNameBounds.getX() + rowX,
						rowNameBounds.getY() + rowNameY,
						rowW,
						rowH);
					currentRow.setNameBounds(rowNameBounds);                          
				}
			}	// if shown
			maxY = y;  // The return value
		} // for all rows
		
		// The preferred width covers the whole date range at the current scale, so the scroll pane
		// can scroll past the visible window. Example: 2 px/day over 1000 days with margins of 50
		// and 50 gives 2100.
		int preferredWidth = (int)(pxPerDay * ChronoUnit.DAYS.between(ourGUI.getRangeStart(), ourGUI.getRangeEnd())) + (this.marginLeft + this.marginRight);
		setPreferredSize(new Dimension(preferredWidth,maxY));

		
		// Connections
		double x1 = 0;
		double y1 = 0;
		double x2 = 0;
		double y2 = 0;
		if (!ourGUI.getFilterEditor().isHideConnections()) {
			List <Connection> connections = this.connectionData.getConnections();
			Connection cn;
			
			for (int i=0; i < connections.size(); i++) {
				cn = connections.get(i);
				// A connection is drawn when it is shown and at least one end is a shown,
				// on-screen event that is not untimed. An untimed end alone does not qualify.
				if (cn.isShown() &&
					(
						(
							(cn.getSourceEvent().getEventType() != CommonData.EventType.UNTIMED)
								&& isTimelineOnScreen(cn.getSourceEvent(), startDate, endDate)
								&& cn.getSourceEvent().isShown()
						) 
						|| 
						(
							(cn.getDestEvent().getEventType() != CommonData.EventType.UNTIMED)
								&& isTimelineOnScreen(cn.getDestEvent(), startDate, endDate)
								&& cn.getDestEvent().isShown()
						)
					)
				) {	
					g2d.setColor(ourPalette.getColorByName(cn.getColor()));
					BasicStroke cnStroke = new BasicStroke(1);

					// Work out the centres of the source and destination
					Path2D srcBracket = null;
					Point2D.Double srcCenter = calcCenter(cn.getSourceEvent(), null, null);
					if (cn.getSourceEvent().getEventType().equals(CommonData.EventType.TIMELINE) ) {
						// Point 0 joins at the timeline start, 1 at the connection's own dates on
						// the timeline, and 2 at the timeline name.
						int srcPoint = cn.getSourceTimelinePoint();
						switch (srcPoint) {
							case 0:	// Start
								break;
							case 1:  // Dates
								LocalDate srcEarly = cn.getDates().getSrcEarlyDate();
								LocalDate srcLate = cn.getDates().getSrcLateDate();
								long eDays = ChronoUnit.DAYS.between(startDate, srcEarly);
								x1 = x + (int)(Math.round(eDays * pxPerDay));
								y1 = cn.getSourceEvent().getPositionY();
								if (showAges) {	// Save the colour used, draw the ages, restore the colour.
									Color tmpColor = g2d.getColor();
									drawAge(g2d,ourPalette.getColorByName(cn.getColor()), x1, y1, Period.between(cn.getSourceEvent().getDates().getEarlyStartDate(), srcEarly).getYears());
									g2d.setColor(tmpColor);	// Restoring colour	
								}
								if (srcLate != null) {
									long lDays = ChronoUnit.DAYS.between(startDate, srcLate);
									int xl = x + (int)(Math.round(lDays * pxPerDay));
									// With a late source date, a bracket spans early to late on
									// the side facing the other end, and the line joins the middle
									// of the bracket bar. Example: early at 100 and late at 140
									// join at x 120, bracketHeight above or below the axis.
									boolean above = false;
									int yOffset = bracketHeight;
									y2 = cn.getDestEvent().getPositionY();
									if (y2 < y1) {
										above = true;
										yOffset = -yOffset;
									}
									srcBracket = prepareTlBracket(x1, xl, y1, bracketHeight, above);
									x1 = x1 + ((xl - x1)/2.0);
									y1 = y1 + yOffset;
								}
								srcCenter.setLocation(x1,y1);
								break;
							case 2: // Name
								x1 = cn.getSourceEvent().getNameBounds().getX();
								y1 = cn.getSourceEvent().getNameBounds().getY();
								// offset so that arrows point to the corner of the time line name.
								int yOffset = g2d.getFontMetrics(prefs.getTlNameFont()).getHeight() / 2;
								Shape tickLine = new Line2D.Double(x1,y1 + yOffset, x1 - yOffset, y1 + yOffset);
								g2d.draw(tickLine);
								x1 = x1 - yOffset;
								y1 = y1 + yOffset;
								break;
							default:
								JOptionPane.showMessageDialog(this.ourGUI,"TimePanel: Invalid Source Point on timeline " + String.valueOf(srcPoint));
						}
					}
					Path2D dstBracket = null;
					Point2D.Double dstCenter = calcCenter(cn.getDestEvent(), null, null);
					if (cn.getDestEvent().getEventType().equals(CommonData.EventType.TIMELINE) ) {        
						int dstPoint = cn.getDestTimelinePoint();
						switch (dstPoint) {
							case 0:	// Start
									break;
							case 1: // Dates
									// y1 is reread only to choose the bracket side; srcCenter
									// already holds the source end.
									y1 = cn.getSourceEvent().getPositionY();
									LocalDate dstEarly = cn.getDates().getDstEarlyDate();
									LocalDate dstLate = cn.getDates().getDstLateDate();
									long cDays = ChronoUnit.DAYS.between(startDate, dstEarly);
									x2 = x + (int)(Math.round(cDays * pxPerDay));
									y2 = cn.getDestEvent().getPositionY();
									if (showAges) {	// Save the colour used, draw the ages, restore the colour.
										Color tmpColor = g2d.getColor();
										drawAge(g2d,ourPalette.getColorByName(cn.getColor()), x2, y2, Period.between(cn.getDestEvent().getDates().getEarlyStartDate(), dstEarly).getYears());
										g2d.setColor(tmpColor);	// Restoring colour	
									}
									if (dstLate != null) {
										long lDays = ChronoUnit.DAYS.between(startDate, dstLate);
										int xl = x + (int)(Math.round(lDays * pxPerDay));
										boolean above = false;
										int yOffset = bracketHeight;
										if (y1 < y2) {
											above = true;
											yOffset = -yOffset;
										}
										dstBracket = prepareTlBracket(x2, xl, y2, bracketHeight, above);
										x2 = x2 + ((xl - x2)/2.0);
										y2 = y2 + yOffset;
									}
								dstCenter.setLocation(x2,y2);
								break;
							case 2: // Name. Tick at a fixed offset below the name.
								x2 = cn.getDestEvent().getNameBounds().getX();
								y2 = cn.getDestEvent().getNameBounds().getY();
								int yOffset = g2d.getFontMetrics(prefs.getTlNameFont()).getHeight() / 2;
								Shape tickLine = new Line2D.Double(x2,y2 + yOffset, x2 - yOffset, y2 + yOffset);
								g2d.draw(tickLine);
								x2 = x2 - yOffset;
								y2 = y2 + yOffset;
								break;
							default:
								JOptionPane.showMessageDialog(this.ourGUI,"TimePanel: Invalid Destination Point on timeline " + String.valueOf(dstPoint));
						}
					}
					g2d.setStroke(cnStroke);
					if (srcBracket != null) g2d.draw(srcBracket);	// draw src bracket from above
					if (dstBracket != null) g2d.draw(dstBracket);	// draw dst bracket from above

					Path2D.Double linePath = new Path2D.Double();
					Point2D.Double bezTransformedCtrlPoint = new Point2D.Double();
					Point2D.Double arrowLineEnd;
					Point2D.Double arrowLineStart;
					Path2D.Double arrowPathFwd = new Path2D.Double();
					Path2D.Double arrowPathBck = new Path2D.Double();
					
					// Set up the arrowheads, or a plain line where there is no arrow at that end
					if (cn.getArrowForward()) {
						arrowPathFwd = prepareArrow();
					} else {
						// Without an arrowhead the end is a plain stub of the same length as a
						// tail plus arrow. The gap left by pulling the main line back is still
						// filled.
						arrowPathFwd.moveTo(-arrowTail - arrowLength,0);
						arrowPathFwd.lineTo(0, 0);
					}
					if (cn.getArrowBack()) {
						arrowPathBck = prepareArrow();
						
					} else {
						arrowPathBck.moveTo(-arrowTail - arrowLength,0);
						arrowPathBck.lineTo(0, 0);
					}
					// First part - calculate the end points 
					int directionSrc = eventDirection(srcCenter,dstCenter,SrcDst.SRC);					
					int directionDst = eventDirection(srcCenter,dstCenter,SrcDst.DST);
					
					// For a curve the directions are taken towards the Bezier control point instead
					if (cn.getCurve()) {
						double lineLength = dstCenter.distance(srcCenter);
						bezCtrlX = cn.getBezCtrlX();
						bezCtrlY = cn.getBezCtrlY();
						Point2D.Double bezCtrlPoint = new Point2D.Double(cn.getBezCtrlX(), cn.getBezCtrlY());
						// First transform to the line between the event centers
						bezTransformedCtrlPoint = pointTransform(bezCtrlPoint, srcCenter, dstCenter, lineLength);
						// Restrict this to the the current panel dimensions
						double leftX = this.marginLeft;
						double rightX = width + this.marginLeft;
						Rectangle2D view = this.ourGUI.getViewPort().getViewRect();
						double topY = view.getMinY() + this.marginTop;
						double bottomY = view.getMaxY();
						// -1 means drawing on screen, where the control point is kept inside the
						// visible viewport. For an export it is kept between the top margin and
						// exportHeight.
						if (exportHeight != -1) {
							topY = this.marginTop;
							bottomY = exportHeight;
						}
						bezCtrlX = Math.max(bezTransformedCtrlPoint.getX(),leftX);
						bezCtrlX = Math.min(bezCtrlX, rightX);
						bezCtrlY = Math.max(bezTransformedCtrlPoint.getY(),topY);
						bezCtrlY = Math.min(bezCtrlY, bottomY);
						bezTransformedCtrlPoint = new Point2D.Double(bezCtrlX,bezCtrlY);
						// Directions are taken towards the control point because a quadratic curve
						// leaves each end along the line to its control point.
						directionSrc = eventDirection(srcCenter,bezTransformedCtrlPoint,SrcDst.SRC);
						directionDst = eventDirection(bezTransformedCtrlPoint,dstCenter,SrcDst.DST);						
					}
					Point2D.Double srcConnect = calcEdgePoint(cn, DoingLabel.OTHER, SrcDst.SRC, directionSrc, srcCenter.getX(),srcCenter.getY());
					Point2D.Double dstConnect = calcEdgePoint(cn, DoingLabel.OTHER, SrcDst.DST, directionDst, dstCenter.getX(),dstCenter.getY());
										
				
					// Second part - draw the arrows and move the line end points back by the arrow length and tail.
					if (cn.getCurve()) {
						// The forward arrow is drawn and filled
						Path2D.Double transformedForwArrowPath = pathTransform(arrowPathFwd, bezTransformedCtrlPoint, dstConnect, dstConnect);
						g2d.draw(transformedForwArrowPath);
						g2d.fill(transformedForwArrowPath);

						// The line ends at arrow length plus arrow tail from dst, towards the control point
						Point2D.Double tail = new Point2D.Double(arrowLength + arrowTail, 0);
						arrowLineEnd = pointTransform(tail, dstConnect, bezTransformedCtrlPoint,null); 
						Path2D.Double transformedBackArrowPath = pathTransform(arrowPathBck, bezTransformedCtrlPoint, srcConnect, srcConnect);
						g2d.draw(transformedBackArrowPath);

						// The line starts at arrow length plus arrow tail from src, towards the control point
						arrowLineStart = pointTransform(tail, srcConnect, bezTransformedCtrlPoint,null);
					} else {
						// The forward arrow is drawn and filled
						Path2D.Double transformedForwArrowPath = pathTransform(arrowPathFwd, srcConnect, dstConnect, dstConnect);
						g2d.draw(transformedForwArrowPath);
						g2d.fill(transformedForwArrowPath);

						// The line ends at arrow length plus arrow tail from dst, towards src
						Point2D.Double tail = new Point2D.Double(arrowLength + arrowTail, 0);
						arrowLineEnd = pointTransform(tail, dstConnect, srcConnect,null);
						Path2D.Double transformedBackArrowPath = pathTransform(arrowPathBck, dstConnect, srcConnect, srcConnect);
						g2d.draw(transformedBackArrowPath);
						arrowLineStart = pointTransform(tail, srcConnect, dstConnect,null); 
					}
					// Draw the main line, dashed as needed.
					double arrowLineX1 = arrowLineStart.getX();
					double arrowLineY1 = arrowLineStart.getY();
					double arrowLineX2 = arrowLineEnd.getX();
					double arrowLineY2 = arrowLineEnd.getY();
										
					Connection.DashType dashType = cn.getDashType();
					BasicStroke dashStroke = new BasicStroke(1);
	
					switch (dashType) {
						case PLAIN:
							dashStroke = new BasicStroke(1);
							break;
						case DOT:
							float[] dots = {prefs.getNewDotMark(), prefs.getNewDotGap()};
							dashStroke = new BasicStroke(1,BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1, dots, 0);
							break;
						case DASH:
							float[] dashes = {prefs.getNewDashMark(), prefs.getNewDashGap()};
							dashStroke = new BasicStroke(1,BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1, dashes, 0);
							break;
						case DOT_DASH:
							float[] dotDashes = {prefs.getNewDotDashMark1(), prefs.getNewDotDashGap1(),
															prefs.getNewDotDashMark2(), prefs.getNewDotDashGap2()};
							dashStroke = new BasicStroke(1,BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1, dotDashes, 0);
							break;
						default:
							JOptionPane.showMessageDialog(this.ourGUI,"TimePanel: Invalid Dash Type " + dashType);
					}
					g2d.setStroke(dashStroke);
					// A selected or found connection is drawn with a wide line
					if (cn.getSrcNameSelected() || cn.getDstNameSelected() || 
						(foundItem != null &&
							foundItem.getType().equals("connection") &&
							foundItem.getName().equals(cn.getNiceID().toLowerCase())
						)
					) {
						g2d.setStroke(new BasicStroke(3));
					} else {
						g2d.setStroke(dashStroke);
					}
					
					// Main line. Wavy or helix lines are drawn as paths.
					switch (cn.getLineType()) {
						case WAVY:
							Path2D wavePath;
							if (cn.getCurve()) {
								wavePath = drawCurveWave (arrowLineX1, arrowLineY1, arrowLineX2, arrowLineY2, bezTransformedCtrlPoint); 
							} else {
								wavePath = drawStraightWave(arrowLineX1, arrowLineY1, arrowLineX2, arrowLineY2);
							}
							g2d.draw(wavePath);
							cn.setClickPath(wavePath);
							break;
						case HELIX:
							Path2D helixPath;
							if (cn.getCurve()) {
								helixPath = drawCurveHelix(arrowLineX1, arrowLineY1, arrowLineX2, arrowLineY2, bezTransformedCtrlPoint); 
							} else {
								helixPath = drawStraightHelix(arrowLineX1, arrowLineY1, arrowLineX2, arrowLineY2);
							}
							g2d.draw(helixPath);
							cn.setClickPath(helixPath);
							break;
						default: // DIRECT
							if (cn.getCurve()) {
								linePath.reset();	
								linePath.moveTo(arrowLineX1,arrowLineY1);
								// quadTo reads the clamped control point from the bezCtrlX and
								// bezCtrlY fields, which each curved connection overwrites.
								linePath.quadTo(bezCtrlX, bezCtrlY, arrowLineX2, arrowLineY2);
								g2d.draw(linePath);
								cn.setClickPath(linePath);
							} else {
								linePath = new Path2D.Double(new Line2D.Double(arrowLineX1, arrowLineY1, arrowLineX2, arrowLineY2));
								g2d.draw(new Line2D.Double(arrowLineX1, arrowLineY1, arrowLineX2, arrowLineY2));
								cn.setClickPath(linePath);
							}
							break;
					}
					if (!ourGUI.getFilterEditor().isHideCnNames()) {
						// Draw the Source name if needed
						if (cn.getShowAtSrc()) {
							Utils.setGraphicsFont(g2d, prefs.getConnectionFont());
							FontMetrics metrics = g2d.getFontMetrics(prefs.getConnectionFont());
							String cnName = Utils.decodeEscapes(cn.getName());
							ArrayList<String> cnNameLines = splitString(cnName);
							// The name sits at an offset, stored on the connection, from the line
							// end. The box adds the inner margin on every side.
							double nameX = arrowLineX1 + cn.getPosNameSource().getX();
							double nameY = arrowLineY1 + cn.getPosNameSource().getY() + metrics.getDescent();
							Rectangle2D cnNameBounds = drawSplitString(g2d, metrics, cnNameLines, nameX, nameY, DrawOrCalculate.DRAW);
	
							if (!cn.getSrcNameSelected() &&
								(foundItem == null || !foundItem.getType().equals("connection") ||
								 !foundItem.getName().equals(cn.getNiceID().toLowerCase()))) {
								g2d.setStroke(new BasicStroke(1));
							} else {
								g2d.setStroke(new BasicStroke(2));
							}
							int nameHeight = (int)cnNameBounds.getHeight();
							int nameWidth = (int)cnNameBounds.getWidth();
							int textBoxInnerMargin = prefs.getMarginInner();
							int boundsX = (int)Math.round(nameX - textBoxInnerMargin);
							int boundsY = (int)Math.round(nameY - textBoxInnerMargin - metrics.getAscent());
							int boundsW = Math.round(nameWidth  + (textBoxInnerMargin * 2));
							int boundsH = Math.round(nameHeight  + (textBoxInnerMargin * 2));
							double centreX = boundsX + boundsW / 2;
							double centreY = nameY + boundsH / 2;
							g2d.drawRect(boundsX, boundsY, boundsW, boundsH);
							cn.setBoundsNameSource(new Rectangle2D.Double(boundsX, boundsY, boundsW, boundsH));
	
							// Draw a line from the edge of the box to the start location.
							int eventPointSrc = eventDirection(new Point2D.Double((int)arrowLineX1, (int)arrowLineY1), new Point2D.Double(centreX, centreY), SrcDst.DST);
							Point2D.Double movedSrc = calcEdgePoint(cn, DoingLabel.LABEL, SrcDst.SRC, eventPointSrc, centreX, centreY);
							double movedX = movedSrc.getX();
							double movedY = movedSrc.getY();
							g2d.drawLine( (int)movedX, (int)movedY, (int)arrowLineX1, (int)arrowLineY1);
							
							
						}
						// Draw the Destination name if needed
						if (cn.getShowAtDst()) {
							Utils.setGraphicsFont(g2d, prefs.getConnectionFont());
							FontMetrics metrics = g2d.getFontMetrics(prefs.getConnectionFont());
							String cnName = Utils.decodeEscapes(cn.getName());
							ArrayList<String> cnNameLines = splitString(cnName);
							double nameX = arrowLineX2 + cn.getPosNameDestination().getX();
							double nameY = arrowLineY2 + cn.getPosNameDestination().getY() + metrics.getDescent();	
							Rectangle2D cnNameBounds = drawSplitString(g2d, metrics, cnNameLines, (int)nameX, (int)nameY, DrawOrCalculate.DRAW);
							
							if (!cn.getDstNameSelected() &&
								(foundItem == null || !foundItem.getType().equals("connection") ||
								 !foundItem.getName().equals(cn.getNiceID().toLowerCase()))) {
								g2d.setStroke(new BasicStroke(1));
							} else {
								g2d.setStroke(new BasicStroke(2));
							}
							int nameHeight = (int)cnNameBounds.getHeight();
							int nameWidth = (int)cnNameBounds.getWidth();
							int textBoxInnerMargin = prefs.getMarginInner();
	
							int boundsX = (int)Math.round(nameX - textBoxInnerMargin);
							int boundsY = (int)Math.round(nameY - textBoxInnerMargin - metrics.getAscent());
							int boundsW = Math.round(nameWidth  + (textBoxInnerMargin * 2));
							int boundsH = Math.round(nameHeight  + (textBoxInnerMargin * 2));
							double centreX = boundsX + boundsW / 2;
							double centreY = nameY + boundsH / 2;
							g2d.drawRect(boundsX, boundsY, boundsW, boundsH);
							cn.setBoundsNameDestination(new Rectangle2D.Double(boundsX, boundsY, boundsW, boundsH));
	
							// Draw a line from the edge of the box to the end location.
							int eventPointDst = eventDirection(new Point2D.Double((int)arrowLineX2, (int)arrowLineY2), new Point2D.Double(centreX, centreY), SrcDst.DST);
							Point2D.Double movedDst = calcEdgePoint(cn, DoingLabel.LABEL, SrcDst.DST, eventPointDst, centreX, centreY);
							double movedX = movedDst.getX();
							double movedY = movedDst.getY();
							g2d.drawLine( (int)movedX, (int)movedY, (int)arrowLineX2, (int)arrowLineY2);
							
						}
					}
				}		// if the connection is shown
			} // for each connection  
		}	// if Cns are shown
		
		// Draw the untimed area boxes on top of everything else.
			if (untimedEventList.size() > 0) {	// Some events
				Utils.setGraphicsFont(g2d, prefs.getUntimedNameFont());
				FontMetrics metrics = g2d.getFontMetrics(prefs.getUntimedNameFont());
				g2d.setStroke(new BasicStroke(1));
				
					for (int i = 0; i< untimedEventList.size(); i++) {
						Event ev = untimedEventList.get(i);
						if (ev.isShown()) {		// Skip over any hidden events
							Rectangle2D evNameBounds = ev.getNameBounds();
	
							double untimedX = evNameBounds.getX() + 1;
							double untimedY = ev.getPositionY() ;
							double evNameWidth = evNameBounds.getWidth();
							double evNameHeight = evNameBounds.getHeight();
							int textBoxInnerMargin = prefs.getMarginInner(); 	// A bit of extra space around the boxes of untimed text 
							g2d.setColor(Color.WHITE);
							g2d.fillRect((int)untimedX - textBoxInnerMargin,
										  (int)untimedY - metrics.getAscent() - textBoxInnerMargin,
										  (int)evNameWidth + (textBoxInnerMargin * 2),
										  (int)evNameHeight + (textBoxInnerMargin * 2)
										 );
							g2d.setColor(ourPalette.getColorByName(ev.getColor()));
							g2d.drawRect((int)untimedX - textBoxInnerMargin,
										  (int)untimedY - metrics.getAscent() - textBoxInnerMargin,
										  (int)evNameWidth + (textBoxInnerMargin * 2),
										  (int)evNameHeight + (textBoxInnerMargin * 2)
										 );
							ArrayList<String> lines  = splitString(ev.getName());
							drawSplitString(g2d,  metrics, lines, untimedX, ev.getPositionY(), DrawOrCalculate.DRAW);
						} // end of if the event is shown
					} // end of for each event
				}
			// Highlight the found item
			if (foundItem != null) {
				Rectangle2D foundHighlight = new Rectangle2D.Float(0,0,highlightWidth, highlightHeight);
				switch (foundItem.getType()) {
					case "introduction":
						break;
					case "untimed":		
						Event tmpTl = (Event)foundItem.getItem();
						foundHighlight.setRect(tmpTl.getNameBounds().getX()-2, tmpTl.getNameBounds().getY()-6,
										   tmpTl.getNameBounds().getWidth()+6,tmpTl.getNameBounds().getHeight()+6);
						break;
					case "general_event":
					case "timeline":
					case "timeline_event":
						tmpTl = (Event)foundItem.getItem();
						foundHighlight.setRect(tmpTl.getNameBounds().getX()-2, tmpTl.getNameBounds().getY()-2,
										   tmpTl.getNameBounds().getWidth()+4,tmpTl.getNameBounds().getHeight()+4);
						break;
					case "segment":
						Segment tmpSeg = (Segment)foundItem.getItem();
						foundHighlight.setRect(tmpSeg.getNameBounds().getX()-2, tmpSeg.getNameBounds().getY()-2,
										   tmpSeg.getNameBounds().getWidth()+4,tmpSeg.getNameBounds().getHeight()+4);
						break;
					case "connection":
						Connection tmpCn = (Connection)foundItem.getItem();
						if (foundCnSrc.equals(HighlightEnd.SRC)) {
							if (!tmpCn.getSourceEvent().getEventType().equals(CommonData.EventType.TIMELINE)) {
								// Find location of event name
								foundHighlight.setRect(tmpCn.getSourceEvent().getNameBounds().getX()-2, tmpCn.getSourceEvent().getNameBounds().getY()-2,
										   tmpCn.getSourceEvent().getNameBounds().getWidth()+4,tmpCn.getSourceEvent().getNameBounds().getHeight()+4);
							} else {
								if (tmpCn.getSourceTimelinePoint() == 1) {
									LocalDate srcEarly = tmpCn.getDates().getSrcEarlyDate();
									LocalDate srcLate = tmpCn.getDates().getSrcLateDate();
									long eDays = ChronoUnit.DAYS.between(startDate, srcEarly);
									// x1 excludes the left margin, which is added when the
									// rectangle is set. The box is centred on the date (or the
									// middle of a fuzzy range) and on the timeline.
									x1 = (int)(Math.round(eDays * pxPerDay));
									if (srcLate != null) {
										long lDays = ChronoUnit.DAYS.between(startDate, srcLate);
										int xl = (int)(Math.round(lDays * pxPerDay));
										x1 = x1 + ((xl - x1)/2.0);
									}
									y1 = tmpCn.getSourceEvent().getPositionY() - (highlightHeight/2);
									// Sort out highlight boundaries
									foundHighlight.setRect(this.marginLeft + x1 - (highlightWidth/2), y1, highlightWidth, highlightHeight);
								} else {
									// Find location of event name
									foundHighlight.setRect(tmpCn.getSourceEvent().getNameBounds().getX()-2, tmpCn.getSourceEvent().getNameBounds().getY()-2,
										   tmpCn.getSourceEvent().getNameBounds().getWidth()+4,tmpCn.getSourceEvent().getNameBounds().getHeight()+4);
								}
							}
						} else {	// DST
							if (!tmpCn.getDestEvent().getEventType().equals(CommonData.EventType.TIMELINE)) {
								// Find location of event name
								foundHighlight.setRect(tmpCn.getDestEvent().getNameBounds().getX()-2, tmpCn.getDestEvent().getNameBounds().getY()-2,
										   tmpCn.getDestEvent().getNameBounds().getWidth()+4,tmpCn.getDestEvent().getNameBounds().getHeight()+4);
							} else {
								if (tmpCn.getDestTimelinePoint() == 1) {
									LocalDate dstEarly = tmpCn.getDates().getDstEarlyDate();
									LocalDate dstLate = tmpCn.getDates().getDstLateDate();
									long eDays = ChronoUnit.DAYS.between(startDate, dstEarly);
									x1 = (int)(Math.round(eDays * pxPerDay));
									if (dstLate != null) {
										long lDays = ChronoUnit.DAYS.between(startDate, dstLate);
										int xl = (int)(Math.round(lDays * pxPerDay));
										x1 = x1 + ((xl - x1)/2.0);
									}
									y1 = tmpCn.getDestEvent().getPositionY() - (highlightHeight/2);
									// Sort out highlight boundaries
									foundHighlight.setRect(this.marginLeft + x1 - (highlightWidth/2), y1, highlightWidth, highlightHeight);
								} else {
									// Find location of event name
									foundHighlight.setRect(tmpCn.getDestEvent().getNameBounds().getX()-2, tmpCn.getDestEvent().getNameBounds().getY()-2,
										   tmpCn.getDestEvent().getNameBounds().getWidth()+4,tmpCn.getDestEvent().getNameBounds().getHeight()+4);
								}
							}

						}
						break;
					default:
						JOptionPane.showMessageDialog(this.ourGUI,"TimePanel: Invalid found item type " + foundItem.getType() + " Name: " + foundItem.getName());
				}
				g2d.setColor(Color.RED);
				g2d.setStroke(new BasicStroke(2));
				g2d.draw(foundHighlight);
			}

        return maxY;
		
	} // drawData

	/*
	 * Draws a wave along the straight line from (x1,y1) to (x2,y2), using the prepared half waves.
	 * Short straight sections at each end take up the length left over by whole half waves.
	 */
	private Path2D drawStraightWave(double x1, double y1, double x2, double y2) {
		double lineLength = Math.sqrt((x2-x1)*(x2-x1) + (y2-y1)*(y2-y1));
		
		// At least one half wave is drawn, even on a line shorter than half a wavelength. Example:
		// wavelength 10 and 20 steps give half waves of 5 px drawn in 0.25 px steps. A 103 px line
		// gets 20 of them, and the remainder 103 % 20 = 3 gives a 1 px straight lead-in.
		int halfCycles = Math.max(1,(int)Math.floor(lineLength / ((double)wavelength / 2)));
		double xInc = ((double)wavelength / 2) / (double)waveSteps;	// waveSteps is the number of points to fill one half wave. A half wave is wavelength/2.
		int nPoints = (int)(lineLength);
		int remainder = nPoints % halfCycles;
		double startLine = remainder / 2;		// Short straight section at the start
		Path2D path = new Path2D.Double();
		path.moveTo(x1,y1);
		Point2D.Double tmp = new Point2D.Double(0.0,0.0);
		tmp.setLocation(startLine, 0.0);
		Point2D.Double tmp2 = pointTransformXY(tmp.getX(), tmp.getY(), x1, y1, x2, y2, null);	// no scaling
		path.lineTo(tmp2.getX(), tmp2.getY());
		double currentX = startLine;
		for (int i=0; i < halfCycles; i++) {
			for (int j=0; j < waveSteps; j++) {
				if (i%2 == 0) {
					tmp.setLocation(currentX, halfWave1[j]);
				} else {
					tmp.setLocation(currentX, halfWave2[j]);
				}
				tmp2 = pointTransformXY(tmp.getX(), tmp.getY(), x1, y1, x2, y2, null);	// no scaling
				path.lineTo(tmp2.getX(), tmp2.getY());
				currentX += xInc;
			}
		}
		// The path returns to the axis at the end of the last half wave, then runs straight on to
		// the end point.
		tmp.setLocation(currentX, 0.0);
		tmp2 = pointTransformXY(tmp.getX(), tmp.getY(), x1, y1, x2, y2, null);	// no scaling
		path.lineTo(tmp2.getX(), tmp2.getY());
		currentX++;
		path.lineTo(x2,y2);	
		return path;
	}

	private Path2D drawCurveWave(double x1, double y1, double x2, double y2,   // Receive exact points of the arrowheads.
		Point2D.Double ctrl) {
		Path2D curvePath = new Path2D.Double();
		Point2D.Double[] pointsOnCurve = approxBezier(x1, y1, x2, y2, wavelength / 2, ctrl);	
		int nPoints = pointsOnCurve.length;	
		double xInc = ((double)wavelength / 2) / (double)waveSteps;	// waveSteps is the number of points to fill one half wave. A half wave is wavelength/2.
		Point2D.Double currentPoint = new Point2D.Double(x1,y1);
		Point2D.Double currentScaledPoint = new Point2D.Double(x1,y1);
		Point2D.Double prevScaledPoint = new Point2D.Double(x1,y1);
		
		curvePath.moveTo(x1,y1);
		// pos is kept across sections so that successive half waves keep alternating above and
		// below the line.
		boolean pos = true;
		for (int i=0; i < nPoints - 1; i++) {	// Each section of the approximated curve
			// Each section is measured from where the previous wave stopped, not from the previous
			// curve point, so leftover length carries forward. A section shorter than half a
			// wavelength draws nothing and leaves prevScaledPoint where it was.
			double segLength = Math.hypot(pointsOnCurve[i + 1].getX() - prevScaledPoint.getX(), pointsOnCurve[i + 1].getY() - prevScaledPoint.getY());
			int halfCycles = (int)Math.floor(segLength / ((double)wavelength / 2));
			
			double currentX = 0;
			for (int j=0; j < halfCycles; j++) {
				for (int k=0; k < waveSteps; k++) {
					if (pos) {
						currentPoint.setLocation(currentX, halfWave1[k]);
					} else {
						currentPoint.setLocation(currentX, halfWave2[k]);
					}
					currentScaledPoint = pointTransformXY(currentPoint.getX(), currentPoint.getY(), prevScaledPoint.getX(), prevScaledPoint.getY(), pointsOnCurve[i + 1].getX(), pointsOnCurve[i + 1].getY(), null);	// no scaling
					curvePath.lineTo(currentScaledPoint.getX(), currentScaledPoint.getY());
					currentX += xInc;
				}
				pos = !pos;
			}
			prevScaledPoint = currentScaledPoint;
		}		
		// Section to the actual destination point	
		double segLength = Math.hypot(x2 - prevScaledPoint.getX(), y2 - prevScaledPoint.getY());
		if (segLength < wavelength / 2.0) {	// Not long enough for a half wave. Just put a straight line to x2, y2.
			curvePath.lineTo(x2,y2);	
			return curvePath;
		}
		int halfCycles = (int)Math.floor(segLength / ((double)wavelength / 2));
		double currentX = 0;
		for (int j=0; j < halfCycles; j++) {
			for (int k=0; k < waveSteps; k++) {
				if (pos) {
					currentPoint.setLocation(currentX, halfWave1[k]);
				} else {
					currentPoint.setLocation(currentX, halfWave2[k]);
				}
				currentScaledPoint = pointTransformXY(currentPoint.getX(), currentPoint.getY(), prevScaledPoint.getX(), prevScaledPoint.getY(), x2, y2, null);	// no scaling
				curvePath.lineTo(currentScaledPoint.getX(), currentScaledPoint.getY());
				currentX += xInc;
			}
			pos = !pos;
		}
		curvePath.lineTo(x2,y2);	

		return curvePath;
	}

	private Path2D drawStraightHelix (double x1, double y1, double x2, double y2) {
		double lineLength = Math.sqrt((x2-x1)*(x2-x1) + (y2-y1)*(y2-y1));
		// helixDX is the pitch set by prepareHelix and starts at 0, so getPreferences must have
		// run first. Otherwise the division gives infinity, which casts to Integer.MAX_VALUE
		// loops. Example: pitch 10 on a 95 px line gives 9 loops, a remainder of 95 % 9 = 5 and a
		// 2 px straight lead-in.
		int loops = (int)Math.floor(lineLength / helixDX);
		if (loops <= 0) loops = 1;
		int nPoints = (int)(lineLength);
		int remainder = nPoints % loops;
		int startLine = remainder/2;		// Short straight section at the start
		Path2D path = new Path2D.Double();
		path.moveTo(x1,y1);
		Point2D.Double tmp = new Point2D.Double(0.0,0.0);
		tmp.setLocation(startLine, 0.0);
		Point2D.Double tmp2 = pointTransformXY(tmp.getX(), tmp.getY(), x1, y1, x2, y2, null);	// No scaling
		path.lineTo(tmp2.getX(), tmp2.getY());
		// Each loop starts where the previous loop's last point fell, one pitch further on,
		// rounded to whole pixels.
		int loopStartX = startLine;
		int currentX = 0;
		int currentY = 0;
		for (int i=0; i < loops; i++) {
			for (int j=0; j < helixSteps; j++) {
				currentX = loopStartX + (int)Math.round(circleX[j]);
				currentY = (int)Math.round(circleY[j]);
				tmp.setLocation(currentX, currentY);
				tmp2 = pointTransformXY(tmp.getX(), tmp.getY(), x1, y1, x2, y2, null);	// No scaling
				path.lineTo(tmp2.getX(), tmp2.getY());
			}
			loopStartX = (int)Math.round(tmp.getX());
		}
		// Line forward from the end of the last loop
		tmp.setLocation(currentX, 0.0);
		tmp2 = pointTransformXY(tmp.getX(), tmp.getY(), x1, y1, x2, y2, null);
		path.lineTo(tmp2.getX(), tmp2.getY());
		currentX++;
		path.lineTo(x2,y2);	
		return path;
	}

	private Path2D drawCurveHelix (double x1, double y1, double x2, double y2,   // Receive exact points of the arrowheads.
		Point2D.Double ctrl) {
		Path2D curvePath = new Path2D.Double();
		// The curve is cut into sections at least one whole loop long, rounded up.
		Point2D.Double[] pointsOnCurve = approxBezier(x1, y1, x2, y2, (int)Math.ceil(helixDX), ctrl);	
		int nPoints = pointsOnCurve.length;	
		Point2D.Double currentPoint = new Point2D.Double(x1,y1);
		Point2D.Double currentScaledPoint = new Point2D.Double(x1,y1);
		Point2D.Double prevScaledPoint = new Point2D.Double(x1,y1);
		curvePath.moveTo(x1,y1);
		int currentX = 0;
		int currentY = 0;
		int loopStartX = 0;
		for (int i=0; i < nPoints - 1; i++) {	// Each section of the approximated curve
			double segLength = Math.hypot(pointsOnCurve[i + 1].getX() - prevScaledPoint.getX(), pointsOnCurve[i + 1].getY() - prevScaledPoint.getY());
			int loops = (int)Math.floor(segLength / helixDX);
			// Each section has its own local axis, so the loop position restarts at 0.
			loopStartX = 0;
			for (int j=0; j < loops; j++) {
				for (int k=0; k < helixSteps; k++) {
					currentX = loopStartX + (int)Math.round(circleX[k]);	// helix coordinates rounded to whole pixels
					currentY = (int)Math.round(circleY[k]);	
					currentPoint.setLocation(currentX, currentY);
					currentScaledPoint = pointTransformXY(currentPoint.getX(), currentPoint.getY(), prevScaledPoint.getX(), prevScaledPoint.getY(), pointsOnCurve[i + 1].getX(), pointsOnCurve[i + 1].getY(), null);	// no scaling
					curvePath.lineTo(currentScaledPoint.getX(), currentScaledPoint.getY());
				}
				loopStartX = (int)Math.round(currentPoint.getX());	
			}
			prevScaledPoint = currentScaledPoint;
		}		
		// Section to the actual destination point	
		double segLength = Math.hypot(x2 - prevScaledPoint.getX(), y2 - prevScaledPoint.getY());
		if (segLength < helixDX) {	// Not long enough for a whole loop. Just put a straight line to x2, y2.
			curvePath.lineTo(x2,y2);	
		} else {
			// Work out how many loops we can fit
			int loops = (int)Math.floor(segLength / helixDX);
			if (loops <= 0) loops = 1;
			currentX = 0;
			currentY = 0;
			loopStartX = 0;
			for (int j=0; j < loops; j++) {
				for (int k=0; k < helixSteps; k++) {
					currentX = loopStartX + (int)Math.round(circleX[k]);	// helix coordinates rounded to whole pixels
					currentY = (int)Math.round(circleY[k]);				
					currentPoint.setLocation(currentX, currentY);
					currentScaledPoint = pointTransformXY(currentPoint.getX(), currentPoint.getY(), prevScaledPoint.getX(), prevScaledPoint.getY(), x2, y2, null);	// no scaling
					curvePath.lineTo(currentScaledPoint.getX(), currentScaledPoint.getY());
				}
				loopStartX = (int)Math.round(currentPoint.getX());	
			}
		}
		curvePath.lineTo(x2,y2);
		return curvePath;
	}
		
	/* 
	* Approximates the quadratic Bezier curve from (x1,y1) via ctrl to (x2,y2) by a set of points.
	* Points are taken at equal fractions along both control lines, about min apart on the shorter one,
	* and the point on the curve is taken at the same fraction along the line joining them.
	*/
	private Point2D.Double[] approxBezier(double x1, double y1, double x2, double y2,  int min, Point2D.Double ctrl) {
		double ctrlX = ctrl.getX();
		double ctrlY = ctrl.getY();
		Point2D.Double startPoint = new Point2D.Double(x1,y1);
		Point2D.Double endPoint = new Point2D.Double(x2,y2);
		// Find the full length of both lines and find the shorter one
		double ctrlLine1Length = Math.hypot(ctrlX - x1, ctrlY - y1);
		double ctrlLine2Length = Math.hypot(x2 - ctrlX, y2 - ctrlY);
		double shorterLine = Math.min(ctrlLine1Length, ctrlLine2Length);
		double div = min/shorterLine;
		int nPoints = (int)Math.ceil(shorterLine / min);
		if (nPoints == 0) {
			nPoints = 1; 	// Always at least the start point
		}
		Point2D.Double[] pointsOnLine1 = new Point2D.Double[nPoints];
		Point2D.Double[] pointsOnLine2 = new Point2D.Double[nPoints];
		Point2D.Double[] pointsOnCurve = new Point2D.Double[nPoints];
		for (int i=0; i < nPoints; i++) {
			pointsOnLine1[i] = divLine(div * i,startPoint,ctrl);
			pointsOnLine2[i] = divLine(div * i,ctrl,endPoint);
		}
		pointsOnCurve[0] = startPoint;
		for (int i=1; i < nPoints; i++) {
			pointsOnCurve[i] = divLine(div * i,pointsOnLine1[i],pointsOnLine2[i]);
		}
		return pointsOnCurve;
	}

	/*
	* Steps along a unit quadratic Bezier curve until x reaches targetX and returns that point.
	*/
	private Point2D.Double findY(double targetX, double ctrlX, double ctrlY) {
		double x = 0;
		double y = 0;
		for (double t=0; t < 1; t = t + 0.01) {
			x = 2 * t * (1-t) * ctrlX + (t * t);
			if (x >= targetX) {
				y = 2 * t * (1-t)* ctrlY;
				break;
			}
		}
		Point2D.Double result = new Point2D.Double(x,y);
		return result;
		
	}
							
	/* 
	 * Rotates the point (myX, myY) by the angle of the line from (x1,y1) to (x2,y2), optionally scales it,
	 * and translates it to (x1,y1).
	 * |newX|   |cos  -sin| |x|   |x1|
	 * |newY| = |sin   cos| |y| + |y1|
	 */
	private Point2D.Double pointTransformXY(double myX, double myY, double x1, double y1, double x2, double y2, Double scale) {
		double oldX = myX;
		double oldY = myY;
		double angleRad = Math.atan2(y2 - y1, x2 - x1);
		double cos = Math.cos(angleRad);
		double sin = Math.sin(angleRad);
		double newX = 0;
		double newY = 0;
		double m00 = cos;
		double m01 = -sin;
		double m10 = sin;
		double m11 = cos;
		if (scale != null) {
			m00 = m00 * scale;
			m01 = m01 * scale;
			m10 = m10 * scale;
			m11 = m11 * scale;
		}
			
		newX = x1 + oldX * m00 + oldY * m01;
		newY = y1 + oldX * m10 + oldY * m11;
		return new Point2D.Double(newX, newY);
	}

	private Point2D.Double pointTransform(Point2D.Double myPoint, Point2D.Double point1, Point2D.Double point2, Double scale) {
		double oldX = myPoint.getX();
		double oldY = myPoint.getY();
		double angleRad = Math.atan2(point2.getY() - point1.getY(), point2.getX() - point1.getX());
		double cos = Math.cos(angleRad);
		double sin = Math.sin(angleRad);
		double newX = 0;
		double newY = 0;
		double m00 = cos;
		double m01 = -sin;
		double m10 = sin;
		double m11 = cos;
		if (scale != null) {
			m00 = m00 * scale;
			m01 = m01 * scale;
			m10 = m10 * scale;
			m11 = m11 * scale;
		}
			
		newX = point1.getX() + oldX * m00 + oldY * m01;
		newY = point1.getY() + oldX * m10 + oldY * m11;
		return new Point2D.Double(newX, newY);
	}	
	
	/*
	 * The inverse of pointTransformXY: moves the point back into the coordinates of the line from (x1,y1) to (x2,y2).
	 */
	private Point2D.Double inversePointTransform (double myX, double myY, double x1, double y1, double x2, double y2, Double scale) {
		double oldX = myX;
		double oldY = myY;
		double angleRad = Math.atan2(y2 - y1, x2 - x1);
		double cos = Math.cos(angleRad);
		double sin = Math.sin(angleRad);
		double newX = 0;
		double newY = 0;
		double m00 = cos;
		double m01 = -sin;
		double m10 = sin;
		double m11 = cos;
		oldX -= x1;
		oldY -= y1;
		double determinantR = 1 / ((m00 * m11) - (m01 * m10));
		if (scale != null) {
			determinantR = determinantR / scale;
		}	
		newX = determinantR * ( m11 * oldX - m01 * oldY);
		newY = determinantR * (-m10 * oldX + m00 * oldY);
		return new Point2D.Double(newX, newY);
	}		

	/* 
	 * Returns a copy of the path rotated by the angle of the line from point1 to point2 and translated to point3.
	 */
	private Path2D.Double  pathTransform(Path2D.Double inPath, Point2D.Double point1, Point2D.Double point2, Point2D.Double point3) {		
	    double angleRad = Math.atan2(point2.getY() - point1.getY(), point2.getX() - point1.getX());
	    AffineTransform ourTransform = new AffineTransform();
	    ourTransform.translate(point3.getX(), point3.getY());
	    ourTransform.rotate(angleRad);
	    Path2D.Double resultPath = (Path2D.Double)inPath.clone();
	    resultPath.transform(ourTransform);
	    return resultPath;
	}

	  
	private void getPreferences (CDgui gui) {
		Preferences ourPrefs = gui.getPreferences();
		  emptyRowHeight = ourPrefs.getRowMinYGap();
		  rowLabelsChoice  = ourPrefs.getShowRowNosChoice();
		  marginLeft = ourPrefs.getMarginLeft();
		  marginRight = ourPrefs.getMarginRight();
		  marginTop = ourPrefs.getMarginTop();
		  marginBottom = ourPrefs.getMarginBottom();
		  showAges = ourPrefs.getTimelineShowAgesChoice();
		  // Params for wavy, helix
		  waveAmplitude = ourPrefs.getWaveAmplitude();
		  wavelength = ourPrefs.getWaveLength();
		  prepareSineWave (waveAmplitude, waveSteps);	// Recalculated from the current preferences
		  helixAmplitude = ourPrefs.getHelixAmplitude();
		  helixPitch = ourPrefs.getHelixPitch();
		  prepareHelix(helixAmplitude);					// Recalculated from the current preferences
		  arrowLength = ourPrefs.getArrowLength();
		  arrowTail = ourPrefs.getArrowTail();
		  arrowHWidth = ourPrefs.getArrowWidth();
	      bezCtrlX = ourPrefs.getBezierCtrlX();
		  bezCtrlY = ourPrefs.getBezierCtrlY();
	}

	/**
	 * An arrowhead with a tail along the x-axis, pointing to the origin
	 */
	private Path2D.Double prepareArrow() {
		Path2D.Double resultPath = new Path2D.Double();
		resultPath.moveTo(-arrowTail - arrowLength,0);
		resultPath.lineTo(-arrowLength,0);
		resultPath.lineTo(-arrowLength,arrowHWidth);
		resultPath.lineTo(0, 0);
		resultPath.lineTo(-arrowLength,-arrowHWidth);
		resultPath.lineTo(-arrowLength,0);
		return resultPath;
	}

	private Path2D prepareTlBracket(double x1, double x2, double y, double h, boolean above) {
		// Negate the height to put the bracket above
		Path2D.Double bPath = new Path2D.Double();
		double height = h;
		if (above) {
			height = -height;
		}
		bPath.moveTo(x1,y);
		bPath.lineTo(x1,y + height);
		bPath.lineTo(x2,y + height);
		bPath.lineTo(x2, y);
		return bPath;
	}
    
    /**
	  * Draws an event bracket. The mode is built from the points present:
	  * 1 early start, +2 late start, +4 early end, +8 late end.
	  * Fuzzy parts (early to late) are drawn dashed.
	  */
	private void drawEventBracket(Graphics2D g2d, float eventWidth, Integer xES, Integer xLS, Integer xEE, Integer xLE, Integer y) {
		// The dash array has three entries, so the on and off roles swap on each pass through it.
		// The pattern works out as 4 on and 4 off, started at phase 2.
		float[] dash = {2f,0f,2f};
		Stroke savedStroke;	// So that we can put a copy of the original stroke back after we've messed it up
		BasicStroke solid = new BasicStroke(eventWidth);
		int mode = 1;	// Early start only
		if (xLS != null) mode += 2;
		if (xEE != null) mode += 4;
		if (xLE != null) mode += 8;
		int h = this.bracketHeight;	// Drawn from center to top/bottom				
		switch (mode) {
		case 1:  // Early start only
			savedStroke = g2d.getStroke();
			g2d.setStroke(solid);
			g2d.drawLine(xES, y - h/2, xES, y + h/2);
			g2d.setStroke(savedStroke);
			break;
			
		case 3: // Early and late start
			savedStroke = g2d.getStroke();
			g2d.setStroke(solid);
			g2d.drawLine(xES, y - h/2, xES, y + h/2);
			g2d.drawLine(xLS, y - h/2, xLS, y + h/2);
			BasicStroke dashed = new BasicStroke(eventWidth, 
				BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, dash, 2);
			g2d.setStroke(dashed);
			g2d.drawLine(xES, y, xLS, y);
			g2d.setStroke(savedStroke); 
			break;

		case 5: // Early start and early end
			savedStroke = g2d.getStroke();
			g2d.setStroke(solid);
			g2d.drawLine(xES, y - h/2, xES, y + h/2);
			g2d.drawLine(xES, y, xEE, y);
			g2d.drawLine(xEE, y - h/2, xEE, y + h/2);
			g2d.setStroke(savedStroke);
			break;

		case 7: // Early start, late start and early end
			savedStroke = g2d.getStroke();
			dashed = new BasicStroke(eventWidth, 
				BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, dash, 2);
			g2d.setStroke(dashed);
			g2d.drawLine(xES, y, xLS, y);
			g2d.setStroke(solid);
			g2d.drawLine(xLS, y, xEE, y);
			g2d.setStroke(solid);
			g2d.drawLine(xES, y - h/2, xES, y + h/2);
			g2d.drawLine(xLS, y - h/2, xLS, y + h/2);
			g2d.drawLine(xEE, y - h/2, xEE, y + h/2);
			g2d.setStroke(savedStroke);
			break;

		case 13: // Early start, early end and late end
			savedStroke = g2d.getStroke();
			g2d.setStroke(solid);
			g2d.drawLine(xES, y - h/2, xES, y + h/2);
			g2d.drawLine(xEE, y - h/2, xEE, y + h/2);
			g2d.drawLine(xLE, y - h/2, xLE, y + h/2);
			// Line from early start to early end
			g2d.drawLine(xES, y, xEE, y);
			dashed = new BasicStroke(eventWidth, 
				BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, dash, 2);
			g2d.setStroke(dashed);
			g2d.drawLine(xEE, y, xLE, y);
			g2d.setStroke(savedStroke);
			break;
						
		case 15: // All four points
			savedStroke = g2d.getStroke();
			g2d.setStroke(solid);
			g2d.drawLine(xES, y - h/2, xES, y + h/2);
			g2d.drawLine(xLS, y - h/2, xLS, y + h/2);
			g2d.drawLine(xEE, y - h/2, xEE, y + h/2);
			g2d.drawLine(xLE, y - h/2, xLE, y + h/2);
			dashed = new BasicStroke(eventWidth, 
				BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, dash, 2);
			g2d.setStroke(dashed);
			g2d.drawLine(xES, y, xLS, y);
			g2d.setStroke(solid);
			g2d.drawLine(xLS, y, xEE, y);
			g2d.setStroke(dashed);
			g2d.drawLine(xEE, y, xLE, y);
			g2d.setStroke(savedStroke);
			break;
						
			default:
				JOptionPane.showMessageDialog(this.ourGUI,"TimePanel: Invalid combination of start and end types for bracket mode " + mode);
			return;
		}
	}

	/**
	 * Centre of an event, or of a connection name box at the given end if cn is given
	 */
	private Point2D.Double calcCenter(Event ev, Connection cn, SrcDst asSource) {
		double x = 0;
		double y = 0;
		if (ev == null && cn == null) {
			JOptionPane.showMessageDialog(this.ourGUI,"TimePanel: Both event and connection arguments are null in getCenter()");
			Point2D.Double result = new Point2D.Double(x, y);
			return result;
		}
		if (ev != null) {
			x = ev.getPositionX();
			y = ev.getPositionY();
			switch (ev.getEventType()) {
				case TIMELINE_EVENT:
				case GENERAL_EVENT:
					if (!ev.getAsTitle()) {
						if (ev.getIcon() != null) y += ev.getIcon().getIconHeight() / 2;
					} else {
						x += ev.getNameBounds().getWidth() / 2.0;
						y += ev.getNameBounds().getHeight() / 2.0;
					}
					break;
				// Half the start icon's width moves x to the icon's centre.
				case TIMELINE:
					x = ev.getPositionX();
					if (ev.getIcon() != null) x += ev.getIcon().getIconWidth() / 2;
					y = ev.getPositionY();
					break;
				case UNTIMED:
					y += (int)ev.getNameBounds().getHeight() / 2;
					break;
				default:
					JOptionPane.showMessageDialog(this.ourGUI,"TimePanel: Invalid event type in getCenter()");
					break;
			}
		}
		if (cn != null) {
			if (asSource.equals(SrcDst.SRC)) {
				x = cn.getBoundsNameSource().getCenterX();
				y = cn.getBoundsNameSource().getCenterY();
			} else {
				x = cn.getBoundsNameDestination().getCenterX();
				y = cn.getBoundsNameDestination().getCenterY();
			}
		}
		Point2D.Double result = new Point2D.Double(x, y);
		return result;
	}

	/**
	 * Compass direction (1 to 8) at which a line between start and end leaves the source or enters the destination
	 */
	private int eventDirection(Point2D.Double start, Point2D.Double end, SrcDst asSource) {
		// Directions are numbered clockwise from south-east in screen coordinates, where y grows
		// downwards: 1 SE, 2 S, 3 SW, 4 W, 5 NW, 6 N, 7 NE, 8 E. For SRC the result is the side of
		// start that faces end. For DST it is the side of end that faces start. So one line gives
		// opposite numbers at its two ends: a line going right gives 8 at the source and 4 at the
		// destination.
		int result = 1;
		double dx = end.getX() - start.getX();
		double dy = end.getY() - start.getY();
		// Two equal points also land here, giving 2 for a source and 6 for a destination.
		if (dx == 0) {	// Vertical
			if (dy < 0) {
				if (asSource.equals(SrcDst.SRC)) {
					result = 6;
				} else {
					result = 2;
				}
			} else if (asSource.equals(SrcDst.SRC)) {
				result = 2;
			} else {
				result = 6;
			}
		} else {
			// The slope bands split at 0.5 and 2, about 27 and 63 degrees. A slope of exactly -0.5
			// falls in the diagonal band, while +0.5 counts as horizontal.
			double dydx = dy / dx;
			if (dydx > -0.5 && dydx <= 0.5) {
				if (dx < 0) {
					if (asSource.equals(SrcDst.SRC)) {
						result = 4;
					} else {
						result = 8;
					}
				} else if (asSource.equals(SrcDst.SRC)) {
					result = 8;
				} else {
					result = 4;
				}
			} else if (dydx > 0.5 && dydx <= 2.0) {
				if (dx > 0) {
					if (asSource.equals(SrcDst.SRC)) {
						result = 1;
					} else {
						result = 5;
					}
				} else if (asSource.equals(SrcDst.SRC)) {
					result = 5;
				} else {
					result = 1;
				}
			} else if (dydx >= -2.0 && dydx <= -0.5) {
				if (dx < 0) {
					if (asSource.equals(SrcDst.SRC)) {
						result = 3;
					} else {
						result = 7;
					}
				} else if (asSource.equals(SrcDst.SRC)) {
					result = 7;
				} else {
					result = 3;
				}
			} else if (dydx > 2.0 || dydx < -2.0) {
				if (dy > 0) {
					if (asSource.equals(SrcDst.SRC)) {
						result = 2;
					} else {
						result = 6;
					}
				} else if (asSource.equals(SrcDst.SRC)) {
					result = 6;
				} else {
					result = 2;
				}
			}
		}
		return result;
	}

	/**
	 * Point on the edge of an event, or of a connection name box, where a connection line joins it
	 */
	private Point2D.Double calcEdgePoint(Connection c, DoingLabel doName, SrcDst asSource, int direction, double xIn, double yIn) {
		if (doName.equals(DoingLabel.LABEL) && c != null) {
			Rectangle2D cnNameBounds = null;
			if (asSource.equals(SrcDst.SRC) && c.getShowAtSrc() && c.getBoundsNameSource() != null) cnNameBounds = c.getBoundsNameSource();
			if (asSource.equals(SrcDst.DST) && c.getShowAtDst() && c.getBoundsNameDestination() != null) cnNameBounds = c.getBoundsNameDestination();
			Point2D.Double resultPoint = adjustToNameBounds(cnNameBounds, direction);
			return resultPoint;
		}
		double x = xIn;
		double y = yIn;
		Event e = null;
		if (doName.equals(DoingLabel.OTHER)) {
			if (asSource.equals(SrcDst.SRC)) {
				e = c.getSourceEvent();
			} else {
				e = c.getDestEvent();
			}
		}
		if (e.getEventType().equals(CommonData.EventType.GENERAL_EVENT) && e.getAsTitle()) {
			Point2D.Double resultPoint = adjustToNameBounds(e.getNameBounds(), direction);
			return resultPoint;
		}
		if (e.getEventType().equals(CommonData.EventType.GENERAL_EVENT) && !e.getAsTitle()
			|| e.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)) {
			// An event's position is the top centre of its icon, with the name below it. Southern
			// directions join the bottom of the name box; the others join the icon's edges or
			// corners.
			switch (direction) {
				case 1:
					x = e.getNameBounds().getMaxX();
					y = e.getNameBounds().getMaxY();
					break;
				case 2:
					x = e.getNameBounds().getCenterX();
					y = e.getNameBounds().getMaxY();
					break;
				case 3:
					x = e.getNameBounds().getX();
					y = e.getNameBounds().getMaxY();
					break;
				case 4:
					x = e.getPositionX();
					y = e.getPositionY();
					if (e.getIcon() != null) {
						x -= e.getIcon().getIconWidth() / 2;
						y += e.getIcon().getIconHeight() / 2;
					}
					break;
				case 5:
					if (e.getIcon() != null) {
						x = e.getPositionX() - e.getIcon().getIconWidth() / 2;
					}
					y = e.getPositionY();
					break;
				case 6:
					x = e.getPositionX();
					y = e.getPositionY();
					break;
				case 7:
					x = e.getPositionX();
					y = e.getPositionY();
					if (e.getIcon() != null) {
						x += e.getIcon().getIconWidth() / 2;
					}
					break;
				case 8:
					x = e.getPositionX();
					y = e.getPositionY();
					if (e.getIcon() != null) {
						x += e.getIcon().getIconWidth() / 2;
						y += e.getIcon().getIconHeight() / 2;
					}
					break;
				default:
					System.out.println("TimePanel connection destination switch has bad source event point " + direction);
					break;
			}
			return new Point2D.Double(x, y);
		}
		if (e.getEventType().equals(CommonData.EventType.UNTIMED)) {
			Point2D.Double resultPoint = adjustToNameBounds(e.getNameBounds(), direction);
			double newX = resultPoint.getX();
			double newY = resultPoint.getY();
			return new Point2D.Double(newX, newY);
		}
		if (e.getEventType().equals(CommonData.EventType.TIMELINE)) {
			if (asSource.equals(SrcDst.SRC) && c.getSourceTimelinePoint() == 0
				|| asSource.equals(SrcDst.DST) && c.getDestTimelinePoint() == 0) {	// Joined at the timeline start
				// Offsets move from the start icon's left-middle point to its corners and edge
				// midpoints.
				x = e.getPositionX();
				y = e.getPositionY();
				switch (direction) {
					case 1:
						if (e.getIcon() != null) {
							x += e.getIcon().getIconWidth();
							y += e.getIcon().getIconHeight() / 2;
						}
						break;
					case 2:
						if (e.getIcon() != null) {
							x += e.getIcon().getIconWidth() / 2;
							y += e.getIcon().getIconHeight() / 2;
						}
						break;
					case 3:
						if (e.getIcon() != null) {
							y += e.getIcon().getIconHeight() / 2;
						}
						break;
					case 4:
						break;
					case 5:
						if (e.getIcon() != null) {
							y -= e.getIcon().getIconHeight() / 2;
						}
						break;
					case 6:
						if (e.getIcon() != null) {
							x += e.getIcon().getIconWidth() / 2;
							y -= e.getIcon().getIconHeight() / 2;
						}
						break;
					case 7:
						if (e.getIcon() != null) {
							x += e.getIcon().getIconWidth();
							y -= e.getIcon().getIconHeight() / 2;
						}
						break;
					case 8:
						if (e.getIcon() != null) {
							x += e.getIcon().getIconWidth();
						}
						break;
					default:
						System.out.println("TimePanel connection destination switch has bad source event point " + direction);
						break;
				}
			} else {
				x = xIn;
				y = yIn;
			}
			return new Point2D.Double(x, y);
		}
		System.out.println("TimePanel adjustjoin shouldn't get here.");
		return new Point2D.Double(x, y);
	}

	/**
	 * Point on the edge of the bounds for the given compass direction
	 */
	private Point2D.Double adjustToNameBounds(Rectangle2D cnNameBounds, int direction) {
		Point2D.Double result = new Point2D.Double(0, 0);
		switch (direction) {
			case 1:
				result.setLocation(cnNameBounds.getMaxX(), cnNameBounds.getMaxY());
				break;
			case 2:
				result.setLocation(cnNameBounds.getCenterX(), cnNameBounds.getMaxY());
				break;
			case 3:
				result.setLocation(cnNameBounds.getX(), cnNameBounds.getMaxY());
				break;
			case 4:
				result.setLocation(cnNameBounds.getMinX(), cnNameBounds.getCenterY());
				break;
			case 5:
				result.setLocation(cnNameBounds.getMinX(), cnNameBounds.getMinY());
				break;
			case 6:
				result.setLocation(cnNameBounds.getCenterX(), cnNameBounds.getMinY());
				break;
			case 7:
				result.setLocation(cnNameBounds.getMaxX(), cnNameBounds.getMinY());
				break;
			case 8:
				result.setLocation(cnNameBounds.getMaxX(), cnNameBounds.getCenterY());
				break;
			default:
				System.out.println("TimePanel connection destination switch has bad direction " + direction);
				break;
		}
		return result;
	}

	/*
	 * Prepares the upper and lower half waves used by wavy connections, ending on the axis.
	 */
	private void prepareSineWave(int amp, int len) {
		double increment = Math.PI / len;
		double t = 0;
		for (int i=0; i < len; i++) {
			halfWave1[i] = amp * Math.sin(t);
			halfWave2[i] = -halfWave1[i];
			t += increment;
		}
		halfWave1[len - 1] = 0;
		halfWave2[len - 1] = 0;
	}

	/*
	 * Prepares one loop of the helix, advancing by the helix pitch along the x-axis.
	 */
	private void prepareHelix(double amp) {
		double increment = (2.0 * Math.PI) / helixSteps;
		pFactor = helixPitch / (2.0 * Math.PI);
		double t = 0;
		for (int i=0; i < helixSteps; i++) {
			circleX[i] = amp * Math.sin(t) + pFactor * t;
			circleY[i] = amp * Math.cos(t) - amp;
			t += increment;
		}
		circleX[helixSteps - 1] = helixPitch;
		circleY[helixSteps - 1] = 0;
		helixDX = circleX[helixSteps - 1];
	}

	/*
	 * Point at fraction div along the line from start to end
	 */
	private Point2D.Double divLine(double div, Point2D.Double start, Point2D.Double end) {
		double x = start.getX() + (end.getX() - start.getX()) * div;
		double y = start.getY() + (end.getY() - start.getY()) * div;
		return new Point2D.Double(x, y);
	}
	
	/**
	 * Function to convert a Date to a pixel value pxPerDay gives the distance from ref for date
	 */
	 private Integer dateToPx (LocalDate ref, LocalDate date, double pxPerDay, int margin) {
		return (margin + (int)Math.round(ChronoUnit.DAYS.between(ref, date) * pxPerDay));
	}
	
	/**
	 * Function to test if a timeline is displayed fully or partly by the actual date range
	 */
	 private boolean isTimelineOnScreen(Event tl, LocalDate screenStart, LocalDate screenEnd) {
		 LocalDate tmpEndDate	= tl.getDates().getRealEndDate();
		 if (tmpEndDate.isBefore(screenStart) || tl.getDates().getEarlyStartDate().isAfter(screenEnd) ) {
				return false;
				} else {
		        return true;		
				} // if on screen
	   }
	
	/**
	 * Calculates the space needed to draw the row labels, and returns it, otherwise it returns 0
	 */
	private int getRowLabelMargin(Graphics2D g2d) {
		// The width of the highest row number, e.g. "12" for 12 rows, or 0 when row numbers are
		// off.
		int rowMargin = 0;
		int nRows;
		if (rowLabelsChoice) {
			FontMetrics metrics = g2d.getFontMetrics(prefs.getRowLabelsFont());
			if (prefs.getShowRowNosChoice()) {
				nRows = this.ourGUI.getRowData().getSize();
				rowMargin = (int) (metrics.getStringBounds(String.valueOf(nRows), g2d).getWidth());
			}
		}	
		return rowMargin;
	}

	public void setWidth (int w) {
		this.panelWidth= w;
	}
	
	/**
	 * cnSrc picks which end of a found connection is highlighted.
	 */
	public void setFound(Find.Found f, HighlightEnd cnSrc) {
		this.foundItem  = f;
		this.foundCnSrc = cnSrc;
		this.repaint();	// Paint the found item
	}

	public Color getExportBackground() {return this.exportBackground;}
	public Graphics2D getGraphicsContext() {return g2dScreen;}
	public Color getGraphicBackground() {return this.graphicBackground;}
	public int getXaxisHeight() {return xAxisHeight;}
	
    //</editor-fold>
	
	/**
	 * Draws a non-zero age with a tick above the given point, in the given colour
	 * @param age int as whole number of years
	 */
	private void drawAge(Graphics2D g2d, Color ageColor, double x1, double y1, int age) {
	   if (age != 0) {		// Only draw a value if it is non-zero
		Utils.setGraphicsFont(g2d, prefs.getTlAgeFont());
		FontMetrics metrics = g2d.getFontMetrics(prefs.getTlAgeFont());
		g2d.setColor(ageColor);
		Shape tick = new Line2D.Double(x1, y1, x1, y1 - ageTickHeight);
		g2d.setStroke(new BasicStroke(1));
		g2d.draw(tick);
		String ageString = String.valueOf(age);
		int ageX = (int)Math.round(x1) - metrics.stringWidth(ageString) / 2;
		int ageY = (int)Math.round(y1) - ageTickHeight ;
		g2d.drawString(ageString, ageX, ageY);
	   }
	}
	
	public void setScreenEnabled(boolean e) {
		this.screenEnabled = e;
	}
	
    enum SplitRows {SPLIT, NO_SPLIT;}	// Split or Do Not Split rows across page boundary
    enum Scaling {SCREEN, PRINTER;}
	enum Layout {SINGLE_IMAGE, MULTIPLE_HIGH, FULL_DIAGRAM;}
    enum HighlightEnd {SRC, DST;}

    // Connection ends
	private enum SrcDst {SRC, DST;}
	
    private enum DrawOrCalculate {DRAW, CALCULATE_ONLY;}
    private enum DoingLabel {LABEL, OTHER;}
    enum BottomMargin {MARGIN, NO_MARGIN;}


}
