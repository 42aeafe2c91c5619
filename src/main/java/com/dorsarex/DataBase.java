package com.dorsarex;

import com.dorsarex.mode.DataPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The one store of points.
 **/
public class DataBase {

	/**
	 * Side of the square picture in pixels.
	 */
	public static int sLen = 800;

	private static final DataBase instance = new DataBase();

	private final Main main = new Main();

	private DataPoint[] points = new DataPoint[0];

	public static DataBase getInstance() {
		return instance;
	}

	public DataPoint[] getPoints() {
		return points;
	}

	/**
	 * Replaces the points by the file's "x,y" lines; blank lines are skipped. A malformed line
	 * throws IllegalArgumentException and leaves the points as they were.
	 */
	public void open(File file) throws IOException {
		ArrayList<DataPoint> list = new ArrayList<DataPoint>();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			String line;
			for (int n = 1; (line = reader.readLine()) != null; n++) {
				if (line.trim().isEmpty())
					continue;
				try {
					Main.Point p = main.toPoint(line);
					list.add(new DataPoint(p.x, p.y));
				} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
					throw new IllegalArgumentException("Malformed line " + n + ": " + line);
				}
			}
		} finally {
			reader.close();
		}
		points = list.toArray(new DataPoint[0]);
	}

	/**
	 * Adds 100 normally distributed points around center "x,y", each coordinate cut to two
	 * decimals. A malformed center or sigma throws and leaves the points as they were.
	 */
	public void addRandom(String center, String sigma) {
		Main.Point c = main.toPoint(center);
		double s = Double.parseDouble(sigma);

		ArrayList<DataPoint> list = new ArrayList<DataPoint>(Arrays.asList(points));
		for (int i = 0; i < 100; i++) {
			double x = Double.parseDouble(main.toStr(main.randomNum(c.x, s)));
			double y = Double.parseDouble(main.toStr(main.randomNum(c.y, s)));
			list.add(new DataPoint(x, y));
		}
		points = list.toArray(new DataPoint[0]);
	}
}
