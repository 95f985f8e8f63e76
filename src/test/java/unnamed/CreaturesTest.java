/*
 * Plays the walker, the trap, the scratching enemy, the coin and the bullet on levels 1, 2 and 4,
 * and checks how far they move, the damage they do to the player, the score and when they vanish.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The creatures and the trap in play, and the damage and death rules. */
public class CreaturesTest {

	@Test
	public void walkerWalksWakesTurnsHurtsThePlayerAndDiesToTheAttack() throws Exception {
		Level level = Play.open(1, 18);
		PlayerActor player = level.player;
		Walker walker = Play.item(level, Walker.class);
		int x = walker.x;
		Phone.frames(5, 0);
		// The walker moves 1 pixel left a frame, then stands still once awake in state 1.
		assertEquals(x - 5, walker.x);
		Phone.until(0, 60, () -> walker.state == 1);
		int woke = walker.x;
		Phone.frames(5, 0);
		assertEquals(woke, walker.x);
		Phone.until(0, 60, () -> walker.state == 2);
		Phone.until(0, 10, () -> player.health < 100);
		// Its touch takes 10 of the player's 100 health.
		assertEquals(90, player.health);

		Phone.until(Play.FIRE, 60, () -> !walker.visible);
		assertTrue(walker.isDead());
		// The attack kills it, hides it and adds 50 to the score.
		assertEquals(50, Play.score(level));
	}

	@Test
	public void trapHoldsAndHurtsThePlayerThenLetsGoAndTheEnemyScratches() throws Exception {
		Level level = Play.open(2);
		PlayerActor player = level.player;
		Item trap = (Item) level.tileMap.enemies.get(0);
		Enemy enemy = (Enemy) level.tileMap.enemies.get(1);
		Play.put(level, 15, 11, player);
		Phone.frame(0);
		// On its first frame the trap takes 10 health and hides the player.
		assertEquals(90, player.health);
		assertFalse(player.visible);
		Phone.frames(30, Play.RIGHT);
		// Held for 30 frames, RIGHT does not move the player off the trap; once free the player is
		// not hurt again.
		assertEquals(trap.x, player.x);
		Phone.until(Play.RIGHT, 20, () -> player.x > trap.x);
		assertEquals(90, player.health);

		// An effectState of 0 means the trap has let go.
		Phone.until(0, 60, () -> (Integer) Phone.get(player, "effectState") == 0);
		Play.put(level, 17, 11, player);
		Phone.until(0, 60, () -> player.health < 90);
		assertEquals(2, enemy.state);
		// The enemy's scratch in state 2 takes 5, from 90 to 85.
		assertEquals(85, player.health);
	}

	@Test
	public void coinFallsOnThePlayerAndVanishesAndTheAttackBurstsABullet() throws Exception {
		Level level = Play.open(2);
		Coin coin = Play.item(level, Coin.class);
		Play.put(level, 10, 9, level.player);
		Phone.until(0, 40, () -> !coin.visible);
		// The falling coin takes 10 health and vanishes.
		assertEquals(90, level.player.health);

		level = Play.open(4);
		Bullet bullet = Play.item(level, Bullet.class);
		Phone.frame(Play.FIRE);
		Play.put(level, 1, 11, bullet);
		Phone.until(0, 10, () -> bullet.isDead());
		Phone.until(0, 10, () -> !bullet.visible);
		// The attack bursts the bullet for 20 points and leaves the player at full health.
		assertEquals(20, Play.score(level));
		assertEquals(100, level.player.health);
	}
}
