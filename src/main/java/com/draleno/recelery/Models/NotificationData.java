package com.draleno.recelery.Models;

/**
 * One entry of a user's notifications: title, message, time in epoch milliseconds and a status
 * such as "unread".
 */
public class NotificationData {
    /**
     * Entries also carry a type, which has no field here and is dropped when an entry is read into
     * this class.
     */
    private String title;
    private String msg;
    /**
     * A primitive long, so an entry stored without a timestamp reads back as 0.
     */
    private long timestamp;
    private String status;

    public NotificationData() {
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
}
