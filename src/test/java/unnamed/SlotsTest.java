package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Collectables fill the slots, GAME_A / GAME_B switch them, FIRE uses them; levers. */
public class SlotsTest {

	private static int[] collect(int level, int col, int row, int[] counts) throws Exception {
		PlayerActor player = Play.open(level).player;
		player.setSlotCounts(counts);
		Play.put(Level.getInstance(), col, row, player);
		Phone.frames(3, 0);
		return player.slotCounts;
	}

	/** Kinds 21 to 24 fill slots 0 to 3: one each up to 5, and 5 per shot pack up to 25. */
	@Test
	public void collectablesFillTheirSlotsUpToTheirCaps() throws Exception {
		assertArrayEquals(new int[] {5, 0, 1, 0, 1}, collect(3, 6, 11, new int[] {5, 0, 0, 0, 1}));
		assertArrayEquals(new int[] {0, 1, 0, 0, 1}, collect(2, 2, 9, new int[] {0, 0, 0, 0, 1}));
		assertArrayEquals(new int[] {0, 0, 0, 5, 1}, collect(4, 8, 11, new int[] {0, 0, 0, 0, 1}));
		assertArrayEquals(new int[] {0, 0, 0, 25, 1}, collect(4, 8, 11, new int[] {0, 0, 0, 23, 1}));
		assertEquals(0, Level.getInstance().tileMap.pickups.size);
	}

	/** GAME_A steps back and GAME_B forward through the slots, skipping the empty ones. */
	@Test
	public void gameKeysSwitchBetweenFilledSlots() throws Exception {
		PlayerActor player = Play.open(1).player;
		player.setSlotCounts(new int[] {1, 0, 1, 0, 1});
		int[] seen = new int[5];
		int[] keys = {Play.GAME_A, Play.GAME_A, Play.GAME_A, Play.GAME_B, Play.GAME_B};
		for (int i = 0; i < 5; i++) {
			Phone.frame(keys[i]);
			seen[i] = player.selectedSlot;
		}
		assertArrayEquals(new int[] {2, 0, 4, 0, 2}, seen);
	}

	@Test
	public void fireUsesTheSelectedSlot() throws Exception {
		Level level = Play.open(1);
		PlayerActor player = level.player;
		player.setSlotCounts(new int[] {1, 1, 1, 2, 1});

		Walker walker = Play.item(level, Walker.class);
		player.selectedSlot = 1;
		Phone.frame(Play.FIRE);
		Phone.until(0, 20, () -> player.slotCounts[1] == 0);
		Phone.view.update();
		assertTrue((Boolean) Phone.get(level, "clearScreen"));
		Phone.view.render();
		assertTrue(walker.isDead());
		idle(player);

		player.selectedSlot = 0;
		Phone.frame(Play.FIRE);
		assertEquals(0, player.slotCounts[0]);
		assertEquals(1, Phone.get(player, "effectState"));
		assertEquals(10, player.getValue());
		assertEquals(4, player.selectedSlot);
		idle(player);

		player.health = 40;
		player.selectedSlot = 2;
		Phone.frame(Play.FIRE);
		assertEquals(100, player.health);
		assertEquals(0, player.slotCounts[2]);
		idle(player);

		player.setDirection(0);
		player.selectedSlot = 3;
		Phone.frame(Play.FIRE);
		assertEquals(1, player.slotCounts[3]);
		Phone.frame(0);
		Spike spike = (Spike) ((ActorList) Phone.get(level, "spikes")).get(0);
		assertTrue(spike.visible);
		int x = spike.x;
		Phone.frame(0);
		assertEquals(x + 15, spike.x);
	}

	/** A shot refused while the attack still runs spends no count from slot 3. */
	@Test
	public void refusedShotSpendsNothing() throws Exception {
		PlayerActor player = Play.open(1).player;
		player.setSlotCounts(new int[] {0, 0, 0, 2, 1});
		Phone.frame(Play.FIRE);
		assertEquals(3, Phone.get(player, "action"));
		player.selectedSlot = 3;
		Phone.frame(Play.FIRE);
		assertEquals(3, Phone.get(player, "action"));
		assertEquals(2, player.slotCounts[3]);
	}

	private static void idle(PlayerActor player) {
		Phone.until(0, 120, () -> (Integer) Phone.get(player, "action") == 0
				&& (Integer) Phone.get(player, "effectState") == 0);
	}

	/**
	 * After use an emptied slot falls back to the default slot, which slot 3 becomes once it
	 * stays selected for 6 s; an empty default falls back to slot 4.
	 */
	@Test
	public void emptiedSlotFallsBackToTheDefaultAndThenToSlotFour() throws Exception {
		PlayerActor player = Play.open(1).player;
		player.setSlotCounts(new int[] {1, 0, 0, 1, 1});
		player.selectedSlot = 3;
		Play.set(player, "lastSwitchTime", System.currentTimeMillis() - 7000);
		Phone.frame(0);
		assertEquals(3, Phone.get(player, "defaultSlot"));

		player.selectedSlot = 0;
		Phone.frame(Play.FIRE);
		assertEquals(3, player.selectedSlot);
		idle(player);
		Phone.frame(Play.FIRE);
		assertEquals(0, player.slotCounts[3]);
		assertEquals(4, player.selectedSlot);
		assertEquals(4, Phone.get(player, "defaultSlot"));
	}

	/**
	 * Level 4: the lamp moved under the light turns it east onto the lit barrier; a shot at the
	 * lever puts the barrier out, and the light walks on to the goal lamp: the key and its message.
	 */
	@Test
	public void shotLeverPutsOutItsBarrierAndTheLightReachesTheGoal() throws Exception {
		Level level = Play.open(4);
		PlayerActor player = level.player;
		PathTrail light = level.tileMap.lightPath;
		Play.put(level, 2, 11, player);
		Phone.frame(Play.DOWN);
		Phone.frame(0);
		Play.put(level, 4, 11, player);
		Phone.frame(Play.FIRE);
		Phone.frame(0);
		assertArrayEquals(new int[] {12, 10}, end(light));

		Lever lever = (Lever) level.tileMap.levers.get(0);
		player.slotCounts[3] = 1;
		player.selectedSlot = 3;
		player.setDirection(0);
		Phone.frame(Play.FIRE);
		assertEquals(0, player.slotCounts[3]);
		Phone.until(0, 10, () -> !lever.target.lit);
		Phone.frame(0);
		assertArrayEquals(new int[] {21, 10}, end(light));
		assertTrue((Boolean) Phone.get(level, "hasKey"));
		assertEquals(1, level.state);
	}

	private static int[] end(PathTrail light) {
		int[][] path = (int[][]) Phone.get(light, "path");
		int[] end = path[(Integer) Phone.get(light, "pathLength") - 1];
		return new int[] {end[0], end[1]};
	}

	/** Level 5 links its numbered levers and barriers by number; the attack pulls a lever. */
	@Test
	public void attackedLeverPutsOutTheBarrierOfItsNumber() throws Exception {
		Level level = Play.open(5);
		Lever[] levers = (Lever[]) Phone.get(level, "switches");
		LightObstructor[] barriers = (LightObstructor[]) Phone.get(level, "barriers");
		assertSame(barriers[1], levers[1].target);
		assertSame(barriers[2], levers[2].target);
		assertEquals(6, Level2.toTileX(levers[1].x));

		Play.put(level, 6, 11, level.player);
		Phone.until(Play.FIRE, 10, () -> !barriers[1].lit);
		assertTrue(barriers[2].lit);
	}
}
