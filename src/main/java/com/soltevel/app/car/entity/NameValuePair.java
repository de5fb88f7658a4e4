/*
 * Mutable name and value string pair; the no-argument constructor leaves both null.
 */
package com.soltevel.app.car.entity;

public class NameValuePair {

	public String name;

	public String value;

	public NameValuePair() {
	}

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

}
