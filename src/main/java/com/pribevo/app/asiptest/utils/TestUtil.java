/*
 * Declares an empty class with no fields or methods.
 */
package com.pribevo.app.asiptest.utils;

public class TestUtil {
}
