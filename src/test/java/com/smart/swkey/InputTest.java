/*
 * Runs the root input program's main on scripted standard input and checks the key events it
 * injects, including their order, repeat counts and shared down times. A second test presses a
 * panel key and checks that the program is copied byte for byte from the assets into the app's
 * files dir. The Injected shadow writes into the static sent list, which is shared across tests,
 * so setUp empties it.
 */
package com.smart.swkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.hardware.input.InputManagerGlobal;
import android.view.InputEvent;
import android.view.KeyEvent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;

/** The root input program and how the panel reaches it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InputTest.Injected.class)
public class InputTest {
	/**
	 * Static so that the shadow, which Robolectric creates itself, can reach it.
	 */
	static final List<KeyEvent> sent = new ArrayList<>();

	/** Robolectric drops injected events; this keeps them. */
	@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
	public static class Injected extends ShadowInputManagerGlobal {
		@Implementation
		protected boolean injectInputEvent(InputEvent e, int mode) {
			// The cast assumes that only key events are injected.
			sent.add((KeyEvent) e);
			return true;
		}
	}

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
		sent.clear();
	}

	@Test
	public void linesBecomeKeyEventsInOrder() throws Exception {
		InputStream stdin = System.in;
		// Seven lines are given: down, up, a repeated down with repeat count 2, sleep, an unknown
		// command, a malformed down, and task. main reads them until the stream ends.
		System.setIn(new ByteArrayInputStream(
				"down 4\nup 4\ndownr 4 2\nsleep\nwhat\ndown x\ntask\n".getBytes()));
		try {
			input.main(new String[0]);
		} finally {
			// Standard input is restored in finally, so later tests read the real stream even if
			// main throws.
			System.setIn(stdin);
		}
		StringBuilder got = new StringBuilder();
		// Each event becomes action:code:repeat, where action 0 is a KeyEvent down and 1 is an up.
		for (KeyEvent e : sent)
			got.append(e.getAction() + ":" + e.getKeyCode() + ":" + e.getRepeatCount() + " ");
		// action:code:repeat - unknown and malformed lines send nothing
		assertEquals("0:4:0 1:4:0 0:4:2 0:26:0 1:26:0 0:187:0 1:187:0 ", got.toString());
		// the up and the repeat belong to the press of the first down
		assertEquals(sent.get(0).getDownTime(), sent.get(1).getDownTime());
		assertEquals(sent.get(0).getDownTime(), sent.get(2).getDownTime());
	}

	@Test
	public void panelBackCopiesTheProgramToFilesDir() throws Exception {
		AppHost.startService();
		SWKeyView ov = AppHost.overlay();
		// A tap on the handle opens the panel so that its buttons can be pressed.
		AppHost.tap(ov.mHandleView);
		// the back button; its key goes through the root input program
		AppHost.tap(ov.findViewById(4101));
		byte[] asset;
		try (InputStream in = AppHost.app().getAssets().open("input2_jb.jar")) {
			asset = in.readAllBytes();
		}
		File jar = new File(AppHost.app().getFilesDir(), "input2_jb.jar");
		// The copy must match the asset byte for byte; a file that merely exists or is truncated
		// fails.
		assertArrayEquals(asset, Files.readAllBytes(jar.toPath()));
	}
}
