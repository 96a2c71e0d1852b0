/*
 * Scales an image by area averaging instead of pixel replication, and recolours it. Each
 * destination pixel averages the source pixels it covers, weighted by how much they overlap it.
 * calcRow then maps the averaged channels onto a ramp from the foreground to the background
 * colour, leaving background-coloured pixels transparent. Averaging needs rows delivered top-down
 * as complete scanlines; without those hints, setHints falls back to plain replication. Rows may
 * arrive over several setPixels calls, so the destination row and its remaining coverage are saved
 * between calls.
 */
package welmefen.fonts;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.ReplicateScaleFilter;

public class ScaleColorFilter extends ReplicateScaleFilter
{
   private static final ColorModel rgbmodel = ColorModel.getRGBdefault();
   private static final int neededHints = (TOPDOWNLEFTRIGHT |
                                           COMPLETESCANLINES);

   /**
    * Channels at or below PT1 take the foreground value, and channels at or above PT2 take the
    * background value. In between they move linearly across FGZONE of the gap between the two
    * colours.
    */
   private static final int PT1 = 5, PT2 = 235;
   private static final float FGZONE = 0.95f;

   int fg_a, fg_r, fg_g, fg_b;
   int bg_a, bg_r, bg_g, bg_b;
   /**
    * With a black foreground and a white background, each slope is 0.95 * 255 / 230, about 1.053.
    */
   private float slope_r, slope_g, slope_b;

   private boolean passthrough;
   private float reds[], greens[], blues[], alphas[];
   private int savedy, savedyrem;

   public ScaleColorFilter(int width, int height,
                           Color fg, Color bg)
   {
      super(width, height);
      int c = fg.getRGB();
      fg_r = (c >> 16) & 255;
      fg_g = (c >> 8) & 255;
      fg_b = c & 255;

      c = bg.getRGB();
      bg_r = (c >> 16) & 255;
      bg_g = (c >> 8) & 255;
      bg_b = c & 255;

      slope_r = FGZONE * (float)(bg_r - fg_r) / (float)(PT2 - PT1);
      slope_g = FGZONE * (float)(bg_g - fg_g) / (float)(PT2 - PT1);
      slope_b = FGZONE * (float)(bg_b - fg_b) / (float)(PT2 - PT1);
   }


   public void setHints(int hints)
   {
      // Both setPixels overloads read this flag to pick the averaging path or the replicating
      // path.
      passthrough = ((hints & neededHints) != neededHints);
      super.setHints(hints);
   }


   /*
    * Bresenham-style scaling that averages all of the pixel values
    * instead of just picking one. The gray levels in the original color
    * are mapped to the foreground-background color ramp specified in
    * the constructor.
    */
   private void makeAccumBuffers()
   {
      reds   = new float[destWidth];
      greens = new float[destWidth];
      blues  = new float[destWidth];
      alphas = new float[destWidth];
   }

   private int[] calcRow()
   {
      // The overlap weights for each destination pixel sum to srcWidth * srcHeight, so this
      // division gives the plain average.
      float area = (float) srcWidth * srcHeight;
      if (outpixbuf == null || !(outpixbuf instanceof int[])) {
         outpixbuf = new int[destWidth];
      }
      int outpix[] = (int []) outpixbuf;

      // Make the pixels
      for (int i = 0; i < destWidth; i++)
      {
         int r = Math.round(reds[i]   / area);
         int g = Math.round(greens[i] / area);
         int b = Math.round(blues[i]  / area);

         // Worked case with black on white: an average of 120 gives 0 + (int)(1.053 * 115) = 121,
         // while 3 gives 0 and 240 gives 255.
         if (r <= PT1)
           r = fg_r;
         else if (r >= PT2)
           r = bg_r;
         else
           r = fg_r + (int)(slope_r * (float)(r - PT1));

         if (g <= PT1)
           g = fg_g;
         else if (g >= PT2)
           g = bg_g;
         else
           g = fg_g + (int)(slope_g * (float)(g - PT1));

         if (b <= PT1)
           b = fg_b;
         else if (b >= PT2)
           b = bg_b;
         else
           b = fg_b + (int)(slope_b * (float)(b - PT1));

         int a;
         // Only an exact match with the background colour becomes transparent.
         if ((r == bg_r) && (g == bg_g) && (b == bg_b))
           a = 0;
         else
           a = 255;

         outpix[i] = (a << 24) | (r << 16) | (g << 8) | b;
      }

      return outpix;
   }

