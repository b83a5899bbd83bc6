/*
 * Decodes a fetched HTML response into the markup node list kept by the base class, collects link
 * and include targets from it, and writes the nodes back out as one of several views. Either load
 * or parseAndIndexWords decodes the content and replaces the nodes, but only load sets the output
 * and page context that the other methods use. collectLinks resolves element attributes, meta
 * refresh tags and quoted script assignments against the page URL and fills three deduplicated
 * lists. It may also mark link tags hidden and rewrite their attributes. The render methods then
 * walk the same nodes once and set output's text. They style hidden tags, wrap text whose hash
 * parseAndIndexWords did not record, bold search terms, drop scripts, or list links beside an
 * indented tag tree.
 */
package unnamed;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
* HTML document parser, that seeks for hyperlinks.
*/
public class HtmlLinkCollector extends HtmlDocumentBase {

    /**
     * Read on every call rather than copied. Mark mode, HTTPS rewriting, styles, cache directories
     * and cache options all come from here.
     */
    public ServerConfig settings;

    //Page data
    public ContentResult output;
    /**
     * Supplies the page URL that collectLinks uses as the first base for resolving relative links.
     * It is set only by load.
     */
    public RequestTarget pageContext;

    public String title;
    /**
     * Raw lists of AbsoluteRequestTarget. load sets them to null, and collectLinks builds them
     * only while links is null, so they are collected at most once per load. Type 0 targets go to
     * links, type 1 to includes, and type 2 to linksAndIncludes.
     */
    public List links, includes, linksAndIncludes;
    /**
     * Computed at the start of collectLinks, so changing the settings afterwards does not affect
     * links that were already collected.
     */
    public boolean rewriteHttpsLinks;

    /**
     * Used as a set. Only key presence is checked and every value is null, so a URL that enters
     * any of the three lists is never added to any list again.
     */
    public HashMap seenUrls;
    /**
     * Only the first wordHashCount entries are valid, because the array is sized ahead of
     * counting. load leaves both fields as they are, so hashes from an earlier parseAndIndexWords
     * call are kept for the highlight renders.
     */
    public int[] wordHashes;
    public int wordHashCount;

    /**
     * Starts as the page URL, and each later <base href> replaces it. Links are resolved against
     * whichever base is current when their node is reached.
     */
    public URL baseUrl = null;

    public EntityDecoder urlNormalizer = new EntityDecoder(0);

    public HtmlLinkCollector(ServerConfig settings) {
        this.settings = settings;
    }

    /**
     * Searches the first VoidElements.count entries of VoidElements.names from the end for the
     * tag's name. On a match the tag is flagged self-closing, so renderWithLinks does not push it
     * as an open parent. With no match the flag is left as it was.
     */
    private final void markTagIfListed(ElementNode tag) {
        String tagName;
        int len;

        tagName = tag.getName();
        len = VoidElements.count;
        do {
            if (len <= 0) return;
            if (tagName.equals(VoidElements.names[--len])) break;
        } while (true);
        tag.setSelfClosing(true);
        return;
    }

