package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * The Level system manages an entire game from start to finish, but its most important function is
 * to act as an "overall manager" of a game area. This entity controls all game objects and manages
 * their relations.
 *
 */
public final class Level
{
  /** Default facing side for each level */
  private static final int startDirections[] =
  {
    1, 0, 1, 0, 1, 1, 0, 0, 1, 1
  };

  /** Characters of the font images, in glyph order */
  private static final String FONT_CHARS = "?\u00bf!\u00a1:.,-ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789'/#\u00c1\u00c0\u00c2\u00c3\u00c4\u00c9\u00c8\u00ca\u00cb\u00cd\u00cc\u00ce\u00cf\u00d3\u00d2\u00d4\u00d5\u00d6\u00da\u00d9\u00dc\u00db\u00c7\u00d1\u00df";

  /** Singleton instance */
  private static Level instance;

  /*****************************************************************************************
   *                                   ENGINE VARIABLES
   *****************************************************************************************/

  /** Current state (running, dialog, paused, etc.) */
  public int state;

  /** Reference to the player object */
  public PlayerActor player;

  /** Saved copy of the player's slot counts */
  private int[] savedSlotCounts;

  /** Spawn position reached - awaiting confrontation */
  private int stage;

  /** Coordinates of the players spawn point */
  private int spawnX;
  private int spawnY;

  /** Coordinates of the companion spawn point */
  private int companionSpawnX;
  private int companionSpawnY;

  /** Reference to the vampire companion object */
  public VampireActor companion;

  /** Reference to the level main tile map */
  public Level2 tileMap;

  /** Goal flame visual entity */
  private Lamp goalLamp;

  /** Bonus flame visual entity */
  private Lamp bonusObject;

  /** List of collectible items */
  private ActorList items;

  /** List of spikes */
  private ActorList spikes;

  /** Used to keep track of how much time the player has spent in the current dungeon */
  public long elapsedTicks;

  /** Delay before dialog input is accepted */
  private int dialogDelay;

  /** Retry count */
  public int retries;

  /** Amount of time allowed for each stage (in ticks) */
  public long timeLimitA;
  public long timeLimitB;
  public long deadline;

  /** Current level background color */
  private int backgroundColor;

  /** Upper left corner display area */
  private int viewX;
  private int viewY;

  /** Width/Heigth of the display area */
  private int viewWidth;
  private int viewHeight;

  /** Upper left corner of the culling area, within which entities will be checked */
  private int cullX;
  private int cullY;

  /** Dimensions of the culling area */
  private int cullWidth;
  private int cullHeight;

  /*****************************************************************************************
   *                                     ENGINE FLAGS
   *****************************************************************************************/

  /** Set by requestGrab, handled in the next update */
  private boolean pendingGrab;

  /** Set by requestPush, handled in the next update */
  private boolean pendingPush;

  /** Set if a shot has been requested */
  private boolean pendingShot;

  /** Used for the fireball to simulate an explosion radius */
  private boolean pendingShockwave;

  /** Flashes the screen white on the next paint */
  private boolean clearScreen;

  /** Key flag, see setHasKey */
  private boolean hasKey = false;

  /** Set when the level is over */
  public boolean levelOver;

  /** Level phase (used during bonus level) */
  private int phase;

  /** State to return to after a pause */
  private int previousState = 0;

  /** Reference to the crate being dropped atop the player's head */
  public Creature pendingDrop;

  /** Reference to the torch being placed by the companion in the neighbour tile */
  public Torch pendingPlace;

  /** If certain actions are requested, this will point to the target object. */
  private Lamp pendingTarget;

  /*****************************************************************************************
   *                               CAMPAIGN VARIABLES
   *****************************************************************************************/

  /** Best scores for levels */
  private static int[] bestScores;
  private static int[] bestModes;

  /** Number of points earned on the current level */
  private int score;

  /** Medal icons that go next to the score */
  private Sprite medalSprite;

  /** Current level and coop/easy/hard mode index */
  public int level;

  public int mode;

  /** Arrow sprites, used to indicate input states */
  private Sprite arrowSprite;

  /** Keeps track of ticks */
  private int animTick;

  /** Countdown for the level title shown at the start */
  private int hintTimer;

  /*****************************************************************************************
   *                                 DIALOG VARIABLES
   *****************************************************************************************/

  /** Index of the current story page */
  private int scriptIndex = -1;

  /** Wrapped lines of each dialog page */
  private String[][] dialogLines;

  private int dialogPage;

  private int dialogLine;

  /** Which side the speaking face is drawn on */
  private boolean dialogSide;

  /** Dialog faces */
  private Sprite faceSprite;

  private int leftFace;

  private int rightFace;

  /** Used to create blinking effect */
  private boolean blink;

  /** Switches */
  private Lever[] switches = new Lever[5];

  /** Barriers */
  private LightObstructor[] barriers = new LightObstructor[5];

  /** Font images */
  private Image dimFont;
  private Image brightFont;

  /*****************************************************************************************
   *                                     CONSTRUCTORS
   *****************************************************************************************/

  static
  {
    // Fills the score tables at class load so the static score queries work before any Level
    // exists; the null argument skips the player slot counts.
    initScores();
		GameSave.loadProgress(bestScores, bestModes, null);
	}

  private Level()
  {
    this.state = 5;
    this.viewX = 0;
    this.viewY = 0;
    this.scriptIndex = -1;

    initScores();
    this.player = new PlayerActor(this, 0);
    this.savedSlotCounts = new int[5];

    GameSave.loadProgress(bestScores, bestModes, player.slotCounts);

    this.medalSprite = new Sprite(Assets.loadImage(64), 9, 8);

    this.faceSprite = new Sprite(Assets.loadImage(68), 30, 40);

    this.dimFont = Assets.loadImage(55);
    this.brightFont = Assets.loadImage(56);

    this.arrowSprite = new Sprite(Assets.loadImage(67), 11, 11);
  }

  /*****************************************************************************************
   *                                  GLOBALS MANAGEMENT
   *****************************************************************************************/

  /**
   * Used to check if the level has been loaded yet.
   *
   * @return Whether the level is loaded
   */
  public static final boolean isLoaded()
  {
    if (instance != null)
      return true;

    return false;
  }

