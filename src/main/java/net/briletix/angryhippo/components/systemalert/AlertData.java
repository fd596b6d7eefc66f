/*
 * Holds one system alert as ten string fields, where an empty string means unset. The fields are
 * filled either from an XML alert node by parseXml or from a key=value text file by load and
 * parse. save writes them back through serialize in exactly the format parse reads, so a saved
 * alert reloads field for field. isValid requires a title and a message, isSameAs compares all ten
 * fields, and copyFrom copies them. parseXml and load both fall back to the defaults from reset
 * when their input fails.
 */
package net.briletix.angryhippo.components.systemalert;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import net.briletix.angryhippo.components.utils.DateUtils;
import net.briletix.angryhippo.components.utils.FileUtils;
import net.briletix.angryhippo.components.utils.StringUtils;
import net.briletix.angryhippo.components.utils.XmlUtils;

public class AlertData {
    public String title;
    public String message;
    /**
     * Once filled by parseXml, this and startDate are either empty or a 10-character
     * month-day-year string with dashes as separators.
     */
    public String expirationDate;
    public String startDate;
    public String version;
    public String earlierThanVersion;
    public String link;
    public String buttonLabel;
    public String linkLabel;
    public String expungeCacheOnOrAfter;

    /**
     * Every field is first set to "", and reset then sets buttonLabel to "Ok" and linkLabel to
     * "Link", so a new object already carries those label defaults.
     */
    public AlertData() {
        super();

        this.title = "";
        this.message = "";
        this.expirationDate = "";
        this.startDate = "";
        this.version = "";
        this.earlierThanVersion = "";
        this.link = "";
        this.buttonLabel = "";
        this.linkLabel = "";
        this.expungeCacheOnOrAfter = "";

        this.reset();
    }

    /**
     * Returns "" for empty input, "ERROR" for any value failing the checks, and otherwise the
     * input with every '.' and '/' changed to '-'; the month is read first, then the day, then the
     * year.
     */
    private String normalizeDate(String inputString) {
        String rtnString;
        if (StringUtils.toSafeString(inputString).equals("")) {
            rtnString = "";
        } else {
            inputString = StringUtils.replace(StringUtils.replace(inputString, ".", "-"), "/", "-");
            // Only exactly 10 characters pass, which forces a two-digit month, a two-digit day and
            // a four-digit year; a 9-character value such as M-DD-YYYY gives "ERROR".
            if (StringUtils.toSafeString(inputString).length() != 10) {
                rtnString = "ERROR";
            } else {
                // The month is the text before the first dash, the day the text between the first
                // two dashes, and the year the text after the last dash; a part that parses to -1
                // fails the range checks below.
                int month = StringUtils.parseIntOrMinusOne(StringUtils.substringBefore(inputString,
                        "-"));
                int day = StringUtils.parseIntOrMinusOne(StringUtils.between(inputString, "-", "-"));
                int year = StringUtils.parseIntOrMinusOne(StringUtils.substringAfterLast
                        (inputString, "-"));
                // The month must be 1 to 12, the day 1 to 31 and the year at least 1900; for
                // example, a month of 13 or a year of 1899 yields "ERROR".
                if (month < 1) {
                    rtnString = "ERROR";
                } else if (month > 12) {
                    rtnString = "ERROR";
                } else if (day < 1) {
                    rtnString = "ERROR";
                } else if (day > 31) {
                    rtnString = "ERROR";
                } else if (year < 1900) {
                    rtnString = "ERROR";
                } else {
                    rtnString = inputString;
                }
            }
        }

        return rtnString;
    }

    /**
     * Restores the defaults: empty text fields with the labels "Ok" and "Link"; parseXml calls
     * this to drop any fields it had set before failing.
     */
    private void reset() {
        this.title = "";
        this.message = "";
        this.expirationDate = "";
        this.startDate = "";
        this.version = "";
        this.earlierThanVersion = "";
        this.link = "";
        this.buttonLabel = "Ok";
        this.linkLabel = "Link";
        this.expungeCacheOnOrAfter = "";
    }

    /**
     * A name without '/' is read from getFilesDir(). Otherwise the text before the first '/' names
     * a private directory from getDir and the text after the last '/' is the file name, so
     * "a/b/c.txt" reads c.txt inside getDir("a").
     */
    public void load(Context context, String filename) {
        // Parsing goes into a fresh object, and copyFrom at the end runs even after an exception,
        // so a missing or unreadable file leaves this object holding the defaults.
        AlertData data = new AlertData();
        try {
            File file = null;
            if (filename.indexOf("/") <= -1) {
                file = new File(context.getFilesDir() + "/" + filename);
            } else {
                String dirName = StringUtils.substringBefore(filename, "/");
                String name = StringUtils.substringAfterLast(filename, "/");
                File storageDir = context.getDir(dirName, 0);
                String storageDirAbsPath = storageDir.getAbsolutePath();
                String filePathStr = storageDirAbsPath + "/" + name;
                file = new File(filePathStr);
            }

            FileInputStream fileInputStream = new FileInputStream(file.getPath());
            StringBuilder stringBuilder = new StringBuilder();
            int ch = -1;
            // Reads one byte at a time and casts each byte straight to a char, so no multi-byte
            // character decoding takes place.
            do {
                try {
                    ch = fileInputStream.read();
                } catch (IOException ioe) {
                    this.copyFrom(new AlertData());
                }

                // The final -1 is also appended, as the char 0xFFFF; it lands after the
                // END_OF_SERIALIZATION marker, so parse never reads it.
                char c = (char) ch;
                stringBuilder = stringBuilder.append(c);
            } while (ch != -1);
            fileInputStream.close();

            String fileDataStr = stringBuilder.toString();
            data.parse(fileDataStr);
        } catch (Exception e) {
            Log.i("SYS_ALERT", e.toString());
        }

        this.copyFrom(data);
    }

