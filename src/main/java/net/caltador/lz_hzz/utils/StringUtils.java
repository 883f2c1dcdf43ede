/*
 * Static string helpers with no shared state: empty checks, object-to-text conversion, phone
 * masking, a shape-only JSON check, DecimalFormat number formatting and random digit strings. HTML
 * detection relies on the private Html2Text, which strips script and style blocks first and then
 * every remaining tag. Content counts as HTML when stripping changes it.
 */
package net.caltador.lz_hzz.utils;

import java.text.DecimalFormat;
import java.util.Random;
import java.util.regex.Pattern;

public class StringUtils {


    /**
     * 判断字符串是否为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() <= 0;
    }

    /**
     * 将对象中的值转换为String数据类型
     */
    public static String convertObjectToString(Object obj) {
        // Null gives an empty string. Every non-null branch ends in the object's own toString, so
        // the type checks do not change the result.
        String rs = "";
        if (obj != null) {
            if (obj instanceof String) {
                rs = ((String) obj).toString();
            } else if (obj instanceof Integer) {
                rs = ((Integer) obj).toString();
            } else if (obj instanceof Long) {
                rs = ((Long) obj).toString();
            } else if (obj instanceof Double) {
                rs = ((Double) obj).toString();
            } else if (obj instanceof Float) {
                rs = ((Float) obj).toString();
            } else if (obj instanceof Short) {
                rs = ((Short) obj).toString();
            } else if (obj instanceof Byte) {
                rs = ((Byte) obj).toString();
            } else if (obj instanceof Boolean) {
                rs = ((Boolean) obj).toString();
            } else if (obj instanceof Character) {
                rs = ((Character) obj).toString();
            } else {
                rs = obj.toString();
            }
        }
        return rs;
    }

    /**
     * 求字符串的Hash值
     */
    public static int hashCode(String str) {

        // Uses the same 31-based polynomial as String.hashCode, with int overflow wrapping. For
        // example, "ab" gives 31*97+98 = 3105, an empty string gives 0, and null throws
        // NullPointerException.
        int hash = 0;
        if (str.length() > 0) {
            char val[] = str.toCharArray();
            for (int i = 0; i < val.length; i++) {
                hash = 31 * hash + val[i];
            }
        }
        return hash;
    }

    /**
     * 将手机号中间四个放星号
     */
    public static String hiddenPhoneNo(String strPhoneNo) {
        String strNewPhoneNo = null;
        // Null or empty input returns null.
        if (null != strPhoneNo && !strPhoneNo.isEmpty()) {
            // Keeps characters 0-2 and 7-10 and drops anything past the eleventh, e.g.
            // "13812345678" becomes "138****5678".
            if (strPhoneNo.length() >= 11) {
                // 产生带4个×的新手机号
                strNewPhoneNo = strPhoneNo.substring(0, 3) + "****" + strPhoneNo.substring(7, 11);
            } else {
                // 手机号长度不足11位，用*补足11位
                strPhoneNo = strPhoneNo + "***********";
                // Cutting the padded text at 11 characters turns "123" into "123********".
                strNewPhoneNo = strPhoneNo.substring(0, 11);
            }
        }
        return strNewPhoneNo;
    }

    /**
     * 判断Json内容的格式是否正确{}
     */
    public static boolean checkJson(String jsonStr) {
        boolean isDataGood = false;
        // Only the first and last characters are checked, so "{x}" passes without being parsed.
        // Null input throws NullPointerException.
        if (jsonStr.startsWith("{") && jsonStr.endsWith("}")) {
            isDataGood = true;
        }

        if (jsonStr.startsWith("[") && jsonStr.endsWith("]")) {
            isDataGood = true;
        }

        return isDataGood;
    }



    public static String changeNumber(double number, String nfor) {
        // nfor is a DecimalFormat pattern; for example, "0.00" turns 3.14159 into "3.14".
        DecimalFormat df = new DecimalFormat(nfor);// 格式化小数
        return df.format(number);
    }

    public static String changeNumberByString(String number, String nfor) {
        double value = 0;
        try {
            // Null or non-numeric text is caught here, so the method returns null instead of a
            // formatted string.
            value = Double.parseDouble(number);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return changeNumber(value, nfor);
    }

    /**
     * 生成制定位数的随机数
     *
     * @param lenght 随机数长度
     */
    public static String generateRandom(int lenght) {

        String charString = "";

        Random rand = new Random();

        // Each position is an independent digit from 0 to 9, so the result may start with 0. A
        // length of zero or less gives "".
        for (int i = 0; i < lenght; i++) {
            charString += String.valueOf(rand.nextInt(10));
        }
        return charString;
    }

    // 判断网页内容是否html
    public static boolean isHtml(String content) {
        // A tag such as the one in "a<b>c", which strips to "ac", makes this true. "1 < 2" has no
        // closing '>' and stays false. Null content throws NullPointerException.
        if (content.equals(Html2Text(content))) {
            return false;
        } else {
            return true;
        }
    }

    // web返回html转换String
    private static String Html2Text(String inputString) {
        String htmlStr = inputString; // 含html标签的字符串
        String textStr = "";

        java.util.regex.Pattern p_script;
        java.util.regex.Matcher m_script;
        java.util.regex.Pattern p_style;
        java.util.regex.Matcher m_style;
        java.util.regex.Pattern p_html;
        java.util.regex.Matcher m_html;

        try {
            String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>"; // 定义script的正则表达式
            String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>"; // 定义style的正则表达式
            String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式
            p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
            m_script = p_script.matcher(htmlStr);
            // Script and style blocks are removed together with their bodies before the generic
            // tag pass. In the other order, the tag pass would drop only the tags and leave the
            // script or style text behind. Reluctant matching ends each block at its nearest
            // closing tag.
            htmlStr = m_script.replaceAll(""); // 过滤script标签

            p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
            m_style = p_style.matcher(htmlStr);
            htmlStr = m_style.replaceAll(""); // 过滤style标签

            p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
            m_html = p_html.matcher(htmlStr);
            htmlStr = m_html.replaceAll(""); // 过滤html标签

            textStr = htmlStr;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return textStr;// 返回文本字符串
    }

}