  /**
   * Returns a reference to the object.
   *
   * @return Reference to the single instance of the level
   */
  public static final Level getInstance()
  {
    if (instance == null)
      instance = new Level();

    return instance;
  }

  /**
   * Releases the instance of this class, as well as all the collections that are used
   */
  public static final void reset()
  {
    MidiPlayer.stop();
    instance = null;
    Assets.releaseImages();
  }

  /**
   * Sets variables to display the level based on the size of the window
   */
  public final void setViewSize(int width, int height)
  {
    viewWidth = width;
    viewHeight = height;
    // The culling area is twice the view in each direction; centerView puts its corner one view
    // width and height up and left of the player, so the player sits at its centre.
    cullWidth = width + width;
    cullHeight = height + height;
  }

  /*****************************************************************************************
   *                                   BEST SCORES
   *****************************************************************************************/

  /**
   * Initializes the scores. Marks all levels as locked (score -1) except the first one.
   */
  public static final void initScores()
  {
    // Level 0 is always open with score 0; levels 1..9 start locked at -1, which countUnlocked and
    // totalBestScore read as the end of the unlocked run.
    bestScores = new int[10];

    for (int scoreIndex = 1; scoreIndex < bestScores.length; scoreIndex++)
      bestScores[scoreIndex] = -1;

    bestScores[0] = 0;

    bestModes = new int[10];

    // Index 0 keeps the default 0 while the other levels start with mode 1.
    for (int modeIndex = 1; modeIndex < bestModes.length; modeIndex++)
      bestModes[modeIndex] = 1;
  }

  /**
   * Unlocks all levels at once
   */
  public static final void unlockLevels()
  {
    // Only locked entries are opened; scores already earned are kept as they are.
    for (int scoreIndex = 1; scoreIndex < bestScores.length; scoreIndex++)
    {
      if (bestScores[scoreIndex] < 0)
      {
        bestScores[scoreIndex] = 0;
        bestModes[scoreIndex] = 0;
      }
    }
  }

  /*****************************************************************************************
   *                                    SETUP METHODS
   *****************************************************************************************/

  /**
   * This method is called when your character enters a new level
   * @param levelId Map Key for the level
   */
  public final void loadLevel(int levelId)
  {
    this.levelOver = false;
    this.backgroundColor = Assets.backgroundColors[levelId];

    this.player.reset(true);
    this.player.setDirection(startDirections[levelId]);

    GameSave.loadProgress(bestScores, bestModes, player.slotCounts);

    items = new ActorList();

    // One companion kind per three levels: levels 1-3 give kind 5, 4-6 give 6, 7-9 give 7.
    // finishLevel picks the face from this kind.
    int companionKind = 5 + (levelId - 1) / 3;
    companion = new VampireActor(companionKind, this);

    this.hasKey = false;
    this.stage = 0;

		if (Assets.isBonusLevel(levelId))
    {
			this.mode = 0;
    }
		else
    {
			this.mode = GameSave.getInstance().difficulty;
    }

		this.spikes = new ActorList(5);

		for(int i = 0; i <= 5; i++)
		  spikes.add(new Spike());

		this.level = levelId;
    this.score = 0;
    this.hintTimer = 15;
    this.scriptIndex = -1;

    // populate calls back into createTileMap and placeTile, so items, spikes and companion must
    // exist before this call.
    Assets.populate(levelId, this);

    Lever currentSwitch;
    LightObstructor barrier;

    // Every switch placed for a slot needs the barrier with the same slot; a switch without its
    // barrier is a level data error and stops loading.
    for (int switchIndex = 0; switchIndex < 5; switchIndex++)
    {
      if ((currentSwitch = switches[switchIndex]) != null)
      {
        if ((barrier = barriers[switchIndex]) == null)
          throw new RuntimeException("Error linking switch and hard light obstructor");

        currentSwitch.target = barrier;
      }
    }

		this.retries = 0;
		this.elapsedTicks = 0;
		resetTimersInit();
    centerView();


    // The story is shown only in story mode and when the level is not a bonus level;
    // otherwise play starts at once in state 0.
    if (GameView.getInstance().storyMode != 0 && !Assets.isBonusLevel(this.level))
    {
      // Level 8 and later use face 0 on the left; on the right levels below 8 use 0, level 8 uses
      // 1 and level 9 uses 4.
      int leftFace = levelId < 8 ? 1 : 0;
      int rightFace = levelId < 8 ? 0 : levelId == 8 ? 1 : 4;

      showText(Language.loadStory(levelId), leftFace, rightFace);
    }
    else
    {
      this.state = 0;
    }

    // Bonus levels run in phase 1 with the movie playing; phase 1 also masks extra input in
    // updatePlaying and lets the player be dropped each tick.
    if (Assets.isBonusLevel(this.level))
    {
      this.phase = 1;

      GameView.getInstance().startMovie();
    }
    else
    {
      this.phase = 0;
    }
  }

  /**
   * Used to set the deadline timers
   * @param time Ticks
   */
  public final void setTimers(int time)
  {
    // Mode 0 plays without a time limit; all three limits are set to -1 and the countdown in
    // updatePlaying never runs for that mode.
    if (mode == 0)
    {
      timeLimitA = -1;
      timeLimitB = -1;
      deadline = -1;
      return;
    }

    // The limits are 1x, 2x and 3x the given value, e.g. 2000 gives 2000, 4000 and 6000 ticks.
    timeLimitA = time * 1;
    timeLimitB = time * 2;
    deadline = time * 3;
  }

  /**
   * Initialize timers based on game mode
   */
  private void resetTimersInit()
  {
    setTimers(2000);
  }

  /**
   * This method should be called before having placed any tiles, since the size of the tiles
   * depends on which tileset you choose.
   *
   * @param width Level width in tiles
   * @param height Level height in tiles
   */
  public final void createTileMap(int width, int height)
  {
    Image image;

    // Levels 1-3 use tile set 44, levels 4-6 use 45 and levels 7-9 use 46; level must already be
    // set when this runs.
    if (level > 6)
      image = Assets.loadImage(46);
    else if (level > 3)
      image = Assets.loadImage(45);
    else
      image = Assets.loadImage(44);

    this.tileMap = new Level2(width, height, image, this);
  }

