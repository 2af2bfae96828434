// Stand-in for the Android device that hosts the app: under Robolectric it gives the device's features,
// starts the stand-in server the app talks to, launches the manifest's launcher activity and follows the
// activities the app itself starts, and reads what the screen shows. Used by the start command and the tests.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

public final class Host {

	private static StubServer server;

	private Host() {
	}

	/** Starts the stand-in server once (on the given port, 0 = a free one) and points the app at it. */
	public static synchronized String startServer(int port) {
		String address = System.getProperty("scale.server");
		if (address == null) {
			try {
				server = StubServer.start(port);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			address = server.url();
			System.setProperty("scale.server", address);
		}
		return address;
	}

	/** The stand-in server this JVM started (null when it was started elsewhere). */
	public static StubServer server() {
		return server;
	}

	/** The device: a phone with Bluetooth LE, as the app requires. */
	public static Application device() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		return app;
	}

	/** Starts the manifest's launcher activity, as the launcher does. */
	public static Activity launch() {
		Application app = device();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/** Creates, starts and resumes the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the services the app asked to start, as Android does: each is created and given its start. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				Robolectric.buildService(type, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Makes a service bindable, as Android does: it is created and its binder goes to whoever binds it. */
	public static <T extends Service> T bindable(Class<T> type) {
		Application app = RuntimeEnvironment.getApplication();
		T service = Robolectric.buildService(type).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
				service.onBind(new Intent(app, type)));
		return service;
	}

	/** Lets the main looper run for a while (timers, posted replies), in small steps with real time between. */
	public static void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Follows the activities the app starts from the given one until none is started within the wait. */
	public static Activity follow(Activity activity, long waitMillis) {
		Activity current = activity;
		while (true) {
			Intent next = null;
			long end = System.currentTimeMillis() + waitMillis;
			while (next == null && System.currentTimeMillis() < end) {
				run(100);
				next = shadowOf(current).getNextStartedActivity();
				if (next != null && next.getComponent() == null) {
					next = null; // a system screen (e.g. the permission request): the device answers it, nothing to follow
				}
			}
			if (next == null) {
				return current;
			}
			current = start(next);
		}
	}

	/** Follows the activities the app starts from the given one until one of the type is on top; fails after the wait. */
	public static <T extends Activity> T reach(Activity from, Class<T> type, long waitMillis) {
		Activity current = from;
		long end = System.currentTimeMillis() + waitMillis;
		while (System.currentTimeMillis() < end) {
			run(50);
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				current = start(next);
				if (type.isInstance(current)) {
					return type.cast(current);
				}
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " after " + current.getClass().getSimpleName() + " "
				+ visibleTexts(current));
	}

	/** Runs the looper until the condition holds; fails after the wait. */
	public static void until(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the condition did not hold within " + millis + " ms");
			}
			run(50);
		}
	}

	/** Runs the looper until the screen shows the text, or the deadline passes. */
	public static boolean waitFor(Activity activity, String text, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (visibleTexts(activity).toString().contains(text)) {
				return true;
			}
			run(100);
		}
		return visibleTexts(activity).toString().contains(text);
	}

	/** The text a TextView of the screen shows. */
	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The text a TextView under the view shows. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts the screen shows: every shown TextView with some text, in layout order. */
	public static List<String> visibleTexts(Activity activity) {
		return visibleTexts(activity.getWindow().getDecorView());
	}

	/** The texts a view (e.g. a dialog's window) shows, in layout order. */
	public static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
