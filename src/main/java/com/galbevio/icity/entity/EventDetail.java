package com.galbevio.icity.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An event of the event centre: title, subtitle, dates, image and content paragraphs.
 */
public class EventDetail implements Serializable {
    EventTitle title;
    EventTitle sub_title;
    String start_time;
    String end_time;
    String image;
    List<EventContent> content;

    public EventTitle getTitle() {
        return title;
    }

    /**
     * Reads sub_title. The getter name differs from the reply's key.
     */
    public EventTitle getSubTitle() {
        return sub_title;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getImage() {
        return image;
    }

    public List<EventContent> getContent() {
        return content;
    }

    /**
     * A text with a bold flag ("true"/"false").
     */
    public static class EventTitle implements Serializable {
        /**
         * Kept as the reply's text rather than a boolean. It is null when the key is absent.
         */
        String bold;
        String text;

        public String getBold() {
            return bold;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * A paragraph: type "hyperlink" makes it a link to url; form is centre, left or right.
     */
    public static class EventContent extends EventTitle {
        String type;
        String url;
        String form;

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getForm() {
            return form;
        }
    }
}
