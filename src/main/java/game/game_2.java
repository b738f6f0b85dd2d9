/*
 * MIDlet that creates the game canvas, shares its Display statically for the name-entry form, and
 * forwards start, pause and destroy to the canvas's resume and pause hooks.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class game_2 extends MIDlet
{
	GameCanvas canvas;
	public static Display display;

	public game_2()
	{
		display = Display.getDisplay(this);
		canvas = new GameCanvas(this);

		Display.getDisplay(this).setCurrent(canvas);
	}

	public void destroyApp(boolean c)
	{
		canvas.pauseGame();
	}

	public void pauseApp()
	{
		canvas.pauseGame();
	}

	public void exitGame() {
	
		destroyApp(false);
		notifyDestroyed();
	}

	public void startApp()
	{
		canvas.resumeGame();
	}
}