  public final void placeTile(int layer, int iX, int iY, int tileId)
  {
    // Layers other than 2 hold plain tiles; layer 2 holds objects whose ids start at 128.
    if (layer != 2)
    {
      // Regular tile placement
      this.tileMap.setTile(layer, iX, iY, tileId);
      return;
    }

    Entity newObject = null;
    int rawId = tileId - 128;

    if (rawId < 0)
    {
      System.out.println("Warning: Invalid tile id on object layer: " + rawId);
      return;
    }

    // Extract the ID of the object to be placed
    int slot = 0;

    // Ids past the object table stand for a numbered switch and barrier pair: even offsets become
    // a barrier (17) and odd ones a switch (18). Offset 0 and 1 give slot 1, offset 2 and 3 give
    // slot 2, so slot 0 is only reached through ids 17 and 18 directly.
    if (rawId >= Assets.objectKinds.length)
    {
      slot = 1 + (rawId - Assets.objectKinds.length) / 2;
      if ((rawId - Assets.objectKinds.length) % 2 == 0)
        rawId = 17;
      else
        rawId = 18;
    }

    // Extract the type of object to be placed
    int objectType = Assets.objectKinds[rawId];

    switch (rawId)
    {
      case 0: // Player spawn position
        {
          spawnX = iX;
          spawnY = iY;
          newObject = this.player;
          break;
        }
      case 1: // Walker
        {
          newObject = new Walker(this);
          items.add(newObject);
          break;
        }
      case 2: // Bullet
        {
          newObject = new Bullet(this);
          items.add(newObject);
          break;
        }
      case 3: // Coin
        {
          newObject = new Coin(this);
          items.add(newObject);
          break;
        }
      case 4:
        {
          newObject = new Item(this);
          tileMap.enemies.add(newObject);
          break;
        }
      case 5:
        {
          newObject = new Enemy(this);
          tileMap.enemies.add(newObject);
          break;
        }
      case 6:
      case 7:
        {
          newObject = new Lamp(objectType);
          tileMap.lamps.add(newObject);
          break;
        }
      // The bonus lamp is the object that retryLevel relights and the timeout puts out, so each
      // level needs exactly one.
      case 9: // Bonus lamp
        {
          tileMap.lightPath.start(iX, iY);
          bonusObject = new Lamp(objectType);
          bonusObject.setLit(true);
          newObject = bonusObject;

          tileMap.lamps.add(newObject);
          break;
        }
      // This also records the companion spawn point and the goal lamp that checkGoal tests; a level
      // without it leaves goalLamp null.
      case 10: // Vampire spawn point
        {
          companionSpawnX = iX;
          companionSpawnY = iY;
          tileMap.placeAt(iX, iY, companion);

          newObject = new Lamp(objectType);
          tileMap.lamps.add(newObject);
          goalLamp = (Lamp)newObject;
          break;
        }
      case 11:
      case 12:
      case 13:
      case 14:
        {
          newObject = new Collectable(objectType);
          tileMap.pickups.add(newObject);
          break;
        }
      case 15: // Exit
        {
          newObject = new Exit(this);
          tileMap.exits.add(newObject);
          break;
        }
      case 17:
        {
          newObject = new LightObstructor(this, objectType);
          tileMap.obstructors.add(newObject);

          // The slot index must stay below 5, the size of the barrier and switch arrays.
          barriers[slot] = (LightObstructor)newObject;
          break;
        }
      case 18:
        {
          newObject = new Lever();
          tileMap.levers.add(newObject);

          switches[slot] = (Lever)newObject;
          break;
        }
      default:
        break;
    }

    if (newObject != null)
    {
      tileMap.placeAt(iX, iY, newObject);
    }
  }

  /**
   * Inserts a new item in the list
   *
   * @param creature Creature object
   */
  public final void addObject(Creature creature)
  {
    items.add(creature);
  }

  /*****************************************************************************************
   *                                   UPDATE METHODS
   *****************************************************************************************/

  /**
   * Pauses the state
   */
  public final void pause()
  {
    // A repeat pause while already paused keeps the first saved state, so resume returns to the
    // state before the first pause.
    if (state != 5)
    {
      previousState = state;
      state = 5;
      wakeActors();
    }

    if (phase == 1)
    {
      GameView.getInstance().pauseMovie();
    }
  }

  public final void resume()
  {
    state = previousState;

    // The movie is restarted only for states where play or the message view continues; a dialog or
    // results box keeps it paused.
    if (phase == 1 && (state == 0 || state == 4))
    {
      GameView.getInstance().playMovie();
    }
  }

  /**
   * Puts the player back at the spawn point
   */
  public final void resetPlayer()
  {
    player.reset(false);
    player.setDirection(startDirections[level]);
    tileMap.placeAt(spawnX, spawnY, player);
  }

  /**
   * Restarts the current level
   */
  public final void retryLevel()
  {
    resetTimersInit();

    player.reset(true);
    player.setDirection(startDirections[level]);
    companion.reset();
    bonusObject.setLit(true);

    tileMap.placeAt(spawnX, spawnY, player);
    tileMap.placeAt(companionSpawnX, companionSpawnY, companion);
    centerView();

    // The retry count stops at 199, which caps the retry penalty at -9950.
    if (retries < 199)
      retries++;

    this.elapsedTicks = 0;
    this.hintTimer = 15;
    this.state = 0;
    this.stage = 0;

    // After a retry with the key already held the key message is shown again.
    if (this.hasKey)
      showText(Language.confrontPages[2], 1, 0);
  }

  /**
   * Receives keypresses and updates level state
   *
   * @param keys Key bitfield
   */
  public final void update(int keys)
  {
    // Outside normal play the player, and an attacking companion, are forced visible so they can't
    // stay hidden behind a dialog.
    if (state != 0)
      wakeActors();

    switch(state)
    {
      case 0:
        updatePlaying(keys);
        break;
      case 1:
        updateDialog(keys);
        break;
      case 2:
        updateConfirm(keys);
        break;
      case 3:
        this.updateResults(keys);
        break;
      case 4:
        this.updateLookAround(keys);
        break;
      case 5:
        this.updatePaused(keys);
        break;
      default:
        break;
    }

    // animTick cycles 1..8; paint uses it to bob the arrows by one pixel.
    animTick = animTick < 8 ? animTick + 1 : 1;
  }

