/*
 * Declares an empty class with no fields or methods.
 */
package com.caldevio.core.model;

public class BookInfoDTO{
}
