package unnamed;

public class HtmlTextExtractor implements VoidElements {

    public String	text;
    public String	title;
    public String	description;
    public String	charset;

    public boolean		includeMeta;
    public EntityDecoder	decoder= new EntityDecoder(0);

    public HtmlTextExtractor() {
	this(false);
    }

    public HtmlTextExtractor(boolean includeMeta) {
	this.includeMeta= includeMeta;
    }

    public final String getTitle() {
	return title;
    }

    public final String getDescription() {
	return description;
    }

    public final String getText() {
	return text;
    }

    public final String extractText(String html) throws Exception {
	text= description= title= charset= null;
	parseHtml(html);
	return text;
    }

    private final void parseHtml(String html) throws Exception {
	int len= html.length();
	StringBuffer buffer= new StringBuffer(len);
	int tagstart, tagend;
	String prevnodevalue= null;
	String nodevalue, name;
	ElementNode element;
	String naam;
	String attrname, attrvalue;
	char quote, ch;
	int state= 0; // title
	int pos= 0, textstart, textend;
	boolean hasdata;

	while (pos < len) {
	    //############################ html text
	    if (pos < len && (ch= html.charAt(pos)) != '<') {
		hasdata= false;
		textstart= pos;
		textend= pos;
		while (pos < len && (ch= html.charAt(pos++)) != '<') {
		    if (!hasdata && ch > 0x20) {
			hasdata= true;
			textend= textstart;
		    }
		    textstart++;
		}
		if (hasdata && textend < textstart) {
		    nodevalue= cleanText(html.substring(textend, textstart));
		    if (state == 1) { // title
			state= 2;
			if ((title= nodevalue) != null) {
			    if (includeMeta)
				buffer.append(title).append(' ');
			}
		    } else {
			if (nodevalue != null) {
			    if (prevnodevalue != null) {
				if (!nodevalue.equals(prevnodevalue)) {
				    buffer.append(nodevalue).append(' ');
				}
				prevnodevalue= null;
			    } else {
				buffer.append(nodevalue).append(' ');
			    }

			}
		    }
		}
	    } else {
		pos++;
	    }
	    if (pos >= len) {
		break;
	    }
	    //############################ /html text
	    //############################ tag
	    if ((ch= html.charAt(pos++)) == '/') {
		tagstart= pos;
		while (pos < len && (ch= html.charAt(pos++)) > 0x20 && ch != '>') {
		    tagstart++;
		}

		if (state == 1) { // title
		    state= 2;
		}

		if (ch <= 0x20) {
		    while (pos < len && html.charAt(pos++) != '>') {
		    }
		}
		continue; // end tag
	    }

	    if (pos < len && ch == '?') {
		int end;
		if ((end= html.indexOf("?>", pos + 1)) != -1) {
		    pos= end + 2;
		} else {
		    while (pos < len && html.charAt(pos++) != '?') {
		    }
		    while (pos < len && html.charAt(pos++) != '>') {
		    }
		}
		continue;
	    }

	    if (pos < len && ch == '!') {
		if (pos + 4 >= len || html.charAt(pos) != '-' || html.charAt(pos + 1) != '-') {
		    if (html.charAt(pos) == '-') {
			while (pos < len && (ch= html.charAt(pos++)) == '-') {
			}
		    }
		    while (pos < len && html.charAt(pos++) != '>') {
		    }
		} else {
		    pos+= 2;
		    int end;
		    if ((end= html.indexOf("-->", pos)) != -1) {
			pos= end + 3;
		    } else {
			pos= len;
		    }
		}
		continue;
	    }

	    if (ch == '<') {
		buffer.append("< ");
		pos--;
		continue;
	    }

	    tagstart= pos - 1;
	    tagend= tagstart + 1;
	    while (pos < len && (ch= html.charAt(pos++)) > 0x20 && ch != '/' && ch != '>' && ch != '<') {
		tagend++;
	    }

	    element= new ElementNode(html.substring(tagstart, tagend).toLowerCase());
	    if (ch <= 0x20) {
		while (pos < len && (ch= html.charAt(pos++)) <= 0x20) {
		}
	    }
	    while (pos < len && ch != '/' && ch != '>' && ch != '<') {
		attrname= null;
		attrvalue= null;
		attrstart:	//######### attr 
		{
		    tagstart= pos - 1;
		    tagend= tagstart + 1;
		    while (pos < len && (ch= html.charAt(pos++)) > 0x20 && ch != '=' && ch != '/' && ch != '>') {
			tagend++;
		    }
		    attrname= html.substring(tagstart, tagend).toLowerCase();

		    if (ch <= 0x20) {
			while (pos < len && (ch= html.charAt(pos++)) <= 0x20) {
			}
		    }
		    if (ch != '=') {
			break attrstart;
		    }

		    //######### value
		    while (pos < len && (ch= html.charAt(pos++)) <= 0x20) {
		    }
		    if (ch == '>') {
			break attrstart;
		    }
		    tagstart= pos;
		    tagend= tagstart;
		    if (ch == '\'' || ch == '"') {
			quote= ch;
			while (pos < len && (ch= html.charAt(pos++)) != quote) {
			    tagend++;
			}
			while (pos < len && (ch= html.charAt(pos++)) <= 0x20) {
			}
		    } else {
			tagstart--;
			while (pos < len && (ch= html.charAt(pos++)) > 0x20 && ch != '>') {
			    tagend++;
			}
			if (ch <= 0x20) {
			    while (pos < len && (ch= html.charAt(pos++)) <= 0x20) {
			    }
			}
		    }
		    //######### /value
		    attrvalue= html.substring(tagstart, tagend);
		}
		//######### /attr
		element.addAttributeIfAbsent(attrname, attrvalue);
	    }

	    //############ no text between <...> except attributes
	    if (ch == '/') {
		// get rest
		hasdata= false;
		while (pos < len && html.charAt(pos++) != '>') {
		}
	    } else {
		if (ch == '<') {
		    pos--;
		}
		hasdata= true;
	    }

	    //############ /text between <...>

	    name= element.getName();
	    if ("img".equals(name) && (nodevalue= cleanText(element.getAttribute("alt"))) != null) {
		prevnodevalue= nodevalue;
		buffer.append(nodevalue).append(' ');
	    } else {
		if ("meta".equals(name)) {
		    if (charset == null && element.hasAttributeValue("http-equiv", "content-type")) {
			nodevalue= element.getAttribute("content");
			if (nodevalue != null) {
			    if ((nodevalue= MessageHandler.charsetParameter(nodevalue)) != null) {
				charset= normalizeCharset(nodevalue);
			    }
			}
			continue;
		    }
		    if ((naam= element.getAttribute("name")) != null) {
			if ("description".equals(naam)) {
			    description= cleanText(element.getAttribute("content"));
			    if (description == null) {
				description= cleanText(element.getAttribute("value"));
			    }
			    if (description != null) {
				if (includeMeta)
				    buffer.append(description).append(' ');
			    }
			} else {
			    if (includeMeta && "keywords".equals(naam)) {
				nodevalue= cleanText(element.getAttribute("content"));
				if (nodevalue == null) {
				    nodevalue= cleanText(element.getAttribute("value"));
				}
				if (nodevalue != null) {
				    buffer.append(nodevalue).append(' ');
				}
			    }
			}
		    }
		} else {
		    if (state == 0 && "title".equals(name)) { // title
			state= 1;
		    } else {
			if (hasdata && ("script".equals(name) || "style".equals(name))) {
			    // skip the element body up to its closing tag
			    while (true) {
				if (pos < len && html.charAt(pos++) != '<') {
				    continue;
				}
				if (pos == len) {
				    break;
				}
				int end;
				if (html.charAt(pos) == '/' && (end= html.indexOf('>', pos)) != -1 && end <= pos + 12 && html.substring(pos + 1, end).toLowerCase().trim().startsWith(name)) {
				    pos--;
				    break;
				}
			    }
			} else {
			    if ((nodevalue= cleanText(element.getAttribute("title"))) != null) {
				prevnodevalue= nodevalue;
				buffer.append(prevnodevalue).append(' ');
			    }
			}
		    }
		}
	    }
	}

	// remove last " " for length()
	if (buffer.length() > 0) {
	    text= buffer.toString();
	    if (trimsOutput()) {
		text= text.trim();
		if (text.length() == 0) {
		    text= null;
		}
	    }
	}
    }

