package com.mivorio.dev86290.app252127;

/**
 * Describes a pending request to load a resource
 */
final class LoadRequest {

	public int index;
	public DrawableCallback callback;
	final ImageLoader owner;

	LoadRequest(ImageLoader imageLoader) {
		owner = imageLoader;
	}

}
