/*
 * Runs one enemy of three kinds (5, 6, 7): the constructor registers a sprite for each animation
 * state number, and setState switches to it through setFrame. Nothing moves until beginAction sets
 * a non-zero activity. From then on, each animate call counts down timers, applies damage queued
 * by onCollide or takeHit, snaps to tiles using the flags from onInteract, then picks the next
 * state from the player's distance. onAnimationEnd moves multi-step sequences forward (windups,
 * throws, teleport, death), and setState resets speed, vertical offset and timers for each state.
 * Kinds 6 and 7 keep a small pool of hidden actors and hand the chosen one to the game through
 * pendingDrop.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Enemy with three kinds (5, 6, 7), each with its own sprite set, reach and abilities. state is
 * the animation state; activity is set by beginAction (0 inactive, 1, 2 attacking, 3).
 */
public final class VampireActor extends Creature {
  /**
   * Indexed by kind - 5 through stateDelay: a pause of 30 after an attack for kinds 5 and 6, and
   * 120 for kind 7.
   */
  private static final int[] stateDelays = {
    30, 30, 120
  };

  /**
   * Candidate teleport tiles (column, row) for kind 7; one is picked at random in state 15.
   */
  private static final int[][] teleportSpots = {
    { 16, 27 }, { 24, 27 },
    { 32, 27 }, { 21, 30 },
    { 28, 30 }, { 14, 33 },
    { 24, 34 }, { 35, 33 }
  };

  /**
   * Read once when the class loads; paint uses it as the length of the state-19 triangles.
   */
  private static final int screenHeight = GameView.getInstance().getHeight();

  /**
   * Pool actor chosen when a drop starts (state 10); handed to the game when state 11 ends.
   */
  private Creature dropActor;
  private ActorList group;
  /**
   * Damage waiting to be applied by the next animate; while it is non-zero, onCollide and takeHit
   * record nothing new.
   */
  private int pendingPower;
  /**
   * stateTimer counts animation cycles in states 1 and 9 against stateLength (15 and 3);
   * turnAround checks also read it modulo 3.
   */
  private int stateLength;
  private int stateTimer;
  /**
   * Set to 70 when a cloud attack ends; state 12 cannot start again until it reaches 0.
   */
  private int cooldown;
  /**
   * Set to 120 after a drop; blocks a new drop until it runs out.
   */
  private int attackCooldown;
  /**
   * Set from stateDelay after attacks; state 0 does not walk off and state 5 does not attack until
   * it reaches 0.
   */
  private int pauseTimer;
  /**
   * Set to 30 on entering state 18; while it is positive the actor blinks and incoming damage is
   * thrown away.
   */
  private int stunTimer;
  /**
   * Set to 40 on entering most stationary states; the death in state 19 waits for it to reach 0,
   * and paint draws its effect while it is positive.
   */
  private int waitTimer;
  /**
   * State used for idle and reset: 0 for kinds 5 and 6, and 5, which floats, for kind 7.
   */
  private int idleState;
  /**
   * Horizontal distance to the player within which the close attack is chosen: 64, 28 or 80 for
   * kinds 5, 6, 7.
   */
  private int reachRange;
  /**
   * Replaced by every onInteract call, so they describe the most recent contact only.
   */
  private boolean blockedUp;
  private boolean blockedDown;
  private boolean blockedLeft;
  private boolean blockedRight;
  private int activity;
  private int lastSpot = 0;

  /**
   * Created only for kind 5; launched when state 6 ends and drawn and animated only in state 7.
   */
  public Conveyor trail;
  /**
   * Created only for kind 7; drawn and animated only in state 13.
   */
  public Torch cloud;

  /**
   * Pools three Bullet and two Coin actors, hidden until findFreeDropActor picks one. Only kinds 6
   * and 7 create them, so group stays null for kind 5.
   */
  private void spawnActors() {
    // A capacity of 5 matches the three Bullet and two Coin actors added below.
    group = new ActorList(5);

    for (int i = 0; i < 3; i++) {
      Creature e = new Bullet(game);
      e.setVisible(false);
      group.add(e);
      // Each actor is registered with the game as well as the pool; being invisible marks a pooled
      // actor as free.
      game.addObject(e);
    }

    for (int i = 0; i < 2; i++) {
      Creature e = new Coin(game);
      e.setVisible(false);
      group.add(e);
      game.addObject(e);
    }
  }

