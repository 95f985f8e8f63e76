/*
 * Base for objects that keep one Sprite per logical frame and swap the current one with setFrame.
 * Subclasses fill the slots with setSprite, usually built by createSprite, before calling anything
 * that touches sprite, and override getValue, onAnimationEnd and onCollide. animate steps the
 * current sprite and fires onAnimationEnd.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class Entity {

    public int kind;
    public boolean visible;
    public int x;
    public int y;
    private Sprite[] sprites;
    public int frame;
    public Sprite sprite;

    public Entity(int k, int frameCount) {
        kind = k;
        visible = true;
        sprites = new Sprite[frameCount];
        frame = 0;
        // sprites is freshly allocated, so sprite stays null until setSprite fills the current
        // frame's slot.
        sprite = sprites[0];
    }

    public void setPosition(int cx, int cy) {
        y = cy;
        x = cx;
        sprite.setRefPixelPosition(cx, cy);
    }

    /**
     * True when this entity's position lies inside the rectangle at (x0, y0) spanning w by h, with
     * edges included: with x0 = 10 and w = 5, any x from 10 to 15 passes.
     */
    public final boolean containsPoint(int x0, int y0, int w, int h) {
        return x >= x0 && x - x0 <= w && y >= y0 && y - y0 <= h;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        sprite.setVisible(visible);
    }

    public void setFrame(int f) {
        frame = f;
        sprite = sprites[f];
        sprite.setVisible(visible);
    }

    public final void setSprite(Sprite s, int frame) {
        if (frame >= 0 && frame < sprites.length) {
            sprites[frame] = s;
        }
        if (frame == this.frame) {
            sprite = s;
        }
    }

    public void animate(int keys) {
        sprite.nextFrame();
        // Fires on reaching the sequence's last index, so a 12-step sequence calls onAnimationEnd
        // once per 12 animate calls.
        if (sprite.getFrame() == sprite.getFrameSequenceLength() - 1) {
            onAnimationEnd();
        }
    }

    public void paint(Graphics g) {
        if (visible) {
            sprite.paint(g);
        }
    }

    public int getValue() {
        return 0;
    }

    public void onAnimationEnd() {
    }

    public void onCollide(Entity e) {
    }

    public static final Sprite createSprite(Image img, int width, int height, int rx, int ry, int[] frameSeq) {
        Sprite s = new Sprite(img, width, height);
        s.defineReferencePixel(rx, ry);
        s.setFrameSequence(frameSeq);
        return s;
    }
}