    /**
     * Resolves one attribute, keeps only http, ftp and https targets, and files new ones by type:
     * 0 for links, 1 for includes, 2 for linksAndIncludes. An absent attribute does nothing. Any
     * exception, such as a malformed URL, is swallowed, so one bad attribute does not stop the
     * scan in collectLinks.
     */
    private final void addLinkFromAttribute(ElementNode tag, String attrName, int type) {
        URL newUrl;
        String link;

        link = tag.getAttribute(attrName);
        if (link != null) {
            try {
                newUrl = new URL(this.baseUrl, link);
                String proto = newUrl.getProtocol();
                if (!"http".equals(proto) && !"ftp".equals(proto)
                        && !"https".equals(proto)) {
                    return;
                }
                AbsoluteRequestTarget targ;
                targ = newLinkEntry(newUrl.toString());
                // Only targets accepted by passesFilter(3) are recorded or rewritten. Rejected
                // ones go to the else branch further down.
                if (targ.passesFilter(3)) {
                    String key = targ.getUrl();
                    // For a duplicate, the target is not added again. When mark mode is on, each
                    // repeated anchor (type 0) still gets its own hidden flag, so every anchor
                    // pointing to the same target is marked consistently.
                    if (seenUrls.containsKey(key)) {

                        if ((settings.markEnabled) && (0 == type)) {
                            //we neet to check if link target is hidden
                            tag.setHidden(targ.hasFile());
                        }

                    } else {
                        seenUrls.put(key, null);

                        switch (type) {
                            case 0: {
                                links.add(targ);
                                if ((settings.markEnabled)) {
                                    //we neet to check if link target is hidden
                                    tag.setHidden(targ.hasFile());
                                }
                                break;
                            }
                            case 1: {
                                includes.add(targ);
                                break;
                            }
                            case 2: {
                                linksAndIncludes.add(targ);
                                break;
                            }
                        }
                    }

                    //should we rewrite HTTPS link
                    if ((rewriteHttpsLinks) && (link.startsWith("https://"))) {
                        //replacing current link with its encoded form
                        tag.setAttribute(attrName, targ.getEncodedUrl());
                    }

                } else {
                    // A rejected link stays in place when allowOther is set. Otherwise its
                    // attribute is blanked.
                    if (settings.cacheOptions.allowOther) return;
                    //removing link, as we will not serve this file
                    tag.setAttribute(attrName, "");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Handles content of the form "0; URL=target". For "0; URL=/next", the ';' is at index 1, so
     * the search for '=' starts at index 5 and finds it at 6. The text between is " URL", which
     * trims to "URL", and "/next" becomes the target. The http-equiv value and the keyword are
     * compared case-insensitively. New targets always go to links and are never marked hidden. Any
     * exception drops the tag.
     */
    private final void addMetaRefresh(ElementNode tag) {
        URL newUrl;
        String equiv;
        String content;

        try {
            //<meta http-equiv="refresh" content="0; URL=..." />
            equiv = tag.getAttribute("http-equiv");
            if ((equiv != null) && ("refresh".equals(equiv.toLowerCase()))) {
                content = tag.getAttribute("content");
                if (content != null) {
                    int sem0 = content.indexOf(';');
                    if (sem0 == -1) return;
                    // Starting four characters after the ';' leaves room for a keyword with no
                    // space before it: in "0;URL=x" the '=' sits exactly at sem0+4.
                    int sem1 = content.indexOf('=', sem0 + 4);
                    if (sem1 == -1) return;
                    String url = content.substring(sem0 + 1, sem1).trim();
                    if (!"url".equals(url.toLowerCase())) return;
                    url = content.substring(sem1 + 1);

                    newUrl = new URL(this.baseUrl, url);
                    String proto = newUrl.getProtocol();
                    if ("http".equals(proto) || "ftp".equals(proto) || "https".equals(proto)) {
                        AbsoluteRequestTarget targ;
                        targ = newLinkEntry(newUrl.toString());
                        if (targ.passesFilter(3)) {
                            String key = targ.getUrl();
                            if (!seenUrls.containsKey(key)) {
                                seenUrls.put(key, null);
                                links.add(targ);
                            }

                            //should we rewrite HTTPS link
                            if ((rewriteHttpsLinks) && (key.startsWith("https://"))) {
                                //replacing current link with its encoded form
                                tag.setAttribute("content", content.substring(0, sem1 + 1) + targ.getEncodedUrl());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Computed lazily and cached, including an empty result, until load resets it. Only the first
     * 100 nodes are searched, and the node right after the first <title> element is taken as its
     * text. If that node is missing or is not a TextNode, the exception is swallowed and the title
     * becomes "". The render methods can also store a raw title here, which is then returned
     * without the whitespace handling.
     */
    public final String getTitle() {
        if (title == null) {
            int len;

            len = nodes.length;
            if (len > 100) {
                len = 100; //Scan only first 100 nodes
            }
            for (int i = 0; i < len; i++) {
                //Searching for title
                if (nodes[i].isType(MarkupNode.NODE_ELEMENT) && ((ElementNode) nodes[i]).hasName("title")) {
                    //If present, decoding first text node, otherwise leaving empty
                    try {
                        // Whitespace means any character at or below ' '. Leading whitespace is
                        // dropped and each later run becomes one space, so "  Hello \n World "
                        // yields "Hello World ", keeping a single trailing space.
                        this.title = ((TextNode) nodes[i + 1]).toString();
                        //Removing or compressing whitespace
                        len = title.length();
                        boolean mark = false;
                        StringBuffer sb = new StringBuffer(len);
                        // This reuses the outer loop index i. The break after the try ends the
                        // outer loop, so the overwritten value is never used to index nodes.
                        for (i = 0; i < len; i++) {
                            char c = title.charAt(i);
                            if (c > ' ') {
                                sb.append(c);
                                mark = true;
                            } else {
                                if (mark) {
                                    mark = false;
                                    sb.append(' ');
                                }
                            }
                        }
                        this.title = sb.toString();
                    } catch (Exception err) {
                    }
                    break;
                }
            }
            if (title == null) title = "";
        }
        return this.title;
    }

    public final List getLinks() {
        return this.links;
    }

    public final List getLinksAndIncludes() {
        return this.linksAndIncludes;
    }

    public final List getIncludes() {
        return this.includes;
    }

    //true if the word's hash is not among the indexed word hashes
    private final boolean lacksHashedWord(String word) {
        int ht, len;

        ht = hashStrippedWord(word);
        len = this.wordHashCount;
        if (ht != 0) {
            while (len > 0) {
                if (this.wordHashes[--len] == ht) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Drops every character at or below ' ' and hashes the rest with String.hashCode. It reads
     * from the end, so the hashed string is reversed ("a b" hashes "ba"). That is consistent,
     * because indexing and lookup both go through this method. Text with nothing left returns 0.
     */
    private final int hashStrippedWord(String word) {
        StringBuffer buff;

        //removing all whitespace and hashing resulting word
        int i = word.length();
        buff = new StringBuffer(i);
        while (i > 0) {
            char c = word.charAt(--i);
            if (c > ' ') {
                buff.append(c);
            }
        }
        if (buff.length() > 0) {
            return buff.toString().hashCode();
        } else {
            return 0;
        }
    }

    /**
     * Normalizes the URL string first, so seenUrls keys and list entries use the normalized form.
     * Any exception from building the target reaches the caller's catch.
     */
    private final AbsoluteRequestTarget newLinkEntry(String targetUrl)
    throws Exception {
        return new AbsoluteRequestTarget(urlNormalizer.normalize(targetUrl),
                                         settings.cacheDirs,
                                         settings.cacheOptions);
    }

    /**
     * Call this before collectLinks or any render method, because it supplies output and
     * pageContext. Clearing title and the lists makes getTitle and collectLinks recompute for the
     * new page. On failure the nodes are set to null before rethrowing, so renderWithLinks reports
     * an empty page.
     */
    public final boolean load(ContentResult content, RequestTarget context)
    throws Exception {
        this.output = content;
        this.pageContext = context;
        this.title = null;
        links = null;
        includes = null;
        linksAndIncludes = null;
        try {
            return decodeContent(content);
        } catch (Exception err) {
            this.nodes = null;
            throw err;
        }
    }

    /**
     * When the content declares a charset, its bytes are decoded with that charset and parsed. If
     * decoding fails, the base class's normalizeCharset is tried once. If it leaves the charset
     * null, html is null and the method falls back to parsing content.toString(). Returns true
     * when a parse is kept and writes the charset it settled on back to content.
     */
    private final boolean decodeContent(ContentResult content)
    throws Exception {
        String html;

        this.charset = content.getCharset();
        if (this.charset != null) {
            try {
                try {
                    html = new String(content.getBytes(), this.charset);
                } catch (Exception eerr) {
                    super.normalizeCharset();
                    html = (this.charset != null) ? new String(content.getBytes(), this.charset) : null;
                }
                if (html != null) {
                    super.parseText(html);
                    content.setCharset(this.charset);
                    return true;
                }
            } catch (Exception err) {
                // Clearing the charset sends control to the text-based parse below. Any charset
                // seen after that parse can only have been set by parseText.
                this.charset = null;
            }
        }
        super.parseText(content.toString());
        if (this.charset != null) {
            // For these single-byte charsets the parse of content.toString() is kept as is.
            if (("iso-8859-1".equals(this.charset))
                    || ("us-ascii".equals(this.charset))
                    || ("windows-1252".equals(this.charset))) {
                //We are not going to handle this charset
                content.setCharset(this.charset);
                return true;
            } else {
                // For other charsets the raw bytes are decoded again and re-parsed. Empty text or
                // any failure returns false.
                try {
                    html = new String(content.getBytes(), this.charset);
                    if ((html == null) || (html.length() <= 0)) return false;
                    super.parseText(html);
                    content.setCharset(this.charset);
                    return true;
                } catch (Exception err) {
                    return false;
                }
            }
        } else {
            //Text/HTML document in unknown encoding
            content.setCharset("ISO-8859-1");
            return true;
        }
    }

    /**
     * Decodes target, which replaces the current nodes, and then records the hash of each
     * non-blank text node. It does not set output or pageContext, so load is still needed before
     * rendering. On any exception, all stored hashes are cleared and the method returns false.
     */
    public final boolean parseAndIndexWords(ContentResult target) {
        MarkupNode[] nodes;
        int[] hashtmp;
        int len, rem;
        int hash;

        try {
            boolean res = decodeContent(target);
            // building word hash array of the document's text nodes
            nodes = this.nodes;
            len = nodes.length;
            rem = 0;
            // The array is sized at half the node count plus one. For example, 9 nodes give 5
            // slots, and only rem of them are filled.
            hashtmp = new int[(len >> 1) + 1];
            while (len > 0) {
                MarkupNode nod = nodes[--len];
                if (nod.isType(MarkupNode.NODE_TEXT)) {
                    hash = hashStrippedWord(nod.toString());
                    if (hash != 0) hashtmp[rem++] = hash;
                }
            }
            this.wordHashes = hashtmp;
            this.wordHashCount = rem;
            return res;
        } catch (Exception err) {
            // no hashes for document
            this.wordHashes = null;
            this.wordHashCount = 0;
        }
        return false;
    }

    /**
     * Finds quoted string assignments in script text and adds new targets. Matches after
     * "location.href" go to links, and matches after ".src" go to includes. When both occur, the
     * earlier one wins. A match counts only if the next non-blank character is '=', then a quote,
     * then the closing quote followed by ';'. These targets are never marked hidden or rewritten.
     */
    private final void scanScriptLocations(String script) {
        URL newUrl;

        int at, temp, epos, p1, p2;
        int type;

        //searching for link URL in script 'location.href=<url>'
        //or in resource assignment (like images, backgrounds etc.)
        int len = script.length();
        at = 0;
        do {
            p1 = script.indexOf("location.href", at);
            p2 = script.indexOf(".src", at);

            //determine location type, if any
            if ((p1 != -1) && (p2 != -1)) {
                // The position moves past the matched keyword (13 or 4 characters), so each
                // iteration moves forward and the loop ends once no keyword remains or the
                // position reaches the end.
                if (p1 < p2) {
                    at = p1 + 13;
                    type = 0;
                } else {
                    at = p2 + 4;
                    type = 1;
                }
            } else if (p1 != -1) {
                at = p1 + 13;
                type = 0;
            } else if (p2 != -1) {
                at = p2 + 4;
                type = 1;
            } else {
                return;
            }

            //ensure, that we have "=" operator first
            char lm = ' ';
            while (at < len) {
                if ((lm = script.charAt(at++)) > ' ') break;
            }
            // Anything other than '=' after the keyword is skipped. For x.src == "a", the second
            // '=' is not a quote, so nothing is taken.
            if (lm == '=') {
                //then skip whitespaces
                lm = ' ';
                while (at < len) {
                    if ((lm = script.charAt(at++)) > ' ') break;
                }
                if ((lm == '"') || (lm == '\'')) {
                    //then we've met beginning of string, searching for its end
                    epos = at;
                    while (epos < len) {
                        if (script.charAt(epos++) == lm) break;
                    }
                    //then skip whitespaces
                    temp = epos;
                    lm = ' ';
                    while (temp < len) {
                        if ((lm = script.charAt(temp++)) > ' ') break;
                    }
                    //ensure, that the string is followed by ';'
                    if (lm == ';') {
                        try {
                            // For location.href = "next.html"; the start index points just past
                            // the opening quote and epos just past the closing quote, so the
                            // substring is next.html.
                            newUrl = new URL(this.baseUrl, script.substring(at, epos - 1));
                            String proto = newUrl.getProtocol();
                            if (("http".equals(proto)) || ("ftp".equals(proto)) || ("https".equals(proto))) {
                                AbsoluteRequestTarget targ;
                                targ = newLinkEntry(newUrl.toString());
                                if (targ.passesFilter(3)) {
                                    String key = targ.getUrl();
                                    if (!seenUrls.containsKey(key)) {
                                        seenUrls.put(key, null);
                                        if (type == 0) {
                                            links.add(targ);
                                        } else {
                                            includes.add(targ);
                                        }
                                    }
                                }
                            }
                            // On success the scan resumes after the ';'. Otherwise it resumes just
                            // after the opening quote or the last character read.
                            at = temp;
                        } catch (Exception fuerr) {
                        }
                    }
                }
            }
        } while (at < len);
    }

    /**
     * Runs only when links is null, which means once after each load, and needs load's pageContext
     * and nodes. Elements are dispatched by tag name to the attribute or meta handlers, a <base>
     * tag moves the base for later nodes, and script nodes are scanned for assignments. An
     * exception on one node skips only that node.
     */
    public final void collectLinks() {
        String name;
        ElementNode tag;

        if (links == null) {
            int len, rem;

            this.rewriteHttpsLinks = ((!settings.httpsOff) && (settings.httpsTransform));
            len = this.nodes.length;
            // Initial capacity is nodes/30. For example, 300 nodes give 10 slots per list.
            rem = len / 3;
            rem /= 10;
            this.links = new ArrayList(rem);
            this.linksAndIncludes = new ArrayList(rem);
            this.includes = new ArrayList(rem);
            this.seenUrls = new HashMap();
            //Base URL changes, if <base> tag is present
            try {
                // If the page URL is malformed, the lists stay empty but non-null, so later calls
                // do not retry until the next load.
                this.baseUrl = new URL(pageContext.getUrl());
            } catch (Exception err) {
                return;
            }
            for (int i = 0; i < len; i++) {
                MarkupNode node = nodes[i];
                try {
                    switch (node.getType()) {

                        case MarkupNode.NODE_ELEMENT: {
                            tag = (ElementNode) node;
                            name = tag.getName();
                            if ("base".equals(name)) {
                                String href;
                                href = tag.getAttribute("href");
                                if (href != null) {
                                    try {
                                        // The new base resolves against the current one, so links
                                        // before the <base> tag keep the page URL. A malformed
                                        // href is ignored and the earlier base stays.
                                        this.baseUrl = new URL(baseUrl, href);
                                    } catch (Exception err) {
                                    }
                                }
                            } else {
                                if ("a".equals(name) || "area".equals(name)) {
                                    //<a href=...>, <area href=...>
                                    addLinkFromAttribute(tag, "href", 0);
                                } else if ("frame".equals(name) || "iframe".equals(name) || "layer".equals(name)) {
                                    //<frame src=...>, <iframe src=...>, <layer src=...>
                                    addLinkFromAttribute(tag, "src", 2);
                                } else if ("img".equals(name) || "script".equals(name)
                                           || "embed".equals(name) || "input".equals(name)) {
                                    //<img src=...>, <script src=...>, <embed src=..>, <input src=..>
                                    addLinkFromAttribute(tag, "src", 1);
                                } else if ("link".equals(name)) {
                                    //<link href=..>
                                    addLinkFromAttribute(tag, "href", 1);
                                } else if ("meta".equals(name)) {
                                    //<meta http-equiv="refresh" content="1; URL=..." />
                                    addMetaRefresh(tag);
                                }
                            }
                            break;
                        } //ELEMENT

                        case MarkupNode.NODE_SCRIPT: {
                            scanScriptLocations(node.toString());
                            break;
                        }
                    }
                } catch (Exception err) {
                    //something wrong with node, skipping
                }
            }
        }
        return;
    }

    /**
     * Lists the collected targets under headings, then writes the nodes as an indented tree. Only
     * lists that are non-null and non-empty are printed. Each element's parent is set as a side
     * effect, which changes the shared nodes. A null node list produces only a placeholder text.
     */
    public final void renderWithLinks() {
        MarkupNode node;
        MarkupNode[] nodes;
        int len;
        String txt;
        StringBuffer buff;
        ElementNode tagParent = null;
        ElementNode current = null;

        if (this.nodes == null) {
            output.setText("empty HTML page");
            return;
        }

        buff = new StringBuffer(sizeHint);
        if ((links != null) && (!links.isEmpty())) {
            buff.append("<H1>Links&nbsp;&nbsp;</h1><pre>");
            Iterator i = links.iterator();
            while (i.hasNext()) {
                buff.append(i.next()).append('\n');
            }
            buff.append("</pre>");
        }
        if ((linksAndIncludes != null) && (!linksAndIncludes.isEmpty())) {
            buff.append("<H1>Links and Includes&nbsp;&nbsp;</H1><pre>");
            Iterator i = linksAndIncludes.iterator();
            while (i.hasNext()) {
                buff.append(i.next()).append('\n');
            }
            buff.append("</pre>");
        }
        if ((includes != null) && (!includes.isEmpty())) {
            buff.append("<H1>Includes&nbsp;&nbsp;</H1><pre>");
            Iterator i = includes.iterator();
            while (i.hasNext()) {
                buff.append(i.next()).append('\n');
            }
            buff.append("</pre>");
        }

        //compiling Markup-View document
        buff.append("<H1>Tags&nbsp;&nbsp;</H1><pre><p>");
        // A nameless root with no parent is the bottom of the open-element chain, so text before
        // any element indents from it.
        current = new ElementNode("");
        current.setParent(null);
        nodes = this.nodes;
        len = nodes.length;
        for (int i = 0; i < len; i++) {
            node = nodes[i];
            switch (node.getType()) {
                case MarkupNode.NODE_ELEMENT: {
                    tagParent = (ElementNode) node;
                    tagParent.setParent(current);
                    markTagIfListed(tagParent);
                    // Void elements such as those in VoidElements are not made current, so no end
                    // tag is expected for them.
                    if (!tagParent.isSelfClosing()) {
                        current = tagParent;
                    }
                    tagParent.writeHtml(buff);
                    break;
                }
                case MarkupNode.NODE_END: {
                    HtmlEndTag endTag = (HtmlEndTag) node;
                    buff.append(current.getIndent());
                    endTag.writeHtml(buff);
                    // A mismatched end tag is reported but still closes the current element. An
                    // end tag reaching the root is reported and nothing is popped.
                    if (current.getParent() != null) {
                        if (!endTag.hasName(current.getName())) {
                            buff.append("<font color='#ff0000'>#ERROR expected: </font>")
                            .append("<font color='#000000'>").append(current.getName()).append("</font>")
                            .append("<font color='#ff0000'>").append(" found: </font>")
                            .append("<font color='#000000'>").append(endTag.getName()).append("</font>")
                            .append("<font color='#ff0000'>  -----------------------------</font>\n\n");
                        }
                        //returning to parent node
                        current = current.getParent();
                    } else {
                        buff.append("\n<font color='#ff0000'>#ERROR -----------------------------</font>\n");
                    }
                    break;
                }
                case MarkupNode.NODE_TEXT: {
                    txt = node.toString().trim();
                    if (txt.length() > 0) {
                        buff.append(current.getIndent()).append(' ').append(txt).append('\n');
                    }
                    break;
                }
                case MarkupNode.NODE_COMMENT: {
                    buff.append(current.getIndent()).append(' ');
                    node.writeHtml(buff);
                    break;
                }
                case MarkupNode.NODE_SCRIPT: {
                    buff.append(current.getIndent()).append(' ');
                    node.writeHtml(buff);
                    break;
                }
                case MarkupNode.NODE_DIRECTIVE: {
                    buff.append(current.getIndent()).append(' ');
                    node.writeHtml(buff);
                    break;
                }
            }
        }
        buff.append("</p></pre>");
        output.setText(buff.toString());
    }

    /**
     * Rewrites the document and wraps in settings.spanOpen and </span> each text node whose
     * stripped hash lacksHashedWord does not find. Text inside <textarea> is never wrapped.
     * titleMl moves from 0 to 1 at the first <title> and to 2 at the next text node, which is
     * written plainly. The raw title text is stored without whitespace handling.
     */
    public final void renderWithHighlights() {
        MarkupNode node;
        MarkupNode[] nodes;
        int len;
        StringBuffer buff = new StringBuffer(sizeHint + (sizeHint >> 1));
        ElementNode tag;
        boolean inTextArea = false;
        int titleMl = 0;

        nodes = this.nodes;
        len = nodes.length;
        for (int i = 0; i < len; i++) {
            node = nodes[i];
            switch (node.getType()) {
                case MarkupNode.NODE_ELEMENT: {
                    tag = (ElementNode)node;
                    if ((titleMl == 0) && (tag.hasName("title"))) {
                        //Decoding title from stripped tag
                        titleMl = 1;
                        try {
                            title = ((TextNode) nodes[i + 1]).toString();
                        }catch (Exception tm) {
                            title = "";
                        }
                    } else if (tag.hasName("textarea")) {
                        //no highlights will be put until
                        //next </textarea> found
                        inTextArea = true;
                    }
                    tag.writeMarkup(buff);
                    break;
                } //ELEMENT

                case MarkupNode.NODE_END: {
                    if (((HtmlEndTag) node).hasName("textarea")) {
                        inTextArea = false;
                    }
                    node.writeMarkup(buff);
                    break;
                } //END

                case MarkupNode.NODE_TEXT: {

                    //This first happen only after title open
                    //indicator element found, so we do not
                    //preform check for element opening here
                    if (titleMl == 1) {
                        titleMl = 2; //So that we write title only once
                        node.writeMarkup(buff);
                        break;
                    }

                    String text = node.toString();
                    if (inTextArea) {
                        buff.append(text);
                    } else {
                        // A text node that is only whitespace is never wrapped, since its hash is
                        // 0.
                        if (lacksHashedWord(text)) {
                            buff.append(settings.spanOpen)
                            .append(text)
                            .append("</span>");
                        } else {
                            buff.append(text);
                        }
                    }
                    break;
                } //TEXT

                default: node.writeMarkup(buff);
            }
        }
        output.setText(buff.toString());
    }

    /**
     * Gives every element flagged hidden (by addLinkFromAttribute in mark mode, so after
     * collectLinks) a style that begins with settings.linkStyle, with any existing style text
     * concatenated directly after it. Also stores the raw text after the first non-hidden <title>.
     * Every node is written back unchanged otherwise.
     */
    public final void applyStyleAttributes() {
        MarkupNode node;
        MarkupNode[] nodes;
        int len;
        StringBuffer buff = new StringBuffer(sizeHint + (sizeHint >> 1));
        ElementNode tag;

        title = null;
        nodes = this.nodes;
        len = nodes.length;
        for (int i = 0; i < len; i++) {
            node = nodes[i];
            if (node.isType(MarkupNode.NODE_ELEMENT)) {
                tag = (ElementNode)node;
                if (tag.isHidden()) {
                    String old = tag.getAttribute("style");
                    if (old == null) {
                        tag.setAttribute("style", settings.linkStyle);
                    } else {
                        tag.setAttribute("style", settings.linkStyle + old);
                    }
                } else if ((title == null) && (tag.hasName("title"))) {
                    //Decoding title from stripped tag
                    try {
                        title = ((TextNode) nodes[i + 1]).toString();
                    }catch (Exception tm) {
                        title = "";
                    }
                }
            }
            node.writeMarkup(buff);
        }
        output.setText(buff.toString());
    }

    /**
     * Rewrites the document and wraps every case-insensitive occurrence of a non-empty term in a
     * bold tag styled from the global AppState settings. When removePopups is true, hidden
     * elements are styled as in applyStyleAttributes. Text inside <textarea> and the first title
     * text are written without highlighting.
     */
    public final void highlightTerms(boolean removePopups,
                                     String[] terms) {
        MarkupNode node;
        MarkupNode[] nodes;
        String text;
        int len;
        StringBuffer buff = new StringBuffer(sizeHint + (sizeHint >> 1));
        ElementNode tag;
        boolean inTextArea = false;
        int titleMl = 0;
        final String term0 = "<b style='" + AppState.settings.highlightStyle + "'>";
        final String term1 = "</b>";
        final int len0 = term0.length();
        final int len1 = term1.length();
        int[] pos;

        title = null;
        nodes = this.nodes;
        len = nodes.length;
        for (int i = 0; i < len; i++) {
            node = nodes[i];
            switch (node.getType()) {
                case MarkupNode.NODE_ELEMENT: {
                    tag = (ElementNode)node;
                    text = tag.getName();
                    if ((removePopups) && (tag.isHidden())) {
                        String old = tag.getAttribute("style");
                        if (old == null) {
                            tag.setAttribute("style", settings.linkStyle);
                        } else {
                            tag.setAttribute("style", settings.linkStyle + old);
                        }
                    } else if ("textarea".equals(text)) {
                        //no highlights will be put until
                        //next </textarea> found
                        inTextArea = true;
                    } else {
                        if ((titleMl == 0) && ("title".equals(text))) {
                            titleMl = 1;
                            //Decoding title from stripped tag
                            try {
                                title = ((TextNode) nodes[i + 1]).toString();
                            }catch (Exception tm) {
                                title = "";
                            }
                        }
                    }
                    tag.writeMarkup(buff);
                    break;
                } //ELEMENT

                case MarkupNode.NODE_END: {
                    if (((HtmlEndTag)node).hasName("textarea")) {
                        inTextArea = false;
                    }
                    node.writeMarkup(buff);
                    break;
                } //END

                case MarkupNode.NODE_TEXT: {
                    //This first happen only after title open
                    //indicator element found, so we do not
                    //preform check for element opening here
                    if (titleMl == 1) {
                        titleMl = 2; //Write title only once
                        node.writeMarkup(buff);
                        break;
                    }

                    text = node.toString();
                    if (inTextArea) {
                        buff.append(text);
                    } else {
                        //something should be highlited
                        int off = 0;
                        // Matching runs on a lowercase copy while insertions go into a copy of the
                        // original text. The offsets from the lowercase copy are applied to the
                        // original text.
                        String rws = text.toLowerCase();
                        pos = findFirstTerm(terms, rws, 0);
                        if (pos == null) {
                            buff.append(text);
                        } else {
                            //building new string just to be sure
                            //that parsing of offsets is done
                            //on old string
                            StringBuffer nbuf = new StringBuffer(text);
                            // off accumulates the inserted tag lengths. For "Foo bar" with term
                            // "bar", the match is [4,7]: the open tag goes in at 4, the close tag
                            // at len0+7, and the next search starts at 7, so matches never
                            // overlap.
                            do {
                                nbuf.insert(off + pos[0], term0);
                                off += len0;
                                nbuf.insert(off + pos[1], term1);
                                off += len1;
                            } while ( (pos = findFirstTerm(terms, rws, pos[1])) != null);
                            buff.append(nbuf);
                        }
                    }
                    break;
                } //TEXT

                default: node.writeMarkup(buff);
            }
        }
        output.setText(buff.toString());
    }

    /**
     * Returns the start and end of the earliest match at or after offset, or null. Empty terms are
     * skipped. Terms are scanned from the last index down and replaced only by a strictly earlier
     * position, so on a tie the later array entry wins: for {"ab","abc"} in "xabcx" the result is
     * [1,4]. The end uses the original term's length.
     */
    private final int[] findFirstTerm(String[] terms, String rws, int offset) {
        int i, pos;
        int first, firstTerm;

        i = terms.length;
        firstTerm = -1;
        first = rws.length();
        while (i > 0) {
            if (terms[--i].length() > 0 && (pos = rws.indexOf(terms[i].toLowerCase(), offset)) >= 0) {
                if (pos < first) {
                    first = pos;
                    firstTerm = i;
                }
            }
        }
        if (firstTerm != -1) {
            rws = terms[firstTerm];
            return new int[] {first, first + rws.length()};
        } else {
            return null;
        }
    }

    /**
     * Also puts the report into the output, replacing any earlier rendering.
     */
    public final String getReport() {
        String result = super.getReport();
        output.setText(result);
        return result;
    }

    /**
     * Combines hidden-element styling with unindexed-text spans in a single pass. The first title
     * text is appended as the node's raw string instead of through writeMarkup. Unlike
     * applyStyleAttributes, title is not reset first, though titleMl still allows only one
     * assignment.
     */
    public final void renderHighlightsOnly() {
        MarkupNode node;
        MarkupNode[] nodes;
        int len;
        StringBuffer buff = new StringBuffer(sizeHint + (sizeHint >> 1));
        ElementNode tag;
        boolean inTextArea = false;
        int titleMl = 0;

        nodes = this.nodes;
        len = nodes.length;
        for (int i = 0; i < len; i++) {
            node = nodes[i];
            switch (node.getType()) {
                case MarkupNode.NODE_ELEMENT: {
                    tag = (ElementNode)node;
                    if (tag.isHidden()) {
                        String old = tag.getAttribute("style");
                        if (old == null) {
                            tag.setAttribute("style", settings.linkStyle);
                        } else {
                            tag.setAttribute("style", settings.linkStyle + old);
                        }
                    } else if ((titleMl == 0) && (tag.hasName("title"))) {
                        titleMl = 1;
                        //Decoding title from stripped tag
                        try {
                            title = ((TextNode) nodes[i + 1]).toString();
                        }catch (Exception tm) {
                            title = "";
                        }
                    } else {
                        if (tag.hasName("textarea")) {
                            inTextArea = true;
                        }
                    }
                    tag.writeMarkup(buff);
                    break;
                } //ELEMENT

                case MarkupNode.NODE_END: {
                    if (((HtmlEndTag)node).hasName("textarea")) {
                        inTextArea = false;
                    }
                    node.writeMarkup(buff);
                    break;
                } //END

                case MarkupNode.NODE_TEXT: {
                    //This first happen only after title open
                    //indicator element found, so we do not
                    //preform check for element opening here
                    String text = node.toString();
                    if (titleMl == 1) {
                        titleMl = 2; //Write title only once
                        buff.append(text);
                        break;
                    } else {
                        if (inTextArea) {
                            buff.append(text);
                        } else {
                            if (lacksHashedWord(text)) {
                                buff.append(settings.spanOpen)
                                .append(text).append("</span>");
                            } else {
                                buff.append(text);
                            }
                        }
                    }
                    break;
                } //TEXT

                default: node.writeMarkup(buff);
            }
        }
        output.setText(buff.toString());
    }

    /**
     * Writes every node except <script> start and end tags and the script nodes inside a script
     * element that is not self-closing. Script nodes outside such an element are kept.
     */
    public final void removeScripts() {
        MarkupNode node;
        MarkupNode[] nodes;
        int len;
        StringBuffer buff = new StringBuffer(sizeHint);
        boolean inScript = false;

        nodes = this.nodes;
        len = nodes.length;
        for (int i = 0; i < len; i++) {
            node = nodes[i];
            switch (node.getType()) {
                case MarkupNode.NODE_ELEMENT: {
                    if (((ElementNode) node).hasName("script")) {
                        //dropping <script>, and its body if it has one
                        inScript = !((ElementNode) node).isSelfClosing();
                        // continue skips the shared writeMarkup call at the bottom of the loop,
                        // which is how a node is dropped.
                        continue;
                    }
                    break;
                }
                case MarkupNode.NODE_END: {
                    if (((HtmlEndTag) node).hasName("script")) {
                        inScript = false;
                        continue;
                    }
                    break;
                }
                case MarkupNode.NODE_SCRIPT: {
                    if (inScript) continue;
                    break;
                }
            }
            node.writeMarkup(buff);
        }
        output.setText(buff.toString());
    }

	/**
	 * Render methods see the new settings immediately, but rewriteHttpsLinks only picks them up at
	 * the next collectLinks after a load.
	 */
	public final void setSettings(ServerConfig settings) {
		this.settings = settings;
	}

}// class HtmlLinkCollector