  /**
   * The actual game update
   *
   * @param keys Mask containing pressed keys
   */
  private void updatePlaying(int keys)
  {
    // Check for time take over as a warning
    if (deadline - elapsedTicks == 180)
    {
      MidiPlayer.play(2, false);
    }

    if (hintTimer > 0)
      hintTimer--;

    // Check for destination phases
    switch(phase)
    {
      case 1:
        keys = applyMask(keys, 8192);
        break;
      case 3:
        this.levelOver = true;
        return;
      // Phase 5 marks the end of a bonus level: the next level is opened and saved and the level is
      // marked over, and this repeats on every tick in this phase.
      case 5:
        level++;
        saveScores(level);
        this.levelOver = true;
        return;
      default:
        break;
    }

    // Stage 1 means the player reached the goal carrying something; with the key the level ends,
    // otherwise, while time remains or in mode 0, the confrontation text is shown and stage 2
    // waits until the player empties their hands.
    if (stage == 1 && !companion.isBusy())
    {
      if (hasKey)
      {
        finishLevel(false, false);
      }
      else if (elapsedTicks < deadline || mode == 0)
      {
        showText(Language.confrontPages[0], 1, 0);
        this.stage = 2;
      }
    }

    // Player actor attempt to grab target
    if (pendingGrab)
    {
      Lamp targetLamp;

      if ((targetLamp = tileMap.pickUpLamp(player.x, player.y)) != null)
      {
        player.target = targetLamp;
      }

      this.pendingGrab = false;
    }

    // Player actor attempt to push box
    if (pendingPush)
    {
      if (tileMap.placeLamp(player.x, player.y, pendingTarget))
      {
        player.clearTarget();
      }

      this.pendingPush = false;
    }

    if (pendingShot)
    {
      // Uses the first hidden spike; if all are in flight the shot request is dropped.
      Spike tempSpike;

      for (int spikeIndex = 0; spikeIndex < spikes.size; spikeIndex++)
      {
        tempSpike = (Spike)spikes.get(spikeIndex);

        if (!tempSpike.visible)
        {
          tempSpike.launch(player.x, player.y - 16, player.direction);
          break;
        }
      }

      this.pendingShot = false;
    }

    if (pendingShockwave)
    {
      Creature enemy;

      for (int enemyIndex = 0; enemyIndex < this.items.size; enemyIndex++)
      {
        enemy = (Creature)this.items.get(enemyIndex);

        // Only items strictly inside the visible view are hit by the shockwave; the companion is
        // hit only while busy.
        if (enemy.x > this.viewX &&
            enemy.x < this.viewX + this.viewWidth &&
            enemy.y > this.viewY &&
            enemy.y < this.viewY + this.viewHeight)
        {
          enemy.takeHit(0xa);
        }
      }

      if (companion.isBusy())
      {
        if (companion.x > this.viewX &&
            companion.x < this.viewX + this.viewWidth &&
            companion.y > this.viewY &&
            companion.y < this.viewY + this.viewHeight)
        {
          companion.takeHit(0xa);
        }
      }

      this.pendingShockwave = false;
      this.clearScreen = true;
    }

    // Check if player object has requested a drop
    if (pendingDrop != null)
    {
      int ix = Level2.toTileX(player.x);
      int iy = Level2.toTileY(player.y);

      // Find earliest empty space; the creature is dropped on the tile above it, atop the
      // player's head
      boolean freeSpot = !tileMap.isSolid(ix, iy, 1);

      while (freeSpot == false)
      {
        iy--;
        freeSpot = !tileMap.isSolid(ix, iy, 1);
      }

      // Kind 3 is handled as a Bullet and every other kind as a Coin; any other class placed here
      // fails the cast.
      if (pendingDrop.kind == 3)
        ((Bullet)pendingDrop).reset();
      else
        ((Coin)pendingDrop).settle();

      tileMap.placeAt(ix, iy - 1, pendingDrop);
      pendingDrop = null;
    }

    if (pendingPlace != null)
    {
      int ix = Level2.toTileX(player.x);
      int iy = Level2.toTileY(player.y);

      // Find first available tile below
      boolean freeSpot = !tileMap.isSolid(ix, iy, 2);

      while (freeSpot == false)
      {
        iy++;
        freeSpot = !tileMap.isSolid(ix, iy, 2);
      }

      tileMap.placeAt(ix, iy - 1, pendingPlace);
      pendingPlace.activate();
      pendingPlace = null;
    }

    centerView();
    tileMap.resolveMovement(player);

		player.slopeType = tileMap.getSlopeType(player);
		checkGoal();
    moveItems();
    moveSpikes();

    tileMap.collidePickups(player);
		tileMap.collideEnemies(player);
    tileMap.collideLevers(player);

    if (phase == 1)
      tileMap.collideExits(player);

    tileMap.update(keys, cullX, cullY, cullWidth, cullHeight);

    items.update(keys, cullX, cullY, cullWidth, cullHeight);
    spikes.update(keys, cullX, cullY, cullWidth, cullHeight);

    player.animate(keys);

    // The clock only runs in timed modes and stops while the companion is busy; passing the
    // deadline starts companion action 3, puts out the bonus lamp and sets stage 3.
    if (mode != 0 && !this.companion.isBusy())
    {
      elapsedTicks++;

      if (elapsedTicks > deadline)
      {
        companion.beginAction(3);
        showText(Language.confrontPages[1], 1, 0);

        stage = 3;

        MidiPlayer.stop();
        MidiPlayer.play(1, true);

        bonusObject.setLit(false);
      }
    }

    if (companion.isBusy())
    {
      tileMap.resolveMovement(companion);
      checkCollision(player, companion);

      Conveyor trail = companion.trail;

      if (trail != null && trail.visible)
      {
        tileMap.resolveMovement(trail);
        checkCollision(player, trail);
      }

      Entity cloud = companion.cloud;

      if (cloud != null && cloud.visible)
        checkCollision(player, cloud);

      Entity spike;

      for (int spikeIndex = 0; spikeIndex < this.spikes.size; spikeIndex++)
      {
        spike = this.spikes.get(spikeIndex);
        checkCollision(companion, spike);
      }

      companion.animate(keys);
    }

    // Leaving the map to either side hands control back to the view, which changes its state.
    if (player.x < tileMap.toWorldX(0) || player.x > tileMap.width - 16)
    {
      GameView.getInstance().changeState(13, 1);
    }
  }

