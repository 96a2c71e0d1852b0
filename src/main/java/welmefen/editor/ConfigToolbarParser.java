/*
 * Keeps a shared table of named toolbar definitions written in a small XML-like markup, and turns
 * such markup into trees of buttons. The markup uses tb, btn, sub, sep and incl elements, and the
 * second builder also accepts row and tab. A static initializer fills the table once, when the
 * class loads, and getToolbarDefinition hands its entries out, adding a tb wrapper to the bare
 * pieces. Each buildToolbar call first replaces incl references with table entries through
 * expandAllIncludes. A token-driven parser then walks the text: parseSub pushes per-level size,
 * inset and column settings onto infoStack, parseBtn reads button attributes and attaches each
 * button according to those settings, and startTagStack checks that structural tags nest.
 * computeToolbarWidth estimates a pixel width from the same markup without building anything.
 */
package welmefen.editor;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;

import welmefen.parser.mathml.ParseException;
import welmefen.parser.mathml.Token;
import welmefen.parser.mathml.Tokenizer;
import welmefen.resources.Messages;

/**
 * Calls on one instance share its two parse stacks, while the definition table is static and
 * shared by every instance.
 */
public class ConfigToolbarParser
{
    /**
     * Column count used when a cols attribute is not an integer; it equals the cols default in
     * LevelInfo, so a sub with no cols and a sub with cols='x' both end up with 4.
     */
    private static int DEFAULT_NUM_COLUMNS = 4;

    /**
     * Holds one LevelInfo per open tb or sub, plus the base level that each buildToolbar pushes.
     * parseBtn peeks the top entry to decide size, inset, column count and whether the next button
     * starts a child level. Entries are removed only when a sub or tb end tag is parsed.
     */
    private Stack<ConfigToolbarParser.LevelInfo> infoStack;
    /**
     * Names of open btn, sub, tb, row and tab start tags. Each structural end tag pops one and
     * must match it, and a non-empty stack at end of input is reported as a missing end tag. Tags
     * inside a button's content are never pushed.
     */
    private Stack<String> startTagStack;
    /**
     * Maps a definition name, written with a leading '#', to its markup. It is filled only by the
     * static initializer and is read by getToolbarDefinition, hasDictionaryEntry and include
     * expansion.
     */
    private static Hashtable<String, String> dictionary = new Hashtable<String, String>(180);
    public static final int PALETTES_TOOLBAR = 1;
    public static final int TABBED_TOOLBAR = 2;

    /**
     * Each instance starts with empty stacks; the base level is pushed by buildToolbar, not here.
     */
    public ConfigToolbarParser()
    {
        infoStack = new Stack<ConfigToolbarParser.LevelInfo>();
        startTagStack = new Stack<String>();
    }

    /**
     * Settings for one nesting level, copied from the attributes of a tb or sub start tag.
     */
    private class LevelInfo
    {
        /**
         * Size code taken from the size attribute. parseBtn acts on s, w, ws and l, and leaves
         * button dimensions alone for any other value, including this empty default.
         */
        String size = "";
        /**
         * The inset as raw attribute text. parseBtn parses it only when it is non-empty, and
         * ignores values that are not integers.
         */
        String inset = "";
        /**
         * Column count that parseBtn gives to the parent button when the first button of this
         * level is added.
         */
        int cols = 4;
        /**
         * True until the first button of this level is created. parseSub sets it so that this
         * button becomes a child of the current button, and parseBtn clears it so that later
         * buttons become siblings.
         */
        boolean newlevel = false;

        LevelInfo()
        {
        }
    }

