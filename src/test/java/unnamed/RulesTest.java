/*
 * Unit checks for four standalone pieces: the expression evaluator's arithmetic, variables and
 * refusals, a pausable countdown timer, the Base64 decoder, and time-driven animation playback
 * with end notices. Each test builds its own objects. In the animation test, the two runs share
 * one listener, so its end counter carries from the single run into the looping run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RulesTest {
	@Test
	public void expressionsFollowPrecedenceAndKeepVariables() {
		ExpressionEvaluator2 evaluator = new ExpressionEvaluator2();
		assertEquals(14, evaluator.evaluate("2+3*4"));
		assertEquals(20, evaluator.evaluate("(2+3)*4"));
		// Expects right-associative powers: 3^2 is taken first, giving 2^9 = 512 rather than
		// (2^3)^2 = 64.
		assertEquals(512, evaluator.evaluate("2^3^2"));
		assertEquals(-5, evaluator.evaluate("-5"));
		assertEquals(1, evaluator.evaluate("7%3"));
		// An assignment returns the stored value. The next line reads the variable back from the
		// same evaluator, so these two calls must stay in this order.
		assertEquals(240, evaluator.evaluate("screen.width=240"));
		assertEquals(120, evaluator.evaluate("screen.width/2"));
		// An unset name reads as 0. The count check below shows it is not added to the variable
		// names; only screen.width is there.
		assertEquals(0, evaluator.evaluate("unknown"));
		assertEquals(1, evaluator.getVariableNames().length);
	}

	@Test
	public void badExpressionsAreRefused() {
		// Division and modulo by zero, a trailing operator, an unclosed bracket, an empty string
		// and an unknown symbol must each raise IllegalArgumentException. Any other exception type
		// ends the test as an error rather than passing.
		String[] bad = {"1/0", "1%0", "1+", "(1", "", "2#"};
		for (int i = 0; i < bad.length; i++) {
			try {
				new ExpressionEvaluator2().evaluate(bad[i]);
				fail(bad[i]);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void timerStartsPausedAndFreezesWhilePaused() throws InterruptedException {
		Timer timer = new Timer(1000L);
		assertTrue(timer.paused);
		assertEquals(1000L, timer.remaining());
		timer.resume();
		Thread.sleep(120);
		timer.pause();
		long left = timer.remaining();
		// After about 120 ms of running, the remaining time must lie strictly between 500 and
		// 1000. The low bound leaves room for a sleep that overruns.
		assertTrue(left < 1000L && left > 500L);
		Thread.sleep(60);
		// While paused, remaining() must not change even though wall time passes.
		assertEquals(left, timer.remaining());
		timer.reset();
		assertEquals(1000L, timer.remaining());
		timer.resume();
		// expire() drops the remaining time to 0 even while the timer runs.
		timer.expire();
		assertEquals(0L, timer.remaining());
		Timer shortTimer = new Timer(20L);
		shortTimer.resume();
		Thread.sleep(40);
		// A running timer past its duration reports 0, not a negative value.
		assertEquals(0L, shortTimer.remaining());
	}

	@Test
	public void base64DecodesWithPaddingAndSkipsOtherCharacters() {
		assertEquals("Hello", new String(Base64Decoder.decode("SGVsbG8=")));
		assertEquals("Hi!", new String(Base64Decoder.decode("SGkh")));
		// The newline inside the input is skipped rather than refused, and the single = pad leaves
		// two decoded bytes.
		assertEquals("Hi", new String(Base64Decoder.decode("SG\nk=")));
		assertEquals(null, Base64Decoder.decode(null));
	}

	@Test
	public void animationsAdvanceByTimeAndReportTheirEnd() throws InterruptedException {
		SpriteLayout[] layouts = {new SpriteLayout(new int[0][], new int[0][])};
		// Two frames of 30 ms each, so one full cycle takes 60 ms. Only the first frame has a
		// script.
		AnimFrame[] frames = {new AnimFrame(0, 0, 0, 30L, "attacker.attack(1)", layouts), new AnimFrame(0, 0, 0, 30L, "", layouts)};
		Animation original = new Animation(frames, "attack", "", -1, 0, layouts, null);
		final int[] ends = new int[1];
		// The listener type is ExpressionEvaluator. Overriding onAnimationEnd counts ends in a
		// one-element array, because the anonymous class can only capture a final local.
		ExpressionEvaluator counter = new ExpressionEvaluator() {
			public void onAnimationEnd(Animation animation) {
				ends[0]++;
			}
		};
		Animation once = original.copy();
		once.listener = counter;
		once.setLoopCount(1);
		once.restart();
		// Clearing the copy's script must leave the original's frame untouched, which shows that
		// copy() gives the copy its own frames. The original's second frame, built with an empty
		// script, is expected to read back as null.
		once.getFrame().script = null;
		assertEquals("a copy has its own frames", "attacker.attack(1)", original.getFrame().script);
		assertEquals(null, frames[1].script);
		// Each update after a 40 ms sleep moves past one 30 ms frame. With a loop count of 1, the
		// third update runs past the last frame, marks the run finished and fires onAnimationEnd
		// once.
		once.update();
		assertTrue(once.getFrame() == once.frames[0]);
		Thread.sleep(40);
		once.update();
		assertTrue(once.getFrame() == once.frames[1]);
		Thread.sleep(40);
		once.update();
		assertTrue(once.finished);
		assertEquals(1, ends[0]);
		Thread.sleep(40);
		once.update();
		assertEquals("a finished run stays put", 1, ends[0]);

		Animation looping = original.copy();
		looping.listener = counter;
		looping.restart();
		// Left at its default loop setting, the copy keeps playing. Four 40 ms steps cover 160 ms
		// of a 60 ms cycle and pass its end twice, at 60 and 120, so the counter goes from 1 to 3.
		for (int i = 0; i < 4; i++) {
			Thread.sleep(40);
			looping.update();
		}
		assertEquals(false, looping.finished);
		assertEquals("a looping run reports each end", 3, ends[0]);
		Thread.sleep(40);
		// The time slept before freeze() must not move playback on. After the next update the
		// first frame is expected.
		looping.freeze();
		looping.update();
		assertTrue("no frame is skipped after a pause", looping.getFrame() == looping.frames[0]);
	}
}
