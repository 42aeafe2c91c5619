package com.dorsarex;

import com.dorsarex.ui.DataField;

import java.io.IOException;
import java.math.BigDecimal;

public class Main{

	public static void main(String[] args) throws IOException {
		DataField df = new DataField();
		df.setVisible(true);
	}
	
	
	class Point{
		public double x;
		public double y;
		Point(double x,double y){
			this.x = x;
			this.y = y;
		}
	}
	
	/**
	 * Expects "x,y"; fewer than two parts throws ArrayIndexOutOfBoundsException, and non-numeric
	 * parts throw NumberFormatException.
	 */
	Point toPoint(String str){
		String[] array = str.split(",");
		double x = Double.parseDouble(array[0]);
		double y = Double.parseDouble(array[1]);
		return new Point(x,y);
	}

	// Normally distributed random number (Box-Muller transform)
	double randomNum(double mean,double sigma){
		// r1 is drawn from (0, 1], so log(r1) stays finite.
		double r1 = 1 - Math.random();
		double r2 = Math.random();
		// Sigma's sign is ignored via abs.
		return mean+Math.sqrt(-2*Math.log(r1))* Math.cos(2*Math.PI*r2)*Math.abs(sigma);
	}
	
	// Truncates the decimal representation to at most two digits after the point
	String toStr(double r){
		String str = BigDecimal.valueOf(r).toPlainString();
		if(str.contains(".")){
			// Cuts without rounding, e.g. 3.14159 gives "3.14", 2.5 stays "2.5", 1.0E-4 gives "0.00".
			return str.substring(0, str.indexOf(".")+3>str.length()?str.length():str.indexOf(".")+3);
		}else{
			return str;
		}
	}
	
}
