/*
 * Wraps text to a pixel width with a font and splits the lines into pages of as many lines as fit
 * the given height, read by 1-based page number.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class PagedText {
  private String[] lines;
  
  private int linesPerPage;
  
  private int pageCount;
  
  public PagedText(String text, int width, int height, int lineGap, Font font) {
    // A null font falls back to the title font.
    if (font == null)
      font = TextRenderer.titleFont; 
    this.lines = MathUtil.wrapText(text, width, font);
    // The last line needs no gap after it, so height 100, gap 4 and a 16 pixel font give 104 / 20
    // = 5 lines.
    this.linesPerPage = (height + lineGap) / (font.getHeight() + lineGap);
    // When not even one line fits there are no pages, and every getPage call throws.
    if (this.linesPerPage <= 0) {
      this.pageCount = 0;
      this.lines = new String[0];
      return;
    } 
    // Rounds up and keeps at least one page, so 11 lines at 5 per page give 10 / 5 + 1 = 3 pages,
    // and empty text still has one.
    this.pageCount = Math.max(1, (this.lines.length - 1) / this.linesPerPage + 1);
  }
  
  public final String[] getPage(int pageNum) throws IllegalArgumentException {
    if (pageNum < 1 || pageNum > this.pageCount)
      throw new IllegalArgumentException(); 
    pageNum = (pageNum - 1) * this.linesPerPage;
    String[] pageLines = new String[Math.min(this.lines.length, pageNum + this.linesPerPage) - pageNum];
    for (int i = 0; i < pageLines.length; i++)
      pageLines[i] = this.lines[i + pageNum]; 
    return pageLines;
  }
  
  public final boolean equals(Object obj) {
    if (obj instanceof PagedText) {
      PagedText other = (PagedText)obj;
      if (this.linesPerPage == other.linesPerPage && this.pageCount == other.pageCount && this.lines.length == other.lines.length) {
        for (int i = 0; i < this.lines.length; i++) {
          if (!this.lines[i].equals(other.lines[i]))
            return false; 
        } 
        return true;
      } 
      return false;
    } 
    return false;
  }
}
