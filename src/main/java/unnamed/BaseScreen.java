package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The base class for all screens in the game.<br>
 */
public abstract class BaseScreen
{
	public GameView manager;
	public boolean active;
	
	public BaseScreen(GameView gview) { manager = gview; }
	public abstract void onEnter(int fromState);
	public abstract void onExit(int toState);		
	public abstract void keyPressed(int key);
	public abstract void paint(Graphics g);
	public abstract void pointerPressed(int x, int y);
	
	/* ----------------- std text -------------------------------------- */
	
	public static final void drawText(String text, int x, int y, int fontWidth, Image image, String arrangement, int anchor, Graphics g)
	{
		//save time assuming all needed chars are capitals
		text = text.toUpperCase();
		
		// Each glyph in the image is fontWidth - 1 pixels wide; the extra pixel is the gap between
		// characters. Example: width 6 takes 5 px cells at 0, 5, 10.
		int src = fontWidth - 1; //every character has 1px space
		
		int temp = 0,
		    offset = x;
		int increment = src + 1;
		
		for(int i = 0; i < text.length(); i++) {
			temp = i;
			
			increment = src + 1;
			
			//invert direction if requested
			if(anchor == (Graphics.RIGHT | Graphics.TOP)) {
				temp = text.length() - 1 - i;
				increment = -increment;
			}
			
			char test = text.charAt(temp);
			
			temp = arrangement.indexOf(test);
			
			//if found
			if(temp != -1) {			
				g.drawRegion(
					image, 
					temp * src, 
					0,
					src, 
					image.getHeight(), 
					0, 
					offset, 
					y, 
					anchor
				);
			}
			offset += increment;
		}
	}

	/**
	 * Splits at single spaces and fills lines up to width pixels at 6 px per character, counting a
	 * trailing space per word; a line ending in "\n " is never extended. A word wider than width
	 * still gets a line of its own.
	 */
	public static final String[] wrapText(String text, int width)
	{
		if(text.length() == 0) {
			return new String[] {""};
		}
		
		
		Vector list = new Vector();
		
		int lineWidth  = 0,
		    lineOffset = 0;
		
		//tokenize
		for(int i = 0, next = 0; i < text.length() && next != -1; i = next+1) {
			
			next = text.indexOf(' ', i);
			
			if(next != -1) {
				list.addElement(text.substring(i, next));
			} else {
				list.addElement(text.substring(i, text.length()));
			}
		}
		
		String[] lines = new String[list.size()];
		String   temp  = null;
		int      width2;
		
		for(int i = 0; i < list.size(); i++) {
			if(lines[lineOffset] == null) {
				lines[lineOffset] = "";
			}
			
			temp = (String)list.elementAt(i);
			
			width2 = lineWidth + textWidth(temp) + textWidth(" ");
			
			if(width2 <= width && ! lines[lineOffset].endsWith("\n ")) {
				lineWidth = width2;
				lines[lineOffset] += temp + " ";
			} else {
				// Avoids leaving an empty line when the first word is already too wide.
				if(!lines[lineOffset].equals("")) {
					lineOffset++;
				}
				
				lineWidth = textWidth(temp) + textWidth(" ");

				lines[lineOffset] = temp + " ";
			}
		}
		
		String[] max = new String[lineOffset+1];
		System.arraycopy(lines, 0, max, 0, lineOffset+1);
		return max;
	}

	
	public static final int textWidth(String text) { return text == null ? 0 : text.length() * 6; }
}
