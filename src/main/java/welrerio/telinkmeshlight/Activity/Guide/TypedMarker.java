/*
 * Generic interface with no members, usable only as a type tag.
 */
package welrerio.telinkmeshlight.Activity.Guide;

public interface TypedMarker<T> {}