  public VampireActor(int type, Level level) {
    super(type, 22, 0, level);

    // Each case registers sprites under the state numbers its kind uses; repeated frames make a
    // state last longer, so the six-entry hurt sequence keeps state 18 for six frames.
    switch (type) {
      case 5: {
        trail = new Conveyor();
        reachRange = 64;
        setHitBox(-3, -39, 17, 40);

        Image standImage;
        Sprite sprite = Entity.createSprite(
            standImage = Assets.loadImage(20),
            35, 40,
            17, 39,
            new int[] { 0, 0, 0, 0 });
        setSprite(sprite, 0);
        sprite = Entity.createSprite(
            standImage,
            35, 40,
            17, 39,
            new int[] { 1 });
        setSprite(sprite, 7);

        Image walkImage;
        sprite = Entity.createSprite(
            walkImage = Assets.loadImage(21),
            35, 40,
            17, 39,
            new int[] { 3, 2, 1, 3, 2, 0 });
        setSprite(sprite, 1);
        sprite = Entity.createSprite(
            walkImage,
            35, 40,
            17, 39,
            new int[] { 3 });
        setSprite(sprite, 3);
        sprite = Entity.createSprite(
            walkImage,
            35, 40,
            17, 39,
            new int[] { 3 });
        setSprite(sprite, 4);

        Image hurtImage;
        sprite = Entity.createSprite(
            hurtImage = Assets.loadImage(23),
            35, 40,
            17, 39,
            new int[] { 0, 0, 0, 0, 0, 0 });
        setSprite(sprite, 18);
        sprite = Entity.createSprite(
            hurtImage,
            35, 40,
            17, 39,
            new int[] { 1, 1, 1, 1, 1, 1 });
        // The death sprite (state 19) has its collision area cut to one pixel at the reference
        // point.
        sprite.defineCollisionRectangle(
            sprite.getRefPixelX(),
            sprite.getRefPixelY(),
            1, 1);
        setSprite(sprite, 19);
        Image attackImage;
        // The attack frames are 50x50 and anchored at (25, 49), so their bottom centre lines up
        // with the 35x40 frames anchored at (17, 39).
        sprite = Entity.createSprite(
            attackImage = Assets.loadImage(22),
            50, 50,
            25, 49,
            new int[] { 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1 });
        setSprite(sprite, 6);
        idleState = 0;
        break;
      }
      case 6: {
        reachRange = 28;
        setHitBox(-3, -29, 17, 30);

        Image standImage;
        Sprite sprite = Entity.createSprite(
            standImage = Assets.loadImage(25),
            32, 35,
            16, 34,
            new int[] { 0 });
        setSprite(sprite, 0);

        Image walkImage;
        sprite = Entity.createSprite(
            walkImage = Assets.loadImage(28),
            32, 35,
            16, 34,
            new int[] { 0, 1, 2, 0, 1, 3 });
        setSprite(sprite, 1);
        // The walk sprite is reused for the dash state 9, and the next sprite for both state 10
        // and state 8.
        setSprite(sprite, 9);
        sprite = Entity.createSprite(
            walkImage,
            32, 35,
            16, 34,
            new int[] { 1 });
        setSprite(sprite, 3);
        sprite = Entity.createSprite(
            walkImage,
            32, 35,
            16, 34,
            new int[] { 0 });
        setSprite(sprite, 4);
        Image dashImage;
        sprite = Entity.createSprite(
            dashImage = Assets.loadImage(25),
            32, 35,
            16, 34,
            new int[] { 0, 0, 1, 1, 1, 0, 0, 0 });
        setSprite(sprite, 10);
        setSprite(sprite, 8);

        Image throwImage;
        sprite = Entity.createSprite(
            throwImage = Assets.loadImage(26),
            32, 35,
            16, 34,
            new int[] { 0, 1, 2, 2, 2 });
        setSprite(sprite, 11);

        Image hurtImage;
        sprite = Entity.createSprite(
            hurtImage = Assets.loadImage(27),
            32, 35,
            16, 34,
            new int[] { 0, 0, 0, 0, 0, 0 });
        setSprite(sprite, 18);
        sprite = Entity.createSprite(
            hurtImage,
            32, 35,
            16, 34,
            new int[] { 1, 1, 1, 1, 1, 1 });
        sprite.defineCollisionRectangle(
            sprite.getRefPixelX(),
            sprite.getRefPixelY(),
            1, 1);
        setSprite(sprite, 19);
        Image strikeImage;
        sprite = Entity.createSprite(
            strikeImage = Assets.loadImage(29),
            40, 35,
            20, 34,
            new int[] { 0, 1, 1, 1, 1 });
        setSprite(sprite, 21);
        idleState = 0;

        spawnActors();
        break;
      }
      case 7: {
        cloud = new Torch();
        reachRange = 80;
        setHitBox(-3, -39, 17, 40);

        Image floatImage;
        Sprite sprite;
        floatImage = Assets.loadImage(30);
        sprite = Entity.createSprite(
            floatImage,
            35, 40,
            17, 39,
            new int[] { 0, 1 });
        // Kind 7's float sprite, used for states 5 and 3, has a fixed collision box inside the
        // 35x40 frame.
        sprite.defineCollisionRectangle(7, 2, 20, 35);
        setSprite(sprite, 5);
        setSprite(sprite, 3);

        Image castImage;
        castImage = Assets.loadImage(31);
        sprite = Entity.createSprite(
            castImage, 35, 40, 17, 39,
            new int[] { 0, 0, 0, 0 });
        setSprite(sprite, 12);
        sprite = Entity.createSprite(
            castImage, 35, 40, 17, 39,
            new int[] { 2, 3 });
        setSprite(sprite, 13);
        sprite = Entity.createSprite(
            castImage, 35, 40, 17, 39,
            new int[] { 0, 0, 0, 0 });
        setSprite(sprite, 10);
        sprite = Entity.createSprite(
            castImage, 35, 40, 17, 39,
            new int[] { 1, 1, 1, 1 });
        setSprite(sprite, 11);

        Image hurtImage;
        hurtImage = Assets.loadImage(32);
        sprite = Entity.createSprite(
            hurtImage, 35, 40, 17, 39,
            new int[] { 1, 1, 1, 1, 1, 1 });
        setSprite(sprite, 18);
        sprite = Entity.createSprite(
            hurtImage, 35, 40, 17, 39,
            new int[] { 2, 2, 2, 2, 2, 2 });
        sprite.defineCollisionRectangle(
            sprite.getRefPixelX(),
            sprite.getRefPixelY(),
            1, 1);
        setSprite(sprite, 19);
        sprite = Entity.createSprite(
            hurtImage, 35, 40, 17, 39,
            new int[] { 0, 0, 0, 0 });
        setSprite(sprite, 14);
        setSprite(sprite, 17);

        Image vanishImage;
        sprite = Entity.createSprite(
            vanishImage = Assets.loadImage(35),
            20, 19,
            8, 14,
            new int[] { 0, 1, 2, 3 });
        // State 15 plays the vanish frames forward and state 16 plays them in reverse, so the
        // actor shrinks away and then reappears at the new spot.
        setSprite(sprite, 15);
        sprite = Entity.createSprite(
            vanishImage, 20, 19,
            8, 14,
            new int[] { 3, 2, 1, 0 });
        setSprite(sprite, 16);
        idleState = 5;

        spawnActors();
        break;
      }
    }

    // Every kind gets the same burst sprite for states 2 and 20.
    Image burstImage;
    Sprite sprite = Entity.createSprite(
        burstImage = Assets.loadImage(35),
        20, 19,
        8, 14,
        new int[] { 0, 1, 2, 3 });
    setSprite(sprite, 2);
    setSprite(sprite, 20);
    reset();
  }

