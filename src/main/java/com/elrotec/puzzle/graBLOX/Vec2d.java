/*
 * Holds a mutable whole-number 2D position that serves both as a grid cell and as a screen point.
 * Doubles are truncated toward zero on the way in, so set(2.7, -2.7) stores (2, -2). A shared
 * sentinel pair marks the void state.
 */
package com.elrotec.puzzle.graBLOX;

/**
 * A mutable 2D point or cell location with whole-number coordinates. The void value marks "no
 * location": it lies far off the grid and the screen, yet stays small enough that the tolerance
 * arithmetic in UserInput cannot overflow.
 */
public class Vec2d {
	private static final long VOID = -1000000L;

	public long x, y;

	public Vec2d() {
	}

	public Vec2d(double x, double y) {
		set(x, y);
	}

	public Vec2d(Vec2d v) {
		set(v);
	}

	public static Vec2d Void() {
		return new Vec2d(VOID, VOID);
	}

	public boolean isVoid() {
		// Both coordinates must hold the sentinel. A point with only one of them set is an
		// ordinary point.
		return x == VOID && y == VOID;
	}

	public void setVoid() {
		x = VOID;
		y = VOID;
	}

	public void set(Vec2d v) {
		x = v.x;
		y = v.y;
	}

	public void set(double x, double y) {
		this.x = (long) x;
		this.y = (long) y;
	}

	public void add(Vec2d v) {
		x += v.x;
		y += v.y;
	}

	public Vec2d add(double dx, double dy) {
		x += (long) dx;
		// Each delta is truncated on its own, so add(0.5, 0.5) leaves the point unchanged.
		y += (long) dy;
		return this;
	}

	public Vec2d copy() {
		return new Vec2d(this);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Vec2d)) return false;
		Vec2d v = (Vec2d) o;
		return x == v.x && y == v.y;
	}

	@Override
	public int hashCode() {
		// For (1, 2) this gives 33, and the long result is narrowed to int. Equal points always
		// hash alike.
		return (int) (31 * x + y);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
