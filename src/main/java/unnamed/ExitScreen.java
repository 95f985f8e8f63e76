/*
 * Yes/no screen for Language.leftMapQuestion, drawn with bitmap fonts and the highlighted option
 * in a second font. onEnter loads the fonts and the arrow sprite, and onExit drops them. paint
 * lays out the wrapped question and both options. keyPressed toggles the choice and, on confirm,
 * passes the chosen state change to the inherited manager.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ExitScreen extends BaseScreen {

    private Image font;
    private Image selectedFont;
    private Sprite arrowSprite;
    private int selected;

    public ExitScreen(GameView m) {
        super(m);
    }

    public final void onEnter(int arg) {
        font = Assets.getImage(55);
        selectedFont = Assets.getImage(56);
        if (font == null || selectedFont == null) {
            // inactive here marks missing fonts, and then paint and update do nothing.
            inactive = true;
        }
        // Every entry starts with the upper option, yesText, selected.
        selected = 0;
        arrowSprite = new Sprite(Assets.getImage(67), 11, 11);
    }

    public final void onExit(int toState) {
        font = null;
        selectedFont = null;
        arrowSprite = null;
    }

    public final void update(int input) {
        if (inactive) {
            return;
        }
    }

    public final void paint(Graphics g) {
        if (inactive) {
            return;
        }
        fillBackground(g, 0);
        String[] msg = wrapText(Language.leftMapQuestion, GameView.getInstance().getWidth() - 4);
        int ypos = GameView.getInstance().getHeight() / 4;
        for (int i = 0; i < msg.length; ++i) {
            // Centres each line assuming 6 pixels per glyph: on a 176-pixel screen, a 10-character
            // line starts at 88 - 30 = 58.
            int xpos = GameView.getInstance().getWidth() / 2 - (msg[i].length() * 6 / 2);
            drawText(msg[i], xpos, ypos, 6, font,
                    "?\u00bf!\u00a1:.,-ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789'/#\u00c1\u00c0\u00c2\u00c3\u00c4\u00c9\u00c8\u00ca\u00cb\u00cd\u00cc\u00ce\u00cf\u00d3\u00d2\u00d4\u00d5\u00d6\u00da\u00d9\u00dc\u00db\u00c7\u00d1\u00df",
                    Graphics.TOP | Graphics.LEFT, g);
            ypos += 14;
        }
        String no = Language.noText;
        String yes = Language.yesText;
        Image f;

        // The options start three quarters of the way down, yes above no, 14 pixels apart like the
        // question lines.
        ypos = GameView.getInstance().getHeight() * 3 / 4;

        f = font;
        int xpos2 = GameView.getInstance().getWidth() / 2 - (yes.length() * 6 / 2);
        if (selected == 0) {
            f = selectedFont;
        }
        drawText(yes, xpos2, ypos, 6, f,
                "?\u00bf!\u00a1:.,-ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789'/#\u00c1\u00c0\u00c2\u00c3\u00c4\u00c9\u00c8\u00ca\u00cb\u00cd\u00cc\u00ce\u00cf\u00d3\u00d2\u00d4\u00d5\u00d6\u00da\u00d9\u00dc\u00db\u00c7\u00d1\u00df",
                Graphics.TOP | Graphics.LEFT, g);
        ypos += 14;

        f = font;
        xpos2 = GameView.getInstance().getWidth() / 2 - (no.length() * 6 / 2);
        if (selected == 1) {
            f = selectedFont;
        }
        drawText(no, xpos2, ypos, 6, f,
                "?\u00bf!\u00a1:.,-ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789'/#\u00c1\u00c0\u00c2\u00c3\u00c4\u00c9\u00c8\u00ca\u00cb\u00cd\u00cc\u00ce\u00cf\u00d3\u00d2\u00d4\u00d5\u00d6\u00da\u00d9\u00dc\u00db\u00c7\u00d1\u00df",
                Graphics.TOP | Graphics.LEFT, g);

        if (arrowSprite != null) {
            // Frame 5 of the 11x11 arrow sheet is drawn with its top-left 15 pixels in from the
            // bottom-right corner, because the reference pixel keeps the Sprite default of (0, 0).
            arrowSprite.setFrame(5);
            arrowSprite.setRefPixelPosition(GameView.getInstance().getWidth() - 15, GameView.getInstance().getHeight() - 15);
            arrowSprite.paint(g);
        }
    }

    public final void keyPressed(int keyCode, int gameAction) {
        // The game action is recomputed from keyCode, and the gameAction argument goes unused.
        int ga = GameView.getInstance().getGameAction(keyCode);

        // With only two options, up and down both just flip the selection.
        if (ga == Canvas.DOWN || ga == Canvas.UP) {
            if (selected == 0) {
                selected = 1;
            } else {
                selected = 0;
            }
            return;
        }
        // Only FIRE or the raw key code -22 confirms; any other key is ignored.
        if (ga != Canvas.FIRE && keyCode != -22) {
            return;
        }
        // Selection 1, the lower option, requests state 1 with 1026 and then stops the music; a
        // failure in either is printed and swallowed. Selection 0 requests state 1 with 1027.
        if (selected == 1) {
            try {
                manager.changeState(1, 1026);
                MidiPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            manager.changeState(1, 1027);
        }
    }
    /**
     * Resets the clip to the whole screen first; a negative colour keeps that clip change but
     * skips the fill.
     */
    private void fillBackground(Graphics g, int c) {
        g.setClip(0, 0, GameView.getInstance().getWidth(), GameView.getInstance().getHeight());
        if (c >= 0) {
            g.setColor(c);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        }

    }

}
