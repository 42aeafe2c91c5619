/*
 * Stores two integers passed to the constructor and nests a class that holds only a dimension
 * number.
 */
package com.dorsarex.multidimension;

public class MultiDimensionalHasta {

	protected int IFP;
	protected int K;

	public MultiDimensionalHasta(int IFP,int K){
		this.IFP = IFP;
		this.K = K;
	}
	
	public static void main(String[] args) {
		
	}

	class MultiDimensionalArray{
		int dimension;
		MultiDimensionalArray(int dimension){
			this.dimension = dimension;
		}
	}
}
