// Stand-in for the phone's launcher: the README's start command. It starts the stand-in server, launches the
// app under Robolectric from the manifest's launcher activity, lets the app route itself, and prints what the
// screen it reaches shows.
package stubs.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Activity screen = Host.follow(Host.launch(), 4000);
		System.out.println("Screen: " + screen.getClass().getName());
		for (String text : Host.visibleTexts(screen)) {
			System.out.println("  " + text);
		}
	}

	public static void main(String[] args) {
		System.out.println("Server: " + Host.startServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088));
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
