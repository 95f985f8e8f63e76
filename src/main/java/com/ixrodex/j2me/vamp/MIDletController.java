package com.ixrodex.j2me.vamp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameView;
import unnamed.Level;

/**
 * MIDlet entry point that owns the display, the single GameView and the thread running the game
 * loop.
 */
public class MIDletController extends MIDlet implements Runnable {

    private static MIDletController instance;
    private static Display display;
    private boolean paused = false;
    private GameView canvas;
    private Thread gameThread;
    private int fps;

    public static final MIDletController getInstance() {
        return instance;
    }

    /**
     * Inicializa la aplicación, o la reanuda si estaba en pausa
     * @throws javax.microedition.midlet.MIDletStateChangeException
     */
    public final void startApp() throws MIDletStateChangeException {
        instance = this;
        // A resume after pauseApp only clears the flag, so the canvas and loop thread are created
        // once per instance.
        if (!paused) {
            display = Display.getDisplay(this);
            instance = this;
            instance.canvas = GameView.getInstance();

            //Cambiando estado por primera vez
            instance.canvas.changeState(12, 0);
            display.setCurrent(canvas);

            gameThread = new Thread(this);
            gameThread.start();

        } else {
            paused = false;
        }
    }
    /**
     * Este método sirve para pausar la aplicación cuando otra aplicación
     * derecho de ser procesada
     */
    public final void pauseApp() {
        //Cambia el estado a pausa
        if (Level.isLoaded()) {
            canvas.changeState(11, Level.getInstance().level);
        } else {
            canvas.changeState(0, -1);
        }

        //Dar tiempo a la clase GameView para pausar el estado
        Thread.yield();
        // Set after the pause state change, so a later startApp takes the resume branch instead of
        // building a second loop thread.
        paused = true;
    }

    public final void destroyApp(boolean unconditional) {
        instance.canvas = null;
        instance = null;
    }

    /**
     * Cierra la aplicación MIDLET
     */
    public final void exit() {
        //Llama al método destroyApp y despues a notifyDestroyed()
        destroyApp(false);
        notifyDestroyed();
    }

    /**
     * Runs at a target of one frame per 40 ms, about 25 frames per second, until destroyApp drops
     * the canvas.
     */
    public final void run() {
        long startTime, deltaTime;

        while (canvas != null) {
            startTime = System.currentTimeMillis();

            try {
                canvas.update();
                canvas.render();
                canvas.flushGraphics();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed frame skips timing and sleep, so repeated failures spin the loop
                // without pausing.
                continue;
            }

            deltaTime = System.currentTimeMillis() - startTime;

            if (deltaTime > 0) {
                // Integer division: a 12 ms frame gives 1000/12 = 83. Frames measured as 0 ms keep
                // the previous value.
                fps = (int)(1000/deltaTime);
            }

            // A 15 ms frame sleeps 25 ms to fill out the 40 ms budget; slower frames only yield.
            if (deltaTime < 40) {
                try {
                    Thread.sleep(40 - deltaTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Thread.yield();
            }
        }
    }

    public final int getFps() {
        // Reports one more than the measured value, so it reads 1 before any frame has been timed.
        return fps+1;
    }
}
