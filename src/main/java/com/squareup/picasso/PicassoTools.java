package com.squareup.picasso;

/**
 * Lives in Picasso's package to reach its memory cache.
 */
public class PicassoTools {

	public static void clearCache(Picasso picasso) {
		picasso.cache.clear();
	}
}
