/*
 * Draws the main menu and turns engine key flags into a choice for GameCanvas.run, which calls
 * handleInput each pass while paint calls render. Both share selectedItem: handleInput moves it
 * with wrap-around, and render puts the animated cursor on its row. Choosing a row returns its
 * index plus one, except the sound row, which toggles engine.soundEnabled and the music in place
 * and returns 0.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * Five-row menu drawn over a background image. Row 2 is the sound toggle. While engine.enabled is
 * false that row is hidden and skipped by both drawing and navigation.
 */
public class MenuScreen {
    public int screenWidth = 176;
    public int screenHeight = 208;
    Sprite backgroundImage;
    Sprite menuBox;
    Sprite cursor;
    Sprite onToggle;
    Sprite offToggle;
    Sprite yesButton;
    Sprite exitButton;
    Sprite ccButton;

    int frameCounter = 0;
    int selectedItem = 0;
    GameEngine engine;
    GameCanvas canvas;

    public MenuScreen(GameEngine engine) {
        this.engine = engine;
        backgroundImage = new Sprite("/gfx/menuscreen.png", 1, 1, true);
        cursor = new Sprite("/gfx/curseuranim2.png", 3, 1, true);
        menuBox = new Sprite("/gfx/SMenu.png", 2, 1, true);
        onToggle = new Sprite("/gfx/OnOff_On.png", 3, 1, true);
        offToggle = new Sprite("/gfx/OnOff_Off.png", 3, 1, true);
        yesButton = new Sprite("/gfx/Yes.png", 2, 1, true);
        exitButton = new Sprite("/gfx/exit.png", 2, 1, true);
        ccButton = new Sprite("/gfx/cc.png", 2, 1, true);
    }

    public void render(Graphics graphics) {
        frameCounter++;
        if (backgroundImage != null) {
            backgroundImage.drawClipped(graphics, 0, 0);
            menuBox.drawClipped(graphics, 6, backgroundImage.imageHeight - menuBox.imageHeight - 15);
            yesButton.drawClipped(graphics, 5, backgroundImage.imageHeight - yesButton.imageHeight - ccButton.imageHeight);
            exitButton.drawClipped(graphics, backgroundImage.imageWidth - exitButton.imageWidth - 6, backgroundImage.imageHeight - exitButton.imageHeight - ccButton.imageHeight);
        } else {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }

        int menuCount = 5;
        if (!engine.enabled) {
            menuCount--;
        }

        int y = 89;
        // Rows share the space from y 89 down to a fifth of the screen above the bottom: with 5
        // rows, (208 - 89 - 41) / 4 = 19 pixels apiece; with the sound row hidden, 78 / 3 = 26.
        int step = (screenHeight - y - screenHeight / 5) / (menuCount - 1);
        int rowCount = 0;
        int i = 0;
        // The loop index is the item number, not the drawn row, so skipping item 2 keeps it
        // matching handleInput's numbering while y advances only for drawn rows.
        while (i < 5) {
            if (i == 2 && !engine.enabled) {
                i++;
            }
            if (i == 2) {
                if (engine.soundEnabled) {
                    onToggle.drawClipped(graphics, 62, 120);
                } else {
                    offToggle.drawClipped(graphics, 62, 120);
                }
            }
            if (selectedItem == i) {
                // The frame cycles 2, 1, 0, changing every four renders. Flags 12 contain
                // Graphics.RIGHT, so drawFrameAligned shifts x by the screen width minus a frame
                // width before the -75 is added.
                cursor.drawFrameAligned(graphics, -75, y - (cursor.frameHeight >> 1), 2 - (frameCounter >> 2) % 3, 12);
            }
            y += step;
            i++;
            rowCount++;
        }
    }

    public int handleInput() {
        // digit keys 2, 8 and 5 move up, move down and select
        if (engine.leftKey || engine.digitPressed[2]) {
            selectedItem--;
            if (selectedItem < 0) {
                selectedItem = 4;
            }
            // With the sound row hidden, stepping up from 3 lands on 2 and is pushed to 1; the
            // down branch below does the reverse.
            if (!engine.enabled && selectedItem == 2) {
                selectedItem = 1;
            }
            engine.leftKey = false;
            engine.digitPressed[2] = false;
        }

        if (engine.rightKey || engine.digitPressed[8]) {
            selectedItem++;
            if (selectedItem == 5) {
                selectedItem = 0;
            }
            if (!engine.enabled && selectedItem == 2) {
                selectedItem = 3;
            }
            engine.rightKey = false;
            engine.digitPressed[8] = false;
        }

        // Back, select and digit 5 all confirm the current row, so Back on row 0 starts a game.
        if (engine.backKey || engine.selectKey || engine.digitPressed[5]) {
            engine.resetKeys();
            if (selectedItem != 2) {
                return selectedItem + 1;
            }
            if (engine.soundEnabled) {
                engine.stopMusic();
                engine.soundEnabled = false;
            } else {
                engine.soundEnabled = true;
                engine.resumeMusic();
            }
        }

        return 0;
    }
}
