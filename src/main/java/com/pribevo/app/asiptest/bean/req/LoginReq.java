/*
 * Carries username and password as public Strings with no checks.
 */
package com.pribevo.app.asiptest.bean.req;

public class LoginReq extends BaseReq {
    public String username;
    public String password;
}
