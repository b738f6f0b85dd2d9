/*
 * Drives the whole game from one background thread. run waits for the first paint, builds the
 * engine, starts the music, then steps whichever screen is open: menu, gameplay, help, gallery or
 * high scores. Each pass it calls the screen's update or handleInput, then repaint, then sleeps
 * briefly. paint only draws the screens that are set, and key events go to the engine, whose flags
 * the screens read. Screens hand over by nulling their field and creating the next one, usually a
 * new menu. A finished game leaves the canvas for a name form, whose command handler stores the
 * score and opens the high-score screen.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

class GameCanvas extends Canvas implements Runnable, CommandListener {
    GameEngine engine;
    MenuScreen menuScreen;
    GameScreen gameplayScreen;
    /**
     * Volatile because commandAction sets it from the platform's command callback while run polls
     * it on its own thread.
     */
    volatile SmsScreen highScoreScreen;
    HelpScreen helpScreen;
    Display display;
    int level;
    game_2 midlet;
    // frames to wait before the engine is set up
    int delayFrames = 1;
    /**
     * Set only by the soft key in keyPressed; it ends the menu loop and run's outer loop, after
     * which run stops the music and exits the MIDlet.
     */
    boolean quitRequested = false;
    GameBackdrop galleryScreen;
    /**
     * Fixed screen size that Sprite and the screens use for clipping and filling.
     */
    public static final int screenWidth = 176;
    public static final int screenHeight = 208;
    Command backCommand = new Command("返回", Command.BACK, 0);
    Command okCommand = new Command("确定", Command.OK, 0);
    TextField nameField;
    String playerName = "player";
    boolean ready = true;
    String playerNameText;
    int finalScore;
    Sprite menuSprite;
    Sprite logoSprite;
    ScoreStore scoreStore = null;
    int levelIndex = 0;
    boolean paused = false;
    boolean soundOn = false;
    boolean fullScreen = false;
    int ticks = 0;

    /**
     * The thread started here runs run, which may begin before the first paint; it only repaints
     * until paint counts delayFrames down.
     */
    public GameCanvas(game_2 midlet) {
        setFullScreenMode(true);
        this.soundOn = false;
        this.midlet = midlet;
        new Thread(this).start();
    }

    /**
     * Returns the best stored stage from levels[1], clamped to 0..10 for the gallery screen.
     */
    int unlockedBackgrounds() {
        ScoreStore store = new ScoreStore(engine);
        int stage = store.levels[1];
        if (stage > 10) {
            stage = 10;
        }
        if (stage < 0) {
            stage = 0;
        }
        store = null;
        return stage;
    }

    public void keyPressed(int keyCode) {
        // Keys are dropped until run has built the engine after the first paint and set
        // delayFrames to -1.
        if (delayFrames >= 0) {
            return;
        }
        engine.onKeyPressed(keyCode);
        // Key code -7 ends the game only when none of the gameplay, help, gallery or high-score
        // screens is open, so on those screens it reaches only the engine.
        if (gameplayScreen == null && helpScreen == null && galleryScreen == null && highScoreScreen == null && keyCode == -7) {
            quitRequested = true;
        }
    }

    public void keyReleased(int keyCode) {
        if (delayFrames >= 0) {
            return;
        }
        engine.onKeyReleased(keyCode);
    }

    public void paint(Graphics graphics) {
        // The first paint moves delayFrames from 1 to 0, which lets run create the engine; run
        // then sets it to -1 and this branch no longer fires.
        if (delayFrames > 0) {
            delayFrames--;
        }
        // Screens draw in this order, so if more than one field is set the later ones paint over
        // the earlier.
        if (highScoreScreen != null) {
            highScoreScreen.render(graphics);
        }
        if (gameplayScreen != null) {
            gameplayScreen.render(graphics);
        }
        if (menuScreen != null) {
            menuScreen.render(graphics);
        }
        if (helpScreen != null) {
            helpScreen.render(graphics);
        }
        if (galleryScreen != null) {
            galleryScreen.render(graphics);
        }
    }

    public void run() {
        while (!quitRequested) {
            // Runs once, because the decrement below makes delayFrames -1, which also unlocks key
            // handling and the pause and resume hooks.
            if (delayFrames == 0) {
                engine = new GameEngine(1);
                engine.computeAllFonts();
                engine.prepareMusic("/level/music.mid", true);
                engine.startMusic(0);
                delayFrames--;
                System.out.println("music play now!~");
                menuScreen = new MenuScreen(engine);
            }
            // Before the first paint nothing is set up, so the loop only asks for paints until
            // paint brings the count to 0.
            if (delayFrames > 0) {
                repaint();
                sleepMs(30);
            }
            while (menuScreen != null && !quitRequested) {
                int selection = menuScreen.handleInput();

                repaint();
                // 0 and 3 keep the menu; any other value drops it before the matching screen is
                // built, e.g. 4 opens help.
                if (selection != 0 && selection != 3) {
                    menuScreen = null;
                }
                if (selection == 1) {
                    level = 0;
                    gameplayScreen = new GameScreen(level, engine, 88, 10, 175, 110, 175, 110, null);
                }
                if (selection == 2) {
                    galleryScreen = new GameBackdrop(unlockedBackgrounds(), engine, 4, 48);
                }
                if (selection == 4) {
                    helpScreen = new HelpScreen(engine);
                }
                if (selection == 5) {
                    highScoreScreen = new SmsScreen(engine, null);
                }
                sleepMs(30);
            }
            // update returns 0 to keep playing, -1 to go back to the menu, -5 when the game ends,
            // and 100 or more when a stage is cleared.
            while (gameplayScreen != null) {
                int playerResult = gameplayScreen.update();
                repaint();
                if (playerResult != 0) {
                    if (playerResult == -1) {
                        gameplayScreen = null;
                        engine.resumeMusic();
                        engine.stopIntro();
                        menuScreen = new MenuScreen(engine);
                    }
                    if (playerResult == -5) {
                        // The score is read before the field is cleared, because commandAction
                        // stores it later through finalScore.
                        finalScore = gameplayScreen.totalScore;
                        gameplayScreen = null;
                        sleepMs(10);
                        // After this no screen is set, and the outer loop keeps cycling until
                        // commandAction opens the high-score screen.
                        showNameEntry();
                    }
                    // The stage number is the result minus 100: for 103, saveStage(3) stores 3 if
                    // it beats levels[1], then the next level starts on the same screen.
                    if (playerResult > 99) {
                        saveStage(playerResult - 100);
                        gameplayScreen.startStage(++gameplayScreen.level);
                        sleepMs(50);
                    }
                }
                sleepMs(25);
            }
            // Help, gallery and high-score screens all return 1 to go back, which builds a fresh
            // menu.
            while (helpScreen != null) {
                int helpExit = helpScreen.update();
                repaint();
                if (helpExit == 1) {
                    helpScreen = null;
                    menuScreen = new MenuScreen(engine);
                }
                sleepMs(15);
            }
            while (galleryScreen != null) {
                int galleryExit = galleryScreen.update();
                repaint();
                if (galleryExit == 1) {
                    galleryScreen = null;
                    menuScreen = new MenuScreen(engine);
                }
                sleepMs(15);
            }
            while (highScoreScreen != null) {
                int highScoreExit = highScoreScreen.update();
                repaint();
                if (highScoreExit == 1) {
                    highScoreScreen = null;
                    menuScreen = new MenuScreen(engine);
                }
                sleepMs(15);
            }
        }
        // Reached only after quitRequested, which keyPressed sets only once the engine exists, so
        // engine is set here.
        engine.stopMusic();
        midlet.exitGame();
    }

    /**
     * Keeps the highest stage reached in levels[1]: with 5 stored, saving 3 leaves 5. close writes
     * the changed record through save.
     */
    void saveStage(int stage) {
        ScoreStore store = new ScoreStore(engine);
        if (store.levels[1] < stage) {
            store.setLevel(1, stage);
        }
        store.close();
        store = null;
    }

    public void sleepMs(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException expected) {
        }
    }

    /**
     * Replaces the canvas with a form holding a three-character name field; the canvas is shown
     * again only when commandAction runs.
     */
    public void showNameEntry() {
        engine.stopMusic();
        engine.stopIntro();
        Form form = new Form("排行榜");
        nameField = new TextField("请输入姓名：", "", 3, TextField.ANY);
        form.append(nameField);
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        game_2.display.setCurrent(form);
    }

    /**
     * OK with a blank name keeps the form up. OK with a name stores the score and restarts the
     * music. Both OK and Back then open the high-score screen and switch back to this canvas.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            String text = nameField.getString();
            if (text.trim().length() <= 0) {
                return;
            }
            playerNameText = text;
            ScoreStore store = new ScoreStore(engine);
            store.addScore(playerNameText, finalScore);
            store.save();
            store.close();
            store = null;
            engine.resumeMusic();
            engine.stopIntro();
        }
        // Set before the display switch so run, cycling with no screen set, picks up the
        // high-score screen.
        highScoreScreen = new SmsScreen(engine, null);
        game_2.display.setCurrent(this);
    }

    /**
     * Called on pause and on destroy. It sets the gameplay title flag and stops the music only
     * once the engine exists (delayFrames below 0) and sound is on.
     */
    public void pauseGame() {
        if (gameplayScreen != null) {
            gameplayScreen.showingTitle = true;
        }
        if (delayFrames < 0 && engine.soundEnabled) {
            engine.stopMusic();
        }
    }

    public void resumeGame() {
        // Music resumes here only outside gameplay; with a game open it stays stopped.
        if (gameplayScreen == null && delayFrames < 0 && engine.soundEnabled) {
            engine.resumeMusic();
        }
    }
}
