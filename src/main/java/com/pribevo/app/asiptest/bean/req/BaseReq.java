/*
 * Empty common supertype for most request classes here; it adds no fields or behavior.
 */
package com.pribevo.app.asiptest.bean.req;

public class BaseReq {
}
