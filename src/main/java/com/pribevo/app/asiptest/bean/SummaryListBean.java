package com.pribevo.app.asiptest.bean;

/**
 * 小结列表项；代码只把它当作列表元素类型
 */
public class SummaryListBean {
}
