/*
 * Holds a contact's name and mobile number, with key-name constants for both; the no-argument
 * constructor leaves them null.
 */
package com.talmelia.auth;

/**
 * 关联联系人
 */

public class TalmeLiaContact {
    public static final String USER_NAME = "contact_name";
    public static final String USER_MOBILE = "contact_mobile";

    public String name;
    public String mobile;

    public TalmeLiaContact(){

    };

    public TalmeLiaContact(String name,String mobile){
        this.name = name;
        this.mobile = mobile;
    };
}
