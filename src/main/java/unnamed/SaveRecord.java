/*
 * Holds one save slot's picture, texts and time, and keeps a short date label in step with the
 * timestamp for display.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class SaveRecord {
  public final int id;
  
  public int[] picture;
  
  public String title;
  
  public String location;
  
  public String note;
  
  public String dateText;
  
  public long timestamp;
  
  public SaveRecord(int id, int[] picture, long timestamp, String title, String location, String note) {
    this.id = id;
    this.picture = picture;
    this.title = title;
    this.location = location;
    this.note = note;
    setTime(timestamp);
  }
  
  /**
   * Builds month/day hour:minute in the default time zone, adding 1 to the zero-based month and
   * zero-padding only hour and minute, so 5 March 09:07 gives "3/5 09:07".
   */
  public final void setTime(long timeStamp) {
    this.timestamp = timeStamp;
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date(timeStamp));
    this.dateText = (new StringBuffer()).append(String.valueOf(calendar.get(Calendar.MONTH) + 1)).append("/")
      .append(calendar.get(Calendar.DAY_OF_MONTH)).append(" ")
      .append((calendar.get(Calendar.HOUR_OF_DAY) < 10) ? "0" : "").append(calendar.get(Calendar.HOUR_OF_DAY)).append(":")
      .append((calendar.get(Calendar.MINUTE) < 10) ? "0" : "").append(calendar.get(Calendar.MINUTE)).toString();
  }
}
