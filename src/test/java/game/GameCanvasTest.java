/*
 * Plays the real MIDlet in MicroEmulator's headless mode through Phone. Each test starts a new
 * MIDlet, drives it with timed key presses and polls the canvas's screen fields until the expected
 * one appears, since the game runs on its own thread. The helpers play, takePiece and loseGame
 * chain into the game flow: start a game, score once, then miss until the name form shows. Music
 * state is read from the engine's private players by reflection.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static game.Phone.*;
import static org.junit.Assert.*;

/** Each menu row and the game-over flow, played through the MIDlet's canvas keys. */
public class GameCanvasTest
{
  GameCanvas canvas;

  @Before
  public void startMidlet()
  {
    canvas = start();
  }

  @After
  public void endMidlet()
  {
    // Each test ends at the menu or between screens, where the game thread reads this.
    canvas.quitRequested = true;
    // Without this wait, the next start could still find this canvas current, with its menu up,
    // and return it.
    waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != canvas.midlet);
  }

  @Test
  public void startShowsMenuWithMusic()
  {
    assertEquals(0, canvas.menuScreen.selectedItem);
    assertEquals(Player.STARTED, playerState(canvas.engine, "musicPlayer"));
  }

  @Test
  public void menuMovesUpAndDownWithWrap()
  {
    final MenuScreen menu = canvas.menuScreen;
    int[] keys = {UP, '8', DOWN, '2', DOWN, DOWN};
    // Traces the wrap: UP from row 0 goes to 4, '8' from 4 wraps to 0, DOWN goes to 1, '2' back to
    // 0, then two DOWNs reach 2.
    int[] rows = {4, 0, 1, 0, 1, 2};
    for (int i = 0; i < keys.length; i++)
    {
      final int row = rows[i];
      press(canvas, keys[i]);
      // Waits after each key, because the game thread handles it later.
      waitFor("row " + row, () -> menu.selectedItem == row);
    }
  }

  @Test
  public void soundToggleStopsAndResumesMusic()
  {
    final GameEngine engine = canvas.engine;
    // Row 2 is the sound toggle. A stopped MMAPI Player falls back to PREFETCHED, so that state
    // means the music is off; DIGIT_5 then selects the same row again.
    press(canvas, DOWN, DOWN, SELECT);
    waitFor("sound off", () -> !engine.soundEnabled && playerState(engine, "musicPlayer") == Player.PREFETCHED);
    press(canvas, DIGIT_5);
    waitFor("sound on", () -> engine.soundEnabled && playerState(engine, "musicPlayer") == Player.STARTED);
    assertNotNull(canvas.menuScreen);
  }

  @Test
  public void helpOpensAndOkGoesBack()
  {
    // Row 3 opens help on the left soft key, and the right soft key closes it.
    press(canvas, DOWN, DOWN, DOWN, LEFT_SOFT);
    waitFor("help", () -> canvas.helpScreen != null);
    press(canvas, RIGHT_SOFT);
    waitFor("menu", () -> canvas.helpScreen == null && canvas.menuScreen != null);
  }

  @Test
  public void galleryShowsClearedStagesAndWraps()
  {
    // Two stages are saved as cleared before row 1 opens the gallery, so it holds two backgrounds.
    canvas.saveStage(2);
    press(canvas, DOWN, SELECT);
    waitFor("gallery", () -> canvas.galleryScreen != null);
    final GameBackdrop gallery = canvas.galleryScreen;
    assertEquals(2, gallery.bgCount);
    int[] keys = {RIGHT, RIGHT, LEFT};
    // With two backgrounds, RIGHT goes 0 to 1, RIGHT wraps to 0, and LEFT wraps back to 1.
    int[] shown = {1, 0, 1};
    for (int i = 0; i < keys.length; i++)
    {
      final int index = shown[i];
      // Each press waits until the previous scroll has settled, and each index is checked while
      // its scroll-in is running.
      waitFor("scrolled in", () -> !gallery.introActive && !gallery.resetting);
      press(canvas, keys[i]);
      waitFor("bg" + (index + 1), () -> gallery.bgIndex == index && gallery.introActive);
    }
    press(canvas, RIGHT_SOFT);
    waitFor("menu", () -> canvas.galleryScreen == null && canvas.menuScreen != null);
  }

  @Test
  public void highScoreTableShowsStoredScores()
  {
    // The score is written to the store before the table opens, so the table must read it back
    // from storage.
    ScoreStore store = new ScoreStore(canvas.engine);
    store.addScore("BOB", 500);
    store.close();
    press(canvas, UP, DIGIT_5);
    waitFor("table", () -> canvas.highScoreScreen != null);
    assertEquals("BOB", canvas.highScoreScreen.names[0]);
    assertEquals(500, canvas.highScoreScreen.scores[0]);
    // Rows no one has filled hold AAA.
    assertEquals("AAA", canvas.highScoreScreen.names[9]);
    press(canvas, DIGIT_5);
    waitFor("menu", () -> canvas.highScoreScreen == null && canvas.menuScreen != null);
  }

  @Test
  public void playClearsStageThenLosesToNameForm()
  {
    final GameScreen game = play();
    // Ten points short, so any piece clears the stage.
    game.stageScore = GameScreen.stageTarget - 10;
    takePiece(game);
    waitFor("stage 2 title", () -> game.level == 1 && game.showingTitle);
    assertEquals(1, new ScoreStore(canvas.engine).levels[1]);
    int score = game.totalScore;
    press(canvas, RIGHT_SOFT);
    waitFor("play", () -> !game.showingTitle);
    loseGame(game);
    // No points come after the clear, so the final score is the total carried over from stage 1.
    assertEquals(score, canvas.finalScore);
  }

  @Test
  public void okDuringPlayGoesBackToMenuWithMusic()
  {
    play();
    // In play the stage music is on the intro player and the menu player stays stopped; returning
    // to the menu swaps them.
    waitFor("stage music", () -> playerState(canvas.engine, "introPlayer") == Player.STARTED);
    assertEquals(Player.PREFETCHED, playerState(canvas.engine, "musicPlayer"));
    press(canvas, RIGHT_SOFT);
    waitFor("menu", () -> canvas.gameplayScreen == null && canvas.menuScreen != null);
    assertEquals(Player.STARTED, playerState(canvas.engine, "musicPlayer"));
    assertEquals(Player.PREFETCHED, playerState(canvas.engine, "introPlayer"));
  }

  @Test
  public void nameFormStoresScoreAndStarSendsSms()
  {
    GameScreen game = play();
    takePiece(game);
    loseGame(game);
    int score = canvas.finalScore;
    // A blank name is refused: the form stays up and no table opens.
    canvas.nameField.setString(" ");
    canvas.commandAction(canvas.okCommand, game_2.display.getCurrent());
    assertNull(canvas.highScoreScreen);
    canvas.nameField.setString("ABC");
    canvas.commandAction(canvas.okCommand, game_2.display.getCurrent());
    waitFor("the canvas", () -> game_2.display.getCurrent() == canvas);
    assertEquals(1, SmsScreen.screenMode);
    assertEquals("ABC", canvas.highScoreScreen.names[0]);
    assertEquals(score, canvas.highScoreScreen.scores[0]);

    PrintStream out = System.out;
    ByteArrayOutputStream sent = new ByteArrayOutputStream();
    // The stub SMS connection prints what it sends, so the message is checked in captured standard
    // output; finally restores the stream even if the wait fails.
    System.setOut(new PrintStream(sent, true));
    try
    {
      press(canvas, STAR);
      waitFor("the table", () -> SmsScreen.screenMode == 0);
    }
    finally
    {
      System.setOut(out);
    }
    assertTrue(sent.toString(), sent.toString().contains("SMS to sms://5550100: SMS_SERVICE_CODE" + score + "i0i0"));
    press(canvas, DIGIT_5);
    waitFor("menu", () -> canvas.highScoreScreen == null && canvas.menuScreen != null);
  }

  @Test
  public void nameFormBackSkipsAndHashCancels()
  {
    GameScreen game = play();
    takePiece(game);
    loseGame(game);
    // Back skips naming, so the new store keeps only its default rows.
    canvas.commandAction(canvas.backCommand, game_2.display.getCurrent());
    assertEquals(1, SmsScreen.screenMode);
    assertEquals("AAA", canvas.highScoreScreen.names[0]);
    // HASH turns the upload screen off without sending.
    press(canvas, HASH);
    waitFor("the table", () -> SmsScreen.screenMode == 0);
    press(canvas, RIGHT_SOFT);
    waitFor("menu", () -> canvas.highScoreScreen == null && canvas.menuScreen != null);
  }

  @Test
  public void rightSoftKeyOnMenuQuits()
  {
    press(canvas, RIGHT_SOFT);
    waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != canvas.midlet);
    assertNotEquals(Player.STARTED, playerState(canvas.engine, "musicPlayer"));
  }

  @Test
  public void pauseStopsMusicAndResumeRestartsItOutsidePlay()
  {
    GameScreen game = play();
    // Pausing on the stage title keeps the title up, and resuming does not start the menu music
    // during a game.
    canvas.midlet.pauseApp();
    assertTrue(game.showingTitle);
    canvas.midlet.startApp();
    assertEquals(Player.PREFETCHED, playerState(canvas.engine, "musicPlayer"));
    // The first right soft key dismisses the title; the second, in play, goes back to the menu.
    press(canvas, RIGHT_SOFT, RIGHT_SOFT);
    waitFor("menu", () -> canvas.menuScreen != null);

    canvas.midlet.pauseApp();
    assertEquals(Player.PREFETCHED, playerState(canvas.engine, "musicPlayer"));
    canvas.midlet.startApp();
    assertEquals(Player.STARTED, playerState(canvas.engine, "musicPlayer"));
  }

  /** Starts a game from the menu and dismisses the stage title. */
  GameScreen play()
  {
    press(canvas, SELECT);
    waitFor("the game", () -> canvas.gameplayScreen != null);
    final GameScreen game = canvas.gameplayScreen;
    press(canvas, RIGHT_SOFT);
    waitFor("play", () -> !game.showingTitle);
    return game;
  }

  void takePiece(final GameScreen game)
  {
    waitFor("a piece", () -> game.pieceSpot != -1);
    final int score = game.totalScore;
    press(canvas, spotKeys[game.pieceSpot]);
    waitFor("points", () -> game.totalScore > score);
  }

  /** Presses a wrong key on each piece until the name form is up. */
  void loseGame(final GameScreen game)
  {
    for (int i = game.misses; i < GameScreen.maxMisses; i++)
    {
      waitFor("a piece", () -> game.pieceSpot != -1);
      // (spot + 1) % 5 is always another spot, so each press is a miss and clears the piece for
      // the next one.
      press(canvas, spotKeys[(game.pieceSpot + 1) % 5]);
    }
    waitFor("the name form", () -> game_2.display.getCurrent() instanceof Form);
  }
}
