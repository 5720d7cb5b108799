/*
 * Declares a class with no fields or methods.
 */
package com.syvovex.minsuka.search.model;

public class SearchUtil {

}
