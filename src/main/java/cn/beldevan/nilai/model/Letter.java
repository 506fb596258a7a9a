/*
 * A serializable holder of one private index string, with no accessors.
 */
package cn.beldevan.nilai.model;

import java.io.Serializable;

public class Letter implements Serializable{

	private String index;
}