  /**
   * Used while a dialog is shown
   * @param keys Keys being pressed
   */
  private void updateDialog(int keys)
  {
    // Input is ignored for the first 10 ticks of each page so one held key does not skip several
    // pages.
    if (dialogDelay < 10)
      dialogDelay++;

    if (dialogDelay == 10)
    {
      if ((keys & 0x2000) != 0 ||
          (keys & 8) != 0 ||
          (keys & GameCanvas.FIRE_PRESSED) != 0)
      {
        // Each key press shows the next three lines; at the end of a page the speaking side swaps,
        // and after the last page play resumes.
        dialogLine += 3;

        if (dialogLine >= dialogLines[dialogPage].length)
        {
          dialogPage++;
          dialogLine = 0;
          dialogSide =! dialogSide;

          if (dialogPage == dialogLines.length)
            state = 0;
        }

        dialogDelay = 0;
      }
      else if ((keys & 0x8000) != 0 ||
               (keys & 0x10) != 0)
      {
        state = 0;
        dialogDelay = 0;
      }
    }

    if (state == 0)
    {
      GameView gameView = GameView.getInstance();

      if (phase == 1)
        gameView.playMovie();
    }
  }

  /**
   * Handles input in state 2
   *
   * @param keys Key bitfield
   */
  private void updateConfirm(int keys)
  {
    if ((keys & GameCanvas.FIRE_PRESSED) != 0)
    {
      // When the companion is not attacking, the key stops the music and ends the level;
      // otherwise the level ends as resumed and restored, and the slot counts saved at the goal
      // are put back.
      if (!companion.isAttacking())
      {
        MidiPlayer.stop();
        levelOver = true;
      }
      else
      {
        state = 0;
        finishLevel(true, true);
        player.setSlotCounts(savedSlotCounts);
      }
    }

    if ((keys & 0x2000) != 0)
    {
      pause();
    }

    blink = !blink;
  }

  /**
   * Handles input on the results screen
   *
   * @param keys Key bitfield
   */
  private void updateResults(int keys)
  {
    if ((keys & GameCanvas.FIRE_PRESSED) != 0)
    {
      level++;
      this.levelOver = true;
    }

    if ((keys & 0x2000) != 0)
    {
      pause();
    }

    blink = !blink;
  }

  private void updateLookAround(int keys)
  {
    if ((keys & GameCanvas.LEFT_PRESSED) != 0)
      clampView(viewX - 10, viewY);

    if ((keys & GameCanvas.RIGHT_PRESSED) != 0)
      clampView(viewX + 10, viewY);

    if ((keys & GameCanvas.UP_PRESSED) != 0)
      clampView(viewX, viewY - 10);

    if ((keys & GameCanvas.DOWN_PRESSED) != 0)
      clampView(viewX, viewY + 10);

    if ((keys & 0x8000) != 0)
    {
      centerView();
      state = 0;
    }

    blink = !blink;
  }

  private void updatePaused(int keys)
  {
    if ((keys & 0x2000) != 0)
      resume();
  }

  /*****************************************************************************************
   *                                   COLLISION CHECK
   *****************************************************************************************/

  /**
   * Checks that each colliding element gets hit
   */
  private void moveItems()
  {
    Creature item;

    for (int itemIndex = 0; itemIndex < items.size; itemIndex++)
    {
      item = (Creature)items.get(itemIndex);

      // Only items inside the culling area are tracked and tested against the player and the
      // spikes.
      if (item.containsPoint(cullX, cullY, cullWidth, cullHeight))
      {
        tileMap.resolveMovement(item);
        checkCollision(item, player);

        for (int spikeIndex = 0; spikeIndex < this.spikes.size; spikeIndex++)
        {
          checkCollision(item, spikes.get(spikeIndex));
        }
      }
    }
  }

  /**
   * Collision event handler, works on two objects
   */
  private void checkCollision(Entity a, Entity b)
  {
    // Both sides are told of each collision, the first argument first.
    if (a.sprite.collidesWith(b.sprite, false))
    {
      a.onCollide(b);
      b.onCollide(a);
    }
  }

  /**
   * Move all existing spikes
   */
  private void moveSpikes()
  {
    Spike spike;

    for (int spikeIndex = 0; spikeIndex < spikes.size; spikeIndex++)
    {
      spike = (Spike)spikes.get(spikeIndex);

      if (spike.visible)
      {
        tileMap.resolveMovement(spike);
        tileMap.collideLevers(spike);
      }
    }
  }

  /**
   * Level is completed
   */
  private void finishLevel(boolean resumed, boolean restored)
  {
    // Companion kind 5 gives face 2, kind 6 gives face 3 and any other kind gives face 4.
    int faceId = companion.kind == 5 ? 2 : companion.kind == 6 ? 3 : 4;

    this.companion.reset();
    tileMap.placeAt(companionSpawnX, companionSpawnY, companion);

    if (Assets.isBonusLevel(this.level))
    {
      String cutsceneText;

      // A bonus level ends in two steps: from phase 1 it goes to 3 with the welcome text, from any
      // other phase to 5 with the goodbye text.
      if (this.phase == 1)
      {
        this.phase = 3;
        cutsceneText = Language.welcomeText;
      }
      else
      {
        this.phase = 5;
        cutsceneText = Language.goodbyeText;
      }

      showText(new String[] { cutsceneText }, 1, 0);
    }
    else
    {
      if (GameView.getInstance().storyMode == 1)
        showText(Language.loadConfront(level), faceId, 0);

      // Every third level ends with companion action 2 and lights all light obstructors of kind
      // 27; other levels use action 1.
      if (level % 3 == 0)
      {
        this.companion.beginAction(2);

        LightObstructor obstructor;
        ActorList lightObstructorList = tileMap.obstructors;

        for (int obstructorIndex = 0; obstructorIndex < lightObstructorList.size; obstructorIndex++)
        {
          obstructor = (LightObstructor)lightObstructorList.get(obstructorIndex);

          if (obstructor.kind == 27)
            obstructor.ignite();
        }
      }
      else
      {
        this.companion.beginAction(1);
      }

      // Move player and align view
      tileMap.placeAt(companionSpawnX - 2, companionSpawnY, player);
      centerView();
    }

    player.restart(resumed, restored);
    player.setDirection(0);
    MidiPlayer.stop();
    MidiPlayer.play(1, true);

    this.stage = 3;
  }

