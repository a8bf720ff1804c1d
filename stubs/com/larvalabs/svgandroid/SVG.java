package com.larvalabs.svgandroid;

import android.graphics.Picture;

/**
 * Stand-in for svgandroid's parsed image: the Picture that androidsvg rendered.
 */
public class SVG {
	private final Picture picture;

	SVG(Picture picture) {
		this.picture = picture;
	}

	public Picture getPicture() {
		return picture;
	}
}
