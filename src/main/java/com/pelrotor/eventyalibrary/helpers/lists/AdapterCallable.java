/*
 * Maps a list item, passed as a plain Object, to a long value.
 */
package com.pelrotor.eventyalibrary.helpers.lists;

public interface AdapterCallable {
	public long call(Object objectItem);
}