    public final String toString() {
	return null;
    }

    private final String normalizeCharset(String charset) {
	int len= charset.length();
	StringBuffer buffer= new StringBuffer(len);
	char c;
	for (int i= 0; i < len; i++) {
	    if ((c= charset.charAt(i)) >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '-') {
		buffer.append(c);
	    } else {
		if (c >= 'A' && c <= 'Z') {
		    buffer.append((char) (c + 0x20));
		} else {
		    if (c == '_') {
			buffer.append('-');
		    }
		}
	    }
	}
	if ((charset= buffer.toString()).length() > 0) {
	    if (charset.indexOf("8859-1") != -1 || charset.indexOf("8559-1") != -1) {
		charset= "iso-8859-1";
	    } else {
		if (charset.indexOf("1252") != -1) {
		    charset= "windows-1252";
		}
	    }
	    return charset;
	}
	return null;
    }

    public final boolean parseDocument(ContentResult document) throws Exception {
	text= description= title= null;
	String value= null;
	charset= document.getCharset();
	if (charset != null) {
	    try {
		try {
		    value= new String(document.getBytes(), charset);
		} catch (Exception e) {
		    if ((charset= normalizeCharset(charset)) != null) {
			value= new String(document.getBytes(), charset);
		    }
		}
		if (value != null) {
		    parseHtml(value);
		    return true;
		}
	    } catch (Exception e) {
		charset= null;
	    }
	}

	value= document.toString();
	parseHtml(value);
	if (charset == null) {
	    return true;
	}

	if ("iso-8859-1".equals(charset) || "us-ascii".equals(charset) || "windows-1252".equals(charset)) {
	    return true;
	}
	try {
	    if ((value= new String(document.getBytes(), charset)) != null && value.length() > 0) {
		try {
		    parseHtml(value);
		} catch (Exception e) {
		    return false;
		}
		return true;
	    }
	} catch (Exception e) {
	    return false;
	}
	return false;
    }

    public String cleanText(String value) {
	if (value == null) {
	    return null;
	}
	value= decoder.decode(value);
	int len= value.length();
	StringBuffer buffer= new StringBuffer(len);
	char c;
	int mode= 0;
	for (int i= 0; i < len; i++) {
	    if ((c= value.charAt(i)) == 0xAD) {
		continue;
	    }
	    if (c <= 0x20 || c == 0xA0) {
		if (mode > 0) {
		    mode= 2;
		}
	    } else {
		if (mode == 2) {
		    buffer.append(' ');
		}
		buffer.append(c);
		mode= 1;
	    }
	}
	if (buffer.length() > 0) {
	    return buffer.toString();
	}
	return null;
    }

    public boolean trimsOutput() {
	return true;
    }
}
