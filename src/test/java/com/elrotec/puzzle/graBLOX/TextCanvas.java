/*
 * Replaces Canvas.drawText(String, float, float, Paint) once a test installs this class as a
 * Robolectric shadow. Each string goes into the shared drawn list, then the ordinary legacy
 * drawing still runs, so output is unchanged.
 */
package com.elrotec.puzzle.graBLOX;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * A canvas that keeps every line of text drawn on it, so a test can read what the game wrote
 * into its menu pictures.
 */
@Implements(Canvas.class)
public class TextCanvas extends ShadowLegacyCanvas {
	/**
	 * Synchronized because the game thread may draw while a test reads. It is static and nothing
	 * here clears it, so a test must clear it itself.
	 */
	static final List<String> drawn = Collections.synchronizedList(new ArrayList<String>());

	@Override
	@Implementation
	protected void drawText(String text, float x, float y, Paint paint) {
		drawn.add(text);
		super.drawText(text, x, y, paint);
	}
}
