package welmefen.symfonts;

/**
 * Bytes of an image. The int arrays the code packs its images into are not unpacked here, so
 * setInts leaves no bytes.
 */
public class ArrayData {
    protected byte[] bytes = new byte[0];

    public ArrayData() {
    }

    public void setBytes(byte[] b) {
        // Keeps the given array itself; getBytes returns it uncopied.
        bytes = b;
    }

    public void setInts(int[] ints, int nbytes) {
        bytes = new byte[0];
    }

    public byte[] getBytes() {
        return bytes;
    }
}
