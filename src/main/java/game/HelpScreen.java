/*
 * Scrolling help page: each render moves the help image up one pixel, wrapping after 600 frames.
 * It then blacks out the bands above y 75 and from y 200 down and draws the title on top. update
 * returns 1 after an OK press, resetting the keys first.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class HelpScreen
{
	Sprite titleImage, helpImage;
	int scrollOffset = 0;
	GameEngine engine;

	public HelpScreen(GameEngine e)
	{
		engine = e;
	
		titleImage = new Sprite("/gfx/tit.png", 1, 1, true);
		helpImage = new Sprite("/gfx/HelpInfo.png", 1, 1, true);
	}
	
	public void render(Graphics g)
	{	
		scrollOffset++;
		if(scrollOffset > 600)
		{
			scrollOffset = 0;
		}
		
		if(titleImage != null)
		{
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

			helpImage.drawClipped(g, 23, 184 - scrollOffset);
			/* mask for top and bottom parts */

			g.fillRect(0, 0, GameCanvas.screenWidth, 75);
			g.fillRect(0, 200, GameCanvas.screenWidth, GameCanvas.screenHeight); 

			titleImage.drawClipped(g, 28, 1);
		}
		else
		{	
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(220, 170, 244);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}
	}
	
	public int update()
	{
		if(engine.okKey)
		{			
			engine.resetKeys();
			return 1;
		}
	
		return 0;
	}
}
