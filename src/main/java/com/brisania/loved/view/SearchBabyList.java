/*
 * Declares an empty class with no fields or methods.
 */
package com.brisania.loved.view;

public class SearchBabyList {
}
