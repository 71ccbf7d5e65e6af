/*
 * Holds one app-wide color int, parsed once from a hex string when the class loads.
 */
package com.landatra.hnrenshe.AutoUpdate.utils;

import android.graphics.Color;

public class ColorData {
	public static int RED_THEME = Color.parseColor("#eb2127");
}