  /**
   * Puts the actor back to inactive, hidden, at full health, with the pool hidden and all timers
   * cleared; pendingPower and stateTimer are left as they are.
   */
  public final void reset() {
    activity = 0;
    setState(idleState);
    setVisible(false);
    super.health = computeMaxHealth();
    if (group != null) {
      for (int i = 0; i < group.size; i++) {
        group.get(i).setVisible(false);
      }
    }

    cooldown = 0;
    attackCooldown = 0;
    pauseTimer = 0;
    stunTimer = 0;
    waitTimer = 0;
  }

  /**
   * Has an effect only while inactive. Action 3 starts in the idle state; any other action starts
   * in state 19, where onAnimationEnd sends activity 1 to state 2 and activity 2 to idle.
   * setState(19) sets waitTimer to 40, so clearing it afterwards keeps paint's death effect off.
   */
  public final void beginAction(int action) {
    if (activity == 0) {
      activity = action;
      setVisible(true);
      if (action == 3) {
        setState(idleState);
      } else {
        setState(19);
        waitTimer = 0;
      }

      setPosition(super.x - 8, y);
    }
  }

  public final boolean isBusy() {
    return activity != 0;
  }

  public final boolean isAttacking() {
    return activity == 2;
  }

  /**
   * The burst, vanish, hurt and death states deal no damage.
   */
  public final int getValue() {
    // Activity 1 always yields 0. Activity 3 for kind 7 returns the player's current health, so
    // one touch deals all of it.
    int damage = 0;
    if (activity == 2) {
      damage = super.getValue();
    } else if (activity == 3) {
      if (kind == 7) {
        damage = game.player.health;
      } else {
        damage = super.getValue();
      }
    }

    if (state == 2 || state == 14 || state == 15
        || state == 16 || state == 17 || state == 18
        || state == 19 || state == 20) {
      damage = 0;
    }

    return damage;
  }

