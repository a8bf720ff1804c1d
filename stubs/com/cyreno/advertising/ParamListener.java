package com.cyreno.advertising;

/**
 * Stand-in for the ad mediation service's listener for changed remote parameters.
 */
public interface ParamListener {
	void paramsChanged();
}
