/*
 * Checks registration fields in a fixed order and returns the code of the first check that fails,
 * or 30010 when every check passes; user name, password and email are each limited to 32 bytes.
 */
package com.calnenex.osdk.beans;

import com.calnenex.osdk.util.StringUtil;

public class RegisterInfo {
    private static final boolean debug = false;
    public final static String MALE = "1",
            FAMALE = "2";
    public String userName;
    public String password;
    public String phone;
    public String email;
    /**
     * Defaults to MALE; checkParams accepts only MALE or FAMALE, and an age from 0 to 120
     * inclusive.
     */
    public String sex = "1";
    public int age = 0;

    public int checkParams() {

        if (StringUtil.isEmptyString(userName) || StringUtil.isOverMaxByteNum(userName, 32, debug)) {
            return 30011;
        }
        if (StringUtil.isEmptyString(password) || StringUtil.isOverMaxByteNum(password, 32, debug)) {
            return 30012;
        }
        if (!MALE.equals(sex) && !FAMALE.equals(sex)) {
            return 30014;
        }
        if (!(age >= 0 && age <= 120)) {
            return 30013;
        }
        // Phone and email are optional: an empty value skips their format checks, so the result
        // can still be 30010.
        if (!StringUtil.isEmptyString(phone) && !StringUtil.isChinaMobileNum(phone)) {
            return 30015;
        }

        if (!StringUtil.isEmptyString(email)
                && (StringUtil.isOverMaxByteNum(email, 32, debug) || !StringUtil.isEmail(email))) {
            return 30016;
        }

        return 30010;

    }
}
