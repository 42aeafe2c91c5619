package com.dorsarex.tools;

import com.dorsarex.DataBase;
import com.dorsarex.mode.DataPoint;

/**
 * Maps data coordinates into the sLen x sLen picture: the bounding box of DataBase's points,
 * one scale for both axes, a margin on every side, y growing upward.
 **/
public class CoordTransfer {

	private static final int MARGIN = 50;

	private double xmin = 0, ymin = 0, scale = 1;

	public CoordTransfer() {
		DataPoint[] points = DataBase.getInstance().getPoints();
		if (points.length == 0)
			return;

		xmin = Double.MAX_VALUE;
		ymin = Double.MAX_VALUE;
		double xmax = -Double.MAX_VALUE;
		double ymax = -Double.MAX_VALUE;
		for (DataPoint p : points) {
			xmin = Math.min(xmin, p.getCoord_X());
			ymin = Math.min(ymin, p.getCoord_Y());
			xmax = Math.max(xmax, p.getCoord_X());
			ymax = Math.max(ymax, p.getCoord_Y());
		}

		// A single point, or points on one spot, keep scale 1.
		double range = Math.max(xmax - xmin, ymax - ymin);
		if (range > 0)
			scale = (DataBase.sLen - 2 * MARGIN) / range;
	}

	public int[] getPanelCoord(double x, double y) {
		int px = (int) Math.round(MARGIN + (x - xmin) * scale);
		int py = (int) Math.round(DataBase.sLen - MARGIN - (y - ymin) * scale);
		return new int[] { px, py };
	}
}
