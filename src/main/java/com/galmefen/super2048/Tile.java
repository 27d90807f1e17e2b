package com.galmefen.super2048;

/**
 * One tile of the game field: its cell and its value.
 */
public class Tile {
	public final int x;
	public final int y;
	private final int value;

	public Tile(int x, int y, int value) {
		this.x = x;
		this.y = y;
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