  /*****************************************************************************************
   *                                   RENDERING
   *****************************************************************************************/

  /**
   * This method renders the level on the display canvas
   *
   * @param graphics
   */
  public final void paint(Graphics graphics)
  {
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipWidth = graphics.getClipWidth();
    int clipHeight = graphics.getClipHeight();
    // The graphics are moved into level coordinates and clipped to the view; the original
    // translation and clip are put back at the end.
    graphics.translate(-viewX, -viewY);
    graphics.clipRect(viewX, viewY, viewWidth, viewHeight);

    // This is to reset the screen in case of a shockwave attack
    if (clearScreen)
    {
      clearScreen = false;
      graphics.setColor(0xffffff);
      graphics.fillRect(viewX, viewY, viewWidth, viewHeight);
    }
    else
    {
      graphics.setColor(backgroundColor);
      graphics.fillRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());

      tileMap.paint(graphics);
      items.paint(graphics);
      spikes.paint(graphics);
      companion.paint(graphics);
      player.paint(graphics);
    }

    // Draw texts on screen
    if (state == 0)
    {
      if (hintTimer > 0)
      {
        Image fontImage = brightFont;
        String hintText = Language.levelNames[level];

        // Glyphs are 6 pixels wide, so text is centred from its length, e.g. 10 characters are 60
        // pixels wide.
        int offsetX = (viewWidth - hintText.length() * 6) / 2;
        int offsetY = (viewHeight - 16) / 2 - 6;

        BaseScreen.drawText(hintText, viewX + offsetX, viewY + offsetY, 6, fontImage, FONT_CHARS, Graphics.TOP | Graphics.LEFT, graphics);

        if (!Assets.isBonusLevel(this.level))
        {
          offsetY += 12;
          int retryCount = retries + 1;
          String retryText = Language.attemptText + " " + retryCount;
          offsetX = (viewWidth - retryText.length() * 6) / 2;

          BaseScreen.drawText(retryText, viewX + offsetX, viewY + offsetY, 6, fontImage, FONT_CHARS, Graphics.TOP | Graphics.LEFT, graphics);
        }
      }
    }
    else if (state == 1)
    {
      graphics.setColor(0);
      graphics.fillRect(viewX, viewY + viewHeight - 50, viewWidth, 50);

      int baseX;
      int textX;
      int faceId;

      if (!dialogSide)
      {
        baseX = viewX;
        textX = viewX + 36;
        faceId = leftFace;
      }
      else
      {
        baseX = viewX + viewWidth - 30;
        textX = viewX + 6;
        faceId = rightFace;
      }

      faceSprite.setFrame(faceId);
      faceSprite.setRefPixelPosition(baseX, viewY + viewHeight - 60);
      faceSprite.paint(graphics);

      int lineCount = 3;
      int textY = viewY + viewHeight - 50 + 3;

      // Shows at most three lines from the current page, starting at dialogLine, 12 pixels apart.
      for (int line = dialogLine; line < dialogLines[dialogPage].length &&
                                  line < dialogLine + lineCount; line++)
      {
        BaseScreen.drawText(dialogLines[dialogPage][line], textX, textY, 6, dimFont, FONT_CHARS, Graphics.TOP | Graphics.LEFT, graphics);
        textY += 12;
      }
    }
    else if (state == 4)
    {
      Image fontImage = blink ? brightFont : dimFont;
      int notifWidth = Language.lookAroundText.length() * 6;
      BaseScreen.drawText(Language.lookAroundText, viewX + (viewWidth - notifWidth) / 2, viewY + (viewHeight - 16) / 2, 6, fontImage, FONT_CHARS, Graphics.TOP | Graphics.LEFT, graphics);
    }
    else if (state == 3)
    {
      int winWidth = GameView.getInstance().getWidth();
      int winHeight = GameView.getInstance().getHeight();
      Image fontImage = brightFont;

      int dialogWidth = 130;
      int dialogHeight = 67;
      // The results box is centred on the window size, not the view size.
      int startX = viewX + (winWidth - dialogWidth) / 2;
      int startY = viewY + (winHeight - dialogHeight) / 2;
      int y = startY;

      graphics.setColor(0xffffff);
      graphics.drawRect(startX, startY, dialogWidth, dialogHeight);
      graphics.setColor(0);
      graphics.fillRect(startX + 1, startY + 1, dialogWidth - 1, dialogHeight - 1);

      BaseScreen.drawText(Language.resultsText, startX + (dialogWidth - Language.resultsText.length() * 6) / 2, y + 2, 6, fontImage, FONT_CHARS, Graphics.TOP | Graphics.LEFT, graphics);
      y += 14;

      BaseScreen.drawText(Language.timeText + ":" + this.getTimeBonus(), startX + 10, y, 6, fontImage, FONT_CHARS, Graphics.TOP | Graphics.LEFT, graphics);
      y += 12;

      BaseScreen.drawText(Language.scoreText + ":" + this.score, startX + 10, y, 6, fontImage, FONT_CHARS, Graphics.TOP | Graphics.LEFT, graphics);
      y += 12;

      BaseScreen.drawText(Language.retriesText + ":" + this.getDeathPenalty(), startX + 10, y, 6, fontImage, FONT_CHARS, Graphics.TOP | Graphics.LEFT, graphics);
      y += 15;

      // Sum shown on the results box; a heavy retry penalty or a negative time bonus can push it
      // below zero, so it is floored at 0 before the medal lookup.
      int realScore = score + this.getTimeBonus() + this.getDeathPenalty();

      if (realScore < 0)
        realScore = 0;

      BaseScreen.drawText(Language.totalText + ":" + realScore, startX + 10, y, 6, fontImage, FONT_CHARS, Graphics.TOP | Graphics.LEFT, graphics);

      int medal = rankForScore(realScore);

      if (medal >= 0)
      {
        medalSprite.setFrame(medal);
        medalSprite.setRefPixelPosition(startX + dialogWidth - medalSprite.getWidth() - 4, y + 2);
        medalSprite.paint(graphics);
      }

      fontImage = blink ? brightFont : dimFont;
      BaseScreen.drawText(Language.pressFireText, viewX + (winWidth - Language.pressFireText.length() * 6) / 2, y + 36, 6, fontImage, FONT_CHARS, Graphics.TOP | Graphics.LEFT, graphics);
    }
    else if (state == 2)
    {
      Image fontImage = blink ? brightFont : dimFont;
      int winWidth = GameView.getInstance().getWidth();
      int winHeight = GameView.getInstance().getHeight();
      int textY = viewY + (winHeight - fontImage.getHeight()) / 2;

      BaseScreen.drawText(Language.pressFireText, viewX + (winWidth - Language.pressFireText.length() * 6) / 2, textY, 6, fontImage, FONT_CHARS, Graphics.TOP | Graphics.LEFT, graphics);
    }

