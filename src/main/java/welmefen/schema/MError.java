package welmefen.schema;

/** PLACEHOLDER */
public class MError extends Box {
    public MError() { }
    public MError(Box b) { super(b); }

}
