/*
 * Static helpers shared across the program: date formatters and date limits, fixed colours,
 * builders for HTML fragments that share one style sheet, and conversions of text for storage,
 * display, file names, URLs and searching. No method keeps state between calls; the static fields
 * are set once when the class loads. encodeEscapes and decodeEscapes are a matching pair: text
 * written with the first is read back with the second. Colours go to and from hexadecimal strings
 * through stringFromColor and colorFromString.
 */
package dordaNex;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;

/*
 * Utilities
 */


class Utils {
	
	/* 
	 * Class for miscellaneous utilities, manipulation of strings and similar
	 */
	public static final Color rowColor = new Color(0.6f,0.6f,0.6f,1.0f);
	public static final Color defaultColor = new Color(0,0,0,0);
	public static final Color dateAxisColor = new Color(0.6f,0.6f,0.6f,0.6f);
	public static final LocalDate MAX_DATE = LocalDate.of(50000, 1, 1);
	public static final LocalDate MIN_DATE = LocalDate.of(-50000, 1, 1);
	/**
	 * Lenient parsing with one-or-more-digit month and day, so both "2020-3-7" and "2020-03-07"
	 * are read; the bracketed era after a space is optional on input.
	 */
	public static DateTimeFormatter dayFormatter = (new DateTimeFormatterBuilder().parseLenient()
		    .append(DateTimeFormatter.ofPattern("yyyy-M-d[ G]",Locale.of("US", "US")))
		    .toFormatter(Locale.US));
	/**
	 * Pads month and day to two digits. Since a LocalDate always has an era, the optional section
	 * is printed, e.g. "2020-03-07 AD", which dayFormatter reads back.
	 */
	public static DateTimeFormatter dayFormatterOut = (new DateTimeFormatterBuilder()
		    .append(DateTimeFormatter.ofPattern("yyyy-MM-dd[ G]",Locale.of("US", "US")))
		    .toFormatter(Locale.US));
	/**
	 * Two-line axis label: day and month on the first line, year and era on the second.
	 */
	public static DateTimeFormatter dayFormatterAxis = (new DateTimeFormatterBuilder()
			.append(DateTimeFormatter.ofPattern("dd MM\ny G"))
			.toFormatter(Locale.US));

	private static DefaultImageIcon defaultIcon = new DefaultImageIcon();
			
	/**
	 * Built once in the static block below and handed out unchanged by getHTMLstyles.
	 */
	private static String styles;
	static {
		/* 
		 * Common html styles for all html texts used
		 */
		styles = "<style type=\"text/css\">\n";
		// Zero margins and padding on paragraphs so consecutive makeP blocks stack with no gap.
		styles += "\tp{margin: 0px 0px 0px 0px; padding: 0px 0px 0px 0px;}\n";
		styles += "\t.indent{margin: 0px 0px 0px 30px;}\n";
		styles += "blockquote{margin: 0px 0px 0px 30px;}\n";
		styles += "h1{margin: 12pt 0px 0px 0px; padding: 0px 0px 0px 0px; font-size:24pt;}\n";
		styles += "h2{margin:  9pt 0px 0px 0px; padding: 0px 0px 0px 0px; font-size:18pt;}\n";
		styles += "h3{margin:  7pt 0px 0px 0px; padding: 0px 0px 0px 0px; font-size:14pt;}\n";
		styles += "a{color: Blue;}\n";
		styles += "a:hover {color: Orange;}\n";
		styles +=""
				+ "</style>\n";
	}	

