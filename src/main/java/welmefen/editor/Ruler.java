/*
 * Draws a horizontal or vertical ruler for the equation editor and lets the user place a blue
 * position marker on it. At each paint, paintComponent turns the unit label and zoom into a pixel
 * spacing between ticks, then draws the ticks, labels, line-break marker and current marker. Mouse
 * press, drag and release move the marker, redraw only the strip that changed and mirror the
 * marker in the equation through drawMarkerAt and clearMarkerAt. The position under the mouse is
 * shown in ruler units in the editor's prompt line. The setters for tick start, offsets, unit and
 * zoom repaint only when a value really changes.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

import welmefen.app.EEquation;
import welmefen.app.EditorPanel;
import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.util.BoxUtilities;
import welmefen.util.GraphicsUtilities;

/** This class displays a ruler in inches, centimeters, points or picas.
 *  Use HORIZONTAL or VERTICAL to indicate which ruler to construct.
 */
public class Ruler extends JComponent
{

    /**
     * Horizontal scroll shift in pixels; horizontal ticks left of it are skipped, and the rest are
     * drawn shifted left by it.
     */
    private int offsetX = 0;  //distance from left border of equation
    private int offsetY = 0;  //distance from top border of equation

    /**
     * HORIZONTAL or VERTICAL; picks which bounds and offset paintComponent and getPreferredSize
     * use.
     */
    int orientation;

    int zoomFactor = 100;
    /**
     * Zoom as a multiplier, e.g. a zoomFactor of 150 gives 1.5; setZoomFactor keeps the two in
     * step.
     */
    double zoomRatio = zoomFactor / 100.00000000;
    
    /**
     * Because paintComponent draws only when this is above 0, a marker at x = 0 is never shown.
     */
    int markerPos = -1;	  // position of the blue marker, -1 if none
    /**
     * Fetched from the editor panel on the first mouse press, drag or release, then reused.
     */
    EEquation eq;

    EditorPanel editorPanel;
    
    //board layout settings
    private Font font = UIConstants.RULER_FONT;
    /**
     * Pixel position of tick zero; -1 means paintComponent derives it from the bounds on the first
     * paint and keeps it.
     */
    int start = -1;
    /**
     * Last tick position to draw, recomputed each paint to reach one increment past the visible
     * edge.
     */
    private double end = -1;
    /**
     * Pixels between two adjacent ticks, recomputed each paint from units, numUnits, numSegments
     * and zoomRatio.
     */
    private double increment;
    /**
     * Pixels per unit for the current label; stays 0 until the first paint, so the unit and zoom
     * setters skip repaint before then.
     */
    double units;
    /**
     * Units covered from one labelled major tick to the next.
     */
    private int numUnits;
    /**
     * Ticks between two major ticks.
     */
    private int numSegments;
    /**
     * Medium ticks per major step, e.g. 2 for inches gives a medium tick at each half inch.
     */
    private int numBigSegments;
    /**
     * Long unit names; getUnitFromLabel maps them back to fixed English names.
     */
    public final static String U_INCHES = Messages.getString("Inches"); //$NON-NLS-1$
    /**
     * Short labels; paintComponent compares unitLabel against these to pick the units.
     */
    public final static String U_IN     = Messages.getString("in"); //$NON-NLS-1$
    public final static String U_CENTIMETERS  = Messages.getString("Centimeters"); //$NON-NLS-1$ 
    public final static String U_CM     = Messages.getString("cm"); //$NON-NLS-1$ 
    public final static String U_POINTS = Messages.getString("Points"); //$NON-NLS-1$ 
    public final static String U_PT     = Messages.getString("pt"); //$NON-NLS-1$ 
    public final static String U_PICAS  = Messages.getString("Picas"); //$NON-NLS-1$ 
    public final static String U_PC     = Messages.getString("pc"); //$NON-NLS-1$ 
    private String unitLabel = U_IN;

