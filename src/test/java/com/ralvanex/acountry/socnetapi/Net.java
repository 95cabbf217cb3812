/*
 * Launches the game under Robolectric and lets the tests wait on it, by pumping the main looper,
 * for log lines the engine receives. launch stores the controller that activity() returns and
 * resets seen, the log index from which engine searches. Each engine call moves seen past the line
 * it matched, so successive calls consume the engine's calls in log order and never match one
 * twice. Server records every request and answers from a map the tests can change between calls.
 */
package com.ralvanex.acountry.socnetapi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvanex.acity.ACity;
import com.ralvanex.acountry.GameMain;
import com.ralvanex.acountry.Host;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * The game's side in the social network tests: ACity launched, the adapters created through
 * GameMain's NetworkFactory as the engine creates them, the engine's answers read from the log,
 * and a local HTTP server for the networks' and the game's servers.
 */
class Net {
	static ActivityController<ACity> controller;
	/**
	 * Index of the first log entry engine has not yet consumed. launch resets it to 0.
	 */
	private static int seen = 0;

	static NetworkAdapter launch(String network) {
		controller = Host.launch();
		seen = 0;
		// The factory is taken from GameMain's private mNetworkFactory, so the adapter comes from
		// the same factory the game registers with the engine.
		return ReflectionHelpers.<NetworkFactory>getField(GameMain.instance(), "mNetworkFactory").createAdapter(network, false);
	}

	static ACity activity() {
		return controller.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until done, for up to 5 s. */
	static void until(BooleanSupplier done) {
		// The deadline is wall-clock time, so slow network tasks count against the 5 s. On timeout
		// the whole Host log goes into the failure message.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; log:\n" + Host.log());
			}
			// idle runs the main-thread tasks already queued, and the 5 ms sleep leaves the server
			// and background threads time to post more.
			idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main thread until the engine got a call starting with call. */
	static String engine(String call) {
		// A one-slot array lets the lambda hand its match back out.
		String[] got = new String[1];
		until(() -> {
			List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
			// The scan stops at the first match after seen. For example, with matches at entries 3
			// and 7, the first call returns entry 3 and sets seen to 4, and the next returns entry
			// 7.
			for (int i = seen; i < logs.size() && got[0] == null; i++) {
				if (logs.get(i).msg.contains("message: " + call)) {
					seen = i + 1;
					got[0] = logs.get(i).msg;
				}
			}
			return got[0] != null;
		});
		return got[0];
	}

	/** Replies by the "method" parameter when the request has one, else by the path. */
	static class Server {
		final HttpServer http;
		final Map<String, Function<Map<String, String>, String>> replies = new HashMap<>();
		final List<String> got = new ArrayList<>();

		Server() throws Exception {
			// Port 0 lets the system choose a free port, which url() reports. Binding to loopback
			// keeps the server local.
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			http.createContext("/", exchange -> {
				Map<String, String> query = new TreeMap<>();
				String raw = exchange.getRequestURI().getRawQuery();
				// Values are URL-decoded but names are not, and a pair without "=" is stored with
				// an empty value. The TreeMap sorts names, so requests() text is stable, e.g.
				// "/game/invite {access_token=at, ...}".
				for (String pair : raw == null ? new String[0] : raw.split("&")) {
					String[] kv = pair.split("=", 2);
					query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
				String key = query.getOrDefault("method", exchange.getRequestURI().getPath());
				// The handler runs on the server's thread while tests read got, so both sides lock
				// on got.
				synchronized (got) {
					got.add(key + " " + query);
				}
				Function<Map<String, String>, String> reply = replies.get(key);
				// no reply, or a null one, is a 404; a picture is served as the bytes its string holds
				String text = reply == null ? null : reply.apply(query);
				byte[] body = (text == null ? "{}" : text).getBytes(key.endsWith(".png") ? "ISO-8859-1" : "UTF-8");
				// The 404 still carries "{}", and the declared length is the encoded byte count,
				// not the string length.
				exchange.sendResponseHeaders(text == null ? 404 : 200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			});
			http.start();
		}

		String url() {
			return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
		}

		Server reply(String key, String body) {
			// The reply ignores the query, so it can be applied to null, as OdnoklassnikiTest
			// does.
			replies.put(key, q -> body);
			return this;
		}

		String requests() {
			synchronized (got) {
				return got.toString();
			}
		}
	}
}