  public final int getHealth() {
    return (super.getHealth());
  }

  /**
   * Queues damage only from kinds 1 or 9, and only while attacking in a movement state. Every
   * collision also sets stateTimer to stateLength: a walk at 4 of 15 jumps to 15, so the next
   * animation end returns to state 0.
   */
  public final void onCollide(Entity other) {
    if (pendingPower == 0 && activity == 2) {
      if (state == 1 || state == 4 || state == 3
          || state == 21 || state == 5 || state == 0) {
        if (other.kind == 1 || other.kind == 9) {
          pendingPower = other.getValue();
        }
      }
    }

    stateTimer = stateLength;
  }

  /**
   * Accepts a hit in more states than onCollide, the attack states 6 to 13 included, and does not
   * check the source.
   */
  public final void takeHit(int power) {
    if (pendingPower == 0 && activity == 2) {
      if (state == 1 || state == 4 || state == 3
          || state == 21 || state == 5 || state == 0
          || state == 6 || state == 7 || state == 8 || state == 9
          || state == 10 || state == 11 || state == 12 || state == 13) {
        pendingPower = power;
      }
    }
  }

  // Bit flags: 1 up, 2 down, 4 left, 8 right
  public final void onInteract(int flags) {
    // For example, flags 6 sets blockedDown and blockedLeft and clears the other two.
    blockedUp = (flags & 1) != 0;
    blockedDown = (flags & 2) != 0;
    blockedLeft = (flags & 4) != 0;
    blockedRight = (flags & 8) != 0;
  }

