package com.dorvavan.mobson.view;

/**
 * Mutable pair of boxed Integers; either one may be null.
 */
public class IntegerPair {
	public IntegerPair(Integer first, Integer second){
		this.first = first;
		this.second = second;
	}
	public Integer first;
	public Integer second;
}
