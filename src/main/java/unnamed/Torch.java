/*
 * Item of kind 15 that plays two animations once activated. First comes frame 0, a twelve-step
 * 16x11 sequence, then frame 1, a twelve-step 16x64 sequence, after which it hides. getValue
 * returns Assets.damageValues[15] only during the second stage.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Torch extends ItemHandler {

    private int state;

    public Torch() {
        super(15, 2);
        Image sprSheet = Assets.getImage(33);
        Sprite t = createSprite(sprSheet, 16, 11, 8, 10, new int[]{0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1});
        setSprite(t, 0);
        sprSheet = Assets.getImage(34);
        t = createSprite(sprSheet, 16, 64, 8, 63, new int[]{0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2});
        setSprite(t, 1);
        setVisible(false);
    }

    public final void activate() {
        setState(0);
        setVisible(true);
    }

    public final int getValue() {
        return state == 0 ? 0 : Assets.damageValues[kind];
    }

    public final void onAnimationEnd() {
        if (state == 0) {
            setState(1);
        } else if (state == 1) {
            setVisible(false);
        }
    }

    private void setState(int s) {
        if (s != state) {
            setFrame(s);
            state = s;
        }
        // Runs on every call, because the newly chosen frame's sprite has not followed earlier
        // setPosition calls.
        sprite.setRefPixelPosition(x, y);
    }
}
