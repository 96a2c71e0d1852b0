package welmefen.schema;

/** PLACEHOLDER */
public class MFenced extends Box {
    public MFenced() { }
    public MFenced(Box b) { super(b); }
    public static Box createDisplayPeer(Box b) { return b; }
}
