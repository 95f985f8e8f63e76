/*
 * Base for game screens: each keeps its GameView and an inactive flag, and subclasses supply the
 * enter, exit, update, paint and key hooks. Static helpers draw text from a one-row bitmap font
 * strip, where a character's position in an arrangement string picks its glyph, and wrap text by a
 * fixed 6 px per character.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The base class for all screens in the game.<br>
 */
public abstract class BaseScreen
{
	public GameView manager;
	public boolean inactive;
	
	public BaseScreen(GameView gview) { manager = gview; }
	public abstract void onEnter(int arg);
	public abstract void onExit(int toState);		
	public abstract void update(int input);
	public abstract void paint(Graphics g);
	public abstract void keyPressed(int keyCode, int gameAction);
	
	/* ----------------- std text -------------------------------------- */
	
	public static final void drawText(String text, int x, int y, int fontWidth, Image image, String arrangement, int anchor, Graphics g)
	{
		//save time assuming all needed chars are capitals
		text = text.toUpperCase();
		
		// Glyphs are fontWidth - 1 px wide in the strip but the pen moves a full fontWidth; with
		// 6, each glyph is 5 px and characters are 6 px apart.
		int glyphWidth = fontWidth - 1; //every character has 1px space
		
		int index = 0,
		    offset = x;
		int increment = glyphWidth + 1;
		
		for(int i = 0; i < text.length(); i++) {
			index = i;
			
			increment = glyphWidth + 1;
			
			//invert direction if requested
			if(anchor == (Graphics.RIGHT | Graphics.TOP)) {
				// Drawing then runs from the last character leftwards, so x marks the right edge
				// of the text.
				index = text.length() - 1 - i;
				increment = -increment;
			}
			
			index = arrangement.indexOf(text.charAt(index));
			
			//if found
			if(index != -1) {			
				g.drawRegion(
					image, 
					index * glyphWidth, 
					0,
					glyphWidth, 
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

	public static final String[] wrapText(String text, int width)
	{
		if(text.length() == 0) {
			return new String[] {""};
		}
		
		
		Vector words = new Vector();
		
		int lineWidth  = 0,
		    lineOffset = 0;
		
		//tokenize
		for(int i = 0, next = 0; i < text.length() && next != -1; i = next+1) {
			
			next = text.indexOf(' ', i);
			
			if(next != -1) {
				words.addElement(text.substring(i, next));
			} else {
				words.addElement(text.substring(i, text.length()));
			}
		}
		
		String[] lines = new String[words.size()];
		String   word  = null;
		int      newWidth;
		
		for(int i = 0; i < words.size(); i++) {
			if(lines[lineOffset] == null) {
				lines[lineOffset] = "";
			}
			
			word = (String)words.elementAt(i);
			
			// Each word is counted with a trailing space: at width 60, "HELLO" gives 36, then
			// "WORLD" would make 72, so it starts a new line.
			newWidth = lineWidth + textWidth(word) + textWidth(" ");
			
			if(newWidth <= width && ! lines[lineOffset].endsWith("\n ")) {
				lineWidth = newWidth;
				lines[lineOffset] += word + " ";
			} else {
				if(!lines[lineOffset].equals("")) {
					lineOffset++;
				}
				
				lineWidth = textWidth(word) + textWidth(" ");

				lines[lineOffset] = word + " ";
			}
		}
		
		String[] result = new String[lineOffset+1];
		System.arraycopy(lines, 0, result, 0, lineOffset+1);
		return result;
	}

	
	public static final int textWidth(String text) { return text == null ? 0 : text.length() * 6; }
}