    if (arrowSprite != null)
    {
      int bobY;

      if (animTick < 3)
        bobY = 0;
      else
        bobY = -1;

      switch (state)
      {
        case 0:
          arrowSprite.setFrame(0);
          arrowSprite.setRefPixelPosition(viewX + viewWidth - 15, viewY + viewHeight - 12 + bobY);
          arrowSprite.paint(graphics);

          arrowSprite.setFrame(1);
          arrowSprite.setRefPixelPosition(viewX + 4, viewY + viewHeight - 12 + bobY);
          arrowSprite.paint(graphics);
          break;
        case 1:
          arrowSprite.setFrame(3);
          arrowSprite.setRefPixelPosition(viewX + viewWidth - 15, viewY + viewHeight - 12 + bobY);
          arrowSprite.paint(graphics);

          arrowSprite.setFrame(2);
          arrowSprite.setRefPixelPosition(viewX + 4, viewY + viewHeight - 12 + bobY);
          arrowSprite.paint(graphics);
          break;
        case 2:
        case 3:
          arrowSprite.setFrame(0);
          arrowSprite.setRefPixelPosition(viewX + viewWidth - 15, viewY + viewHeight - 12 + bobY);
          arrowSprite.paint(graphics);
          break;
        case 4:
          arrowSprite.setFrame(1);
          arrowSprite.setRefPixelPosition(viewX + 4, viewY + viewHeight - 12 + bobY);
          arrowSprite.paint(graphics);
          break;
        default:
          break;
      }
    }

    graphics.translate(viewX, viewY);
    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * Checks that spawn point is reached
   */
  private void checkGoal()
  {
    // goalLamp must be set by the level data; the first goal contact while carrying something
    // saves the slot counts that updateConfirm restores.
    if (true == player.sprite.collidesWith(goalLamp.sprite, false))
    {
      if (player.getValue() != 0 && stage == 0)
      {
        System.arraycopy(player.slotCounts, 0, this.savedSlotCounts, 0, 5);
        stage = 1;
      }
    }

    // Stage 2 returns to 0 once the player has emptied their hands, so the goal can be reached
    // again.
    if (stage == 2 && player.getValue() == 0)
      stage = 0;
  }

  /**
   * Used to keep the view window in valid bounds
   * @param x
   * @param y
   */
  private void clampView(int x, int y)
  {
    // On a map smaller than the view the first check gives a negative offset, which is kept, since
    // the lower bound is only applied otherwise.
    if (x > tileMap.width - viewWidth)
      viewX = tileMap.width - viewWidth;
    else if (x < 0)
      viewX = 0;
    else
      viewX = x;

    if (y > tileMap.height - viewHeight)
      viewY = tileMap.height - viewHeight;
    else if (y < 0)
      viewY = 0;
    else
      viewY = y;
  }

  /**
   * Centers the view on the player and moves the culling area along.
   */
  private void centerView()
  {
    clampView(player.x - viewWidth / 2, player.y - viewHeight / 2);
    // The cull corner is not clamped and may lie outside the map.
    cullX = player.x - viewWidth;
    cullY = player.y - viewHeight;
  }

  /**
   * Request a grab action which is in turn executed in update() after other objects
   * have been moved.
   */
  public final void requestGrab()
  {
    this.pendingGrab = true;
  }

  public final void requestPush(Lamp targetObject)
  {
    this.pendingPush = true;
    pendingTarget = targetObject;
  }

  public final void setHasKey(boolean value)
  {
    if (state == 0)
    {
      // The key message appears only the first time the key is set during play, and only while
      // time remains or in mode 0; level 9 uses its own page and face.
      if (!hasKey && value && (elapsedTicks < deadline || mode == 0))
      {
        if (level == 9)
          showText(Language.confrontPages[3], 4, 0);
        else
          showText(Language.confrontPages[2], 1, 0);
      }

      this.hasKey = value;
    }
  }

  public final void addBarrier(LightObstructor lightObstructor)
  {
    tileMap.lightPath.checkTurn(lightObstructor);
  }

  /**
   * showResult opens the confirm state; requestShot sets the shot flag and requestShockwave the
   * shockwave flag.
   */
  public final void showResult()
  {
    state = 2;
  }

  public final void requestShot()
  {
    this.pendingShot = true;
  }

  public final void requestShockwave()
  {
    this.pendingShockwave = true;
  }

  public final void playNextScript()
  {
    scriptIndex++;

    if (scriptIndex < Language.storyPages.length)
      showText(Language.storyPages[scriptIndex], 1, 0);
  }

  public final void startLookAround()
  {
    state = 4;
  }

