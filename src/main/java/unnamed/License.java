/*
 * Loads, verifies and stores registration data kept in a key file under the data directory. The
 * constructor reads the file through readRegisterFile and loadRegisterData, which fill the shared
 * static info record and call verifyAndApply. verifyAndApply checks a DSA signature over info's
 * description and sets the shared static status that other classes test through hasStatusFlag.
 * importRegisterFile lets the user pick a register file, possibly password-encrypted, and restores
 * the earlier info and status when the file is refused. A successful verification with writing
 * enabled stores the data back through saveKeyFile.
 */
package unnamed;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class License
{
    /**
     * Shared by all instances and static helpers; each constructor call and each import replaces
     * it.
     */
    public static RegistrationData info;
    // status bits: 1 nothing loaded, 2 key check started, 4/8 license 0 valid/expired, 16/32 other license valid/outdated
    public static int status = 1;
    /**
     * Register format number taken from the file header; it is 0 when the header is absent.
     */
    public int version;

    public License()
    {
        info = new RegistrationData();
        File registerFile;

        registerFile = new File(AppState.dataDir, ConfigPaths.configDir + "MM3-WebAssistant.key");
        loadRegisterData(readRegisterFile(registerFile));
    }
    /**
     * Also requires an email that EmailValidator accepts; a company with only one name part is
     * refused.
     */
    public final boolean isLicenseValid()
    {
        if (!new EmailValidator().isValidEmail(info.getEmail()))
            return false;
        // both name parts, or a company without any name part
        if ((info.hasCompany() && ((info.hasFirstName() && info.hasLastName()) || (!info.hasFirstName() && !info.hasLastName())))
            || (info.hasFirstName() && info.hasLastName()))
            return true;
        return false;
    }
    public final boolean verifyAndApply(boolean writeKeyfile)
    {
        boolean valid, expire;

        valid = false;
        // Status stays 2 when the key is missing, the signature fails or a step before the status
        // choice throws, so no license bit is set.
        status = 2;
        if (info.getKey() == null)
            return valid;
        try {
            Signature sign;
            PublicKey publicKey;
            KeyFactory keyFactory;
            X509EncodedKeySpec keySpec;

            sign = Signature.getInstance("SHA1withDSA");
            keyFactory = KeyFactory.getInstance("DSA");
            // The public key is read Base64-encoded from message 266. The signed data are
            // info.describe() as ISO-8859-1 bytes, and the signature is the Base64 key suffix.
            keySpec = new X509EncodedKeySpec(Base64.decode(Messages.text(266)));
            publicKey = keyFactory.generatePublic(keySpec);
            sign.initVerify(publicKey);
            sign.update(info.describe().getBytes("ISO-8859-1"));
            valid = sign.verify(Base64.decode(Base64.filterAlphabet(info.getKeySuffix())));
            if (!valid)
                return valid;
            // License 0 gets 4 only when isUpdatedAfterCutoff holds and the update date is not
            // before now; otherwise it gets 8. Other licenses get 16 or 32 from
            // isUpdatedAfterCutoff alone.
            expire = info.isUpdatedAfterCutoff();
            if (info.isLicense(0)) {
                if (expire)
                    expire = isNotExpiredAt(System.currentTimeMillis());
                status = (expire) ? 4 : 8;
            } else {
                status = (expire) ? 16 : 32;
            }
            if (writeKeyfile)
                saveKeyFile();
            WebAssistantHandler.initUserAgent();
        } catch (Exception e) {
            valid = false;
        }
        return valid;
    }
    /**
     * Resets status to 1 and clears info, with the language defaulting to the system's, before
     * parsing. Any exception during parsing is swallowed.
     */
    public final void loadRegisterData(String data)
    {
        StringTokenizer tokenizer;
        Parameters config;
        String key;
        status = 1;
        info.clear();
        info.setLanguage(AppState.parseLanguage(System.getProperty("user.language")));
        config = new Parameters();
        version = 0;
        try {
            tokenizer = new StringTokenizer(data, "\n");
            if (!tokenizer.hasMoreTokens())
                return;
            key = tokenizer.nextToken();
            if (key.startsWith("MM3-WebAssistant Register ")) {
                // 26 is the length of the header prefix up to "Register ", so a header ending in
                // "Register 3" gives version 3. A non-number throws and ends parsing with status
                // 1.
                version = Integer.parseInt(key.substring(26).trim());
                while (tokenizer.hasMoreTokens()) {
                    key = tokenizer.nextToken();
                    // Lines of two characters or fewer and '#' comment lines are skipped; the
                    // others are split at '=' by putDecoded.
                    if ((key.length() > 2) && (key.charAt(0) != '#'))
                        config.putDecoded(key, '=');
                }
            }
            info.setCompany(config.getString("company"));
            info.setTitle(config.getString("address"));
            info.setFirstName(config.getString("first_name"));
            info.setLastName(config.getString("last_name"));
            info.setEmail(config.getString("email"));
            info.setLanguage(AppState.parseLanguage(config.getString("language")));
            // Invalid contact data stop here, with status 1 and no license name, dates or key set.
            if (!isLicenseValid())
                return;
            if (config.containsKey("register") && (!config.containsKey("license")))
                config.put("license", "MM3-WebAssistant Private");
            info.setLicenseName(config.getString("license"));
            // License 6 becomes 0 without reading dates or key and without verification, so status
            // stays 1 and nothing is written back.
            if (6 == info.getLicense())
                info.setLicense(0);
            else {
                info.setRegisterDate(config.getString("registerDate"));
                info.setUpdateDate(config.getString("updateDate"));
                info.setKey(config.getString("key"));
                verifyAndApply(false);
            }
            if (version < 3 && status > 2)    // only a verified licence is written back
                saveKeyFile();
        } catch (Exception e) {
        }
    }
    /**
     * Returns the file's non-blank lines, trimmed and joined with '\n'. It returns "" when the
     * file cannot be read or the text lacks the expected prefix.
     */
    public final String readRegisterFile(File file)
    {
        StringBuffer buffer, outbuf;
        BufferedReader reader;
        String text;
        InputStream stream;

        buffer = null;
        try {
            outbuf = new StringBuffer(1000);
            stream = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(stream, "ISO-8859-1"));
            while ((text = reader.readLine()) != null) {
                text = text.trim();
                if (text.length() > 0)
                    outbuf.append(text).append('\n');
            }
            reader.close();
            buffer = outbuf;
            text = buffer.toString();
            if (!text.startsWith("MM3-WebAssistant "))
                return "";
        } catch (Exception e) {
            buffer = null;
        }
        return (buffer == null) ? "" : buffer.toString();
    }
    public final void saveKeyFile()
    {
        StringBuffer buf;
        BufferedWriter writer;
        File file;
        OutputStream stream;

        buf = new StringBuffer(1000);
        // Always writes format 3, with CRLF after the header, so the rewrite step in
        // loadRegisterData skips this file on the next load. Write errors are ignored.
        buf.append("MM3-WebAssistant Register 3\r\n");
        buf.append(info.toConfigString());
        try {
            file = new File(AppState.dataDir, ConfigPaths.configDir + "MM3-WebAssistant.key");
            stream = new FileOutputStream(file);
            writer = new BufferedWriter(new OutputStreamWriter(stream, "ISO-8859-1"));
            writer.write(buf.toString());
            writer.flush();
            writer.close();
        } catch (Exception e) {
        }
    }
    /**
     * Returns true only when the picked file decrypts, loads, passes isLicenseValid and verifies,
     * and the new status is neither 8 nor 32. The key file is already written during verification,
     * and for status 8 or 32 the new data stay in place after the error message.
     */
    public final boolean importRegisterFile(Component parent)
    {
        JFileChooser fileChooser;
        String contents;
        File selectedFile;

        fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(Messages.text(503));
        fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setCurrentDirectory(AppState.dataDir);
        selectedFile = new File(AppState.dataDir, "MM3-WebAssistantRegister.txt");
        fileChooser.setSelectedFile(selectedFile);
        fileChooser.addChoosableFileFilter(new RegisterFileFilter(this));
        if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            RegistrationData before = info;    // shown again, with the status, when the key file is refused
            int statusBefore = status;
            info = new RegistrationData();
            contents = readRegisterFile(fileChooser.getSelectedFile());
            if (contents.length() > 0) {
                int nlPos;
                boolean decrypted;
                decrypted = true;
                nlPos = contents.indexOf('\n');
                // An encrypted file has a header line with the Crypto marker. The user is asked
                // for the password until decryption succeeds, and cancelling leaves decrypted
                // false.
                if ((nlPos != -1) && (contents.substring(0, nlPos).startsWith("MM3-WebAssistant Register Crypto "))) {
                    decrypted = false;
                    do {
                        try {
                            String regTextKey;

                            regTextKey = JOptionPane.showInputDialog(parent,
                                                                     Messages.text(41),
                                                                     Messages.text(396),
                                                                     JOptionPane.QUESTION_MESSAGE);
                            if (regTextKey == null)
                                break;
                            // The ciphertext is everything from the first newline on. Any
                            // exception, such as one from a wrong password, repeats the prompt.
                            contents = decryptRegisterData(contents.substring(nlPos), regTextKey);
                            decrypted = true;
                        } catch (Exception e) {
                            decrypted = false;
                        }
                    } while (!decrypted);
                }
                if (decrypted) {
                    loadRegisterData(contents);
                    if (isLicenseValid() && verifyAndApply(true))
                        return !showStatusMessage(parent);
                }
            }
            // Any failure restores the earlier record and status before the error dialog.
            info = before;
            status = statusBefore;
            JOptionPane.showMessageDialog(parent,
                                          Messages.text(332),
                                          Messages.text(634),
                                          JOptionPane.ERROR_MESSAGE);
        }
        return false;
    }
    /**
     * Shows an error and returns true for status 8 or 32; for any other status it shows nothing
     * and returns false.
     */
    public final boolean showStatusMessage(Component parent)
    {
        String message;
        String title;
        int dialogType;
        boolean showRegistrationDialog;

        showRegistrationDialog = false;
        switch (status) {
            case 8:
                message = Messages.text(301);
                title = Messages.text(524);
                dialogType = JOptionPane.ERROR_MESSAGE;
                break;
            case 32:
                message = Messages.text(128);
                title = Messages.text(558);
                dialogType = JOptionPane.ERROR_MESSAGE;
                break;
            default:
                showRegistrationDialog = true;
                dialogType = -1;
                title = null;
                message = null;
                break;
        }
        if (!showRegistrationDialog)
            JOptionPane.showMessageDialog(parent, message, title, dialogType);
        return !showRegistrationDialog;
    }
    /**
     * Keeps only the ASCII letters and digits of the password and appends a fixed suffix.
     * DESKeySpec uses only the first 8 bytes, so "ab-12" becomes "ab12" followed by the first four
     * suffix characters. Characters after the eighth letter or digit do not change the key.
     */
    private final String decryptRegisterData(String data, String passwd)
    throws Exception
    {
        Cipher cipher;
        SecretKey key;
        SecretKeyFactory factory;
        DESKeySpec keyspec;
        byte raw[];
        int len;
        String cryptodesc;
        StringBuffer cipherpasswd;
        char c;

        if (passwd == null)
            cryptodesc = "";
        else {
            len = passwd.length();
            cipherpasswd = new StringBuffer(len);
            for (int i = 0; i < len; ++i) {
                c = passwd.charAt(i);
                if ((((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'))) || ((c <= '9') && (c >= '0')))
                    cipherpasswd.append(c);
            }
            cryptodesc = cipherpasswd.toString();
        }
        cryptodesc += "MM3WAPro";
        cipher = Cipher.getInstance("DES");
        factory = SecretKeyFactory.getInstance("DES");
        keyspec = new DESKeySpec(cryptodesc.getBytes("ISO-8859-1"));
        key = factory.generateSecret(keyspec);
        cipher.init(Cipher.DECRYPT_MODE, key);
        raw = cipher.doFinal(Base64.decode(Base64.filterAlphabet(data)));
        return new String(raw, "ISO-8859-1");
    }
    public final String toString()
    {
        return "";
    }
    public final String getStatusLabel()
    {
        return Messages.text((info.getLanguage() == 1) ? 175 : 74);
    }
    public static String getDisplayName()
    {
        return info.getLicenseName();
    }
    public static String getContactAddress()
    {
        return info.getLanguageCode();
    }
    /**
     * True when info's update date is at or after t, both compared as epoch milliseconds.
     */
    public final boolean isNotExpiredAt(long t)
    {
        if (info.getUpdateDate() >= t)
            return true;
        else
            return false;
    }
    /**
     * Counts from the end of today (23:59:59.999 local time) to the update date and adds 1.
     * Integer division truncates toward zero, so an update date 2.5 days after tonight gives 3 and
     * one 12 hours before tonight gives 1.
     */
    public final int getDaysRemaining()
    {
        int days;
        long time;
        long updateDate;
        Calendar cal;

        time = System.currentTimeMillis();
        try {
            cal = Calendar.getInstance(Locale.ENGLISH);
            cal.setLenient(true);
            cal.setTimeInMillis(time);
            cal.set(Calendar.MILLISECOND, 999);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            time = cal.getTimeInMillis();
        } catch (Exception e) {
        }
        updateDate = info.getUpdateDate();
        days = (int)((updateDate - time) / 86400000) + 1;
        return days;
    }
    /**
     * Saves the key file first, then posts the registration fields as a form query and returns the
     * server's response code. Failures propagate to the caller.
     */
    public final int sendRegistrationMail(ServerConfig settings)
    throws Exception
    {
        int responseCode;

        saveKeyFile();
        responseCode = WebAssistantHandler.submitContactForm(settings,
                                                             Messages.concat("subject=MM3-WebAssistant+Professional+Evaluation+register&" + info.buildQueryString(), null),
                                                             "register@vendor.example",
                                                             "/WebAssistant/professional/" + AppState.getLanguage() + "/registerEvaluation.html");
        return responseCode;
    }
    /**
     * Bit test on the shared status. This class assigns only single-bit values, so for those the
     * test is true only when status equals flag.
     */
    public static boolean hasStatusFlag(int flag)
    {
        boolean rc;

        if ((status & flag) > 0)
            rc = true;
        else
            rc = false;
        return rc;
    }
}
