/*
 * Declares a public class with no fields, methods or constructors of its own.
 */
package com.handmark.pulltorefresh.library;

public class EmptyLibraryClassB {
}
