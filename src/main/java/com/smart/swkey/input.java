/*
 * main reads stdin line by line, splits each line on whitespace and passes the words to command,
 * which maps each verb to one or two key() calls. key() builds a KeyEvent and injects it through
 * the manager object and method that lookup() finds once, by reflection, before any line is read.
 * The static downTimes array is the only state carried from one line to the next.
 */
package com.smart.swkey;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

/**
 * Root input program. SWKeyView's InputShell starts it with app_process under su and writes one
 * command per line: "down N", "up N", "downr N R" (down with repeat count R), "sleep" (power key)
 * and "task" (app switch key). Each becomes a key event injected into the system.
 *
 * The build dexes only this class file into input2_jb.jar, so it must stay one class: no inner,
 * anonymous or lambda classes, and nothing else of the app (not even R).
 */
public class input {
	// InputManager.INJECT_INPUT_EVENT_MODE_ASYNC: do not wait for the event to be handled
	private static final int INJECT_ASYNC = 0;

	/**
	 * Both set by lookup before the read loop starts; key() invokes inject on manager.
	 */
	private static Object manager;
	private static Method inject;

	/**
	 * Down time of each key's last plain down, so its repeats and its up carry the same down time
	 * as a real key would.
	 */
	private static long[] downTimes = new long[1024];

	public static void main(String[] args) throws Exception {
		// app_process gives no Context, so the input manager is reached through its hidden
		// singleton. It is looked up once; without it there is nothing this program can do.
		try {
			lookup();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		// Runs until the app closes the pipe. Nothing is printed per line: nobody reads stderr,
		// and a full pipe would block the program.
		while ((line = in.readLine()) != null) {
			try {
				// Trimming first keeps leading spaces from producing an empty first word; a blank
				// line matches no verb and is ignored.
				command(line.trim().split("\\s+"));
			} catch (Exception e) {
				// unknown or malformed line, or a failed injection: skip it
			}
		}
	}

	/**
	 * InputManagerGlobal holds injectInputEvent from API 34; below that it is InputManager's.
	 */
	private static void lookup() throws Exception {
		Class<?> clazz;
		try {
			clazz = Class.forName("android.hardware.input.InputManagerGlobal");
		} catch (ClassNotFoundException e) {
			clazz = Class.forName("android.hardware.input.InputManager");
		}
		// getInstance is static, so it is invoked with a null receiver.
		manager = clazz.getMethod("getInstance").invoke(null);
		// Looked up by its exact parameter types, an InputEvent and an int mode.
		inject = clazz.getMethod("injectInputEvent", InputEvent.class, int.class);
	}

	private static void command(String[] w) throws Exception {
		// Checking the word count rejects lines such as "down" alone or "down 4 5"; a non-number
		// throws NumberFormatException, which main catches.
		if (w[0].equals("down") && w.length == 2) {
			key(KeyEvent.ACTION_DOWN, Integer.parseInt(w[1]), 0);
		} else if (w[0].equals("up") && w.length == 2) {
			key(KeyEvent.ACTION_UP, Integer.parseInt(w[1]), 0);
		} else if (w[0].equals("downr") && w.length == 3) {
			key(KeyEvent.ACTION_DOWN, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
		} else if (w[0].equals("sleep") && w.length == 1) {
			// A full press is a down then an up, both sent async one after the other.
			key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER, 0);
			key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_POWER, 0);
		} else if (w[0].equals("task") && w.length == 1) {
			key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_APP_SWITCH, 0);
			key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_APP_SWITCH, 0);
		}
	}

	/**
	 * A down with repeat 0 starts a new press; repeats and the up reuse its down time. Events come
	 * from the virtual keyboard, as the system's own input tool sends them.
	 */
	private static void key(int action, int code, int repeat) throws Exception {
		// Negative codes or repeats are dropped, which also keeps them from indexing downTimes.
		if (code < 0 || repeat < 0)
			return;
		long now = SystemClock.uptimeMillis();
		long down = now;
		// Codes of 1024 or more are still injected but always carry now as down time, since no
		// slot stores them.
		if (code < downTimes.length) {
			// E.g. "down 4" at 1000 stores 1000; "downr 4 1" at 1050 and "up 4" at 1100 both send
			// down time 1000. An up or repeat before any plain down finds 0 and keeps now.
			if (action == KeyEvent.ACTION_DOWN && repeat == 0)
				downTimes[code] = now;
			else if (downTimes[code] != 0)
				down = downTimes[code];
		}
		// Arguments after repeat: meta state 0, the virtual keyboard device id, scan code 0 and
		// flags 0.
		KeyEvent event = new KeyEvent(down, now, action, code, repeat, 0,
				KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD);
		inject.invoke(manager, event, INJECT_ASYNC);
	}
}
