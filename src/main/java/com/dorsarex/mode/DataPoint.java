package com.dorsarex.mode;

/**
 * One point of the data field.
 **/
public class DataPoint {

	private final double x;
	private final double y;

	public DataPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getCoord_X() {
		return x;
	}

	public double getCoord_Y() {
		return y;
	}
}
