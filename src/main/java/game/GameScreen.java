/*
 * Runs one stage as a tick loop. update waits on the title screen, then counts pieceTicks down to
 * place a random piece. It scores the piece when its spot's key is held, removes it as a miss on
 * any other key or when its ticks run out, and reports the outcome as a return code. render draws
 * from the same fields update leaves, so pieceSpot, pieceKind, pieceTicks, the scores and misses
 * are state the two share. The constructor sets the field geometry and calls startStage, which
 * opens every later stage too; totalScore carries over because startStage resets only per-stage
 * values.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * One stage of play. A piece of one of three kinds comes into one of five spots laid out like the
 * keypad's 2, 4, 5, 6 and 8. The key of its spot takes it for points. Another key, or a piece left
 * until its time runs out, is a miss. A stage is cleared at stageTarget points, and maxMisses
 * misses end the game.
 */
public class GameScreen
{
  static boolean doubleSpeed = false;
  static final int stageTarget = 1000;
  static final int maxMisses = 5;
  // Ticks a piece stays at stage 0 (fewer on later stages), and ticks between two pieces.
  static final int pieceTime = 60;
  static final int pieceGap = 10;
  private static final int introTrack = 1;
  // Spots as steps from the field's centre, in keypad order 2, 4, 5, 6, 8.
  private static final int[] spotX =
  {
    0, -1, 0, 1, 0
  };
  /**
   * Negative y is up on screen, because spotCentreY adds it to a y that grows downward.
   */
  private static final int[] spotY =
  {
    -1, 0, 0, 0, 1
  };

  GameEngine engine;
  game_2 midlet;
  TitleScreen titleScreen;
  ParticleSystem particles;
  Sprite pieceSet;
  Sprite background;
  Random random = new Random();
  boolean showingTitle;
  // The field's centre x and top y, its size, and the bounds particles live in.
  int baseX, baseY, fieldWidth, fieldHeight;
  int screenWidth, screenHeight;
  int level;
  int totalScore;
  int stageScore;
  int misses;
  int pieceKind;
  int pieceSpot; // -1 while the field is empty
  /**
   * Counts down two things: the gap before the next piece while pieceSpot is -1, and the piece's
   * remaining life otherwise. render also sizes the timer bar from it.
   */
  int pieceTicks;

  public GameScreen(int setLevel, GameEngine setGameEngine, int setBaseX, int setBaseY,
    int setFieldWidth, int setFieldHeight, int setScreenWidth, int setScreenHeight,
    game_2 setMidlet)
  {
    engine = setGameEngine;
    baseX = setBaseX;
    baseY = setBaseY;
    fieldWidth = setFieldWidth;
    fieldHeight = setFieldHeight;
    screenWidth = setScreenWidth;
    screenHeight = setScreenHeight;
    midlet = setMidlet;

    pieceSet = new Sprite("/gfx/pieces.png", 3, 1, true);
    titleScreen = new TitleScreen(engine);
    particles = new ParticleSystem(baseX, baseY, fieldWidth, fieldHeight, engine, this, random);

    // The stage music takes over from the menu music.
    engine.stopMusic();
    engine.prepareIntro("/level/stage.mid", true);
    startStage(setLevel);
  }

  /**
   * Opens stage setLevel on its title, played on bg(setLevel + 1).png.
   */
  void startStage(int setLevel)
  {
    level = setLevel;
    stageScore = 0;
    pieceSpot = -1;
    // With the pre-decrement in update, the first piece appears on the tenth update of play.
    pieceTicks = pieceGap;
    particles.clear();
    background = new Sprite("/gfx/bg" + (level + 1) + ".png", 1, 1, true);
    showingTitle = true;
  }

  int spotCentreX(int spot)
  {
    // Multiplication comes before division and Java truncates toward zero. With baseX 88 and
    // fieldWidth 175, spot 1 gives 88 + (-175 / 3) = 88 - 58 = 30, and spot 3 gives 146.
    return baseX + spotX[spot] * fieldWidth / 3;
  }

  int spotCentreY(int spot)
  {
    // With baseY 10 and fieldHeight 110 the middle row is at 65, spot 0 at 65 - 36 = 29 and spot 4
    // at 101.
    return baseY + fieldHeight / 2 + spotY[spot] * fieldHeight / 3;
  }

