package welmefen.schema;

/** PLACEHOLDER */
public class MEnclose extends Box {
    public MEnclose() { }
    public MEnclose(Box b) { super(b); }
    public int getNotation() { return 0; }
}
