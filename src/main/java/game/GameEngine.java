/*
 * Holds the shared input flags, bitmap-font text drawing and MIDI playback state that the screens
 * use each frame. Canvas key events set and clear boolean flags, which callers poll and then clear
 * with resetKeys(). Text is drawn by cutting cells out of a font image laid out as a 13 by 6 grid,
 * so computeAllFonts() has to run before drawing to set cell sizes and stored text widths. Two
 * MIDI players, one for the intro and one for in-game music, are loaded by the prepare methods and
 * then started, resumed and stopped, with currentTrack remembering the last track started.
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class GameEngine
{
  private static final int fontSlots = 3; // Number of font slots
  private static final int trackCount = 6; // Number of music tracks
  private static final int layerCount = 10;

  public static int maxTexts = 100;

  public int screenHeight;
  public int screenWidth;

  public boolean enabled = true;
  /**
   * Raw key codes read by index: 0-1 left, 2-3 right, 4-5 up, 6-7 down, 8 select, 9 back, 10-11
   * OK.
   */
  int[] keyCodes =
  {
    -1, 1, -2, 6, -3, 2, -4, 5, -5, -6, -7, -8
  }; //[12]

  boolean leftKey = false, rightKey = false, upKey = false, backKey = false,
      downKey = false, muted, okKey = false, selectKey = false,
      starKey = false, hashKey = false, digitPressed[] = new boolean[10];
  public int fontIndex = 0, cellWidth[] = new int[fontSlots],
      cellHeight[] = new int[fontSlots], glyphWidth[] = new int[fontSlots],
      currentTrack;
  private static int lastTrack = 0;
  private int fontCount, textCount;
  public int spaceWidth[] = new int[fontSlots],
      lineOffsets[], lineHeights[];
  private int pad;
  /**
   * Pixel width of each stored text per font slot, filled by layoutFont() and used by
   * drawStringAt() for right and centre alignment.
   */
  private int textWidths[][]/*[fontSlots][maxTexts]*/;
  private Image fontImages[] = null;

  InputStream resourceStream; // Music stream
  public static String lastError = null;

  public String currentText = "", texts[]; // Text rendering
  public boolean soundEnabled = true;
  private Player musicPlayer = null, introPlayer; // Music player
  GameScreen playField;
  game_2 midlet;

  public GameEngine(int setFontCount)
  {
    resourceStream = null;
    currentTrack = -1;
    screenWidth = GameCanvas.screenWidth;
    screenHeight = GameCanvas.screenHeight;
    fontCount = setFontCount;
    fontImages = new Image[fontCount];
    lineOffsets = new int[layerCount];
    lineHeights = new int[layerCount];
    texts = new String[maxTexts];

    String zFile = null;

    try
    {
      zFile = "/gfx/RegularFont0.png";
      fontImages[0] = Image.createImage(zFile);
    }
    catch (IOException error)
    {
      System.out.println("Didn't find the font file (" + zFile + ")");
    }

    textWidths = new int[fontSlots][maxTexts];

    resetKeys();

    musicPlayer = null;
    System.gc();
  }

  private void layoutFont(int slot)
  {
    // Cells are the image split into 13 columns and 6 rows; glyphs advance by the cell width minus
    // 4, and spaces by half that plus 1. Example: a 130-pixel-wide image gives 10-pixel cells, a
    // glyph advance of 6 and a space of 4.
    cellWidth[slot] = fontImages[slot].getWidth() / 13;
    cellHeight[slot] = fontImages[slot].getHeight() / 6;
    glyphWidth[slot] = cellWidth[slot] - 2;
    glyphWidth[slot] -= 2;
    spaceWidth[slot] = glyphWidth[slot] / 2 + 1;
    int hasWord = 0;

    for (int i = 0; i < textCount; i++)
    {
      textWidths[slot][i] = 0;

      // hasWord is reset for every character, so the 3 extra pixels are added only when the last
      // character is not a space. Example: with advance 6, "ab" measures 15 but "ab " measures 16.
      for (int k = 0; k < texts[i].length(); k++)
      {
        hasWord = 0;

        if (texts[i].charAt(k) == ' ')
        {
          textWidths[slot][i] += spaceWidth[slot];
        }
        else
        {
          hasWord = 1;
          textWidths[slot][i] += glyphWidth[slot];
        }
      }

      if (hasWord != 0)
      {
        textWidths[slot][i] += 3;
      }
    }
  }

  // Draw a temporary text (doesn't do alignment)
  public void drawText(Graphics p, int x, int y, String text)
  {
    drawGlyphs(p, x, y, text);
  }

  public void releaseMusic()
  {
    musicPlayer = null;

    System.gc();
  }

  public void onKeyPressed(int keyCode)
  {
    // Each action accepts either of its two codes; a flag stays set until the matching release or
    // resetKeys().
    if ((keyCode == keyCodes[0]) || (keyCode == keyCodes[1]))
    {
      leftKey = true;
    }

    if ((keyCode == keyCodes[2]) || (keyCode == keyCodes[3]))
    {
      rightKey = true;
    }

    if ((keyCode == keyCodes[4]) || (keyCode == keyCodes[5]))
    {
      upKey = true;
    }

    if ((keyCode == keyCodes[6]) || (keyCode == keyCodes[7]))
    {
      downKey = true;
    }

    if (keyCode == keyCodes[8])
    {
      selectKey = true;
    }

    if (keyCode == keyCodes[9])
    {
      backKey = true;
    }

    if (keyCode == Canvas.KEY_STAR)
    {
      starKey = true;
    }

    if ((keyCode == keyCodes[10]) || (keyCode == keyCodes[11]))
    {
      okKey = true;
    }

    if (keyCode == Canvas.KEY_POUND)
    {
      hashKey = true;
    }

    // Digit keys map to digitPressed[0..9] by their offset from KEY_NUM0, since the MIDP digit
    // codes are consecutive.
    if ((keyCode >= Canvas.KEY_NUM0) && (keyCode <= Canvas.KEY_NUM9))
    {
      digitPressed[keyCode - Canvas.KEY_NUM0] = true;
    }
  }

  public void onKeyReleased(int keyCode)
  {
    if ((keyCode == keyCodes[0]) || (keyCode == keyCodes[1]))
    {
      leftKey = false;
    }

    if ((keyCode == keyCodes[2]) || (keyCode == keyCodes[3]))
    {
      rightKey = false;
    }

    if ((keyCode == keyCodes[4]) || (keyCode == keyCodes[5]))
    {
      upKey = false;
    }

    if ((keyCode == keyCodes[6]) || (keyCode == keyCodes[7]))
    {
      downKey = false;
    }

    if (keyCode == keyCodes[9])
    {
      backKey = false;
    }

    if (keyCode == Canvas.KEY_STAR)
    {
      starKey = false;
    }

    if (keyCode == keyCodes[8])
    {
      selectKey = false;
    }

    if ((keyCode == keyCodes[10]) || (keyCode == keyCodes[11]))
    {
      okKey = false;
    }

    if (keyCode == Canvas.KEY_POUND)
    {
      hashKey = false;
    }

    if ((keyCode >= Canvas.KEY_NUM0) && (keyCode <= Canvas.KEY_NUM9))
    {
      digitPressed[keyCode - Canvas.KEY_NUM0] = false;
    }
  }

  /**
   * Loads a MIDI resource into the intro player and prefetches it so a later startIntro() can
   * start it promptly; a loop count of -1 repeats without end. Media and I/O failures are ignored
   * without a message.
   */
  void prepareIntro( String zFile, boolean zLoop)
  {
    try
    {
      resourceStream = getClass().getResourceAsStream( zFile);
      introPlayer = Manager.createPlayer( resourceStream, "audio/midi");
      introPlayer.realize();

      if (zLoop)
      {
        introPlayer.setLoopCount( -1);
      }
      else
      {
        introPlayer.setLoopCount( 1);
      }

      introPlayer.prefetch();
      
    }
    catch (MediaException error)
    {
      ;
    }
    catch (IOException error)
    {
      ;
    }
  }
  
  /**
   * Same as prepareIntro() but for the in-game player that startMusic() and stopMusic() control.
   */
  void prepareMusic( String zFile, boolean zLoop)
  {
    try
    {
      resourceStream = getClass().getResourceAsStream( zFile);
      musicPlayer = Manager.createPlayer( resourceStream, "audio/midi");
      musicPlayer.realize();

      if (zLoop)
      {
        musicPlayer.setLoopCount( -1);
      }
      else
      {
        musicPlayer.setLoopCount( 1);
      }

      musicPlayer.prefetch();
    }
    catch (MediaException error)
    {
      ;
    }
    catch (IOException error)
    {
      ;
    }
  }

  void computeAllFonts()
  {
    for (int i = 0; i < fontCount; i++)
    {
      layoutFont(i);
    }
  }

  // Draw a stored text, aligned by the justify flags
  public void drawStringAt(Graphics p, int x, int y, int i, int justify)
  {
    // Indexes at or above maxTexts are ignored; negative ones are not checked here.
    if (i < maxTexts)
    {
      int k=0, l=0;

      // Flag bits: 8 right-aligns and 2 centres horizontally, 32 bottom-aligns and 1 centres
      // vertically. The centre bits are tested later, so they win when both are set. Example: on a
      // 176-wide screen a 60-wide text with bit 2 gets k = 58, and x is then added as an offset.
      if ((justify & 8) != 0)
      {
        k = screenWidth - textWidths[fontIndex][i];
      }

      if ((justify & 32) != 0)
      {
        l = screenHeight - cellHeight[fontIndex];
      }

      if ((justify & 2) != 0)
      {
        k = (screenWidth - textWidths[fontIndex][i]) >> 1;
      }

      if ((justify & 1) != 0)
      {
        l = (screenHeight - cellHeight[fontIndex]) >> 1;
      }

      drawStringIndex(p, k + x, l + y, i);
    }
  }

  public void drawStringIndex(Graphics p, int x, int y, int index)
  {
    if (index < maxTexts)
    {
      drawGlyphs(p, x, y, texts[index]);
    }
  }

  private void drawGlyphs(Graphics p, int x, int y, String text)
  {
    for (int i = 0, k = text.length(); i < k; i++)
    {
      // Maps a character to a cell index in the 13-column grid: a-z to 0-25, A-Z to 26-51, 0-9 to
      // 52-61, '!' to 62, '?' to 63, ',' to 64. Space and '*' only advance the pen. Example: 'C'
      // is 67, 67 - 39 = 28, which is column 2, row 2.
      int glyph = text.charAt(i);

      boolean isSpace = false;

      if (glyph == 32)
      {
        isSpace = true;
      }
      else if ((glyph >= 97) && (glyph <= 122))
      {
        glyph -= 97;
      }
      else if ((glyph >= 65) && (glyph <= 90))
      {
        glyph -= 39;
      }
      else if ((glyph >= 48) && (glyph <= 57))
      {
        glyph += 4;
      }
      else
      {
        if (glyph == 42)
        {
          isSpace = true;
        }

        if (glyph == 33)
        {
          glyph = 62;
        }

        if (glyph == 63)
        {
          glyph = 63;
        }

        if (glyph == 44)
        {
          glyph = 64;
        }
      }

      // Pixel offset of the chosen cell inside the font image.
      int u = (glyph % 13) * cellWidth[fontIndex];
      int v = (glyph / 13) * cellHeight[fontIndex];

      if (!isSpace)
      {
        int drawX = x;
        int drawY = y;
        int drawWidth = cellWidth[fontIndex];
        int drawHeight = cellHeight[fontIndex];

        // The clip is cut to the on-screen part of the cell; when the cell reaches the right or
        // bottom edge, it is trimmed to one pixel inside that edge.
        if (drawX < 0)
        {
          drawWidth += drawX;
          drawX = 0;
        }

        if (drawY < 0)
        {
          drawHeight += drawY;
          drawY = 0;
        }

        if (drawX + drawWidth >= screenWidth)
        {
          drawWidth = screenWidth - drawX - 1;
        }

        if (drawY + drawHeight >= screenHeight)
        {
          drawHeight = screenHeight - drawY - 1;
        }

        p.setClip(drawX, drawY, drawWidth, drawHeight);
        // The whole font image is drawn shifted by (-u, -v), so under the clip only the one cell
        // shows.
        p.drawImage(fontImages[fontIndex], x - u, y - v, 0);
        // The pen advances by glyphWidth, which is 4 less than the cell, so neighbouring cells
        // overlap.
        x += glyphWidth[fontIndex];
      }
      else
      {
        x += spaceWidth[fontIndex];
      }
    }
  }

  public void drawChar(Graphics p, int x, int y, char letter)
  {
    drawGlyphs(p, x, y, ("" + letter));
  }

  // Draw the current text buffer
  public void drawCurrentText(Graphics p, int x, int y)
  {
    drawGlyphs(p, x, y, currentText);
  }

  public void drawNumberAligned(Graphics p, int x, int y, int num, int justify)
  {
    // Without a vertical flag the y offset stays at -95, so the number is drawn 95 pixels above y;
    // bits 32 and 1 replace it.
    int k=0, l=-95;
    int value = num;
    // Width estimate: one full cell for the first digit plus one glyph advance for each further
    // digit, so 345 counts a cell plus 2 advances; a negative number counts as one digit.
    int numberWidth = cellWidth[fontIndex];

    while (value > 9)
    {
      value /= 10;
      numberWidth += glyphWidth[fontIndex];
    }

    if ((justify & 8) != 0)
    {
      k = screenWidth - numberWidth;
    }

    if ((justify & 32) != 0)
    {
      l = screenHeight - cellHeight[fontIndex];
    }

    if ((justify & 2) != 0)
    {
      k = (screenWidth - numberWidth) >> 1;
    }

    if ((justify & 1) != 0)
    {
      l = (screenHeight - cellHeight[fontIndex]) >> 1;
    }

    drawText(p, k + x, l + y, "" + num);
  }

  public void drawNumber(Graphics p, int x, int y, int num)
  {
    drawGlyphs(p, x, y, ("" + num));
  }

  /**
   * Clears every key flag; callers use it to consume a press after acting on it, so a held key
   * does not repeat the action.
   */
  public void resetKeys()
  {
    for (int i = 0; i < 10; i++)
    {
      digitPressed[i] = false;
    }

    leftKey = false;
    rightKey = false;
    upKey = false;
    downKey = false;
    backKey = false;
    okKey = false;
    starKey = false;
    hashKey = false;
    selectKey = false;
  }

  /**
   * Out-of-range slots are ignored and the current font stays.
   */
  public void setFont(int i)
  {
    if ((i != fontIndex) && (i >= 0) && (i < fontCount))
    {
      fontIndex = i;
    }
  }

  
  
  /**
   * currentTrack of -1 means nothing has been started, so nothing is resumed.
   */
  void resumeMusic()
  {
    if (currentTrack != -1)
    {
      startMusic(currentTrack);
    }
  }

  void resumeIntro()
  {
    if (currentTrack != -1)
    {
      startIntro(currentTrack);
    }
  }
  
  /**
   * If the index is at or above trackCount, no player is prepared or sound is off, the method
   * returns without touching currentTrack. The index only records which track is current; the
   * player plays whatever prepareMusic() loaded.
   */
  void startMusic(int index)
  {
    if (index >= trackCount)
    {
      return;
    }

    if (musicPlayer == null)
    {
      return;
    }
        
    if (!soundEnabled)
    {
      return;
    }

    // Recorded before starting, so resumeMusic() and stopMusic() see it even if start() throws.
    currentTrack = index;

    try
    {
     musicPlayer.realize();
    }
    catch (MediaException Me)
    {
      System.out.println("Start realize exc: " + Me);
    }

    lastTrack = index;
   
    try
    {
      musicPlayer.start();
    }
    catch (MediaException Me)
    {
      System.out.println("Start musix exc: " + Me);
    }
  }
  
  /**
   * Same flow as startMusic() on the intro player; both share currentTrack.
   */
  void startIntro(int index)
  {
    if (index >= trackCount)
    {
      return;
    }

    if (introPlayer == null)
    {
      return;
    }
        
    if (!soundEnabled)
    {
      return;
    }

    currentTrack = index;

    try
    {
     introPlayer.realize();
    }
    catch (MediaException Me)
    {
      System.out.println("Start realize exc: " + Me);
    }

    lastTrack = index;
   
    try
    {
      introPlayer.start();
    }
    catch (MediaException Me)
    {
      System.out.println("Start musix exc: " + Me);
    }
  }

  /**
   * The index is passed along, but stopMusicPlayer() stops the single music player whatever it is.
   */
  void stopMusic()
  {
    if (currentTrack != -1)
    {
      stopMusicPlayer(currentTrack);
    }
  }
  void stopIntro()
  {
    if (currentTrack != -1)
    {
      stopIntroPlayer(currentTrack);
    }
  }
  

  void stopMusicPlayer(int index)
  {
    try
    {
      musicPlayer.stop();
    }
    catch (MediaException Me)
    {
      System.out.println("Stop musix exc: " + Me);
    }
  }
  
  /**
   * The index argument is not read; the one intro player is stopped.
   */
  void stopIntroPlayer(int index)
  {
    try
    {
      introPlayer.stop();
    }
    catch (MediaException Me)
    {
      System.out.println("Stop musix exc: " + Me);
    }
  }
}
