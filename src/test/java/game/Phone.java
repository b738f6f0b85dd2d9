/*
 * Test harness for the other test classes. start launches the game through MicroEmulator's
 * headless runner and waits for the menu. press feeds key codes to the canvas with pauses, and
 * waitFor polls a condition every 10 ms, failing the test after five seconds.
 */
package game;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Runs the MIDlet in MicroEmulator's headless mode, each start with an empty record store, and
 * presses the phone's keys on its canvas.
 */
class Phone
{
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
  /**
   * The MIDP key codes of '*', '#' and '5'.
   */
  static final int STAR = 42, HASH = 35, DIGIT_5 = 53;
  // The keys of the game's spots, in keypad order 2, 4, 5, 6, 8
  static final int[] spotKeys = {UP, LEFT, SELECT, RIGHT, DOWN};

  interface Condition
  {
    boolean met();
  }

  /** Starts a new MIDlet and returns its canvas once the menu is up. */
  static GameCanvas start()
  {
    // A new phone has loaded SmsScreen anew.
    SmsScreen.screenMode = 0;
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.game_2"});
    // A one-slot array lets the lambda keep the canvas it found.
    final GameCanvas[] canvas = new GameCanvas[1];
    waitFor("the menu", () -> game_2.display.getCurrent() instanceof GameCanvas
      && (canvas[0] = (GameCanvas) game_2.display.getCurrent()).menuScreen != null);
    return canvas[0];
  }

  /** Holds each key long enough for the game thread to read its flag. */
  static void press(GameCanvas canvas, int... keys)
  {
    for (int key : keys)
    {
      canvas.keyPressed(key);
      // Each key is held 90 ms, with a 40 ms gap before the next one.
      sleep(90);
      canvas.keyReleased(key);
      sleep(40);
    }
  }

  static void waitFor(String what, Condition condition)
  {
    long end = System.currentTimeMillis() + 5000;
    while (!condition.met())
    {
      assertTrue("waited for " + what, System.currentTimeMillis() < end);
      sleep(10);
    }
  }

  /** The state of the engine's music or intro player: 400 started, 300 stopped. */
  static int playerState(GameEngine engine, String player)
  {
    try
    {
      // getDeclaredField sees only fields declared on GameEngine itself, so a wrong or inherited
      // name fails the test.
      Field field = GameEngine.class.getDeclaredField(player);
      field.setAccessible(true);
      return ((Player) field.get(engine)).getState();
    }
    catch (ReflectiveOperationException e)
    {
      throw new AssertionError(e);
    }
  }

  static void sleep(int ms)
  {
    try
    {
      // An interrupt only cuts the pause short.
      Thread.sleep(ms);
    }
    catch (InterruptedException e)
    {
    }
  }
}
