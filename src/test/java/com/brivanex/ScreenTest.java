package com.brivanex;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.WebServer;

/** Screens under test talk to the web server stand-in; their tasks run where they are started. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	protected WebServer server;

	@Before
	public void startServer() {
		server = WebServer.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}
}