	/**
	 * Pairs each of 64 accented characters with the percent-escape that URLpercents puts in its
	 * place.
	 */
	private static String[][] URLconversion =
	{
			{"À","%c3%80"},
			{"Á","%c3%81"},
			{"Â","%c3%82"},
			{"Ã","%c3%83"},
			{"Ä","%c3%84"},
			{"Å","%c3%85"},
			{"Æ","%c3%86"},
			{"Ç","%c3%87"},
			{"È","%c3%88"},
			{"É","%c3%89"},
			{"Ê","%c3%8a"},
			{"Ë","%c3%8b"},
			{"Ì","%c3%8c"},
			{"Í","%c3%8d"},
			{"Î","%c3%8e"},
			{"Ï","%c3%8f"},
			{"Ð","%c3%90"},
			{"Ñ","%c3%91"},
			{"Ò","%c3%92"},
			{"Ó","%c3%93"},
			{"Ô","%c3%94"},
			{"Õ","%c3%95"},
			{"Ö","%c3%96"},
			{"×","%c3%97"},
			{"Ø","%c3%98"},
			{"Ù","%c3%99"},
			{"Ú","%c3%9a"},
			{"Û","%c3%9b"},
			{"Ü","%c3%9c"},
			{"Ý","%c3%9d"},
			{"Þ","%c3%9e"},
			{"ß","%c3%9f"},
			{"à","%c3%a0"},
			{"á","%c3%a1"},
			{"â","%c3%a2"},
			{"ã","%c3%a3"},
			{"ä","%c3%a4"},
			{"å","%c3%a5"},
			{"æ","%c3%a6"},
			{"ç","%c3%a7"},
			{"è","%c3%a8"},
			{"é","%c3%a9"},
			{"ê","%c3%aa"},
			{"ë","%c3%ab"},
			{"ì","%c3%ac"},
			{"í","%c3%ad"},
			{"î","%c3%ae"},
			{"ï","%c3%af"},
			{"ð","%c3%b0"},
			{"ñ","%c3%b1"},
			{"ò","%c3%b2"},
			{"ó","%c3%b3"},
			{"ô","%c3%b4"},
			{"õ","%c3%b5"},
			{"ö","%c3%b6"},
			{"÷","%c3%b7"},
			{"ø","%c3%b8"},
			{"ù","%c3%b9"},
			{"ú","%c3%ba"},
			{"û","%c3%bb"},
			{"ü","%c3%bc"},
			{"ý","%c3%bd"},
			{"þ","%c3%be"},
			{"ÿ","%c3%bf"},
	};
	
	
	/**
	 * Copies references into a new list, so the two lists can change independently while sharing
	 * the same Link objects; a null source yields an empty list.
	 */
	public static ArrayList<Link> getCopyOf(ArrayList<Link> source){
		ArrayList<Link> dest = new ArrayList<Link>();
		if (source != null){
			for(int i = 0 ; i < source.size() ; i++){
				dest.add(source.get(i));
			}
			return dest;
		}
		else {
			return dest;
		}
	}
	public static ImageIcon getDefaultIcon() {
		return defaultIcon.getImageIcon();
	}
	
	public static void updateCombos(List<Event> allEvents, Event selectEv, JComboBox<String> field){
		/* 
		 * Fill the combobox with the event names. Index is used to keep the given event selected while list is updated
		 */
		if (allEvents == null || allEvents.size() == 0) {
			field.setModel(new DefaultComboBoxModel<String>());	// no events left to list
			return;
		}
		String [] cnEventNames = new String[allEvents.size()];
		int tmpIdx = 0;
		for (int i = 0 ; i < allEvents.size() ; i++){			
			Event event = allEvents.get(i);
			cnEventNames[i] = flatline(event.getName());
			// If several events equal selectEv, the last one is selected; if none does, index 0
			// stays selected.
			if (event.equals(selectEv))	tmpIdx = i;
		}	
	    field.setModel(new DefaultComboBoxModel<String>(cnEventNames));
		field.setSelectedIndex(tmpIdx);
	}

	/**
	 * Simple mode tests for a substring; otherwise the pattern is a regular expression that must
	 * match the whole target. Umlaut and case options change the pattern only in simple mode, so a
	 * regex must be written against the converted target. Example: pattern "Müller", target
	 * "MUELLER", simple, umlauts on, case-insensitive: both become "mueller", so the result is
	 * true.
	 */
	public static boolean patternMatch (String patternIn, String targetIn, boolean simple, boolean casesensitive, boolean umlauts) {
		boolean match = false;
		
		//standard
		String pattern = patternIn;
		String target = targetIn;
		
		//filter options
		if (umlauts) {
			if (simple) pattern = replaceUmlauts(patternIn);
			target = replaceUmlauts(targetIn);
		}
		if (!casesensitive) {
			if (simple) pattern = pattern.toLowerCase();
			target = target.toLowerCase();
		}
		
		if (simple) {
		if (target.contains(pattern)) match = true;	
		}
		
		else {
			Pattern compiledPattern = null;

			try {
				// DOTALL lets "." also match line breaks inside multi-line names.
				compiledPattern = Pattern.compile(pattern, Pattern.DOTALL);
    		} 
			catch (PatternSyntaxException exc) {
    				System.out.println("Syntax error in find pattern regular expression" + pattern);
    		}

			// An invalid regular expression is reported on the console and counts as no match.
			if (compiledPattern == null) return match;
			Matcher m = compiledPattern.matcher(target);
  		    // matches() needs the whole target to fit, so finding "b" inside "abc" takes ".*b.*".
  		    if (m.matches()) match = true;
		}

		return match;
	}
	
