package com.dorsarex.tools;

import com.dorsarex.DataBase;
import com.dorsarex.mode.DataPoint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

public class ImageGenerator {

	/**
	 * The transfer for the points array it was made from; DataBase replaces that array whenever
	 * the points change.
	 */
	private static CoordTransfer tsf;
	private static DataPoint[] mapped;

	/**
	 * Draws every point of DataBase as a black dot on img, or on a new white len x len picture
	 * where img is null.
	 */
	public static BufferedImage drawImage(BufferedImage img, int len) {
		if (img == null) {
			img = new BufferedImage(len, len, BufferedImage.TYPE_INT_RGB);
			Graphics g = img.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, len, len);
			g.dispose();
		}

		for (DataPoint point : DataBase.getInstance().getPoints())
			show_DataPoint_on_Image(img, point, Color.black);

		return img;
	}

	public static void show_DataPoint_on_Image(BufferedImage img, DataPoint point, Color color) {
		DataPoint[] points = DataBase.getInstance().getPoints();
		if (points != mapped) {
			tsf = new CoordTransfer();
			mapped = points;
		}
		int[] coord = tsf.getPanelCoord(point.getCoord_X(), point.getCoord_Y());

		Graphics g = img.getGraphics();
		g.setColor(color);
		g.fillOval(coord[0] - 2, coord[1] - 2, 5, 5);
		g.dispose();
	}
}
