/*
 * Connects the game's social-network layer to the Kakao leaderboard SDK. Each request becomes an
 * asynchronous SDK call whose handler reports back through the inherited onXxxComplete/onXxxError
 * callbacks. Login is a chain: the delegate login, then loadGameMe stores the profile and access
 * token, then loadGameInfo reads the two sending intervals; only after that is mIsLogged set and
 * success reported, and a failure at any step clears mIsLogged and reports a login error.
 * queryFriends fills friendsProfiles with app and non-app friends, tagging each with app_friend
 * and an interval, and inviteFriend reads that tag to choose between a game message and an invite.
 * sendToWall routes to a story post, an invite or a game message based on its parameters, while
 * extractErrorCode turns Kakao status codes into the game's error codes.
 */
package com.ralvanex.acountry.socnetapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.kakao.api.KakaoLeaderboard;
import com.kakao.api.KakaoResponseHandler;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the inherited fields activity, factory, userProfile, accessToken and friendsProfiles,
 * and on ACountry.kakaoDelegate for login, logout, unregister and story posting.
 */
public class KakaoService extends NetworkAdapter {
	/**
	 * Callback given to inviteFriendInternal and sendMessage so each caller can route one Kakao
	 * result to its own completion callback; onError receives the raw Kakao status, which callers
	 * pass through extractErrorCode.
	 */
	static public interface ListenerInternal {
		void onComplete();

		void onError(int kakaoStatus);
	}

	/**
	 * Both are set from loadGameInfo's invitation_interval and game_message_interval during login;
	 * queryFriends copies them into each friend's JSON as message_sending_interval, so friends
	 * queried before login finishes get the default 0.0.
	 */
	double mInvitationInterval;
	double mGameMessageInterval;

	/**
	 * Kakao status values that extractErrorCode groups as a blocked message.
	 */
	static public final int kakao_message_block_user = -16;
	static public final int kakao_invite_message_blocked = -17;

	/**
	 * Kakao status values that extractErrorCode groups as a sending limit or an interval that has
	 * not yet expired.
	 */
	static public final int kakao_exceed_chat_limit = -30;
	static public final int kakao_exceed_invite_chat_limit = -31;
	static public final int kakao_exceed_invite_chat2_limit = -32;

	private KakaoLeaderboard mLeaderboard = null;
    private final String TAG = "[" + KakaoService.class.getSimpleName() + "]";
    /**
     * Set true only at the end of requestInfo's success path; cleared by a failed login step and
     * by a successful logout or unregister. inviteFriendInternal refuses to send while it is
     * false.
     */
    private boolean mIsLogged;

    /**
     * Replaced with a fresh list at the start of every querySocialLeaderboard call and filled by
     * its handler; getSocialLeaderboard packs whatever it holds at that moment.
     */
    List<UserProfile> mListLeaderboardUsers;
	/**
	 * Guards querySocialLeaderboard against overlapping requests; login and both leaderboard
	 * handlers reset it.
	 */
	boolean queryLBInProgress;
    

    /**
     * Only the leaderboard singleton is bound here; the adapter counts as logged out until login
     * has run its whole chain.
     */
    KakaoService(ACountry activity, NetworkFactory factory) {
        super(activity, factory);
        Logger.info(TAG + " create adapter");
        mLeaderboard = KakaoLeaderboard.getInstance();
        mIsLogged = false;
        friendsProfiles = new ArrayList<UserProfile>();
    }

    /**
     * Maps a Kakao status to the game's error code: the two blocked statuses give -13, the three
     * limit statuses give -12, and anything else gives -4. For example, kakaoStatus -31 falls into
     * the limit group and returns -12, while an unlisted status such as -1 returns -4.
     */
    private int extractErrorCode(int kakaoStatus) {
		int res_code = -4;
		switch (kakaoStatus) {
			case kakao_message_block_user:
			case kakao_invite_message_blocked:
				Logger.error("sqc_network_error_message_is_blocked");
				res_code = -13;
				break;
			case kakao_exceed_chat_limit:
			case kakao_exceed_invite_chat2_limit:
			case kakao_exceed_invite_chat_limit:
				Logger.error("sqc_network_error_send_message_interval_not_expired");
				res_code = -12;
				break;
			default:
				Logger.error("sqc_network_error_socnet_error");
				res_code = -4;
		}
		return res_code;
    }