	/**
	 * Uppercase umlauts map to uppercase pairs, e.g. "Ä" to "AE", so a later toLowerCase still
	 * gives "ae".
	 */
	private static String replaceUmlauts(String in) {
		String result = in;
		result = result.replace("Ä", "AE");
		result = result.replace("Ö", "OE");
		result = result.replace("Ü", "UE");
		result = result.replace("ß", "ss");
		result = result.replace("ä", "ae");
		result = result.replace("ö", "oe");
		result = result.replace("ü", "ue");
		return result;
	}
	
	
	/**
	 * NFD splits an accented letter into its base letter plus a combining mark, and the mark is
	 * then removed as non-ASCII, so "é" becomes "e"; a character with no such split, such as "ß",
	 * is dropped entirely.
	 */
	public static String transFileName(String in) {
	    String result = Normalizer.normalize(in, Normalizer.Form.NFD)
	        .replaceAll("[^\\p{ASCII}]", ""); 
		return result;
	
	}
	
	
	public static String getFileWoExt(String fileName) {
		Path filePath = Paths.get(fileName);
		String fileWithoutFolder = filePath.getFileName().toString();
		// Splits on every dot and keeps the first piece, so "dir/report.v2.txt" gives "report" and
		// ".cfg" gives an empty string.
		String fileNameOnly[]= fileWithoutFolder.split("\\.");
		return fileNameOnly[0];
	}
	
	
	public static String encodeEscapes(String in) {
		/*
		 * Used to store data so newlines or quotes will not be printed or interpreted as content
		 */
		String result = in;
		// Backslashes are doubled first so that the backslashes added by the next two steps are
		// not doubled too. Example: a"b becomes a\"b.
		result = result.replace("\\", "\\\\");
		// Only the platform line separator is escaped; any other line break stays in the text.
		result = result.replace(System.lineSeparator(), "\\n");
		result = result.replace("\"", "\\\"");
		return result;
	}
	
	
	public static String decodeEscapes(String in) {
		/*
		 * Undoing whatever was used to store data so newlines or quotes will not be printed or interpreted as content 
		 */
		String result = in;
		// Escaped backslashes are held aside first, so the one before a line's "\n" or "\"" is
		// not read as part of it. U+FFFF is a noncharacter, which stored text does not hold.
		result = result.replace("\\\\", "\uFFFF");
		// Example: stored a\\n first becomes a, held-aside mark, n, and ends as a literal
		// backslash followed by n, not a line break.
		result = result.replace("\\n", System.lineSeparator());
		result = result.replace("\\\"", "\"");
		result = result.replace("\uFFFF", "\\");

		return result;
	}
	
	
	public static String flatline(String s) {
		/*
		 * String containing escaped characters (eg between name lines) are shown with their breaks replaced by spaces
		 */
		String result = s;

		// Only the two-character escaped form is replaced; real line breaks in s are left as they
		// are.
		result = result.replace("\\n", " ");

		return result;
	}
	
	
	public static String correctFilename(String nameIn) {
		/*
		 * Removing newlines, dots and other problematic signs from future file names
		 */
		String result = nameIn.replace("/", "-");

		result = result.replace(".", "_");
		result = result.replace("'", "_");
		// Same escaped line-break form as flatline turns into a space.
		result = result.replace("\\n", " ");
		return result;
	}
	
	
	public static String escapeQuotes(String in) {
		// An apostrophe becomes a backslash followed by the typographic closing quote, not by
		// another apostrophe.
		String result = in.replace("'", "\\’");
		return result;
	}
	
	
	public static Color colorFromString(String in) {
		Color newColor;
		Long colorIn;
		try {
			// Long.decode accepts "0x", "#", a leading zero for octal, or plain decimal; text it
			// cannot read gives null.
			colorIn = Long.decode(in);
		}
		catch (Exception e) {
			return null;
		}

		Long blue = colorIn & 0x000000ffL; //no shift here
		int blue2 = blue.intValue();
		Long green = colorIn & 0x0000ff00L;
		green = green >> 8;
		int green2 = green.intValue();
		Long red = colorIn & 0x00ff0000L;
		red = red >> 16;
		int red2 = red.intValue();
		Long alpha = colorIn;
		// Alpha comes from bits 24 to 31. Example: "0x80ff0000" gives alpha 128, red 255, green 0,
		// blue 0; a six-digit value leaves alpha 0, fully transparent.
		alpha = alpha >> 24;
		alpha = alpha & (0x00000000000000ffL);
		int alpha2 = alpha.intValue();
		
		newColor = new Color(red2,green2,blue2,alpha2);

		return newColor;
	}
	
	
	public static String stringFromColor(Color c) {
		// getRGB packs alpha, red, green and blue into one int, and toHexString drops leading
		// zeros, so transparent black gives "0x0"; colorFromString reads either form back.
		String hex = Integer.toHexString(c.getRGB()); 
		return "0x"+ hex;
	}
	
	
	public static Color colorToGrey(Color c) {
		// The weights add up to 1.0, so grey stays within 0 to 255; alpha is kept unchanged.
		int grey = (int)Math.round(c.getRed() * 0.3 + c.getGreen() * 0.59 + c.getBlue() * 0.11);
		return new Color (grey,grey,grey,c.getAlpha());	
	}
	
	
	public static void setGraphicsFont(Graphics2D g, Font font) {
		g.setFont(font);
	}
	
	
	public static String getHTMLstyles() {
		return styles;
	}
	
	
	public static String makeH1(String s) {
		return "<h1>"+s+"</h1>\n";
	}
	
	
	public static String makeH2(String s) {
		// The anchor name is "toc_" plus the title with all whitespace removed, e.g. "My Timeline"
		// gives "toc_MyTimeline", which makeIntLink("toc_MyTimeline", ...) can jump to.
		return "<h2>"+makeAnchor("toc_",s)+"</h2>\n";
	}
	
	
	public static String makeH3(String s) {
		return "<h3>"+s+"</h3>\n";
	}
	
	
	public static String makeH4(String s) {
		return "<br><b>"+s+"</b>\n";
	}
	
	
	public static String makeP(String s) {
		return "<p>"+s+"</p>";
	}
	
	
	public static String makePindent(String s) {
		return "<p class=\"indent\">"+s+"</p>";
	}
	
	
	public static String noSpace(String s) {
		// Removes real whitespace, including line breaks, but leaves the escaped two-character
		// line-break sequence in place.
		return  (s).replaceAll("\\s+","");
	}
	
	
	public static String makeExtLink(String url, String text) {
		return "<a href=\""+url+"\" target=\"_blank\">"+text+"</a>";
	}
	
	
	public static String makeIntLink(String url, String text) {
		return "<a href=\"#"+url+"\">"+flatline(text)+"</a>";
	}
	
	
	public static String makeAnchor(String prefix, String tlName) {
		return "<A name=\""+prefix+noSpace(tlName)+"\">"+flatline(tlName)+"</A>";
	}
	
	
	public static String makeCnAnchor(String cnAnchor, String cnName) {
		return "<A name=\""+noSpace(cnAnchor)+"\">"+flatline(cnName)+"</A>";	
	}
	
	
	public static String buildLinksHTML(ArrayList<Link> links) {
		String output = "<html>";
		if (links != null) {
			for(int i = 0 ; i < links.size() ; i++){
				// Each link goes on its own line through a trailing break; a null or empty list
				// yields just the bare html tags.
				output += "<a href=\"" + links.get(i).getURL() + "\">" + links.get(i).getText() + "</a><br>";
			}	
		}
		output +="</html>";
		return output;
	}
	
	
	public static String makeHTMLCheckbox(boolean x) {
		String result = "&#9744";
		if (x) result = "&#9745";
		return result;
	}
	
	
	/**
	 * Looks up each character in the table with a linear scan; any character not in the table,
	 * including spaces and plain ASCII, is copied unchanged.
	 */
	public static String URLpercents(String in) {
		String out = "";
		
		for (int i = 0 ;  i < in.length() ; i++) {
			String c = in.substring(i,i+1);
			for (int j = 0 ;  j < URLconversion.length ; j++) {
				if (c.equals(URLconversion[j][0])) {
					c = URLconversion[j][1];
					break;
				}
			}
			out += c;
		}
		return out;
	}


}
