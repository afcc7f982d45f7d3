/*
 * Declares an empty public class with no members of its own.
 */
package com.solmevia.utility;

public class EmptyMarker {
}
