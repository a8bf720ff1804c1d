package com.larvalabs.svgandroid;

/**
 * Stand-in for svgandroid's parse error; thrown when androidsvg cannot read the document.
 */
public class SVGParseException extends RuntimeException {
	public SVGParseException(Throwable cause) {
		super(cause);
	}
}
