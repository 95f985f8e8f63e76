/*
 * Shows a level's instructions as a dialogue between two portraits, one at the upper right and one
 * at the lower left. onEnter turns each string from Language.loadInstructions into a page of
 * wrapped lines and picks the portrait frames for the level. paint draws up to six lines of the
 * current page next to the active portrait. keyPressed moves through the text six lines at a time
 * and swaps the active side at each new page. When the pages run out, or on key code -21, the
 * screen changes to a state that depends on the param onEnter received.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class HelpScreen2 extends BaseScreen {

    /**
     * Level whose instructions are shown; a param of -1 still loads level 1's text but leaves
     * hasLevelId false.
     */
    private int levelId;
    private boolean hasLevelId;
    /**
     * One array of wrapped lines per instruction string; pageIndex picks the page and lineIndex
     * its first visible line, which keyPressed only ever sets to 0 or raises by 6.
     */
    private String[][] pages;
    private int pageIndex;
    private int lineIndex;
    /**
     * Which portrait is the active speaker; it starts on the left and flips at every page change.
     */
    private boolean onRightSide;
    private Sprite faceSprite;
    /**
     * faceSprite frames for the lower-left (leftFrame) and upper-right (rightFrame) portraits,
     * chosen per level in onEnter.
     */
    private int leftFrame;
    private int rightFrame;
    private Sprite arrowSprite;
    private boolean ready;

    public HelpScreen2(GameView game) {
        super(game);
    }

    @Override
    public void onEnter(int param) {
        ready = false;
        faceSprite = new Sprite(Assets.loadImage(68), 30, 40);
        arrowSprite = new Sprite(Assets.getImage(67), 11, 11);

        // A param of -1 means no level was given, so leaving the screen goes to state 0 rather
        // than back to a level.
        if (param == -1) {
            levelId = 1;
            hasLevelId = false;
        } else {
            levelId = param;
            hasLevelId = true;
        }

        String[] lines = Language.loadInstructions(levelId);

        // Each instruction string becomes its own page, wrapped by BaseScreen.wrapText with a
        // width argument of 146.
        pages = new String[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            pages[i] = BaseScreen.wrapText(lines[i], 146);
        }

        // Levels 1-3 use frames 1 and 0, level 9 uses 0 and 4, and every other level uses 0 and 1.
        if (levelId <= 3) {
            leftFrame = 1;
            rightFrame = 0;
        } else if (levelId == 9) {
            leftFrame = 0;
            rightFrame = 4;
        } else {
            leftFrame = 0;
            rightFrame = 1;
        }

        pageIndex = 0;
        lineIndex = 0;
        onRightSide = false;

        // Set last so keyPressed ignores input until the pages and sprites exist.
        ready = true;
    }

    /**
     * Drops the sprites and pages so their images can be reclaimed, then calls System.gc five
     * times.
     */
    @Override
    public void onExit(int state) {
        faceSprite = null;
        arrowSprite = null;
        pages = null;
        for (int i = 0; i < 5; i++) {
            System.gc();
        }
    }

    /**
     * Nothing is animated; the screen changes only in keyPressed.
     */
    public void update(int input) {
    }

    public void paint(Graphics g) {
        int w = manager.getWidth();
        int h = manager.getHeight();

        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);

        // faceSprite is null before onEnter and after onExit, and paint then draws only the black
        // background.
        if (faceSprite != null) {
            g.setColor(0xFFFFFF);
            faceSprite.setRefPixelPosition(w - 45, 5);
            faceSprite.setFrame(rightFrame);
            faceSprite.paint(g);
            faceSprite.setRefPixelPosition(15, h - 60);
            faceSprite.setFrame(leftFrame);
            faceSprite.paint(g);

            // Red outline around the active 30x40 portrait, plus two lines forming a corner
            // bracket next to it.
            g.setColor(0xFF0000);
            if (onRightSide) {
                g.drawRect(w - 45, 5, 29, 39);
                g.drawLine(w - 48, 18, w - 48, 48);
                g.drawLine(w - 48, 48, w - 18, 48);
            } else {
                g.drawRect(15, h - 60, 29, 39);
                g.drawLine(18, h - 63, 47, h - 63);
                g.drawLine(47, h - 63, 47, h - 63 + 20);
            }

            // The white divider runs from x 15 to w - 15; it sits at y 55 under the upper
            // portrait, or at 55 + lowerLineOffset (h - 70) above the lower one.
            int lineLength = w - 30;
            int lowerLineOffset = h - 125;

            g.setColor(0xffffff);
            int lineEndX;
            // The divider has a 10-pixel gap with a V-shaped notch; on the right side it sits at w
            // - 68 and points up, on the left it sits at x 57 and points down.
            if (onRightSide) {
                lineEndX = w - 68;
                g.drawLine(15, 55, lineEndX, 55);
                g.drawLine(lineEndX + 10, 55, 15 + lineLength, 55);
                g.drawLine(lineEndX, 55, lineEndX + 12, 55 - 12);
                g.drawLine(lineEndX + 10, 55, lineEndX + 12, 55 - 12);
            } else {
                lineEndX = 0;
                g.drawLine(15, 55 + lowerLineOffset, 57, 55 + lowerLineOffset);
                g.drawLine(57 + 10, 55 + lowerLineOffset, 15 + lineLength, 55 + lowerLineOffset);
                g.drawLine(57, 55 + lowerLineOffset, 57 - 2, 55 + lowerLineOffset + 12);
                g.drawLine(57 + 10, 55 + lowerLineOffset, 57 - 2, 55 + lowerLineOffset + 12);
            }

            // Right-side text starts at y 57, just under the divider at 55; the left side replaces
            // textY below.
            int textX = 15;
            int textY = 57;
            Image font = Assets.getImage(55);
            // After the last page keyPressed has already set pageIndex to pages.length, so no text
            // is drawn.
            if (pageIndex < pages.length) {
                int maxLines = 6;
                int last = lineIndex + maxLines;
                if (last > pages[pageIndex].length) {
                    last = pages[pageIndex].length;
                }

                // For example, with h 208 the divider is at y 138, so six lines start at 138 - 66
                // - 3 = 69.
                if (!onRightSide) {
                    // On the left side the block is bottom-aligned so its last line sits just
                    // above the line at 55 + lowerLineOffset, 11 pixels per line.
                    textY = 55 + lowerLineOffset - (last - lineIndex) * 11 - 3;
                }

                for (int i = lineIndex; i < last; i++) {
                    BaseScreen.drawText(pages[pageIndex][i], textX, textY, 6, font,
                            "?\u00bf!\u00a1:.,-ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789'/#\u00c1\u00c0\u00c2\u00c3\u00c4\u00c9\u00c8\u00ca\u00cb\u00cd\u00cc\u00ce\u00cf\u00d3\u00d2\u00d4\u00d5\u00d6\u00da\u00d9\u00dc\u00db\u00c7\u00d1\u00df",
                            Graphics.TOP | Graphics.LEFT, g);
                    textY += 11;
                }
            }

            // Frame 3 is drawn at the bottom right and frame 2 at the bottom left.
            arrowSprite.setFrame(3);
            arrowSprite.setRefPixelPosition(w - 15, h - 15);
            arrowSprite.paint(g);

            arrowSprite.setFrame(2);
            arrowSprite.setRefPixelPosition(4, h - 15);
            arrowSprite.paint(g);

        }
    }

    public void keyPressed(int keyCode, int gameAction) {
        if (ready) {
            boolean goBack = false;

            if (Canvas.FIRE == gameAction || -22 == keyCode) {
                lineIndex += 6;
                if (lineIndex >= pages[pageIndex].length) {
                    pageIndex++;
                    lineIndex = 0;
                    onRightSide = !onRightSide;
                    if (pageIndex == pages.length) {
                        goBack = true;
                    }
                }
            } else if (-21 == keyCode) {
                goBack = true;
            }

            // With a level given, level 10 goes to state 12 with param 1 and any other level goes
            // to state 1 with its levelId; without one, it goes to state 0 with -1.
            if (goBack) {
                if (hasLevelId) {
                    if (levelId == 10) {
                        manager.changeState(12, 1);
                    } else {
                        manager.changeState(1, levelId);
                    }
                } else {
                    manager.changeState(0, -1);
                }
            }
        }
    }

}
