package androidx.recyclerview.widget;

import model.ParsedSection;

/**
 * A parsed M3U playlist: the guide URL of its header (a, may be null) and its channels (b), films
 * (c), series (d) and episodes (e).
 */
public final class ParsedM3u {
    public String a;
    public final ParsedSection b = new ParsedSection();
    public final ParsedSection c = new ParsedSection();
    public final ParsedSection d = new ParsedSection();
    public final ParsedSection e = new ParsedSection();
}
