/*
 * Plain width and height pair, both 0 until assigned.
 */
package com.ralleto.sdk;

/**
 * Output size of decoded frames. 0 x 0, the default, keeps the native size.
 */
public class NpScale {
	public int width = 0;
	public int height = 0;
}
