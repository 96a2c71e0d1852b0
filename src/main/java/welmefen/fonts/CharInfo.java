/*
 * Holds mutable per-character integer metrics in public fields, from which getHeight and toString
 * derive their values.
 */
package welmefen.fonts;

public class CharInfo
{
    public int x;
    public int y;
    public int ascent;
    public int descent;
    public int w;
    public int aw;
    public int origAW;
    public int lsb;
    public int rsb;
    public int p;

    /**
     * Copies every field into a new object, so later edits to one object leave the other
     * unchanged.
     */
    public CharInfo copy()
    {
        CharInfo ci = new CharInfo();

        ci.w = w;
        ci.aw = aw;
        ci.origAW = origAW;
        ci.lsb = lsb;
        ci.rsb = rsb;
        ci.ascent = ascent;
        ci.descent = descent;
        ci.x = x;
        ci.y = y;
        ci.p = p;

        return ci;
    }

    /**
     * Ascent 10 with descent 3 gives 13.
     */
    public int getHeight()
    {
        return ascent + descent;
    }

    public String toString()
    {
        String dump = "CharInfo[";
        dump += "x=" + x + ", y=" + y;
        dump += ", a=" + ascent + ", d=" + descent;
        dump += ", h=" + getHeight();
        dump += ", w=" + w + ", aw=" + aw + ", origAW=" + origAW;
        dump += ", lsb=" + lsb + ", rsb=" + rsb + ", p=" + p;
        dump += "]";

        return dump;
    }
}
