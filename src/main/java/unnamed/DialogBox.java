/*
 * Shows word-wrapped text in a box that grows open over three draw calls, with an optional
 * portrait image beside it, and pages through the text one line at a time. setText wraps the text
 * and works out how many lines fit. setVisible opens the box only once text has been set. advance
 * either scrolls one line or closes the box on the last page. draw animates the growth, the scroll
 * slide and the continue arrow, using state shared with the other methods and reset whenever the
 * box reopens or its text changes while open.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogBox {
   public DialogBox(int backgroundColor, int width, int height, Font font, int lineSpacing) throws IOException {
      this.backgroundColor = backgroundColor;
      this.font = font;
      lineGap = lineSpacing;
      bubbleFrame = Share.getSpriteSheet();
      boxWidth = width;
      boxHeight = height;
      padX = 10;
      padY = 10;
      textW = width - padX * 2;
      textH = height - padY * 2;
      // For example, a 14-pixel font with spacing 2 gives a line pitch of 16.
      lineHeight = font.getHeight() + lineSpacing;
   }

   public final void setText(String s) {
      text = s;
      if (s == null) {
         lines = null;
         // -1 stops setVisible from opening the box while there is no text.
         maxLines = -1;
         setVisible(false);
         return;
      } else {
         // New text on an already open box restarts the grow-in animation.
         if (open) {
            curWidth = curHeight = 0;
            remainW = boxWidth;
            remainH = boxHeight;
            scrollLine = scrollOffset = 0;
            wSteps = hSteps = 3;
         }

         // Literal backslash-n sequences in the text become real line breaks before it is wrapped
         // to the text width.
         lines = MathUtil.wrapText(MathUtil.replaceAll(text, "\\n", "\n"), textW, font);
         // The count puts gaps only between lines: textH 80 with pitch 16 and gap 2 gives
         // (80+2)/16 = 5, since 5*14 + 4*2 = 78 fits. At least one line is always kept.
         maxLines = Math.max((textH + lineGap) / lineHeight, 1);
         return;
      }
   }

   public final void setVisible(boolean b) {
      // Growth restarts only on a change from closed to open, so repeated setVisible(true) calls
      // leave it running.
      if (b && !open) {
         curWidth = curHeight = 0;
         remainW = boxWidth;
         remainH = boxHeight;
         scrollLine = scrollOffset = 0;
         wSteps = hSteps = 3;
      }

      // Without text (maxLines is 0 before any setText and -1 after a null one), the box stays
      // closed.
      open = b && maxLines > 0;
   }

   public final boolean isVisible() {
      return open || showPortrait;
   }

   public final void setSize(int width, int height) {
      boxWidth = width;
      boxHeight = height;
      textW = boxWidth - padX * 2;
      textH = boxHeight - padY * 2;
      // Re-wrap for the new width, then close and reopen so the growth starts over at the new
      // size.
      if (open) {
         setText(text);
         setVisible(false);
         setVisible(true);
      }
   }

   public final void advance() {
      // On the last page, or with no text, advancing closes both the box and the portrait instead
      // of scrolling.
      if (lines == null || scrollLine + maxLines >= lines.length) {
         setVisible(false);
         showPortrait = false;
         scrollOffset = 0;
         return;
      }
      // Advancing does nothing while the box is still growing. Once it is full, draw slides the
      // next line in from an offset of one line height.
      if (curWidth == boxWidth && curHeight == boxHeight) {
         scrollOffset = lineHeight;
         scrollLine++;
      }
   }

   public final void draw(Graphics g, int x, int y, int anchor, Image[] images) {
      // Turn the anchor flags into the box's top-left corner, the same way Graphics anchors place
      // text and images.
      x -= (anchor & Graphics.RIGHT) != 0 ? boxWidth :
           (anchor & Graphics.HCENTER) != 0 ? boxWidth >> 1 : 0;
      y -= (anchor & Graphics.BOTTOM) != 0 ? boxHeight :
           (anchor & Graphics.VCENTER) != 0 ? boxHeight >> 1 : 0;
      if (showPortrait && portrait != null && images != null) {
         SpriteLayout layout = portrait.getFrame().getLayout();
         int drawX = x;
         // On the right side, the portrait is aligned to the box's right edge.
         if (rightSide) {
            drawX += boxWidth - layout.width;
         }

         layout.draw(g, images, drawX, y, drawX + layout.minX, y + layout.minY, layout.width, layout.height, null, null);
      }
      if (open) {
         // the box grows to its full size over a few frames
         int n;
         // Each axis grows over three draw calls: 60% of what remains, then 60% of the rest, then
         // the remainder. A 100-pixel width goes 60, 84, 100.
         if (wSteps > 0) {
            if (wSteps > 1) {
               n = remainW * 6 / 10;
               remainW -= n;
               curWidth += n;
            } else {
               curWidth += remainW;
            }
            wSteps--;
         }
         if (hSteps > 0) {
            if (hSteps > 1) {
               n = remainH * 6 / 10;
               remainH -= n;
               curHeight += n;
            } else {
               curHeight += remainH;
            }
            hSteps--;
         }
         // On the right side, the panel grows leftward from the box's right edge.
         int panelX = rightSide ? x + (boxWidth - curWidth) : x;
         bubbleFrame.drawPanel(g, panelX, y, curWidth, curHeight, backgroundColor, 0);
         if (lines != null && lines.length > 0) {
            g.setColor(0xffffff);
            // The clip shrinks by the part of the box not yet grown, so the text is revealed as
            // the panel opens.
            g.setClip(panelX + padX, y + padY, textW - (boxWidth - curWidth), textH - (boxHeight - curHeight));
            int actualLines = maxLines;
            // During a scroll, one extra line (the previous one) is drawn, shifted up by
            // lineHeight minus scrollOffset. The offset drops by the scroll speed each frame until
            // the new page sits at the top.
            if (scrollOffset > 0) {
               actualLines++;
               GameScreenSkin.drawLines(g, lines, scrollLine - 1, actualLines,
                                  x + padX, y + padY + scrollOffset - lineHeight, lineHeight, font);
               scrollOffset = Math.max(scrollOffset - Share.dialogScrollSpeed, 0);
            } else {
               GameScreenSkin.drawLines(g, lines, scrollLine, actualLines,
                                  x + padX, y + padY + scrollOffset, lineHeight, font);
            }
            // The continue arrow shows only when the box is fully grown and lines remain below the
            // current page.
            if (curWidth == boxWidth && curHeight == boxHeight && scrollLine + maxLines < lines.length) {
               bubbleFrame.drawArrow(g, x + boxWidth - 10, y + boxHeight - 5);
            }
         }
      }
   }

   private int backgroundColor;
   private int curWidth;
   private int curHeight;
   private int remainW;
   private int wSteps;
   private int remainH;
   private int hSteps;
   private int boxWidth;
   private int boxHeight;
   private boolean open;
   public boolean showPortrait;
   private String[] lines;
   private String text;
   private Font font;
   private int padX;
   private int padY;
   private int textW;
   private int textH;
   private int lineGap;
   private int maxLines;
   private int scrollLine;
   private int lineHeight;
   private int scrollOffset;
   public boolean rightSide;
   public Animation portrait;
   private GameScreenSkin bubbleFrame;
}
