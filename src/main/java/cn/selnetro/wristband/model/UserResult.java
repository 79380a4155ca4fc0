/*
 * Server response extending TResult; data carries a User profile with id, token, identity, name,
 * contact details, birthday, portrait and body measures.
 */
package cn.selnetro.wristband.model;

import cn.selnetro.wristband.client.TResult;

public class UserResult extends TResult {

    public User data;

    public static class User {
        public String id;
        public String token;
        public int identity;
        public String name;
        public String sex;
        public String email;
        public String mobile;
        public String birthday;
        public String portrait;
        public String height;
        public String weight;
        public String blood;
    }
}
