/*
 * Throws FileNotFoundException for any asset name ending in the splash logo's file name. Every
 * other request goes on to Robolectric's AssetManager shadow, so a test can run startup without
 * the logo.
 */
package com.elrotec.puzzle.graBLOX;

import android.content.res.AssetManager;

import java.io.FileNotFoundException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * The assets of a damaged install: the splash screen's logo is missing, everything else is there.
 */
@Implements(AssetManager.class)
public class MissingLogo extends ShadowArscAssetManager14 {
	@Implementation
	protected static long nativeOpenAsset(long ptr, String fileName, int accessMode) throws FileNotFoundException {
		if (fileName.endsWith("CyreNoLogo-WithOutlines-AndTwoColors-graBLOX.svg")) throw new FileNotFoundException(fileName);
		return ShadowArscAssetManager14.nativeOpenAsset(ptr, fileName, accessMode);
	}
}
