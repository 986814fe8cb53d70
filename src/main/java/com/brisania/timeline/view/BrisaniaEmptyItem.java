/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.brisania.timeline.view;

public class BrisaniaEmptyItem {
}
