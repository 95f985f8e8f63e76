/*
 * Runs the player character as a tick-driven state machine that turns key bits and collision
 * reports into walking, jumping, slope travel, item use, damage, traps and running out of health,
 * and then picks the sprite to show. onCollide and onInteract only record pending values: contact
 * sides, damage, a trap, a pickup, a hit or a touched creature. animate consumes those values on
 * its next call in a fixed order: wall correction, target, pending hits, pickups, slopes, input,
 * then timers and frame choice. Six integer codes work together: state, subState, moveState,
 * action, phase and effectState. Each setter refuses transitions the current combination does not
 * allow and runs entry steps only on a real change, so calling one is a request rather than an
 * assignment. Five slot counters hold item stocks, which the game keys select and fire uses, and a
 * Hud built in the constructor is ticked and painted along with the player.
 */
package unnamed;

import com.ixrodex.j2me.vamp.MIDletController;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class PlayerActor extends MovableSprite {

    // ---- Player stats/state/timers ----
    private boolean invulnerable;
    /**
     * 0 idle, 1 walk, 2 airborne, 3 slope travel entered while slopeType is non-zero; outside
     * reset it changes only through setState.
     */
    private int state;
    /**
     * Jump arc inside state 2: 0 none, 1 rising, 2 falling, 3 landing.
     */
    private int subState;
    /**
     * 0 none, 1 slope speed of 8, 2 slope speed of 7 for slopes 5 to 8; every change re-snaps the
     * position through snapToGrid.
     */
    private int moveState;
    /**
     * Set from slopeType by setState(3) and snapToGrid; setMoveState compares it with direction to
     * choose the sign of offsetY.
     */
    private int facing;
    /**
     * 1 calls requestShot, 2 ends in requestShockwave, 3 deals damage in attack frames 1 to 3, 4
     * is kept while target is set, 5 follows use of slot 0 or 2; frameIndex shifts it into the
     * sprite slot number.
     */
    private int action;
    public int health;
    /**
     * 0 none, 1 flash for 101 ticks (getValue 10, hits ignored), 2 blink for 40 ticks; phases 2, 3
     * and 5 refuse to start while it is non-zero.
     */
    private int effectState;
    private int blinkTimer;
    private boolean blinkOn;
    private int flashSpriteTimer;
    /**
     * Countdown of 40 ticks for phases 2 and 3, run in updateTimers.
     */
    private int delayTimer;
    /**
     * 0 normal play, 1 out of health, 2 trapped, 3 hit, 4 result, 5 taking damage; while non-zero
     * updateFrame shows slot 24 plus phase.
     */
    private int phase;
    /**
     * Phase that phase 5 interrupted, restored by onAnimationEnd.
     */
    private int prevPhase;

    // ---- Slot handling ----
    public int[] slotCounts;
    public int selectedSlot;
    /**
     * Slot that the selection returns to after a use or after 6 seconds without switching.
     */
    private int defaultSlot;
    /**
     * Milliseconds of the last slot switch; it starts at 0, so the first tick already takes the
     * 6-second branch.
     */
    private long lastSwitchTime;

    /**
     * While non-null, fire calls requestPush on it, down skips requestGrab and updateTarget keeps
     * action at 4.
     */
    public Lamp target;

    private Sprite flashSprite;
    /**
     * Floats above the player after slot 2 is used, while markerTimer is 0 or more.
     */
    private Sprite markerSprite;
    /**
     * -1 when hidden, otherwise ticks since slot 2 was used.
     */
    private int markerTimer;

    private Level gameContext;

    /**
     * The four blocked flags are written by onInteract and read by handleMovement.
     */
    private boolean blockedUp;
    private boolean blockedDown;

    private boolean blockedLeft;

    private boolean blockedRight;

    /**
     * Slope kind under the player, 1 to 8; the code here only ever clears it to 0.
     */
    public int slopeType;
    /**
     * Item kind 21 to 24 from onCollide, turned into a slot count by collectItem.
     */
    private int pendingPickup;
    /**
     * First damage value recorded in a tick; handlePendingActions turns it into phase 5 and clears
     * it.
     */
    private int pendingDamage;

    /**
     * Written by setHeld; while true, updateSlope does not enter state 3.
     */
    private boolean jumpHeld;
    /**
     * Set by moveState 1 and by sliding off a slope, cleared by idle; while set, slopes 5 to 8 are
     * dropped instead of entered.
     */
    private boolean wantsTurn;
    /**
     * Set by contact kinds 10 to 12 and turned into phase 3.
     */
    private boolean hitPending;
    /**
     * Ticks left before fire can start actions 1, 2 or 3 again; set to 5 when one of them ends.
     */
    private int actionCooldown;

    /**
     * Item grabbed on contact kind 13; it survives reset(false), so the end of phase 2 can release
     * it.
     */
    private Item trap = null;

    /**
     * Set by down on a slope; it lets setState(3) start from idle and lasts until handleInput
     * clears it.
     */
    private boolean actionQueued;
    private boolean jumpAnimPending;
    private boolean hoverPending;
    private boolean fallAnimPlayed;
    private boolean landAnimPlayed;
    private boolean hoverAnimPlayed;
    private boolean hurtAnim;
    /**
     * x of a touched creature to be pushed away from, -1 for none.
     */
    private int threatX = -1;
    private Hud hud;

    // ---- State setters (state machine) ----
    private void setState(int newState) {
        // Walk is refused during actions 2 and 5 and in any phase but 0 and 5; airborne also
        // allows phase 3. The slope state is allowed only while falling or landing, or from idle
        // with actionQueued, with action 0 or 4, and outside phases 1 and 4.
        boolean reject = false;
        if (newState == state) return;
        switch (newState) {
            case 1:
                if (action == 2 || action == 5 || (phase != 0 && phase != 5)) reject = true;
                break;
            case 2:
                if (((phase != 0 && phase != 3 && phase != 5) || action == 5 || action == 2)) reject = true;
                break;
            case 3:
                if ((((state != 2 || (subState != 2 && subState != 3)) && (state != 0 || !actionQueued)) || ((action != 4 && action != 0) || phase == 1 || phase == 4))) reject = true;
                break;
        }
        if (reject) return;

        // setMoveState snaps only when moveState really changes, so leaving slope travel re-snaps
        // once.
        setMoveState(0); // reset moveState on state change

        state = newState;
        switch (state) {
            case 0: // Idle
                setSpeed(0);
                offsetY = 0;
                setHeld(false);
                wantsTurn = false;
                break;
            case 1: // Walk
                offsetY = 0;
                break;
            case 2: // Airborne
                jumpAnimPending = false;
                hoverPending = false;
                hoverAnimPlayed = false;
                landAnimPlayed = false;
                fallAnimPlayed = false;
                break;
            case 3:
                // The player turns to the slope's side; with actionQueued the direction is set
                // too, on slopes 1 and 3 only when standing on ground.
                if (slopeType == 1 || slopeType == 2) {
                    facing = 0;
                    if (actionQueued && blockedDown && slopeType == 1) {
                        setDirection(0);
                    }
                } else if (slopeType == 3 || slopeType == 4) {
                    facing = 1;
                    if (actionQueued && blockedDown && slopeType == 3) {
                        setDirection(1);
                    }
                } else if (slopeType == 5) {
                    facing = 1;
                    if (actionQueued) {
                        setDirection(1);
                    }
                } else if (slopeType == 6) {
                    facing = 0;
                    if (actionQueued) {
                        setDirection(1);
                    }
                } else if (slopeType == 7) {
                    facing = 0;
                    if (actionQueued) {
                        setDirection(0);
                    }
                } else if (slopeType == 8) {
                    facing = 1;
                    if (actionQueued) {
                        setDirection(0);
                    }
                }
                setSubState(0);
                // moveState is 0 here, which setMoveState(2) requires, so slopes 5 to 8 can take
                // their own speed in updateMoveState.
                setMoveState(0);
                updateMoveState();
                break;
        }
    }

    private void setSubState(int newSubState) {
        boolean reject = false;
        if (newSubState == subState) return;
        switch (newSubState) {
            case 1:
                if (subState != 0) reject = true;
                break;
            case 3:
                if (subState != 2) reject = true;
                break;
        }
        if (reject) return;

        subState = newSubState;
        switch (subState) {
            case 0: // none
                break;
            case 1: // jump
                // offsetY starts at -15, and updateFall raises it by 2 each tick until the rise
                // turns into a fall.
                jumpAnimPending = true;
                offsetY = -15;
                break;
            case 2: // fall
                hoverPending = false;
                jumpAnimPending = false;
                break;
            case 3: // land
                offsetY = 0;
                break;
        }
    }

    private void setMoveState(int newMoveState) {
        boolean reject = false;
        if (newMoveState == moveState) return;
        // Speed 7 can only start from rest, so a slope at speed 8 stays at 8 until moveState is
        // reset to 0.
        switch (newMoveState) {
            case 2:
                if (moveState != 0) reject = true;
                break;
        }
        if (reject) return;

        moveState = newMoveState;
        switch (moveState) {
            case 1:
                wantsTurn = true;
                // Example: direction 1 with facing 0 gives offsetY -8 and speed -8; with facing 1
                // it gives offsetY 8 and speed -8.
                if (direction != facing) {
                    offsetY = -8;
                } else {
                    offsetY = 8;
                }
                if (direction == 1) {
                    setSpeed(-8);
                } else {
                    setSpeed(8);
                }
                break;
            case 2:
                offsetY = 0;
                if (direction == 1) {
                    setSpeed(-7);
                } else {
                    setSpeed(7);
                }
                break;
        }
        snapToGrid();
    }

    private void setAction(int newAction) {
        boolean reject = false;
        // A new non-zero action is refused while another runs, and nothing changes outside phase
        // 0, not even a reset to 0.
        if (action != 0 && newAction != 0) {
            reject = true;
        }
        if (newAction == action) return;
        if (phase != 0) return;
        switch (newAction) {
            case 1:
                if (reject || state == 3) {
                    reject = true;
                } else {
                    // The cost of action 1 is paid only when it is accepted: one unit of slot 3
                    // and a shot request.
                    slotCounts[3]--;
                    gameContext.requestShot();
                }
                break;
            case 2:
                if (state == 3 || state == 2) {
                    reject = true;
                }
                break;
            case 3:
                if (state == 3 || phase != 0) {
                    reject = true;
                }
                break;
            case 4:
            case 5:
                if (state != 0 && state != 1) {
                    reject = true;
                }
                break;
        }
        if (reject) return;

        action = newAction;
    }

    private void setEffectState(int newEffectState) {
        boolean reject = false;
        if (effectState == newEffectState) return;
        // A blink cannot replace a running flash; the flash forces the player visible, and the
        // blink only loads its counter, while updateTimers does the toggling.
        switch (newEffectState) {
            case 2:
                if (effectState == 1) {
                    reject = true;
                }
                break;
        }
        if (reject) return;

        effectState = newEffectState;
        switch (effectState) {
            case 0:
                flashSprite.setVisible(false);
                break;
            case 1:
                flashSpriteTimer = 100;
                flashSprite.setVisible(true);
                if (!visible) setVisible(true);
                return;
            case 2:
                blinkTimer = 40;
                return;
        }
    }

    private void setPhase(int newPhase) {
        boolean reject = false;
        if (phase == newPhase) return;
        // Phase 1 is accepted only from 5; phases 0 and 4 are never refused.
        switch (newPhase) {
            case 1:
                if (phase != 5) {
                    reject = true;
                }
                break;
            case 2:
                if (effectState != 0 || state == 3) {
                    reject = true;
                }
                break;
            case 3:
                if (effectState != 0 || action == 1 || action == 2) {
                    // A refused hit (phase 3) also drops a trap not yet closed, so
                    // handlePendingActions does not start phase 2. While trapped (phase 2) the
                    // trap is kept, so the end of phase 2 releases it.
                    if (phase != 2) trap = null;
                    reject = true;
                }
                break;
            case 5:
                if (effectState != 0 || phase == 1 || phase == 4) {
                    reject = true;
                }
                break;
        }
        if (reject) return;

        // The interrupted phase is saved only here, so onAnimationEnd can go back to it.
        if (newPhase == 5) prevPhase = phase;
        phase = newPhase;
        switch (phase) {
            case 1:
                // A rise turns into a fall and jumpHeld is set, so no slope can catch the player
                // while out of health.
                setHeld(true);
            	if(phase == 1) {        		
            		MidiPlayer.stop();
            	}
                if (GameSave.getInstance().vibrationOn) {
                    Display.getDisplay(MIDletController.getInstance()).vibrate(2000);
                }
            	if(phase == 1) {
            		MidiPlayer.play(4, false);
            	}
                break;
            case 2:
                // This moves onto the trap and hides the sprite. The trap is released and blinking
                // starts once delayTimer reaches zero in updateTimers.
                setPosition(trap.x, trap.y);
                setState(0);
                setVisible(false);
                trap.grab();
                delayTimer = 40;
                break;
            case 3:
                delayTimer = 40;
                setHeld(true);
                break;
            case 5:
                // Damage is taken once, on entry; handlePendingActions clears pendingDamage right
                // after this call.
                if (!invulnerable) health -= pendingDamage;
                hud.startFlash();
                if (GameSave.getInstance().vibrationOn) {
                    Display.getDisplay(MIDletController.getInstance()).vibrate(500);
                }
                MidiPlayer.play(0, false);
                break;
        }
    }

    private void setHeld(boolean held) {
        // Held forces a fall: a rising jump becomes falling, and a player on ground or slope
        // becomes airborne; any upward offsetY is clamped to 0 either way.
        if (held) {
            if (state == 2) {
                if (subState == 1) {
                    setSubState(2);
                    if (offsetY < 0) offsetY = 0;
                }
            } else {
                setState(2);
                setSubState(2);
                if (offsetY < 0) offsetY = 0;
            }
        }
        jumpHeld = held;
    }

    private void updateFrame() {
        int frame = 0;
        // Example: phase 0, action 3, state 1 gives slot 13; phase 5 gives slot 29, or 30 when
        // action is 4.
        if (phase == 0) {
            frame = frameIndex(action, state);
        } else {
            frame = 24 + phase;
            if (action == 4 && phase == 5) frame++;
        }
        // The sequence restarts only when the slot changes, so calling this every tick lets
        // animations run.
        if (frame != super.frame) {
            setFrame(frame);
            sprite.setFrame(0);
        }
    }

    private void updateAnimation() {
        // Each sequence is swapped in at most once per fall, landing and hover, guarded by the
        // played flags, because setFrameSequence restarts at the first entry and a call every tick
        // would freeze the animation.
        if (state == 2 && phase == 0 && (action == 0 || action == 4)) {
            switch (subState) {
                case 2:
                    if (!fallAnimPlayed) {
                        sprite.setFrameSequence(new int[]{1});
                        fallAnimPlayed = true;
                    }
                    break;
                case 3:
                    if (!landAnimPlayed) {
                        sprite.setFrameSequence(new int[]{0, 0, 0});
                        landAnimPlayed = true;
                    }
                    break;
            }
            if (hoverPending && !hoverAnimPlayed) {
                sprite.setFrameSequence(new int[]{2});
                hoverPending = false;
                hoverAnimPlayed = true;
            }
            if (jumpAnimPending) {
                sprite.setFrameSequence(new int[]{0, 1, 2});
                jumpAnimPending = false;
            }
        }

        // Only reset clears hurtAnim, so this one-frame sequence is applied again on each tick it
        // stays set.
        if (hurtAnim) {
            sprite.setFrameSequence(new int[]{4});
        }
    }

    private int frameIndex(int action, int state) {
        // Action goes to the upper bits and state to the low two bits; for example action 4 with
        // state 3 gives 19.
        return (action << 2) | state;
    }

    public final void onAnimationEnd() {
        // These steps run in order: a finished rise arms the hover frame, a finished landing
        // returns to idle, a shockwave fires and uses up its slot 1 unit, actions 1 to 3 start a
        // 5-tick cooldown, and every action except 4 is cleared.
        if (state == 2 && subState == 1) hoverPending = true;

        if (state == 2 && subState == 3) {
            setSubState(0);
            setState(0);
        }

        if (action == 2) {
            gameContext.requestShockwave();
            slotCounts[1]--;
        }

        if (action == 3 || action == 1 || action == 2) {
            actionCooldown = 5;
        }

        if (action != 4 && action != 0) setAction(0);

        // In phase 1 the player keeps the hurt frame until ground is reached; then phase 4 makes
        // animate call showResult.
        if (phase == 1) {
            if (!blockedDown) hurtAnim = true;
            else setPhase(4);
        }

        // When the hurt animation ends with no health left, the player is sent falling into phase 1.
        // Otherwise the prior phase comes back with a 40-tick blink (effect 2).
        if (phase == 5) {
            if (health <= 0) {
                setState(2);
                setSubState(2);
                setPhase(1);
                return;
            }
			setPhase(prevPhase);
            prevPhase = 0;
            setEffectState(2);
        }
    }

    // ---- Constructor ----
    public PlayerActor(Level owner, int startDirection) {
        // One Sprite is registered per slot number: frameIndex slots for normal play and 25 to 30
        // for the phases that updateFrame picks. Some slots share one Sprite object, for example
        // the jump sprite serves slots 20 and 21.
        super(1, 0x1F, startDirection);
        this.hud = new Hud(owner, this);
        this.gameContext = owner;
        setHitBox(-7, -25, 16, 26);
        // Slot 4 starts with one unit and is both selected and default.
        slotCounts = new int[5];
        selectedSlot = 4;
        slotCounts[4] = 1;
        defaultSlot = 4;
        Image img = Assets.getImage(8);
        Sprite spr = new Sprite(img, 25, 30);
        // (12,29) is the bottom row near the middle of a 25 by 30 frame, so the player position is
        // at the feet; the use and rope sprites use (12,17) instead.
        spr.defineReferencePixel(12, 29);
        int[] seq_idle = {0};
        spr.setFrameSequence(seq_idle);
        setSprite(spr, frameIndex(0, 0));
        Image img_walk = Assets.getImage(10);
        Sprite spr_walk = new Sprite(img_walk, 25, 30);
        spr_walk.defineReferencePixel(12, 29);
        int[] seq_walk = {0, 1, 2, 2, 2, 3};
        spr_walk.setFrameSequence(seq_walk);
        setSprite(spr_walk, frameIndex(0, 1));
        Image img_jump = Assets.getImage(9);
        Sprite spr_jump = new Sprite(img_jump, 25, 30);
        spr_jump.defineReferencePixel(12, 29);
        int[] seq_jump = {0, 0, 1, 1};
        spr_jump.setFrameSequence(seq_jump);
        setSprite(spr_jump, frameIndex(5, 0));
        setSprite(spr_jump, frameIndex(5, 1));
        Image imgShot = Assets.getImage(0);
        Sprite sprShot = new Sprite(imgShot, 35, 30);
        sprShot.defineReferencePixel(12, 29 );
        int[] seq_shot_idle = {0, 3, 4, 5, 0};
        sprShot.setFrameSequence(seq_shot_idle);
        setSprite(sprShot, frameIndex(3, 0));
        setSprite(sprShot, frameIndex(3, 1));
        Sprite sprShot2 = new Sprite(imgShot, 35, 30);
        sprShot2.defineReferencePixel(12, 29 );
        int[] seq_shot_walk = {1, 2, 3, 4, 5};
        sprShot2.setFrameSequence(seq_shot_walk);
        setSprite(sprShot2, frameIndex(3, 2));
        Sprite sprShot3 = new Sprite(imgShot, 35, 30);
        sprShot3.defineReferencePixel(12, 29 );
        int[] seq_shot_fall = {0, 1, 2};
        sprShot3.setFrameSequence(seq_shot_fall);
        sprShot3.defineCollisionRectangle(5, 0, 15, 26);
        setSprite(sprShot3, frameIndex(0, 2));
        setSprite(sprShot3, frameIndex(5, 2));
        Image img_climb = Assets.getImage(1);
        Sprite spr_climb = new Sprite(img_climb, 25, 30);
        spr_climb.defineReferencePixel(12, 29);
        int[] seq_climb = {0, 1, 1, 2};
        spr_climb.setFrameSequence(seq_climb);
        setSprite(spr_climb, frameIndex(1, 0));
        setSprite(spr_climb, frameIndex(1, 1));
        Image img_crouch = Assets.getImage(2);
        Sprite spr_crouch = new Sprite(img_crouch, 25, 30);
        spr_crouch.defineReferencePixel(12, 29);
        int[] seq_crouch = {0, 0, 1, 1, 2, 2};
        spr_crouch.setFrameSequence(seq_crouch);
        setSprite(spr_crouch, frameIndex(2, 0));
        setSprite(spr_crouch, frameIndex(2, 1));
        Image img_shot_side = Assets.getImage(6);
        Sprite spr_shot_side = new Sprite(img_shot_side, 35, 30);
        spr_shot_side.defineReferencePixel(12, 29);
        int[] seq_shot_side = {0, 1, 2};
        spr_shot_side.setFrameSequence(seq_shot_side);
        setSprite(spr_shot_side, frameIndex(1, 2));
        Image img_item = Assets.getImage(13);
        Sprite spr_item = new Sprite(img_item, 25, 30);
        spr_item.defineReferencePixel(12, 29);
        int[] seq_item = {0, 0, 1, 1};
        spr_item.setFrameSequence(seq_item);
        setSprite(spr_item, 27);
        Image img_fall = Assets.getImage(53);
        Sprite spr_fall = new Sprite(img_fall, 25, 30);
        spr_fall.defineReferencePixel(12, 29);
        int[] seq_fall_hover = {2};
        spr_fall.setFrameSequence(seq_fall_hover);
        setSprite(spr_fall, 26);
        Image img_hurt = Assets.getImage(3);
        Sprite spr_hurt = new Sprite(img_hurt, 35, 30);
        spr_hurt.defineReferencePixel(12, 29);
        int[] seq_hurt_1 = {1, 1, 1};
        spr_hurt.setFrameSequence(seq_hurt_1);
        setSprite(spr_hurt, 29);
        Sprite spr_hurt2 = new Sprite(img_hurt, 35, 30);
        spr_hurt2.defineReferencePixel(12, 29);
        int[] seq_hurt_2 = {0, 0, 0};
        spr_hurt2.setFrameSequence(seq_hurt_2);
        setSprite(spr_hurt2, 30);
        Sprite spr_hurt3 = new Sprite(img_hurt, 35, 30);
        spr_hurt3.defineReferencePixel(12, 29);
        int[] seq_hurt_3 = {1, 2, 3, 3, 3, 3};
        spr_hurt3.setFrameSequence(seq_hurt_3);
        setSprite(spr_hurt3, 25);
        Sprite spr_hurt4 = new Sprite(img_hurt, 35, 30);
        spr_hurt4.defineReferencePixel(12, 29);
        int[] seq_hurt_4 = {3};
        spr_hurt4.setFrameSequence(seq_hurt_4);
        setSprite(spr_hurt4, 28);
        Image img_use = Assets.getImage(4);
        Sprite spr_use = new Sprite(img_use, 25, 30);
        spr_use.defineReferencePixel(12, 17);
        int[] seq_use = {0, 1};
        spr_use.setFrameSequence(seq_use);
        spr_use.defineCollisionRectangle(5, 0, 15, 26);
        setSprite(spr_use, frameIndex(0, 3));
        Image img_rope = Assets.getImage(5);
        Sprite spr_rope = new Sprite(img_rope, 25, 30);
        spr_rope.defineReferencePixel(12, 17);
        int[] seq_rope = {0, 1};
        spr_rope.setFrameSequence(seq_rope);
        spr_rope.defineCollisionRectangle(5, 0, 15, 26);
        setSprite(spr_rope, frameIndex(4, 3));
        Image img_land = Assets.getImage(8);
        Sprite spr_land = new Sprite(img_land, 25, 30);
        spr_land.defineReferencePixel(12, 29);
        int[] seq_land0 = {1};
        spr_land.setFrameSequence(seq_land0);
        setSprite(spr_land, frameIndex(4, 0));
        Image img_fall2 = Assets.getImage(11);
        Sprite spr_fall2 = new Sprite(img_fall2, 25, 30);
        spr_fall2.defineReferencePixel(12, 29);
        int[] seq_land = {0, 1, 2, 2, 2, 3};
        spr_fall2.setFrameSequence(seq_land);
        setSprite(spr_fall2, frameIndex(4, 1));
        Image img_use_d = Assets.getImage(7);
        Sprite spr_use_d = new Sprite(img_use_d, 35, 30);
        spr_use_d.defineReferencePixel(12, 29);
        int[] seq_flower = {0, 1, 2};
        spr_use_d.setFrameSequence(seq_flower);
        spr_use_d.defineCollisionRectangle(5, 0, 15, 26);
        setSprite(spr_use_d, frameIndex(4, 2));
        Image img_flash = Assets.getImage(12);
        this.flashSprite = new Sprite(img_flash, 24, 35);
        this.flashSprite.defineReferencePixel(12, 34);
        int[] flashSeq = {0, 1};
        this.flashSprite.setFrameSequence(flashSeq);
        Image img_marker = Assets.getImage(14);
        this.markerSprite = new Sprite(img_marker, 13, 13);
        // With the reference pixel at row 46 of a 13-high frame, the marker's top is drawn 46
        // pixels above the position it is given.
        this.markerSprite.defineReferencePixel(7, 46);
        int[] markerSeq = {0, 0, 0, 0, 0, 0};
        this.markerSprite.setFrameSequence(markerSeq);
        this.markerTimer = -1;
        // reset runs while target is still null, so action starts at 0 and health starts full.
        reset(true);
        setDirection(0);
    }

    public final void reset(boolean resetHealth) {
        // trap, pendingPickup, slopeType, actionQueued, the blocked flags and the slot counts are
        // left as they are.
        if (target == null) action = 0;
        else action = 4;
        state = 0;
        subState = 0;
        moveState = 0;
        effectState = 0;
        phase = 0;
        setSpeed(0);
        offsetY = 0;
        threatX = -1;
        pendingDamage = 0;
        blinkTimer = 0;
        blinkOn = true;
        flashSpriteTimer = 0;
        delayTimer = 0;
        markerTimer = -1;
        jumpHeld = false;
        hitPending = false;
        actionCooldown = 0;
        hurtAnim = false;
        if (resetHealth) {
            health = Assets.getPlayerMaxHealth();
        }
        updateFrame();
        setVisible(true);
    }

    public final void restart(boolean resetHealth, boolean blink) {
        reset(resetHealth);
        if (blink) {
            setEffectState(2);
        }
    }

    private void applyMove(int moveDir) {
        // moveDir 0 is right at speed 8, 1 is left at -8, and 2 means no key: direction and speed
        // stay in the air or on a slope, and otherwise the player drops to idle, whose entry sets
        // speed 0.
        if (moveDir != 2 && direction != moveDir) {
            setDirection(moveDir);
        }
        if (moveDir != 0) {
            if (moveDir == 1) {
                setSpeed(-8);
            } else {
                if (state != 2 && state != 3) {
                    setState(0);
                }
            }
        } else {
            setSpeed(8);
        }
    }

    private void updateFall() {
        // Example from a jump at -15: -13, -11 and so on to -1, then +1 on the eighth tick, which
        // turns the rise into a fall; the fall then grows to 15 and stays there.
        if (subState != 3) {
            if (subState != 0 && offsetY < 16) {
                offsetY += 2;
                if (offsetY > 15) {
                    offsetY = 15;
                }
            }
        }
        if (offsetY >= 0 && subState == 1) {
            setSubState(2);
        }
    }

    private void updateMoveState() {
        // Slopes 5 to 8 take moveState 2 (speed 7, offsetY 0); any other value takes moveState 1.
        if (slopeType != 5 && slopeType != 6 && slopeType != 7 && slopeType != 8) {
            setMoveState(1);
        } else {
            setMoveState(2);
        }
    }

    public final void animate(int input) {
        // The order sets precedence: walls are resolved before the landing check, pending damage
        // before input, input before timers, and the sprite is chosen last; in phase 4 nothing
        // else updates and showResult is requested on each call.
        if (phase != 4) {
            super.animate(input);
            hud.tick();
            handleMovement();
            updateTarget();
            handlePendingActions();
            collectItem();
            updateSlope();
            handleInput(input);
            updateTimers();
        } else if (phase == 4) {
            gameContext.showResult();
        }
    }

    private void updateTarget() {
        if (target != null) {
            // On gaining a target, actionQueued is dropped once and action 4 is requested, which
            // setAction refuses while busy, airborne or outside phase 0.
            if (action != 4) {
                actionQueued = false;
            }
            setAction(4);
        } else {
            if (action == 4) {
                // Cleared directly, so action 4 ends even outside phase 0, where setAction would
                // ignore it.
                action = 0;
            }
        }
    }

    private void handleMovement() {
        if (state != 3) {
            if (blockedLeft) {
                setSpeed(0);
                // x moves by 16 minus the edge's offset in its tile; for example an edge at 37
                // gives +11.
                setPosition(x + 16 - getLeftEdge() % 16, y);
            }
            if (blockedRight) {
                setSpeed(0);
                // For example, an edge plus width of 50 leaves 2 into its tile, so x moves back by
                // 3.
                setPosition(x - 1 - (getLeftEdge() + hitWidth) % 16, y);
            }
            if (blockedDown) {
                // For example, a bottom at 70 is 6 into its tile, so y moves up by 6.
                setPosition(x, y - (getTopEdge() + hitHeight) % 16);
                if (state == 2 && subState == 2) {
                    setSubState(3);
                }
            } else if (state != 2 && state != 3) {
                // Ground lost while standing or walking starts a fall.
                setState(2);
                setSubState(2);
            }

            if (blockedUp) {
                if (state == 2 && subState == 1) {
                    offsetY = 0;
                    setSubState(2);
                }
                // For example, a top at 35 is 3 into its tile, so y moves down by 13.
                setPosition(x, y + 16 - getTopEdge() % 16);
            }
        }
    }

    private void handlePendingActions() {
        // Damage goes first, so a trap that also hurt passes through phase 5, which setPhase(1)
        // needs. Example: a trap worth 3 at health 5 goes 0, 5 (health 2), 2 in one call; at
        // health 3 it goes 0, 5, 1.
        if (pendingDamage > 0) {
            setPhase(5);
            pendingDamage = 0;
        }
        if (hitPending) {
            setPhase(3);
            hitPending = false;
            // A hit returns early, so a trap recorded in the same tick waits for a later tick.
            return;
        }
        if (trap != null) {
            if (health <= 0) {
                setPhase(1);
                return;
            } else {
                setPhase(2);
            }
        }
    }

    private void collectItem() {
        if (pendingPickup != 0) {
            // The item kinds 21..24 map to slots 0..3, for example kind 24 gives slot 3. Any other
            // non-zero pendingPickup would index outside slotCounts.
            int slotIndex = pendingPickup - 0x15;
            hud.showAlert(slotIndex);

        	switch (pendingPickup) {
        		case 24:
					// Example: slot 3 at 23 becomes 28 and is cut to 25, while other slots gain 1
					// up to 5.
					slotCounts[slotIndex] += 5;
					if (slotCounts[slotIndex] > 25) {
						slotCounts[slotIndex] = 25;
					}
					break;

				default:
					slotCounts[slotIndex] = slotCounts[slotIndex] + 1;
					if (slotCounts[slotIndex] > 5) {
						slotCounts[slotIndex] = 5;
					}
					break;
			}

            pendingPickup = 0;
        }
    }

    private void updateSlope() {
        // On slopes 5 to 8 with wantsTurn set, the slope is dropped; otherwise any slope requests
        // state 3 unless jumpHeld, and setState still applies its own rules.
        if ((slopeType == 5 || slopeType == 6 || slopeType == 7 || slopeType == 8) && wantsTurn
        ) {
            slopeType = 0;
        } else {
            if (slopeType != 0 && !jumpHeld) {
                setState(3);
            }
        }

        // A slope lost during slope travel becomes a fall from rest, and wantsTurn makes slopes 5
        // to 8 be ignored until idle clears it.
        if (slopeType == 0 && state == 3) {
            setState(2);
            setSubState(2);
            if (offsetY < 0) {
                offsetY = 0;
            }
            wantsTurn = true;
        }
    }

    private void handleInput(int input) {
        if ((input & 0x8000) != 0) {
            gameContext.startLookAround();
        }
        if ((input & 0x2000) != 0) {
            gameContext.pause();
        }
        // While the player is dying, trapped or webbed (any phase except 0 and 5), movement and
        // action bits are dropped. Message and pause requests, handled above, still get through.
        if (phase != 5 && phase != 0) input = 0;
        // setSubState(1) succeeds only from substate 0, so holding up in the air does not restart
        // the jump.
        if ((input & GameCanvas.UP_PRESSED) != 0) {
            setState(2);
            setSubState(1);
        }
        if ((input & GameCanvas.RIGHT_PRESSED) != 0) {
            if (state == 0) {
                setState(1);
            }
            applyMove(0);
        } else {
            if ((input & GameCanvas.LEFT_PRESSED) != 0) {
                if (state == 0) {
                    setState(1);
                }
                applyMove(1);
            } else {
                applyMove(2);
            }
        }
        // A down press seen on an earlier tick lets an idle player step onto the slope, and the
        // flag is dropped here.
        if (actionQueued) {
            if (slopeType != 0) {
                setState(3);
            }
            actionQueued = false;
        }
        if ((input & GameCanvas.DOWN_PRESSED) != 0) {
            if (target == null) {
                gameContext.requestGrab();
            }
            if (slopeType != 0) {
                actionQueued = true;
            }
        }
        // Fire uses the target when there is one; otherwise it uses the selected slot.
        if ((input & GameCanvas.FIRE_PRESSED) != 0) {
            if (target != null) {
                gameContext.requestPush(target);
            } else {
                switch (selectedSlot) {
                    case 0:
                        // One unit is spent, the flash makes getValue 10 and makes the player
                        // ignore hits, and the selection returns to the default.
                        slotCounts[0]--;
                        setEffectState(1);
                        setAction(5);
                        selectedSlot = defaultSlot;
                        break;
                    case 1:
                        // The slot 1 unit is spent in onAnimationEnd when the shockwave fires, not
                        // here.
                        if (actionCooldown <= 0) {
                            setAction(2);
                            selectedSlot = defaultSlot;
                        }
                        break;
                    case 2:
                        // The unit restores full health and starts the rising marker above the
                        // player.
                        slotCounts[2]--;
                        health = Assets.getPlayerMaxHealth();
                        hud.startFlash();
                        markerSprite.setRefPixelPosition(x, y);
                        markerTimer = 0;
                        setAction(5);
                        selectedSlot = defaultSlot;
                        break;
                    case 3:
                        if (actionCooldown <= 0) {
                            // setAction(1) spends the slot 3 unit itself.
                            setAction(1);
                        }
                        break;
                    case 4:
                        if (actionCooldown <= 0) {
                            setAction(3);
                        }
                        break;
                }

                // An empty slot falls back to defaultSlot, or to slot 4 when that one is empty
                // too.
                if (slotCounts[selectedSlot] <= 0) {
                    if (slotCounts[defaultSlot] <= 0) {
                        defaultSlot = 4;
                    }
                    selectedSlot = defaultSlot;
                }
            }
        }
        if ((input & GameCanvas.GAME_A_PRESSED) != 0) {
            // Steps down to the previous non-empty slot, with 0 wrapping to 4; for example, from 2
            // with counts {0,3,0,0,1} it picks 1, and with no other stock it stays put.
            int slot = selectedSlot - 1;
            if (slot < 0) {
                slot = 4;
            }
            while (slotCounts[slot] == 0 && slot != selectedSlot) {
                slot--;
                if (slot < 0) {
                    slot = 4;
                }
            }
            selectedSlot = slot;
            lastSwitchTime = System.currentTimeMillis();
        }
        if ((input & GameCanvas.GAME_B_PRESSED) != 0) {
            // Steps up with wrap-around; for example, from 4 with counts {0,0,2,0,1} it tries 0
            // and 1, then picks 2.
            int slot = selectedSlot + 1;
            for (slot %= 5; slotCounts[slot] == 0 && slot != selectedSlot; slot %= 5) {
                slot++;
            }
            selectedSlot = slot;
            lastSwitchTime = System.currentTimeMillis();
        }
        // After 6 seconds without switching, slots 3 and 4 become the default, while any other
        // selection returns to the default; the clock restarts, so this fires at most once per 6
        // seconds.
        if (System.currentTimeMillis() - lastSwitchTime > 6000L) {
            lastSwitchTime = System.currentTimeMillis();
            if (selectedSlot == 4) {
                defaultSlot = 4;
            } else if (selectedSlot == 3) {
                defaultSlot = 3;
            } else {
                if (slotCounts[defaultSlot] <= 0) {
                    defaultSlot = 4;
                }
                selectedSlot = defaultSlot;
            }
        }
        // No key stops walking, and in phases 1 to 3 input is always 0 here.
        if (input == 0 && state == 1) {
            setState(0);
        }
    }

    private void updateTimers() {
        // Example: x 100 with threatX 80 gives speed 8, away from the creature, while facing stays
        // as it was; it then walks for that tick.
        if (threatX >= 0 && phase == 0 && action != 5) {
            int oldDir = direction;
            if (x > threatX) setSpeed(8);
            else setSpeed(-8);
            setDirection(oldDir);
            threatX = -1;
            setState(1);
        }
        if (state == 2) {
            updateFall();
        }
        if (state == 3) {
            updateMoveState();
        }
        if (actionCooldown > 0) {
            actionCooldown--;
        }
        if (effectState == 2) {
            // 40 toggles is an even count, so visibility ends as blinkOn was when the blink began.
            if (blinkTimer > 0) {
                blinkTimer--;
                blinkOn = !blinkOn;
                setVisible(blinkOn);
            } else {
                setEffectState(0);
            }
        }
        if (effectState == 1) {
            flashSprite.setRefPixelPosition(x, y);
            flashSprite.nextFrame();
            // The timer starts at 100, so the flash lasts 100 ticks plus the tick that ends it.
            if (flashSpriteTimer > 0) {
                flashSpriteTimer--;
            } else {
                setEffectState(0);
            }
        }
        if (markerTimer >= 0) {
            // The marker rises one pixel per tick and is painted at heights 1 to 15; at 16 it is
            // hidden.
            markerTimer++;
            markerSprite.setRefPixelPosition(x, y - markerTimer);
            markerSprite.nextFrame();
            if (markerTimer > 15) {
                markerTimer = -1;
            }
        }
        if (phase == 3 || phase == 2) {
            // After 40 ticks, reset(false) returns to phase 0 with health kept; a trap is released
            // with a blink after phase 2, while phase 3 ends without one.
            if (delayTimer > 0) {
                delayTimer--;
            } else {
                reset(false);
                if (trap != null) {
                    trap.release();
                    trap = null;
                    setEffectState(2);
                }
            }
        } else if (phase == 1) {
            setSpeed(0);
        }
        // The sprite slot is chosen after every state change of the tick.
        updateFrame();
        updateAnimation();
    }

    /**
     * This puts y on the slope surface inside the current 16-pixel tile. For example, with
     * slopeType 1, x%16 = 4 and rowTop 32, y becomes 32+16-12 = 36. Moves 5..8 snap to the top
     * of the row.
     */
    private void snapToGrid() {
        // Besides y, this also sets facing: 0 for slopes 1, 2, 6 and 7, and 1 for slopes 3, 4, 5
        // and 8; with slopeType 0 the position is set again unchanged.
        int row = y / 16;
        int rowTop = row * 16;
        int newY = y;
        int newX = x;
        if (slopeType == 1) {
            facing = 0;
            newY = ((rowTop + 16) - (16 - (x % 16)));
        } else if (slopeType == 2) {
            facing = 0;
            newY = (rowTop - (15 - (x % 16)));
        } else if (slopeType == 3) {
            facing = 1;
            // Example: x%16 = 4 and rowTop 32 give 48 - 4 - 1 = 43.
            newY = (((rowTop + 16) - (x % 16)) - 1);
        } else if (slopeType == 4) {
            facing = 1;
            newY = (rowTop - (x % 16));
        } else if (slopeType == 5) {
            facing = 1;
            newY = (y - (y % 16));
        } else if (slopeType == 6) {
            facing = 0;
            newY = (y - (y % 16));
        } else if (slopeType == 7) {
            facing = 0;
            newY = (y - (y % 16));
        } else if (slopeType == 8) {
            facing = 1;
            newY = (y - (y % 16));
        }
        setPosition(newX, newY);
    }

    public final void paint(Graphics g) {
        // Later draws appear on top: the player first, then the flash and marker, and the Hud
        // last.
        super.paint(g);
        if (effectState == 1) {
            flashSprite.paint(g);
        }
        if (markerTimer >= 0) {
            markerSprite.paint(g);
        }
        hud.paint(g);
    }

    public final void onCollide(Entity e) {
        switch (e.kind) {
            // Becomes phase 3 on the next animate, unless an effect is running.
            case 10:
            case 11:
            case 12:
                if (effectState == 0) {
                    hitPending = true;
                }
                break;
            case 13:
                // While already trapped, touching the trap again only hides the player.
                if (phase == 2) {
                    setVisible(false);
                    break;
                }
                if (effectState == 0) {
                    // The trap and its value are both recorded, and handlePendingActions applies
                    // the damage before the trap.
                    trap = (Item) e;
                    pendingDamage = e.getValue();
                }
                break;
            case 14:
            case 15:
                // Only the first hit per tick is recorded. No damage is taken while attacking
                // (action 3) or while trapped or webbed (phases 2 and 3).
                if (pendingDamage == 0 && action != 3 && phase != 3 && phase != 2) {
                    pendingDamage = e.getValue();
                    break;
                }
                break;
            case 2:
            case 5:
            case 6:
            case 7:
                // A living creature touched while the player stands or walks, is harmless
                // (getValue 0), is not attacking and is in phase 0 pushes the player away through
                // threatX; with no break, the damage rule of kinds 3, 4 and 8 applies as well.
                if (
                    !((Creature) e).isDead()
                        && (state == 0 || state == 1)
                        && getValue() == 0 && action != 3
                        && phase == 0
                ) {
                    threatX = e.x;
                }
            case 3:
            case 4:
            case 8:
                if (pendingDamage == 0 && action != 3 && phase != 3 && phase != 2)
                    pendingDamage = e.getValue();
                break;
            case 21:
            case 22:
            case 23:
            case 24:
                // The last pickup kind in a tick wins, and collectItem turns it into a slot count.
                pendingPickup = e.kind;
        }
    }

    public final void onInteract(int flags) {
        // The bits report contact on each side: 1 ceiling, 2 ground, 4 left, 8 right.
        this.blockedUp = (flags & 1) != 0;
        // All four flags are overwritten on each call, so a side not set in flags counts as open.
        this.blockedDown = (flags & 2) != 0;
        this.blockedLeft = (flags & 4) != 0;
        this.blockedRight = (flags & 8) != 0;
    }

    public final void clearTarget() {
        // updateTarget then turns a remaining action 4 back into 0 on the next animate.
        target = null;
    }

    public final int getValue() {
        // The damage the player deals on contact; onCollide reads 0 as harmless. Only phase 0
        // deals any: 10 during the flash, the kind's damageValues entry at sequence positions 1 to
        // 3 of the attack, and damageValues[9] during action 1.
        int value = 0;
        if (phase == 0) {
            if (effectState == 1) {
                value = 10;
            } else if (action == 3 && sprite.getFrame() > 0 && sprite.getFrame() < 4) {
                value = Assets.damageValues[super.kind];
            } else if (action == 1) {
                value = Assets.damageValues[9];
            }
            return value;
        }
        return 0;
    }

    public final void toggleInvulnerable() {
        // Only the health loss on entering phase 5 checks this; hits, traps and the rest of phase
        // 5 still happen.
        invulnerable = !invulnerable;
    }

    public final void setSlotCounts(int[] counts) {
        // Copies exactly five entries, so counts must hold at least five or arraycopy throws.
        System.arraycopy(counts, 0, slotCounts, 0, 5);
    }
}
