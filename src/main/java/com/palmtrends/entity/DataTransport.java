/*
 * Pairs an image url with its loaded Drawable.
 */
package com.palmtrends.entity;

import android.graphics.drawable.Drawable;

public class DataTransport {
	public String url;
	public Drawable bit;
}
