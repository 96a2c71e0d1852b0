package welmefen.parser.mathml;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import welmefen.util.ErrorHandlerInterface;

/**
 * Tokenizer: provides a somewhat modified version of asciitd in 
 * java.io.StreamTokenizer. This is a quick version which doesn't
 * include numbers and yields a stream of alphabetic words,
 * whitespace and single-character operators.
 */
public class Tokenizer {
        
    /**
     * lex() produces every token up front in the constructor; token_ptr then walks this vector.
     */
    Vector tokens = null;
    int token_ptr = 0;  // current position in list
    /**
     * The first read is not counted, so numChars always equals the input index of peekc.
     */
    int numChars = 0; // number of characters so far

    /* private data from asciitd */    
    private StringReader input;
    private int peekc = ' ';
    private byte[] ctype = new byte[256];
    /**
     * Flags are OR-ed into ctype per character. Characters at or above 256 are treated as
     * alphabetic.
     */
    private static final byte CT_ALPHA = 4;
    private static final byte CT_WHITE = 8;
    /* These are the flags from StreamTokenizer that we need */
    public int ttype;
    public String sval;
    public static final int TT_EOF = -1;
    public static final int TT_WHITE = -2;
    public static final int TT_WORD = -3;
    
    /** Create a Tokenizer that tokenizes the the input StringReader */
    public Tokenizer(StringReader input) {
        this.input = input;
        this.tokens = new Vector();
        
          // a-z  (97-122)
        setChars('a','z',CT_ALPHA);
          // A-Z  (65-90)
        setChars('A','Z',CT_ALPHA);
          // allow minus '-' as an alphabetic character
        ctype['-'] |= CT_ALPHA;
        // whitespace
        setChars(0,20,CT_WHITE);
        setChars(' ',' ',CT_WHITE);
        
      // Character classes must be set before this call, because lexing happens only once, here.
      lex();
    }
    
    /** Set character type as described in asciitd */
    private void setChars(int start, int end, int ctype_type) {
        
        if (start < 0) start = 0;
        if (end > ctype.length) end = ctype.length;
        
        for (int p = start; p <= end; p += 1) {
            ctype[p] |= ctype_type;
        }
    }
    
    /** Washes through the input and produces a vector of Tokens.
      */
    private void lex() {
        
        // initialize the input stream and peekc
        Token t;
        try {
          // This first read bypasses readNextChar, which is why numChars stays aligned with peekc.
          peekc = input.read();
        } catch (IOException e) {
            peekc = TT_EOF; 
        }
               
        for (;;) {
            try {
            t = makeToken();
            // The EOF token is stored too, so after a clean read the vector ends with it. An
            // IOException ends lexing without storing one.
            tokens.addElement(t);
            } catch (IOException e) {
                t = new Token(TT_EOF, null, -1);
            }
              // check if we're at the end
              if (t.ttype == TT_EOF) {
                  break;
              }
        }
    }
    
    /** Returns the next token in the input stream */
    public Token nextTokenOrSep() {
        // check that there are tokens
        if (token_ptr < tokens.size()) {
            return (Token) tokens.elementAt(token_ptr++);
        } else {
          return null;
        }
    }

    /** Returns the next token in the input stream */
    public Token nextToken() {
        // check that there are tokens
        Token t = nextTokenOrSep();
            // just one look ahead
        if (token_ptr < tokens.size() && t.ttype == TT_WHITE) {
            // lex() merges each whitespace run into one token, so skipping a single whitespace
            // token is enough.
            return nextTokenOrSep();
        }
        return t;
    }
    
    /** Push the token_ptr back one token */
    public void pushBack() {
        // Steps back one entry only. If nextToken skipped whitespace, the pointer lands on that
        // whitespace token, which the next nextToken skips again.
        token_ptr--;
    }
    
    /** Creates and returns the next token from the input. */
    private Token makeToken() throws IOException {
        byte[] ct = ctype;
        int c = peekc;
        char b[] = new char[10];
        
        if (c < 0) {
            return new Token(TT_EOF, null, -1);
        }

        // A run starts when the class flag is set but continues only while the class is exactly
        // CT_ALPHA or CT_WHITE. Anything else becomes a one-character token whose ttype is the
        // character code.
        byte type = ((c < 256) ? ct[c] : CT_ALPHA);
        
        if ((type & CT_ALPHA) != 0) {  
            int i = 0;
            do {
                if (i >= b.length) {
                    char nb[] = new char[b.length * 2];
                    System.arraycopy(b, 0, nb, 0, b.length);
                    b = nb;
                }
                b[i++] = (char)c;
                c = readNextChar();
                type = ((c < 0)
                 ? TT_EOF 
                 : (c < 256) ? ct[c] : CT_ALPHA);
            } while (type == CT_ALPHA);
            peekc = c;
            // Example: for "ab c" this yields "ab" with offset 2, since numChars already counts
            // the lookahead space.
            return new Token(TT_WORD, String.copyValueOf(b, 0, i), numChars);
        }
 
        if ((type & CT_WHITE) != 0) {
            do {
                c = readNextChar();
                type = ((c < 0)
                 ? TT_EOF 
                 : (c < 256) ? ct[c] : CT_ALPHA);
            } while (type == CT_WHITE);
            peekc = c;
            // A whitespace run of any length yields one token whose text is a single space.
            return new Token(TT_WHITE, " ", numChars);
        }
        
        int ttype = c;
        peekc = readNextChar();
        return new Token(ttype, ""+(char)ttype, numChars);
    }
    
    public void print() {
      while (token_ptr < tokens.size()) {
        System.out.println(nextTokenOrSep());
      }
      // reset tokens pointer to start
      token_ptr = 0;
    }
    
    // print an appropriate error context given the current token position
    public void printError(ErrorHandlerInterface ehi) {
        
        // check if we're beyond the end of the tokens
        int cur_ptr = token_ptr;
        cur_ptr = (cur_ptr < tokens.size()) ? cur_ptr : tokens.size()-1;
        // Shows up to 30 tokens before the current position and up to 20 after it. The second line
        // is indented by the width of the first half, so the rest starts under the error point.
        int start_ptr = (cur_ptr-30 > 0) ? cur_ptr-30 : 0;
        int end_ptr = (cur_ptr+20 < tokens.size()-1) ? cur_ptr+20 : tokens.size()-1;
        
        // print first half
        // first compute how many characters to print so that we can print
        // proper amount of whitespace later.
        int numChars = 0;
        ehi.print(">>  ");
        for (int i = start_ptr; i < cur_ptr; i++) {
            String s = ((Token)tokens.elementAt(i)).sval;
            ehi.print(s);
            numChars += s.length();
        }
        ehi.println();
        ehi.print(">>  ");
        for (int i = 0; i < numChars; i++) {
            ehi.print(" ");
        }
        // print second half
        for (int i = cur_ptr; i < end_ptr; i++) {
            String s = ((Token)tokens.elementAt(i)).sval;
            ehi.print(s);
        }
        ehi.println();
        
        // Printing rewinds the pointer to the start, so the parse position is lost after an error
        // report.
        token_ptr = 0;        
    }
            
    /** Get the current token */
    public Token getCurrentToken() {
        if (token_ptr > 0 && token_ptr <= tokens.size())
        {
            // Returns the token most recently consumed, not the next one.
            return (Token) tokens.elementAt(token_ptr-1);
        }
        else
        {
                return null;
        }
            
    }
    
    private int readNextChar() throws IOException{
        int c = input.read();
           numChars++;
        return c;
    }
}
