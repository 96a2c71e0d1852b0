package welmefen.symfonts;

/** PLACEHOLDER */
public class ArrayData {
    protected byte[] bytes = new byte[0];
    public ArrayData() { }
    public void setBytes(byte[] b) { bytes = b; }
    public void setInts(int[] ints, int nbytes) { }
    public byte[] getBytes() { return bytes; }
}
