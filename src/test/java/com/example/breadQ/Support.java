/*
 * Shared helpers for the tests: account phone numbers, looper waiting, sign-in through the Login
 * screen, and following started intents. Backend replies arrive on the main looper, which
 * Robolectric runs only when told. Any assertion made after a request therefore goes through until
 * or idle.
 */
package com.example.breadQ;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.example.mi.ui.BreadQActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import backend.Backend;

/** Shared steps of the job tests: the backend stand-in, waiting for replies, signing in, following intents. */
public final class Support {
	/**
	 * Phone numbers of Backend accounts. BOUND signs in as staff E001 of C001, SEVEN_DAYS gets the
	 * seven-days work page, and UNBOUND gets the login work page.
	 */
	public static final String BOUND = "13800000001";
	public static final String SEVEN_DAYS = "13800000002";
	public static final String UNBOUND = "13800000003";
	public static final String APPROVER = "13800000009";

	private Support() {
	}

	/** Runs the main looper until done holds; replies of the stand-in arrive on it. */
	public static void until(BooleanSupplier done) {
		// Real-time budget of ten seconds. Each round advances the looper's clock by 10 ms and
		// then sleeps 10 ms, so work running in real time can progress between checks.
		long deadline = System.currentTimeMillis() + 10_000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper for ms, for replies that change nothing on screen when they come. */
	public static void idle(long ms) {
		// Reuses until with a wall-clock condition, so ms is real time and the looper's clock
		// moves by about the same.
		long end = System.currentTimeMillis() + ms;
		until(() -> System.currentTimeMillis() > end);
	}

	/** Fills the Login screen and taps its button; the screen stays for the caller to inspect. */
	public static Login login(String phone, String pwd) {
		// Called before every Login is built, so the screen's requests always have a backend to
		// answer them.
		Backend.start();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_pwd)).setText(pwd);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	/** Signs in through the Login screen and opens the main screen it starts. */
	public static BreadQActivity signIn(String phone) {
		// 123456 is the password the test accounts accept; Login finishes only after a successful
		// sign-in, which the wait relies on.
		Login login = login(phone, "123456");
		until(login::isFinishing);
		return next(login, BreadQActivity.class);
	}

	/** Opens the screen that from started last, checking that it is of the given class. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// The returned intent is removed from the queue. If nothing was started, intent is null
		// and the next line throws NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the screen receives its caller's extras exactly
		// as sent.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
