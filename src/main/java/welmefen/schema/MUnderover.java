/*
 * Lays out a base with scripts above and below it. setChildDepths first decides whether each
 * script is an accent, either from this element's attributes 28 and 27 or from attribute 28 on the
 * core operator of child 2 or child 1, and sets the child depths. sizeScripts and stretchTo later
 * read the accent flags to choose the gaps. sizeScripts stretches the core operators of the over
 * script, the under script and the base to widths derived from one another. It then sizes the
 * parts either as sub/superscripts or as under/over scripts, depending on move_scripts. In linear
 * form, positioning and painting go to lb_rewrite.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.fonts.FontBroker;
import welmefen.util.BoxUtilities;

public class MUnderover extends MScripts {
    /**
     * Set by setChildDepths; an accent script keeps the parent depth and gets the smaller gap.
     */
    boolean accent_over = false;
    boolean accent_under = false;


    public MUnderover(Box parent) {
        super(parent);
        type = 8;
    }


    public MUnderover() {
        type = 8;
    }


    /**
     * The usual constructor.
     */
    public MUnderover(Equation expr) {
        super(expr);
        type = 8;
    }


    public void sizeOld() {
        useLinearForm = false;

        super.size();

        FontBroker.getMWidth(fm);

        if (my_view.autoLinebreakEnabled) {
        }
    }


    @Override
	public void setChildDepths() {
        // Update attributes with those of the Core operator, if it exists:
        String accAttr = getAttributeByKey((short) 28);
        String accunAttr = getAttributeByKey((short) 27);

        // Only an explicit "true" or "false" decides the flag. Any other value, including a
        // missing attribute, falls back to the core operator of the script.
        if ("true".equals(accAttr) || "false".equals(accAttr)) {
            accent_over = "true".equals(accAttr);
        } else {
            // Core operator of the over script:
            Box core = BoxUtilities.getCoreOperator(getChild(2));

            if (core != null) {
                accAttr = core.getAttributeByKey((short) 28);

                if ("true".equals(accAttr)) {
                    accent_over = true;
                } else
                {
                    accent_over = false;
                }
            } else
            {
                accent_over = false;
            }
        }

        if ("true".equals(accunAttr) || "false".equals(accunAttr)) {
            accent_under = "true".equals(accunAttr);
        } else {
            // Core operator of the under script:
            Box core = BoxUtilities.getCoreOperator(getChild(1));

            if (core != null) {
                accAttr = core.getAttributeByKey((short) 28);

                if ("true".equals(accAttr)) {
                    accent_under = true;
                } else {
                    accent_under = false;
                }
            } else
            {
                accent_under = false;
            }
        }

        base.depth = depth;

        // A script that is not an accent is one level deeper than this element, while the base
        // stays at this element's depth.
        if (!accent_over) {
            high.depth = depth + 1; // increasing depth
        } else {
            high.depth = depth; // not increasing depth
        }

        if (!accent_under) {
            low.depth = depth + 1; // increasing depth
        } else {
            low.depth = depth; // not increasing depth
        }
    }


    @Override
	public void sizeScripts() {
        // update 'over' variable, which is hardcoded (the '52')
        Box temp = BoxUtilities.getCoreOperator(high);

        if (temp != null && temp instanceof MO) {
            // For example, a base 100 wide and 50 high gives 100 - 26 = 74, and then the
            // operator's lspace and rspace are added back.
            int widthto = (int) (base.getWidth() - .52 * base.getHeight());
            widthto += ((MO) temp).op.rspace + ((MO) temp).op.lspace;
            ((MO) temp).widthTo(widthto);
            ((MO) temp).noLayout = true;
            // The script is laid out again so that its width reflects the new target before the
            // base reads it below.
            high.layout();
        }

        // update 'under' variable, which is hardcoded (the 1.0)
        temp = BoxUtilities.getCoreOperator(low);

        if (temp != null && temp instanceof MO) {
            int widthto = base.getWidth();
            ((MO) temp).widthTo(widthto);
            ((MO) temp).noLayout = true;
            low.layout();
        }

        // realign a base operator with the size of the scripts
        temp = BoxUtilities.getCoreOperator(base);

        if (temp != null && temp instanceof MO) {
            // The base operator is stretched to the wider script. A single arrow character gets
            // 20% more, so 50 becomes 60; the compound assignment truncates back to int.
            int baseWidthto = low.getWidth() > high.getWidth() ? low.getWidth() : high.getWidth();

            if (temp.udata.length() == 1) {
                char ch = temp.udata.charAt(0);

                if (ch == 0x27F5 || ch == 0x27F6 || ch == 0x27F7 || ch == 0x2190 || ch == 0x2192
                        ||
                        ch == 0x2194 || ch == 0x21C0) {

                    baseWidthto *= 1.2;
                }
            }

            ((MO) temp).widthTo(baseWidthto);
            ((MO) temp).noLayout = true;
            base.layout();
            // The base is measured after its relayout. When the base is an MO, this box's lspace
            // and rspace are subtracted, and then 0.2 xheight is added; an xheight of 10 adds 2.
            truebasewidth = base.getWidth();
            if (base instanceof MO) {
                truebasewidth -= lspace; // take lspace into account
                truebasewidth -= rspace; // take rspace into account
            }
            // 0.2 hardcoded below
            truebasewidth += (int) (0.2 * xheight);

        }

        // Now, we can position the scripts:
        if (move_scripts) {
            sizeSubSup();
        } else {
            int over_gap;

            // With an xheight of 10, an accent or an empty over script gives (int) 0.7 = 0, which
            // is raised to 1, and any other over script gives (int) 2.5 = 2.
            if (accent_over || high.getHeight() == 0) {
                over_gap = (int) (0.07 * xheight);
            } else {
                over_gap = (int) (0.25 * xheight);
            }

            if (over_gap < 1) {
                over_gap = 1;
            }

            int under_gap;

            if (accent_under || low.getHeight() == 0) {
                under_gap = (int) (0.1 * xheight);
            } else {
                under_gap = (int) (0.25 * xheight);
                // A short under script gets a larger gap. With an xheight of 10 and a script
                // height of 4, the gap is 2 + (int)(9 - 4) = 7.
                if (low.getHeight() < 0.6 * xheight) {
                    under_gap += (int) (0.9 * xheight - low.getHeight());
                }
            }

            if (under_gap < 2) {
                under_gap = 2;
            }

            sizeUnderOver(under_gap, over_gap);
        }
    }


    @Override
	public void position() {
        // In linear form only the origin of lb_rewrite is reset here.
        if (useLinearForm) {// Really paintingOnLine
            lb_rewrite.setTop(0);
            lb_rewrite.setLeft(0);
        } else if (move_scripts) {
            positionSubSup();
        } else {
            positionUnderOver();
        }
    }


    @Override
	public boolean stretchTo(int desired_ascent, int desired_descent) {
        if (useLinearForm) {
            return lb_rewrite.stretchTo(desired_ascent, desired_descent);
        }

        Box base = getChild(0);
        boolean changed = false;

        // Only an embellished base is stretched. Its scripts are then sized and positioned again
        // even if no stretch was needed, and the result reports only whether the base changed.
        if (base.isEmbellishedOp()) {
            if (ascent < desired_ascent || descent < desired_descent) {
                changed |= base.stretchTo(desired_ascent, desired_descent);
            }

            if (move_scripts) {
                sizeSubSup();
                this.positionSubSup();
            } else {
                // These gaps have no minimum and no short-script increase, so they can differ from
                // the gaps chosen in sizeScripts.
                int over_gap = accent_over || high.getHeight() == 0 ? 0 : (int) (0.25 * xheight);
                int under_gap = accent_under || low.getHeight() == 0 ? 0 : (int) (0.25 * xheight);

                sizeUnderOver(under_gap, over_gap);
                this.positionUnderOver();
            }
        }
        return changed;
    }


    @Override
    public void paint(Graphics g, int x, int y) {
        // The background is painted before the content, so the content draws over it in both
        // forms.
        paintBackground(g, x, y);

        if (useLinearForm) {
            lb_rewrite.paint(g, x + left, y + top);
        } else {
            super.paint(g, x, y);
        }
        absleft = x + left;
        abstop = y + top;
    }

}
