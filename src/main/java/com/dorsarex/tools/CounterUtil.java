package com.dorsarex.tools;

import java.awt.Color;

public class CounterUtil {

	/**
	 * Hue, lightness and saturation, each in [0,1], to a colour by the standard HLS conversion.
	 */
	public static Color HLStoRGB(float h, float l, float s) {
		float m2 = l <= 0.5f ? l * (1 + s) : l + s - l * s;
		float m1 = 2 * l - m2;
		return new Color(Math.round(255 * hueToValue(m1, m2, h + 1f / 3)),
				Math.round(255 * hueToValue(m1, m2, h)),
				Math.round(255 * hueToValue(m1, m2, h - 1f / 3)));
	}

	private static float hueToValue(float m1, float m2, float hue) {
		hue -= (float) Math.floor(hue);
		if (hue < 1f / 6)
			return m1 + (m2 - m1) * hue * 6;
		if (hue < 0.5f)
			return m2;
		if (hue < 2f / 3)
			return m1 + (m2 - m1) * (2f / 3 - hue) * 6;
		return m1;
	}
}