  public final void onAnimationEnd() {
    switch (state) {
      default:
        break;
      case 0: {
        if (pauseTimer <= 0) {
          // Stays standing until the post-attack pause has counted down.
          setState(1);
        }
        break;
      }
      case 1: {
        // Each walk animation cycle adds one; after 15 cycles the actor stops in state 0.
        if (++stateTimer >= stateLength) {
          setState(0);
        }
        break;
      }
      case 3:
        break;
      case 4:
        break;
      case 9: {
        // After 3 dash cycles the dash ends in the strike, state 21.
        if (++stateTimer >= stateLength) {
          setState(21);
        }
        break;
      }
      case 20: {
        setVisible(false);
        // The burst in state 20 ends the death: the actor is hidden and reported to the game.
        game.onItemCollected(this);
        break;
      }
      case 2: {
        if (activity == 1) {
          game.onItemCollected(this);
        }
        break;
      }
      case 6: {
        // The trail starts 17 pixels ahead in the facing direction and 17 pixels above the feet.
        int offset = direction == 0 ? 17 : -17;
        trail.launch(super.x + offset, y - 17, direction);
        setState(7);
        break;
      }
      case 8: {
        setState(9);
        break;
      }
      case 12: {
        setState(13);
        break;
      }
      case 14: {
        setState(15);
        break;
      }
      case 7: {
        // Stays in state 7 until the trail turns invisible, then pauses.
        if (!trail.visible) {
          setState(0);
          pauseTimer = stateDelay();
        }
        break;
      }
      case 21: {
        setState(0);
        pauseTimer = stateDelay();
        break;
      }
      case 11: {
        setState(idleState);
        attackCooldown = 120;
        // Only here is the chosen pool actor handed over to the game.
        game.pendingDrop = dropActor;
        pauseTimer = stateDelay();
        break;
      }
      case 10: {
        setState(11);
        break;
      }
      case 18: {
        // A living kind 7 vanishes and teleports (14, 15, 16, 17, then 5); a dead one falls, or
        // dies if it is on the ground.
        if (kind == 7) {
          if (!isDead()) {
            setState(14);
          } else if (!blockedDown) {
            setState(3);
          } else {
            setState(19);
          }
          break;
        }
        // Other kinds fall if airborne; on the ground they die if dead or stand otherwise.
        if (!blockedDown) {
          setState(3);
        } else if (isDead()) {
          setState(19);
        } else {
          setState(0);
        }
        break;
      }
      case 16: {
        setState(17);
        break;
      }
      case 15: {
        // Pick a spot different from the previous one
        int spot;
        // Needs teleportSpots.length >= 2 or this never ends. lastSpot starts at 0, so the first
        // jump never lands on spot 0.
        while ((spot = this.randomInt(teleportSpots.length)) == lastSpot) {
        }

        lastSpot = spot;
        int tileX = teleportSpots[spot][0];
        int tileY = teleportSpots[spot][1];
        game.tileMap.placeAt(tileX, tileY, this);
        setState(16);
        break;
      }
      case 17: {
        setState(5);
        break;
      }
      case 13: {
        if (!cloud.visible) {
          setState(5);
          cooldown = 70;
          pauseTimer = stateDelay();
        }
        break;
      }
      case 19: {
        if (activity == 2) {
          if (isDead()) {
            // Death waits until waitTimer, set to 40 on entering state 19, has run out in animate
            // before the shockwave and burst.
            if (waitTimer <= 0) {
              game.requestShockwave();
              setState(20);
            }
          } else {
            setState(idleState);
          }
        } else if (activity == 1) {
          setState(2);
        }
        break;
      }
      case 5: {
        break;
      }
    }
  }

  private void drawTriangle(Graphics g, int baseX, int baseY) {
    g.fillTriangle(
        super.x, this.y - 10,
        baseX - 10, baseY,
        baseX + 10, baseY);
  }

  public final void paint(Graphics g) {
    if (state == 19 && waitTimer > 0) {
      int x = super.x;
      int y = this.y;
      // r runs from 200 at waitTimer 40 down to 0 at 20 and goes negative below that, so the
      // triangle bases sweep across the actor.
      int r = (waitTimer - 20) * 10;
      g.setColor(15790320);
      drawTriangle(g, x + r, y - screenHeight);
      drawTriangle(g, x - screenHeight, y + r);
      drawTriangle(g, x - r, y + screenHeight);
      drawTriangle(g, x + screenHeight, y + r);
      drawTriangle(g, x + screenHeight, y + 2 * r);
      g.fillArc(x + r / 2, y - 10 + r / 2, -r, -r, 0, 360);
    }

    // Projectiles are drawn only during the states that own them, beneath the actor's own sprite.
    if (state == 7 && trail != null) {
      trail.paint(g);
    }
    if (state == 13 && cloud != null) {
      cloud.paint(g);
    }

    super.paint(g);
  }