	/**
	 * Second login step, run after the delegate reports success. On success it continues with
	 * requestInfo; a failure here ends the chain with a login error, so requestInfo never runs.
	 */
	private void localUser() {
		mLeaderboard.loadGameMe(new KakaoResponseHandler(activity.getApplicationContext()) {
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				// the result carries the access token, so it is not written to the log
				Logger.info(TAG + "loadGameMe result received");
				// userProfile and accessToken are inherited fields shared with other methods;
				// queryFriends, getSocialMessagesState and setSocialMessagesState read the
				// userProfile stored here.
				userProfile = UserProfile.parseKakaoProfile(result);
				accessToken = result.optString("access_token");
				// If the scores array is missing, optJSONArray returns null and length() throws
				// inside the try, so the login fails with -4 instead of continuing.
				JSONArray scoresInfo = result.optJSONArray("scores");
				try {
					for (int i = 0; i < scoresInfo.length(); i++) {
						JSONObject scoreObj = scoresInfo.getJSONObject(i);
						Logger.info(TAG + "loadGameMe score: " + scoreObj);
					}
				} catch (Exception e) {
					Logger.error(TAG + " loadGameMe error: " + e.getMessage());
					mIsLogged = false;
					onLoginError(-4);
					return;
				}

				requestInfo();
			}

			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				Logger.error(TAG + "loadGameMe error: httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
				mIsLogged = false;
				onLoginError(extractErrorCode(kakaoStatus));
			}
		});
	}

	

	/**
	 * Last login step; it fetches the game settings and is the only place mIsLogged becomes true.
	 */
	public void requestInfo() {
		mLeaderboard.loadGameInfo(new KakaoResponseHandler(activity.getApplicationContext()) {
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				Logger.info(TAG + "loadGameInfo result: " + result);
				try {
					// optString gives an empty string for a missing key, and parseDouble rejects
					// it, so both intervals must be present or login fails with -4.
					mInvitationInterval = Double.parseDouble(result.optString("invitation_interval"));

					mGameMessageInterval = Double.parseDouble(result.optString("game_message_interval"));
				} catch (Exception e) {
					Logger.error(TAG + " loadGameInfo error: " + e.getMessage());
					mIsLogged = false;
					onLoginError(-4);
					return;
				}

				// Leaderboard entries are only read and logged; a failure while reading them is
				// logged but does not stop the login from completing.
				JSONArray leaderboardsInfo = result.optJSONArray("leaderboards");
				try {
					Logger.info(TAG + " leaderboards: " + leaderboardsInfo);
					for (int i = 0; i < leaderboardsInfo.length(); i++) {
						JSONObject listObj = leaderboardsInfo.getJSONObject(i);
						listObj.optString("name");
						listObj.optString("key");
					}
				} catch (Exception e) {
					Logger.error(TAG + " loadGameInfo error: " + e.getMessage());
				}

				mIsLogged = true;
				onLoginComplete();
			}

			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				Logger.error(TAG + "loadGameMe error: httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
				mIsLogged = false;
				onLoginError(extractErrorCode(kakaoStatus));
			}
		});
	}


	@Override
	public HashMap<String, String> getSocialRequest(boolean doClear) {
		return null;
	}

	@Override
	public boolean removeSocialRequest(HashMap<String, String> request) {
		return false;
	}

	/**
	 * The server argument is unused; the delegate performs the Kakao sign-in and on success hands
	 * off to localUser. The method returns true at once because the outcome arrives through the
	 * callbacks.
	 */
	@Override
	public boolean login(String authenticate_server) {
	    // Clears the leaderboard guard on every login, so a flag left set by an earlier session
	    // cannot make querySocialLeaderboard skip its request.
	    queryLBInProgress = false;

		ACountry.kakaoDelegate.login(new NetworkDelegate.LoginListener(){
			@Override
			public void onComplete() {
				Logger.info(TAG + " login complete");
				localUser();
			}
			@Override
			public void onError(int kakaoStatus) {
				Logger.error(TAG + " Login kakao error: " + kakaoStatus);
				// Unlike the later login steps, the delegate's status goes to onLoginError as is,
				// without extractErrorCode.
				onLoginError(kakaoStatus);
			}
		});
		return true;
	}

	@Override
	public boolean requestUsersProfiles(String uids, long requestId) {
		return false;
	}

	@Override
	public int getFlags() {
		return 27911;
	}


	/**
	 * Scans friendsProfiles for user_id. A match tagged app_friend already plays the game, so it
	 * gets a game message instead of an invite. Both branches report through the invite callbacks,
	 * with the Kakao status mapped by extractErrorCode.
	 */
	@Override
	public boolean inviteFriend(String user_id, String message) {
		for (UserProfile user : friendsProfiles) {
			// Reads the app_friend tag that queryFriends wrote into the profile's JSON; a profile
			// without the tag counts as not playing.
			boolean appFriend = user.getOriginalJSON().optBoolean("app_friend", false);
			if (appFriend && user.getUserID().equals(user_id)) {
				Logger.info(TAG + " inviteFriend, user: " + user.getUserID() + " ,is already Kakao game player, call sendMassage istead inviteFriendInternal");
		        return sendMessage(user_id, message, new ListenerInternal() {
					@Override
					public void onComplete() {
						Logger.info(TAG + " inviteFriend (sendMessage) for send to wall complete");
						onInviteFriendComplete();
					}

					@Override
					public void onError(int kakaoStatus) {
						Logger.info(TAG + " inviteFriend (sendMessage) for send to wall error: " + kakaoStatus);
						onInviteFriendError(extractErrorCode(kakaoStatus));
					}
				});
			}
		}
		
		// Reached when user_id is no friend with app_friend set to true. That flag comes from
		// queryFriends, so before friends are queried every call takes the invite path.
		return inviteFriendInternal(user_id, message, new ListenerInternal() {
			@Override
			public void onComplete() {
				Logger.info(TAG + " inviteFriend complete");
				onInviteFriendComplete();
			}

			@Override
			public void onError(int kakaoStatus) {
				Logger.info(TAG + " inviteFriend error: " + kakaoStatus);
				onInviteFriendError(extractErrorCode(kakaoStatus));
			}
		});
    }
	
	/**
	 * Returns false without calling the SDK when not logged in or when either the id or the
	 * message is empty, so no listener callback fires in those cases. Otherwise it returns true
	 * and the result comes through the listener.
	 */
	public boolean inviteFriendInternal(String user_id, String message, final ListenerInternal listener) {
	    if (!isLogged()) return false;

        Logger.info(TAG + " invite friend user_id: " + user_id + " message: " + message);

        if(user_id.length() == 0 || message.length() == 0) {
        	Logger.info(TAG + " invite friend message or userId is empty: " + message + " userid: " + user_id);
        	return false; 
        }
        
        // Two entries, one for android and one for ios, each with an empty executeurl, are sent
        // with the invite as per-platform metadata.
        ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();
        Map<String, String> metaInfoAndroid = new HashMap<String, String>();
        metaInfoAndroid.put("os","android");
        metaInfoAndroid.put("executeurl", "");

        metaInfoArray.add(metaInfoAndroid);

        Map<String, String> metaInfoIos = new HashMap<String, String>();
        metaInfoIos.put("os","ios");
        metaInfoIos.put("executeurl", "");

        metaInfoArray.add(metaInfoIos);

        mLeaderboard.sendInviteMessage(activity.getApplicationContext(), new KakaoResponseHandler(activity.getApplicationContext()) {
			@Override
			protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				Logger.info(TAG + "inviteFriend complete, httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
				listener.onComplete();
			}

			@Override
			protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				Logger.error(TAG + "inviteFriend error, httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
				listener.onError(kakaoStatus);
			}
		}, user_id, false, message, metaInfoArray);
        return true;
    }

    /**
     * Sends a game message through sendGameMessage with the same two-platform metadata as
     * inviteFriendInternal. Unlike that method, it checks neither the login state nor empty
     * arguments, and it always returns true.
     */
    private boolean sendMessage(String user_id, String message, final ListenerInternal listener) {
        ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();
        Map<String, String> metaInfoAndroid = new HashMap<String, String>();
        metaInfoAndroid.put("os","android");
        metaInfoAndroid.put("executeurl", "");

        metaInfoArray.add(metaInfoAndroid);

        Map<String, String> metaInfoIos = new HashMap<String, String>();
        metaInfoIos.put("os","ios");
        metaInfoIos.put("executeurl", "");

        metaInfoArray.add(metaInfoIos);

        // The message text is passed twice, and heart is passed as 0.
        int heart = 0;
        mLeaderboard.sendGameMessage(activity.getApplicationContext(), new KakaoResponseHandler(activity.getApplicationContext()) {
			@Override
			protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				Logger.info(TAG + "sendMessage complete, httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
				listener.onComplete();
			}

			@Override
			protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				Logger.error(TAG + "sendMessage error, httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
				listener.onError(kakaoStatus);
			}
		}, user_id, false, message, message, heart, null, metaInfoArray);
        return true;
    }

	/**
	 * Chooses a path from params: type wall_post posts a story with the downloaded icon,
	 * request_name invite_neighbors sends an invite, and anything else sends a game message to
	 * user_id. All three paths report through the send-to-wall callbacks.
	 */
	@Override
	public boolean sendToWall(HashMap<String, String> params) {
	    final String message = params.get("message");
	    String user_id = params.get("user_id");
	    String type = params.get("type");

	    Logger.info(TAG + " call sendToWall message: " + message + " user_id: " + user_id + " type: " + type);

	    if (type != null && type.equals("wall_post")) {
	        String icon_url = params.get("icon");

	        Logger.info(TAG + " postStory icon_url: " + icon_url);

	        Logger.info(TAG + " postStory message: " + message);

	        // The icon is fetched off the main thread by PostStoryTask, which calls postStory only
	        // when a bitmap was decoded; true here only means the download has started.
	        new PostStoryTask().run(icon_url, message);
			return true;
	    } else {
	    	String request_name = params.get("request_name");
	    	if (request_name != null && request_name.equals("invite_neighbors")) {
    			// This path can return false with no callback, when not logged in or when user_id
    			// or message is empty.
    			return inviteFriendInternal(user_id, message, new ListenerInternal() {
					@Override
					public void onComplete() {
						Logger.info(TAG + " inviteFriend for send to wall complete");
						onSendToWallComplete();
					}

					@Override
					public void onError(int kakaoStatus) {
						Logger.info(TAG + " inviteFriend for send to wall error: " + kakaoStatus);
						onSendToWallError(extractErrorCode(kakaoStatus));
					}
				});
	    	} else {
    	        return sendMessage(user_id, message, new ListenerInternal() {
					@Override
					public void onComplete() {
						Logger.info(TAG + " inviteFriend (sendMessage) for send to wall complete");
						onSendToWallComplete();
					}

					@Override
					public void onError(int kakaoStatus) {
						Logger.info(TAG + " inviteFriend (sendMessage) for send to wall error: " + kakaoStatus);
						onSendToWallError(extractErrorCode(kakaoStatus));
					}
				});
	    	}
	    }
    }

    /**
     * The message and listener are stored through KakaoPostStoryActivity's static setters before
     * the activity is started with the bitmap. Any failure, from either the listener or the
     * response handler, reports a fixed -4 without mapping a Kakao status.
     */
    private void postStory(Bitmap bmp, String message) {
        KakaoPostStoryActivity.SetLastMessage(message);
        KakaoPostStoryActivity.SetListener(new KakaoPostStoryActivity.PostStoryListener() {
            @Override
            public void onComplete() {
				Logger.info(TAG + " postStory complete");
				onSendToWallComplete();
            }

            @Override
            public void onError() {
				Logger.error(TAG + " postStory error");
				onSendToWallError(-4);
            }
        });
        ACountry.kakaoDelegate.mKakao.startPostStoryActivity(new KakaoResponseHandler(activity.getApplicationContext()) {
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				Logger.error(TAG + " KakaoResponseHandler postStory complete");
				onSendToWallComplete();
			}

			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				Logger.error(TAG + " KakaoResponseHandler postStory error:");
				Logger.error("httpStatus: " + httpStatus);
				Logger.error("kakaoStatus: " + kakaoStatus);
				Logger.error("result: " + result);
				onSendToWallError(-4);
			}
        }, activity, KakaoPostStoryActivity.class, bmp);
    }

    /**
     * Single-use AsyncTask: run keeps the message in a field because only the URL travels through
     * execute, and onPostExecute reads it back on the main thread. An AsyncTask can execute only
     * once, so sendToWall creates a new task for each post.
     */
    private class PostStoryTask extends AsyncTask<String, Void, Bitmap> {
        String mMessage = null;
        public void run(String icon_url, String message) {
            mMessage = message;
            execute(new String[] {icon_url});
        }
        @Override
        protected Bitmap doInBackground(String... params) {
            // Any failure, whether a bad URL, a connection error or a read error, is caught and
            // produces a null bitmap; decodeStream also returns null for data it cannot decode.
            String icon_url = params[0];

            Bitmap bmp = null;

            try {
                URL url = new URL(icon_url);
                HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                try {
                    connection.setDoInput(true);
                    connection.connect();

                    InputStream input = connection.getInputStream();
                    bmp = BitmapFactory.decodeStream(input);
                    input.close();
                } finally {
                    // disconnect runs in finally so the connection is released even when reading
                    // or decoding throws.
                    connection.disconnect();
                }
            } catch (Exception e) {
                Logger.error(TAG + " PostStoryTask error: " + e.getMessage());
                bmp = null;
            }
            return bmp;
        }
        
        @Override
        protected void onPostExecute(Bitmap result) {
            // A null bitmap ends the post with -4, and postStory is not called.
            if (result == null) {
                Logger.error(TAG + " PostStoryTask, icon bitmap is null!");
				onSendToWallError(-4);
            } else {
                postStory(result, mMessage);
            }


        }
        
    }

	/**
	 * friendsProfiles is cleared before the request, so it stays empty while the request runs and
	 * after a failure; during that time inviteFriend takes the invite path for everyone.
	 */
	@Override
	public boolean queryFriends() {
		Logger.info(TAG +" query friends..");

        friendsProfiles.clear();

		KakaoResponseHandler friendsLoadHandler = new KakaoResponseHandler(activity.getApplicationContext()) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				Logger.info(TAG + "queryFriends complete, httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
				// Either key is enough, and a missing array is replaced by an empty one; the query
				// fails with -4 only when both keys are absent.
				if(result.has("app_friends") || result.has("friends")) {
					JSONArray friendsArray = result.optJSONArray("app_friends");
					JSONArray inviteFriendsArray = result.optJSONArray("friends");
					if (friendsArray == null) friendsArray = new JSONArray();
					if (inviteFriendsArray == null) inviteFriendsArray = new JSONArray();
					Logger.info(TAG + " friends_count: " + result.optString("friends_count"));
					if (friendsArray.length() == 0 && inviteFriendsArray.length() == 0) {
						Logger.info(TAG + " friends list is empty.");
						onQueryFriendsComplete();
					} else {
						// Index 0 holds app friends and index 1 the others, so j decides the tag.
						// For example, an entry from friends gets app_friend false and
						// mInvitationInterval, while one from app_friends gets true and
						// mGameMessageInterval.
						JSONArray all_friends[] = new JSONArray[] {friendsArray, inviteFriendsArray};

						for (int j = 0; j < 2; j++) {
							for (int i = 0; i < all_friends[j].length(); i++) {
								JSONObject user = all_friends[j].optJSONObject(i);
								if (user != null) {
									UserProfile profile = UserProfile.parseKakaoProfile(user);
									// The signed-in user is skipped so they never appear in their
									// own friends list; this needs the userProfile set during
									// login.
									if (!profile.getUserID().equals(userProfile.getUserID())) {
										try {
											if (j == 0) {
												profile.getOriginalJSON().put("message_sending_interval", mGameMessageInterval);
												profile.getOriginalJSON().put("app_friend", true);
											} else {
												profile.getOriginalJSON().put("message_sending_interval", mInvitationInterval);
												profile.getOriginalJSON().put("app_friend", false);
											}
										} catch (JSONException e) {
											Logger.error(TAG + " queryFriends error: " + e.getMessage());
										}
										friendsProfiles.add(profile);
									}
								}
							}
						}
						onQueryFriendsComplete();
					}
				} else {
					Logger.info(TAG + " friends info is null.");
					onQueryFriendsError(-4);
				}
			}

			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				Logger.error(TAG + "queryFriends error, httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
				onQueryFriendsError(-4);
			}
		};

		mLeaderboard.loadGamefriends(friendsLoadHandler);

		return true;
	}

	/**
	 * Only one leaderboard request runs at a time: a call made while queryLBInProgress is set
	 * returns false, and both handlers clear the flag when the response arrives.
	 */
	@Override
	public boolean querySocialLeaderboard() {
		Logger.info(TAG + " start querySocialLeaderboard");

		mListLeaderboardUsers = new ArrayList<UserProfile>();

		if (queryLBInProgress) {
			Logger.info(TAG + " querySocialLeaderboard already progerss, skip");
			return false;
		}
		queryLBInProgress = true;

		mLeaderboard.loadLeaderboard(new KakaoResponseHandler(activity.getApplicationContext()) {
			@Override
			protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				Logger.info(TAG + " querySocialLeaderboard complete, httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
				queryLBInProgress = false;
				try {
					JSONArray leaderboard = result.optJSONArray("app_friends");
					if (leaderboard.length() == 0) {
						Logger.info(TAG + " querySocialLeaderboard list is empty.");
						onQuerySocialLeaderboardComplete();
					} else if (leaderboard == null) {
						onQuerySocialLeaderboardError(-10);
					} else {
						for (int i = 0; i < leaderboard.length(); i++) {
							JSONObject user = leaderboard.optJSONObject(i);
							if (user != null) {
								UserProfile profile = UserProfile.parseKakaoProfile(user);
								mListLeaderboardUsers.add(profile);
							}
						}
						onQuerySocialLeaderboardComplete();
					}
				} catch (Exception e) {
					Logger.error(TAG + " querySocialLeaderboard error: " + e.getMessage());
					onQuerySocialLeaderboardError(-10);
				}
			}

			@Override
			protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				queryLBInProgress = false;
				Logger.error(TAG + "querySocialLeaderboard error, httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
				onQuerySocialLeaderboardError(-4);
			}
		}, "default");

		return true;
	}

	/**
	 * Serialises the last leaderboard result through the factory and returns null if packing
	 * throws.
	 */
	@Override
	public String getSocialLeaderboard() {

		String lb_result = null;
		try{
			lb_result = factory.packUserProfiles(mListLeaderboardUsers).toString();
		}catch (Exception e) {
			Logger.error(TAG + " getSocialLeaderboard error: " + e.getMessage());
		}
		return lb_result;
	}
	/**
	 * Messages count as allowed when message_blocked in the user's profile JSON is false or
	 * absent; the result is false when no profile is loaded or reading fails.
	 */
	@Override
    public boolean getSocialMessagesState() {
		boolean result = false;
		try{
			if (userProfile != null)
				result = !userProfile.getOriginalJSON().optBoolean("message_blocked", false);
		}catch (Exception e) {
			Logger.error(TAG + " getSocialMessagesState error: " + e.getMessage());
		}
		return result;
    }

	/**
	 * The SDK receives the blocked flag, the inverse of allow. message_blocked in userProfile is
	 * updated only on success, so after an error getSocialMessagesState still returns the old
	 * value.
	 */
	@Override
	public void setSocialMessagesState(final boolean allow) {
		mLeaderboard.blockMessage(new KakaoResponseHandler(activity.getApplicationContext()) {
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				Logger.info(TAG + " setSocialMessagesState complete, httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
				try {
					userProfile.getOriginalJSON().remove("message_blocked");
					userProfile.getOriginalJSON().put("message_blocked", !allow);
				}catch (Exception e) {
					Logger.error(TAG + " setSocialMessagesState error: " + e.getMessage());

				}
			}

			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				Logger.info(TAG + " setSocialMessagesState error, httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
			}
		}, !allow);
	}

	/**
	 * Two chained calls: useHeart with one heart, then, on its success, updateResult posts the
	 * score to the default leaderboard. If useHeart fails, the score is not posted; errors are
	 * only logged, and true is returned before either call finishes.
	 */
	@Override
	public boolean postSocialScore(final int score) {
		final int heart = 1;
		mLeaderboard.useHeart(new KakaoResponseHandler(activity.getApplicationContext()) {
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				mLeaderboard.updateResult(new KakaoResponseHandler(activity.getApplicationContext()) {
					@Override
					public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
						Logger.info(TAG + " postSocialScore complete, httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
					}

					@Override
					public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
						Logger.error(TAG + " postSocialScore:updateResult error, httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
					}
				}, "default", score, score, null, null);
			}

			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				Logger.error(TAG + " postSocialScore:useHeart error, httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
			}
		}, heart);

		return true;
	}

    @Override
    public boolean isLogged() {
        return mIsLogged;
    }

	@Override
	public void onActivityResult(int requestCode,
			int resultCode, Intent data) {
	}

    @Override
    public boolean sendScore(String leaderboard, int score) {
		return false;
    }

    /**
     * mIsLogged is cleared only on success; on error the adapter still counts as logged in and
     * reports -4.
     */
    @Override
    public boolean logout() {
        ACountry.kakaoDelegate.mKakao.logout(new KakaoResponseHandler(activity.getApplicationContext()) {
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				mIsLogged = false;
				onLogoutComplete();
			}

			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				onLogoutError(-4);
			}
        });
        return true;
    }
    /**
     * As with logout, mIsLogged is cleared only when the SDK reports success.
     */
    @Override
    public boolean unregister() {
        ACountry.kakaoDelegate.mKakao.unregister(new KakaoResponseHandler(activity.getApplicationContext()) {
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
			    mIsLogged = false;
			    onUnregisterComplete();
			}

			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				onUnregisterComplete(-4);
			}
        });
        return true;
    }

	@Override
	public void deInit() {
	    // do nothing
	}
}
