package com.pribevo.app.asiptest.bean;

import com.pribevo.app.asiptest.bean.resp.AgentuserResp;

import java.util.Comparator;

//按最后一条消息降序排序
public class ComparatorMessage implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        // Raw Comparator: any element that is not an AgentuserResp throws ClassCastException.
        AgentuserResp p1=(AgentuserResp)o1;
        AgentuserResp p2=(AgentuserResp)o2;
        // Comparing p2 to p1 sorts newest last message first; a null lastmessage throws
        // NullPointerException.
        int flag = p2.getLastmessage().compareTo( p1.getLastmessage());
        return flag;
    }
}