  public final void animate(int keys) {
    // While inactive, even the timers are frozen.
    if (activity == 0) {
      return;
    }

    super.animate(keys);
    if (state == 7) {
      trail.animate(keys);
    }

    if (state == 13) {
      cloud.animate(keys);
    }

    if (cooldown > 0) {
      cooldown--;
    }
    if (attackCooldown > 0) {
      attackCooldown--;
    }
    if (pauseTimer > 0) {
      pauseTimer--;
    }
    if (stunTimer > 0) {
      stunTimer--;
    }
    if (waitTimer > 0) {
      waitTimer--;
    }

    // While stunned, new damage is discarded and visibility flips every frame: stunTimer 29 shows
    // the actor, 28 hides it.
    if (stunTimer > 0) {
      if (pendingPower > 0) {
        pendingPower = 0;
      }
      setVisible(stunTimer % 2 != 0);
    } else if (pendingPower > 0) {
      // Entering state 18 sets stunTimer to 30, so hits in the next 30 frames are ignored.
      setState(18);
      applyDamage(pendingPower);
      pauseTimer = 0;
      pendingPower = 0;
    }
    // With no contact on any side, state 2 turns into 3; with contact on any side, state 4 turns
    // into 2.
    if (!blockedLeft && !blockedRight && !blockedUp && !blockedDown) {
      if (state == 2) {
        setState(3);
      }
    } else if (state == 4) {
      setState(2);
    }
    int newX = super.x;
    int newY = this.y;

    // States 2 and 5 ignore tiles and bounce off the level bounds: past the left edge the speed
    // becomes 4, past the right edge -4, and vertically offsetY becomes 18 or -18.
    if (state == 2 || state == 5) {
      int levelW = game.tileMap.width;
      int levelH = game.tileMap.height;

      if (newX < 0) {
        setSpeed(4);
      } else if (newX >= levelW) {
        setSpeed(-4);
      }

      if (newY < 0) {
        offsetY = 18;
      } else if (newY >= levelH) {
        offsetY = -18;
      }
    } else {
      if (blockedLeft) {
        // Snaps to the 16-pixel tile grid on the blocked side.
        newX += 16 - getLeftEdge() % 16;
      }
      if (blockedRight) {
        // For example, left edge 30 and hitWidth 17 give 47 % 16 = 15, so x moves back by 16.
        newX -= 1 + (getLeftEdge() + hitWidth) % 16;
      }
      if (blockedUp) {
        offsetY = 0;
        // Hitting a ceiling stops the rise; top 35 gives 16 - 3 = 13, pushing the top down to 48.
        newY += 16 - getTopEdge() % 16;
      }
      if (blockedDown) {
        // For example, top 20 and hitHeight 30 give 50 % 16 = 2, lifting the actor 2 pixels onto
        // the tile line.
        newY -= (getTopEdge() + hitHeight) % 16;
      }
      setPosition(newX, newY);
    }

    int playerX = game.player.x;
    int playerY = game.player.y;
    // distanceX is positive when the player is ahead in the facing direction; distanceY is
    // positive when the player is higher on screen.
    int distanceX = direction == 0 ? playerX - newX : newX - playerX;
    int distanceY = newY - playerY;
    if (!blockedDown) {
      if (state == 0) {
        setState(3);
      } else if (state == 1 || state == 9) {
        if (distanceY >= 0) {
          setState(4);
        } else {
          setState(3);
        }
      } else if (state == 4 && distanceY <= 40) {
        setState(3);
      }
    }
    if (state == 3 || state == 2 || state == 18) {
      // Gravity: offsetY grows by 2 each frame up to 16; 16 + 2 = 18 is cut to 15, and 15 + 2 = 17
      // is cut to 15 again.
      int v = offsetY + 2;
      if (v > 16) {
        v = 15;
      }
      offsetY = v;
    }
    // Turns to face a player behind it, but only when stateTimer is a multiple of 3.
    if ((state == 0 || state == 5 || state == 1) && distanceX < 0 && stateTimer % 3 == 0) {
      turnAround();
    }

    // Kind 7 attacking: near and level → vanish (14); otherwise a coin flip picks a cloud (if
    // cooldown is over, with the cloud placed through pendingPlace) or a drop (if attackCooldown
    // is over and a pooled actor is free).
    if (state == 5) {
      if (activity == 2) {
        if (pauseTimer <= 0) {
          if (distanceX < reachRange && distanceY >= 0 && distanceY < 40) {
            setState(14);
            return;
          } else if (randomInt(2) == 0) {
            if (cooldown <= 0) {
              setState(12);
              game.pendingPlace = cloud;
              return;
            }
          } else if (attackCooldown <= 0) {
            Creature freeActor;
            if ((freeActor = this.findFreeDropActor()) != null) {
              dropActor = freeActor;
              setState(10);
              return;
            }
          }
        }
      } else if (activity == 3) {
        // Activity 3 drifts 2 pixels per frame toward the player's height and moves 2 pixels per
        // frame in the facing direction.
        if (distanceY > 0) {
          offsetY = -2;
        } else if (distanceY < 0) {
          offsetY = 2;
        }
        if (direction == 0) {
          setSpeed(2);
          return;
        } else {
          setSpeed(-2);
          return;
        }
      }
    } else if (blockedDown) {
      // On landing from a fall: dead → death state, kind 7 → float, others → walk.
      if (state == 3) {
        if (isDead()) {
          setState(19);
        } else if (kind == 7) {
          setState(5);
        } else {
          setState(1);
        }
        return;
      }
      if (distanceX > 0 && pauseTimer <= 0) {
        if (state == 0) {
          // A player more than 40 pixels below starts state 2 moving downward.
          if (distanceY < -40) {
          setState(2);
          offsetY = 18;
          }
        } else if (blockedRight || blockedLeft) {
          if (distanceY >= 0) {
            setState(4);
          } else {
            setState(2);
          }
        }
        // While walking: a player more than 40 above and no farther across than up → jump. Within
        // 40 above or level: kind 5 attacks within reach; kind 6 strikes within reach, and out of
        // reach either dashes or throws.
        if (state == 1) {
          if (distanceY > 40) {
            if (distanceX <= distanceY) {
              setState(4);
            }
          } else if (distanceY >= 0) {
            if (kind == 5) {
              if (distanceX <= reachRange) {
                setState(6);
              }
            } else if (kind == 6) {
              if (distanceX > reachRange) {
                if (randomInt(2) == 0) {
                  setState(8);
                } else if (attackCooldown <= 0) {
                  Creature freeActor;
                  if ((freeActor = this.findFreeDropActor()) != null) {
                    dropActor = freeActor;
                    setState(10);
                  }
                }
              } else {
                setState(21);
              }
            }
          }
        }
      }
    }
  }

