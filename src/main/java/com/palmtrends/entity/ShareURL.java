/*
 * Carries the image address used when sharing.
 */
package com.palmtrends.entity;

public class ShareURL {
	public String share_image;
}
