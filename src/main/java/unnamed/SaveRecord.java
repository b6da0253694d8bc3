package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class SaveRecord {
  public final int id;
  
  public int[] partyIds;
  
  public String title;
  
  public String location;
  
  public String note;
  
  public String dateText;
  
  public long timestamp;
  
  public SaveRecord(int id, int[] partyIds, long timestamp, String title, String location, String note) {
    this.id = id;
    this.partyIds = partyIds;
    this.title = title;
    this.location = location;
    this.note = note;
    setTime2(timestamp);
  }
  
  public final void setTime2(long timeStamp) {
    this.timestamp = timeStamp;
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date(timeStamp));
    this.dateText = (new StringBuffer()).append(String.valueOf(calendar.get(2) + 1)).append("/")
      .append(calendar.get(5)).append(" ")
      .append((calendar.get(11) < 10) ? "0" : "").append(calendar.get(11)).append(":")
      .append((calendar.get(12) < 10) ? "0" : "").append(calendar.get(12)).toString();
  }
}
