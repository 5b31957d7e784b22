/*
 * Checks user input with regular expressions that are compiled again on each call; a null string
 * gives false.
 */
package com.cyvozo.braintrain.util2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidatorUtil {

    public static boolean isPhoneNumber(String phone) {
        boolean result = false;
        if (phone != null) {
            // matches() needs the whole string to fit, which means a 1 followed by exactly ten
            // digits: "13800000000" passes and "+8613800000000" fails.
            Pattern pattern = Pattern.compile("[1]\\d{10}$");

            Matcher m = pattern.matcher(phone);
            result = m.matches();
        }
        return result;
    }

    /**
     * 是否包含合法的字符：数字1-9、英文字母、中文汉字
     */
    public static boolean containsValidChar(String str) {
        boolean result = false;
        if (str != null) {
            Pattern p = Pattern.compile("^[123456789a-zA-Z\u4e00-\u9fa5]+$");
            for (int i = 0; i < str.length(); i++) {
                // Each character is tested on its own, so one valid character is enough: "a!" is
                // true, while "0_" is false.
                if (p.matcher(str.charAt(i) + "").matches()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
