/*
 * Plain holder pairing a categoryIds string with a summary string.
 */
package com.pribevo.app.asiptest.bean;

public class CategoryJsonBean {
    public String categoryIds;
    public String summary;
}
