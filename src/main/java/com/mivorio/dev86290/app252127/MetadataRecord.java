/*
 * Holds four text fields, each starting as an empty string, plus an empty item list, for the
 * MetadataReader that owns it.
 */
package com.mivorio.dev86290.app252127;

import java.util.ArrayList;
import java.util.List;

final class MetadataRecord {

	String primaryText;
	String secondaryText;
	String tertiaryText;
	String extraText;
	List items;
	final MetadataReader owner;

	MetadataRecord(MetadataReader argOwner) {
		owner = argOwner;
		primaryText = "";
		secondaryText = "";
		tertiaryText = "";
		extraText = "";
		items = new ArrayList();
	}

}