  /**
   * Activates a dialog containing the given lines
   */
  public final void showText(String[] lines, int leftFace, int rightFace)
  {
    // On level 9 any dialog that uses face 1 is not shown at all.
    if ((leftFace == 1 || rightFace == 1) && level == 9)
      return;

    // Pause movie before showing text
    GameView gameView = GameView.getInstance();

    if (phase == 1)
      gameView.pauseMovie();

    state = 1;
    dialogDelay = 0;

    // Each page is wrapped to 140 pixels; dialogs always start on the first page with the speaker
    // on the left.
    dialogLines = new String[lines.length][];

    for (int lineIndex = 0; lineIndex < lines.length; lineIndex++)
      dialogLines[lineIndex] = BaseScreen.wrapText(lines[lineIndex], 140);

    dialogPage = 0;
    dialogLine = 0;
    dialogSide = false;

    this.leftFace = leftFace;
    this.rightFace = rightFace;
  }

  /**
   * Adds the given points to the internal score
   * @param creature Object collected
   */
  public final void onItemCollected(Creature creature)
  {
    // The item kind indexes the score table; kinds 5 to 7 also end the level and record the best
    // score.
    score += Assets.itemScores[creature.kind];

    // Trigger ending
    if (creature.kind == 5 ||
        creature.kind == 6 ||
        creature.kind == 7)
    {
      state = 3;

      // Doubling the raw score happens before the time bonus and retry penalty are added, so only
      // collected points are doubled on mode 2.
      if (mode == 2)
        score += score;

      int realScore = score + getTimeBonus() + getDeathPenalty();

      // Uses >= so an equal score still records the current mode over an older one.
      if (realScore >= bestScores[level])
      {
        bestScores[level] = realScore;
        bestModes[level] = mode;
      }

      // Opens the following level by lifting its -1 lock mark to 0; saveScores ignores an index
      // past the last level.
      saveScores(level + 1);
    }
  }

  /**
   * Used to set the next level score.
   * @param index Level index
   */
  private void saveScores(int index)
  {
    if (index < bestScores.length)
    {
      if (bestScores[index] < 0)
        bestScores[index] = 0;
    }

    GameSave.getInstance().saveProgress(bestScores, bestModes, player.slotCounts);
  }

  /**
   * Computes the time bonus
   * @return Time bonus score
   */
  private int getTimeBonus()
  {
    // Remaining ticks divided by 10, taken before the mode checks, e.g. deadline 6000 minus 4500
    // elapsed gives 150; on mode 2 that becomes (150 << 1) / 3 = 100. After the deadline has
    // passed the result is negative and lowers the score.
    int result = (int)(deadline - elapsedTicks) / 10;

    if (mode == 0) // Players doesn't get time bonus
    {
      result = 0;
    }
    else if (mode == 2) // Make things harder
    {
      result = (result << 1) / 3;
    }

    return result;
  }

  /**
   * Computes the retry penalty
   * @return Level attempt penalty
   */
  private int getDeathPenalty()
  {
    if (mode == 0)
      return 0;

    return -50 * retries;
  }

  /**
   * Checks the rank of a score.
   * @param score Score entered
   * @return Score level
   */
  public static final int rankForScore(int score)
  {
    if (score >= 750)
      return 2;
    else if (score >= 400)
      return 1;
    else if (score >= 200)
      return 0;

    return -1;
  }

  public static final int getOverallRank()
  {
    int totalRank = 0;
    int overallScore;

    for (int levelIndex = 1; levelIndex < bestScores.length; levelIndex++)
      totalRank += rankForScore(bestScores[levelIndex]) + 1; // Treat -1 as 0

    // totalRank counts each of levels 1..9 as 0 to 3, so at most 27; scaling by 10/9 maps that to
    // 0..30, e.g. 27 gives 30 and rank 3, and 13 gives 144/9 = 14 and rank 0.
    overallScore = (10 * totalRank) / 9;

    if (overallScore < 5)
      return -1;
    else if (overallScore < 15)
      return 0;
    else if (overallScore < 25)
      return 1;
    else if (overallScore < 30)
      return 2;
    else
      return 3;
  }

  public static final int[] getBestScores()
  {
    return bestScores;
  }

  public static final int totalBestScore()
  {
    int totalBestScore = 0;

    for (int levelIndex = 1; levelIndex < bestScores.length; levelIndex++)
    {
      // Stops at the first level with no positive best, so later levels never add to the total
      // even if they hold scores.
      if (bestScores[levelIndex] > 0)
        totalBestScore += bestScores[levelIndex];
      else
        break;
    }

    return totalBestScore;
  }

  public static final int countUnlocked()
  {
    int unlockedLevels = 0;

    // The bound check keeps the loop inside the array when every level is unlocked.
    while (unlockedLevels < bestScores.length && bestScores[unlockedLevels] >= 0)
      unlockedLevels++;

    // Counts the leading run of unlocked entries; level 0 always holds 0 and is left out, so a
    // fresh table returns 0.
    return unlockedLevels - 1;
  }

  public final void togglePlayerInvulnerable()
  {
    player.toggleInvulnerable();
  }

  public final void onQuit()
  {
    phase = 4;

    GameView gameView = GameView.getInstance();

    if (gameView.moviePlaying)
      gameView.stopMovie();
  }

  /*
   * Ends the bonus level, or scores the companion on a normal level
   */
  public final void finishPlay()
  {
    // On a bonus level this only stops the movie and marks phase 5; on other levels the companion
    // is scored as a collected item.
    if (state == 0 || state == 1)
    {
      if (Assets.isBonusLevel(level))
      {
        if (phase == 1)
        {
          GameView.getInstance().stopMovie();
        }

        phase = 5;
        return;
      }

      onItemCollected(companion);
    }
  }

  /**
   * Makes the player, and the companion while it attacks, visible again.
   */
  private void wakeActors()
  {
    if (!player.visible)
      player.setVisible(true);

    if (companion.isAttacking())
    {
      if (!companion.visible)
      companion.setVisible(true);
    }
  }

  /**
   * Adds those of the given flags that are set in the current input flags.
   *
   * @param keys Current input flags
   * @param flags Flags to be added if present in the input flags
   *
   * @return Masked version
   */
  private int applyMask(int keys, int flags)
  {

    // Only the given flags are taken from the view's input flags; other bits in keys pass through
    // unchanged.
    return keys | (flags & GameView.getInstance().inputFlags);
  }
}
