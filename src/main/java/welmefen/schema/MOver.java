/*
 * Builds an over-script on MUnderover's three-child layout of base, underscript and overscript,
 * putting an empty Box in the underscript slot. size() inserts that placeholder when fewer than
 * three children exist, and printSelected() prints children 0 and 2 only, so the placeholder never
 * appears in output.
 */
package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.OutputHandlerInterface;

/** An MOver has the same structure as an MUnderover, but there different
    semantics attached.
 */
public class MOver extends MUnderover {
  double itc=0; // corresponds to the italic correction

  public MOver(Box parent) {
      super(parent);
      type=8;
  }

  public MOver() {
      super(); 
      type=8;
  }
  
  public MOver(Equation e) {
      super(e);
      type=8;
  }

  public void size() {
     // The child taken off by removeChild is added back after a new placeholder, so base plus
     // overscript becomes base, placeholder, overscript before MUnderover sizes it.
     if (children.size()<3) {
        Box b=this.removeChild();
        this.addChild(new Box(this));
        this.addChild(b);
     }
     super.size();
  }
  public void printSelected(String spacer, OutputHandlerInterface out, boolean verbatim,
                            boolean selectScript, String namespace, boolean selectSource,
                            int start, int end, boolean escapeStuff ) {

    if ( (verbatim) &&
         (!this.reverse_video)) {

      // The two ranges are [0,1) and [2,3), which skip the placeholder at index 1.
      super.printSelectedNodes(spacer, out, verbatim, selectScript, namespace,
                               selectSource, start, end, escapeStuff,
                               ALL_CHILDREN, 0, 1, true, false);
      super.printSelectedNodes(spacer, out, verbatim, selectScript, namespace,
                               selectSource, start, end, escapeStuff,
                               ALL_CHILDREN, 2, 3, false, true);
    } else if ((selectSource)&&(cpeer!=null)) {
        cpeer.printSelected(spacer, out, verbatim,
                            selectScript, namespace,
                            selectSource, start, end, escapeStuff);
    } else {
      out.println(spacer +  makeHead(false, namespace,escapeStuff));
      super.printSelectedNodes(spacer+"  ",out,verbatim, selectScript, namespace,
                               selectSource, start, end, escapeStuff,
                               ALL_CHILDREN, 0, 1, true, false);
      super.printSelectedNodes(spacer+"  ",out,verbatim, selectScript, namespace,
                               selectSource, start, end, escapeStuff,
                               ALL_CHILDREN, 2, 3, false, true);
      out.println(spacer + makeTail(namespace,escapeStuff));
    }
  }

}
