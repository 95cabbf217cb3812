/*
 * Stand-in for the Kakao SDK's game API, KakaoLeaderboard (social network SDK, not rebuilt): each
 * call goes to the Kakao server through the Kakao instance (see Kakao), with the signed-in tokens.
 */
package com.kakao.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class KakaoLeaderboard {
    private static final KakaoLeaderboard INSTANCE = new KakaoLeaderboard();

    public static KakaoLeaderboard getInstance() {
        return INSTANCE;
    }

    private static void call(String path, KakaoResponseHandler handler, String... keyValues) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        Kakao.instance.request(path, params, handler);
    }

    public void loadGameMe(KakaoResponseHandler handler) {
        call("/game/me", handler);
    }

    public void loadGameInfo(KakaoResponseHandler handler) {
        call("/game/info", handler);
    }

    public void loadGamefriends(KakaoResponseHandler handler) {
        call("/game/friends", handler);
    }

    public void loadLeaderboard(KakaoResponseHandler handler, String leaderboardKey) {
        call("/game/leaderboard", handler, "leaderboard_key", leaderboardKey);
    }

    public void sendInviteMessage(Context context, KakaoResponseHandler handler, String receiverId, boolean fromTalk,
                                  String message, ArrayList<Map<String, String>> metaInfo) {
        call("/game/invite", handler, "receiver_id", receiverId, "from_talk", String.valueOf(fromTalk), "message", message,
                "meta", String.valueOf(metaInfo));
    }

    public void sendGameMessage(Context context, KakaoResponseHandler handler, String receiverId, boolean fromTalk,
                                String talkMessage, String gameMessage, int heart, byte[] data,
                                ArrayList<Map<String, String>> metaInfo) {
        // data is not sent in this stub, unlike the Kakao SDK, which sends it with the game
        // message.
        call("/game/message", handler, "receiver_id", receiverId, "from_talk", String.valueOf(fromTalk),
                "talk_message", talkMessage, "game_message", gameMessage, "heart", String.valueOf(heart),
                "meta", String.valueOf(metaInfo));
    }

    public void blockMessage(KakaoResponseHandler handler, boolean block) {
        call("/game/block_message", handler, "block", String.valueOf(block));
    }

    public void useHeart(KakaoResponseHandler handler, int count) {
        call("/game/use_heart", handler, "count", String.valueOf(count));
    }

    public void updateResult(KakaoResponseHandler handler, String leaderboardKey, int score, int exp,
                             byte[] publicData, byte[] privateData) {
        // publicData and privateData are dropped here, unlike the Kakao SDK, which sends them with
        // the score.
        call("/game/update_result", handler, "leaderboard_key", leaderboardKey, "score", String.valueOf(score),
                "exp", String.valueOf(exp));
    }
}
