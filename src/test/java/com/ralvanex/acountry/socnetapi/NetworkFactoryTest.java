/*
 * Checks that the game registers one NetworkFactory with the engine and that it maps each network
 * code to its adapter class, with null for an unknown code. It also checks that the OpenFeint
 * adapter refuses every request, and that the Facebook hooks follow the activity's lifecycle. Both
 * tests launch the game with "of" through Net and read what happened from Host's log.
 */
package com.ralvanex.acountry.socnetapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.ralvanex.acountry.GameMain;
import com.ralvanex.acountry.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class NetworkFactoryTest {

	@Test
	public void theEngineGetsTheFactoryThatCreatesEachNetworksAdapter() {
		NetworkAdapter of = Net.launch("of");
		NetworkFactory factory = ReflectionHelpers.<NetworkFactory>getField(GameMain.instance(), "mNetworkFactory");
		// The factory's toString appears in the registration call, so the engine got this same
		// instance.
		assertTrue(Host.log().contains("message: nativeRegisterNetworkFactory(" + factory + ")"));
		assertTrue(factory.createAdapter("gp", false) instanceof GooglePlayServicesAdapter);
		assertTrue(factory.createAdapter("od", false) instanceof OdnoklassnikiAdapter);
		assertTrue(factory.createAdapter("kk", false) instanceof KakaoService);
		assertNull(factory.createAdapter("vk", false));

		// OpenFeint does nothing but offer fan club 0
		assertTrue(of instanceof OpenFeintAdapter);
		assertFalse(of.login("") || of.isLogged() || of.queryFriends() || of.inviteFriend("1", "m") || of.sendScore("c", 1)
				|| of.sendToWall(new HashMap<String, String>(), null, 0, 0) || of.requestUsersProfiles("1", 1)
				|| of.loginFanClub(0) || of.logout());
		assertTrue(of.isFanClubAvailable(0) && !of.isFanClubAvailable(2));
		assertEquals(4, of.getFlags());
	}

	@Test
	public void facebookFollowsTheActivityAndTheAuthDialogIsJava() {
		Net.launch("of");
		Net.activity().onActivityResult(5, 0, null);
		// The activity is driven through pause, save, stop and destroy, and the expected list ends
		// at onStop, with no onDestroy entry.
		Net.controller.pause().saveInstanceState(new Bundle()).stop().destroy();
		StringBuilder calls = new StringBuilder();
		for (String line : Host.log().split("\n")) {
			if (line.startsWith("ACountry: [facebook] ")) {
				// Cutting 21 chars drops the prefix "ACountry: [facebook] ", and the split keeps
				// the text before the first comma, e.g. "onActivityResult requestCode: 5
				// resultCode: 0".
				calls.append(line.substring(21).split(",")[0]).append(';');
			}
		}
		assertEquals("onCreate;onStart;onResume;onActivityResult requestCode: 5 resultCode: 0;onPause;onSaveInstanceState;onStop;",
				calls.toString());
		assertTrue(Net.activity().createAuthDialog() instanceof JAuthDialog);
	}
}
