/*
 * Pairs a login string with a password string in one mutable object: the constructor sets both,
 * and either can later be replaced on its own through its setter.
 */
package com.evdalor.app.bean.response.user;

public class LoginSaveBean {
    private String loginStr;
    private String pwdStr;

    public LoginSaveBean(String loginStr, String pwdStr) {
        this.loginStr = loginStr;
        this.pwdStr = pwdStr;
    }

    public String getLoginStr() {
        return loginStr;
    }

    public String getPwdStr() {
        return pwdStr;
    }

    public void setLoginStr(String loginStr) {
        this.loginStr = loginStr;
    }

    public void setPwdStr(String pwdStr) {
        this.pwdStr = pwdStr;
    }

    /**
     * Prints both values verbatim inside single quotes, the password string included; a null field
     * prints as 'null'.
     */
    @Override
    public String toString() {
        return "LoginSaveBean{" +
                "loginStr='" + loginStr + '\'' +
                ", pwdStr='" + pwdStr + '\'' +
                '}';
    }
}
