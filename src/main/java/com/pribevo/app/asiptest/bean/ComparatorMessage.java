/*
 * Sorts agent-user responses by their last message, largest value first.
 */
package com.pribevo.app.asiptest.bean;

import com.pribevo.app.asiptest.bean.resp.AgentuserResp;

import java.util.Comparator;

//按最后一条消息降序排序
public class ComparatorMessage implements Comparator<AgentuserResp> {
    @Override
    public int compare(AgentuserResp p1, AgentuserResp p2) {
        // Comparing p2 to p1 reverses the natural order, which gives the descending sort.
        return p2.getLastmessage().compareTo( p1.getLastmessage());
    }
}
