/*
 * Turns a push payload's string map into a PushMessage carrying the campaign id and name, and
 * attaches display content only for the notification type when it has a body. Two Bundle helpers
 * read the campaign id and check for a message type.
 */
package com.galdetor.message.push;

import android.os.Bundle;

import com.galdetor.message.model.PushContent;
import com.galdetor.message.model.PushMessage;

import java.util.Map;

public class PushMessageParser {

    /**
     * 메시지 데이터를 파싱합니다. type 이 없으면 null 을 반환합니다.
     */
    public static PushMessage parseMessage(Map<String, String> data) {
        // Parsing is gated on the key being present, not on it holding a non-null value, so a type
        // key mapped to null still yields a message with no content.
        if (data != null && data.containsKey("sphere.message.type")) { // type (필수파라메터)
            String campaignId = data.get("sphere.campaignId"); // 캠페인 S/N
            String campaignName = data.get("sphere.campaignName"); // 캠페인 이름
            PushMessage message = new PushMessage(campaignId, campaignName);
            final String type = data.get("sphere.message.type");
            if ("push_notification".equals(type)) {
                String body = data.get("sphere.message.body");
                // A notification without a body, like any other type, still returns the message,
                // just with no content set.
                if (body != null) {
                    String title = data.get("sphere.message.title");
                    String imageUrl = data.get("sphere.message.image");
                    String deepLink = data.get("sphere.message.appLink"); // deep link url
                    message.setContent(new PushContent(title, body, imageUrl, deepLink));
                }
            }
            return message;
        }
        return null;
    }

    /**
     * 캠페인 ID 를 찾습니다.
     *
     * @return 캠패인 ID
     */
    public static String getCampaignId(Bundle data) {
        if (data != null) {
            return data.getString("sphere.campaignId", null);
        }
        return null;
    }

    /**
     * 메시지 type 이 있는지 확인합니다.
     */
    public static boolean hasMessageType(Bundle data) {
        if (data != null) {
            return data.containsKey("sphere.message.type");
        }
        return false;
    }

}