    /**
     * Fields change only when all ten keys are present; otherwise the object is left as it was.
     * Each value runs from its key to the next newline, except message, which runs to
     * END_OF_SERIALIZATION and may therefore span several lines.
     */
    public void parse(String strData) {
        if (strData != null) {
            if (!strData.equals("")) {
                if ((strData.indexOf("title=") != -1) && (strData.indexOf("expirationDate=") !=
                        -1) && (strData.indexOf("startDate=") != -1) && (strData.indexOf
                        ("version=") != -1) && (strData.indexOf("earlierThanVersion=") != -1) &&
                        (strData.indexOf("link=") != -1) && (strData.indexOf("buttonLabel=") !=
                        -1) && (strData.indexOf("linkLabel=") != -1) && (strData.indexOf
                        ("expungeCacheOnOrAfter=") != -1) && (strData.indexOf("message=") != -1)) {
                    this.title = StringUtils.between(strData, "title=", "\n");
                    this.expirationDate = StringUtils.between(strData, "expirationDate=", "\n");
                    this.startDate = StringUtils.between(strData, "startDate=", "\n");
                    this.version = StringUtils.between(strData, "version=", "\n");
                    this.earlierThanVersion = StringUtils.between(strData, "earlierThanVersion=",
                            "\n");
                    this.link = StringUtils.between(strData, "link=", "\n");
                    this.buttonLabel = StringUtils.between(strData, "buttonLabel=", "\n");
                    this.linkLabel = StringUtils.between(strData, "linkLabel=", "\n");
                    this.expungeCacheOnOrAfter = StringUtils.between(strData,
                            "expungeCacheOnOrAfter=", "\n");
                    this.message = StringUtils.between(strData, "message=",
                            "END_OF_SERIALIZATION");
                }
            }
        }
    }

    /**
     * Acts only on a node named "alert", in any letter case. Any exception, from an invalid date,
     * a missing title or message, or an XmlUtils call, sends control to reset, so a partly filled
     * object is never kept.
     */
    public void parseXml(Node vNode, Context context) {
        if (vNode != null) {
            if (vNode.getNodeName().equalsIgnoreCase("alert")) {
                try {
                    this.expungeCacheOnOrAfter = XmlUtils.getAttribute(vNode,
                            "expungeCacheOnOrAfter");
                    NodeList vChildlist = vNode.getChildNodes();
                    this.buttonLabel = XmlUtils.getAttribute(XmlUtils.findChildNode(vChildlist,
                            "button"), "label");
                    Node urlNode = XmlUtils.findChildNode(vChildlist, "url");
                    this.link = XmlUtils.getAttribute(urlNode, "link");
                    this.linkLabel = XmlUtils.getAttribute(urlNode, "label");
                    this.startDate = this.normalizeDate(XmlUtils.getText(XmlUtils.findChildNode
                            (vChildlist, "startDate")));
                    // Only "ERROR" aborts the parse; an empty or missing date normalizes to "" and
                    // is accepted.
                    if (this.startDate.equals("ERROR")) {
                        throw new Exception("The date set in the cloud is invalid.  abort.");
                    }

                    this.expirationDate = this.normalizeDate(XmlUtils.getText(XmlUtils
                            .findChildNode(vChildlist, "expirationDate")));
                    if (this.expirationDate.equals("ERROR")) {
                        throw new Exception("The date set in the cloud is invalid.  abort.");
                    }

                    Node versionNode = XmlUtils.findChildNode(vChildlist, "version");
                    // When earlierFlg parses as true, the version text goes into
                    // earlierThanVersion; otherwise it goes into version. Only one of the two
                    // fields is set from the XML.
                    if (StringUtils.parseBoolean(XmlUtils.getAttribute(versionNode, "earlierFlg"))) {
                        this.earlierThanVersion = XmlUtils.getText(versionNode);
                    } else {
                        this.version = XmlUtils.getText(versionNode);
                    }

                    this.title = XmlUtils.getText(XmlUtils.findChildNode(vChildlist, "title"));
                    this.message = XmlUtils.getText(XmlUtils.findChildNode(vChildlist, "message"));
                    // Validation happens after every field is read, so an alert with no title or
                    // no message is reset along with everything else.
                    if (!this.isValid()) {
                        throw new Exception("invalid object, abort.");
                    }

                    // An alert starting and expiring on the same day lasts until the next day.
                    if (this.startDate.equals(this.expirationDate)) {
                        // Adds one day to the expiration date and formats it with formatUsDate,
                        // then turns the slashes into dashes to match the form normalizeDate
                        // produces.
                        Date expiration = DateUtils.parseDate(this.expirationDate);
                        Date nextDay = DateUtils.addDays(expiration, 1);
                        this.expirationDate = StringUtils.replace(DateUtils.formatUsDate(nextDay),
                                "/", "-");
                    }
                } catch (Exception e) {
                    this.reset();
                }
            }
        }
    }

