/*
 * Creates the Kakao instance on the first getKakao call and returns that same one afterwards;
 * synchronized keeps two threads from creating two instances.
 */
package com.ralvanex.acountry.socnetapi;

import android.content.Context;

import com.kakao.api.Kakao;

/**
 * The application's one Kakao instance, shared by KakaoServiceDelegate, KakaoService and
 * KakaoPostStoryActivity, so that the tokens of a login serve them all.
 */
public class KakaoManager {
	private static Kakao sKakao = null;

	public static synchronized Kakao getKakao(Context context) {
		if (sKakao == null) {
			// Built on the application context, so the static instance keeps no reference to the
			// activity that called it.
			sKakao = new Kakao(context.getApplicationContext());
		}
		return sKakao;
	}
}
