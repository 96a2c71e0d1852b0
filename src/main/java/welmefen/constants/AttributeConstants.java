package welmefen.constants;

/**
 * Tables of the MathML attributes, indexed by the attribute keys of
 * welmefen.parser.mathml.MathMLDictionary.AttributeTypes: their output names, their
 * default units and their default values.
 */
public interface AttributeConstants {

    /** Marks a value that is taken from the enclosing elements. */
    String INHERITED = "inherited";

    /** Marks a value that the renderer chooses, such as an operator form from its position. */
    String AUTOMATIC = "automatic";

    /** The output spelling of each attribute key. */
    String[] ATTRIBUTE_NAMES = {
        "fontsize", "fontweight", "fontstyle", "fontfamily",   // 0
        "color", "lspace", "rspace", "stretchy",   // 4
        "symmetric", "maxsize", "minsize", "largeop",   // 8
        "movablelimits", "form", "width", "height",   // 12
        "depth", "background", "lquote", "rquote",   // 16
        "scriptlevel", "displaystyle", "scriptsizemultiplier", "scriptminsize",   // 20
        "linethickness", "subscriptshift", "superscriptshift", "accentunder",   // 24
        "accent", "align", "rowalign", "columnalign",   // 28
        "rowspacing", "columnspacing", "rowlines", "columnlines",   // 32
        "frame", "framespacing", "equalrows", "equalcolumns",   // 36
        "rowspan", "columnspan", "open", "close",   // 40
        "separator", "other", "actiontype", "closure",   // 44
        "dsi:overlap", "dsi:filled", "type", "base",   // 48
        "separators", "fence", "definitionURL", "encoding",   // 52
        "nargs", "occurrence", "order", "scope",   // 56
        "edge", "groupalign", "alignmentscope", "selection",   // 60
        "class", "style", "id", "xref",   // 64
        "dsi:color", "dsi:background", "dsi:cue1", "dsi:cue2",   // 68
        "dsi:href", "linebreak", "alt", "index",   // 72
        "notation", "side", "minlabelspacing", "columnwidth",   // 76
        "mathcolor", "mathbackground", "mathsize", "mathvariant",   // 80
        "numalign", "denomalign", "bevelled", "macros",   // 84
        "display", "mode", "altimg", "alttext",   // 88
        "overflow", "altimg-valign", "altimg-width", "altimg-height",   // 92
        "maxwidth", "cdgroup", "veryverythinmathspace", "verythinmathspace",   // 96
        "thinmathspace", "mediummathspace", "thickmathspace", "verythickmathspace",   // 100
        "veryverythickmathspace", "xmlns:xlink", "xlink:href", "lineleading",   // 104
        "linebreakstyle", "linebreakmultchar", "indentalign", "indentshift",   // 108
        "indenttarget", "indentalignfirst", "indentshiftfirst", "indentalignlast",   // 112
        "indentshiftlast", "dsi:linebreakop", "dsi:linebreakfillpenalty", "dsi:indentamount",   // 116
        "infixlinebreakstyle", "decimalpoint",   // 120
    };

    /**
     * The unit of a number without one: 'h' em, 'v' ex, 'p' points, 'b' a list of em and ex
     * alternating; ' ' no unit.
     */
    char[] ATTRIBUTE_UNITS = {
        'p', ' ', ' ', ' ', ' ', 'h', 'h', ' ', ' ', 'v',   // 0
        'v', ' ', ' ', ' ', 'h', 'v', 'v', ' ', ' ', ' ',   // 10
        ' ', ' ', ' ', 'p', 'v', 'v', 'v', ' ', ' ', ' ',   // 20
        ' ', ' ', 'v', 'h', ' ', ' ', ' ', 'b', ' ', ' ',   // 30
        ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ',   // 40
        ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ',   // 50
        ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ',   // 60
        ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ', 'h', 'h',   // 70
        ' ', ' ', 'p', ' ', ' ', ' ', ' ', ' ', ' ', ' ',   // 80
        ' ', ' ', ' ', ' ', ' ', ' ', 'h', ' ', 'h', 'h',   // 90
        'h', 'h', 'h', 'h', 'h', ' ', ' ', 'v', ' ', ' ',   // 100
        ' ', 'p', ' ', ' ', 'p', ' ', 'p', ' ', ' ', ' ',   // 110
        ' ', ' ',   // 120
    };