    /**
     * True only when both title and message are non-empty after toSafeString; the other fields do
     * not affect validity.
     */
    public boolean isValid() {
        return (!StringUtils.toSafeString(this.title).equals("")) && (!StringUtils.toSafeString
                (this.message).equals("")) ? true : false;
    }

    /**
     * Compares all ten fields with equals, so two alerts that differ only in a label or in
     * expungeCacheOnOrAfter count as different.
     */
    public boolean isSameAs(AlertData other) {
        return (this.expungeCacheOnOrAfter.equals(other.expungeCacheOnOrAfter)) && (this.title.equals
                (other.title)) && ((this.message.equals(other.message)) && (this.expirationDate
                .equals(other.expirationDate)) && (this.startDate.equals(other.startDate)) && (this
                .version.equals(other.version)) && (this.earlierThanVersion.equals(other
                .earlierThanVersion)) && (this.link.equals(other.link)) && (this.buttonLabel
                .equals(other.buttonLabel)) && (this.linkLabel.equals(other.linkLabel)));
    }

    /**
     * Writes each key=value pair on its own line in a fixed order, and the message is followed
     * directly by the marker. A newline inside any other value would cut that value short when
     * parse reads it back.
     */
    public String serialize() {
        return new StringBuffer().append("title=").append(this.title).append("\n").append
                ("expirationDate=").append(this.expirationDate).append("\n").append
                ("startDate=").append(this.startDate).append("\n").append("version=").append
                (this.version).append("\n").append("earlierThanVersion=").append(this
                .earlierThanVersion).append("\n").append("link=").append(this.link).append("\n")
                .append("buttonLabel=").append(this.buttonLabel).append("\n").append("linkLabel=")
                .append(this.linkLabel).append("\n").append("expungeCacheOnOrAfter=").append(this
                .expungeCacheOnOrAfter).append("\n").append("message=").append(this.message)
                .append("END_OF_SERIALIZATION").toString();
    }

    /**
     * Resolves strData as a file name with the same rule as load, so saving and loading under one
     * name use the same file; any exception is only logged under "SYS_ALERT".
     */
    public void save(Context context, String strData) {
        try {
            String filename = null;
            if (strData.indexOf("/") <= -1) {
                filename = context.getFilesDir() + "/" + strData;
            } else {
                String s1 = StringUtils.substringBefore(strData, "/");
                String s2 = StringUtils.substringAfterLast(strData, "/");
                File file = context.getDir(s1, 0);
                String s3 = file.getAbsolutePath();
                filename = s3 + "/" + s2;
            }

            FileUtils.writeFile(filename, this.serialize());
        } catch (Exception e) {
            Log.i("SYS_ALERT", e.toString());
        }
    }

    /**
     * Each field goes through toSafeString on the way in.
     */
    public void copyFrom(AlertData other) {
        this.title = StringUtils.toSafeString(other.title);
        this.expirationDate = StringUtils.toSafeString(other.expirationDate);
        this.startDate = StringUtils.toSafeString(other.startDate);
        this.version = StringUtils.toSafeString(other.version);
        this.earlierThanVersion = StringUtils.toSafeString(other.earlierThanVersion);
        this.link = StringUtils.toSafeString(other.link);
        this.buttonLabel = StringUtils.toSafeString(other.buttonLabel);
        this.linkLabel = StringUtils.toSafeString(other.linkLabel);
        this.expungeCacheOnOrAfter = StringUtils.toSafeString(other.expungeCacheOnOrAfter);
        this.message = StringUtils.toSafeString(other.message);
    }

    /**
     * Builds a multi-line dump for logging, with each field in brackets and the message on its own
     * lines at the end.
     */
    @Override
    public String toString() {
        return new StringBuffer().append("\n").append("-------------------------------------[DTOSystemAlert]\n").append("  title  \t\t\t\t[" + this.title + "]\n").append("  expirationDate  \t\t\t[" + this.expirationDate + "]\n").append("  startDate  \t\t\t[" + this.startDate + "]\n").append("  version  \t\t\t[" + this.version + "]\n").append("  earlierThanVersion  \t\t\t[" + this.earlierThanVersion + "]\n").append("  link  \t\t[" + this.link + "]\n").append("  buttonLabel  \t\t[" + this.buttonLabel + "]\n").append("  expungeCacheOnOrAfter  \t\t\t[" + this.expungeCacheOnOrAfter + "]\n").append("  linkLabel  \t\t\t[" + this.linkLabel + "]\n").append("  message\n").append(this.message).append("\n").toString();
    }
}
