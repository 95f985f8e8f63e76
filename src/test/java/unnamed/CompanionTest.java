/*
 * Tests the fights with the companion on levels 3, 6 and 9, frame by frame. The fight helper gives
 * the key, waits for the level to return to state 0 and sets the player on the companion's tile to
 * start the fight. The pixel helper paints the level into an off-screen image to read the colours
 * of the health bar. Two tests seed Assets.random so that the companion's choices repeat on every
 * run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The companion fights of levels 3, 6 and 9, its health bar, and its rules. */
public class CompanionTest {

	/** Opens the level, gives the key (as *363* does) and attacks at the goal lamp: the fight starts. */
	private static Level fight(int id) throws Exception {
		Level level = Play.open(id);
		Phone.frame(0);
		level.setHasKey(true);
		// Giving the key takes the level out of state 0, as *363* does in CheatsTest; FIRE is held
		// until it is back.
		Phone.until(Play.FIRE, 30, () -> level.state == 0);
		VampireActor companion = level.companion;
		// Pixel coordinates divided by 16 give the tile that Play.put takes.
		Play.put(level, companion.x / 16, companion.y / 16, level.player);
		Phone.frame(Play.FIRE);
		// The fight has begun once the companion attacks and has left state 19.
		Phone.until(0, 30, () -> companion.isAttacking() && companion.state != 19);
		return level;
	}

	/** Colour of a pixel of the level as painted on the screen. */
	private static int pixel(Level level, int x, int y) {
		// A fresh image the size of the view stands in for the screen; masking with 0xffffff drops
		// the alpha byte.
		Image screen = Image.createImage(Phone.view.getWidth(), Phone.view.getHeight());
		level.paint(screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void kindFiveWhipsAndBeatingItEndsTheLevelWithTheResults() throws Exception {
		Level level = fight(3);
		PlayerActor player = level.player;
		VampireActor companion = level.companion;
		assertEquals(40, companion.health);
		assertEquals(0x9c17c9, pixel(level, 90, 13));

		int[] last = {player.health};
		// Waits for a frame in which the whip trail shows and the player has lost exactly 15
		// health since the frame before.
		Phone.until(0, 200, () -> {
			boolean whipped = companion.trail.visible && last[0] - player.health == 15;
			last[0] = player.health;
			return whipped;
		});

		List<Integer> hits = new ArrayList<>();
		int[] seen = {0, companion.health};
		// Holding FIRE, records the frame of each change of the companion's health until the level
		// reaches state 3: four hits of 10 take it from 40 to 0, each more than 30 frames after
		// the last.
		Phone.until(Play.FIRE, 400, () -> {
			seen[0]++;
			if (companion.health != seen[1]) {
				hits.add(seen[0]);
				seen[1] = companion.health;
				if (hits.size() == 1) {
					// After the first hit the bar's pixel at (90, 13) turns black while (160, 13)
					// keeps the bar's colour.
					assertEquals(0, pixel(level, 90, 13));
					assertEquals(0x9c17c9, pixel(level, 160, 13));
				}
			}
			return level.state == 3;
		});
		assertEquals(4, hits.size());
		for (int i = 1; i < 4; i++) {
			assertTrue(hits.get(i) - hits.get(i - 1) > 30);
		}
		assertEquals(0, companion.health);
		assertEquals(200, Play.score(level));
	}

	@Test
	public void kindSixDashesAndDropsACoinOnThePlayer() throws Exception {
		Level level = fight(6);
		PlayerActor player = level.player;
		VampireActor companion = level.companion;
		Play.item(level, Walker.class).setVisible(false);
		Play.item(level, Walker.class).setVisible(false);
		Play.put(level, 10, 11, player);
		// Seed 0 fixes the random choices, so the companion reaches state 9 and then state 11
		// below in the same way on every run.
		Assets.random.setSeed(0);

		Phone.until(0, 30, () -> companion.state == 9);
		int x = companion.x;
		Phone.frame(0);
		// In state 9 the companion moves 15 pixels a frame.
		assertEquals(x + 15, companion.x);
		Phone.until(0, 20, () -> player.health < 100);
		assertEquals(90, player.health);

		Phone.until(0, 200, () -> companion.state == 11);
		// The coin is the fourth entity of the companion's group.
		Entity coin = ((ActorList) Phone.get(companion, "group")).get(3);
		int health = player.health;
		Phone.until(0, 10, () -> player.health < health);
		assertEquals(health - 10, player.health);
		// The coin stops one tile above the player and is hidden after it hits, as Coin.onCollide
		// does when it touches the player.
		assertEquals(Level2.toTileY(player.y) - 1, Level2.toTileY(coin.y));
		assertFalse(coin.visible);
	}

	@Test
	public void kindSevenTeleportsAndCasts() throws Exception {
		Level level = fight(9);
		PlayerActor player = level.player;
		VampireActor companion = level.companion;
		// With seed 1 the teleport lands on tile (24, 27).
		Assets.random.setSeed(1);

		Phone.until(0, 20, () -> companion.state == 16);
		assertEquals(24, Level2.toTileX(companion.x));
		assertEquals(27, Level2.toTileY(companion.y));
		Phone.until(0, 20, () -> companion.cloud.visible);
		assertEquals(12, companion.state);
		// The cloud of the cast appears at the player's x.
		assertEquals(player.x, companion.cloud.x);
		Phone.until(0, 30, () -> player.health < 100);
		assertEquals(90, player.health);
	}

	/** The companion takes hits only while it fights, and is stunned for 30 frames after each. */
	@Test
	public void shockwaveHitsTheCompanionOnlyInTheFightAndNotWhileStunned() throws Exception {
		Level level = Play.open(3);
		PlayerActor player = level.player;
		VampireActor companion = level.companion;
		int health = companion.health;
		Play.put(level, 15, 11, player);
		// Five shockwaves in slot 1, so each call of the helper has one to use.
		player.slotCounts[1] = 5;
		shockwave(player);
		// Out of the fight the shockwave leaves the companion's health unchanged.
		assertEquals(health, companion.health);

		level = fight(3);
		VampireActor fighting = level.companion;
		level.player.slotCounts[1] = 5;
		shockwave(level.player);
		assertEquals(30, fighting.health);
		// The hit takes 10 of the 40 and puts the companion in state 18; the next shockwave, sent
		// during it, does nothing.
		assertEquals(18, fighting.state);
		shockwave(level.player);
		assertEquals(30, fighting.health);
	}

	/**
	 * Selects slot 1 and holds FIRE until one shockwave is used up, then runs one frame with no
	 * keys before health is checked.
	 */
	private static void shockwave(PlayerActor player) {
		int before = player.slotCounts[1];
		player.selectedSlot = 1;
		Phone.until(Play.FIRE, 20, () -> player.slotCounts[1] < before);
		Phone.frame(0);
	}
}
