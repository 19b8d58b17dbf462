package com.ralnoro.analytics.modelmanager.util;

import com.ralnoro.services.user.SimpleUserIdentity;
import com.ralnoro.services.user.UserIdentityInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Helpers shared by the model manager's server classes.
 */
public class Utility {

    /**
     * The variable names of a TABLE/VARIABLE/NAME document such as Score.xml, in document order,
     * joined by separator: the parameters of the scoring function.
     */
    public static String parseXml(InputStream in, String separator) throws JDOMException, IOException {
        StringBuilder buf = new StringBuilder();
        for (Element variable : new SAXBuilder().build(in).getRootElement().getChildren("VARIABLE")) {
            if (buf.length() > 0) {
                buf.append(separator);
            }
            buf.append(variable.getChildTextTrim("NAME"));
        }
        return buf.toString();
    }

    /**
     * The logon macro put before submitted code: the user's name and password as the macro
     * variables _MM_User and _MM_Password. Without the password, _MM_Password is empty.
     */
    public static String getUserPassMacro(UserIdentityInterface user, boolean withoutPassword) {
        StringBuilder buf = new StringBuilder();
        buf.append("%global _MM_User _MM_Password;\n");
        buf.append("%let _MM_User=%nrstr(").append(user.getPrincipal()).append(");\n");
        buf.append("%let _MM_Password=%nrstr(").append(withoutPassword ? "" : user.getCredential()).append(");\n");
        return buf.toString();
    }

    /**
     * The primary user-name and password identity of a user, or null if there is none.
     */
    public static UserIdentityInterface getUserInfo(List<?> identities) {
        for (Object identity : identities) {
            if (identity instanceof SimpleUserIdentity && ((SimpleUserIdentity) identity).isPrimary()) {
                return (SimpleUserIdentity) identity;
            }
        }
        return null;
    }

    /**
     * Replaces the rest of each line that assigns _MM_Password, from the value on, with XXXXXXXX.
     */
    public static String maskPassword(String code) {
        return code.replaceAll("%let _MM_Password=.*", "%let _MM_Password=XXXXXXXX;");
    }

    /**
     * A log (or code) as it may be shown or kept: the logon password masked. Null stays null.
     */
    public static String processLog(String log) {
        return log == null ? null : maskPassword(log);
    }

    /**
     * True if the value is an integer above 0.
     */
    public static boolean checkPositiveInteger(String value) {
        try {
            return Integer.parseInt(value) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