    /** The value of each attribute when neither the element nor its ancestors set one. */
    String[] ATTRIBUTE_DEFAULT_VALUES = {
        "",   // 0 fontsize
        "normal",   // 1 fontweight
        "",   // 2 fontstyle
        "TimesRoman",   // 3 fontfamily
        null,   // 4 color
        "",   // 5 lspace
        "",   // 6 rspace
        "",   // 7 stretchy
        "",   // 8 symmetric
        "infinity",   // 9 maxsize
        "1",   // 10 minsize
        "",   // 11 largeop
        "",   // 12 movablelimits
        "",   // 13 form
        "",   // 14 width
        "",   // 15 height
        "",   // 16 depth
        null,   // 17 background
        "\"",   // 18 lquote
        "\"",   // 19 rquote
        "0",   // 20 scriptlevel
        "false",   // 21 displaystyle
        "0.71",   // 22 scriptsizemultiplier
        "8pt",   // 23 scriptminsize
        "1",   // 24 linethickness
        "",   // 25 subscriptshift
        "",   // 26 superscriptshift
        "",   // 27 accentunder
        "",   // 28 accent
        "axis",   // 29 align
        "baseline",   // 30 rowalign
        "center",   // 31 columnalign
        "1.0ex",   // 32 rowspacing
        "0.8em",   // 33 columnspacing
        "none",   // 34 rowlines
        "none",   // 35 columnlines
        "none",   // 36 frame
        "0.4em 0.5ex",   // 37 framespacing
        "false",   // 38 equalrows
        "false",   // 39 equalcolumns
        "1",   // 40 rowspan
        "1",   // 41 columnspan
        "(",   // 42 open
        ")",   // 43 close
        null,   // 44 separator
        "",   // 45 other
        "toggle",   // 46 actiontype
        "closed",   // 47 closure
        "",   // 48 dsi:overlap
        "false",   // 49 dsi:filled
        "",   // 50 type
        "10",   // 51 base
        ",",   // 52 separators
        null,   // 53 fence
        null,   // 54 definitionURL
        "",   // 55 encoding
        "1",   // 56 nargs
        "function-model",   // 57 occurrence
        "numeric",   // 58 order
        "local",   // 59 scope
        null,   // 60 edge
        "{left}",   // 61 groupalign
        "true",   // 62 alignmentscope
        "1",   // 63 selection
        null,   // 64 class
        null,   // 65 style
        "",   // 66 id
        null,   // 67 xref
        "",   // 68 dsi:color
        "",   // 69 dsi:background
        "",   // 70 dsi:cue1
        "",   // 71 dsi:cue2
        "",   // 72 dsi:href
        "auto",   // 73 linebreak
        null,   // 74 alt
        null,   // 75 index
        "longdiv",   // 76 notation
        "right",   // 77 side
        "0.8em",   // 78 minlabelspacing
        "auto",   // 79 columnwidth
        null,   // 80 mathcolor
        null,   // 81 mathbackground
        "",   // 82 mathsize
        null,   // 83 mathvariant
        "center",   // 84 numalign
        "center",   // 85 denomalign
        "false",   // 86 bevelled
        null,   // 87 macros
        null,   // 88 display
        null,   // 89 mode
        null,   // 90 altimg
        null,   // 91 alttext
        null,   // 92 overflow
        null,   // 93 altimg-valign
        null,   // 94 altimg-width
        null,   // 95 altimg-height
        null,   // 96 maxwidth
        null,   // 97 cdgroup
        "0.0556em",   // 98 veryverythinmathspace
        "0.1111em",   // 99 verythinmathspace
        "0.1667em",   // 100 thinmathspace
        "0.2222em",   // 101 mediummathspace
        "0.2778em",   // 102 thickmathspace
        "0.3333em",   // 103 verythickmathspace
        "0.3889em",   // 104 veryverythickmathspace
        null,   // 105 xmlns:xlink
        null,   // 106 xlink:href
        "1.0ex",   // 107 lineleading
        "before",   // 108 linebreakstyle
        "\u2062",   // 109 linebreakmultchar
        "auto",   // 110 indentalign
        "0",   // 111 indentshift
        "",   // 112 indenttarget
        "indentalign",   // 113 indentalignfirst
        "indentshift",   // 114 indentshiftfirst
        "indentalign",   // 115 indentalignlast
        "indentshift",   // 116 indentshiftlast
        null,   // 117 dsi:linebreakop
        "",   // 118 dsi:linebreakfillpenalty
        "",   // 119 dsi:indentamount
        "before",   // 120 infixlinebreakstyle
        ".",   // 121 decimalpoint
    };
}
