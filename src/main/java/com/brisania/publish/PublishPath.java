/*
 * An empty public class with no fields or methods.
 */
package com.brisania.publish;

public class PublishPath {
}