  private void setState(int newState) {
    // Setting the same state again does nothing, so its timers and speed are not reset.
    if (state == newState) {
      return;
    }

    state = newState;
    setFrame(newState);
    switch (state) {
      case 0:
      case 5:
      case 6:
      case 7:
      case 8:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 19:
      case 21:
        waitTimer = 40;
        break;
      case 20:
        break;
      default:
        return;
      // Walk moves at ±4 for 15 cycles and dash at ±15 for 3, with the sign set by direction.
      case 1:
        setSpeed(direction == 0 ? 4 : -4);
        offsetY = 0;
        stateTimer = 0;
        stateLength = 15;
        return;
      case 9:
        setSpeed(direction == 0 ? 15 : -15);
        offsetY = 0;
        stateTimer = 0;
        stateLength = 3;
        return;
      case 4:
        // Falls through to case 3, so a jump rises at -18 with walking speed.
        offsetY = -18;
      case 3:
        setSpeed(direction == 0 ? 4 : -4);
        return;
      case 18:
        stunTimer = 30;
        return;
    }
    // Stationary states stop moving
    setSpeed(0);
    offsetY = 0;
  }

  /**
   * The unsigned shift makes r non-negative, so the result lies in 0..number-1; number must be
   * positive.
   */
  private int randomInt(int number) {
    int r = Assets.random.nextInt();
    r >>>= 1;
    return r % number;
  }

  /**
   * Valid only for kinds 5 to 7.
   */
  private int stateDelay() {
    return stateDelays[kind - 5];
  }

  public final Creature findFreeDropActor() {
    Creature res = null;
    // Picks kind 3 or 4 at random and returns the first hidden pooled actor of that kind, or null;
    // it never falls back to the other kind.
    int dropKind = randomInt(2) == 0 ? 3 : 4;
    for (int i = 0; i < group.size; ++i) {
      Creature candidate;
      if ((candidate = (Creature) group.get(i)).kind == dropKind
          && !candidate.visible) {
        res = candidate;
        break;
      }
    }
    
    return res;
  }
}
