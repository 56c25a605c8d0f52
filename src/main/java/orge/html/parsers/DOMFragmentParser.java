package orge.html.parsers;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Branch;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.ElementPath;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.tree.DefaultElement;
import org.htmlunit.cyberneko.HTMLScanner;
import org.htmlunit.cyberneko.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;
import org.xml.sax.ext.Locator2;

import orge.dom4j.Document;
import orge.dom4j.io.DispatchHandler;
import orge.dom4j.tree.TextQName;
import orge.html.css.WStyleSheet;
import orge.html.sax.IProcessor;

/**
 * Reads an HTML file into a dom4j document with the neko HTML scanner. Element names are kept in
 * upper case ("HTML", "BODY", "TABLE"), those with a prefix ("o:DocumentProperties") as written;
 * attribute names in lower case. While reading it:
 * <ul>
 * <li>tells the handlers of the document's dispatcher about the elements of their paths, and
 * prunes an element whose handler dealt with it;</li>
 * <li>hands the document to the processor when the body starts (the head is complete then, so
 * the processor can look at it and add its handlers), and again at the end;</li>
 * <li>reads the Office blocks of conditional comments: a hidden block ("&lt;!--[if gte mso
 * 9]&gt;...&lt;![endif]--&gt;") whose condition an Office reader meets is read as markup in
 * place; a revealed block ("&lt;![if !vml]&gt;...&lt;![endif]&gt;") becomes an element named
 * after its condition ("![IF !VML]") that holds its content;</li>
 * <li>adds the rules of the style elements to the style sheet, and keeps the address a page
 * was saved from ("SourceURL").</li>
 * </ul>
 */
public class DOMFragmentParser {

    /** The message of the exception that ends a parse the processor stopped. */
    public static final String CANCEL_MESSAGE = "cancel-html-user009-HTMLScanner";

    private static final String FRAGMENT_FEATURE = "http://cyberneko.org/html/features/balance-tags/document-fragment";

