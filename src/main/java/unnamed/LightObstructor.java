/*
 * Item of kind 27 that is either lit or out. Putting it out switches its sprite to cell 1 and
 * hands it to the level's addBarrier. getLeft, getTop, width and height give a box around its
 * reference point.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class LightObstructor extends ItemHandler {

    public boolean lit;
    private Level world;
    private int offsetX;
    private int offsetY;
    public int width;
    public int height;

    public LightObstructor(Level w, int kind) {
        super(kind, 1);
        world = w;
        lit = true;
        offsetX = - 8;
        offsetY = -47;
        width = 15;
        height = 48;
        // Every kind except 27 is rejected with IllegalArgumentException.
        switch (kind) {
            case 27:
                Image hLightSprites = Assets.getImage(51);
                // The 28x48 cell is anchored at (9, 47), so the position set later is near the
                // bottom of the image.
                Sprite hLight = createSprite(hLightSprites, 28, 48, 9, 47, new int[]{0});
                hLight.defineCollisionRectangle(3, 7, 13, 47);
                setSprite(hLight, 0);
                break;
            default:
                throw new IllegalArgumentException("Light obstructor can't be " + kind);
        }
    }

    public final void animate(int keys) {
        super.animate(keys);
    }

    public final void extinguish() {
        lit = false;
        switch (kind) {
            case 27:
                sprite.setFrameSequence(new int[]{1});
                break;
        }
        // Each call to extinguish calls addBarrier again; ignite changes only lit and the frame
        // sequence.
        world.addBarrier(this);
    }

    public final void ignite() {
        lit = true;
        switch (kind) {
            case 27:
                sprite.setFrameSequence(new int[]{0});
                break;
        }
    }

    public final int getLeft() {
        // With offsets -8 and -47, a position of (100, 200) gives a box whose top-left is (92,
        // 153), 15 wide and 48 high.
        return x + offsetX;
    }

    public final int getTop() {
        return y + offsetY;
    }
}
