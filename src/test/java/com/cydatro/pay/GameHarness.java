package com.cydatro.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydatro.metalsoldier.baidu.GameActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Launches the game as the host does, and stands for the engine's reader (its printed lines)
 * and for the game's and the channel's servers (a loopback server).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {

	protected GameActivity activity;
	protected String serverUrl;
	/** answer body by request path */
	protected final Map<String, String> answers = new ConcurrentHashMap<>();
	/** each request as its raw uri, a line break, and its body */
	protected final List<String> requests = new CopyOnWriteArrayList<>();
	private final ByteArrayOutputStream engineOut = new ByteArrayOutputStream();
	private PrintStream stdout;
	private HttpServer server;

	@Before
	public void launch() throws Exception {
		stdout = System.out;
		// Whatever the game prints counts as a line sent to the engine, so stdout is captured here
		// until stop().
		System.setOut(new PrintStream(engineOut, true, "UTF-8"));
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
		serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// setup() runs create, start and resume as the host would, so PayManager.init runs through
		// onCreate.
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		idle();
		// Drops activities started during launch so that tests see only their own.
		shadowOf(activity).clearNextStartedActivities();
	}

	@After
	public void stop() {
		System.setOut(stdout);
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws java.io.IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(exchange.getRequestURI() + "\n" + body);
		byte[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), "").getBytes(StandardCharsets.UTF_8);
		// With HttpServer, -1 means no body; 0 would switch to chunked encoding. Paths with no
		// entry in answers get an empty body.
		exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** what the engine was told, one line each */
	protected List<String> engineLines() {
		// Empty output still gives one empty line, not an empty list.
		return Arrays.asList(new String(engineOut.toByteArray(), StandardCharsets.UTF_8).split("\n"));
	}

	protected void awaitEngine(String line) throws InterruptedException {
		await(() -> engineLines().contains(line));
	}

	/** the first request whose uri starts with prefix, once it came */
	protected String awaitRequest(String prefix) throws InterruptedException {
		await(() -> requests.stream().anyMatch(r -> r.startsWith(prefix)));
		// The earliest matching request in arrival order. It is only reached after the await, so
		// get() finds one.
		return requests.stream().filter(r -> r.startsWith(prefix)).findFirst().get();
	}

	/** waits, running the main looper, until condition holds */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// Waits at most ten seconds, polling every 20 ms. Idling each round runs the main-looper
		// work posted from other threads.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}
}