    private static final Pattern HIDDEN_BLOCK = Pattern.compile(
            "^\\s*\\[if ([^\\]]*)\\]>(.*)<!\\[endif\\]\\s*$", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    private static final Pattern REVEALED_START = Pattern.compile("^\\s*\\[if ([^\\]]*)\\]\\s*$",
            Pattern.CASE_INSENSITIVE);

    private static final Pattern REVEALED_END = Pattern.compile("^\\s*\\[endif\\]\\s*$",
            Pattern.CASE_INSENSITIVE);

    private static final Pattern SAVED_FROM = Pattern.compile("saved from url=\\(\\d+\\)(\\S+)",
            Pattern.CASE_INSENSITIVE);

    private IProcessor processor;

    private DispatchHandler dispatchHandler = new DispatchHandler();

    private WStyleSheet styleSheet;

    private int fileType = 16;

    private String mainFileCharset;

    private boolean fragment;

    private String encoding;

    public DOMFragmentParser(IProcessor processor) {
        this.processor = processor;
    }

    /** The Office type of the file (16 text, 17 spreadsheet, 18 presentation) when no processor tells it. */
    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /** The dispatcher of the path handlers; the document shares it. */
    public DispatchHandler getDispatchHandler() {
        return dispatchHandler;
    }

    /** The style sheet that the rules of the style elements go to. */
    public void setWStyleSheet(WStyleSheet styleSheet) {
        this.styleSheet = styleSheet;
    }

    /** The character set of the file that links this one, used when this one names none. */
    public void setMainFileCharset(String charset) {
        this.mainFileCharset = charset;
    }

    /** Reads the input as a fragment: no HTML, HEAD or BODY element is added around it. */
    public void setFragment(boolean fragment) {
        this.fragment = fragment;
    }

    /** The character set the last file was read in. */
    public String getHTMLEncoding() {
        return encoding;
    }

    /**
     * Reads the source into the document. A parse that the processor stops ends with an
     * IOException whose message is CANCEL_MESSAGE; on any failure the processor's handleError is
     * called first.
     */
    public void parse(InputSource source, Document document, IProcessor processor)
            throws IOException, SAXParseException {
        if (processor != null) {
            this.processor = processor;
        }
        if (styleSheet == null) {
            styleSheet = document.getWStyleSheet();
        }
        TreeBuilder builder = new TreeBuilder(document, true);
        HTMLSAXParser parser = orge.html.HTMLScanner.obtain();
        builder.parser = parser;
        try {
            configure(parser, fragment);
            parser.setContentHandler(builder);
            parser.setProperty("http://xml.org/sax/properties/lexical-handler", builder);
            parser.parse(revealBlocks(source));
            encoding = builder.encoding != null ? builder.encoding : source.getEncoding();
        } catch (SAXException ex) {
            failed();
            if (CANCEL_MESSAGE.equals(ex.getMessage())) {
                throw new IOException(CANCEL_MESSAGE);
            }
            if (ex instanceof SAXParseException) {
                throw (SAXParseException) ex;
            }
            throw new IOException(ex.getMessage(), ex);
        } catch (IOException | RuntimeException ex) {
            failed();
            throw ex;
        } finally {
            parser.setContentHandler(null);
            orge.html.HTMLScanner.release(parser);
        }
    }

    private void failed() {
        if (this.processor != null) {
            this.processor.handleError();
        }
    }

    private void configure(SAXParser parser, boolean asFragment) throws SAXException {
        parser.setProperty(HTMLScanner.NAMES_ELEMS, "match");
        parser.setProperty(HTMLScanner.NAMES_ATTRS, "lower");
        parser.setFeature(FRAGMENT_FEATURE, asFragment);
        String charset = mainFileCharset;
        if (charset != null && charset.length() > 0) {
            parser.setProperty(HTMLScanner.DEFAULT_ENCODING, charset);
        }
    }

    /**
     * The scanner skips the marks of revealed blocks ("&lt;![if !vml]&gt;", "&lt;![endif]&gt;");
     * the source is read through a filter that writes them as comments ("&lt;!--[if
     * !vml]--&gt;"), which the tree builder turns into block elements.
     */
    private static InputSource revealBlocks(InputSource source) {
        InputSource filtered = new InputSource();
        filtered.setSystemId(source.getSystemId());
        filtered.setPublicId(source.getPublicId());
        filtered.setEncoding(source.getEncoding());
        if (source.getCharacterStream() != null) {
            filtered.setCharacterStream(new BlockMarkReader(source.getCharacterStream()));
        } else if (source.getByteStream() != null) {
            filtered.setByteStream(new BlockMarkInputStream(source.getByteStream()));
        } else {
            return source;
        }
        return filtered;
    }

    /**
     * Rewrites the marks of revealed blocks in a stream of characters (or of the bytes of an
     * ASCII-based character set): "&lt;![if c]&gt;" becomes "&lt;!--[if c]--&gt;" and
     * "&lt;![endif]&gt;" becomes "&lt;!--[endif]--&gt;". Other text passes unchanged.
     */
    static final class BlockMarks {
        private static final int LIMIT = 256;

        private final java.util.ArrayDeque<Integer> out = new java.util.ArrayDeque<>();

        /** Reads the next unit from the source, -1 at its end. */
        interface Source {
            int next() throws IOException;
        }

        private final Source source;

        BlockMarks(Source source) {
            this.source = source;
        }

        int read() throws IOException {
            if (!out.isEmpty()) {
                return out.poll();
            }
            int c = source.next();
            if (c != '<') {
                return c;
            }
            StringBuilder mark = new StringBuilder("<");
            int d;
            // Collects "<![" and the mark up to the first ']'.
            while (mark.length() < LIMIT && (d = source.next()) >= 0) {
                mark.append((char) d);
                if (!isMarkPrefix(mark)) {
                    break;
                }
                if (d == ']' && mark.length() > 3) {
                    int e = source.next();
                    if (e >= 0) {
                        mark.append((char) e);
                    }
                    if (e == '>') {
                        String inner = mark.substring(2, mark.length() - 1);
                        emit("<!--" + inner + "-->");
                        return out.poll();
                    }
                    break;
                }
            }
            emit(mark.toString());
            return out.poll();
        }

        /** Whether the text so far can still be the start of "<![if" or "<![endif". */
        private static boolean isMarkPrefix(CharSequence mark) {
            String text = mark.toString().toLowerCase(Locale.ROOT);
            if (text.length() <= 3) {
                return "<![".startsWith(text);
            }
            String word = text.substring(3);
            if (word.startsWith("if") || word.startsWith("endif")) {
                return true;
            }
            return "if".startsWith(word) || "endif".startsWith(word);
        }

        private void emit(String text) {
            for (int i = 0; i < text.length(); i++) {
                out.add((int) text.charAt(i));
            }
        }
    }

    private static final class BlockMarkReader extends java.io.Reader {
        private final java.io.Reader in;
        private final BlockMarks marks;

        BlockMarkReader(java.io.Reader in) {
            this.in = in;
            this.marks = new BlockMarks(in::read);
        }

        @Override
        public int read(char[] buf, int off, int len) throws IOException {
            int n = 0;
            while (n < len) {
                int c = marks.read();
                if (c < 0) {
                    return n == 0 ? -1 : n;
                }
                buf[off + n++] = (char) c;
                if (c == '\n') {
                    break;
                }
            }
            return n;
        }

        @Override
        public void close() throws IOException {
            in.close();
        }
    }

    private static final class BlockMarkInputStream extends java.io.InputStream {
        private final java.io.InputStream in;
        private final BlockMarks marks;

        BlockMarkInputStream(java.io.InputStream in) {
            this.in = in;
            this.marks = new BlockMarks(in::read);
        }

        @Override
        public int read() throws IOException {
            return marks.read();
        }

        @Override
        public int read(byte[] buf, int off, int len) throws IOException {
            int n = 0;
            while (n < len) {
                int c = marks.read();
                if (c < 0) {
                    return n == 0 ? -1 : n;
                }
                buf[off + n++] = (byte) c;
                if (c == '\n') {
                    break;
                }
            }
            return n;
        }

        @Override
        public void close() throws IOException {
            in.close();
        }
    }

    /** The type of the file being read: the processor's, else the one set. */
    private int currentFileType() {
        return processor != null ? processor.getParsingFileType() : fileType;
    }

    /**
     * Whether an Office reader of the file's type reads a hidden block of this condition: the
     * blocks for Office ("mso", "gte mso 9", "vml") and for the program of the file's type; not
     * those for browsers.
     */
    boolean isOfficeCondition(String condition) {
        String c = condition.toLowerCase(Locale.ROOT);
        if (c.indexOf("mso") >= 0 && c.indexOf("!mso") < 0 || c.indexOf("vml") >= 0 && c.indexOf("!vml") < 0
                || c.indexOf("office") >= 0) {
            return true;
        }
        switch (currentFileType()) {
            case 16:
                return c.indexOf("word") >= 0 && c.indexOf("!word") < 0;
            case 17:
                return c.indexOf("excel") >= 0 && c.indexOf("!excel") < 0;
            case 18:
                return c.indexOf("ppt") >= 0 && c.indexOf("!ppt") < 0;
            default:
                return false;
        }
    }

    /** Releases the processor and the dispatcher's path state. */
    public void dispose() {
        processor = null;
        styleSheet = null;
        if (dispatchHandler != null) {
            dispatchHandler.reset();
        }
    }

    /**
     * Builds the tree from the scanner's events. The top builder dispatches to the handlers and
     * the processor; the builder of a hidden block's markup only adds to the tree.
     */
    private final class TreeBuilder extends DefaultHandler2 implements ElementPath {

        private final Document document;

        private final boolean top;

        private final ArrayList<Element> stack = new ArrayList<>();

        private Branch base;

        private boolean bodySeen;

        private Locator locator;

        /** The parser of the top builder, which tells the elements the tag balancer added. */
        HTMLSAXParser parser;

        /** Per open tag: whether it was skipped (a TBODY the tag balancer added). */
        private final ArrayList<Boolean> skipped = new ArrayList<>();

        String encoding;

        TreeBuilder(Document document, boolean top) {
            this.document = document;
            this.top = top;
        }

        /** A builder that adds to the element (the markup of a hidden block). */
        TreeBuilder(Document document, Element base) {
            this(document, false);
            this.base = base;
        }

        @Override
        public void setDocumentLocator(Locator locator) {
            this.locator = locator;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts)
                throws SAXException {
            if (top && processor != null && processor.stopParser()) {
                throw new SAXException(CANCEL_MESSAGE);
            }
            String name = elementName(qName != null && qName.length() > 0 ? qName : localName);
            // The readers' paths name the rows of a table right under it, as the files write them.
            if (parser != null && parser.isSynthesized() && "TBODY".equals(name)) {
                skipped.add(Boolean.TRUE);
                return;
            }
            skipped.add(Boolean.FALSE);
            if (top && !bodySeen && ("BODY".equals(name) || "FRAMESET".equals(name))) {
                bodySeen = true;
                if (processor != null) {
                    processor.parser(document);
                }
            }
            Element element = createElement(name);
            for (int i = 0, n = atts.getLength(); i < n; i++) {
                String attName = atts.getQName(i);
                if (attName == null || attName.length() == 0) {
                    attName = atts.getLocalName(i);
                }
                addAttribute(element, attName, atts.getValue(i));
                if (top && "META".equals(name) && "charset".equals(attName)) {
                    encoding = atts.getValue(i);
                }
            }
            append(element);
            stack.add(element);
            if (top) {
                dispatchHandler.onStart(this);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (!skipped.isEmpty() && skipped.remove(skipped.size() - 1)) {
                return;
            }
            if (stack.isEmpty()) {
                return;
            }
            String name = elementName(qName != null && qName.length() > 0 ? qName : localName);
            // Revealed blocks left open by the markup close with the element that holds them.
            while (stack.size() > 1 && isRevealedBlock(current()) && !name.equals(current().getName())) {
                closeElement();
            }
            Element element = current();
            if (top && "STYLE".equals(element.getName()) && styleSheet != null) {
                styleSheet.addRules(element.getText());
            }
            closeElement();
        }

        private void closeElement() throws SAXException {
            Element element = current();
            boolean handled = false;
            if (top) {
                try {
                    handled = dispatchHandler.onEnd(this);
                } catch (CloneNotSupportedException ex) {
                    throw new SAXException(ex);
                }
            }
            stack.remove(stack.size() - 1);
            if (handled && element.getParent() != null) {
                element.detach();
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (!stack.isEmpty()) {
                current().addText(new String(ch, start, length));
            } else if (base instanceof Element) {
                ((Element) base).addText(new String(ch, start, length));
            }
        }

        @Override
        public void comment(char[] ch, int start, int length) throws SAXException {
            String text = new String(ch, start, length);
            Matcher hidden = HIDDEN_BLOCK.matcher(text);
            if (hidden.matches() && isOfficeCondition(hidden.group(1))) {
                readBlock(hidden.group(2));
                return;
            }
            Matcher revealed = REVEALED_START.matcher(text);
            if (revealed.matches()) {
                Element block = createElement("![IF " + revealed.group(1).trim().toUpperCase(Locale.ROOT) + "]");
                append(block);
                stack.add(block);
                if (top) {
                    dispatchHandler.onStart(this);
                }
                return;
            }
            if (REVEALED_END.matcher(text).matches()) {
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (isRevealedBlock(stack.get(i))) {
                        while (stack.size() > i) {
                            closeElement();
                        }
                        break;
                    }
                }
                return;
            }
            Matcher saved = SAVED_FROM.matcher(text);
            if (top && saved.find() && document.getProperty("SourceURL") == null) {
                document.setProperty("SourceURL", saved.group(1));
            }
            if (!stack.isEmpty()) {
                current().addComment(text);
            } else if (base instanceof Element) {
                ((Element) base).addComment(text);
            } else {
                document.addComment(text);
            }
        }

        @Override
        public void endDocument() throws SAXException {
            while (!stack.isEmpty()) {
                closeElement();
            }
            if (top) {
                if (locator instanceof Locator2 && ((Locator2) locator).getEncoding() != null) {
                    encoding = ((Locator2) locator).getEncoding();
                }
                if (processor != null) {
                    if (!bodySeen) {
                        processor.parser(document);
                    }
                    processor.endDocument(document);
                }
            }
        }

        /** Reads the markup of a hidden block as a fragment into the current element. */
        private void readBlock(String markup) throws SAXException {
            Element holder = !stack.isEmpty() ? current()
                    : (base instanceof Element ? (Element) base : document.getRootElement());
            if (holder == null) {
                return;
            }
            TreeBuilder inner = new TreeBuilder(document, holder);
            SAXParser parser = new SAXParser();
            try {
                configure(parser, true);
                parser.setContentHandler(inner);
                parser.setProperty("http://xml.org/sax/properties/lexical-handler", inner);
                parser.parse(new InputSource(new StringReader(markup)));
            } catch (IOException ex) {
                throw new SAXException(ex);
            }
        }

        private void append(Element element) {
            if (!stack.isEmpty()) {
                current().add(element);
            } else if (base != null) {
                base.add(element);
            } else if (document.getRootElement() == null) {
                document.setRootElement(element);
            } else {
                document.getRootElement().add(element);
            }
        }

        private Element current() {
            return stack.get(stack.size() - 1);
        }

        private boolean isRevealedBlock(Element element) {
            return element.getName().startsWith("![");
        }

        private String elementName(String raw) {
            return raw.indexOf(':') >= 0 ? raw : raw.toUpperCase(Locale.ROOT);
        }

        /**
         * An element of the name; a name that is no XML name (a revealed block's "![IF !VML]",
         * a broken tag) stands under a TextQName, which gives it back as written.
         */
        private Element createElement(String name) {
            try {
                int colon = name.indexOf(':');
                if (colon > 0 && !name.startsWith("![")) {
                    String prefix = name.substring(0, colon);
                    return DocumentHelper.createElement(new QName(name.substring(colon + 1),
                            Namespace.get(prefix, "urn:" + prefix)));
                }
                return DocumentHelper.createElement(name);
            } catch (IllegalArgumentException ex) {
                return new DefaultElement(new TextQName(name));
            }
        }

        private void addAttribute(Element element, String name, String value) {
            try {
                element.addAttribute(name, value);
            } catch (IllegalArgumentException ex) {
                element.add(DocumentHelper.createAttribute(element, new TextQName(name), value));
            }
        }

        // ElementPath: the open elements, outermost first.

        @Override
        public int size() {
            return stack.size();
        }

        @Override
        public Element getElement(int depth) {
            return depth >= 0 && depth < stack.size() ? stack.get(depth) : null;
        }

        @Override
        public String getPath() {
            StringBuilder path = new StringBuilder();
            for (Element element : stack) {
                path.append('/').append(element.getName());
            }
            return path.toString();
        }

        @Override
        public Element getCurrent() {
            return stack.isEmpty() ? null : current();
        }

        @Override
        public void addHandler(String path, final org.dom4j.ElementHandler handler) {
            dispatchHandler.addHandler(path, new orge.dom4j.ElementHandler() {
                @Override
                public boolean onStart(ElementPath elementPath) {
                    handler.onStart(elementPath);
                    return false;
                }

                @Override
                public boolean onEnd(ElementPath elementPath) {
                    handler.onEnd(elementPath);
                    return false;
                }
            });
        }

        @Override
        public void removeHandler(String path) {
            dispatchHandler.removeHandler(path);
        }
    }
}
