/*
 * Draws the heads-up overlay over the current clip. It shows a shrinking clock dial while a timed
 * mode runs and no companion attack is on. It also shows the player's health ring, the chosen item
 * slot with a two-digit count, and the companion's health bar and name during an attack.
 * startFlash and showAlert start 20-tick blink timers. tick must run once per frame to advance and
 * end them, and paint reads the resulting flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Hud {
	private Level game;
	private PlayerActor player;
	private Sprite enemySprite, bucketSprite, rockSprite, hintIcon;
	private Sprite digits, clockSprite, pointer;
	private Image bgIcon, font, clockRing;
	private int flashTicks = 0;
	private boolean flashOn = true;
	private int alertTicks = 0;
	private boolean alertOn = false;
	private int alertIndex;

	public Hud(Level game, PlayerActor player) {
		Image image;

		this.game = game;
		this.player = player;

			// Main background of items
		bgIcon = Assets.loadImage(57);
		clockRing = Assets.loadImage(60);

		font = Assets.loadImage(55);
		image = Assets.loadImage(59);
		hintIcon = new Sprite(image, 18, 16);
		hintIcon.defineReferencePixel(8, 10);

		image = Assets.loadImage(36);
		enemySprite = new Sprite(image, 14, 22);
		enemySprite.defineReferencePixel(7, 16);
		enemySprite.setFrameSequence(new int[] {0});

		image = Assets.loadImage(38);
		bucketSprite = new Sprite(image, 12, 14);
		bucketSprite.defineReferencePixel(6, 7);
		bucketSprite.setFrameSequence(new int[] {0});

		image = Assets.loadImage(37);
		rockSprite = new Sprite(image, 11, 14);
		rockSprite.defineReferencePixel(5, 7);
		rockSprite.setFrameSequence(new int[] {0});

		image = Assets.loadImage(58);
		digits = new Sprite(image, 5, 5);

		image = Assets.loadImage(61);
		clockSprite = new Sprite(image, 17, 17);

		image = Assets.loadImage(62);
		pointer = new Sprite(image, 7, 7);
		pointer.defineReferencePixel(3, 3);
	}

	public final void startFlash() {
		// For 20 ticks, tick toggles flashOn every second tick, and flashOn ends true.
		flashTicks = 20;
	}

	public final void showAlert(int slot) {
		alertIndex = slot;
		// While the alert runs, the chosen slot blinks on and off; it ends with alertOn false.
		alertTicks = 20;
	}

	public final void tick() {
		if (flashTicks > 0) {
			--flashTicks;
			if (flashTicks == 0) {
				flashOn = true;
			}
			else if (flashTicks % 2 == 0) {
				flashOn = !flashOn;
			}
		}

		if (alertTicks > 0) {
			--alertTicks;
			if (alertTicks == 0) {
				alertOn = false;
			}
			else if (alertTicks % 2 == 0) {
				alertOn = !alertOn;
			}
		}
	}


	public final void paint(Graphics g) {
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int width = g.getClipWidth();
		final VampireActor vampire = this.game.companion;

		// The clock shares the top-right corner with the companion bar, so it is skipped during an
		// attack.
		if (this.game.mode != 0 && !vampire.isAttacking()) {
				// Draw clock
			int x = clipX + width - clockRing.getWidth() - 2, y = clipY + 3;
			int frame = 0;

			long time = this.game.elapsedTicks;
				final int maxDeg = 330;

			if (this.game.mode != 0) {
				// With deadline 600 and time 300, degs is 165, so the dial keeps 165 of its 330
				// degrees.
				final int degs = (int)(time * maxDeg / this.game.deadline);
				int color = 0x00FF0C;
				// The deadline is tested first, so the most severe state wins: grey and frame 2
				// past the deadline, red and frame 1 past timeLimitB, yellow past timeLimitA.
				if (time > this.game.deadline) {
					color = 0x525252;
					frame = 2;
				}
				else if (time > this.game.timeLimitB) {
					color = 0xFF1C2B;
					frame = 1;
				}
				else if (time > this.game.timeLimitA) {
					color = 0xFFF000;
				}

				g.setColor(0x525252);
				// A grey full disc goes first, so the part the coloured arc no longer covers reads
				// as used time.
				g.fillArc(x + 2, y + 1, 27, 27, 0, 360);
				
				g.setColor(color);
				g.fillArc(x + 2, y + 1, 27, 27, + 150, maxDeg - degs);
			}
			clockSprite.setFrame(frame);
			clockSprite.setRefPixelPosition(x + 7, y + 6);
			clockSprite.paint(g);
			pointer.setRefPixelPosition(x + 20, y + 15);
			if (this.game.mode != 0) {
				// The pointer jumps by sixths of the deadline, and the first two sixths share one
				// spot. With deadline 600, time 250 falls in the third sixth, giving (x+20, y+12).
				// After six sixths the pointer is moved off-screen.
				final long segment = this.game.deadline / 6;
				if (time <= segment + segment) {
					pointer.setRefPixelPosition(x + 20, y + 16);
				}
				else if (time <= segment + segment + segment) {
					pointer.setRefPixelPosition(x + 20, y + 12);
				}
				else if (time <= segment + segment + segment + segment) {
					pointer.setRefPixelPosition(x + 15, y + 9);
				}
				else if (time <= segment + segment + segment + segment + segment) {
					pointer.setRefPixelPosition(x + 10, y + 12);
				}
				else if (time <= segment + segment + segment + segment + segment + segment) {
					pointer.setRefPixelPosition(x + 10, y + 16);
				}
				else {
					pointer.setRefPixelPosition(-10, -10);
				}
			}

			pointer.paint(g);

			g.drawImage(clockRing, x, y, Graphics.TOP | Graphics.LEFT);
		}


		int x = clipX + 2, y = clipY + 1;
		if (flashOn) {
			g.setColor(0xFFFF00);
			g.fillArc(x + 3, y + 5, 29, 29, 0, 360);
			g.setColor(0x525252);
			// The arc angle is zero at full health and grows more negative as health drops, drawn
			// clockwise from 105 degrees. At half health it is -160, so grey covers the lost half
			// of the yellow disc.
			g.fillArc(x + 4, y + 4, 29, 29, 105,
					(player.health * 320 / Assets.getPlayerMaxHealth()) - 320);
		}
		else {
			// While flashing, every other phase shows the whole ring grey.
			g.setColor(0x525252);
			g.fillArc(x + 4, y + 4, 29, 29, 0, 360);
		}

			// Draw gui background
		g.drawImage(bgIcon, x, y, Graphics.TOP | Graphics.LEFT);
		int index = -1;

			// Check flashing section
		if (alertOn) {
			index = alertIndex;
		}
		else if (alertTicks <= 0) {
			index = player.selectedSlot;
		}

		if (index != -1) {
			// index must be 0 to 4, or sprite stays null below.
			final int count = player.slotCounts[index];
			Sprite sprite = null;


				// Render sprite
			switch (index) {
				case 0: sprite = enemySprite; break;
				case 1: sprite = rockSprite; break;
				case 2: sprite = bucketSprite; break;

				case 3:
					hintIcon.setFrame(1);
					sprite = hintIcon;
					break;

				case 4:
					hintIcon.setFrame(0);
					sprite = hintIcon;
					break;
			}
				// Draw item sprite
			sprite.setRefPixelPosition(x + 18, y + 20);
			sprite.paint(g);

				// No count digits for the hint
			if (index != 4) {
					// Draw count digits
				digits.setFrame(count / 10);
				digits.setRefPixelPosition(x + 3, y + 3);
				digits.paint(g);

				digits.setFrame(count % 10);
				digits.setRefPixelPosition(x + 8, y + 3);
				digits.paint(g);
			}
		}


		if (vampire.isAttacking()) {
			final int barWidth, barLeft;
			int slideWidth = 0;
			final int barHeight = 7;
			final int upperMargin = 11;

			barLeft = 80;
			// The bar starts 80 px into the clip and stops 5 px short of its right side.
			barWidth = width - barLeft - 5;
			x = barLeft + clipX;
			y = upperMargin + clipY;

			// The fill grows from the right, because slideWidth is the empty part on the left.
			// With barWidth 91 at half health, fillWidth is 45 and the inner bar starts 48 px in.
			final int fillWidth = vampire.getHealth() * barWidth / Assets.getMaxHealth(vampire.kind, this.game.mode);
			slideWidth = barWidth - fillWidth;

			g.setColor(0x000000);
			g.fillRect(x, y, barWidth, barHeight);
			g.setColor(156, 23, 201);
			g.fillRect(x + 2 + slideWidth, y + 2, fillWidth - 4, barHeight - 4);

			String name;
			// The name is right-aligned to the bar, assuming 6 px per character, and drawn 9 px
			// above it.
			BaseScreen.drawText(name = Language.companionNames[vampire.kind - 5],
					 x + barWidth - (name.length() * 6), y - 9,
					 6, font,
					 "?\u00bf!\u00a1:.,-ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789'/#\u00c1\u00c0\u00c2\u00c3\u00c4\u00c9\u00c8\u00ca\u00cb\u00cd\u00cc\u00ce\u00cf\u00d3\u00d2\u00d4\u00d5\u00d6\u00da\u00d9\u00dc\u00db\u00c7\u00d1\u00df",
					 Graphics.TOP | Graphics.LEFT, g);
		}
	}
}
