package com.larvalabs.svgandroid;

import java.io.InputStream;

/**
 * Stand-in for svgandroid's parser; it hands the stream on to androidsvg.
 */
public class SVGParser {
	public static SVG getSVGFromInputStream(InputStream stream) {
		try {
			return new SVG(com.caverock.androidsvg.SVG.getFromInputStream(stream).renderToPicture());
		} catch (Exception e) {
			throw new SVGParseException(e);
		}
	}
}
