package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * List of entities that grows as needed; its entities are painted and animated together.
 */
public final class ActorList {

	/** Number of entities in the list */
	public int size;

	private Entity[] entities;

	public ActorList() {
		this(8);
	}

	public ActorList(int capacity) {
		entities = new Entity[capacity];
	}

	public final void add(Entity e) {
		if (size == entities.length) {
			// Growing to size * 2 + 1 instead of size * 2 lets a list made with capacity 0 grow at
			// all: 0, 1, 3, 7.
			Entity[] grown = new Entity[size * 2 + 1];
			System.arraycopy(entities, 0, grown, 0, size);
			entities = grown;
		}
		entities[size++] = e;
	}

	public final Entity get(int i) {
		return entities[i];
	}

	public final void removeAt(int i) {
		// i must be below size. Later entities shift down one place, so the order is kept.
		size--;
		System.arraycopy(entities, i + 1, entities, i, size - i);
		// Clears the freed last slot so the list keeps no reference to the removed entity.
		entities[size] = null;
	}

	public final void paint(Graphics g) {
		for (int i = 0; i < size; i++) {
			entities[i].paint(g);
		}
	}

	/**
	 * Animates the entities whose position lies in the given area.
	 */
	public final void update(int keys, int x, int y, int width, int height) {
		for (int i = 0; i < size; i++) {
			if (entities[i].containsPoint(x, y, width, height)) {
				entities[i].animate(keys);
			}
		}
	}

	/**
	 * Animates every entity.
	 */
	public final void update() {
		for (int i = 0; i < size; i++) {
			entities[i].animate(0);
		}
	}
}
