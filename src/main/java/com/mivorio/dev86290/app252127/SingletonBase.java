/*
 * Empty final class with a package-private constructor, whose shared instance is created by
 * SingletonHolder.
 */
package com.mivorio.dev86290.app252127;

public final class SingletonBase {

	SingletonBase() {
	}
}
