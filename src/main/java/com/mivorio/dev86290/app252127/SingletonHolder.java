/*
 * Holds the SingletonBase instance, created when this class is first loaded.
 */
package com.mivorio.dev86290.app252127;

final class SingletonHolder {
	public static final SingletonBase INSTANCE = new SingletonBase();

}
