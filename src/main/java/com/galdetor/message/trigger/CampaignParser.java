/*
 * Turns the server's campaigns JSON into Campaign objects and puts them into a caller-supplied map
 * keyed by campaign id. parseCampaigns reads each entry's metadata into a CampaignBuilder. For a
 * campaign that is active at parse time, it then reads content, buttons and trigger events into
 * the same builder before calling build(). The helper parsers throw on missing required fields and
 * on unreadable colors, and parseCampaigns catches each campaign's failure separately. One
 * malformed campaign is therefore logged and skipped while the rest are still stored.
 */
package com.galdetor.message.trigger;

import android.graphics.Color;

import com.galdetor.core.util.JsonCodec;
import com.galdetor.core.util.Logger;
import com.galdetor.message.model.Campaign;
import com.galdetor.message.model.MessageContent;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignParser {
    /**
     * Color.parseColor throws IllegalArgumentException rather than JSONException for a string it
     * cannot read, so callers that want a fallback catch Throwable.
     */
    private static int parseColor(JSONObject jsonObject, String key) throws JSONException {
        return Color.parseColor(jsonObject.getString(key));
    }

    /**
     * Reads parent.style["background-color"]; a missing style object or key throws JSONException.
     */
    private static int parseBackgroundColor(JSONObject parent) throws JSONException {
        JSONObject style = parent.getJSONObject("style");
        return parseColor(style, "background-color");
    }

    /**
     * A null object, such as an absent optional title or subtext, yields null. Otherwise text,
     * style.color, style.font-size and style.text-align are required, and font-style defaults to
     * 0.
     */
    private static MessageContent.Text parseText(JSONObject object) throws JSONException {
        if (object == null) {
            return null;
        }
        String text = object.getString("text");
        JSONObject styleObject = object.getJSONObject("style");
        int color = parseColor(styleObject, "color");
        int size = styleObject.getInt("font-size");
        String align = styleObject.getString("text-align");
        int style = JsonCodec.optInt(styleObject, "font-style", 0);
        return new MessageContent.Text(text, color, size,
                MessageContent.TextAlign.fromValue(align), style);
    }

    private static String parseLink(JSONObject jsonObject) {
        return JsonCodec.optString(jsonObject, "link");
    }

    /**
     * parseContent reads close as optional, but it is required here, so a campaign without it
     * fails and is skipped.
     */
    private static MessageContent.Close parseClose(JSONObject object) throws JSONException {
        if (object == null) {
            throw new JSONException("close is null");
        }
        String type = object.getString("type");
        int count = object.getInt("count");
        return new MessageContent.Close(MessageContent.CloseType.fromValue(type), count);
    }

    /**
     * Returns null when close_type is absent. For a button, a null type means a click neither
     * records a close nor dismisses, as onButtonClick shows.
     */
    private static MessageContent.CloseType parseCloseType(JSONObject object) throws JSONException {
        String type = JsonCodec.optString(object, "close_type");
        return type != null ? MessageContent.CloseType.fromValue(type) : null;
    }

    private static MessageContent.Layout parseLayout(JSONObject object) throws JSONException {
        String type = object.getString("type");
        int back = parseBackgroundColor(object);
        return new MessageContent.Layout(MessageContent.ContentType.fromValue(type), back);
    }

    /**
     * A null input gives null. Any failure reading the background color, including a missing
     * style, keeps the default below instead of dropping the campaign.
     */
    private static MessageContent.Dismiss parseOuter(JSONObject object) throws JSONException {
        if (object == null) {
            return null;
        }
        // default: translucent black
        int back = 0x5F000000;
        try {
            back = parseBackgroundColor(object);
        } catch (Throwable e) {
            Logger.logException(e);
        }
        return new MessageContent.Dismiss(parseCloseType(object), back);
    }

    /**
     * The width and height under dimension are required ints.
     */
    private static MessageContent.Image parseImage(JSONObject object) throws JSONException {
        if (object == null) {
            return null;
        }
        // The tap link is optional; the image URL is required.
        String link = parseLink(object);
        JSONObject dimension = object.getJSONObject("dimension");
        int width = dimension.getInt("width");
        int height = dimension.getInt("height");
        String url = object.getString("url");
        return new MessageContent.Image(url, width, height, parseCloseType(object), link);
    }

    /**
     * A missing or empty trigger list throws, which drops the campaign. Entries with an empty
     * event name are only warned about and skipped, so a list whose events are all empty still
     * passes with no trigger events added.
     */
    private static void parseTriggers(Campaign.CampaignBuilder builder, JSONArray triggers) throws JSONException {
        if (triggers == null || triggers.length() == 0) {
            throw new JSONException("No trigger events");
        }
        for (int i = 0; i < triggers.length(); i++) {
            JSONObject triggerObject = triggers.getJSONObject(i);
            String event = triggerObject.getString("event");
            if (event != null && !event.isEmpty()) {
                builder.addTriggerEvent(event);
            } else {
                Logger.warn("IAMessageParser", "Invalid trigger event");
            }
        }
    }

    /**
     * An empty button array throws. A button whose background color cannot be read gets
     * Color.TRANSPARENT instead, but a missing type, order or text still fails the whole campaign.
     */
    private static void parseButtons(Campaign.CampaignBuilder builder, JSONArray buttons) throws JSONException {
        if (buttons == null || buttons.length() == 0) {
            throw new JSONException("No buttons");
        }
        for (int i = 0; i < buttons.length(); i++) {
            JSONObject button = buttons.getJSONObject(i);
            String urlString = parseLink(button);
            String type = button.getString("type");
            int order = button.getInt("order");
            int color;
            try {
                color = parseBackgroundColor(button);
            } catch (Throwable e) {
                color = Color.TRANSPARENT;
                Logger.logException(e);
            }
            builder.addButton(parseText(button), color, MessageContent.ButtonType.fromValue(type),
                    order, parseCloseType(button), urlString);
        }
    }

    /**
     * layout and buttons are required, because getJSONObject and getJSONArray throw when they are
     * missing. The other parts are read as optional, although parseClose then rejects a missing
     * close. Buttons are added only after the other parts are set on the builder.
     */
    private static void parseContent(Campaign.CampaignBuilder builder, JSONObject campaign)
            throws JSONException {
        JSONObject content = campaign.getJSONObject("content");
        JSONObject close = JsonCodec.optObject(content, "close");
        JSONObject outer = JsonCodec.optObject(content, "outer");
        JSONObject layout = content.getJSONObject("layout");
        JSONArray buttons = content.getJSONArray("buttons");
        JSONObject title = JsonCodec.optObject(content, "title");
        JSONObject subtext = JsonCodec.optObject(content, "subtext");
        JSONObject image = JsonCodec.optObject(content, "image");
        builder.setClose(parseClose(close)).setLayout(parseLayout(layout)).setDismiss(parseOuter(outer))
                .setTitle(parseText(title)).setBody(parseText(subtext)).setImage(parseImage(image));
        parseButtons(builder, buttons);
    }

    /**
     * Returns false only when the root has no "campaigns" key; an empty array returns true without
     * touching the map. Invalid JSON, or a campaigns value that is not an array, throws to the
     * caller. Entries already in campaignMap are overwritten by id, never cleared.
     */
    public static boolean parseCampaigns(String strMessages, Map<String, Campaign> campaignMap)
            throws JSONException {
        // One timestamp serves the whole pass, so every campaign is judged active against the same
        // instant.
        final long curTimeMillis = System.currentTimeMillis();
        JSONObject root = new JSONObject(strMessages);
        JSONArray campaigns = root.has("campaigns") ? root.getJSONArray("campaigns") : null;
        if (campaigns == null) {
            Logger.warn("IAMessageParser", "campaigns in message is null");
            return false;
        }
        if (campaigns.length() == 0) {
            return true;
        }

        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject campaign = null;
            try {
                campaign = campaigns.getJSONObject(i);
                JSONObject m = campaign.getJSONObject("metadata");
                Campaign.CampaignBuilder builder = parseMetadata(m);
                if (builder != null) {
                    // An inactive campaign skips content and triggers but still goes to build()
                    // with only its metadata. It is stored whenever build() returns non-null.
                    if (builder.isActiveAt(curTimeMillis)) {
                        parseContent(builder, campaign);
                        JSONArray triggers = campaign.getJSONArray("triggering_conditions");
                        // priority and period_shown are optional and fall back to
                        // Campaign.DEFAULT_PRIORITY and Campaign.DEFAULT_INTERVAL.
                        int priority = JsonCodec.optInt(campaign, "priority", Campaign.DEFAULT_PRIORITY);
                        long displayInterval = JsonCodec.optLong(campaign, "period_shown", Campaign.DEFAULT_INTERVAL);
                        parseTriggers(builder, triggers);
                        builder.setPriority(priority).setDisplayInterval(displayInterval);
                    } else {
                        Logger.warn("IAMessageParser", "Invalid campaign");
                    }
                    Campaign built = builder.build();
                    if (built != null) {
                        campaignMap.put(built.campaignId, built);
                    }
                } else {
                    Logger.warn("IAMessageParser", "builder is null");
                }
            } catch (Throwable e) {
                Logger.logException(e);
                if (campaign != null) {
                    Logger.warn("IAMessageParser", "exception campaign:\n"+campaign.toString());
                }
            }
        }
        return true;
    }

    /**
     * All five metadata fields are required; a missing one throws, and the loop's catch skips the
     * campaign.
     */
    private static Campaign.CampaignBuilder parseMetadata(JSONObject object) throws JSONException {
        String id = object.getString("id");
        String name = object.getString("name");
        long start = object.getLong("start_time");
        long end = object.getLong("end_time");
        long modified = object.getLong("modified");
        return new Campaign.CampaignBuilder(id, name, start, end, modified);
    }
}
