/*
 * Wraps one image file and draws it clipped to the fixed 176 by 208 screen. The image loads at
 * construction when the last constructor flag is set, otherwise on first draw. It can hold a grid
 * of columns by rows frames, whose size load derives from the image size. drawClipped draws the
 * whole image and drawFrame one cell; the aligned and centred variants only compute an offset and
 * pass on to those two. A failed load leaves loaded false, so each draw retries load and draws
 * nothing.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
	public boolean loaded;
	public int height = 128;
	public int width = 128;
	/**
	 * Extra shift added to every clip rectangle and draw position.
	 */
	int offsetX = 0, offsetY = 0;
	public Image image; /* null=invalid, will be loaded on demand */
	public int columns = 1;
	public int rows = 1;
	public int imageWidth = 0;
	public int imageHeight = 0;
	public int frameWidth = 0;
	public int frameHeight = 0;
	private String path; 

	public void release()
	{
		image = null;
		loaded = false;
	}

	public Sprite(String imagePath, int c, int r, boolean fullScreen)
	{
		width = GameCanvas.screenWidth;
		height = GameCanvas.screenHeight;

		path = imagePath;

		columns = c;
		rows = r;
		image = null;
		loaded = false;

		if(fullScreen)
		{
			load();
		}
	}

	public void drawAligned(Graphics g, int x, int y, int flags)
	{
		if(!loaded)
		{
			load();
		}

		if(loaded)
		{
			/* set drawing offset according to 'align' flags */
			int ox = 0, oy = 0;
			if((flags & Graphics.BOTTOM) != 0)
			{
				// Offsets are measured against the screen size, not the given point: BOTTOM and
				// RIGHT push the frame to the screen's bottom or right edge, then x and y are
				// added.
				oy = height - frameHeight;
			}
			if((flags & Graphics.RIGHT) != 0)
			{
				ox = width - frameWidth;
			}
			// Bit 2 centres horizontally and bit 1 vertically; being checked last, they override
			// the RIGHT and BOTTOM offsets.
			if((flags & 2) != 0)
			{
				ox = (width - frameWidth) / 2;
			}
			if((flags & 1) != 0)
			{
				oy = (height - frameHeight) / 2;
			}
			
			/* pass on clipped to faster (no aligning) routine */
			drawClipped(g, ox + x, oy + y);		
		}
	}

	public void drawClipped(Graphics g, int x, int y)
	{
		if(!loaded)
		{
			load();
		}

		if(loaded)
		{
			int w = imageWidth, h = imageHeight, ox = x, oy = y;
	
			// An image wholly off screen draws nothing and leaves the clip as it was.
			if(x + imageWidth <= 0 || y + imageHeight <= 0)
			{
				return;
			}
	
			if(x >= width || y >= height)
			{
				return;
			}

			// The clip starts at the visible part: an image 50 wide at x -10 is clipped to 40
			// pixels from x 0 while still drawn at -10.
			if(ox < 0)
			{
				w += ox;
				ox = 0;
			}
			
			if(oy < 0)
			{
				h += oy;
				oy = 0;
			}

			// The right and bottom trims use the original x and y: at x 150, a 50-wide image gets
			// a clip 26 wide.
			if(x + w > width)
			{
				w = width - x;
			}

			if(y + h > height)
			{
				h = height - y;
			}
	
			g.setClip(ox + offsetX, oy + offsetY, w, h);
			g.drawImage(image, x + offsetX, y + offsetY, 0);
		}
	}

	public void drawFrame(Graphics g, int x, int y, int frame)
	{
		if(!loaded)
		{
			load();
		}
	
		if(loaded)
		{
			// A frame sits at column frame % columns and row frame / columns; with 3 columns,
			// frame 4 is column 1, row 1. The image is drawn shifted so that this cell lands at x,
			// y, and the clip hides the rest.
			int col = frame % columns;
			if(col < 0)
			{
				col = -col;
			}
			int ox = x - col * frameWidth, oy = y - (frame / columns) * frameHeight;
			int w = frameWidth, h = frameHeight;
	
			if(x + w <= 0 || y + h <= 0)
			{
				return;
			}
	
			if(x >= width || y >= height)
			{
				return;
			}

			// Here x and y themselves are trimmed, since ox and oy already hold the shifted image
			// position.
			if(x < 0)
			{
				w += x;
				x = 0;
			}
			
			if(y < 0)
			{
				h += y;
				y = 0;
			}

			if(x + w > width)
			{
				w = width - x;
			}

			if(y + h > height)
			{
				h = height - y;
			}
	
			g.setClip(x + offsetX, y + offsetY, w, h);
			g.drawImage(image, ox + offsetX, oy + offsetY, 0);
		}
	}

	void drawFrameCentered(Graphics g, int x, int y, int frame)
	{
		if(!loaded)
		{
			load();
		}

		if(loaded)
		{
			/* pass on clipped to faster (no aligning) routine */
			drawFrame(g, x - (frameWidth >> 1), y - (frameHeight >> 1), frame);
		}
	}

	public void drawFrameAligned(Graphics g, int x, int y, int frame, int flags)
	{
		if(!(loaded))
		{
			load();
		}

		if(loaded)
		{
			/* set drawing offset according to 'align' flags */
			int ox = 0, oy = 0;
			if((flags & Graphics.BOTTOM) != 0)
			{
				oy = height - frameHeight;
			}
			if((flags & Graphics.RIGHT) != 0)
			{
				ox = width - frameWidth;
			}
			if((flags & 2) != 0)
			{
				ox = (width - frameWidth) / 2;
			}
			if((flags & 1) != 0)
			{
				oy = (height - frameHeight) / 2;
			}

			/* pass on clipped to faster (no aligning) routine */
			drawFrame(g, ox + x, oy + y, frame);
		}
	}

	/**
	 * Centres by frameWidth and frameHeight, which equal the whole image only when columns and
	 * rows are 1.
	 */
	void drawCentered(Graphics g, int x, int y)
	{
		if(!loaded)
		{
			load();
		}
	
		if(loaded)
		{
			/* pass on clipped to faster (no aligning) routine */
			drawClipped(g, x - (frameWidth >> 1), y - (frameHeight >> 1));
		}
	}

	public boolean load()
	{
		try
		{
			image = Image.createImage(path);
			imageWidth = image.getWidth();
			imageHeight = image.getHeight();
			
			// Integer division: a 100-pixel-wide image with 3 columns gives 33-pixel frames.
			frameWidth = imageWidth / columns;
			frameHeight = imageHeight / rows;
			loaded = true;
		}
		catch (Exception e)
		{
			// Any failure, such as a missing file, leaves the sprite unloaded, so later draws try
			// again.
			loaded = false;
		}

		return loaded;
	}
}
