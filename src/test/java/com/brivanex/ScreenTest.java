package com.brivanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.brivanex.config.OperatePreference;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.Accounts;
import stubserver.WebServer;

/** Screens under test talk to the web server stand-in; their tasks run where they are started. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	protected WebServer server;

	@Before
	public void startServer() {
		server = WebServer.start();
		// Tasks run inline on whichever thread executes them, so the server round trip ends before
		// execute returns. Results posted to the main looper still wait for an idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The bridge a screen gave its page as "BGM", to call as the page would. */
	@SuppressWarnings("unchecked")
	protected static <T> T bridge(Activity activity, int webViewId) {
		// The cast is unchecked: asking for the wrong interface type fails with ClassCastException
		// where the result is assigned.
		return (T) shadowOf((WebView) activity.findViewById(webViewId)).getJavascriptInterface("BGM");
	}

	/** Calls the bridge as a page does on a device: on a thread of its own, then runs what the call posted to the main thread. */
	protected static void fromPage(Runnable call) throws InterruptedException {
		// A one-slot array, because a lambda can only capture effectively final locals.
		Throwable[] failure = new Throwable[1];
		Thread bridgeThread = new Thread(() -> {
			try {
				call.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
		}, "JavaBridge");
		bridgeThread.start();
		// join() makes the thread's write to failure[0] visible here, and every post is queued
		// before the idle below.
		bridgeThread.join();
		if (failure[0] != null) {
			throw new AssertionError("the bridge call failed on the bridge thread", failure[0]);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An account on the server, logged in on the device as Login leaves it. */
	protected Accounts.User loggedIn(String name) {
		Accounts.User user = server.accounts.add(name + "@example.com", "pw-" + name, name);
		// A test can put another value in "password" after this to make the server refuse the
		// call.
		OperatePreference.EditIntPreference("loginstate", 1);
		OperatePreference.EditIntPreference("userid", user.id);
		OperatePreference.EditStringPreference("username", user.userName);
		OperatePreference.EditStringPreference("password", user.password);
		OperatePreference.EditStringPreference("email", user.email);
		return user;
	}
}
