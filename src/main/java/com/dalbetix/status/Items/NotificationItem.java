/*
 * Holds one notification's text, date and linked status id. They are set in the constructor, read
 * through getters and cannot be changed afterwards.
 */
package com.dalbetix.status.Items;

public class NotificationItem {

    private String notification_text;
    /**
     * Kept as a string; nothing here parses it.
     */
    private String date;
    /**
     * The status id this notification points to; NotificationAdapter sends it as "status_id".
     */
    private String call_id;

    public NotificationItem(String notification_text, String date, String call_id) {
        this.notification_text = notification_text;
        this.date = date;
        this.call_id = call_id;
    }

    public String getNotification_text() {
        return notification_text;
    }

    public String getDate() {
        return date;
    }

    public String getCall_id() {
        return call_id;
    }
}