    /**
     * Pieces built with Messages.getString are translated when the class loads, so the stored
     * markup follows the locale in force at that time. Translated cues and tab names are quoted by
     * quoteValue, which uses double quotes when the text contains an apostrophe.
     */
    static
    {
        // Fetched once and reused in three entries, so all of them share one translated cue;
        // quoteValue is applied at each use because the markup is built by string concatenation.
        String accentCue = Messages.getString("Accent and combining mark templates");
        String greekCue = Messages.getString("Greek characters");
        // A complete toolbar, already wrapped in tb, so getToolbarDefinition returns it unchanged.
        // Each btn followed by a sub becomes a palette button whose sub contents are its children.
        // A btn with a cue and a nested sub holding further btn/sub pairs gives a two-level
        // palette. The cols, size and inset attributes of each sub become that level's LevelInfo,
        // and the incl names are replaced from this table before parsing.
        dictionary.put("#mathflow_standard",
				"<tb>" +
				"<btn>LAYOUTPALETTE</btn><sub cols='3'><incl name='#layout'/></sub>" + 
				"<btn cue=" + quoteValue(accentCue) + ">ACCENTPALETTE</btn><sub>" +
					"<btn>ACCENTPALETTE</btn><sub size='s' cols='6'><incl name='#accents'/></sub>" +
					"<btn>COMMONCOMBININGPALETTE</btn><sub  size='s' cols='4'><incl name='#combiningCommon'/></sub>" +
					"<btn>OTHERCOMBININGPALETTE</btn><sub  size='s' cols='7'><incl name='#combiningOther'/></sub>" +
				"</sub>" +
				"<btn>FENCEPALETTE</btn><sub><incl name='#fences'/></sub>" +
				"<btn>TRIGPALETTE</btn><sub size='w' cols='3'><incl name='#trig'/></sub>" +
				"<btn>CALCPALETTE</btn><sub cols='3'><incl name='#calculus'/></sub>" +
				"<btn>MATRIXPALETTE</btn><sub><incl name='#matrix'/></sub><sep/>" +
				"<btn>ARROWPALETTE</btn><sub size='s' cols='5'>" +
					"<btn>rarr</btn><btn>larr</btn><btn>rArr</btn><btn>lArr</btn><btn>uarr</btn>" +
					"<btn>darr</btn><btn>harr</btn><btn>hArr</btn><btn>varr</btn><btn>searr</btn>" +
					"<btn>swarr</btn><btn>nwarr</btn><btn>nearr</btn><btn>rarrhk</btn><btn>larrhk</btn>" +
					"<btn>map</btn><btn>rharu</btn><btn>lharu</btn><btn>harrw</btn><btn>zigrarr</btn>" +
					"<btn>nlArr</btn><btn>nhArr</btn><btn>nrArr</btn><btn>uArr</btn><btn>dArr</btn>" +
					"<btn>vArr</btn><btn>hellip</btn><btn>vellip</btn><btn>ctdot</btn><btn>dtdot</btn>" +
				"</sub>" +
				"<btn>OPERATORPALETTE</btn><sub size='s' cols='6'>" +
					"<btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn><btn>deg</btn><btn>sdot</btn><btn>plusmn</btn>" +
					"<btn>oplus</btn><btn>otimes</btn><btn>par</btn><btn>npar</btn><btn>compfn</btn><btn>perp</btn>" +
					"<btn>prop</btn><btn>nmid</btn><btn>wreath</btn><btn>fork</btn><btn>mumap</btn><btn>plusdo</btn>" +
					"<btn>flat</btn><btn>natur</btn><btn>sharp</btn><btn>utrif</btn><btn>utri</btn><btn>rtrif</btn>" +
					"<btn>rtri</btn><btn>dtrif</btn><btn>dtri</btn><btn>ltrif</btn><btn>ltri</btn><btn>squ</btn>" +
					"<btn>squf</btn><btn>plusb</btn><btn>minusb</btn><btn>timesb</btn><btn>sdotb</btn>" +
					"<btn>ominus</btn><btn>osol</btn><btn>odot</btn><btn>bull</btn>" +
				"</sub>" +
				"<btn>RELATIONPALETTE</btn><sub size='s' cols='6'>" +
					"<btn>lt</btn><btn>gt</btn><btn>le</btn><btn>ge</btn><btn>nlt</btn><btn>ngt</btn>" +
					"<btn>nle</btn><btn>nge</btn><btn>lne</btn><btn>gne</btn><btn>equals</btn><btn>equiv</btn>" +
					"<btn>cong</btn><btn>ap</btn><btn>sim</btn><btn>neq</btn><btn>nequiv</btn><btn>ncong</btn>" +
					"<btn>nap</btn><btn>nsim</btn><btn>nlE</btn><btn>ngE</btn><btn>ltdot</btn><btn>gtdot</btn>" +
					"<btn>Lt</btn><btn>Gt</btn><btn>Ll</btn><btn>Gg</btn><btn>pr</btn><btn>sc</btn>" +
					"<btn>npr</btn><btn>nsc</btn><btn>npre</btn><btn>nsce</btn><btn>prE</btn><btn>sccue</btn>" +
					"<btn>simeq</btn><btn>nsimeq</btn><btn>simne</btn><btn>asymp</btn><btn>NotCupCap</btn><btn>cire</btn>" +
					"<btn>wedgeq</btn><btn>veeeq</btn><btn>trie</btn><btn>nrtrie</btn><btn>equest</btn><btn>ltrie</btn>" +
					"<btn>rtrie</btn><btn>ltimes</btn><btn>rtimes</btn><btn>nltri</btn><btn>nrtri</btn><btn>nltrie</btn>" +
				"</sub>" +
				"<btn>SETTHEORYPALETTE</btn><sub size='s'><incl name='#settheory'/></sub>" +
				"<btn>LOGICPALETTE</btn><sub size='s' cols='3'>" +
					"<incl name='#logic'/><incl name='#dashes'/>" +
					"<btn>there4</btn><btn>becaus</btn>" +
				"</sub>" +
				"<btn cue=" + quoteValue(greekCue) + ">LCGREEKPALETTE</btn><sub>" +
					"<btn>LCGREEKPALETTE</btn><sub size='s'><incl name='#greek'/></sub>" +
					"<btn>UCGREEKPALETTE</btn><sub size='s' inset='6'><incl name='#Greek'/></sub>" +
				"</sub>" + 
				"<btn>VARIANTPALETTE</btn><sub><incl name='#variants'/></sub>" +
				"<btn>INVISIBLECHARSPALETTE</btn><sub size='ws' cols='2'><incl name='#invisiblechars'/></sub>" +
				"</tb>");

        // Follows the layout of the entry above, with three differences: the first accent sub has
        // five columns, the operator list differs, and a separator, the toolbox palette and two
        // plain buttons are added after the invisible-characters palette.
        dictionary.put("#mathflow_standard_onerow",
				"<tb>" +
				"<btn>LAYOUTPALETTE</btn><sub cols='3'><incl name='#layout'/></sub>" + 
				"<btn cue=" + quoteValue(accentCue) + ">ACCENTPALETTE</btn><sub>" +
					"<btn>ACCENTPALETTE</btn><sub size='s' cols='5'><incl name='#accents'/></sub>" +
					"<btn>COMMONCOMBININGPALETTE</btn><sub  size='s' cols='4'><incl name='#combiningCommon'/></sub>" +
					"<btn>OTHERCOMBININGPALETTE</btn><sub  size='s' cols='7'><incl name='#combiningOther'/></sub>" +
				"</sub>" +
				"<btn>FENCEPALETTE</btn><sub><incl name='#fences'/></sub>" +
				"<btn>TRIGPALETTE</btn><sub size='w' cols='3'><incl name='#trig'/></sub>" +
				"<btn>CALCPALETTE</btn><sub cols='3'><incl name='#calculus'/></sub>" +
				"<btn>MATRIXPALETTE</btn><sub><incl name='#matrix'/></sub><sep/>" +
				"<btn>ARROWPALETTE</btn><sub size='s' cols='5'>" +
					"<btn>rarr</btn><btn>larr</btn><btn>rArr</btn><btn>lArr</btn><btn>uarr</btn>" +
					"<btn>darr</btn><btn>harr</btn><btn>hArr</btn><btn>varr</btn><btn>searr</btn>" +
					"<btn>swarr</btn><btn>nwarr</btn><btn>nearr</btn><btn>rarrhk</btn><btn>larrhk</btn>" +
					"<btn>map</btn><btn>rharu</btn><btn>lharu</btn><btn>harrw</btn><btn>zigrarr</btn>" +
					"<btn>nlArr</btn><btn>nhArr</btn><btn>nrArr</btn><btn>uArr</btn><btn>dArr</btn>" +
					"<btn>vArr</btn><btn>hellip</btn><btn>vellip</btn><btn>ctdot</btn><btn>dtdot</btn>" +
				"</sub>" +
				"<btn>OPERATORPALETTE</btn><sub size='s' cols='6'>" +
					"<btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn><btn>sdot</btn><btn>plusmn</btn>" +
					"<btn>oplus</btn><btn>otimes</btn><btn>par</btn><btn>npar</btn><btn>compfn</btn><btn>perp</btn>" +
					"<btn>prop</btn><btn>nmid</btn><btn>wreath</btn><btn>fork</btn><btn>mumap</btn><btn>plusdo</btn>" +
					"<btn>flat</btn><btn>natur</btn><btn>sharp</btn><btn>utrif</btn><btn>utri</btn><btn>rtrif</btn>" +
					"<btn>rtri</btn><btn>dtrif</btn><btn>dtri</btn><btn>ltrif</btn><btn>ltri</btn><btn>squ</btn>" +
					"<btn>squf</btn><btn>plusb</btn><btn>minusb</btn><btn>timesb</btn><btn>sdotb</btn><btn>oplus</btn>" +
					"<btn>ominus</btn><btn>otimes</btn><btn>osol</btn><btn>odot</btn><btn>bull</btn><btn>sdot</btn>" +
				"</sub>" +
				"<btn>RELATIONPALETTE</btn><sub size='s' cols='6'>" +
					"<btn>lt</btn><btn>gt</btn><btn>le</btn><btn>ge</btn><btn>nlt</btn><btn>ngt</btn>" +
					"<btn>nle</btn><btn>nge</btn><btn>lne</btn><btn>gne</btn><btn>equals</btn><btn>equiv</btn>" +
					"<btn>cong</btn><btn>ap</btn><btn>sim</btn><btn>neq</btn><btn>nequiv</btn><btn>ncong</btn>" +
					"<btn>nap</btn><btn>nsim</btn><btn>nlE</btn><btn>ngE</btn><btn>ltdot</btn><btn>gtdot</btn>" +
					"<btn>Lt</btn><btn>Gt</btn><btn>Ll</btn><btn>Gg</btn><btn>pr</btn><btn>sc</btn>" +
					"<btn>npr</btn><btn>nsc</btn><btn>npre</btn><btn>nsce</btn><btn>prE</btn><btn>sccue</btn>" +
					"<btn>simeq</btn><btn>nsimeq</btn><btn>simne</btn><btn>asymp</btn><btn>NotCupCap</btn><btn>cire</btn>" +
					"<btn>wedgeq</btn><btn>veeeq</btn><btn>trie</btn><btn>nrtrie</btn><btn>equest</btn><btn>ltrie</btn>" +
					"<btn>rtrie</btn><btn>ltimes</btn><btn>rtimes</btn><btn>nltri</btn><btn>nrtri</btn><btn>nltrie</btn>" +
				"</sub>" +
				"<btn>SETTHEORYPALETTE</btn><sub size='s'><incl name='#settheory'/></sub>" +
				"<btn>LOGICPALETTE</btn><sub size='s' cols='3'>" +
					"<incl name='#logic'/><incl name='#dashes'/>" +
					"<btn>there4</btn><btn>becaus</btn>" +
				"</sub>" +
				"<btn cue=" + quoteValue(greekCue) + ">LCGREEKPALETTE</btn><sub>" +
					"<btn>LCGREEKPALETTE</btn><sub size='s'><incl name='#greek'/></sub>" +
					"<btn>UCGREEKPALETTE</btn><sub size='s' inset='6'><incl name='#Greek'/></sub>" +
				"</sub>" + 
				"<btn>VARIANTPALETTE</btn><sub><incl name='#variants'/></sub>" +
				"<btn>INVISIBLECHARSPALETTE</btn><sub size='ws' cols='2'><incl name='#invisiblechars'/></sub><sep/>" +
				"<btn>TOOLBOX</btn><sub cols='3'><incl name='#toolbox'/></sub>" +
				"<btn>CHECKSYNTAX</btn>" +
				"<btn>HELP</btn>" +
				"</tb>");

        // Splits the palettes into two row elements. Only parseNewToolbar understands row and tab;
        // parseToolbar treats them as unknown tags and throws. Each row start creates a new
        // toolbar through createConfigToolbar, and each row end clears the current toolbar and
        // button.
        dictionary.put("#mathflow_standard_tworow",
				"<tb>" +
				"<row>" +
				"<btn>LAYOUTPALETTE</btn><sub cols='3'><incl name='#layout'/></sub>" + 
				"<btn cue=" + quoteValue(accentCue) + ">ACCENTPALETTE</btn><sub>" +
					"<btn>ACCENTPALETTE</btn><sub size='s' cols='6'><incl name='#accents'/></sub>" +
					"<btn>COMMONCOMBININGPALETTE</btn><sub  size='s' cols='4'><incl name='#combiningCommon'/></sub>" +
					"<btn>OTHERCOMBININGPALETTE</btn><sub  size='s' cols='7'><incl name='#combiningOther'/></sub>" +
				"</sub>" +
				"<btn>FENCEPALETTE</btn><sub><incl name='#fences'/></sub>" +
				"<btn>TRIGPALETTE</btn><sub size='w' cols='3'><incl name='#trig'/></sub>" +
				"<btn>CALCPALETTE</btn><sub cols='3'><incl name='#calculus'/></sub>" +
				"<btn>MATRIXPALETTE</btn><sub><incl name='#matrix'/></sub><sep/>" +
				"<btn>ARROWPALETTE</btn><sub size='s' cols='5'>" +
					"<btn>rarr</btn><btn>larr</btn><btn>rArr</btn><btn>lArr</btn><btn>uarr</btn>" +
					"<btn>darr</btn><btn>harr</btn><btn>hArr</btn><btn>varr</btn><btn>searr</btn>" +
					"<btn>swarr</btn><btn>nwarr</btn><btn>nearr</btn><btn>rarrhk</btn><btn>larrhk</btn>" +
					"<btn>map</btn><btn>rharu</btn><btn>lharu</btn><btn>harrw</btn><btn>zigrarr</btn>" +
					"<btn>nlArr</btn><btn>nhArr</btn><btn>nrArr</btn><btn>uArr</btn><btn>dArr</btn>" +
					"<btn>vArr</btn><btn>hellip</btn><btn>vellip</btn><btn>ctdot</btn><btn>dtdot</btn>" +
				"</sub>" +
				"<btn>OPERATORPALETTE</btn><sub size='s' cols='6'>" +
					"<btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn><btn>deg</btn><btn>sdot</btn><btn>plusmn</btn>" +
					"<btn>oplus</btn><btn>otimes</btn><btn>par</btn><btn>npar</btn><btn>compfn</btn><btn>perp</btn>" +
					"<btn>prop</btn><btn>nmid</btn><btn>wreath</btn><btn>fork</btn><btn>mumap</btn><btn>plusdo</btn>" +
					"<btn>flat</btn><btn>natur</btn><btn>sharp</btn><btn>utrif</btn><btn>utri</btn><btn>rtrif</btn>" +
					"<btn>rtri</btn><btn>dtrif</btn><btn>dtri</btn><btn>ltrif</btn><btn>ltri</btn><btn>squ</btn>" +
					"<btn>squf</btn><btn>plusb</btn><btn>minusb</btn><btn>timesb</btn><btn>sdotb</btn>" +
					"<btn>ominus</btn><btn>osol</btn><btn>odot</btn><btn>bull</btn>" +
				"</sub>" +
				"<btn>RELATIONPALETTE</btn><sub size='s' cols='6'>" +
					"<btn>lt</btn><btn>gt</btn><btn>le</btn><btn>ge</btn><btn>nlt</btn><btn>ngt</btn>" +
					"<btn>nle</btn><btn>nge</btn><btn>lne</btn><btn>gne</btn><btn>equals</btn><btn>equiv</btn>" +
					"<btn>cong</btn><btn>ap</btn><btn>sim</btn><btn>neq</btn><btn>nequiv</btn><btn>ncong</btn>" +
					"<btn>nap</btn><btn>nsim</btn><btn>nlE</btn><btn>ngE</btn><btn>ltdot</btn><btn>gtdot</btn>" +
					"<btn>Lt</btn><btn>Gt</btn><btn>Ll</btn><btn>Gg</btn><btn>pr</btn><btn>sc</btn>" +
					"<btn>npr</btn><btn>nsc</btn><btn>npre</btn><btn>nsce</btn><btn>prE</btn><btn>sccue</btn>" +
					"<btn>simeq</btn><btn>nsimeq</btn><btn>simne</btn><btn>asymp</btn><btn>NotCupCap</btn><btn>cire</btn>" +
					"<btn>wedgeq</btn><btn>veeeq</btn><btn>trie</btn><btn>nrtrie</btn><btn>equest</btn><btn>ltrie</btn>" +
					"<btn>rtrie</btn><btn>ltimes</btn><btn>rtimes</btn><btn>nltri</btn><btn>nrtri</btn><btn>nltrie</btn>" +
				"</sub>" +
				"<btn>SETTHEORYPALETTE</btn><sub size='s'><incl name='#settheory'/></sub>" +
				"<btn>LOGICPALETTE</btn><sub size='s' cols='3'>" +
					"<incl name='#logic'/><incl name='#dashes'/>" +
					"<btn>there4</btn><btn>becaus</btn>" +
				"</sub>" +
				"<btn cue=" + quoteValue(greekCue) + ">LCGREEKPALETTE</btn><sub>" +
					"<btn>LCGREEKPALETTE</btn><sub size='s'><incl name='#greek'/></sub>" +
					"<btn>UCGREEKPALETTE</btn><sub size='s' inset='6'><incl name='#Greek'/></sub>" +
				"</sub>" + 
				"<btn>VARIANTPALETTE</btn><sub><incl name='#variants'/></sub>" +
				"<btn>INVISIBLECHARSPALETTE</btn><sub size='ws' cols='2'><incl name='#invisiblechars'/></sub>" +
				"</row>" +
				"<row>" +
				"<btn>DOTPALETTE</btn><sub><incl name='#dots'/></sub>" +
				"<btn>VARIANTPALETTE</btn><sub><incl name='#variants'/></sub>" +
				"<btn>EXARRPALETTE</btn><sub><incl name='#exarr'/></sub>" +
				"<btn>EQUIVPALETTE</btn><sub cols='5'><incl name='#equiv'/></sub>" +
				"<btn>EXRELPALETTE</btn><sub><incl name='#exrel'/></sub>" +
				"<btn>EXOPPALETTE</btn><sub cols='3'><incl name='#exop'/></sub>" +
				"<btn>TRIANGLEPALETTE</btn><sub><incl name='#triangles'/></sub>" +
				"<btn>BOXPALETTE</btn><sub><incl name='#boxes'/></sub>" +
				"<btn>DASHPALETTE</btn><sub><incl name='#dashes'/></sub>" +
				"</row>" +
				"</tb>");

        // A tabbed toolbar. Each translated tab name is passed to createConfigToolbar, and every
        // button's content begins with a math element, so the parser stores that content as both
        // display and insert MathML. The last two tabs hold no buttons, so their toolbars are
        // created empty.
        dictionary.put("#mathflow_standard_tab",
				"<tb>" +
				"<tab name=" + quoteValue(Messages.getString("Algebra")) + ">" +
					"<btn type='mathml'><math><msqrt><mrow><msup><mi>a</mi><mn>2</mn></msup><mo>+</mo><msup><mi>b</mi><mn>2</mn></msup></mrow></msqrt></math></btn>" +
					"<btn type='mathml'><math><munder><mi>lim</mi><mrow><mi>x</mi><mo>&rarr;</mo><mi>&infin;</mi></mrow></munder></math></btn>" +
					"<btn type='mathml'><math><msqrt><mrow><msup><mi>b</mi><mn>2</mn></msup><mo>&minus;</mo><mrow><mn>4</mn><mo>&InvisibleTimes;</mo><mi>a</mi><mo>&InvisibleTimes;</mo><mi>c</mi></mrow></mrow></msqrt></math></btn>" +
					"<btn type='mathml'><math><mfrac><mrow><mrow><mo>&minus;</mo><mi>b</mi></mrow><mo>&plusmn;</mo><msqrt><mrow><msup><mi>b</mi><mn>2</mn></msup><mo>&minus;</mo><mrow><mn>4</mn><mo>&InvisibleTimes;</mo><mi>a</mi><mo>&InvisibleTimes;</mo><mi>c</mi></mrow></mrow></msqrt></mrow><mrow><mn>2</mn><mo>&InvisibleTimes;</mo><mi>a</mi></mrow></mfrac></math></btn>" +
					"<btn type='mathml'><math><mfrac><mrow><mi>n</mi><mo>!</mo></mrow><mrow><mi>r</mi><mo>!</mo><mrow><mo>(</mo><mrow><mi>n</mi><mo>&minus;</mo><mi>r</mi></mrow><mo>)</mo></mrow><mo>!</mo></mrow></mfrac></math></btn>" +
					"<btn type='mathml'><math><mfrac><mn>1</mn><mn>2</mn></mfrac></math></btn>" +
				"</tab>" +
				"<tab name=" + quoteValue(Messages.getString("Derivs")) + ">" +
					"<btn type='mathml'><math><mfrac><mrow><mo>&DifferentialD;</mo><mi>y</mi></mrow><mrow><mo>&DifferentialD;</mo><mi>x</mi></mrow></mfrac></math></btn>" +
					"<btn type='mathml'><math><mfrac><mrow><mo>&Delta;</mo><mi>y</mi></mrow><mrow><mo>&Delta;</mo><mi>x</mi></mrow></mfrac></math></btn>" +
					"<btn type='mathml'><math><mfrac><mrow><mo>&delta;</mo><mi>y</mi></mrow><mrow><mo>&delta;</mo><mi>x</mi></mrow></mfrac></math></btn>" +
					"<btn type='mathml'><math><mfrac><mrow><msup><mo>&part;</mo><mn>2</mn></msup><mi mathvariant='normal'>&Omega;</mi></mrow><mrow><mo>&part;</mo><msup><mi>u</mi><mn>2</mn></msup></mrow></mfrac></math></btn>" +
					"<btn type='mathml'><math><mfrac><mrow><msup><mo>&part;</mo><mn>2</mn></msup><mi mathvariant='normal'>&Omega;</mi></mrow><mrow><mo>&part;</mo><msup><mi>v</mi><mn>2</mn></msup></mrow></mfrac></math></btn>" +
					"<btn type='mathml'><math><mfrac><mrow><msup><mo>&part;</mo><mn>2</mn></msup><mi mathvariant='normal'>&Omega;</mi></mrow><mrow><mo>&part;</mo><mi>u</mi><mo>&part;</mo><mi>v</mi></mrow></mfrac></math></btn>" +
					"<btn type='mathml'><math><munder><mi>lim</mi><mrow><mrow><mo>&delta;</mo><mi>x</mi></mrow><mo>&rarr;</mo><mn>0</mn></mrow></munder></math></btn>" +
				"</tab>" +
				"<tab name=" + quoteValue(Messages.getString("Statistics")) + ">" +
					"<btn type='mathml'><math><mstyle displaystyle='true'><mrow><munderover><mo>&sum;</mo><mrow><mi>i</mi><mo>=</mo><mn>1</mn></mrow><mi>n</mi></munderover><msub><mi>X</mi><mi>i</mi></msub></mrow></mstyle></math></btn>" +
					"<btn type='mathml'><math><mstyle displaystyle='true'><mrow><munderover><mo>&sum;</mo><mrow><mi>i</mi><mo>=</mo><mn>1</mn></mrow><mi>n</mi></munderover><msubsup><mi>X</mi><mi>i</mi><mn>2</mn></msubsup></mrow></mstyle></math></btn>" +
					"<btn type='mathml'><math><mstyle displaystyle='true'><mrow><munderover><mo>&sum;</mo><mrow><mi>i</mi><mo>=</mo><mn>1</mn></mrow><mi>n</mi></munderover><mrow><msub><mi>X</mi><mi>i</mi></msub><mo>&InvisibleTimes;</mo><msub><mi>Y</mi><mi>i</mi></msub></mrow></mrow></mstyle></math></btn>" +
					"<btn type='mathml'><math><mfrac><mn>1</mn><mi>n</mi></mfrac></math></btn>" +
					"<btn type='mathml'><math><mstyle displaystyle='true'><mrow><munderover><mo>&sum;</mo><mrow><mi>i</mi><mo>=</mo><mn>1</mn></mrow><mi>n</mi></munderover><msup><mrow><mo>(</mo><mrow><msub><mi>X</mi><mi>i</mi></msub><mo>&minus;</mo><mover><mi>X</mi><mo>&macr;</mo></mover></mrow><mo>)</mo></mrow><mn>2</mn></msup></mrow></mstyle></math></btn>" +
					"<btn type='mathml'><math><mrow><msub><mrow><mi>X</mi></mrow><mrow><mn>1</mn></mrow></msub><mo>,</mo><mo>&mldr;</mo><mo>,</mo><msub><mrow><mi>X</mi></mrow><mrow><mi>n</mi></mrow></msub></mrow></math></btn>" +
					"<btn type='mathml'><math><mfrac><mrow><mi>x</mi><mo>&minus;</mo><mi>&mu;</mi></mrow><mi>&sigma;</mi></mfrac></math></btn>" +
				"</tab>" +
				"<tab name=" + quoteValue(Messages.getString("Matrices"))	+ ">" +
					"<btn type='mathml'><math><mrow><mo>(</mo><mrow><mtable><mtr><mtd><msub><mi>a</mi><mn>11</mn></msub></mtd><mtd><msub><mi>a</mi><mn>12</mn></msub></mtd></mtr><mtr><mtd><msub><mi>a</mi><mn>21</mn></msub></mtd><mtd><msub><mi>a</mi><mn>22</mn></msub></mtd></mtr></mtable></mrow><mo>)</mo></mrow></math></btn>" +
					"<btn type='mathml'><math><mrow><mo>(</mo><mrow><mtable><mtr><mtd><msub><mi>a</mi><mn>11</mn></msub></mtd><mtd><msub><mi>a</mi><mn>12</mn></msub></mtd><mtd><msub><mi>a</mi><mn>13</mn></msub></mtd></mtr><mtr><mtd><msub><mi>a</mi><mn>21</mn></msub></mtd><mtd><msub><mi>a</mi><mn>22</mn></msub></mtd><mtd><msub><mi>a</mi><mn>23</mn></msub></mtd></mtr><mtr><mtd><msub><mi>a</mi><mn>31</mn></msub></mtd><mtd><msub><mi>a</mi><mn>32</mn></msub></mtd><mtd><msub><mi>a</mi><mn>33</mn></msub></mtd></mtr></mtable></mrow><mo>)</mo></mrow></math></btn>" +
					"<btn type='mathml'><math><mrow><mo>(</mo><mrow><mtable><mtr><mtd><msub><mi>a</mi><mn>11</mn></msub></mtd><mtd><mo>&mldr;</mo></mtd><mtd><msub><mi>a</mi><mrow><mn>1</mn><mo>&InvisibleTimes;</mo><mi>n</mi></mrow></msub></mtd></mtr><mtr><mtd><mo>&vellip;</mo></mtd><mtd><mo>&dtdot;</mo></mtd><mtd><mo>&vellip;</mo></mtd></mtr><mtr><mtd><msub><mi>a</mi><mrow><mi>m</mi><mo>&InvisibleTimes;</mo><mn>1</mn></mrow></msub></mtd><mtd><mo>&ctdot;</mo></mtd><mtd><msub><mi>a</mi><mrow><mi>m</mi><mo>&InvisibleTimes;</mo><mi>n</mi></mrow></msub></mtd></mtr></mtable></mrow><mo>)</mo></mrow></math></btn>" +
					"<btn type='mathml'><math><mrow><mo>(</mo><mrow><mtable><mtr><mtd><mn>1</mn></mtd><mtd><mn>0</mn></mtd></mtr><mtr><mtd><mn>0</mn></mtd><mtd><mn>1</mn></mtd></mtr></mtable></mrow><mo>)</mo></mrow></math></btn>" +
					"<btn type='mathml'><math><mrow><mo>(</mo><mrow><mtable><mtr><mtd><msub><mi>a</mi><mn>1</mn></msub></mtd><mtd><template></template></mtd><mtd><mn>0</mn></mtd></mtr><mtr><mtd><template></template></mtd><mtd><mo>&dtdot;</mo></mtd><mtd><template></template></mtd></mtr><mtr><mtd><mn>0</mn></mtd><mtd><template></template></mtd><mtd><msub><mi>a</mi><mi>n</mi></msub></mtd></mtr></mtable></mrow><mo>)</mo></mrow></math></btn>" +
				"</tab>" +
				"<tab name=" + quoteValue(Messages.getString("Sets")) + ">" +
					"<btn type='mathml'><math><mstyle displaystyle='true'><mrow><munderover><mo>&cup;</mo><mrow><mi>i</mi><mo>=</mo><mn>1</mn></mrow><mi>n</mi></munderover><msub><mi>X</mi><mi>i</mi></msub></mrow></mstyle></math></btn>" +
					"<btn type='mathml'><math><mstyle displaystyle='true'><mrow><munderover><mo>&cap;</mo><mrow><mi>i</mi><mo>=</mo><mn>1</mn></mrow><mi>n</mi></munderover><msub><mi>X</mi><mi>i</mi></msub></mrow></mstyle></math></btn>" +
				"</tab>" +
				"<tab name=" + quoteValue(Messages.getString("Trig")) + ">" +
					"<btn type='mathml'><math><mrow><msup><mo>cos</mo><mn>-1</mn></msup><mi>&theta;</mi></mrow></math></btn>" +
					"<btn type='mathml'><math><mrow><msup><mo>sin</mo><mn>-1</mn></msup><mi>&theta;</mi></mrow></math></btn>" +
					"<btn type='mathml'><math><mrow><mi>arcsin</mi><mo>&ApplyFunction;</mo><mi>&theta;</mi></mrow></math></btn>" +
					"<btn type='mathml'><math><msup><mi>e</mi><mrow><mi>&ImaginaryI;</mi><mo>&InvisibleTimes;</mo><mi>&theta;</mi></mrow></msup></math></btn>" +
					"<btn type='mathml'><math><mfrac><mi>Opposite</mi><mi>Hypotenuse</mi></mfrac></math></btn>" +
					"<btn type='mathml'><math><mrow><mo>(</mo><mrow><mfrac><mi>&pi;</mi><mn>2</mn></mfrac><mo>&minus;</mo><mi>&theta;</mi></mrow><mo>)</mo></mrow></math></btn>" +
				"</tab>" +
				"<tab name=" + quoteValue(Messages.getString("Geometry")) + ">" +
					"<btn type='mathml'><math><mover accent='true'><mrow><mi>A</mi><mi>B</mi></mrow><mo>&rarr;</mo></mover></math></btn>" +
					"<btn type='mathml'><math><mover accent='true'><mrow><mi>A</mi><mi>B</mi></mrow><mo>&harr;</mo></mover></math></btn>" +
					"<btn type='mathml'><math><mover accent='true'><mrow><mi>A</mi><mi>B</mi><mi>C</mi></mrow><mo stretchy='true'>&#x2322;</mo></mover></math></btn>" +
					"<btn type='mathml'><math><mrow><mo>&xutri;</mo><mrow><mi>A</mi><mi>B</mi><mi>C</mi></mrow></mrow></math></btn>" +
				"</tab>" +
				"<tab name=" + quoteValue(Messages.getString("Tab 8"))	+ ">" +
				"</tab>" +
				"<tab name=" + quoteValue(Messages.getString("Tab 9")) + ">" +
				"</tab>" + 
				"</tb>");

        // Some simple source view toolbar configurations
        dictionary.put("#sourceview_basic", 
        		"<tb>" +
				"<btn>CUT</btn><btn>COPY</btn><btn>PASTE</btn><btn>UNDO</btn><btn>REDO</btn><btn>FORMAT</btn>" +
				"<btn cue=" + quoteValue(Messages.getString("Validate")) + ">CHECKSYNTAX</btn>" +
				"<btn>HELP</btn>" +

        		"</tb>");
        
        //and pieces
        dictionary.put("#standard",
                "<btn>LAYOUTPALETTE</btn><sub cols='3'><incl name='#layout'/></sub>" +
                 "<btn>ACCENTPALETTE</btn><sub cols='6'><incl name='#accents'/></sub>" +
                 "<btn>FENCEPALETTE</btn><sub><incl name='#fences'/></sub>" +
                 "<btn>TRIGPALETTE</btn><sub size='w' cols='3'><incl name='#trig'/></sub>" +
                 "<btn>CALCPALETTE</btn><sub cols='3'><incl name='#calculus'/></sub>" +
                 "<btn>MATRIXPALETTE</btn><sub><incl name='#matrix'/></sub><sep/>" +
                 "<btn>ARROWPALETTE</btn><sub size='s' cols='3'><incl name='#arrows'/></sub>" +
                 "<btn>OPERATORPALETTE</btn><sub size='s'><incl name='#operators'/></sub>" +
                 "<btn>RELATIONPALETTE</btn><sub size='s'><incl name='#relations'/></sub>" +
                 "<btn>SETTHEORYPALETTE</btn><sub size='s'><incl name='#settheory'/></sub>" +
                 "<btn>LOGICPALETTE</btn><sub size='s' cols='3'><incl name='#logic'/></sub>" +
                 "<btn>LCGREEKPALETTE</btn><sub size='s'><incl name='#greek'/></sub>" +
                 "<btn>UCGREEKPALETTE</btn><sub size='s' inset='6'><incl name='#Greek'/></sub>" + 
                 "<btn>INVISIBLECHARSPALETTE</btn><sub size='ws' cols='2'><incl name='#invisiblechars'/></sub>"
                 );
        // Entries without a tb wrapper are pieces: incl can splice them in, and
        // getToolbarDefinition adds the tb element for this key and the other keys it lists. This
        // entry adds a separator, the toolbox palette and two plain buttons after the palettes.
        dictionary.put("#standard_onerow",
                "<btn>LAYOUTPALETTE</btn><sub cols='3'><incl name='#layout'/></sub>" +
                 "<btn>ACCENTPALETTE</btn><sub cols='5'><incl name='#accents'/></sub>" +
                 "<btn>FENCEPALETTE</btn><sub><incl name='#fences'/></sub>" +
                 "<btn>TRIGPALETTE</btn><sub size='w' cols='3'><incl name='#trig'/></sub>" +
                 "<btn>CALCPALETTE</btn><sub cols='3'><incl name='#calculus'/></sub>" +
                 "<btn>MATRIXPALETTE</btn><sub><incl name='#matrix'/></sub><sep/>" +
                 "<btn>ARROWPALETTE</btn><sub size='s' cols='3'><incl name='#arrows'/></sub>" +
                 "<btn>OPERATORPALETTE</btn><sub size='s'><incl name='#operators'/></sub>" +
                 "<btn>RELATIONPALETTE</btn><sub size='s'><incl name='#relations'/></sub>" +
                 "<btn>SETTHEORYPALETTE</btn><sub size='s'><incl name='#settheory'/></sub>" +
                 "<btn>LOGICPALETTE</btn><sub size='s' cols='3'><incl name='#logic'/></sub>" +
                 "<btn>LCGREEKPALETTE</btn><sub size='s'><incl name='#greek'/></sub>" +
                 "<btn>UCGREEKPALETTE</btn><sub size='s' inset='6'><incl name='#Greek'/></sub>" + 
                 "<btn>INVISIBLECHARSPALETTE</btn><sub size='ws' cols='2'><incl name='#invisiblechars'/></sub><sep/>"	+ 
                 "<btn>TOOLBOX</btn><sub cols='3'><incl name='#toolbox'/></sub>" +
                 "<btn>CHECKSYNTAX</btn>" +
                 "<btn>HELP</btn>"
                 );        
        // The same as the entry above minus its final plain button. getToolbarDefinition does not
        // list this key, so it is returned without a tb wrapper.
        dictionary.put("#standard_nohelp_onerow",
                "<btn>LAYOUTPALETTE</btn><sub cols='3'><incl name='#layout'/></sub>" +
                 "<btn>ACCENTPALETTE</btn><sub cols='5'><incl name='#accents'/></sub>" +
                 "<btn>FENCEPALETTE</btn><sub><incl name='#fences'/></sub>" +
                 "<btn>TRIGPALETTE</btn><sub size='w' cols='3'><incl name='#trig'/></sub>" +
                 "<btn>CALCPALETTE</btn><sub cols='3'><incl name='#calculus'/></sub>" +
                 "<btn>MATRIXPALETTE</btn><sub><incl name='#matrix'/></sub><sep/>" +
                 "<btn>ARROWPALETTE</btn><sub size='s' cols='3'><incl name='#arrows'/></sub>" +
                 "<btn>OPERATORPALETTE</btn><sub size='s'><incl name='#operators'/></sub>" +
                 "<btn>RELATIONPALETTE</btn><sub size='s'><incl name='#relations'/></sub>" +
                 "<btn>SETTHEORYPALETTE</btn><sub size='s'><incl name='#settheory'/></sub>" +
                 "<btn>LOGICPALETTE</btn><sub size='s' cols='3'><incl name='#logic'/></sub>" +
                 "<btn>LCGREEKPALETTE</btn><sub size='s'><incl name='#greek'/></sub>" +
                 "<btn>UCGREEKPALETTE</btn><sub size='s' inset='6'><incl name='#Greek'/></sub>" + 
                 "<btn>INVISIBLECHARSPALETTE</btn><sub size='ws' cols='2'><incl name='#invisiblechars'/></sub><sep/>"	+ 
                 "<btn>TOOLBOX</btn><sub cols='3'><incl name='#toolbox'/></sub>" +
                 "<btn>CHECKSYNTAX</btn>" 
                 );        
        // Five plain buttons, a separator, and three palettes filled from smaller piece entries.
        // Wrapped in tb with the default size, computeToolbarWidth counts 8 top-level buttons: 8 ×
        // 40 + 4 + 2 = 326.
        dictionary.put("#basic",
                "<btn>FRAC</btn><btn>SQRT</btn><btn>SUB</btn><btn>SUP</btn><btn>SUBSUP</btn><sep/>" +
                 "<btn>SYMBOLPALETTE</btn><sub size='s'><incl name='#mixedsym'/></sub>" +
                 "<btn>RELATIONPALETTE</btn><sub cols='2' size='s'><incl name='#basicrelns'/></sub>" +
                 "<btn>OPERATORPALETTE</btn><sub cols='3' size='s'><incl name='#basicops'/></sub>"
                 );
        // Extends the entry above with a separator, a small-button toolbox palette and one plain
        // button.
        dictionary.put("#basic_onerow",
                "<btn>FRAC</btn><btn>SQRT</btn><btn>SUB</btn><btn>SUP</btn><btn>SUBSUP</btn><sep/>" +
                 "<btn>SYMBOLPALETTE</btn><sub size='s'><incl name='#mixedsym'/></sub>" +
                 "<btn>RELATIONPALETTE</btn><sub cols='2' size='s'><incl name='#basicrelns'/></sub>" +
                 "<btn>OPERATORPALETTE</btn><sub cols='3' size='s'><incl name='#basicops'/></sub>" +
                 "<sep/><btn>TOOLBOX</btn><sub cols='3' size='s'><incl name='#toolbox'/></sub>" +
                 "<btn>HELP</btn>"
                 );
        // This entry ends with a separator, so computeToolbarWidth counts 4 extra pixels for it at
        // the right edge.
        dictionary.put("#extrasymbols",
                "<btn>LAYOUTPALETTE</btn><sub cols='3'><incl name='#layout'/></sub>" +
                "<btn>ACCENTPALETTE</btn><sub cols='6'><incl name='#accents'/></sub>" +
                "<btn>FENCEPALETTE</btn><sub><incl name='#fences'/></sub><sep/>" +
                "<btn>DOTPALETTE</btn><sub><incl name='#dots'/></sub>" +
                "<btn>VARIANTPALETTE</btn><sub><incl name='#variants'/></sub>" +
                "<btn>EXARRPALETTE</btn><sub><incl name='#exarr'/></sub>" +
                "<btn>EQUIVPALETTE</btn><sub cols='5'><incl name='#equiv'/></sub>" +
                "<btn>EXRELPALETTE</btn><sub><incl name='#exrel'/></sub>" +
                "<btn>EXOPPALETTE</btn><sub cols='3'><incl name='#exop'/></sub>" +
                "<btn>TRIANGLEPALETTE</btn><sub><incl name='#triangles'/></sub>" +
                "<btn>BOXPALETTE</btn><sub><incl name='#boxes'/></sub>" +
                "<btn>DASHPALETTE</btn><sub><incl name='#dashes'/></sub><sep/>" 
                );
        // The same palettes as the entry above plus the toolbox palette and two plain buttons; its
        // accent palette has five columns instead of six.
        dictionary.put("#extrasymbols_onerow",
                "<btn>LAYOUTPALETTE</btn><sub cols='3'><incl name='#layout'/></sub>" +
                "<btn>ACCENTPALETTE</btn><sub cols='5'><incl name='#accents'/></sub>" +
                "<btn>FENCEPALETTE</btn><sub><incl name='#fences'/></sub><sep/>" +
                "<btn>DOTPALETTE</btn><sub><incl name='#dots'/></sub>" +
                "<btn>VARIANTPALETTE</btn><sub><incl name='#variants'/></sub>" +
                "<btn>EXARRPALETTE</btn><sub><incl name='#exarr'/></sub>" +
                "<btn>EQUIVPALETTE</btn><sub cols='5'><incl name='#equiv'/></sub>" +
                "<btn>EXRELPALETTE</btn><sub><incl name='#exrel'/></sub>" +
                "<btn>EXOPPALETTE</btn><sub cols='3'><incl name='#exop'/></sub>" +
                "<btn>TRIANGLEPALETTE</btn><sub><incl name='#triangles'/></sub>" +
                "<btn>BOXPALETTE</btn><sub><incl name='#boxes'/></sub>" +
                "<btn>DASHPALETTE</btn><sub><incl name='#dashes'/></sub><sep/>" +
                "<btn>TOOLBOX</btn><sub cols='3'><incl name='#toolbox'/></sub>" +
                "<btn>CHECKSYNTAX</btn><btn>HELP</btn>"
                );
        // getToolbarDefinition wraps this entry in a tb with size='s'. parseSub therefore gives
        // the top level small buttons, and computeToolbarWidth counts 11 buttons at 28 pixels: 308
        // + 4 for the separator + 2 = 314.
        dictionary.put("#websafe",  
                "<btn>FRAC</btn><btn>SQRT</btn><btn>ROOT</btn><btn>SUB</btn><btn>SUP</btn><btn>SUM</btn><btn>PROD</btn><btn>DEFINT</btn><btn>MATRIX2X2</btn><btn>PARENS</btn><sep/>" +
                 "<btn>LCGREEKPALETTE</btn>");
        // Uses the same small wrapper and adds an editing group between separators, so the width
        // estimate is 18 × 28 + 2 × 4 + 2 = 514.
        dictionary.put("#websafe_onerow",
                "<btn>FRAC</btn><btn>SQRT</btn><btn>ROOT</btn><btn>SUB</btn><btn>SUP</btn><btn>SUM</btn><btn>PROD</btn><btn>DEFINT</btn><btn>MATRIX2X2</btn><btn>PARENS</btn><sep/>" +
                 "<btn>CUT</btn><btn>COPY</btn><btn>PASTE</btn><btn>UNDO</btn><btn>BIGGER</btn><btn>SMALLER</btn><sep/>" +
                 "<btn>LCGREEKPALETTE</btn><btn>HELP</btn>"
                 );
        // Included both by the second row of the two-row toolbar and by the extra-symbol pieces;
        // expansion replaces each incl tag with these buttons before parsing.
        dictionary.put("#dots",
                "<btn>hellip</btn><btn>vellip</btn><btn>ctdot</btn><btn>dtdot</btn><btn>bull</btn><btn>there4</btn><btn>becaus</btn><btn>sdot</btn>"
                );
        // Included by the full toolbars and by the extra-symbol pieces, so a change here shows up
        // in all of them.
        dictionary.put("#variants",
                "<btn>imath</btn><btn>jmath</btn><btn>epsiv</btn><btn>sigmav</btn><btn>thetav</btn><btn>phi</btn><btn>piv</btn><btn>Gammad</btn><btn>kappav</btn><btn>rhov</btn><btn>plankv</btn>" +
                 "<btn>image</btn><btn>real</btn><btn>ell</btn><btn>weierp</btn><btn>aleph</btn>"
                 );
        dictionary.put("#exarr",
                "<btn>harrw</btn><btn>zigrarr</btn><btn>nlArr</btn><btn>nhArr</btn><btn>nrArr</btn><btn>uArr</btn><btn>dArr</btn><btn>vArr</btn>"
                );
        dictionary.put("#equiv",
                "<btn>simeq</btn><btn>nsimeq</btn><btn>simne</btn><btn>asymp</btn><btn>NotCupCap</btn><btn>cire</btn><btn>wedgeq</btn><btn>veeeq</btn><btn>trie</btn><btn>equest</btn>"
                );
        dictionary.put("#exrel",
                "<btn>nlE</btn><btn>ngE</btn><btn>ltdot</btn><btn>gtdot</btn><btn>Lt</btn><btn>Gt</btn><btn>Ll</btn><btn>Gg</btn><btn>pr</btn><btn>sc</btn>" +
                 "<btn>npr</btn><btn>nsc</btn><btn>npre</btn><btn>nsce</btn><btn>pre</btn><btn>sce</btn>"
                 );
        dictionary.put("#exop",
                "<btn>prop</btn><btn>nmid</btn><btn>wreath</btn><btn>fork</btn><btn>mumap</btn><btn>plusdo</btn><btn>flat</btn><btn>natur</btn><btn>sharp</btn>"
                );
        dictionary.put("#triangles",
                "<btn>ltrie</btn><btn>rtrie</btn><btn>ltimes</btn><btn>rtimes</btn><btn>nltri</btn><btn>nrtri</btn><btn>nltrie</btn><btn>nrtrie</btn><btn>utrif</btn>" +
                 "<btn>utri</btn><btn>rtrif</btn><btn>rtri</btn><btn>dtrif</btn><btn>dtri</btn><btn>ltrif</btn><btn>ltri</btn>"
                 );
        dictionary.put("#boxes",
                "<btn>squ</btn><btn>squf</btn><btn>plusb</btn><btn>minusb</btn><btn>timesb</btn><btn>sdotb</btn><btn>oplus</btn><btn>ominus</btn><btn>otimes</btn><btn>osol</btn><btn>odot</btn><btn>bull</btn>"
                );

        // Included by the logic palettes after the logic entry, and also as a dash palette of its
        // own, so an edit here changes both places.
        dictionary.put("#dashes",
                "<btn>vdash</btn><btn>dashv</btn><btn>top</btn><btn>bottom</btn><btn>nvdash</btn><btn>lthree</btn><btn>rthree</btn><btn>vDash</btn><btn>Vdash</btn>" +
                 "<btn>nvDash</btn><btn>nVdash</btn><btn>nVDash</btn><btn>ulcorn</btn><btn>urcorn</btn><btn>dlcorn</btn><btn>drcorn</btn>"
                 );
        // One button carries a translated cue with a numeric label, and another sets type='mi'.
        // parseBtn applies these through setCue and setType when the start tag closes; the label
        // is set later, at the btn end tag.
        dictionary.put("#greek", 
                "<btn>alpha</btn><btn>beta</btn><btn>gamma</btn><btn>delta</btn><btn>epsi</btn><btn>zeta</btn><btn>eta</btn>" +
                "<btn>theta</btn><btn>iota</btn><btn>kappa</btn><btn>lambda</btn><btn>mu</btn><btn>nu</btn><btn>xi</btn><btn cue=" + quoteValue(Messages.getString("greek small letter omicron")) + ">#x03bf</btn><btn>pi</btn>" +
				"<btn>rho</btn><btn type='mi'>sigma</btn><btn>tau</btn><btn>upsilon</btn>" +
				"<btn>phiv</btn><btn>chi</btn><btn>psi</btn><btn>omega</btn>"
				);
        
        // Included under a sub with inset='6', and parseBtn passes that inset to setInset on each
        // of these buttons.
        dictionary.put("#Greek",
                "<btn>Gamma</btn><btn>Delta</btn><btn>Theta</btn><btn>Lambda</btn><btn>Xi</btn><btn>Pi</btn><btn>amalg</btn>" +
                 "<btn>Sigma</btn><btn>Upsilon</btn><btn>Phi</btn><btn>Psi</btn><btn>Omega</btn>"
                 );
        // Used by the arrow palette of the piece entries; the full toolbars list their arrow
        // buttons inline instead.
        dictionary.put("#arrows",
                "<btn>rarr</btn><btn>larr</btn><btn>rArr</btn><btn>lArr</btn><btn>uarr</btn><btn>darr</btn><btn>harr</btn><btn>hArr</btn>" +
                 "<btn>varr</btn><btn>searr</btn><btn>swarr</btn><btn>nwarr</btn><btn>nearr</btn><btn>rarrhk</btn><btn>larrhk</btn><btn>map</btn>" +
                 "<btn>rharu</btn><btn>lharu</btn>"
                 );
        // Contents of the symbol palette in the basic pieces.
        dictionary.put("#mixedsym",
                "<btn>alpha</btn><btn>gamma</btn><btn>epsi</btn>" +
                 "<btn>pi</btn><btn>phi</btn><btn>theta</btn>" +
                 "<btn>emptyset</btn><btn>infin</btn>"
                 );
        dictionary.put("#operators",
                "<btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn>" +
                 "<btn>sdot</btn><btn>plusmn</btn><btn>oplus</btn><btn>otimes</btn><btn>par</btn><btn>npar</btn><btn>compfn</btn><btn>perp</btn>"
                 );
        // Included under cols='3'. That value reaches setNumberColumns on the operator palette
        // button when its first child is added.
        dictionary.put("#basicops", 
                "<btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn>" +
                "<btn>plusmn</btn><btn>compfn</btn>"
                );
        dictionary.put("#relations",
                "<btn>lt</btn><btn>gt</btn><btn>le</btn><btn>ge</btn><btn>nlt</btn><btn>ngt</btn><btn>nle</btn><btn>nge</btn><btn>lne</btn>" +
                 "<btn>gne</btn><btn>equals</btn><btn>equiv</btn><btn>cong</btn><btn>ap</btn><btn>sim</btn><btn>ne</btn><btn>nequiv</btn>" +
                 "<btn>ncong</btn><btn>nap</btn><btn>nsim</btn>"
                 );
        // Included under cols='2' in the basic pieces' relation palette.
        dictionary.put("#basicrelns", 
                "<btn>lt</btn><btn>gt</btn><btn>le</btn>" +
                "<btn>ge</btn><btn>nlt</btn><btn>ngt</btn>"
                );
        dictionary.put("#mixedops",
                "<btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn><btn>lt</btn><btn>gt</btn>" +
                 "<btn>leq</btn><btn>geq</btn><btn>cup</btn><btn>cap</btn><btn>in</btn><btn>subset</btn>" +
                 "<btn>compfn</btn><btn>plusmn</btn><btn>perp</btn><btn>ABSBARS</btn>"
                 );
        // Contents of the set-theory palette, which every full toolbar and every standard piece
        // includes.
        dictionary.put("#settheory",
                "<btn>cup</btn><btn>cap</btn><btn>sub</btn><btn>sube</btn><btn>nsub</btn><btn>nsube</btn><btn>isin</btn><btn>notin</btn>" +
                 "<btn>nsupe</btn><btn>nsup</btn><btn>setmn</btn><btn>ssetmn</btn><btn>empty</btn><btn>Zopf</btn><btn>Ropf</btn><btn>Copf</btn>"
                 );
        dictionary.put("#logic",
                "<btn>forall</btn><btn>exist</btn><btn>nexists</btn><btn>not</btn><btn>or</btn><btn>and</btn>"
                );
        // Contents of the toolbox palette. These are plain command labels, and determineCommandID
        // resolves each of them at its btn end tag.
        dictionary.put("#toolbox", 
                "<btn>CUT</btn><btn>COPY</btn><btn>PASTE</btn><btn>UNDO</btn>" +
                "<btn>BIGGER</btn><btn>SMALLER</btn><btn>BOLD</btn><btn>ITALIC</btn>"
                );
        // The fence palette contents, included with default size and columns.
        dictionary.put("#fences",
                "<btn>PARENS</btn><btn>BRACKETS</btn><btn>BRACES</btn>" +
                 "<btn>ANGLES</btn><btn>ABSBARS</btn><btn>CEILS</btn><btn>FLOORS</btn><btn>NORMBARS</btn>"
                 );
        dictionary.put("#accents", 
                "<btn>BAR</btn><btn>CUB</btn><btn>RAY</btn>" +
                "<btn>VEC</btn><btn>LINE</btn><btn>PRIME</btn>" +
				"<btn>UBAR</btn><btn>CLB</btn><btn>DOT</btn><btn>DDOT</btn><btn>TILDE</btn><btn>HAT</btn>"
				);
        // Three buttons have translated cues; each quoteValue result becomes the cue attribute
        // that parseBtn stores with setCue.
        dictionary.put("#trig",
                "<btn>SIN</btn><btn>COS</btn><btn>TAN</btn>" +
                 "<btn>SEC</btn><btn>CSC</btn><btn>COT</btn><btn>ARCSIN</btn>" +
                 "<btn>ARCCOS</btn><btn>ARCTAN</btn><btn cue=" + quoteValue(Messages.getString("Angle")) + ">ang</btn><btn cue=" + quoteValue(Messages.getString("Measured angle")) + ">angmsd</btn><btn cue=" + quoteValue(Messages.getString("Spherical angle")) + ">angsph</btn>"
                );
        dictionary.put("#matrix",
                "<btn>MATRIX1X2</btn><btn>MATRIX2X1</btn><btn>MATRIX2X2</btn><btn>MATRIX3X3</btn>"
                );
        // The later buttons pair a translated cue with an entity-style label; the cue and the
        // label reach the button separately.
        dictionary.put("#calculus",
                "<btn>LIMIT</btn><btn>DDX</btn><btn>DELDELX</btn><btn>INDEFINT</btn><btn>DEFINT</btn><btn>SUM</btn><btn>LOWSUM</btn>" +
				"<btn>PROD</btn><btn>LOWPROD</btn><btn>DIV</btn><btn>GRAD</btn><btn>CURL</btn>" +
				"<btn cue=" + quoteValue(Messages.getString("Contour integral")) + ">conint</btn>" +
				"<btn cue=" + quoteValue(Messages.getString("Double integral")) + ">Int</btn><btn cue=" + quoteValue(Messages.getString("Triple integral")) + ">tint</btn>" +
				"<btn cue=" + quoteValue(Messages.getString("Differential")) + ">DifferentialD</btn>" +
				"<btn cue=" + quoteValue(Messages.getString("Partial differential")) + ">part</btn><btn cue=" + quoteValue(Messages.getString("Infinity")) + ">infin</btn>"
				);
        dictionary.put("#intcalc",
                "<btn>INDEFINT</btn><btn>DEFINT</btn><btn>SUM</btn><btn>LOWSUM</btn><btn>PROD</btn><btn>LOWPROD</btn>"
                ); 
        dictionary.put("#diffcalc",
                "<btn>DDX</btn><btn>DELDELX</btn><btn>LIMIT</btn><btn>PRIME</btn><btn>DOT</btn><btn>DDOT</btn>"
                ); 
        dictionary.put("#veccalc",
                "<btn>VEC</btn><btn>times</btn><btn>sdot</btn><btn>DIV</btn><btn>GRAD</btn><btn>CURL</btn>"
                );
        // The long-division buttons show one MathML fragment and insert another. The content
        // before insertas becomes the display MathML, and the content inside insertas replaces the
        // insert MathML that was first copied from the display. The third button has no insertas,
        // so it inserts exactly what it shows.
        dictionary.put("#layout",
                "<btn>SUB</btn><btn>SUP</btn><btn>SUBSUP</btn><btn>PRESUB</btn><btn>PRESUP</btn><btn>PRESUBSUP</btn><btn>UNDER</btn><btn>OVER</btn><btn>UNDEROVER</btn><btn>FRAC</btn><btn>SQRT</btn><btn>ROOT</btn>" +
				"<btn cue=" + quoteValue(Messages.getString("Long division 1")) + "><math><mi>&template;</mi><menclose notation='longdiv'><mi>&template;</mi></menclose></math>" +
					"<insertas><math><template/><menclose notation='longdiv'><template/></menclose></math></insertas></btn>" +
				"<btn cue=" + quoteValue(Messages.getString("Long division 2")) + "><math><mrow><mi>&template;</mi><mtable groupalign='{right}' align='baseline 2' rowspacing='0.0ex'>" +
					"<mtr><mtd><maligngroup/><mrow><mi>&shorttemplate;</mi></mrow><malignmark/></mtd></mtr><mtr><mtd><maligngroup/><menclose notation='longdiv'><mrow><mi>&template;</mi></mrow><malignmark/></menclose></mtd></mtr>" +
				"</mtable></mrow></math>" +
					"<insertas><math><mrow><template/><mtable groupalign='{right}' align='baseline 2' rowspacing='0.0ex'><mtr><mtd><maligngroup/><mrow><template/></mrow><malignmark/></mtd></mtr>" +
						"<mtr><mtd><maligngroup/><menclose notation='longdiv'><mrow><template/></mrow><malignmark/></menclose></mtd></mtr>" +
					"</mtable></mrow></math></insertas></btn>" +
				"<btn cue=" + quoteValue(Messages.getString("Long division 3")) + "><math><mrow><mn>123</mn><mtable columnalign='right' align='baseline 2' rowspacing='0.0ex'>" +
					"<mtr><mtd><mrow><mn>123</mn></mrow></mtd></mtr><mtr><mtd><menclose notation='longdiv'><mrow><mn>12345</mn></mrow></menclose></mtd></mtr>" +
					"<mtr><mtd><munder><mrow><mn>123</mn></mrow><mo>&UnderBar;</mo></munder><mphantom><mn>45</mn></mphantom></mtd></mtr><mtr><mtd>" +
					"<mrow><mn>123</mn></mrow></mtd></mtr></mtable></mrow></math></btn>" +
				"<btn>MAKEMROW</btn><btn>MAKEMSTYLE</btn><btn>MAKEMTEXT</btn>"
				);
        dictionary.put("#invisiblechars",
                "<btn>THINSPACE</btn><btn>THINNEGSPACE</btn><btn>INVISIBLETIMES</btn><btn>APPLYFUNCTION</btn>"
                );
        
        // Included under a small-button sub with four columns in each full toolbar's accent
        // palette.
        dictionary.put("#combiningCommon",
        "<btn>SHORTSLASH</btn><btn>LONGSLASH</btn><btn>SHORTVLINE</btn><btn>LONGVLINE</btn>" +
		"<btn>SHORTSTROKE</btn><btn>LONGSTROKE</btn><btn>REVERSESLASH</btn><btn>DOUBLEVLINE</btn>"
		);
        
        // Most buttons here pair a numeric label with a translated cue. The later ones show a math
        // element and use insertas, so the MathML they insert differs from what they display.
        dictionary.put("#combiningOther",
        "<btn cue=" + quoteValue(Messages.getString("Combining grave accent")) + ">#x0300</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining acute accent")) + ">#x0301</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining tilde")) + ">#x0303</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining breve")) + ">#x0306</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining hook above")) + ">#x0309</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining ring above")) + ">#x030A</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining double acute accent")) + ">#x030B</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining caron")) + ">#x030C</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining vertical line above")) + ">#x030D</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining double vertical line above")) + ">#x030E</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining double grave accent")) + ">#x030F</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining candrabindu")) + ">#x0310</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining inverted breve")) + ">#x0311</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining turned comma above")) + ">#x0312</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining comma above")) + ">#x0313</btn>" +
       	"<btn cue=" + quoteValue(Messages.getString("Combining reversed comma above")) + ">#x0314</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining grave accent below")) + ">#x0316</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining acute accent below")) + ">#x0317</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining left tack below")) + ">#x0318</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining right tack below")) + ">#x0319</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining left angle above")) + ">#x031A</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining left half ring below")) + ">#x031C</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining up tack below")) + ">#x031D</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining down tack below")) + ">#x031E</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining plus sign below")) + ">#x031F</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining minus sign below")) + ">#x0320</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining palatalized hook below")) + ">#x0321</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining retroflex hook below")) + ">#x0322</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining dot below")) + ">#x0323</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining diaeresis below")) + ">#x0324</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining ring below")) + ">#x0325</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining comma below")) + ">#x0326</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining cedilla")) + ">#x0327</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining ogonek")) + ">#x0328</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining vertical line below")) + ">#x0329</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining bridge below")) + ">#x032A</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining inverted double arch below")) + ">#x032B</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining caron below")) + ">#x032C</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining circumflex accent below")) + ">#x032D</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining breve below")) + ">#x032E</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining inverted breve below")) + ">#x032F</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining tilde below")) + ">#x0330</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining macron below")) + ">#x0331</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining low line")) + ">#x0332</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining double low line")) + ">#x0333</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining tilde overlay")) + ">#x0334</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining right half ring below")) + ">#x0339</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining inverted bridge below")) + ">#x033A</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining square below")) + ">#x033B</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining seagull below")) + ">#x033C</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining x above")) + ">#x033D</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining vertical tilde")) + ">#x033E</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining double overline")) + ">#x033F</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining grave tone mark")) + ">#x0340</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining acute tone mark")) + ">#x0341</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining greek koronis")) + ">#x0343</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining greek dialytika tonos")) + ">#x0344</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining greek ypogegrammeni")) + ">#x0345</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining bridge above")) + ">#x0346</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining equals sign below")) + ">#x0347</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining double vertical line below")) + ">#x0348</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining left angle below")) + ">#x0349</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining not tilde above")) + ">#x034A</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining homothetic above")) + ">#x034B</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining almost equal to above")) + ">#x034C</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining left right arrow below")) + ">#x034D</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining upwards arrow below")) + ">#x034E</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining right arrowhead above")) + ">#x0350</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining left half ring above")) + ">#x0351</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining x below")) + ">#x0353</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining left arrowhead below")) + ">#x0354</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining right arrowhead below")) + ">#x0355</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining right half ring above")) + ">#x0357</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining double tilde")) + ">#x0360</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining double inverted breve")) + ">#x0361</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining double rightwards arrow below")) + ">#x0362</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining latin small letter a")) + "><math><mi mathvariant=\"normal\">a</mi></math><insertas><math><mi>&#x0363;</mi></math></insertas></btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining latin small letter e")) + "><math><mi mathvariant=\"normal\">e</mi></math><insertas><math><mi>&#x0364;</mi></math></insertas></btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining latin small letter i")) + "><math><mi mathvariant=\"normal\">i</mi></math><insertas><math><mi>&#x0365;</mi></math></insertas></btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining latin small letter o")) + "><math><mi mathvariant=\"normal\">o</mi></math><insertas><math><mi>&#x0366;</mi></math></insertas></btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining latin small letter u")) + "><math><mi mathvariant=\"normal\">u</mi></math><insertas><math><mi>&#x0367;</mi></math></insertas></btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining latin small letter c")) + "><math><mi mathvariant=\"normal\">c</mi></math><insertas><math><mi>&#x0368;</mi></math></insertas></btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining latin small letter d")) + "><math><mi mathvariant=\"normal\">d</mi></math><insertas><math><mi>&#x0369;</mi></math></insertas></btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining latin small letter h")) + "><math><mi mathvariant=\"normal\">h</mi></math><insertas><math><mi>&#x036A;</mi></math></insertas></btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining latin small letter m")) + "><math><mi mathvariant=\"normal\">m</mi></math><insertas><math><mi>&#x036B;</mi></math></insertas></btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining latin small letter r")) + "><math><mi mathvariant=\"normal\">r</mi></math><insertas><math><mi>&#x036C;</mi></math></insertas></btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining latin small letter t")) + "><math><mi mathvariant=\"normal\">t</mi></math><insertas><math><mi>&#x036D;</mi></math></insertas></btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining latin small letter v")) + "><math><mi mathvariant=\"normal\">v</mi></math><insertas><math><mi>&#x036E;</mi></math></insertas></btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining latin small letter x")) + "><math><mi mathvariant=\"normal\">x</mi></math><insertas><math><mi>&#x036F;</mi></math></insertas></btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining left harpoon above")) + ">#x20D0</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining anticlockwise arrow above")) + ">#x20D4</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining clockwise arrow above")) + ">#x20D5</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining left arrow above")) + ">#x20D6</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining ring overlay")) + ">#x20D8</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining clockwise ring overlay")) + ">#x20D9</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining anticlockwise ring overlay")) + ">#x20DA</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining three dots above")) + ">#x20DB</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining four dots above")) + ">#x20DC</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining enclosing circle")) + ">#x20DD</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining enclosing square")) + ">#x20DE</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining enclosing diamond")) + ">#x20DF</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining enclosing circle backslash")) + ">#x20E0</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining enclosing screen")) + ">#x20E2</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining enclosing keycap")) + ">#x20E3</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining enclosing upward pointing triangle")) + ">#x20E4</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining annuity symbol")) + ">#x20E7</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining triple underdot")) + ">#x20E8</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining wide bridge above")) + ">#x20E9</btn>" +
        "<btn cue=" + quoteValue(Messages.getString("Combining leftwards arrow overlay")) + ">#x20EA</btn>"
		);
    }

    /**
     * True when the name is a key of the shared table, whether or not its entry has a tb wrapper;
     * Hashtable rejects a null name with NullPointerException.
     */
    public static boolean hasDictionaryEntry(String toolbarName)
    {
        return ConfigToolbarParser.dictionary.containsKey(toolbarName);
    }

    /**
     * Returns the stored markup. The piece names listed below get a tb wrapper and the two
     * web-safe names get a tb with size='s'; every other name comes back as stored. An unknown
     * name returns null, and a null name throws NullPointerException from Hashtable.get before any
     * comparison runs.
     */
    public static String getToolbarDefinition(String toolbarName)
    {
        String s = dictionary.get(toolbarName);

        if ((toolbarName.equals("#standard"))
            || (toolbarName.equals("#standard_onerow"))
            || (toolbarName.equals("#basic"))
            || (toolbarName.equals("#basic_onerow"))
            || (toolbarName.equals("#extrasymbols"))
            || (toolbarName.equals("#extrasymbols_onerow")))
        {
            // The wrapper gives these pieces a tb level, so parseSub pushes a LevelInfo for them
            // and a tb end tag ends the parse.
            s = "<tb>" + s + "</tb>";
        } else if ((toolbarName.equals("#websafe"))
            || (toolbarName.equals("#websafe_onerow")))
        {
            // This size attribute is what makes both the parser and computeToolbarWidth use small
            // buttons for these entries.
            s = "<tb size='s'>" + s + "</tb>";
        }

        return s;
    }

    /**
     * Estimates the pixel width of a toolbar's top-level row from its markup: includes are
     * expanded, the text is split on angle brackets, and each top-level btn adds the current
     * default width. For example, '<tb><btn>A</btn><sep/><btn>B</btn></tb>' gives 40 + 4 + 40 + 2
     * = 86.
     */
    public int computeToolbarWidth(String toolbarConfig)
    {
        // Expansion comes first so that buttons supplied by incl at the top level are counted.
        String newString = expandAllIncludes(toolbarConfig);
        // With < and > as delimiters, tag text and content alternate as tokens, for example "sub
        // size='s' cols='3'" followed by the text between tags. Comparisons are case-sensitive, so
        // a lowercase sub tag is told apart from a SUB or SUBSUP button label.
        StringTokenizer st = new StringTokenizer(newString, "<>");
        int maxWidth = 0;
        int currWidth = 0;
        // Set to 1 by a token that starts with sub and back to 0 by /sub. While it is set, btn
        // tokens are not counted, because palette contents do not take up toolbar width.
        int inSub = 0;
        // Base width of each top-level button, used until a size attribute on the tb tag changes
        // it.
        int defaultButtonWidth = 40;
        try
        {
            while (st.hasMoreTokens())
            {
                String s = st.nextToken();
                // Only a tb tag seen at top level can change the button width. A token such as "tb
                // size='w'" is split at its first '=', and the part before the '=' must end with
                // size.
                if ((s.startsWith("tb")) && (inSub == 0))
                {
                    int index = s.indexOf("=");
                    if (index >= 0)
                    {
                        String paramName = s.substring(0, index);
                        paramName.trim();
                        if (paramName.endsWith("size"))
                        {
                            // stripQuotes turns "'w'" into w. A single size attribute of s, w or
                            // ws sets 28, 60 or 45; any other value keeps 40.
                            String value = stripQuotes(s.substring(index + 1));
                            if (value.trim().length() > 0)
                            {
                                if (value.equals("s"))
                                {
                                    // small buttons
                                    defaultButtonWidth = 28;
                                } else if (value.equals("w"))
                                {
                                    // wide buttons
                                    defaultButtonWidth = 60;
                                } else if (value.equals("ws"))
                                {
                                    // wide small buttons
                                    defaultButtonWidth = 45;
                                }
                            }
                        }
                    }
                } else if ((s.startsWith("btn")) && (inSub == 0))
                {
                    // Counted once per btn start tag; closing tokens read /btn and do not start
                    // with btn.
                    currWidth += defaultButtonWidth;
                } else if (s.startsWith("sub"))
                {
                    inSub = 1;
                } else if (s.equals("/sub"))
                {
                    inSub = 0;
                } else if (s.equals("sep/"))
                {
                    // Each sep/ token adds 4 pixels, and this branch does not look at inSub; after
                    // the loop, 2 more pixels are added for spacing.
                    currWidth += 4;
                }
            }
            // account for spacing between buttons
            maxWidth = currWidth + 2;
        } catch (Exception ex)
        {
            // Any exception while scanning gives 0 rather than a partial width.
            maxWidth = 0;
        }
        return maxWidth;
    }

    /**
     * Builds into an existing ConfigToolbar. After expansion, a base level is pushed so that
     * parseBtn always has a LevelInfo to peek; then parseToolbar adds the buttons, and the toolbar
     * makes its images and packs. A ParseException goes to the caller, while any other exception
     * is printed and reported as false. On success, the expanded markup is stored with
     * setConfiguration.
     */
    public boolean buildToolbar(String xml, ConfigToolbar toolbar)
            throws ParseException
    {
        String newString = expandAllIncludes(xml);

        boolean hasError = false;
        infoStack.push(new LevelInfo());
        try
        {
            // parseToolbar returns false on every normal exit, so hasError becomes true only
            // through the catch blocks below.
            hasError = parseToolbar(newString, toolbar);
            // Images are made only after every button has its label or MathML, which the parser
            // sets at each btn end tag.
            toolbar.makeImages();
            toolbar.pack();
        } catch (ParseException ex)
        {
            hasError = true;
            throw ex;
        } catch (Exception e)
        {
            // Fall through
            hasError = true;
            e.printStackTrace();
        }
        if (!hasError)
        {
            // The stored configuration is the expanded text, so it holds the included buttons
            // rather than the incl tags that named them.
            toolbar.setConfiguration(newString);
        }
        return !hasError;
    }

    /**
     * A variant for toolbars created through mfti. Its markup may use row and tab, and
     * parseNewToolbar asks mfti for each toolbar it needs. Error handling and the stored
     * configuration match the other buildToolbar; after parsing, only mfti.pack is called.
     */
    public boolean buildToolbar(String xml, MathFlowToolbarInterface mfti, int displayType)
            throws ParseException
    {
        String newString = expandAllIncludes(xml);

        boolean hasError = false;
        // As in the other builder, the base level gives parseBtn a LevelInfo to peek for buttons
        // outside any tb or sub.
        infoStack.push(new LevelInfo());
        try
        {
            hasError = parseNewToolbar(newString, mfti, displayType);
            mfti.pack();
        } catch (ParseException ex)
        {
            hasError = true;
            throw ex;
        } catch (Exception e)
        {
            // Fall through
            hasError = true;
            e.printStackTrace();
        }
        if (!hasError)
        {
            mfti.setConfiguration(newString);
        }
        return !hasError;
    }
    
     /**
      * The single-toolbar parser. A '<' token starts a start tag or an end tag; end of input
      * finishes the parse or names the innermost open tag; any other token is appended to the open
      * button's display or insert text. btn, sub, tb and sep are structural tags. Inside a button,
      * any other tag is copied into the text, so MathML content survives; outside a button, any
      * other tag is an error.
      */
     private boolean parseToolbar(String xml, ConfigToolbar toolbar)
            throws ParseException
    {
        StringReader sr = new StringReader(xml);
        try
        {
            boolean finished = false;
            // The outer loop reads with nextTokenOrSep, and the parts of each tag are read with
            // nextToken; a token type of -1 is treated as end of input.
            Tokenizer st = new Tokenizer(sr);
            // The most recently added button. parseBtn places new buttons relative to it, and sub
            // or tb end tags move it up to its parent.
            ConfigButton button = null;
            String tagname;
            // inButton is true from a btn start tag to its end tag. Within a button, inInsert is
            // true between the insertas tags and sends content to insertText instead of
            // displayText.
            boolean inButton = false;
            boolean inInsert = false;
            String displayText = "";
            String insertText = "";
            while (!finished)
            {
                Token token = st.nextTokenOrSep();
                switch (token.ttype)
                {
                case '<':
                    token = st.nextToken();
                    if (token.ttype == '/')
                    {
                        // end tag
                        token = st.nextToken();
                        // The name is lowercased, so tag matching ignores case; error messages
                        // below show the lowercased name.
                        tagname = token.sval.toLowerCase();
                        // The name after '</' must be a token of type -3, the same type this
                        // parser requires at the start of attribute names.
                        if (token.ttype != -3)
                        {
                            // throw exception ("malformed end tag")
                            throw new ParseException(
                                    Messages.getString("Toolbar config error: malformed end tag {0}",
                                        "</" + tagname + ">"), st);
                        }
                        // Tags inside a button's content were never pushed, so only the btn end
                        // tag, or an end tag outside any button, pops and compares. In
                        // <btn><math><mi>x</mi></math></btn>, only </btn> is checked against the
                        // stack.
                        if (!inButton
                                || (tagname.equals("btn")))
                        {
                            // Popping an empty stack throws EmptyStackException, so a stray end
                            // tag is reported by buildToolbar as false rather than as a
                            // ParseException.
                            String expectedTagname = startTagStack.pop();
                            if (!expectedTagname.equals(token.sval.toLowerCase()))
                            {
                                // throw exception ("missing end tag")
                                throw new ParseException(
                                        Messages.getString("Toolbar config error: missing end tag for {0}",
                                            "<" + expectedTagname + ">"), st);
                            }
                        }
                        token = st.nextToken();
                        if (token.ttype != '>')
                        {
                            // throw exception ("missing closing '>'")
                            throw new ParseException(
                                    Messages.getString("Toolbar config error: missing closing '>' for {0}",
                                        "</" + tagname + ">"), st);
                        }
                        if (tagname.equals("btn"))
                        // end of a button definition; set the display text
                        {
                            // A button must have some content before its end tag.
                            if (displayText.length() == 0)
                            {
                                // throw exception ("missing button label")
                                throw new ParseException(
                                        Messages.getString("Toolbar config error: missing contents for {0}",
                                            "<btn>"), st);
                            }

                            // strip beginning and end spaces from the displayText
                            if ((displayText.length() > 1)
                                    && (displayText.charAt(0) == ' '))
                            {
                                // At most one leading and one trailing space is removed from each
                                // text, and a one-character text is never touched. For example, '
                                // rarr ' becomes 'rarr', while a text starting with two spaces
                                // keeps one.
                                displayText = displayText.substring(1);
                            }
                            if ((displayText.length() > 1)
                                    && (displayText.charAt(displayText.length() - 1) == ' '))
                            {
                                displayText = displayText.substring(0, displayText.length() - 1);
                            }
                            if ((insertText.length() > 1)
                                    && (insertText.charAt(0) == ' '))
                            {
                                insertText = insertText.substring(1);
                            }
                            if ((insertText.length() > 1)
                                    && (insertText.charAt(insertText.length() - 1) == ' '))
                            {
                                insertText = insertText.substring(0, insertText.length() - 1);
                            }

                            // This test ignores case. Text that begins with a math element is
                            // stored as display MathML and also as insert MathML, and a non-empty
                            // insertas text then replaces the insert MathML. Any other text
                            // becomes a plain label.
                            if (displayText.toLowerCase().startsWith("<math"))
                            {
                                // insert the mathml cargo into the insert value
                                button.setDisplayMathML(displayText);
                                button.setInsertMathML(displayText);
                                if (insertText.length() > 0)
                                {
                                    button.setInsertMathML(insertText);
                                }
                            } else
                            {
                                button.setLabel(displayText);
                            }
                            // determineCommandID runs after the label or MathML is set; a false
                            // result stops the parse with the FORMAT/REDO message.
                            if (!button.determineCommandID())
                            {
                                throw new ParseException(
                                        Messages.getString("FORMAT and REDO are reserved keywords for Source view toolbar buttons only."), st); 
                            }
                            // Both texts are cleared so that the next button starts empty.
                            displayText = "";
                            insertText = "";
                            inButton = false;
                        } else if (tagname.equals("sub")
                                || tagname.equals("tb"))
                        {
                            // because of the recursive nature of these
                            //  we might as well curtail their scope
                            if (button != null)
                            {
                                // Closing a sub or tb moves button up one level, so the next outer
                                // btn is placed next to the palette button whose children just
                                // ended.
                                button = button.getParentButton();
                            }
                            // Pops the LevelInfo that parseSub pushed for this sub or tb, so later
                            // buttons use the outer level's settings again.
                            infoStack.pop();
                            if (tagname.equals("tb"))
                            {
                                // The tb end tag stops the loop even when more text follows, so
                                // anything after it is never read.
                                finished = true;
                            }
                        } else if (inButton)
                        {
                            // check for button options
                            if (tagname.equals("insertas"))
                            {
                                // </insertas> only sends later content back to the display text;
                                // the tag itself is not copied.
                                inInsert = false;
                            } else if (inInsert)
                            {
                                insertText += "</" + tagname + ">";
                            } else
                            {
                                // End tags inside button content are rebuilt in full, including
                                // the '>' consumed above, and their names are lowercased.
                                displayText += "</" + tagname + ">";
                            }
                        }
                    } else
                    {
                        tagname = token.sval.toLowerCase();
                        if (tagname.equals("btn"))
                        {
                            // look for more attributes, and start displayText
                            button = parseBtn(st, button, toolbar);
                            // parseBtn has consumed the whole start tag and returned the new
                            // button, so the content tokens that follow belong to it.
                            inButton = true;
                            startTagStack.push(tagname);
                        } else if (tagname.equals("sub")
                                || tagname.equals("tb"))
                        {
                            // parseSub reads the attributes up to '>' and pushes the new level;
                            // only after that does the name go onto startTagStack.
                            parseSub(st, tagname);
                            startTagStack.push(tagname);
                        } else if (tagname.equals("sep"))
                        {
                            // Ensure there is an / after the sep
                            if (st.nextToken().ttype == '/')
                            {
                                // A separator must be written <sep/>: the token after the name has
                                // to be '/'. The closing '>' is left for the outer loop, which
                                // drops it because no button is open.
                                toolbar.addSeparator();
                            } else
                            {
                                // throw exception ("malformed empty element tag sep")
                                throw new ParseException(
                                        Messages.getString("Toolbar config error: malformed empty element for {0}",
                                            "<sep>"), st);
                            }
                        } else if (inButton)
                        {
                            // check for button options
                            if (tagname.equals("insertas"))
                            {
                                // Content up to </insertas> is collected separately and becomes
                                // the button's insert MathML at the btn end tag.
                                inInsert = true;
                                if (st.nextToken().ttype != '>')
                                {
                                  throw new ParseException(
                                          Messages.getString("Toolbar config error: missing closing '>' for {0}",
                                              "<insertas>"), st);
                                }
                            } else if (inInsert)
                            {
                                insertText += "<" + token.sval;
                            } else
                            {
                                // Only '<' and the tag name are added here. Attributes and the
                                // closing '>' come as later tokens and are appended by the default
                                // branch, so the tag text is rebuilt piece by piece.
                                displayText += "<" + token.sval;
                            }
                        } else
                        {
                            // throw exception ("unexpected tag name")
                            throw new ParseException(
                                    Messages.getString("Toolbar config error: unknown tag name {0}",
                                        "<" + tagname + ">"), st);
                        }
                    }
                    break;
                // End of input is accepted only when every structural tag has been closed;
                // otherwise the error names the innermost open tag.
                case -1:
                    // throw exception (end of doc before toolbar ended)
                    if (!startTagStack.empty())
                    {
                        tagname = startTagStack.peek();
                        throw new ParseException(
                                Messages.getString("Toolbar config error: missing end tag for {0}",
                                    "<" + tagname + ">"), st);
                    }
                    finished = true;
                    break;
                default:
                    // Text outside any button, such as spacing between tags, is dropped.
                    if (inButton)
                    {
                        if (inInsert)
                        {
                            insertText += token.sval;
                        } else
                        {
                            displayText += token.sval;
                        }
                    }
                    break;
                }
            }
        } finally
        {
            // The reader is closed whether parsing finishes or throws.
            sr.close();
        }
        return false;
    }

    /**
     * The multi-toolbar parser. It handles tags the same way as parseToolbar and adds row and tab.
     * Each row or tab start asks mfti for a new ConfigToolbar, passing the tab's name for a tab,
     * and buttons go to that toolbar. Each row or tab end clears both toolbar and button, so the
     * next group starts fresh.
     */
    private boolean parseNewToolbar(String xml, MathFlowToolbarInterface mfti, int toolbarDisplayType)
            throws ParseException
    {
        StringReader sr = new StringReader(xml);
        Tokenizer st = new Tokenizer(sr);
        ConfigButton button = null;
        // The current target toolbar. It is null before the first row, tab or btn, and again after
        // each row or tab end tag.
        ConfigToolbar toolbar = null;
        String tagname;
        boolean finished = false;
        boolean inButton = false;
        boolean inInsert = false;
        String displayText = "";
        String insertText = "";
        while (!finished)
        {
            // Dispatch is the same as in parseToolbar: '<' starts a tag, -1 ends input, and other
            // tokens go to the open button.
            Token token = st.nextTokenOrSep();
            switch (token.ttype)
            {
            case '<':
                token = st.nextToken();
                if (token.ttype == '/')
                {
                    // end tag
                    token = st.nextToken();
                    tagname = token.sval.toLowerCase();
                    if (token.ttype != -3)
                    {
                        // throw exception ("malformed end tag")
                        throw new ParseException(
                                Messages.getString("Toolbar config error: malformed end tag {0}",
                                    "</" + tagname + ">"), st);
                    }
                    // As in parseToolbar, end tags inside a button's content skip the stack check;
                    // row and tab end tags are checked just like sub and tb.
                    if (!inButton
                            || (tagname.equals("btn")))
                    {
                        String expectedTagname = startTagStack.pop();
                        if (!expectedTagname.equals(token.sval.toLowerCase()))
                        {
                            // throw exception ("missing end tag")
                            throw new ParseException(
                                    Messages.getString("Toolbar config error: missing end tag for {0}",
                                        "<" + expectedTagname + ">"), st);
                        }
                    }
                    token = st.nextToken();
                    if (token.ttype != '>')
                    {
                        // throw exception ("missing closing '>'")
                        throw new ParseException(
                                Messages.getString("Toolbar config error: missing closing '>' for {0}",
                                    "</" + tagname + ">"), st);
                    }
                    // Button completion matches parseToolbar step for step: the label or MathML is
                    // set, then the command is resolved.
                    if (tagname.equals("btn"))
                    // end of a button definition; set the display text
                    {
                        if (displayText.length() == 0)
                        {
                            // throw exception ("missing button label")
                            throw new ParseException(
                                    Messages.getString("Toolbar config error: missing contents for {0}",
                                        "<btn>"), st);
                        }

                        // strip beginning and end spaces from the displayText
                        if ((displayText.length() > 1)
                                && (displayText.charAt(0) == ' '))
                        {
                            displayText = displayText.substring(1);
                        }
                        if ((displayText.length() > 1)
                                && (displayText.charAt(displayText.length() - 1) == ' '))
                        {
                            displayText = displayText.substring(0, displayText.length() - 1);
                        }
                        if ((insertText.length() > 1)
                                && (insertText.charAt(0) == ' '))
                        {
                            insertText = insertText.substring(1);
                        }
                        if ((insertText.length() > 1)
                                && (insertText.charAt(insertText.length() - 1) == ' '))
                        {
                            insertText = insertText.substring(0, insertText.length() - 1);
                        }

                        if (displayText.toLowerCase().startsWith("<math"))
                        {
                            // insert the mathml cargo into the insert value
                            button.setDisplayMathML(displayText);
                            button.setInsertMathML(displayText);
                            if (insertText.length() > 0)
                            {
                                button.setInsertMathML(insertText);
                            }
                        } else
                        {
                            button.setLabel(displayText);
                        }
                        if (!button.determineCommandID())
                        {
                            throw new ParseException(
                                    Messages.getString("FORMAT and REDO are reserved keywords for Source view toolbar buttons only."), st); 
                        }
                        displayText = "";
                        insertText = "";
                        inButton = false;
                    } else if (tagname.equals("sub")
                            || tagname.equals("tb"))
                    {
                        // because of the recursive nature of these
                        //  we might as well curtail their scope
                        if (button != null)
                        {
                            button = button.getParentButton();
                        }
                        // Pops this level's LevelInfo, so later buttons use the outer settings.
                        infoStack.pop();
                        if (tagname.equals("tb"))
                        {
                            finished = true;
                        }
                    } else if ((tagname.equals("row"))
                            || (tagname.equals("tab")))
                    {
                        // With button cleared, the next btn becomes the first button of a new
                        // toolbar, because parseBtn adds to the toolbar itself when button is
                        // null.
                        button = null;
                        toolbar = null;
                    } else if (inButton)
                    {
                        // check for button options
                        if (tagname.equals("insertas"))
                        {
                            inInsert = false;
                        } else if (inInsert)
                        {
                            insertText += "</" + tagname + ">";
                        } else
                        {
                            displayText += "</" + tagname + ">";
                        }
                    }
                } else
                {
                    tagname = token.sval.toLowerCase();
                    if (tagname.equals("row"))
                    {
                        // A row has no name, so its toolbar is created with an empty one.
                        toolbar = mfti.createConfigToolbar("");
                        startTagStack.push(tagname);
                    } else if (tagname.equals("tab"))
                    {
                        // Get the "name" attribute
                        token = st.nextToken();
                        // The first token after <tab must be the name attribute, matched without
                        // regard to case; no other attribute may come before it.
                        String header = token.sval.toLowerCase();
                        if (header.equals("name"))
                        {
                            token = st.nextToken();
                            if (token.ttype != '=')
                            {
                                // throw exception ("missing '=' attribute value")
                                throw new ParseException(
                                        Messages.getString("Toolbar config error: invalid parameter for {0}",
                                            "<tab>"), st);
                            }

                            String name = "";
                            token = st.nextToken();
                            // A quoted value runs to the matching quote character. A name that
                            // quoteValue wrapped in double quotes can therefore contain
                            // apostrophes: name="x'y" yields x'y.
                            if ((token.ttype == '\"') || (token.ttype == '\''))
                            {
                                int qChar = token.ttype;
                                token = st.nextTokenOrSep();
                                while ((token.ttype != -1)
                                        && (token.ttype != qChar))
                                {
                                    // anything but the quote char is part of the tab's name
                                    name += token.sval;
                                    token = st.nextTokenOrSep();
                                }
                            } else
                            {
                                // An unquoted value runs until end of input, a -2 token, or '>'.
                                // At '>' the token is pushed back for the outer loop, and an empty
                                // value is an error.
                                while ((token.ttype != -1)
                                        && (token.ttype != -2))
                                {
                                    if (token.ttype == '>')
                                    {
                                        if ("".equals(name))
                                        {
                                            // throw exception ("missing attribute value")
                                            throw new ParseException(
                                                    Messages.getString("Toolbar config error: missing parameter value in {0}",
                                                        "<tab>"), st);
                                        }
                                        st.pushBack();
                                        break;
                                    }
                                    name += token.sval;
                                    token = st.nextTokenOrSep();
                                }
                            }
                            // Reaching end of input while reading the value means the tag never
                            // closed, so the parse stops here.
                            if (token.ttype == -1)
                            {
                                // throw exception ("end of file found by unended attribute value")
                                throw new ParseException(
                                        Messages.getString("Toolbar config error: runaway parameter value in {0}",
                                            "<tab>"), st);
                            }
                            // The toolbar is created only after the whole name has been read. The
                            // remaining '>' reaches the outer loop and is dropped because no
                            // button is open.
                            toolbar = mfti.createConfigToolbar(name);
                            startTagStack.push(tagname);
                        } else
                        {
                            // throw exception ("not a name tag attribute")
                            throw new ParseException(
                                    Messages.getString("Toolbar config error: missing parameter name in {0}",
                                        "<tab>"), st);
                        }
                    } else if (tagname.equals("btn"))
                    {
                        if (toolbar == null)
                        {
                            // A btn outside any row or tab gets an unnamed toolbar, so every
                            // button has a target.
                            toolbar = mfti.createConfigToolbar(""); // do not allow null pointer exceptions
                        }
                        // look for more attributes, and start displayText
                        button = parseBtn(st, button, toolbar);
                        inButton = true;
                        startTagStack.push(tagname);
                    } else if (tagname.equals("sub")
                            || tagname.equals("tb"))
                    {
                        parseSub(st, tagname);
                        startTagStack.push(tagname);
                    } else if (tagname.equals("sep"))
                    {
                        // Ensure there is an / after the sep
                        if (st.nextToken().ttype == '/')
                        {
                            toolbar.addSeparator();
                        } else
                        {
                            // throw exception ("malformed empty element tag sep")
                            throw new ParseException(
                                    Messages.getString("Toolbar config error: malformed empty element for {0}",
                                        "<sep>"), st);
                        }
                    } else if (inButton)
                    {
                        // check for button options
                        if (tagname.equals("insertas"))
                        {
                            inInsert = true;
                            if (st.nextToken().ttype != '>')
                            {
                                throw new ParseException(
                                        Messages.getString("Toolbar config error: missing closing '>' for {0}",
                                            "<insertas>"), st);
                            }
                        } else if (inInsert)
                        {
                            insertText += "<" + token.sval;
                        } else
                        {
                            displayText += "<" + token.sval;
                        }
                    } else
                    {
                        // throw exception ("unexpected tag name")
                        throw new ParseException(
                                Messages.getString("Toolbar config error: unknown tag name {0}",
                                    "<" + tagname + ">"), st);
                    }
                }
                break;
            // As in parseToolbar, end of input with open structural tags names the innermost one.
            case -1:
                // throw exception (end of doc before toolbar ended)
                if (!startTagStack.empty())
                {
                    tagname = startTagStack.peek();
                    throw new ParseException(
                            Messages.getString("Toolbar config error: missing end tag for {0}",
                                "<" + tagname + ">"), st);
                }
                finished = true;
                break;
            default:
                // Text between tags outside a button is dropped.
                if (inButton)
                {
                    if (inInsert)
                    {
                        insertText += token.sval;
                    } else
                    {
                        displayText += token.sval;
                    }
                }
                break;
            }
        }
        return false;
    }
    
    /**
     * Reads the attributes of a btn start tag and adds the new button to the
     * toolbar or to the current level of a palette.
     */
    public ConfigButton parseBtn(Tokenizer st, ConfigButton button, ConfigToolbar toolbar)
            throws ParseException

    {
        // Reads name=value pairs until '>' ends the tag. A name may span several tokens, joined
        // without spaces. Only type, cue and imagesrc are kept; any other attribute is read and
        // dropped.
        String paramName;
        String type = "";
        String cue = "";
        String imagesrc = "";
        boolean finished;
        while (true)
        {
            Token token;
            finished = false;
            paramName = "";
            while (!finished)
            {
                // The outer while(true) runs once per attribute. This inner loop collects one
                // attribute name and stops at '=', where a value follows, or at '>', where the tag
                // ends.
                token = st.nextToken();
                if (token.ttype == '=')
                {
                    if (paramName.length() <= 0)
                    {
                        throw new ParseException(
                                Messages.getString("Toolbar config error: missing parameter name in {0}",
                                    "<btn>"), st);
                    }
                    break;
                } else if (token.ttype == -1)
                {
                    // throw exception (eof found)
                    throw new ParseException(
                            Messages.getString("Toolbar config error: unexpected EOF (malformed {0} tag?)",
                                "<btn>"), st);
                } else if (token.ttype == '>') // end of the start tag
                {
                    // A name followed directly by '>' has no value and is rejected; <btn cue> is
                    // an example.
                    if (paramName.length() > 0)
                    {
                        // throw exception  (match & value type token expected)
                        throw new ParseException(
                                Messages.getString("Toolbar config error: missing '=' in parameter of {0}",
                                    "<btn>"), st);
                    }
                    finished = true;
                    break;
                }
                else if ((paramName.length() == 0)
                        && (token.ttype != -3))
                {
                    // throw exception (match a name type token expected)
                    throw new ParseException(
                            Messages.getString("Toolbar config error: parameter name of {0} must start with words",
                                "<btn>"), st);
                }
                // Multiple words in attribute names are legal
                paramName += token.sval;
            }

            // Need to either get the displayText or read in another value
            if (finished)
            {
                // make this button a peer of the last
                //  it shouldn't matter unless it's the first button
                //  in which case, we need to check if there is a parent
                LevelInfo info = infoStack.peek();
                // Placement depends on the current level. With no button yet, the new button is
                // added to the toolbar. The first button after a sub start becomes a child of the
                // previous button and sets that button's column count. Every other button becomes
                // a sibling. For example, <btn>A</btn><sub
                // cols='3'><btn>B</btn><btn>C</btn></sub><btn>D</btn> makes B a child of A with 3
                // columns and C a sibling of B; D becomes a sibling of whatever getParentButton
                // returned at </sub>.
                if (button == null)
                {
                    // this is the first button; add to end of current config
                    button = toolbar.addButton("");
                } else if (info.newlevel)
                {
                    // it's the first button of a bunch of peers
                    button.setNumberColumns( info.cols );
                    button = button.addButton("");
                } else
                {
                    // Keep adding WebEqButtons on the current level
                    button = button.addSibling("");
                }

                // A fixed size on the toolbar takes precedence over the level's size code, and
                // applies only when both the fixed height and the fixed width are positive.
                if ((toolbar.getFixedButtonHeight() > 0)
                        && (toolbar.getFixedButtonWidth() > 0))
                {
                    button.setHeight( toolbar.getFixedButtonHeight() );
                    button.setWidth( toolbar.getFixedButtonWidth() );
                } else
                {
                    //set the default width and height
                    if (info.size.equals("s"))
                    { // small buttons
                        // This is currently a hard coded minimum size
                        button.setHeight(25);
                        // Small buttons are 28 wide and 25 high. Code w sets only the width, to
                        // 60; ws gives 45 by 25; l gives 50 by 45; other codes keep the button's
                        // own defaults.
                        button.setWidth(28);
                    } else if (info.size.equals("w"))
                    { // for example: <btn>SIN</btn>
                        button.setWidth(60);
                    } else if (info.size.equals("ws"))
                    { // for example: <btn>SPACE</btn>
                        button.setHeight(25);
                        button.setWidth(45);
                    } else if (info.size.equals("l"))
                    {
                        // large buttons
                        button.setHeight(45);
                        button.setWidth(50);
                    }
                }

                if (!info.inset.equals(""))
                {
                    try
                    {
                        // The inset is parsed each time a button is made, so every button in a
                        // level gets the level's inset; a value that is not a number is ignored.
                        button.setInset(Integer.parseInt(info.inset));
                    } catch (NumberFormatException x)
                    {
                        // an invalid inset is ignored
                    }
                }

                // type, cue and imagesrc start empty, so attributes that were absent are not
                // applied.
                if ((type != null) && (type.length() > 0))
                {
                    button.setType(type);
                }

                if ((cue != null) && (cue.length() > 0))
                {
                    button.setCue(cue);
                }

                if ((imagesrc != null) && (imagesrc.length() > 0))
                {
                    button.setImageIconURL(imagesrc);
                }
                
                // set the flags to tell button display to center
                if (toolbar.isButtonImageCentered()) 
                {
                	// Centering follows the toolbar's setting, not any attribute on the btn.
                	button.setTreatAsImage(true);
                }

                // Cleared after the first button of a level, so the remaining buttons become
                // siblings.
                info.newlevel = false;
                return button;
            } else
            {
                String name = paramName.toLowerCase();
                String value = "";
                // Must either be single-quoted, double-quoted, or
                //  a run of tokens ended by a separator
                token = st.nextToken();
                // A quoted value takes everything up to the same quote character. An unquoted
                // value is a run of tokens that ends at a -2 token or at '>'.
                if ((token.ttype == '\"') || (token.ttype == '\''))
                {
                    int qChar = token.ttype;
                    token = st.nextTokenOrSep();
                    while ((token.ttype != -1)
                            && (token.ttype != qChar))
                    {
                        // anything but the quote char is part of the value
                        value += token.sval;
                        token = st.nextTokenOrSep();
                    }
                } else
                {
                    while ((token.ttype != -1)
                            && (token.ttype != -2))
                    {
                        if (token.ttype == '>')
                        {
                            if ("".equals(value))
                            {
                                // throw exception ("missing attribute value")
                                throw new ParseException(
                                        Messages.getString("Toolbar config error: missing parameter value in {0}",
                                            "<btn>"), st);
                            }
                            // pushBack returns '>' to the tokenizer, so the name loop sees it on
                            // the next pass and ends the tag.
                            st.pushBack();
                            break;
                        }
                        value += token.sval;
                        token = st.nextTokenOrSep();
                    }
                }
                // may have reached the end of the file
                if (token.ttype == -1)
                {
                    // throw exception ("end of file found by unended attribute value")
                    throw new ParseException(
                            Messages.getString("Toolbar config error: runaway parameter value in {0}",
                                "<btn>"), st);
                }

                // Attribute names are compared in lowercase; when an attribute is repeated, its
                // last value wins.
                if (name.equals("type"))
                {
                    type = value;
                } else if (name.equals("cue"))
                {
                    cue = value;
                } else if (name.equals("imagesrc"))
                {
                    imagesrc = value;
                }
            }
        }
    }
    
    /**
     * Reads size, inset and cols from a sub or tb start tag, using the same name and value rules
     * as parseBtn, and pushes a LevelInfo marked newlevel once '>' is reached. tagname is used
     * only in error messages; other attribute names are read and dropped.
     */
    public void parseSub(Tokenizer st, String tagname)
            throws ParseException

    {
        String paramName;
        // Created before the attributes are read and filled in as each one is parsed; it is pushed
        // only if the tag ends properly.
        LevelInfo newLevel = new LevelInfo();
        newLevel.newlevel = true;
        boolean finished;
        while (true)
        {
            Token token;
            finished = false;
            paramName = "";
            while (!finished)
            {
                token = st.nextToken();
                if (token.ttype == '=')
                {
                    if (paramName.length() <= 0)
                    {
                        throw new ParseException(
                                Messages.getString("Toolbar config error: missing parameter name in {0}",
                                    "<" + tagname + ">"), st);
                    }
                    break;
                } else if (token.ttype == -1)
                {
                    // throw exception (eof found)
                    throw new ParseException(
                            Messages.getString("Toolbar config error: unexpected EOF (malformed {0} tag?)",
                                "<" + tagname + ">"), st);
                } // end of the start tag
                else if (token.ttype == '>') 
                {
                    if (paramName.length() > 0)
                    {
                        // throw exception  (match & value type token expected)
                        throw new ParseException(
                                Messages.getString("Toolbar config error: missing '=' in parameter of {0}",
                                    "<" + tagname + ">"), st);
                    }
                    finished = true;
                    break;
                }
                else if ((paramName.length() == 0)
                        && (token.ttype != -3))
                {
                    // throw exception (match a name type token expected)
                    throw new ParseException(
                            Messages.getString("Toolbar config error: parameter name of {0} must start with words",
                                "<" + tagname + ">"), st);
                }
                // Multiple words in attribute names are legal
                paramName += token.sval;
            }

            // Need to either get the contents or read in another value
            if (finished)
            {
                // This push pairs with the pop at the matching sub or tb end tag in the parsers.
                infoStack.push(newLevel);
                return;
            } else
            {
                String name = paramName.toLowerCase();
                String value = "";
                // Must either be single-quoted, double-quoted, or
                //  a run of tokens ended by a separator
                token = st.nextToken();
                if ((token.ttype == '\"') || (token.ttype == '\''))
                {
                    int qChar = token.ttype;
                    token = st.nextTokenOrSep();
                    while ((token.ttype != -1)
                            && (token.ttype != qChar))
                    {
                        // anything but the quote char is part of the value
                        value += token.sval;
                        token = st.nextTokenOrSep();
                    }
                } else
                {
                    while ((token.ttype != -1)
                            && (token.ttype != -2))
                    {
                        if (token.ttype == '>')
                        {
                            if ("".equals(value))
                            {
                                // throw exception ("missing attribute value")
                                throw new ParseException(
                                        Messages.getString("Toolbar config error: missing parameter value in {0}",
                                            "<" + tagname + ">"), st);
                            }
                            st.pushBack();
                            break;
                        }
                        value += token.sval;
                        token = st.nextTokenOrSep();
                    }
                }
                // may have reached the end of the file
                if (token.ttype == -1)
                {
                    // throw exception ("end of file found by unended attribute value")
                    throw new ParseException(
                            Messages.getString("Toolbar config error: runaway parameter value in {0}",
                                "<" + tagname + ">"), st);
                }

                if (name.equals("size"))
                {
                    newLevel.size = value;
                } else if (name.equals("inset"))
                {
                    newLevel.inset = value;
                } else if( name.equals( "cols" ) ) 
                {
                    // cols goes through getNumberColumnsOption, so cols='abc' becomes 4.
                    newLevel.cols = getNumberColumnsOption( value );
                }
            }
        }
    }

    /**
     * Falls back to DEFAULT_NUM_COLUMNS when the text is not an integer. For example, '6' gives 6,
     * but ' 6' gives 4 because Integer.valueOf does not trim. Zero and negative numbers are
     * returned as parsed.
     */
    private int getNumberColumnsOption(String value)
    {
        int cols = DEFAULT_NUM_COLUMNS;
        try
        {
            cols = Integer.valueOf( value);
        } catch (NumberFormatException ex)
        {
            cols = DEFAULT_NUM_COLUMNS;
        }
        return cols;
    }

    /**
     * Runs expandIncludes until a pass leaves the text unchanged or ten passes have run, so
     * includes nested inside included entries are resolved one level per pass. For example,
     * '<tb><incl name="#fences"/></tb>' changes on the first pass and not on the second, so two
     * passes run. Any incl tags still present after ten passes stay in the text.
     */
    private String expandAllIncludes(String xml)
    {
        // s starts empty, so the loop runs at least once for any non-empty input; an empty input
        // ends at once and is returned as is.
        int tries = 0;
        String s = "";
        while (!s.equals(xml) && tries < 10)
        {
            s = xml;
            xml = expandIncludes(xml);
            tries++;
        }

        return xml;
    }

    /**
     * Replaces every incl tag in one left-to-right pass with the entry it names. Text brought in
     * by an entry is not scanned again during the same pass.
     */
    private String expandIncludes(String in)
    {
        String st = "";
        String inclTag = "<incl";
        int next = in.indexOf(inclTag);
        if (next != -1)
        {
            int pos;

            st = in.substring(0, next);
            // the first include reference
            try
            {
                // The name runs from just after the first '=' following '<incl' to the character
                // before the next '>', which drops the '/' of '/>'. <incl name='#logic'/> yields
                // '#logic' with its quotes, and stripQuotes removes them.
                int current = in.indexOf("=", next + 1);
                int end = in.indexOf(">", current + 1);
                String id = stripQuotes(in.substring(current + 1, end - 1));
                // Unknown names insert nothing, so an include with a misspelled name just
                // disappears.
                st += getLabelString(id);
                pos = end + 1;
            } catch (StringIndexOutOfBoundsException e)
            {
                // When the bounds are out of range, copying resumes at the tag itself, so the text
                // from there on is kept unchanged.
                pos = next;
            }
            // the remaining include references
            for (next = in.indexOf(inclTag, pos + 1); next != -1; next = in.indexOf(inclTag, pos + 1))
            {
                // Copies the text between the end of the previous tag and the next include before
                // expanding that include.
                st += in.substring(pos, next);
                try
                {
                    int current = in.indexOf("=", next + 1);
                    int end = in.indexOf(">", current + 1);
                    String id = stripQuotes(in.substring(current + 1, end - 1));
                    st += getLabelString(id);
                    pos = end + 1;
                } catch (StringIndexOutOfBoundsException e)
                {
                    pos = next;
                }
            }
            // Copies everything after the last include.
            st += in.substring(pos);
        } else
        {
            // no need to parse since we don't have an include tag
            st = in;
        }
        return st;
    }

    /**
     * Returns an empty string for unknown names, so callers can concatenate the result without a
     * null check.
     */
    private String getLabelString(String name)
    {
        String labelstring = dictionary.get(name);
        if (labelstring == null)
        {
            labelstring = "";
        }
       return labelstring;
    }

    /**
     * Wraps a translated attribute value in quotes, using double quotes when it holds an apostrophe.
     */
    private static String quoteValue(String value)
    {
        // Double quotes are used because the attribute readers end a quoted value at the first
        // matching quote character. A null value falls through to the single-quote branch and
        // becomes 'null' in the markup.
        if ((value != null) && (value.indexOf('\'') >= 0))
        {
            return "\"" + value + "\"";
        }
        return "'" + value + "'";
    }

    /**
     * Returns null for null. Otherwise it trims, then removes at most one quote character from
     * each end, of either style and without checking that they match: '#greek' becomes #greek, and
     * a value with only an opening quote loses just that quote.
     */
    private String stripQuotes(String in)
    {
        if (in == null)
        {
            return in;
        }
        in = in.trim();
        // strip out beginning and ending quotes if any
        if (in.length() > 0)
        {
            char c = in.charAt(0);
            if ((c == '\"') || (c == '\''))
            {
                in = in.substring(1);
            }
            if (in.length() > 0)
            {
                c = in.charAt(in.length() - 1);
                if ((c == '\"') || (c == '\''))
                {
                    in = in.substring(0, in.length() - 1);
                }
            }
        }
        return in;
    }
}
