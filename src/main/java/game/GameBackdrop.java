/*
 * Shows a background picture that scrolls vertically between a fixed frame image and an interface
 * strip, and lets the player step through up to ten numbered backgrounds. update() runs a small
 * state machine. While introActive, the picture scrolls in until its offset reaches 212 minus
 * fullHeight. While resetting, it scrolls back to zero, then loads the next or previous picture
 * and restarts the intro. Key flags are read from the shared GameEngine and cleared with
 * resetKeys() once acted on; update() returns 1 when OK is seen and 0 otherwise, and render()
 * draws whatever state update() left.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class GameBackdrop 
{
  GameEngine engine;
  boolean resetting;
  boolean introActive;
  Sprite frameImage;
  Sprite interfaceImage;
  Sprite background;
  int bgCount;
  int bgIndex;
  int scrollDir;
  int xOffset;
  int fullHeight;
  int scrollOffset;
  private int scrollSpeed;
  int spare;
  /**
   * Upper bound on bgCount; the constructor clamps larger requested counts to it.
   */
  private final int limit = 10;
  int frameCounter=0;
  
  public GameBackdrop(int setBgCount, GameEngine setGameEngine, int setXOffset, int setFullHeight)
  {
    background = null;
    introActive = true;
    resetting = false;
    scrollOffset = 0;
    scrollSpeed = 4;
    spare = 0;
    bgIndex = 0;
    scrollDir = 0;
    
    engine = setGameEngine;
    
    if (setBgCount > limit)
    {
      setBgCount = limit;
    }
    
    bgCount = setBgCount;

    xOffset = setXOffset; 
     fullHeight = setFullHeight;
     interfaceImage = new Sprite( "/gfx/interface3.png", 1, 1, true);
     frameImage = new Sprite("/gfx/galerie.png", 1, 1, true);
     // With a count of zero no picture is loaded, so render() takes the black-fill branch and
     // update() never runs the intro scroll.
     if (bgCount > 0) {background = new Sprite( "/gfx/bg1.png", 1, 1, true);}
    // Double-speed mode doubles the scroll step from 4 to 8 pixels per update.
    if (GameScreen.doubleSpeed)
    {
      scrollSpeed *= 2;
    }
  }
  
  public void render( Graphics g)
  {
    frameCounter++;
    if (background != null)
    {
     frameImage.drawClipped(g, 0, 0);
      // The picture's top is at 212 - scrollOffset, so as scrollOffset grows the picture slides
      // upward from the line at y 212.
      background.drawClipped( g, xOffset, 212 - scrollOffset);
      interfaceImage.drawClipped(g,0,204);
      
    }
	else 
	{
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	  // Plain black background
    g.setColor(0x000000);
    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      frameImage.drawClipped(g, 0, 0);
   interfaceImage.drawClipped(g,0,204);
	}

    if (bgCount > 1)
    {
    }
  }
  
  public int update()
  {
    // Screen scroll effect
    if ((introActive)&&(background != null))
    {
      scrollOffset += scrollSpeed;
      
      // Example: with fullHeight 100 and speed 4, the offset climbs 4, 8, ... until it reaches
      // 112, is pinned there and the intro ends.
      if (scrollOffset >= 212 - fullHeight)
      {
        scrollOffset = 212 - fullHeight;
        introActive = false;
      }
    }
    
    if (resetting)
    {
      scrollOffset -= scrollSpeed;
      
      if (scrollOffset <= 0)
      {
         scrollOffset = 0;
        resetting = false; 
        
        // bgIndex wraps both ways: with bgCount 3, stepping +1 from 2 gives 0 and stepping -1 from
        // 0 gives 2.
        bgIndex += scrollDir;
        if (bgIndex == bgCount) bgIndex = 0;
        if (bgIndex == -1) bgIndex = bgCount - 1;
        
       
        // The old sprite is released and a collection requested before the next one is created, so
        // the old picture can be reclaimed first.
        background = null;
        System.gc();
         // File names are 1-based: bgIndex 0 loads bg1.png.
         background = new Sprite( "/gfx/bg" + (bgIndex + 1) + ".png", 1, 1, true);
        introActive = true;
      }
    }
    
    // User input
    if ((engine.leftKey) || (engine.upKey) || (engine.digitPressed[2]) || (engine.digitPressed[4]))
    { 
      // Keys are consumed even when there is only one background, so a held key acts once.
      engine.resetKeys();
      
      if (bgCount > 1)
      {
        scrollDir = -1;
        introActive = false;
        resetting = true;
      }
    }
    
    // Select, back and digits 5, 6 and 8 also step forward.
    if ((engine.rightKey) || (engine.downKey)|| (engine.digitPressed[8])|| (engine.selectKey)|| (engine.digitPressed[6])||(engine.backKey)|| (engine.digitPressed[5]))
    { 
      engine.resetKeys();
      
      if (bgCount > 1)
      {
        scrollDir = 1;
        introActive = false;
        resetting = true;
      }
    }
    
    
    // Tested after the navigation keys; their resetKeys() also clears okKey, so OK pressed
    // together with a navigation key is lost on that tick.
    if ((engine.okKey) )
    {
      engine.resetKeys();
      return 1;
    }
    return 0;
  }
}
