/*
 * Draws an animated loading message onto the GameView's graphics from its own thread until stop is
 * called. Call start only once, because the Thread is made in the constructor and a Java thread
 * cannot be started twice.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen implements Runnable {

    private String text;
    private int tick;
    private GameView canvas;
    private Thread thread;
    private volatile boolean stopped;
    private Graphics graphics;
    private StringBuffer buffer;

    public LoadingScreen(GameView canvas) {
        this.canvas = canvas;
        thread = new Thread(this);
    }

    public final void start() {
        stopped = false;
        tick = 1;
        thread.start();
    }

    public final void stop() {
        stopped = true;
    }

    public final void run() {
        if (graphics == null) {
            graphics = canvas.getGraphics();
        }
        buffer = new StringBuffer();

        // Redraws with no pause between frames and checks the volatile stopped flag once per
        // frame, so stop takes effect on the next pass.
        do {
            if (stopped) {
                return;
            }
            updateDots(0);
            paint(graphics);
            canvas.flushGraphics();
        } while (true);
    }

    public final void updateDots(int timeStep) {
        ++tick;
        buffer.setLength(0);
        buffer.append(Language.loadingText);
        // tick % 5 gives 0 to 4 dots; start sets tick to 1, so the first frame, at tick 2, shows
        // two dots.
        for (int numDots = tick % 5; numDots > 0; --numDots) {
            buffer.append(".");
        }
        text = buffer.toString();
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.setColor(0xffffff);

        // Centred on the width of the text without dots, so it does not shift as dots are added;
        // the top of the text sits at the clip's vertical middle.
        g.drawString(text, g.getClipX() + g.getClipWidth() / 2 - g.getFont().stringWidth(Language.loadingText) / 2, g.getClipY() + g.getClipHeight() / 2, Graphics.TOP | Graphics.LEFT);

    }
}