    // messages showing the getting X position
    String message;
    
    //Orientation
    public final static int HORIZONTAL = 0;
    public final static int VERTICAL   = 1;
    
    //Pixels per unit
    private final static double IN = GraphicsUtilities.isHeadless() ? 72 
            : Toolkit.getDefaultToolkit().getScreenResolution();
    /**
     * One point is 1/72 inch, so at 96 dpi PT is 1.333 pixels, a pica is 16 pixels and a
     * centimetre is 37.8 pixels.
     */
    private final static double PT = IN / 72.0;
    private final static double PC = 12.0 * PT;
    private final static double CM = IN / 2.54;
    /**
     * Ruler thickness in pixels; every tick is drawn to end at TICK_HEIGHT - 1.
     */
    private final static int TICK_HEIGHT = 18;
    private final static int LINEBREAK_MARKER_WIDTH = 10;

    /** Constructs a new Ruler for the specified orientation.  The possible
     *  orientations are HORIZONTAL and VERTICAL.
     *  @param editorPanel the editor panel the ruler belongs to
     *  @param orientation the orientation(HORIZONTAL or VERTICAL) of the ruler
     *  */
    public Ruler(EditorPanel editorPanel, int orientation) {
    	// Stored so the listeners can fetch the document, show prompts and read the line-break
    	// settings.
    	this.editorPanel = editorPanel;
    	this.orientation = orientation;
    	
        
        // The mouse listeners update the marker, repaint and post a prompt; on press and release
        // they also draw or clear the marker in the equation.
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent event) {
                int x = event.getX();      
                setMarkerPosition(x);
                // Repaints only a 2-pixel-wide strip around x, which is where the blue line is
                // drawn.
                repaint(x-1, 2, 2, getSize().height); 
                if (eq == null) {
                    eq = (EEquation) Ruler.this.editorPanel.getMathMLDocument();
                }
                eq.drawMarkerAt(x);
                
                // Converts the pixel offset from tick zero into units, e.g. x = 144, start = 0, 96
                // dpi inches at 100% gives 1.5.
                String s = Double.toString(((double)(x - start))/(zoomRatio*units));
                if (s.length() > 4) {
                	// Keeps at most five characters, e.g. 1.3333333 becomes 1.333; a string of
                	// four characters or fewer is left unchanged.
                	s = s.substring(0, 5);
                }
                
                message = Messages.getString("Current position:")+s; //$NON-NLS-1$
                Ruler.this.editorPanel.setPromptString(message);
            }

            public void mouseReleased(MouseEvent event) {
                int x = event.getX();
                // Setting the marker to -1 hides it, since paintComponent only draws positive
                // positions.
                setMarkerPosition(-1);
                repaint(x-1, 2, 2, getSize().height); 
                if (eq == null) {
                    eq = (EEquation) Ruler.this.editorPanel.getMathMLDocument();
                }
                eq.clearMarkerAt(x);
                
                message = Messages.getString("Click or drag on the ruler to draw the blue marker"); //$NON-NLS-1$
                Ruler.this.editorPanel.setPromptString(message);
            }
            
