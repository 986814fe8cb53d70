package com.brisania.widgets;

/**
 * Empty class with no members.
 */
public class BrisaniaEditDialog {

}
