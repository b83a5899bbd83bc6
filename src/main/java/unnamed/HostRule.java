/*
 * Parses host filter entries into a host label, a match mode and an optional top-level domain, and
 * tests host names against them. parseHostRule cleans the entry text with normalizeHost. findMatch
 * runs each entry of a filter row against the labels of a host. toString prints a rule back in the
 * star notation it was read from.
 */
package unnamed;

public class HostRule extends FilterRule
{
    public String host;
    public String domain;

    private HostRule(int mode, String _host, String _domain)
    {
        super(mode);
        host = _host;
        domain = _domain;
    }

    public final boolean hasDomain()
    {
        if (domain != null)
            return true;
        else
            return false;
    }
    /**
     * Compares domain with the label after the last dot, cut at its last '%': "ad.doubleclick.net"
     * gives "net". A rule without a domain lets every host pass.
     */
    public final boolean matchesDomain(String matchHost)
    {
        int dotPos, percentPos;

        if (domain == null)
            return true;
        dotPos = matchHost.lastIndexOf('.');
        if (dotPos != -1)
            matchHost = matchHost.substring(dotPos + 1);
        percentPos = matchHost.lastIndexOf('%');
        if (percentPos != -1)
            matchHost = matchHost.substring(0, percentPos);
        return domain.equals(matchHost);
    }
    /**
     * Mode 8 prints as "*". Otherwise the suffix bit puts '*' in front and the prefix bit puts one
     * behind, so mode 6 with host "ads" gives "*ads*".
     */
    public final StringBuffer buildPatternText()
    {
        StringBuffer pattern;

        pattern = new StringBuffer();
        if (flags == 8)
            return pattern.append('*');
        if ((flags & 4) != 0)
            pattern.append('*');
        pattern.append(host);
        if ((flags & 2) != 0)
            pattern.append('*');
        return pattern;
    }
    /**
     * Switches on the whole mode value, so only 1, 2, 4 and 6 test the label; 8 or any other value
     * matches.
     */
    public final boolean matchesHost(String matchHost)
    {
        switch (flags) {
            case 1: return matchHost.equals(host);
            case 2: return matchHost.startsWith(host);
            case 4: return matchHost.endsWith(host);
            case 6: return matchHost.indexOf(host) != -1;
            default: return true;
        }
    }
    public static HostRule parseHostRule(String patternText)
    {
        StringBuffer pattern;
        String dnsname, trimmed, domainPart, hostPart;
        int mode, i, dotPos;
        boolean hasText, hasDigits;
        char c;

        if (patternText == null)
            return null;
        trimmed = patternText.trim();
        if (trimmed.length() == 0)
            return null;
        pattern = new StringBuffer(trimmed);
        mode = 0;
        if (pattern.charAt(0) == '*') {
            pattern.deleteCharAt(0);
            mode = 4;
        }
        // Checks the character before the last dot, or the last character when there is no dot.
        // "ad*.net" becomes "ad.net" with the prefix bit, and "*ads*" becomes "ads" in mode 6. "*"
        // alone gives null, and a leading dot, as in "*.com", gives mode 8.
        dotPos = pattern.lastIndexOf(".");
        if ((dotPos == -1) && ((dotPos = pattern.length()) == 0))
            return null;
        if (--dotPos == -1)
            mode = 8;
        else if (pattern.charAt(dotPos) == '*') {
            pattern = pattern.deleteCharAt(dotPos);
            mode |= 2;
        }
        if ((dnsname = normalizeHost(pattern.toString())) == null)
            return null;
        domainPart = null;
        hasDigits = false;
        // The last label decides the split. All letters make it the domain. All digits keep the
        // whole name when it is an IP address. Anything else, including an empty label after a
        // trailing dot, drops that label and leaves no domain.
        dotPos = dnsname.lastIndexOf('.');
        if (dotPos != -1) {
            if (dotPos == 0) {
                if (dnsname.length() == 1)
                    return null;
                // ".com" gives a rule that matches any host whose top-level label is "com".
                return new HostRule(8, null, dnsname.substring(1));
            }
            domainPart = dnsname.substring(dotPos + 1);
            hasText = false;
            i = domainPart.length();
            while (--i >= 0) {
                c = domainPart.charAt(i);
                if ((c >= '0') && (c <= '9'))
                    hasDigits = true;
                else
                    hasText = true;
            }
            if (hasText && !hasDigits)
                hostPart = dnsname.substring(0, dotPos);
            else if (hasDigits && !hasText) {
                if (isIpAddress(dnsname)) {
                    hostPart = dnsname;
                    domainPart = null;
                } else {
                    hasDigits = false;
                    hostPart = dnsname.substring(0, dotPos);
                    domainPart = null;
                }
            } else {
                hostPart = dnsname.substring(0, dotPos);
                domainPart = null;
            }
            if (hostPart.length() == 0)
                return null;
        } else
            hostPart = dnsname;
        // Keeps only the label in front of the domain, so "ad.doubleclick.net" stores
        // "doubleclick". Names whose last label had digits, such as IP addresses, stay whole.
        if (!hasDigits && ((dotPos = hostPart.lastIndexOf('.')) != -1)) {
            hostPart = hostPart.substring(dotPos + 1);
            if (hostPart.length() == 0)
                return null;
        }
        if (mode == 0)
            mode = (hasDigits || (domainPart == null)) ? 2 : 1;
        return new HostRule(mode, hostPart, domainPart);
    }
    /**
     * Returns the host's only character when it is one character long and the suffix bit is clear,
     * otherwise 0.
     */
    public final char getSingleChar()
    {
        char c;
        String pattern;

        pattern = host;
        if (pattern != null) {
            if (pattern.length() != 1)
                c = 0;
            else if ((flags & 4) != 0)
                c = 0;
            else
                c = pattern.charAt(0);
        } else
            c = 0;
        return c;
    }
    private static String normalizeHost(String hostName)
    {
        int i, len, colonPos, slashPos;
        char c;
        StringBuffer lower;
        String rc;

        len = hostName.length();
        if ((len > 0) && (hostName.charAt(len - 1) == '/'))
            hostName = hostName.substring(0, len - 1);
        slashPos = hostName.lastIndexOf('/');
        if (slashPos != -1)
            hostName = hostName.substring(slashPos + 1);
        // The port is removed only when the text after the last colon parses as an int; otherwise
        // the next step keeps only that text.
        colonPos = hostName.lastIndexOf(':');
        if (colonPos != -1) {
            try {
                Integer.parseInt(hostName.substring(colonPos + 1));
                hostName = hostName.substring(0, colonPos);
            } catch (Exception e) {
            }
        }
        colonPos = hostName.lastIndexOf(':');
        if (colonPos != -1)
            hostName = hostName.substring(colonPos + 1);
        len = hostName.length();
        lower = new StringBuffer(len);
        for (i = 0; i < len; ++i) {
            c = hostName.charAt(i);
            if (((c >= 'a') && (c <= 'z')) ||
                ((c <= '9') && (c >= '0')) ||
                (c == '.') || (c == '-') || (c == '_'))
                lower.append(c);
            else if ((c >= 'A') && (c <= 'Z'))
                lower.append((char)(c + 32));
        }
        if (lower.length() > 0)
            rc = lower.toString();
        else
            rc = null;
        return rc;
    }
    /**
     * Accepts digits and dots only; the number of parts and their ranges are not checked.
     */
    private static boolean isIpAddress(String hostName)
    {
        int i;
        char c;

        for (i = hostName.length(); --i >= 0;) {
            c = hostName.charAt(i);
            if (((c < '0') || (c > '9')) && (c != '.'))
                return false;
        }
        return true;
    }
    /**
     * URL filter rows 0 (domain) and 1 (sub-domain): index of the first entry
     * that matches the host, or -1. Row 0 tests the second-level label
     * ("doubleclick" of ad.doubleclick.net), row 1 each label in front of it
     * ("ad"); an IP address is tested whole. The top-level label is tested
     * against the entry's domain part.
     */
    public static int findMatch(String[] entries, String hostName, boolean subDomain)
    {
        HostRule rule;
        String[] labels;
        int i, j, last;

        if ((entries == null) || (hostName == null))
            return -1;
        hostName = normalizeHost(hostName);
        if (hostName == null)
            return -1;
        if (isIpAddress(hostName))
            labels = new String[] {hostName};
        else {
            labels = hostName.split("\\.");
            // last is the index of the second-level label: 1 for "ad.doubleclick.net", and 0 for a
            // one-label name. A host of one or two labels leaves row 1 nothing to test.
            last = labels.length - ((labels.length > 1) ? 2 : 1);
            if (subDomain) {
                String[] front = new String[last];
                System.arraycopy(labels, 0, front, 0, last);
                labels = front;
            } else
                labels = new String[] {labels[last]};
        }
        // Entries are parsed again on every call, and those that do not parse are skipped. A
        // single entry must pass both the label test and the domain test.
        for (i = 0; i < entries.length; i++) {
            rule = parseHostRule(entries[i]);
            if (rule == null)
                continue;
            for (j = 0; j < labels.length; j++) {
                if (rule.matchesHost(labels[j]) && rule.matchesDomain(hostName))
                    return i;
            }
        }
        return -1;
    }
    /**
     * Adds ".domain", so a domain-only rule prints as "*.com", which parseHostRule reads back.
     */
    public final String toString()
    {
        StringBuffer pattern;
        String spattern;

        pattern = buildPatternText();
        if (domain != null)
            pattern.append('.').append(domain);
        spattern = pattern.toString();
        return spattern;
    }
}
