package com.pribevo.app.asiptest.bean;

/**
 * 电话小结标签；代码只把它当作列表元素类型
 */
public class PhoneSumerTagBean {
}