   private void accumPixels(int x, int y, int w, int h,
                            ColorModel model, Object pixels, int off,
                            int scansize)
   {
      if (reds == null) {
         makeAccumBuffers();
      }

      int sx;
      int sy = y;
      int dx;
      int dy;
      int dyrem;

      int dW = destWidth;
      int dH = destHeight;

      // Row 0 starts a new pass; any other row resumes the destination row and coverage saved by
      // the previous call.
      if (sy == 0) {
         dy = 0;
         dyrem = 0;
      } else {
         dy = savedy;
         dyrem = savedyrem;
      }
      // Units are scaled: a source row spans destHeight units and a destination row needs
      // srcHeight of them. So dH is what is left of the current source row, dyrem is what the
      // output row still needs, and numrows is their overlap.
      while (sy < y+h) {
         int numrows;
         if (dyrem == 0) {
            for (dx = 0; dx < dW; dx++) {
               reds[dx] = greens[dx] = blues[dx] = alphas[dx] = 0.0f;
            }
            dyrem = srcHeight;
         }
         if (dH < dyrem) {
            numrows = dH;
         } else {
            numrows = dyrem;
         }
         sx = 0;
         dx = 0;
         int sxrem = 0;
         // Columns use the same scheme: with srcWidth 4 and destWidth 2, each source pixel adds
         // weight 2 and every second one moves dx on.
         int dxrem = srcWidth;
         float a = 0.0f, r = 0.0f, g = 0.0f, b = 0.0f;
         while (sx < w) {
            if (sxrem == 0) {
               sxrem = dW;
               int pixel;
               if (pixels instanceof byte[]) {
                  pixel = ((byte[]) pixels)[off + sx] & 0xff;
               } else {
                  pixel = ((int[]) pixels)[off + sx];
               }
               pixel = model.getRGB(pixel);
               a = pixel >>> 24;
               r = (pixel >> 16) & 0xff;
               g = (pixel >> 8) & 0xff;
               b = pixel & 0xff;
            }
            int xlen;
            if (sxrem < dxrem) {
               xlen = sxrem;
            } else {
               xlen = dxrem;
            }
            float f = (float) xlen * numrows;
            alphas[dx] += f * a;
            reds[dx]   += f * r;
            greens[dx] += f * g;
            blues[dx]  += f * b;
            sxrem -= xlen;
            if (sxrem == 0) {
               sx++;
            }
            dxrem -= xlen;
            if (dxrem == 0) {
               dx++;
               dxrem = srcWidth;
            }
         }
         dyrem -= numrows;
         // When enlarging, one source row fills several output rows. With srcHeight 2 and
         // destHeight 4, numrows is 2 and dH starts at 4, so the same row is sent twice.
         if (dyrem == 0) {
            int pix[] = calcRow();
            do {
               try {
                  consumer.setPixels(0, dy, dW, 1, rgbmodel, pix, 0, dW);
                  dy++;
               } catch (Exception e) {
                  // exceptions from the ImageConsumer are ignored
               }
               dH -= numrows;
            } while (dH >= numrows && numrows == srcHeight);
         } else {
            // We are still in the middle of a scale segment,
            // clearly all the dH pixel rows must have been consumed.
            dH -= numrows;
         }
         if (dH == 0) {
            dH = destHeight;
            sy++;
            off += scansize;
         }
      }
      savedyrem = dyrem;
      savedy = dy;
   }

   public void setPixels(int x, int y, int w, int h,
                         ColorModel model, byte pixels[], int off,
                         int scansize) {
      if (passthrough) {
         super.setPixels(x, y, w, h, model, pixels, off, scansize);
      } else {
         accumPixels(x, y, w, h, model, pixels, off, scansize);
      }
   }

   public void setPixels(int x, int y, int w, int h,
                         ColorModel model, int pixels[], int off,
                         int scansize) {
      if (passthrough) {
         super.setPixels(x, y, w, h, model, pixels, off, scansize);
      } else {
         accumPixels(x, y, w, h, model, pixels, off, scansize);
      }
   }
}
