package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Scrolling text: the help (mode 0) or the credits (mode 1). UP and DOWN scroll one line, FIRE or
 * -21 goes back to the screen it was opened from.
 */
public final class ScrollState extends BaseScreen {

    private int mode;
    private String[] lines;
    private int topLine;
    private Sprite arrowSprite;

    public ScrollState(GameView game, int mode) {
        super(game);
        this.mode = mode;
    }

    public void onEnter(int param) {
        String[] texts = mode == 0 ? Language.loadHelp() : Language.loadAbout();
        Vector wrapped = new Vector();

        for (int i = 0; i < texts.length; i++) {
            // Leaves a 10-pixel margin on each side, matching the text x of 10.
            String[] text = BaseScreen.wrapText(texts[i], manager.getWidth() - 20);
            for (int j = 0; j < text.length; j++) {
                wrapped.addElement(text[j]);
            }
            // An empty line between two texts
            wrapped.addElement("");
        }

        lines = new String[wrapped.size()];
        wrapped.copyInto(lines);
        // Each opening starts again at the first line.
        topLine = 0;

        // The arrow image is cut into 11 by 11 frames.
        arrowSprite = new Sprite(Assets.getImage(67), 11, 11);
    }

    public void onExit(int state) {
        // With lines null, paint draws only the black background and keyPressed ignores keys until
        // the next onEnter.
        lines = null;
        arrowSprite = null;
    }

    /**
     * Scrolling happens only on key presses, so there is nothing to do each frame.
     */
    public void update(int input) {
    }

    public void paint(Graphics g) {
        int w = manager.getWidth();
        int h = manager.getHeight();

        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);

        if (lines != null) {
            Image font = Assets.getImage(55);
            int textY = 10;

            // Lines are 11 pixels apart, down to the arrows at the bottom
            for (int i = topLine; i < lines.length && textY < h - 30; i++) {
                BaseScreen.drawText(lines[i], 10, textY, 6, font,
                        "?\u00bf!\u00a1:.,-ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789'/#\u00c1\u00c0\u00c2\u00c3\u00c4\u00c9\u00c8\u00ca\u00cb\u00cd\u00cc\u00ce\u00cf\u00d3\u00d2\u00d4\u00d5\u00d6\u00da\u00d9\u00dc\u00db\u00c7\u00d1\u00df",
                        Graphics.TOP | Graphics.LEFT, g);
                textY += 11;
            }

            // Frame 4 is drawn 15 pixels above the bottom, inside the 30 pixels the text loop
            // leaves free.
            arrowSprite.setFrame(4);
            arrowSprite.setRefPixelPosition(4, h - 15);
            arrowSprite.paint(g);
        }
    }

    public void keyPressed(int keyCode, int gameAction) {
        // Keys arriving before onEnter has read the text are ignored.
        if (lines != null) {
            if (Canvas.UP == gameAction && topLine > 0) {
                topLine--;
            } else if (Canvas.DOWN == gameAction && topLine < lines.length - 1) {
                topLine++;
            } else if (Canvas.FIRE == gameAction || -21 == keyCode) {
                manager.restartState();
            }
        }
    }

}
