/*
 * Draws the level-select map and handles moving between its eleven nodes. paint fills the
 * background, writes details about the selected node, fills the green path polygons, draws nodes 0
 * through highestUnlocked with a blinking marker on the selected one, and adds the navigation
 * icons. Every map x coordinate is shifted by offsetX, which paint sets from the clip width before
 * drawPath and drawNode use it. keyPressed and findUnlockedIndex share one unlock rule: node n + 1
 * is open when scores[n + 1] >= 0, and node 10 is open from node 9 when scores[9] > 0. update only
 * advances the marker blink.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class WorldMapScreen extends BaseScreen {

    /**
     * Horizontal shift that centres the 174-pixel-wide map; for a 176-pixel clip it is (176 - 174)
     * / 2 = 1.
     */
    private int offsetX;
    private Image fontImage;
    private Sprite nodeSprite;
    private Sprite starSprite;
    private Sprite navSprite;
    /**
     * Index of the highlighted node; onEnter sets it from Level.countUnlocked and keyPressed moves
     * it.
     */
    private int selected;
    /**
     * Last node index drawn by paint, computed once in onEnter by findUnlockedIndex.
     */
    private int highestUnlocked;
    /**
     * Reused for every text line in drawInfo instead of building new strings.
     */
    private StringBuffer textBuffer = new StringBuffer();
    /**
     * Param 0 shows the back icon and enables key -21, param 1 hides it, and any other param keeps
     * the previous value.
     */
    private boolean showBackButton;
    private int blinkFrame;
    private int blinkTimer;
    /**
     * Indexed by node 0-10, parallel to nodePositions and markerPositions; the three arrays must
     * keep the same length.
     */
    private final int[] nodeFrames = new int[]{7, 0, 1, 2, 3, 3, 3, 4, 5, 6, 8};
    /**
     * Top-left corners of the node sprites in map coordinates, because onEnter sets the reference
     * pixel to (0, 0).
     */
    private final short[][] nodePositions = {
        {40, 3}, {46, 26}, {43, 51}, {18, 86}, {60, 114}, {86, 112}, {107, 81},
        {122, 53}, {123, 25}, {156, 4}, {94, 3}
    };
    /**
     * Top-left corners of the marker drawn over the selected node.
     */
    private final short[][] markerPositions = {
        {40, 11}, {53, 35}, {42, 61}, {14, 96}, {57, 102}, {85, 101}, {96, 81},
        {113, 60}, {136, 33}, {141, 4}, {93, 11}
    };
    /**
     * Each row lists x, y vertex pairs of one filled polygon in map coordinates; drawPath needs at
     * least three vertices, and rows such as {175, 33, 175, 48, 171, 48} have exactly three, so
     * they draw one triangle.
     */
    private final short[][] pathShapes = {
        {0, 11, 5, 18, 5, 22, 0, 26},
        {18, 1, 33, 1, 33, 19, 19, 19, 11, 11},
        {39, 1, 55, 1, 55, 19, 39, 19},
        {63, 1, 86, 1, 86, 19, 63, 19},
        {92, 1, 111, 1, 111, 19, 92, 19},
        {11, 25, 32, 25, 32, 32, 12, 46, 0, 35},
        {39, 25, 86, 25, 86, 47, 39, 47},
        {92, 25, 111, 25, 111, 47, 92, 47},
        {118, 1, 174, 1, 174, 23, 156, 74, 118, 74},
        {175, 33, 175, 48, 171, 48},
        {0, 42, 8, 50, 0, 56},
        {32, 38, 32, 66, 15, 50},
        {0, 60, 10, 52, 30, 72, 12, 84, 0, 71},
        {39, 53, 62, 53, 62, 75, 39, 75},
        {70, 53, 86, 53, 86, 74, 70, 74},
        {92, 53, 111, 53, 111, 74, 92, 74},
        {170, 54, 175, 54, 175, 74, 162, 74},
        {0, 83, 5, 88, 0, 92},
        {22, 83, 25, 83, 34, 87, 29, 108, 26, 108, 13, 94, 13, 89},
        {62, 79, 79, 79, 79, 84, 60, 91},
        {91, 79, 135, 79, 124, 110, 91, 83},
        {139, 79, 154, 79, 141, 122, 138, 122, 127, 113},
        {161, 79, 175, 79, 175, 110, 153, 102},
        {0, 96, 8, 92, 20, 108, 20, 117, 0, 105},
        {40, 86, 56, 86, 48, 130, 38, 130, 30, 125},
        {63, 97, 74, 92, 80, 130, 55, 130},
        {79, 92, 88, 91, 108, 130, 86, 130},
        {103, 107, 106, 107, 135, 130, 115, 130},
        {152, 107, 173, 114, 169, 130, 149, 130, 145, 128},
        {0, 114, 12, 127, 8, 130, 0, 130},
        {17, 129, 21, 127, 25, 130, 18, 130}
    };

    public WorldMapScreen(GameView game) {
        super(game);
    }

    public void onEnter(int param) {
        fontImage = Assets.getImage(55);
        starSprite = new Sprite(Assets.loadImage(64), 9, 8);

        navSprite = new Sprite(Assets.getImage(67), 11, 11);

        nodeSprite = new Sprite(Assets.getImage(63), 16, 16);
        // A (0, 0) reference pixel makes setRefPixelPosition place the sprite's top-left corner.
        nodeSprite.defineReferencePixel(0, 0);

        selected = Level.countUnlocked();

        if (param == 0) {
            showBackButton = true;
        } else if (param == 1) {
            showBackButton = false;
        }

        highestUnlocked = findUnlockedIndex();

        blinkFrame = 0;
        blinkTimer = 0;
    }

    public void onExit(int state) {
        starSprite = null;
        navSprite = null;
        nodeSprite = null;
        Assets.releaseImages();
    }

    /**
     * Starting from frame 0 with the timer at 0, frame 1 appears on the second update; resetting
     * the timer to -1 keeps frame 1 for three updates and frame 0 for two.
     */
    public void update(int input) {
        blinkTimer++;
        if (blinkTimer > 1) {
            blinkFrame = (blinkFrame + 1) % 2;
            blinkTimer = 0;

            if (blinkFrame == 1) {
                blinkTimer = -1;
            }
        }
    }

    /**
     * Node 0-9 text and node 10 text both leave yStart at 160, so the total best score is drawn at
     * y 170 in either case.
     */
    private void drawInfo(Graphics g) {
        int[] scores = Level.getBestScores();
        int yStart = 140;
        // Nodes 0-9 show their about line, a score and a star rank; node 10 shows only
        // endingNodeText.
        if (selected <= 9) {

            textBuffer.setLength(0);
            textBuffer.append(Language.levelNames[selected]);
            // Centres the name at 6 pixels per character; a 10-character name on a 176-pixel
            // screen starts at (176 - 60) / 2 = 58.
            int xStart = (manager.getWidth() - textBuffer.length() * 6) / 2;
            drawText(textBuffer.toString(), xStart, yStart, 6, fontImage,
                    "?\u00bf!\u00a1:.,-ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789'/#\u00c1\u00c0\u00c2\u00c3\u00c4\u00c9\u00c8\u00ca\u00cb\u00cd\u00cc\u00ce\u00cf\u00d3\u00d2\u00d4\u00d5\u00d6\u00da\u00d9\u00dc\u00db\u00c7\u00d1\u00df",
                    Graphics.TOP | Graphics.LEFT, g);
            yStart += 20;

            if (!Assets.hasNoScore(selected)) {
                textBuffer.setLength(0);
                textBuffer.append(Language.bestScoreText);
                textBuffer.append(": ");
                textBuffer.append(scores[selected]);
                drawText(textBuffer.toString(), 13, 160, 6, fontImage,
                        "?\u00bf!\u00a1:.,-ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789'/#\u00c1\u00c0\u00c2\u00c3\u00c4\u00c9\u00c8\u00ca\u00cb\u00cd\u00cc\u00ce\u00cf\u00d3\u00d2\u00d4\u00d5\u00d6\u00da\u00d9\u00dc\u00db\u00c7\u00d1\u00df",
                        Graphics.TOP | Graphics.LEFT, g);
            }

            int stars;
            // Stars are drawn only when Level.rankForScore returns 0 or more, and the rank is used
            // as the star frame.
            if ((stars = Level.rankForScore(scores[selected])) >= 0) {
                starSprite.setFrame(stars);
                starSprite.setRefPixelPosition(165, 163);
                starSprite.paint(g);
            }
        } else if (selected == 10) {
            textBuffer.setLength(0);
            textBuffer.append(Language.endingNodeText);
            int xStart = (manager.getWidth() - textBuffer.length() * 6) / 2;
            drawText(textBuffer.toString(), xStart, yStart, 6, fontImage,
                    "?\u00bf!\u00a1:.,-ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789'/#\u00c1\u00c0\u00c2\u00c3\u00c4\u00c9\u00c8\u00ca\u00cb\u00cd\u00cc\u00ce\u00cf\u00d3\u00d2\u00d4\u00d5\u00d6\u00da\u00d9\u00dc\u00db\u00c7\u00d1\u00df",
                    Graphics.TOP | Graphics.LEFT, g);
            yStart += 20;
        }

        if (!Assets.hasNoScore(selected)) {
            yStart += 10;
            textBuffer.setLength(0);
            textBuffer.append(Language.mapTotalBestText);
            textBuffer.append(": ");
            textBuffer.append(Level.totalBestScore());
            drawText(textBuffer.toString(), 13, yStart, 6, fontImage,
                    "?\u00bf!\u00a1:.,-ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789'/#\u00c1\u00c0\u00c2\u00c3\u00c4\u00c9\u00c8\u00ca\u00cb\u00cd\u00cc\u00ce\u00cf\u00d3\u00d2\u00d4\u00d5\u00d6\u00da\u00d9\u00dc\u00db\u00c7\u00d1\u00df",
                    Graphics.TOP | Graphics.LEFT, g);
        }
    }

    /**
     * Frame 5 is drawn at the bottom right every time; frame 4 at the bottom left only when
     * showBackButton is set.
     */
    public void drawNav(Graphics g) {
        int w = manager.getWidth();
        int h = manager.getHeight();

        navSprite.setFrame(5);
        navSprite.setRefPixelPosition(w - 15, h - 15);
        navSprite.paint(g);

        if (showBackButton) {
            navSprite.setFrame(4);
            navSprite.setRefPixelPosition(4, h - 15);
            navSprite.paint(g);
        }
    }

    // Fills the polygon as a triangle fan from its first vertex
    private void drawPath(Graphics g, short[] path, int fillColor, int lineColor) {
        // A polygon with n vertices gives n - 2 triangles; a four-vertex row draws (0, 1, 2) and
        // (0, 2, 3).
        int triCount = path.length / 2 - 2;
        int x1 = path[0] + offsetX;
        int y1 = path[1];
        for (int i = 0; i < triCount; i++) {
            int x2 = path[2 * (i + 1)] + offsetX, y2 = path[2 * (i + 1) + 1];
            int x3 = path[2 * (i + 2)] + offsetX, y3 = path[2 * (i + 2) + 1];
            g.setColor(fillColor);
            g.fillTriangle(x1, y1, x2, y2, x3, y3);
            g.setColor(lineColor);
            // Only the outer edge of each triangle is outlined, so the fan's inner diagonals from
            // vertex 0 stay hidden.
            g.drawLine(x2, y2, x3, y3);
        }
        // These two lines close the outline with the edges from vertex 0 to vertex 1 and to the
        // last vertex, still in lineColor from the loop.
        g.drawLine(x1, y1, path[2] + offsetX, path[3]);
        g.drawLine(x1, y1, path[path.length - 2] + offsetX, path[path.length - 1]);
    }

    public void drawNode(Graphics g, int index) {
        if (index >= 0 && index < markerPositions.length) {
            nodeSprite.setFrame(nodeFrames[index]);
            // Sprite mirrors around the (0, 0) reference pixel, which flips the image to its left,
            // so adding width - 1 keeps node 5 in the same screen box.
            if (index == 5) {
                nodeSprite.setTransform(Sprite.TRANS_MIRROR);
                nodeSprite.setRefPixelPosition(nodePositions[index][0] + offsetX + nodeSprite.getWidth() - 1, nodePositions[index][1]);
            } else {
                nodeSprite.setRefPixelPosition(nodePositions[index][0] + offsetX, nodePositions[index][1]);
                nodeSprite.setTransform(Sprite.TRANS_NONE);
            }
            nodeSprite.paint(g);

            // Node 1 gets a second, mirrored copy placed at 2 * width - 1, so it covers the 16
            // pixels to the right of the first copy.
            if (index == 1) {
                nodeSprite.setRefPixelPosition(nodePositions[index][0] + offsetX + nodeSprite.getWidth() * 2
                        - 1, nodePositions[index][1]);
                nodeSprite.setTransform(Sprite.TRANS_MIRROR);
                nodeSprite.paint(g);
            }
        }

        // The transform is reset because node 1 or node 5 may have left TRANS_MIRROR set; the
        // marker uses frame 9 or 10 as blinkFrame alternates.
        if (index == selected) {
            nodeSprite.setTransform(Sprite.TRANS_NONE);
            nodeSprite.setFrame(9 + blinkFrame);
            nodeSprite.setRefPixelPosition(markerPositions[index][0] + offsetX, markerPositions[index][1]);
            nodeSprite.paint(g);
        }
    }

    public void paint(Graphics g) {
        // Centres using the clip width, while the background fill and drawInfo use the manager's
        // width and height.
        offsetX = (g.getClipWidth() - 174) / 2;

        g.setColor(0);
        g.fillRect(0, 0, manager.getWidth(), manager.getHeight());
        drawInfo(g);
        for (int i = 0; i < pathShapes.length; i++) {
            // Colours are 24-bit RGB: a dark green fill with bright green outlines.
            drawPath(g, pathShapes[i], 0x5E20, 0xFF00);
        }
        // Nodes above highestUnlocked are not drawn.
        for (int i = 0; i <= highestUnlocked; i++) {
            drawNode(g, i);
        }

        drawNav(g);
    }

    /**
     * Moving forward follows the unlock rule; from node 3 with scores[4] < 0 the selection stays
     * at 3, and from node 10 it never moves further. Moving back stops at 0.
     */
    public void keyPressed(int keyCode, int gameAction) {
        int[] scores = Level.getBestScores();
        if ((gameAction == Canvas.RIGHT || gameAction == Canvas.DOWN)) {
            if ((selected == 9 && scores[9] > 0)
                    || (selected < 9 && scores[selected + 1] >= 0)) {
                selected++;
            }
        }

        if (gameAction == Canvas.LEFT || gameAction == Canvas.UP) {
            if (selected > 0) {
                selected--;
            }
        }

        // Key -21 restarts the current state, but only when the back icon is shown.
        if (showBackButton && keyCode == -21) {
            manager.restartState();
        }

        if (gameAction == Canvas.FIRE || keyCode == -22) {
            // Node 10 goes to state 12 with param 1; every other node passes its own index as the
            // state param.
            if (selected == 10) {
                manager.changeState(12, 1);
            } else {
                if (selected == 0) {
                    manager.changeState(1, selected);
                } else {
                    // Nodes above 0 go to state 7 when storyMode is 1 and to state 1 otherwise;
                    // node 0 always goes to state 1.
                    if (manager.storyMode == 1) {
                        manager.changeState(7, selected);
                    } else {
                        manager.changeState(1, selected);
                    }
                }
            }
        }

    }

    /**
     * Walks forward from node 0 while the next node is open; if scores[1] to scores[3] are at
     * least 0 and scores[4] is negative, it returns 3.
     */
    private int findUnlockedIndex() {
        int[] scores = Level.getBestScores();

        int levelId = 0;
        // Same unlock rule as in keyPressed; the result is clamped to the last node, 10.
        while (levelId < nodePositions.length && ((levelId < 9 && scores[levelId + 1] >= 0)
                || (levelId == 9 && scores[9] > 0))) {
            levelId++;
        }

        if (levelId == nodePositions.length) {
            levelId = nodePositions.length - 1;
        }

        return levelId;
    }

}
