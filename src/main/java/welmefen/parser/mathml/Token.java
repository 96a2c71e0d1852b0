package welmefen.parser.mathml;

/**
 * Token class produced by Tokenizer
 */
public class Token {
    // the token type: Could be an ASCII value TT_WHITE, TT_EOF, or TT_WORD
    public int ttype;
    // the string representation of the token
    public String sval;
    // location of the token within original input string
    public int offset;
    
    /**
     * Tokenizer sets offset to the input index just past the token's last character. The EOF token
     * uses -1 and a null sval.
     */
    public Token(int ttype, String sval, int offset) {
        this.ttype = ttype;
        this.sval  = sval;
        this.offset = offset;
    }
    /** Returns the token's type */
    public int getType() { return ttype; }
    /** Returns the token's value */
    public String getValue() { return sval; }
    
    public int getOffset() {return offset; }
    
    /** Converts token to string */
    public String toString() { 
        return "ttype: "+ttype+" sval: \""+sval+"\""; 
    }
}
