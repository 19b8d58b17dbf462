package com.ralnoro.analytics.modelmanager.util;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.user.SimpleUserIdentity;
import com.ralnoro.services.user.UserIdentityInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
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

    /** Takes the valid variable name rule of the engine's sessions from the settings at start; no code here reads it. */
    public static void setValidVarName(boolean any) {
    }

    /**
     * The text between the first start and the end that follows it, or null where either is
     * missing. For example "<Code file="a.sas"/>" with "<Code" and "/>" gives " file="a.sas"".
     */
    public static String getStringValue(String text, String start, String end) {
        int from = text.indexOf(start);
        if (from < 0) {
            return null;
        }
        from += start.length();
        int to = text.indexOf(end, from);
        return to < 0 ? null : text.substring(from, to);
    }

    /** The text as the inside of a constant quoted with quote: each quote doubled. */
    public static String cleanStringConstantForSAS(String text, char quote) {
        return text == null ? "" : text.replace(String.valueOf(quote), String.valueOf(quote) + quote);
    }

    public static String getStackTrace(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    /** True where the system property mm.kerberos.teradata is true: the database signs users in with Kerberos. */
    public static boolean iskerberizedForTeradataEnv() {
        return Boolean.getBoolean("mm.kerberos.teradata");
    }

    /** True where the system property mm.kerberos.hadoop is true: the cluster signs users in with Kerberos. */
    public static boolean isKerberizedForhadoopEnv() {
        return Boolean.getBoolean("mm.kerberos.hadoop");
    }

    /**
     * The filename statement that assigns fileref to the named file of the folder on the content
     * server; with credentials, the signed-in user's name and password macros are passed; with
     * readOnly, the file is only read.
     */
    public static String getWebdavFileStatement(MetadataInterface folder, String fileref, String fileName,
            boolean credentials, boolean readOnly) throws ServiceException, RemoteException {
        return "filename " + fileref + " webdav \"" + davUrl(folder) + fileName + "\""
                + davOptions(credentials, readOnly) + ";\n";
    }

    /** The libname statement that assigns libref to the folder on the content server; options as for files. */
    public static String getWebdavLibStatement(MetadataInterface folder, String libref, boolean credentials,
            boolean readOnly) throws ServiceException, RemoteException {
        return "libname " + libref + " webdav \"" + davUrl(folder) + "\"" + davOptions(credentials, readOnly) + ";\n";
    }

    private static String davUrl(MetadataInterface folder) throws ServiceException, RemoteException {
        String url = folder.getEntityURL();
        return url.endsWith("/") ? url : url + "/";
    }

    private static String davOptions(boolean credentials, boolean readOnly) {
        return (credentials ? " user=\"&_MM_User\" pass=\"&_MM_Password\"" : "") + (readOnly ? " access=readonly" : "");
    }
}