            public void mouseEntered(MouseEvent event){
                message = Messages.getString("Click or drag on the ruler to draw the blue marker"); //$NON-NLS-1$
                Ruler.this.editorPanel.setPromptString(message);
            }
            
        });

        // Dragging moves the marker, while plain movement only closes the toolbar submenus.
        addMouseMotionListener(new MouseMotionAdapter() {
        	public void mouseMoved(MouseEvent event){
                Ruler.this.editorPanel.hideToolbarSubMenus();
        	}
            public void mouseDragged(MouseEvent event) {
                int x = event.getX();
                // The old position is kept so that the dirty area spans both lines and the old
                // marker can be cleared in the equation.
                int tempPos = markerPos;
                if (markerPos != x){
                	setMarkerPosition(x);  
                    if (tempPos<x){
                        // Repaints the span from the old line to the new one, inclusive of both.
                        repaint( tempPos, 2, x-tempPos+1, getSize().height); 
                    }
                    else {
                        repaint( x, 2, tempPos-x+1, getSize().height); 
                    }
                    if (eq == null) {
                        eq = (EEquation) Ruler.this.editorPanel.getMathMLDocument();
                    }
                    // Clears the old marker before the new one is drawn, so the equation never
                    // shows two markers.
                    eq.clearMarkerAt(tempPos);
                    eq.drawMarkerAt(x);
                    String s = Double.toString(((double)(x - start))/(zoomRatio*units));
                    if (s.length() > 4) {
                    	s = s.substring(0, 5);
                    }
                    message = Messages.getString("Current position:")+s; //$NON-NLS-1$
                    Ruler.this.editorPanel.setPromptString(message);
                }
            }
        });

    }
    
    /** Indicates a new starting position for the tick marks. */
    public void setTickStart(int start) {
        // Repaints only when the start really changes; passing -1 makes the next paint derive the
        // start again.
        int oldStart = this.start;
        this.start = start;
        if (this.start != oldStart) {
            repaint();
        }
    }
    
    /** Positions the ruler to be horizontally aligned with
     *  the given X coordinate. */
    public void setHOffset (int x) {
        // Redraws only on a real change, because any paint of the ruler redraws every tick.
        int oldoffsetX = offsetX;
        offsetX = x;
	if (offsetX != oldoffsetX) {
	    repaint();
	}
    }
    /** Positions the ruler to be vertically aligned with
     *  the given Y coordinate. */
    public void setVOffset (int y) {
        // Only stored here; paintComponent reads offsetY just when working out the vertical end
        // position.
        int oldoffsetY = offsetY;
        offsetY = y;
	if (offsetY != oldoffsetY) {
	    repaint();
	}
    }
        
    /** Sets the position of marker */
    public void setMarkerPosition(int x){
        // Only stores the position; callers repaint the affected area themselves.
        markerPos = x;
    }
    
    /**
     * Matches case-insensitively against the long localised names and returns a fixed English
     * name; any unmatched label, including inches, gives "Inches".
     */
    public static String getUnitFromLabel(String label){
        if (label.equalsIgnoreCase(U_CENTIMETERS)){
            return "Centimeters";
        } 
        if (label.equalsIgnoreCase(U_POINTS)){
            return "Points";
        } 
        if (label.equalsIgnoreCase(U_PICAS)){
            return "Picas";
        }
        return "Inches";
    }
    
    /** Sets the unit label of the ruler.  The units can be: "in", "cm", "pt" or "pc".
     *  @param label the label of the units. */
    public void setUnitLabel(String label) {
        // The short label takes effect in paintComponent, where a label matching none of the four
        // keeps the previous units.
        String oldUnitLabel = unitLabel;
        unitLabel = label;
        // Skipped before the first paint, because units is still 0 then and the first paint will
        // use the new label anyway.
        if (units > 0 && !oldUnitLabel.equals(label))
            repaint();
    }
    
    /** Sets the zoom factor to be used in determining the tick positions */
    public void setZoomFactor(int factor){
    	int oldZoomValue = zoomFactor;
    	zoomFactor = factor;
    	// Recomputed here so that mouse position readouts use the new zoom even before the next
    	// paint.
    	zoomRatio = zoomFactor / 100.00000000;
        if (units > 0  && oldZoomValue != zoomFactor) {
            repaint();	
        }
    }
    
    public int getZoomFactor(){
    	return zoomFactor;
    }
    
    // code to draw the ruler
    protected void paintComponent(Graphics gr) 
    {
        //grab some settings
        
        if (unitLabel.equals(U_IN)) {
            // Inches: one unit per major tick in eight segments, so at 96 dpi and 100% each tick
            // is 12 pixels apart.
            units = IN;
            numUnits = 1;
            numSegments = 8;
            numBigSegments = 2;
        } else if (unitLabel.equals(U_CM)) {
            // Centimetres: major ticks every 5 cm in 50 segments, so each tick is 1 mm, with a
            // medium tick each cm and a small one each half cm.
            units = CM;
            numUnits = 5;
            numSegments = 50;
            numBigSegments = 5;
        } else if (unitLabel.equals(U_PC)) {
            // Picas: major ticks every 5 picas in 10 segments, so each tick is half a pica;
            // because 10 / (5 * 2) is 1, every non-medium tick gets height 4 and none gets 2.
            units = PC;
            numUnits = 5;
            numSegments = 10;
            numBigSegments = 5;
        } else if (unitLabel.equals(U_PT)) {
            // Points: major ticks every 100 points in 20 segments, so each tick is 5 points, with
            // medium ticks every 20 and small ones every 10.
            units = PT;
            numUnits = 100;
            numSegments = 20;
            numBigSegments = 5;
        }
        // For example, inches at 96 dpi and 150% zoom give 1.5 * 1 * 96 / 8 = 18 pixels per tick.
        increment = ((zoomRatio* numUnits * units) / (double) numSegments);
        
        // Draws on a copy of the Graphics so the font and colour changes do not leak out; the copy
        // is disposed at the end.
        Graphics2D g2d = (Graphics2D)gr.create();
        g2d.setFont(font);
        
        Rectangle b = getBounds();
        int height = 0;
        int i=0;
        Rectangle2D stringBounds;
        if (g2d instanceof Graphics2D)
        {
            FontRenderContext render = g2d.getFontRenderContext();
            GlyphVector glyphs = font.createGlyphVector(render, "1"); //$NON-NLS-1$
            stringBounds = glyphs.getGlyphMetrics(0).getBounds2D();
            // The height of a digit glyph places the major labels below the tick tops.
            height = (int)stringBounds.getHeight();
        }
        else
            height = 6;
        // Baseline for horizontal labels; it is set at each major tick and reused by intermediate
        // labels until the next major tick.
        int textShift = 0;
        //determine starting and ending positions
        if (start < 0) {
            if (orientation == HORIZONTAL) 
                start = (int) (((double)b.x / increment) * increment);
            else 
                start = (int) (((double)b.y / increment) * increment);
        }
        // Adds one increment past the far edge plus the offset, so the last partly visible tick is
        // still drawn.
        if (orientation == HORIZONTAL) 
            end = (((double)(b.x + offsetX + b.width) / increment) + 1) * increment;
        else 
            end = (((double)(b.y + offsetY + b.height) / increment) + 1) * increment;
        
        // label the intermediate big ticks when no more than one whole unit step is visible
        boolean fit = false;
        // True when a full major step from start reaches past the end, i.e. at most one major
        // label would show, so medium ticks get labels too.
        if (((double)start + zoomRatio * numUnits * units) >= end) {
            fit = true;
        }
        g2d.setColor(Color.black);
        
        //display labels and ticks
        double i1;
        // Walks tick positions by adding the fractional increment, so positions can build up
        // rounding error over a long ruler.
        for (i1 = start; i1 <= end; i1 += increment) {
            if (i1 < offsetX)
            	continue;
            int h=0;
            // Rounds to the nearest tick index so accumulated error does not shift which tick is
            // major, medium or small.
            i = (int) Math.floor((i1 - start) / increment + 0.5);
            String label = null;
            if (i % numSegments == 0) {
                h = 12;
                if (i1 == start) {
                    label = Integer.toString(0);
                } else {
                    // Major tick k is labelled k * numUnits, e.g. the third centimetre major tick
                    // (i = 150) reads 15.
                    label = Integer.toString(numUnits * (i/numSegments));
                }
                textShift = TICK_HEIGHT - h + height ;
            } else if (i % (numSegments / numBigSegments) == 0) {
                h = 6;
                if (fit) {
                    // Labels a medium tick by its value in units, e.g. centimetres at i = 30 give
                    // 5 * 30 / 50 = 3, and inches at i = 4 give 0.5.
                    double v = (double) (numUnits * i) / numSegments;
                    label = (v == Math.floor(v)) ? Integer.toString((int) v) : Double.toString(v);
                }
            } else if(i % (numSegments / (numBigSegments*2)) == 0) {
                h = 4;
            } else {
                h = 2;
            }
            if(h!=0){
                if (orientation == HORIZONTAL) {
                    // Horizontal ticks are shifted left by the scroll offset and rounded to the
                    // nearest pixel.
                    int j = (int) Math.floor(i1 - offsetX + 0.5);
                    g2d.drawLine(j, TICK_HEIGHT - h - 1, j, TICK_HEIGHT-1);
                    if (label!=null) {
                        g2d.drawString(label, j + 3, textShift);
                    }
        	} else {
                    // Vertical ticks use the raw position without subtracting an offset.
                    int j = (int) Math.floor(i1 + 0.5);
                    g2d.drawLine(TICK_HEIGHT-1, j, TICK_HEIGHT - h - 1, j);
                    if (label!=null) {
                        g2d.drawString(label, TICK_HEIGHT-9, j + 3);
        	    }
        	}
            }
        }
        
        //draw the marker that indicates the maximum line width 
        if (editorPanel.isAutoLineBreakEnabled()) {
        	g2d.setColor(Color.red);
        	// Drawn after the ticks so the red triangle stays on top of them.
        	drawLinebreakMarker(g2d, start);
        }
        
        //draw current position marker
        if(markerPos > 0){
            g2d.setColor(Color.blue);
            // Drawn after the ticks and line-break marker so the blue line lies over them.
            g2d.drawLine(markerPos, 2, markerPos, TICK_HEIGHT);	        
        }
        
        //draw shadow
        g2d.setColor(this.getBackground().darker());
        // Darker top line that separates the ruler from whatever lies above it.
        g2d.drawLine(0,0, getSize().width, 0);
        
        g2d.dispose();
    }

    /**
     * Draws a red downward triangle at the line-break width from tick zero: the width in points is
     * converted to pixels and zoomed.
     */
    private void drawLinebreakMarker(Graphics2D g2d, int start) {
    	Polygon polygon = new Polygon();
		// For example, start 0, zoom 2.0 and a width converting to 300 pixels puts the tip at x =
		// 600.
		int xpos = (int)Math.floor(start + zoomRatio * 
				BoxUtilities.convertPtToPxs(editorPanel.getLineBreakWidth()) + 0.5);
		
		// Top edge of the triangle is 5 pixels above the ruler's tick line, and its tip reaches
		// TICK_HEIGHT.
		int ypos = TICK_HEIGHT - 5;
		polygon.addPoint(xpos - LINEBREAK_MARKER_WIDTH/2, ypos);
		polygon.addPoint(xpos, ypos+LINEBREAK_MARKER_WIDTH/2);
		polygon.addPoint(xpos + LINEBREAK_MARKER_WIDTH/2, ypos);
		
		g2d.fillPolygon(polygon);
	}

	/** Returns the minimum size of the ruler: 400 by 18. */
    public Dimension getMinimumSize() {
        return new Dimension(400,18);
    }
    /** Returns the preferred size, spanning the parent's width or height. */
    public Dimension getPreferredSize() {
	// Needs a parent; the ruler spans its full width or height and is TICK_HEIGHT thick the other
	// way.
	Dimension d = getParent().getSize();
    	int width = (orientation == HORIZONTAL) ? d.width : TICK_HEIGHT;
    	int height = (orientation == VERTICAL) ? d.height : TICK_HEIGHT;
        return new Dimension(width,height);
    }
}
