/*
 * Drives a GameScreen directly, with no canvas thread. Each update call is one tick and keys go in
 * through engine.onKeyPressed, so counts of ticks, points and misses can be checked exactly. Setup
 * dismisses the title first, and nextPiece ticks through the gap until a piece is placed.
 */
package game;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The rules a stage rests on, one update at a time. */
public class GameScreenTest
{
  GameEngine engine;
  GameScreen game;

  @BeforeClass
  public static void startPhone()
  {
    Phone.start();
  }

  @Before
  public void openStage()
  {
    engine = new GameEngine(1);
    // The MIDlet is null; GameScreen only stores it.
    game = new GameScreen(0, engine, 88, 10, 175, 110, 175, 110, null);
    assertTrue(game.showingTitle);
    engine.okKey = true;
    assertEquals(0, game.update());
    assertFalse(game.showingTitle);
  }

  int nextPiece()
  {
    for (int i = 0; game.pieceSpot == -1 && i < GameScreen.pieceGap; i++)
    {
      assertEquals(0, game.update());
    }
    assertNotEquals(-1, game.pieceSpot);
    return game.pieceSpot;
  }

  int pressSpot(int spot)
  {
    engine.onKeyPressed(Phone.spotKeys[spot]);
    return game.update();
  }

  @Test
  public void takingAPieceScoresItsKind()
  {
    // A key with no piece in the field is not a miss.
    assertEquals(0, pressSpot(0));
    assertEquals(0, game.misses);
    int spot = nextPiece();
    int kind = game.pieceKind;
    assertEquals(0, pressSpot(spot));
    assertEquals((kind + 1) * 10, game.totalScore);
    assertEquals(game.totalScore, game.stageScore);
    assertEquals(-1, game.pieceSpot);
    assertEquals(0, game.misses);
    // Four pieces of debris and a heart or a star
    assertEquals(5, game.particles.activeCount);
  }

  @Test
  public void wrongKeyOrTimeoutIsAMiss()
  {
    int spot = nextPiece();
    assertEquals(0, pressSpot((spot + 1) % 5));
    assertEquals(1, game.misses);
    assertEquals(-1, game.pieceSpot);
    nextPiece();
    // Runs the piece's remaining ticks; the last one times it out.
    for (int i = game.pieceTicks; i > 0; i--)
    {
      assertEquals(0, game.update());
    }
    assertEquals(2, game.misses);
    assertEquals(0, game.totalScore);
  }

  @Test
  public void targetClearsStageAndNextStageOpensFasterOnTitle()
  {
    game.stageScore = GameScreen.stageTarget - 10;
    // 101 is 100 + level 0 + 1.
    assertEquals(101, pressSpot(nextPiece()));
    int total = game.totalScore;
    game.startStage(1);
    assertTrue(game.showingTitle);
    assertEquals(0, game.stageScore);
    assertEquals(total, game.totalScore);
    engine.okKey = true;
    game.update();
    nextPiece();
    // At level 1 a new piece gets 48 ticks instead of 60.
    assertTrue(game.pieceTicks < GameScreen.pieceTime);
  }

  @Test
  public void lastMissEndsGameWithUploadConfirmation()
  {
    SmsScreen.screenMode = 0;
    game.misses = GameScreen.maxMisses - 1;
    assertEquals(-5, pressSpot((nextPiece() + 1) % 5));
    assertEquals(1, SmsScreen.screenMode);
  }

  @Test
  public void titleHoldsPlayUntilOkAndOkInPlayGoesBack()
  {
    nextPiece();
    int ticks = game.pieceTicks;
    game.showingTitle = true;
    // Two full piece lifetimes pass with the title up, and the piece's ticks and the misses must
    // not change.
    for (int i = 0; i < 2 * GameScreen.pieceTime; i++)
    {
      assertEquals(0, game.update());
    }
    assertEquals(ticks, game.pieceTicks);
    assertEquals(0, game.misses);
    engine.okKey = true;
    assertEquals(0, game.update());
    assertFalse(game.showingTitle);
    engine.okKey = true;
    assertEquals(-1, game.update());
  }
}