  /**
   * Returns the spot whose key is held, or -1. On MicroEmulator's arrows Up sets leftKey, Down
   * rightKey, Left upKey and Right downKey.
   */
  int heldSpot()
  {
    boolean[] held =
    {
      engine.leftKey || engine.digitPressed[2], engine.upKey || engine.digitPressed[4],
      engine.selectKey || engine.digitPressed[5], engine.downKey || engine.digitPressed[6],
      engine.rightKey || engine.digitPressed[8]
    };

    // When several keys are held, the lowest spot index wins, so 2 beats 4, which beats 5, and so
    // on.
    for (int i = 0; i < held.length; i++)
    {
      if (held[i])
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns 0 to go on, -1 back to the menu, -5 for game over and 100 + level + 1 when the stage is
   * cleared.
   */
  public int update()
  {
    if (showingTitle)
    {
      // Until the title reports 1, no timer or particle advances, so a piece already in play keeps
      // its ticks.
      if (titleScreen.update() != 1)
      {
        return 0;
      }
      showingTitle = false;
      // Play logic runs on this same tick, right after the intro track starts.
      engine.startIntro(introTrack);
    }

    if (engine.okKey)
    {
      engine.resetKeys();
      return -1;
    }

    particles.update();

    int key = heldSpot();
    if (key != -1)
    {
      // One press acts once.
      engine.resetKeys();
    }

    // The branches are exclusive. On the tick a piece appears, a key from that tick neither takes
    // nor misses it, though resetKeys has already consumed it.
    if (pieceSpot == -1)
    {
      if (--pieceTicks <= 0)
      {
        // Chooses one of the five spots and one of the three piece kinds.
        pieceSpot = Math.abs(random.nextInt()) % spotX.length;
        pieceKind = Math.abs(random.nextInt()) % 3;
        // Multiplying first keeps precision: level 0 gives 60 ticks, level 1 gives 240 / 5 = 48,
        // and level 4 gives 30.
        pieceTicks = pieceTime * 4 / (4 + level);
      }
    }
    else if (key == pieceSpot)
    {
      // Kind 0 is worth 10, kind 1 20 and kind 2 30.
      int points = (pieceKind + 1) * 10;
      stageScore += points;
      totalScore += points;
      // Motifs 0 to 2 are each kind's debris (see removePiece), so 3 and 4 are the extra burst,
      // with 4 for kind 2. This must come before removePiece, which clears pieceSpot;
      // spotCentreX(-1) would index outside the arrays.
      spawnAt(spotCentreX(pieceSpot), spotCentreY(pieceSpot), pieceKind == 2 ? 4 : 3);
      removePiece();
    }
    else if (key != -1 || --pieceTicks <= 0)
    {
      removePiece();
      if (++misses >= maxMisses)
      {
        // Game over leaves SmsScreen in mode 1 before returning.
        SmsScreen.screenMode = 1;
        return -5;
      }
    }

    // Compares stageScore, not totalScore: at level 0, 990 plus a 10-point piece returns 101.
    // stageScore is not reset here, so later updates keep returning the code until startStage
    // runs.
    if (stageScore >= stageTarget)
    {
      return 100 + level + 1;
    }
    return 0;
  }

  // The piece goes in debris of its own kind.
  private void removePiece()
  {
    // Four pieces of debris, each with the piece's kind as its motif.
    for (int i = 0; i < 4; i++)
    {
      spawnAt(spotCentreX(pieceSpot), spotCentreY(pieceSpot), pieceKind);
    }
    pieceSpot = -1;
    pieceTicks = pieceGap;
  }

  // Particles take x from baseX and y upward from baseY.
  private void spawnAt(int x, int y, int motif)
  {
    // In the test geometry, spot 0, centred at (88, 29), goes in as (0, -19).
    particles.spawn(x - baseX, baseY - y, motif);
  }

  public void render(Graphics g)
  {
    if (showingTitle)
    {
      titleScreen.render(g);
      return;
    }

    int left = baseX - fieldWidth / 2;
    // Each fill first resets the clip to the whole screen, so it does not depend on the clip the
    // previous draw left.
    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    g.setColor(0x000000);
    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    background.drawClipped(g, left, baseY);

    // update runs on another thread and may clear pieceSpot meanwhile.
    int spot = pieceSpot;
    if (spot != -1)
    {
      int x = spotCentreX(spot);
      int y = spotCentreY(spot);
      pieceSet.drawFrameCentered(g, x, y, pieceKind);
      // The time the piece has left
      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      g.setColor(0xffffff);
      // The bar is pieceTicks / 2 wide and centred on the piece: at 60 ticks it is 30 pixels wide
      // and starts at x - 15.
      g.fillRect(x - pieceTicks / 4, y + pieceSet.frameHeight / 2 + 2, pieceTicks / 2, 2);
    }
    particles.render(g);

    // Score at the left, stage at the right, one red mark a miss left
    int hudY = baseY + fieldHeight + 8;
    engine.drawNumber(g, left + 4, hudY, totalScore);
    // 8 | 32 equals Graphics.RIGHT | Graphics.BOTTOM. The stage is shown counting from 1.
    engine.drawNumberAligned(g, -4, 0, level + 1, 8 | 32);
    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    g.setColor(0xff0000);
    for (int i = misses; i < maxMisses; i++)
    {
      // With 2 misses, three squares are drawn, at left + 4, left + 14 and left + 24.
      g.fillRect(left + 4 + (i - misses) * 10, hudY + 30, 8, 8);
    }
  }
}
