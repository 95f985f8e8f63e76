/*
 * Shows a result panel or a title image, each with a blinking prompt, and any key changes to state
 * 0. onEnter calls MidiPlayer.play(3, true) and loads the images for the chosen mode. update
 * counts frames to drive the blink, paint draws according to mode, and onExit drops the mode
 * images and calls Assets.releaseImages.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Screen with two modes chosen by the entry argument: 1 shows the result panel, rank icon and
 * best score, anything else shows a title image on white.
 */
public final class ResultScreen extends BaseScreen {

    private int bgColor;
    private int frameCounter = 0;
    private Image font;
    private Image fontBlink;
    private String[] lines;
    private StringBuffer scoreBuffer;
    private Image titleImage;
    private Image panelImage;
    private Sprite icon;
    private Image iconBadge;
    private int mode;
    private boolean blinkOn;

    public ResultScreen(GameView m) {
        super(m);
        // The fonts come from getImage once per instance, while the mode images use loadImage on
        // each entry.
        font = Assets.getImage(55);
        fontBlink = Assets.getImage(56);
        blinkOn = true;
        lines = null;
    }

    public final void onEnter(int arg) {
        MidiPlayer.play(3, true);
        // Only argument 1 loads the panel, lines and score buffer that paint relies on in the
        // panel mode.
        if (arg == 1) {
            bgColor = 0;
            panelImage = Assets.loadImage(71);
            // Wrapped to the full screen width, unlike the yes/no screens, which use width - 4.
            lines = wrapText(Language.endingText, manager.getWidth());
            scoreBuffer = new StringBuffer();

            Image iconSet = Assets.loadImage(72);
            int rank = Level.getOverallRank();
            // A negative rank leaves icon null, and paint then skips both the icon and the badge.
            if (rank >= 0) {
                // The rank picks one 30x32 cell, and the reference pixel (0, 32) is that cell's
                // bottom-left corner.
                icon = new Sprite(iconSet, 30, 32);
                icon.setFrame(rank);
                icon.defineReferencePixel(0, 32);
                iconBadge = Assets.loadImage(73);
            } else {
                icon = null;
            }
        } else {
            // 16777215 is 0xFFFFFF, so the title mode fills with white and the panel mode with
            // black.
            bgColor = 16777215;
            titleImage = Assets.loadImage(70);
        }
        // Stored last; paint treats any argument other than 1 as the title mode, as loaded here.
        mode = arg;
    }

    public final void onExit(int toState) {
        // Only the mode resources are dropped; the fonts set in the constructor stay for the next
        // entry.
        titleImage = null;
        panelImage = null;
        icon = null;
        iconBadge = null;
        lines = null;
        scoreBuffer = null;
        //Libero los recursos de la memoria
        Assets.releaseImages();
    }

    public final void update(int input) {
        // frameCounter is never reset, so the blink phase carries over from one entry to the next.
        ++frameCounter;
        // The blink font toggles on every fifth frame.
        if (frameCounter % 5 == 0) {
            blinkOn = !blinkOn;
        }
    }

    public final void paint(Graphics g) {
        fillBackground(g, bgColor);
        // Only the prompt uses the blinking choice; the ending lines and the score always use the
        // plain font.
        Image f = blinkOn ? fontBlink : font;
        if (mode != 1) {
            g.drawImage(titleImage, manager.getWidth() / 2, manager.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            drawText(Language.pressAnyKeyText, manager.getWidth() / 2 - (Language.pressAnyKeyText.length() * 6 / 2), manager.getHeight() - 30, 6, f,
                    "?\u00bf!\u00a1:.,-ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789'/#\u00c1\u00c0\u00c2\u00c3\u00c4\u00c9\u00c8\u00ca\u00cb\u00cd\u00cc\u00ce\u00cf\u00d3\u00d2\u00d4\u00d5\u00d6\u00da\u00d9\u00dc\u00db\u00c7\u00d1\u00df",
                    Graphics.TOP | Graphics.LEFT, g);
        } else {
            g.drawImage(panelImage, manager.getWidth() / 2, manager.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
            // imgx and imgy sit 67 pixels right of and below the panel's top-left corner: a
            // 160-wide panel on a 176-wide screen starts at x 8, so imgx is 75.
            int imgx = (manager.getWidth() - panelImage.getWidth()) / 2 + 67;
            int imgy = manager.getHeight() - panelImage.getHeight() + 67;
            if (icon != null) {
                icon.setRefPixelPosition(imgx, imgy);
                icon.paint(g);
                // The badge's top-right corner sits 24 pixels right of and 4 above the icon's
                // bottom-left anchor.
                g.drawImage(iconBadge, imgx + 24, imgy - 4, Graphics.TOP | Graphics.RIGHT);
            }
            for (int i = 0; i < lines.length; ++i) {
                int xpos = manager.getWidth() / 2 - (lines[i].length() * 6 / 2);
                // The + 3 is inside the parentheses, so the lines start at y 13 and step by the
                // font image height alone: with a height of 14 they fall at 13, 27 and 41.
                drawText(lines[i], xpos, 10 + (i * font.getHeight() + 3), 6, font,
                        "?\u00bf!\u00a1:.,-ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789'/#\u00c1\u00c0\u00c2\u00c3\u00c4\u00c9\u00c8\u00ca\u00cb\u00cd\u00cc\u00ce\u00cf\u00d3\u00d2\u00d4\u00d5\u00d6\u00da\u00d9\u00dc\u00db\u00c7\u00d1\u00df",
                        Graphics.TOP | Graphics.LEFT, g);
            }


            // The buffer is cleared and refilled on every paint, giving the label, a colon and
            // space, then the total best score.
            scoreBuffer.setLength(0);
            scoreBuffer.append(Language.endingTotalBestText);
            scoreBuffer.append(": ");
            scoreBuffer.append(Level.totalBestScore());
            String txt = scoreBuffer.toString();
            int xpos = manager.getWidth() / 2 - (txt.length() * 6 / 2);
            // The score sits at a fixed y of 50 however many ending lines are drawn above it.
            drawText(txt, xpos, 50, 6, font,
                    "?\u00bf!\u00a1:.,-ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789'/#\u00c1\u00c0\u00c2\u00c3\u00c4\u00c9\u00c8\u00ca\u00cb\u00cd\u00cc\u00ce\u00cf\u00d3\u00d2\u00d4\u00d5\u00d6\u00da\u00d9\u00dc\u00db\u00c7\u00d1\u00df",
                    Graphics.TOP | Graphics.LEFT, g);

            drawText(Language.pressAnyKeyText, manager.getWidth() / 2 - (Language.pressAnyKeyText.length() * 6 / 2), manager.getHeight() - 30, 6, f,
                    "?\u00bf!\u00a1:.,-ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789'/#\u00c1\u00c0\u00c2\u00c3\u00c4\u00c9\u00c8\u00ca\u00cb\u00cd\u00cc\u00ce\u00cf\u00d3\u00d2\u00d4\u00d5\u00d6\u00da\u00d9\u00dc\u00db\u00c7\u00d1\u00df",
                    Graphics.TOP | Graphics.LEFT, g);
        }
    }

    public final void keyPressed(int keyCode, int gameAction) {
        // Any key leaves this screen.
        manager.changeState(0, -1);
    }

    private void fillBackground(Graphics g, int c) {
        g.setClip(0, 0, manager.getWidth(), manager.getHeight());
        if (c >= 0) {
            g.setColor(c);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        }

    }

}
