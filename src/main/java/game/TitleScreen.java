/*
 * Scrolling title page: the grass image climbs one pixel per render from y 184 and restarts after
 * 420 frames. Black bands cover y 0 to 75 and from y 200 down, and the title is drawn last. update
 * returns 1 after an OK press.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class TitleScreen
{
	Sprite titleImage, grassImage;
	int scrollOffset = 0;
	GameEngine engine;

	public TitleScreen(GameEngine e)
	{
		engine = e;
	
		titleImage = new Sprite("/gfx/tit.png", 1, 1, true);
		grassImage = new Sprite("/gfx/gr.png", 1, 1, true);
	}
	
	public void render(Graphics g)
	{	
		scrollOffset++;
		if(scrollOffset > 420)
		{
			scrollOffset = 0;
		}
		
		if(titleImage != null)
		{
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

			grassImage.drawClipped(g, 9, 184 - scrollOffset);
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
