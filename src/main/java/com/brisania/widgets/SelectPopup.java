/*
 * Declares an empty public class with no fields or methods.
 */
package com.brisania.widgets;

public class SelectPopup {}
