/*
 * Shows a framed box near the bottom of the screen with up to three rows of a circular list, the
 * selected item in the middle. mode picks the items, the backdrop and a corner icon; onEnter
 * builds items and sprites and places the box, and onExit drops them. scroll either moves the
 * selection at once or starts an animation that update advances 7 px per call over one 14 px row
 * before it commits the new selection, and keys are passed on only while none runs.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CarouselMenu extends BaseScreen
{
	/**
	 * 0 lists story and quick game, 1 resume and restart, 2 music, vibration, difficulty and
	 * erase, 3 only music and vibration; modes 1 and 3 paint the state 1 screen behind the box, 0
	 * and 2 a loaded image.
	 */
	public int mode;
	/**
	 * Only mode 1 resets this on entry; other modes keep the last value across onEnter calls.
	 */
	public int selectedIndex;
	public String[] items;
		
	private Image normalImage,
	              selectedImage;
	
	private Sprite arrowSprite;
	private Sprite cornerSprite;
	private Image backgroundImage;
	
	private PointerHandler inputHandler;
	private int scrollDirection;  //1=up, otherwise down
	private boolean scrolling;
	private int scrollY;
	private int menuX;
	private int menuY;
	
	public CarouselMenu(GameView manager, int mode)
	{
		super(manager);

		this.mode = mode;

		// initialize resources
		inputHandler = new PointerHandler(this, manager);
	}

	//================= Override =======================================
	public final void onEnter(int arg)
	{
		refresh();
		loadSprites();
		
		super.inactive = false;

     		menuX = (GameView.getInstance().getWidth() - 171) / 2;
		// Leaves a 48 px box, a 3 px gap and a 25 px bar at the bottom: at height 320, menuY is
		// 244 and the bar spans 295 to 320.
		menuY = GameView.getInstance().getHeight() - 48 - 25 - 3;
		scrollY = menuY + 3;
		scrolling = false;

	}
	
	public final void onExit(int toState)
	{
		releaseResources();	
		super.inactive = true;

	}
		
	/**
	 * Each update advances a running scroll animation by 7 px; nothing happens unless scroll
	 * has started one.
	 */
	public final void update(int input)
	{
		if(!scrolling) {
			return;
		}
		
		if(scrollDirection == 1) {
			// 14 px above the rest position: from menuY + 3 it takes two 7 px steps to reach menuY
			// - 11, and the third call commits.
			int scrollFinishY = menuY - 11;
			
			if(scrollY == scrollFinishY) {
				scrolling = false;
				// Rows moving up bring the next item to the middle, so the index grows and wraps
				// from the last item to 0.
				selectedIndex = selectedIndex != items.length - 1
					? ++selectedIndex
					: 0;
					
				scrollY = menuY + 3;
			
			} else {
				scrollY-=7;
				if(scrollY < scrollFinishY) {
					scrollY = scrollFinishY;
				}
			}
			
		} else {
			// Same 14 px distance downward; here the previous item becomes selected, wrapping 0 to
			// the last index.
			int scrollFinishY = menuY + 3 + 11 + 3;
			
			if(scrollY == scrollFinishY) {
				scrolling = false;
				selectedIndex = selectedIndex != 0
					? --selectedIndex 
					: items.length - 1;
					
				scrollY = menuY + 3;
			
			} else {
				scrollY+=7;
				if(scrollY > scrollFinishY) {
					scrollY = scrollFinishY;
				}
			}
		}
	}
		
	public final void paint(Graphics g)
	{
		if(super.inactive) { return; }
		
		fillBackground(g, 0x3C3C3C); //clear to a dark grey
		
		//paint game or menu background behind the box
		if(mode == 1 || mode == 3) {
			GameView.getInstance().getState(1).paint(g);

		} else if(mode == 0 || mode == 2) {
			g.drawImage(
				backgroundImage, 
				manager.getWidth() / 2, 
				manager.getHeight() / 2, 
				Graphics.HCENTER|Graphics.VCENTER
			);
		}
		
		//paint background box
		g.setColor(0x530200);
		g.fillRect(menuX, menuY, 171, 48);
		g.fillRect(0, menuY + 48 + 3, GameView.getInstance().getWidth(), 25);
		
		//paint border
		g.setColor(0xB92828);
		g.drawRect(menuX - 2, menuY - 2, 175, 52);
		g.setColor(0x811C1C);
		g.drawRect(menuX - 1, menuY - 1, 173, 50);
		g.setColor(0x340201);
		g.drawRect(menuX, menuY, 171, 48);
		
		//draw text
		g.setClip(menuX, menuY, 171, 48);
		// The clip set just before cuts rows that scroll partly outside the box; it is reset to
		// the full screen afterwards so the corners can draw anywhere.
		paintItems(g);
		g.setClip(0, 0, GameView.getInstance().getWidth(), GameView.getInstance().getHeight());

		//paint corners
		paintCorners(g);
	}

	public final void keyPressed(int keyCode, int gameAction)
	{
		if(!scrolling) {
			inputHandler.handleKey(keyCode, gameAction);
		}
	}
	
	//=========== End Override ==========================================
	
	private void fillBackground(Graphics g, int color)
	{
		g.setClip(0, 0, manager.getWidth(), manager.getHeight());
		
		if(color >= 0) {
			g.setColor(color);
			g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
		}
	}

	//free up resources to save memory
	private void releaseResources()
	{
		// Sprites set to null are rebuilt by loadSprites on the next onEnter; paint is skipped
		// meanwhile because onExit sets inactive.
		items = null;

		//free during ingame
		cornerSprite = null;
		arrowSprite = null;

		normalImage = null;
		selectedImage = null;	
		backgroundImage = null;

		//finally free everything
		Assets.releaseImages();
	}	
	
 	private void paintCorners(Graphics g)
	{
		int screenWidth = manager.getWidth();
		int screenHeight = manager.getHeight();
		
		if(cornerSprite != null) {					
			// The bottom-right corner frame is always drawn; the bottom-left one only in modes 2
			// and 3.
			cornerSprite.setFrame(5);
			cornerSprite.setRefPixelPosition(screenWidth - 15, screenHeight - 15);
			cornerSprite.paint(g);
	
			if(mode == 2 || mode == 3) {
				cornerSprite.setFrame(4);
				cornerSprite.setRefPixelPosition(4, screenHeight - 15);
				cornerSprite.paint(g);
			}					
		} 
	}

	/**
	 * Collects the rows to show: with three or more items, the previous, selected and next, e.g. 5
	 * items with selection 0 give items 4, 0, 1; with fewer, every item from index 0.
	 */
	private void paintItems(Graphics g)
	{
		Vector visibleItems = null;
		
		int x = GameView.getInstance().getWidth() / 2;
		int y = scrollY;
		int yOffset = 0;
		
		int start = 0,
		    end   = 0;

		visibleItems  = new Vector();
		if(items.length < 3) {
			start = 0;
			end = items.length - 1;
		} else {
			end = selectedIndex == items.length - 1 ? 0 : selectedIndex + 1;
			start = selectedIndex == 0 ? items.length - 1 : selectedIndex - 1; 
		}

		
		for(int i = start; ;) {
			visibleItems.addElement(items[i]);
			
			if(i == end) {
				break;
			}
			
			//get next
			i++;
			if(i == items.length) {
				i = 0;
			}
			
		}
		
		//compensation for offset y
		if(items.length < 3) {
			// Centres fewer rows in the 42 px of three 14 px rows: 2 items shift down 7 px, 1 item
			// 14 px.
			y += (42 - (items.length * 14)) / 2;
		}
		
		//print visible items
		
		if(!scrolling) {
			//print without scrolling
			for(int i = 0; i < visibleItems.size(); i++)
			{
				// Each row is centred on the screen at 6 px per character; the row whose string is
				// the same object as items[selectedIndex] uses the selected font image.
				drawText(
					(String)visibleItems.elementAt(i), 
					x - ((String)visibleItems.elementAt(i)).length() * 6 / 2,
					y + yOffset, 
					6, 
					items[selectedIndex] == visibleItems.elementAt(i)
						? selectedImage
						: normalImage,
					"?\u00bf!\u00a1:.,-ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789'/#\u00c1\u00c0\u00c2\u00c3\u00c4\u00c9\u00c8\u00ca\u00cb\u00cd\u00cc\u00ce\u00cf\u00d3\u00d2\u00d4\u00d5\u00d6\u00da\u00d9\u00dc\u00db\u00c7\u00d1\u00df",
					Graphics.TOP | Graphics.LEFT,
					g
				);
				
				yOffset += 14;
			}

		} else {
			// set next element orientation
			if(scrollDirection == 1) {
				//print and scroll y-up
				
				//add the first invisible item in scroll direction (down)
				int scrollLastIndex = end == items.length - 1 ? 0 : end + 1;
				// An up scroll adds the item after end as a fourth row, which enters from below
				// the clip.
				visibleItems.addElement(items[scrollLastIndex]);
			
			} else {
				//print and scroll y-down
				
				int scrollFirstIndex = 
					start == 0 ? items.length - 1 : start - 1;
					
				// A down scroll puts the item before start on top; moving y up 14 px keeps the
				// other rows where they were, so the new one enters from above.
				visibleItems.insertElementAt(items[scrollFirstIndex], 0);
					
				//compensate for the insertion of the first item
				y -= 14;
			}

			for(int i = 0; i < visibleItems.size(); i++)
			{
				drawText(
					(String)visibleItems.elementAt(i), 
					x - ((String)visibleItems.elementAt(i)).length() * 6 / 2,
					y + yOffset, 
					6, 
					normalImage,
					"?\u00bf!\u00a1:.,-ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789'/#\u00c1\u00c0\u00c2\u00c3\u00c4\u00c9\u00c8\u00ca\u00cb\u00cd\u00cc\u00ce\u00cf\u00d3\u00d2\u00d4\u00d5\u00d6\u00da\u00d9\u00dc\u00db\u00c7\u00d1\u00df",
					Graphics.TOP | Graphics.LEFT,
					g
				);
				
				yOffset += 14;
			}
			
		}


		
		//two arrows + scroll
		arrowSprite.setTransform(Sprite.TRANS_ROT90);
		// Both arrows' reference points sit 5 px in from the box's right edge, one at the top and
		// one at the bottom; frames 0 and 1 show while scrolling, 2 and 3 otherwise.
		if(scrolling) {
			arrowSprite.setFrame(0);
		} else {
			arrowSprite.setFrame(2);
		}
		arrowSprite.setRefPixelPosition(
			menuX + 171 - 5, 
			menuY + 2
		);
		arrowSprite.paint(g);

		//down scroll arrow image
		if(scrolling) {
			arrowSprite.setFrame(1);
		} else {
			arrowSprite.setFrame(3);
		}
		arrowSprite.setRefPixelPosition(
			menuX + 171 - 5, 
			menuY + 48 - 6
		);
		arrowSprite.paint(g);		
	}
	
    /**
     * With fewer than 3 items the selection jumps at once and wraps; otherwise only the direction
     * is stored and update moves the rows and then the selection.
     */
    public final void scroll(int step)
	{
		if(items.length < 3) {
			scrolling = false;
			selectedIndex += step;
			
			int max = items.length; 
			
			// Wraps any step into 0 to length - 1: with 2 items, index 1 and step 1 give 2, then
			// 0.
			while(selectedIndex < 0) {
				selectedIndex += max;
			}
			
			while(selectedIndex >= max) {
				selectedIndex -= max;
			}
			
		} else {
			scrolling = true;
			
			if(step > 0) {
				scrollDirection = 1;
				return;
			}
			// Any step of 0 or less stores 6, which update treats as down since it only tests for
			// 1.
			scrollDirection = 6;
		}
	}
	
	private void loadItems()
	{
		// Settings rows embed the current GameSave values, so refresh must run again after a
		// setting changes to update their text; a mode outside 0 to 3 leaves items as they were.
		switch(mode) {
		case 0:
			items = new String[] {
				Language.storyGameText,
				Language.quickGameText,
				Language.instructionsText, 
				Language.optionsText,
				Language.helpText,
				Language.creditsText,
				Language.quitText
			};
			break;

		case 1:
			items = new String[] {
				Language.resumeText,
				Language.restartText,
				Language.optionsText,
				Language.helpText,
				Language.quitText
			};
			selectedIndex = 0;
			break;

		case 2:
			items = new String[] {
				Language.musicText+ ": " + getSoundLabel(),
				Language.vibrationText+ ": " + getVibrationLabel(),
				Language.difficultyText + ": " + getDifficultyLabel(),
				Language.eraseDataText
			};
			break;

		case 3:
			items = new String[] {
				Language.musicText+ ": " + getSoundLabel(),
				Language.vibrationText+ ": " +getVibrationLabel()
			};

			break;
		}
	}

	public final void refresh()
	{
		loadItems();
	}
	
    private void loadSprites()
	{
		if(arrowSprite == null) {	
			arrowSprite = new Sprite(Assets.loadImage(65), 5, 7);
		}
		
		if(cornerSprite == null) {
			cornerSprite = new Sprite(Assets.loadImage(67), 11, 11);
		}
		
		normalImage  = Assets.loadImage(55);
		selectedImage= Assets.loadImage(56);
	
		
		if(mode == 0 || mode == 2) {
			backgroundImage = Assets.loadImageUncached(70);
		}
	}
	
	private String getDifficultyLabel()
	{
		String label = null;
		
		switch(GameSave.getInstance().difficulty) {
		
		case 0:
			label = Language.easyText;
			break;
			
		case 1:
			label = Language.normalText;
			break;
			
		case 2:
			label = Language.hardText;
			break;
			
		// Reading the label repairs the save: an unknown difficulty is stored as 1 and shown as
		// normal.
		default:
			//handle bad values
			GameSave.getInstance().setDifficulty(1);
			label = Language.normalText;
			break;
		}
		
		return label;
	}
	
	private String getSoundLabel()
	{
		String text;
		
		if(GameSave.getInstance().musicOn) {
			text = Language.enabledText;
		} else {
			text = Language.disabledText;
		}
		
		return text;
	}

	private String getVibrationLabel()
	{
		String text;
		
		if(GameSave.getInstance().vibrationOn) {
			text = Language.enabledText;
		} else {
			text = Language.disabledText;
		}	
		return text;
	}
}
