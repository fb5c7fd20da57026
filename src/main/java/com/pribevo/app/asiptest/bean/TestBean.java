/*
 * Pairs a String id with a directly held MyHorizontalScrollView reference.
 */
package com.pribevo.app.asiptest.bean;

import com.pribevo.app.asiptest.view.MyHorizontalScrollView;

/**
 * 测试用
 */
public class TestBean {
    public String id;
    public MyHorizontalScrollView scrollView;
}
