/*
 * Models the parts of an in-app message: enums that map lowercase wire strings to constants, and
 * small value classes for text, image, buttons, layout, close and dismiss. Each fromValue throws
 * JSONException on an unknown string, so a parser can reject a malformed entry. TextAlign also
 * carries Android Gravity flags for placing text in a view. A new MessageContent starts with an
 * empty button list and every other part null.
 */
package com.galdetor.message.model;

import android.view.Gravity;

import com.galdetor.core.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MessageContent {

    /**
     * MessageTrigger reads the stored value: NEVER suppresses a seen campaign outright, TODAY does
     * so until the day of the last sighting ends, SESSION leaves only the count and session
     * checks, and a NONE record makes matchEvent skip the campaign.
     */
    public enum CloseType {
        NONE("none"),
        SESSION("session"),
        TODAY("today"),
        NEVER("never"),;

        private String value;

        CloseType(String value) {
            this.value = value;
        }

        /**
         * This string is written into persisted seen records and fromValue reads it back, so the
         * two must stay inverse.
         */
        public String getValue() {
            return value;
        }

        /**
         * The match is exact and case-sensitive; a null value matches no constant and also throws.
         */
        public static CloseType fromValue(String value) throws JSONException {
            for (CloseType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            throw new JSONException("Invalid close type:" + value);
        }
    }

    public enum ContentType {
        IMAGE_TEXT("image_text"),
        TEXT_IMAGE("text_image"),
        IMAGE_ONLY("image"),
        TEXT_ONLY("text")
        ;

        private String value;

        ContentType(String value) {
            this.value = value;
        }

        public static ContentType fromValue(String value) throws JSONException {
            for (ContentType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            // The bad value goes to the log, while the exception message leaves it out.
            Logger.warn("MessageContent", "Unknown message type:" + value);
            throw new JSONException("Invalid message type");
        }
    }

    public enum TextAlign {
        /**
         * START and END follow the layout direction, so LEFT and RIGHT flip in right-to-left
         * locales; both are centered vertically.
         */
        LEFT("left", Gravity.START | Gravity.CENTER_VERTICAL),
        CENTER("center", Gravity.CENTER),
        RIGHT("right", Gravity.END | Gravity.CENTER_VERTICAL),
        ;

        private String value;
        private int gravity;

        TextAlign(String v, int gravity) {
            this.value = v;
            this.gravity = gravity;
        }

        public int toGravity() {
            return this.gravity;
        }

        public static TextAlign fromValue(String value) throws JSONException {
            for (TextAlign type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            throw new JSONException("Invalid text align:" + value);
        }
    }

    public enum ButtonType {
        MAIN("main"),
        FOOTER("footer"),
        ;

        private String value;

        ButtonType(String value) {
            this.value = value;
        }

        public static ButtonType fromValue(String value) throws JSONException {
            for (ButtonType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            throw new JSONException("Invalid button type:" + value);
        }
    }

    public static class Text {
        public String text;
        public int color;
        public int size;
        public TextAlign align;
        public int style;

        public Text(String text, int color, int size, TextAlign align, int style) {
            this.text = text;
            this.color = color;
            this.size = size;
            this.align = align;
            this.style = style;
        }

        /**
         * style is a bit set with bit 0 for bold and bit 1 for italic: style 3 is bold italic, and
         * style 2 is italic only.
         */
        public boolean isBold() {
            return (this.style & 0x1) == 0x1;
        }

        public boolean isItalic() {
            return (this.style & 0x2) == 0x2;
        }
    }

    public static class Image {
        public String url;
        public int width;
        public int height;
        public CloseType closeType;
        public String link;

        public Image(String url, int width, int height, CloseType closeType, String link) {
            this.url = url;
            this.width = width;
            this.height = height;
            this.closeType = closeType;
            this.link = link;
        }

        /**
         * True when tapping does something: there is a link, or a close type other than NONE even
         * without a link.
         */
        public boolean hasLink() {
            return (this.link != null) || (closeType != null && closeType != CloseType.NONE);
        }
    }

    public static class Button {
        public Text label;
        public int backgroundColor;
        public ButtonType type;
        public String url;
        public CloseType closeType;
        /**
         * Sort key for footer buttons; smaller values come first in the list.
         */
        public int order;

        public Button(Text text, int bgColor, ButtonType buttonType, int order, CloseType closeType, String url) {
            this.label = text;
            this.backgroundColor = bgColor;
            this.type = buttonType;
            this.order = order;
            this.url = url;
            this.closeType = closeType;
        }

        /**
         * CampaignBuilder.addButton drops any button for which this is false.
         */
        public boolean isActionable() {
            return this.url != null || (closeType != null && closeType != CloseType.NONE);
        }
    }

    public static class Layout {
        public ContentType type;
        public int backgroundColor;

        public Layout(ContentType type, int backgroundColor) {
            this.type = type;
            this.backgroundColor = backgroundColor;
        }
    }

    public static class Close {
        public CloseType closeType;
        public int count;

        public Close(CloseType closeType, int count) {
            this.closeType = closeType;
            this.count = count;
        }
    }

    public static class Dismiss {
        public CloseType closeType;
        public int backgroundColor;

        public Dismiss(CloseType closeType, int backgroundColor) {
            this.closeType = closeType;
            this.backgroundColor = backgroundColor;
        }

        /**
         * Enabled for any close type except NONE; a null close type disables it.
         */
        public boolean isEnabled() {
            return closeType != null && closeType != CloseType.NONE;
        }
    }

    public Dismiss dismiss;
    public Layout layout;
    public Text title;
    public Text body;
    public Image image;
    /**
     * Footer buttons only, kept in ascending order by CampaignBuilder; the main button is held
     * apart in mainButton.
     */
    public List<Button> buttons;
    public Button mainButton;
    public Close close;

    public MessageContent() {
        this.dismiss = null;
        this.layout = null;
        this.title = null;
        this.body = null;
        this.image = null;
        this.buttons = new ArrayList<>();
        this.mainButton = null;
        this.close = null;
    }

    /**
     * Returns null when no image is set.
     */
    public String getImageUrl() {
        if (image != null) {
            return image.url;
        }
        return null;
    }
}
