/*
 * Tree node with a label, a value and child nodes of the same type, so a whole category hierarchy
 * nests inside one object.
 */
package com.pribevo.app.asiptest.bean;

import java.util.List;

/**
 * 服务小结分类树
 */
public class SummaryCategoryBean {
    private String label;
    private String value;
    /**
     * Null until set, so code walking the tree must treat a null like an empty list at leaf nodes.
     */
    private List<SummaryCategoryBean> children;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<SummaryCategoryBean> getChildren() {
        return children;
    }

    public void setChildren(List<SummaryCategoryBean> children) {
        this.children = children;
    }
}
