/*
 * Runs one play session of a side-scrolling shooter: the loading bar, the level intro, the
 * gameplay loop, the pause menu, hint popups and the win, loss and score-entry screens. paint is
 * called once per frame and switches on GameCore.state; in state 4 it first calls updateGame,
 * which spawns and moves enemies and the power-up, moves shots, resolves hits and advances level
 * progress, and then drawScene renders the result. onKeyPressed and onKeyReleased only set static
 * movement flags and move GameCore.state between screens, so world changes happen inside paint.
 * startLevel, called from the loading state 16, builds the hero, enemies and tile maps;
 * releaseLevelObjects and releaseLevel drop them, so any path that updates or draws them needs
 * startLevel to have run first. Shared state lives mostly in GameCore and DisplayInfo statics:
 * state, level, gameMode, score, baseY, lastScreen and the layout sizes.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayScreen
        extends BaseScreen {

    /**
     * Number of enemy slots in use this level, set by startLevel: 1 on level 12 outside mode 1, 6
     * on levels 8 and above, 5 otherwise. Every enemy loop is bounded by this count rather than by
     * the array length, so it has to match the size of the enemies array made in the same call.
     */
    private static int enemyCount;
    /**
     * Full value of the special-attack gauge barValue; key 17 only fires once barValue has reached
     * it, and the gauge is drawn as barValue * energyBarWidth / progressMax pixels wide.
     */
    private static int progressMax = 100;

    /**
     * Two ground strips laid side by side at the bottom of the screen by initGroundSprites;
     * releaseImages clears both entries but keeps the array.
     */
    private FrameImage[] groundSprites;
    /**
     * Two backdrop strips placed by initCloudSprites, moved 5 px left per tick by scrollClouds and
     * drawn from the top of the screen by drawScene.
     */
    private FrameImage[] skySprites;

    /**
     * Shared GameScreen taken in the constructor; it supplies the font, the scrolling textBox, the
     * paragraph layout and the sound calls used throughout.
     */
    private GameScreen resources;
    /**
     * Menu model shared by every PlayScreen; created in onHide(false) and read by openMenu,
     * handleMenuKey, advanceMenu and the state-2 branch of paint, which all expect it to exist.
     */
    private static MenuList menu;

    /**
     * True while the special gauge may refill. Firing the special clears it; drawScene then drains
     * barValue by 5 per frame and sets this back to true once barValue is at 0.
     */
    private boolean barReady;
    /**
     * Special gauge value from 0 to progressMax. startLevel fills it; with progressMax 100 a
     * special drains it in 20 frames, one more frame re-arms it, and refilling at 1 per frame
     * takes another 100 frames, none of which advance in states 2 and 5.
     */
    private int barValue;
    /**
     * Picture for the conclusion state 23, loaded by checkLevelGoals when level 3, 6 or 9 is
     * completed and drawn by drawPausedScreen; other completions null it.
     */
    private Image conclusionImage;
    /**
     * Network screen painted in state 20 and started by the confirm key in state 19; the back key
     * in states 17 and 20 clears its finished flag and worker.
     */
    private ConnectScreen overlay;
    private GameCore game;
    /**
     * String id handed to textBox.setText for intro, hint and level texts; showLevelMessage sets
     * it from the level, and the power-up spawn code sets it per power-up type.
     */
    private int messageId;

    /**
     * Movement flags set by direction keys in state 4 and cleared all together by any key release.
     * moveHero applies only one per tick, in the order up, left, right, down, so with two keys
     * held the hero moves along the first of these.
     */
    private static boolean playerMovingLeft;
    private static boolean playerMovingRight;
    public static boolean moveUpPending;
    public static boolean moveDownPending;

    /**
     * Hero built in startLevel: rect is the body position, cells[0..2] are the hit boxes used for
     * contacts and pickups, and shots[] holds up to three bullets.
     */
    private Hero player;
    /**
     * Enemy slots, enemyCount long; an inactive slot is refilled by spawnEnemies on the next tick,
     * so the same objects are reused for the whole level.
     */
    private Enemy[] enemies;
    /**
     * One-element array created by startLevel and cleared by releaseLevelObjects.
     */
    private PowerUp[] specialShots;
    /**
     * Enemy tile map whose layers are indexed by an enemy's animState; each layer's width, height
     * and frameCount drive when enemies leave the screen, their hit boxes and their spawn heights.
     */
    private TileMap enemySprites;
    /**
     * Frames spent shielded (hero animState 3): drawScene adds one per drawn frame, and
     * updatePlayerState ends the shield at the end of an animation cycle once this exceeds 80.
     */
    private int invulnerableTicks;

    /**
     * Icon drawn at button slot 6 during play; loaded once by startLevel and kept across levels,
     * since releaseLevel does not clear it.
     */
    private static Image lifeIcon;
    private Image cloudImage;
    private Image skyImage;
    private Image trackImage;
    private Image markerImage;
    private Image levelIntroImage;
    /**
     * Full-screen background loaded on demand by drawBackground or startLevel and dropped by
     * releaseLevel, so the next draw reloads it.
     */
    private static Image backgroundImage;
    private Image hudImage;
    /**
     * Image shown behind the loss animation; prepareEndScreen loads it only in state 9 and it is
     * kept afterwards.
     */
    private static Image failImage;

    /**
     * Gameplay ticks since startLevel, one per updateGame call in state 4; it drives level
     * progress, the ground scroll offset and the tick thresholds of the enemy type tables.
     */
    private int tickCount;
    /**
     * Left edge of the progress fill, set after each draw to progress + 3, so the fill trails the
     * marker by one frame.
     */
    private int progressFillX;
    /**
     * Set to the screen width by initLevelLayout; a mode-0 level is complete when progress reaches
     * it.
     */
    private int progressWidth;
    private int progressHeight;
    private int progressLeft;
    private int progressTop;
    /**
     * Distance travelled, recomputed as tickCount * progressWidth / a per-level divisor, so levels
     * 1 to 11 end after exactly that many ticks whatever the screen width: tick * w / d reaches w
     * only when tick reaches d.
     */
    private int progress;
    private int progressInnerHeight;

    /**
     * Speed given to normally spawned enemies; startLevel sets (level - 1) / 3 + 7, so levels 1 to
     * 3 get 7, 4 to 6 get 8, 7 to 9 get 9 and 10 to 12 get 10.
     */
    public static int enemySpeed;
    public static int spareValue;

    /**
     * One ground tile and three backdrop images loaded by loadImages for the current level group;
     * backdropTiles[2] holds the same image as backdropTiles[0].
     */
    private Image[] groundTiles;
    private Image[] backdropTiles;
    /**
     * Three power-up objects; every loop in this class reads or writes only index 0, the single
     * power-up on screen at any time.
     */
    private PowerUp[] powerUps;
    private boolean ready;
    /**
     * Raised by 3 on each direction key in play while below 6; startLevel sets it to 6.
     */
    private int chargeLevel;
    private TileMap powerUpSprites;

    /**
     * Set when a type-1 power-up is collected: the hero then fires three shots instead of one and
     * each shot does 2 damage instead of 1. startLevel clears it.
     */
    private boolean powerUpActive;
    /**
     * Hint popup flags: a value of 1 means that popup is open in state 5 and 2 means closePopup
     * has dismissed it. The spawn and intro code only opens a popup while its flag is 0, so each
     * shows at most once, and drawResultPanel picks the panel size from whichever flag is 1.
     */
    private int unlockStage0;
    private int unlockStage1;
    private int unlockStage2;
    private int introP1;
    private int stage0Started;
    private int stage1Started;
    private int stage2Started;
    private int introP2;
    /**
     * Mirror of the highlighted row of the open menu column, copied every frame by the state-2
     * branch of paint.
     */
    public static int selectedLevel;

    /**
     * Loading bar percentage, loadCounter * 4, computed by drawLoading; at 100 the loading state
     * ends.
     */
    private int loadingPercent;
    /**
     * Index of the open menu column: openMenu fills column 0 with five pause items, columns 1 and
     * 3 with a centred paragraph and column 2 with scrolling text.
     */
    public static int menuIndex;

    /**
     * Frames counted by tickPause while input is locked; past 20 the lock is lifted and this goes
     * back to 0.
     */
    private byte pauseFrames;

    private static int panelX = 0;
    /**
     * Panel geometry written by drawResultPanel and the state-6 level panel just before they draw.
     */
    private static int hudWidth = 0;
    private static int hudHeightLarge = 0;
    private static int hudHeightSmall = 0;

    /**
     * While true, onKeyPressed ignores every key. Level completion, the win path and the hero's
     * death set it so a held key cannot skip the next screen; tickPause clears it after 21 frames
     * in states 9, 10, 13 and 21, and states 21 and 23 also clear it directly.
     */
    private boolean inputDisabled;

    /**
     * Blink state of the health bar, advanced once per drawn frame while health is low.
     */
    private int barFlashTimer;
    /**
     * Blink state of the progress bar near the end of a level, advanced by drawProgressBar.
     */
    private int barFlashEndTimer;
    private boolean barFlashOn;
    private boolean barFlashEndState;

    /**
     * Distance in pixels from the right screen edge at which the progress bar starts to blink.
     */
    private int endThreshold = 40;
    /**
     * Set when a level is finished or the game is won; drawPlaying and drawLevelComplete consume
     * it to call menuWidget.refresh() once, drawLevelComplete only on its second frame.
     */
    private boolean deferredSound;
    /**
     * Holds the deferred refresh in drawLevelComplete back by one frame: the first frame sets it,
     * the next performs the refresh and clears both flags.
     */
    private boolean logoDrawn;

    /**
     * Single generator behind randomRange, used for enemy and power-up types, speeds and
     * positions.
     */
    private static Random random;
    /**
     * On-screen positions of the button slots, recomputed every gameplay frame; slots 0, 1, 5, 6
     * and 7 are assigned there and the rest stay at 0.
     */
    public static int[] buttonX;
    public static int[] buttonY;
    /**
     * Size of sprites[2], used to place buttons 0 and 1 above bottomMargin.
     */
    private static int buttonHeight;
    private static int buttonWidth;
    /**
     * Gap kept above the ground when choosing enemy and power-up heights; replaced by 50 whenever
     * it is read as 0 or below.
     */
    private static int enemyMargin;
    /**
     * Button slot chosen by setWeapon and used as an index into buttonX and buttonY; weaponSprite
     * picks which sprite is drawn there.
     */
    private static int weaponSlot;
    private static int weaponSprite;
    /**
     * Distance in pixels from the bottom of the screen to the bottom of buttons 0 and 1.
     */
    private static int bottomMargin;

    /**
     * Button sprites loaded once by startLevel from id 10240; spritesAlt holds a
     * copyWithDelay(160) of each. releaseLevel clears neither.
     */
    public static Sprite[] sprites;
    private static Sprite[] spritesAlt;

    static {
        new Random();
        random = new Random();
        // Both slot arrays hold eight entries, so weaponSlot and every slot index must stay within
        // 0 to 7.
        buttonX = new int[8];
        buttonY = new int[8];
        bottomMargin = 30;
    }

    public PlayScreen() {
        // Takes the GameCore shared through BaseScreen; no level objects exist until startLevel
        // runs from the loading state.
        this.game = ((GameCore) BaseScreen.shared);
        ScreenFlags.changed = true;
        enemySpeed = 7;
        // Every hint flag starts at 0 so each popup can still show once in this session.
        this.unlockStage0 = 0;
        this.unlockStage1 = 0;
        this.unlockStage2 = 0;
        this.introP1 = 0;
        this.stage0Started = 0;
        this.stage1Started = 0;
        this.stage2Started = 0;
        this.introP2 = 0;

        this.resources = GameScreen.instance;
        GameCore.level = 1;
        // powerUpActive is still false in a new object, so a single shot is set; drawScene
        // recomputes shotCount every frame anyway.
        if (this.powerUpActive)
            DisplayInfo.shotCount = 3;
        else {
            DisplayInfo.shotCount = 1;
        }

        this.barReady = true;

        this.enemySprites = null;
        this.powerUpSprites = null;
        // The network overlay is created once per PlayScreen and reused by states 19, 20 and 17.
        this.overlay = new ConnectScreen(this.game);
    }


    private void releaseLevel() {
        // Drops images, level objects, GameCore's end animation and the background. Used before
        // the main menu, before score entry and at the start of startLevel, so the next background
        // draw reloads it.
        releaseImages();
        releaseLevelObjects();
        this.game.releaseAnimation();
        if (backgroundImage != null) {
            backgroundImage = null;
        }
    }

    /**
     * Frees the per-level objects; afterwards the hero, enemies and tile maps are null, so no
     * frame may run updateGame or drawScene in a play state until startLevel has rebuilt them.
     */
    private void releaseLevelObjects() {
        if (this.powerUpSprites != null) {
            this.powerUpSprites.clear();
            this.powerUpSprites = null;
        }
        if (this.enemySprites != null) {
            this.enemySprites.clear();
            this.enemySprites = null;
        }

        if (this.enemies != null) {
            for (int loop = 0; loop < this.enemies.length; loop++) {
                Enemy slot = this.enemies[loop];
                // Each enemy's shot array is dropped before the slot array itself is released.
                slot.shots = null;
            }
            this.enemies = null;
        }
        if (this.player != null) {
            // The skin map is cleared and dropped before player.release(), so release runs on a
            // hero without a skin.
            this.player.skin.clear();
            this.player.skin = null;
            this.player.release();
            this.player = null;
        }

        if (this.cloudImage != null)
            this.cloudImage = null;

        if (this.skyImage != null)
            this.skyImage = null;

        if (this.enemies != null) {
            for (int loop = 0; loop < enemyCount; loop++) {
                this.enemies[loop] = null;
            }
        }
        if (this.specialShots != null) {
            for (int loop = 0; loop <= 0; loop++) {
                this.specialShots[0] = null;
            }
        }
    }


    public final void update() {
        // Only refreshes the menu widget; game logic runs from paint.
        this.game.menuWidget.refresh();
    }


    public final void paint(Graphics g) {
        // State 16 is loading; every other state first ticks GameCore.timer and then draws, and in
        // play states also updates, according to GameCore.state.
        if (GameCore.state != 16) {
            GameCore.timer.tick();

            switch (GameCore.state) {
                case 1:
                    // State 1 draws the world without updating it, so it stays frozen until a
                    // confirm key switches to state 4.
                    drawScene(g);
                    return;
                case 2: {                               //  menu
                    // Menus 1 and 3 are drawn over the frozen game scene; the other menus get the
                    // plain background.
                    if (menuIndex != 1 && menuIndex != 3) {
                        drawBackground(g);
                    } else {
                        drawScene(g);
                    }

                    MenuList list = menu;
                    int index = menuIndex;
                    // A menuIndex of -1 draws only the background or scene.
                    if (index != -1) {
                        if (index == 2) {
                            // Menu 2 puts its title at contentTop and the scrolling text below it,
                            // half a header image plus two font heights lower.
                            list.host.top = DisplayInfo.contentTop;
                            if (list.columns[index].titleId != -1) {
                                list.screen.font.setStyle(GameScreen.frameSetA);
                                g.setColor(255, 255, 255);
                                String title = GameScreen.strings.get(list.columns[index].titleId).toUpperCase();
                                int titleWidth = list.screen.font.stringWidth(title.toUpperCase());
                                // (screenWidth - titleWidth) >> 1 centres the title: a 100 px
                                // title on a 240 px screen starts at x 70. Anchor 20 is TOP|LEFT
                                // among the MIDP Graphics anchors.
                                list.screen.font.drawString(g, title, GameCore.screenWidth - titleWidth >> 1, list.host.top, 20);
                            }
                            list.screen.textBox.paint(g, (GameCore.headerImage.getHeight() >> 1) + list.host.top + (GameCore.fontHeight << 1), true);
                            list.screen.textBox.placeScrollButtons();
                            // Restores the full-screen clip so any clip left by the text box does
                            // not cut the soft keys or later drawing.
                            g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                        } else if (index != 1 && index != 3) {
                            list.screen.font.setStyle(GameScreen.frameSetC);
                            list.screen.font.getHeight();
                            selectedLevel = list.columns[index].selected;
                            int count = list.visibleRows;
                            // A first item with textId -2 marks an empty column; a count of 0
                            // skips the row loop.
                            if (list.items[0].textId == -2) {
                                MenuCursor[] items = list.items;
                                count = 0;
                            }
                            // Rows are drawn until the visible count is used up, an index of -1 is
                            // met or an item has textId -1, whichever comes first.
                            for (int row = 0; row < count && list.indices[row] != -1 && list.items[list.indices[row]].textId != -1; row++) {
                                int item = list.indices[row];
                                list.screen.font.setStyle(GameScreen.frameSetC);
                                if (list.items[item].textId != -1 && list.items[item].textId != -2) {
                                    if (list.columns[index].selected == item) {
                                        // highlight behind the selected row
                                        int height = GameCore.fontHeight + (GameCore.fontHeight >> list.layoutShift);
                                        int x = GameCore.screenWidth - list.screen.textBox.area.width;
                                        int y = list.states[row].y - 2;
                                        int width = list.screen.textBox.area.width - 192;
                                        g.setColor(104, 163, 152);
                                        Host.fillHighlight(g, x, y, width, height);
                                    }
                                    g.setColor(255, 255, 255);
                                    String text = GameScreen.strings.get(list.items[item].textId);
                                    // Anchor 17 is TOP|HCENTER, so each row is centred on the
                                    // screen's middle at the row's stored y.
                                    list.screen.font.drawString(g, text, GameCore.screenWidth >> 1, list.states[row].y, 17);
                                }
                            }
                        } else {
                            // Menus 1 and 3 frame the paragraph in a panel starting two paddings
                            // above textTop and four paddings taller than the text: with padding 4
                            // it reaches 8 px above and 8 px below.
                            GameCore.drawPanel(g, 0, MenuList.textTop - (MenuList.padding << 1), GameCore.screenWidth, MenuList.textHeight + (MenuList.padding << 2));
                            list.screen.font.setStyle(GameScreen.frameSetC);
                            GameScreen.paragraph.paint(g, MenuList.padding, MenuList.textTop, 17);
                        }
                        // Soft key labels come from the open column; the full clip is restored
                        // afterwards.
                        list.host.drawSoftKeys(list.columns[index].leftKey, list.columns[index].rightKey, g);
                        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                    }
                    return;
                }
                // States 3 and 7 draw nothing in this frame.
                case 3:
                    return;
                case 4:                                 //  gameplay
                    // updateGame runs before drawScene so each frame shows the positions after
                    // this tick.
                    updateGame();
                    drawScene(g);
                    // lastScreen stays 4 while play continues; updatePlayerState and
                    // checkLevelGoals set 9, 10 or 15 to end play, and this block performs the
                    // switch within the same frame.
                    if (GameCore.lastScreen != 4) {
                        switch (GameCore.lastScreen) {
                            case 9:
                                // Loss in mode 0: level objects are freed, looping marks the loss
                                // for later screens, the level score is banked into score and
                                // sound 6 plays. The state is set before prepareEndScreen because
                                // that method reads it to load the fail image and animation.
                                releaseLevelObjects();
                                GameCore.looping = true;
                                GameCore.state = 9;
                                prepareEndScreen();
                                GameCore.score += this.game.levelScore;
                                this.resources.stopSound();
                                this.resources.playSound((byte) 6);
                                break;
                            case 10:
                                // Win: keys stay locked until tickPause frees them 21 frames into
                                // state 10, and deferredSound makes drawPlaying refresh the menu
                                // widget once.
                                releaseLevelObjects();
                                GameCore.state = 10;
                                prepareEndScreen();
                                GameCore.gameWon = true;
                                this.deferredSound = true;
                                this.resources.stopSound();
                                this.resources.playSound((byte) 5);
                                this.inputDisabled = true;
                                break;
                            case 13:
                                // Submits the total score to the menu widget under an empty name,
                                // then switches to menu screen 5 through BaseScreen.setMode.
                                releaseLevelObjects();
                                this.inputDisabled = false;
                                GameCore.score += this.game.levelScore;
                                this.game.menuWidget.setScore(GameCore.score);
                                this.game.menuWidget.submit("", GameCore.score, GameCore.gameMode);
                                MenuScreen.currentScreen = 5;
                                GameCore.selectedIndex = 0;
                                BaseScreen.setMode(1, true);
                                break;
                            case 15:
                                // Loss in mode 1: the level score is banked and score entry (state
                                // 15) follows without an animation.
                                releaseLevelObjects();
                                this.inputDisabled = false;
                                GameCore.score += this.game.levelScore;
                                this.game.menuWidget.setScore(GameCore.score);
                                GameCore.state = 15;
                                break;
                            default:
                                break;
                        }
                    }
                    // updateGame can switch to state 5 for a hint popup; buttons are then skipped
                    // so the popup is not covered. They are still drawn when an end state was
                    // entered just above.
                    if (GameCore.state != 5) {
                        buttonHeight = sprites[2].height();
                        buttonWidth = sprites[2].width();
                        sprites[3].height();
                        sprites[3].width();
                        buttonX[5] = 0;
                        buttonY[5] = 50;
                        buttonX[0] = 15;
                        // Buttons 0 and 1 sit bottomMargin (30) px above the screen bottom: on a
                        // 320 px screen with 40 px buttons both get y 250, and button 1 starts at
                        // x 15 + 50 + 40 = 105.
                        buttonY[0] = GameCore.screenHeight - buttonHeight - bottomMargin;
                        buttonX[1] = buttonX[0] + 50 + buttonWidth;
                        buttonY[1] = GameCore.screenHeight - buttonHeight - bottomMargin;
                        buttonX[6] = GameCore.screenWidth - lifeIcon.getWidth() - 5;
                        buttonY[6] = 12;
                        buttonX[7] = GameCore.screenWidth >> 1;
                        buttonY[7] = 0;
                        sprites[2].paint(g, buttonX[0], buttonY[0], 0);
                        sprites[4].paint(g, buttonX[1], buttonY[1], 0);
                        // Together these two tests draw the weapon sprite whenever a shot was
                        // fired, at the slot setWeapon chose; slots 2 to 4 are not positioned here
                        // and stay at 0,0.
                        if (GameScreen.shotFired && weaponSlot != 4) {
                            sprites[weaponSprite].paint(g, buttonX[weaponSlot], buttonY[weaponSlot], 0);
                        }
                        if (GameScreen.shotFired && weaponSlot == 4) {
                            sprites[weaponSprite].paint(g, buttonX[weaponSlot], buttonY[weaponSlot], 0);
                        }
                        // Slot 6 puts the life icon 5 px from the right edge and 12 px down.
                        g.drawImage(lifeIcon, buttonX[6], buttonY[6], 20);
                        // Modes other than 1 also draw the progress bar and return here.
                        if (GameCore.gameMode != 1) {
                            drawProgressBar(g);
                            return;
                        }
                    }
                    break;
                case 5:
                    // State 5 is a hint popup: updateGame returns at once outside state 4, so the
                    // world stays paused behind the panel.
                    drawScene(g);
                    updateGame();
                    drawResultPanel(g);
                    return;
                case 6: {                               //  game start panel (level#)
                    drawScene(g);
                    updateGame();
                    // The level panel is two character heights tall and vertically centred; anchor
                    // 65 (BASELINE|HCENTER) puts the text's baseline 4 px below the centre.
                    int panelHeight = this.resources.font.charHeight('R');
                    hudWidth = GameCore.screenWidth;
                    this.resources.font.setStyle(GameScreen.frameSetC);
                    drawPanel(g, 0, (GameCore.screenHeight >> 1) - panelHeight, hudWidth, panelHeight << 1);
                    this.resources.font.drawString(g, new StringBuffer("Level : ").append(GameCore.level).toString(), GameCore.screenWidth >> 1,
                            (GameCore.screenHeight >> 1) + 4, 65);
                    this.game.drawSoftKeys(44, -1, g);
                    return;
                }
                case 7:
                    return;
                case 8:
                    // State 8 shows the level intro text; the updateGame call does nothing outside
                    // state 4.
                    updateGame();
                    drawEndScreen(g);
                    this.game.menuWidget.update();
                    return;
                case 9:
                    // Loss result screen; tickPause frees the keys 21 frames after death locked
                    // them.
                    drawPlaying(g);
                    tickPause();
                    return;
                case 10:
                    // Win result screen; the lock set on winning is lifted by tickPause after 21
                    // frames.
                    drawPlaying(g);
                    tickPause();
                    return;
                case 11:
                case 12:
                    // States 11 and 12 show the world frozen behind nothing else; their confirm
                    // keys reload the level.
                    drawScene(g);
                    return;
                case 13:
                    // Level-complete screen; confirmResult decides where the confirm key leads.
                    drawLevelComplete(g);
                    tickPause();
                    return;
                case 15:
                    // drawBorder fills the whole screen, covering the background just drawn,
                    // before the score-entry widget lays itself out and paints over it.
                    drawBackground(g);
                    drawBorder(g);
                    this.game.menuWidget.layout();
                    this.game.menuWidget.paint(g);
                    return;
                case 17:
                    drawBackground(g);
                    this.game.menuWidget.paint(g, GameCore.state);
                    return;
                case 19:
                    drawSubmitPrompt(g);
                    return;
                case 20:
                    // Clears the screen before the background and the network overlay.
                    g.setColor(0);
                    g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                    drawBackground(g);
                    this.overlay.paint(g);
                    return;
                case 21:                                //  stage finished
                    // Stage finished: in mode 0 the first frame already moves to state 13 and
                    // frees the level objects after the last scene draw; confirmResult then sends
                    // a normal completion back to loading for the next level.
                    drawScene(g);
                    updateGame();
                    if (GameCore.gameMode == 0) {
                        GameCore.looping = false;
                        GameCore.state = 13;
                        releaseLevelObjects();
                        prepareEndScreen();
                        this.resources.stopSound();
                    }
                    this.inputDisabled = false;
                    tickPause();
                    return;
                case 22: {                              //  name not allowed
                    // The message is laid out every frame 50 px narrower than the screen; its box
                    // top is a quarter screen down plus half the box height plus 20, and the text
                    // starts one character height below that.
                    drawBackground(g);
                    this.resources.font.setStyle(GameScreen.frameSetC);
                    GameScreen.paragraph.layout(this.resources.font, GameScreen.strings.get(83), GameCore.screenWidth - 50);
                    int boxHeight = (this.resources.font.charHeight('R') << 1) + GameScreen.paragraph.height();
                    int top = (GameCore.screenHeight >> 2) + (boxHeight >> 1) + 20;
                    GameScreen.paragraph.paint(g, GameCore.screenWidth - GameScreen.paragraph.width() >> 1, top + this.resources.font.charHeight('R'), 17);
                    this.game.drawSoftKeys(89, -1, g);
                    return;
                }
                case 23:                                //  stage conclusion
                    // Conclusion picture for levels 3, 6 and 9; keys are enabled again on each
                    // frame.
                    drawPausedScreen(g);
                    this.inputDisabled = false;
                    break;
                default:
                    break;
            }
            return;
        }
        // Loading: drawLoading adds 2 to loadCounter per frame, so the counter reads 10 after the
        // fifth frame and startLevel runs once per load; later frames pass 10 by.
        drawLoading(g);
        if (GameCore.loadCounter == 10) {
            startLevel();
        }
    }


    private void drawLoading(Graphics g) {
        // Each frame the bar is redrawn on a full-screen fill.
        g.setColor(2621500);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        // The counter rises once here and, while the bar is short of full, once more below: after
        // frame n it is 2n, until frame 13 takes it from 24 to 25, which is 100 percent.
        if (GameCore.loadCounter < 100) {
            GameCore.loadCounter++;
        }

        this.loadingPercent = GameCore.loadCounter * 100 / 25;
        // Bar width rounds the screen width down to whole hundreds and adds 4: a 240 px screen
        // gives a 204 px bar at x 18, and the fill grows by percent * 2 up to 200 px.
        int loadingProgressBar = GameCore.screenWidth / 100 * 100 + 4;

        int i = GameCore.screenHeight - 30 - 10;
        int j = GameCore.screenWidth - loadingProgressBar >> 1;

        g.setColor(4276545);
        Host.fillRoundRect(g, j, i, loadingProgressBar, 15, 15, 15);

        g.setColor(1907997);
        Host.fillRoundRect(g, j + 1, i + 1, loadingProgressBar - 2, 13, 13, 13);

        g.setColor(16776960);
        Host.fillRoundRect(g, j + 2, i + 2, this.loadingPercent * (loadingProgressBar / 100), 11, 11, 11);

        if (this.loadingPercent < 100) {
            GameCore.loadCounter++;
            return;
        }
        // Mode 0 shows the level intro (state 8), mode 1 starts play at once and other modes show
        // the level-number panel (state 6); a menuIndex of 1 overrides them all with play.
        // lastLeft and lastRight become -1 whenever play starts.
        if (GameCore.gameMode == 0) {
            GameCore.state = 8;
            showLevelMessage();
            this.resources.textBox.setText(this.messageId, 10);
        } else if (GameCore.gameMode == 1) {
            GameCore.state = 4;
            GameCore.lastLeft = -1;
            GameCore.lastRight = -1;
        } else {
            GameCore.state = 6;
        }
        if (menuIndex == 1) {
            GameCore.state = 4;
            GameCore.lastLeft = -1;
            GameCore.lastRight = -1;
        }
        // Reset so the next load starts its bar from zero.
        this.loadingPercent = 0;
        GameCore.loadCounter = 0;
    }


    public final void onHide(boolean destroyResources) {
        // With false it builds a new MenuList, calls reinit(7, 4) and opens column 0 with a reset.
        // With true it pauses running gameplay into the menu, holding state 18 while openMenu runs
        // and 2 afterwards.
        if (!destroyResources) {
            menu = new MenuList(this.game);
            this.game.loaded = true;
            menu.reinit(7, 4);
            openMenu(0, true);
            return;
        }
        if (GameCore.state == 4) {
            GameCore.state = 18;
            openMenu(0, true);
            GameCore.state = 2;
        }
    }

    public final void onShow(boolean visible) {}


    private void openMenu(int destMenu, boolean forceLoad) {
        this.resources.font.setStyle(GameScreen.frameSetC);
        // A destMenu of -1 is treated as column 0 with a forced reset.
        if (destMenu == -1) {
            destMenu = 0;
            menuIndex = 0;
            forceLoad = true;
        }
        menuIndex = destMenu;

        menu.capacity = 7;
        menu.mode = 0;
        // Resetting is optional so that reopening the current column, as the sound toggle does,
        // keeps its selection.
        if (forceLoad) {
            menu.columns[destMenu].reset();
        }
        menu.computeBounds(6);
        switch (destMenu) {
            case 0: {
                // Pause column: five items whose third entry is GameCore.pending, the text id of
                // the sound toggle that handleMenuKey swaps between 10 and 11; rebuilding the
                // array here shows the new label at once.
                int[] cmds = {23, 24, GameCore.pending, 16, 25};
                // targets[i] names the column item i leads to: items 1, 3 and 4 open columns 1, 2
                // and 3, and the sound item keeps the default 0, so choosing it reopens this
                // column without a reset.
                int[] targets = new int[5];
                targets[0] = -1;
                targets[1] = 1;
                targets[3] = 2;
                targets[4] = 3;
                int parentGroupIdx = cmds.length;
                menu.setItems(destMenu, cmds, targets, -1, -1, parentGroupIdx, -1, -1, -1, -1);
                menu.populate(destMenu, cmds, parentGroupIdx);
                return;
            }
            case 1: {
                GameScreen.paragraph.layout(this.resources.font, GameScreen.strings.get(49), GameCore.screenWidth - (MenuList.padding << 1));
                MenuList.textHeight = GameScreen.paragraph.height();
                // Menus 1 and 3 centre the paragraph in the space above one font height:
                // (screenHeight - fontHeight - textHeight) >> 1, e.g. (320 - 16 - 100) >> 1 = 102,
                // since - binds tighter than >>.
                int okViewId = GameCore.screenHeight - GameCore.fontHeight;
                MenuList.textTop = okViewId - MenuList.textHeight >> 1;
                menu.setItems(destMenu, null, null, -1, -1, 0, -1, 0, 2, 3);
                return;
            }
            case 2: {
                // Rows that fit under the title: (contentHeight - 2 * fontHeight) / lineHeight -
                // 2, e.g. (200 - 24) / 16 - 2 = 9.
                int visiblerows = (DisplayInfo.contentHeight - (GameCore.fontHeight << 1)) / GameCore.lineHeight - 2;
                String s = GameScreen.strings.get(80);
                this.resources.textBox.setText(s, visiblerows);
                menu.setItems(destMenu, null, null, 16, -1, 0, -1, 0, -1, 1);
                break;
            }
            case 3: {
                GameScreen.paragraph.layout(this.resources.font, GameScreen.strings.get(50), GameCore.screenWidth - (MenuList.padding << 1));
                MenuList.textHeight = GameScreen.paragraph.height();
                int okViewId2 = GameCore.screenHeight - GameCore.fontHeight;
                MenuList.textTop = okViewId2 - MenuList.textHeight >> 1;
                menu.setItems(destMenu, null, null, -1, -1, 0, -1, 0, 2, 3);
                return;
            }
            default:
                break;
        }
    }


    public final void onKeyPressed(int keyCode) {
        // Keys are acted on by GameCore.state, and nothing runs while input is locked. Codes 16 to
        // 25 are the ones state 15 turns into '0' to '9', so the direction pairs 1/18, 2/20, 5/22
        // and 6/24 line up with '2', '4', '6' and '8', and 21 with '5'.
        if (this.inputDisabled)
            return;
        // No return follows, so key 27 goes on into the state-15 block below and is passed to
        // menuWidget.keyPressed unchanged.
        if (GameCore.state == 22) {
            switch (keyCode) {
                case 27:
                    this.game.ready = false;
                    GameCore.state = 15;
                    break;
                default:
                    break;
            }
        }
        // Score entry takes every key: 29 leaves for the main menu, 16 to 25 become character
        // codes 48 to 57 ('0' to '9'), and 3 becomes 35 ('#') with hashPressed set.
        if (GameCore.state == 15) {
            switch (keyCode) {
                case 29:
                    releaseLevel();
                    MenuScreen.currentScreen = 0;
                    GameCore.selectedIndex = 0;
                    BaseScreen.setMode(1, true);
                    return;
                case 16:
                    keyCode = 48;
                    break;
                case 17:
                    keyCode = 49;
                    break;
                case 18:
                    keyCode = 50;
                    break;
                case 19:
                    keyCode = 51;
                    break;
                case 20:
                    keyCode = 52;
                    break;
                case 21:
                    keyCode = 53;
                    break;
                case 22:
                    keyCode = 54;
                    break;
                case 23:
                    keyCode = 55;
                    break;
                case 24:
                    keyCode = 56;
                    break;
                case 25:
                    keyCode = 57;
                    break;
                case 3:
                    keyCode = 35;
                    this.game.menuWidget.hashPressed = true;
                    break;
                default:
                    break;
            }
            this.game.menuWidget.keyPressed(keyCode);
            return;
        }
        switch (keyCode) {
            case 1:
            case 18:
                switch (GameCore.state) {
                    case 2:
                        // Menu 2 scrolls its text; other menus move the selection.
                        if (menuIndex == 2) {
                            this.resources.textBox.scroll(true);
                            return;
                        }
                        menu.scrollUp(menuIndex);
                        return;
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                        this.resources.textBox.scroll(true);
                        return;
                    case 4:
                        // In play, direction keys only set flags; moveHero applies them during
                        // updateGame.
                        moveUpPending = true;
                        if (this.chargeLevel < 6)
                            this.chargeLevel += 3;
                        return;
                    default:
                        return;
                }
            case 2:
            case 20:
                switch (GameCore.state) {
                    case 4:
                        playerMovingLeft = true;
                        if (this.chargeLevel < 6)
                            this.chargeLevel += 3;
                        return;
                    default:
                        return;
                }
            case 4:
                break;
            case 5:
            case 22:
                switch (GameCore.state) {
                    case 4:
                        playerMovingRight = true;
                        if (this.chargeLevel < 6)
                            this.chargeLevel += 3;
                        return;
                    default:
                        return;
                }
            case 6:
            case 24:
                switch (GameCore.state) {
                    case 2:
                        if (menuIndex == 2) {
                            this.resources.textBox.scroll(false);
                            return;
                        }
                        menu.scrollDown(menuIndex);
                        return;
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                        this.resources.textBox.scroll(false);
                        return;
                    case 4:
                        moveDownPending = true;
                        if (this.chargeLevel < 6)
                            this.chargeLevel += 3;
                        return;
                    default:
                        return;
                }
            case 8:
            case 27:
                switch (GameCore.state) {
                    case 1:
                        // Resumes from the frozen state 1; lastLeft and lastRight are set to -1
                        // whenever play starts.
                        GameCore.state = 4;
                        GameCore.lastLeft = -1;
                        GameCore.lastRight = -1;
                        return;
                    case 2:
                        handleMenuKey(keyCode);
                        return;
                    case 4:
                        // From play, key 8/27 opens the pause menu the same way onHide(true) does.
                        GameCore.state = 18;
                        openMenu(0, true);
                        GameCore.state = 2;
                        return;
                    case 5:
                        // Dismissing a hint popup resumes play and closePopup marks that hint as
                        // read.
                        GameCore.state = 4;
                        GameCore.lastLeft = -1;
                        GameCore.lastRight = -1;
                        closePopup();
                        return;
                    case 6:
                        // On the level panel the first press shows intro text 81 once, for mode 0
                        // via introP1 or mode 1 via introP2; the text box gets (introPanelHeight -
                        // 2 * header height) / lineHeight - 1 rows, e.g. (120 - 32) / 14 - 1 = 5.
                        // A later press starts play.
                        if (this.introP1 == 0 && GameCore.gameMode == 0) {
                            GameCore.state = 5;
                            this.messageId = 81;
                            int visiblerows = (DisplayInfo.introPanelHeight - (GameCore.headerImage.getHeight() << 1)) / GameCore.lineHeight - 1;
                            this.resources.textBox.setText(this.messageId, visiblerows);
                            this.introP1 = 1;
                            return;
                        }
                        if (this.introP2 == 0 && GameCore.gameMode == 1) {
                            GameCore.state = 5;
                            this.introP2 = 1;
                            this.messageId = 81;
                            int visiblerows = (DisplayInfo.introPanelHeight - (GameCore.headerImage.getHeight() << 1)) / GameCore.lineHeight - 1;
                            this.resources.textBox.setText(this.messageId, visiblerows);
                            return;
                        }
                        GameCore.state = 4;
                        GameCore.lastLeft = -1;
                        GameCore.lastRight = -1;
                        return;
                    case 8:
                        // Leaving the intro in mode 0 places the enemies before the level panel,
                        // so they exist when play starts.
                        this.game.releaseAnimation();
                        this.levelIntroImage = null;
                        if (GameCore.gameMode == 0) {
                            spawnEnemies();
                            GameCore.state = 6;
                            return;
                        }
                        GameCore.state = 5;
                        return;
                    case 9:
                        // After a loss the level is released, looping is cleared and the score
                        // moves to the score-entry widget.
                        releaseLevel();
                        GameCore.looping = false;
                        this.game.menuWidget.setScore(GameCore.score);
                        GameCore.state = 15;
                        return;
                    case 10:
                        // After a win, world and level go back to 1 and the banked score baseY to
                        // 0 before score entry.
                        releaseLevel();
                        this.game.menuWidget.setScore(GameCore.score);
                        GameCore.world = 1;
                        GameCore.level = 1;
                        GameCore.baseY = 0;
                        this.game.menuWidget.refresh();
                        GameCore.state = 15;
                        return;
                    case 11:
                        GameCore.state = 8;
                        startLevel();
                        return;
                    case 12:
                        GameCore.state = 8;
                        startLevel();
                        return;
                    case 13:
                        confirmResult();
                        return;
                    case 17:
                        return;
                    case 19:
                        GameCore.state = 20;
                        ConnectScreen.requestState = 20;
                        this.overlay.start();
                        return;
                    case 20:
                        return;
                    case 21:
                        return;
                    case 23:
                        // At level 9 the game ends here with the same win sequence paint runs for
                        // lastScreen 10; otherwise the stage-finished state 21 follows.
                        if (GameCore.level == 9) {
                            GameCore.state = 10;
                            releaseLevelObjects();
                            GameCore.state = 10;
                            prepareEndScreen();
                            GameCore.gameWon = true;
                            this.deferredSound = true;
                            this.resources.stopSound();
                            this.resources.playSound((byte) 5);
                            this.inputDisabled = true;
                            return;
                        }
                        GameCore.state = 21;
                        return;
                    default:
                        return;
                }
            case 16:
                // one shot (or triple shot) in flight at a time: a new one would start again inside the hero
                if (GameCore.state == 4 && this.player.animState == 0 && !this.player.shots[0].active) {
                    // Animation 10 is the firing pose; updatePlayerState launches the shots on its
                    // frame 1.
                    this.player.animState = 10;
                    this.player.frame = 0;
                }
                return;
            case 17:
                // The special needs an idle hero, an armed gauge and a full bar. Clearing barReady
                // starts the drain in drawScene, and animation 60 is the pose checkEnemyHits tests
                // with a box in front of the hero.
                if (GameCore.state == 4 && this.player.animState == 0 && this.barReady && this.barValue >= progressMax) {
                    this.barReady = false;
                    this.player.animState = 60;
                    this.player.frame = 0;
                }
                return;
            case 21:
                // Key 21 mostly matches key 8/27, but does nothing in play and, when opening an
                // intro popup, also sizes the text box to the rows that fit.
                switch (GameCore.state) {
                    case 1:
                        GameCore.state = 4;
                        GameCore.lastLeft = -1;
                        GameCore.lastRight = -1;
                        return;
                    case 2:
                        handleMenuKey(keyCode);
                        return;
                    case 4:
                        return;
                    case 5:
                        GameCore.state = 4;
                        GameCore.lastLeft = -1;
                        GameCore.lastRight = -1;
                        closePopup();
                        return;
                    case 6:
                        if (this.introP1 == 0 && GameCore.gameMode == 0) {
                            GameCore.state = 5;
                            this.messageId = 81;
                            int visiblerows = (DisplayInfo.introPanelHeight - (GameCore.headerImage.getHeight() << 1)) / GameCore.lineHeight - 1;
                            this.resources.textBox.setText(this.messageId, visiblerows);
                            this.resources.textBox.setHeight(visiblerows * GameCore.lineHeight);
                            this.introP1 = 1;
                            return;
                        }
                        if (this.introP2 == 0 && GameCore.gameMode == 1) {
                            GameCore.state = 5;
                            this.introP2 = 1;
                            this.messageId = 81;
                            int visiblerows = (DisplayInfo.introPanelHeight - (GameCore.headerImage.getHeight() << 1)) / GameCore.lineHeight - 1;
                            this.resources.textBox.setText(this.messageId, visiblerows);
                            this.resources.textBox.setHeight(visiblerows * GameCore.lineHeight);
                            return;
                        }
                        GameCore.state = 4;
                        GameCore.lastLeft = -1;
                        GameCore.lastRight = -1;
                        return;
                    case 8:
                        this.game.releaseAnimation();
                        if (GameCore.gameMode == 0) {
                            spawnEnemies();
                            GameCore.state = 6;
                            return;
                        }
                        GameCore.state = 5;
                        return;
                    case 9:
                        releaseLevel();
                        this.game.menuWidget.setScore(GameCore.score);
                        GameCore.state = 15;
                        return;
                    case 10:
                        releaseLevel();
                        this.game.menuWidget.setScore(GameCore.score);
                        GameCore.world = 1;
                        GameCore.level = 1;
                        GameCore.baseY = 0;
                        this.game.menuWidget.refresh();
                        GameCore.state = 15;
                        return;
                    case 11:
                        startLevel();
                        GameCore.state = 8;
                        return;
                    case 12:
                        startLevel();
                        GameCore.state = 8;
                        return;
                    case 13:
                        confirmResult();
                        return;
                    default:
                        return;
                }
            case 29:
                // Key 29 advances the menu, and after a loss reloads the same level through state
                // 16; mode 0 restores score to baseY, the total banked at the last completed
                // level.
                switch (GameCore.state) {
                    case 2:
                        advanceMenu();
                        return;
                    case 9:
                        releaseEndAnimation();
                        GameCore.state = 16;
                        if (GameCore.gameMode != 1) {
                            GameCore.score = GameCore.baseY;
                        }
                        return;
                    case 13:
                        // Only a loss, which set looping, leads from the level-complete screen to
                        // the main menu here.
                        if (GameCore.looping) {
                            GameCore.looping = false;
                            GameCore.gameWon = false;
                            releaseLevel();
                            MenuScreen.currentScreen = 0;
                            GameCore.selectedIndex = 0;
                            BaseScreen.setMode(1, true);
                        }
                        return;
                    case 17:
                        // Cancelling the network screen resets the request status and overlay
                        // fields, marks the request done and returns to the main menu.
                        GameCore.httpStatus = 0;
                        this.overlay.finished = false;
                        this.overlay.worker = null;
                        GameCore.requestDone = true;
                        releaseLevel();
                        MenuScreen.currentScreen = 0;
                        GameCore.selectedIndex = 0;
                        BaseScreen.setMode(1, true);
                        return;
                    case 19:
                        releaseLevel();
                        MenuScreen.currentScreen = 0;
                        GameCore.selectedIndex = 0;
                        BaseScreen.setMode(1, true);
                        return;
                    case 20:
                        GameCore.httpStatus = 0;
                        this.overlay.finished = false;
                        this.overlay.worker = null;
                        GameCore.requestDone = true;
                        releaseLevel();
                        MenuScreen.currentScreen = 0;
                        GameCore.selectedIndex = 0;
                        BaseScreen.setMode(1, true);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    // marks the first open hint popup as read
    private void closePopup() {
        // Checked in a fixed order, intro hints first and then each power-up hint, and only one
        // flag advances per call.
        if (this.introP1 == 1) {
            this.introP1 = 2;
            return;
        }
        if (this.introP2 == 1) {
            this.introP2 = 2;
            return;
        }
        if (this.unlockStage0 == 1) {
            this.unlockStage0 = 2;
            return;
        }
        if (this.stage0Started == 1) {
            this.stage0Started = 2;
            return;
        }
        if (this.unlockStage1 == 1) {
            this.unlockStage1 = 2;
            return;
        }
        if (this.stage1Started == 1) {
            this.stage1Started = 2;
            return;
        }
        if (this.unlockStage2 == 1) {
            this.unlockStage2 = 2;
            return;
        }
        if (this.stage2Started == 1) {
            this.stage2Started = 2;
        }
    }

    private void confirmResult() {
        // Neither flag set means a normal level completion: state 16 loads the next level. After a
        // loss or win both flags are cleared and a positive high score goes to score entry;
        // otherwise the screen stays in state 13, where a second press finds the flags cleared and
        // reloads.
        if (!GameCore.looping && !GameCore.gameWon) {
            GameCore.state = 16;
            return;
        }
        GameCore.looping = false;
        GameCore.gameWon = false;
        if (this.game.menuWidget.isHighScore(GameCore.score, GameCore.gameMode)) {
            if (GameCore.score > 0) {
                releaseLevel();
                this.game.menuWidget.setScore(GameCore.score);
                GameCore.state = 15;
                return;
            }
            GameCore.state = 13;
        }
    }


    private void advanceMenu() {
        // Opens the column the menu names for the current selection, keeping its saved state, but
        // only while the current column is active.
        if (menu.isActive(menuIndex))
            openMenu(menu.getIndex(menuIndex), false);
    }


    private void handleMenuKey(int keyCode) {
        // Called with key 8, 27 or 21 while in the menu. It stores the selection, acts on the
        // chosen item and then, unless play was resumed, opens the column the item leads to,
        // resetting it only when it differs from the current one.
        boolean flag = false;
        menu.columns[menuIndex].selected = GameScreen.selected;
        switch (menuIndex) {
            case 0:
                // Rows with textId -1 or -2 do nothing.
                if ((menu.items[menu.columns[menuIndex].selected].textId == -1) || (menu.items[menu.columns[menuIndex].selected].textId == -2)) {
                    break;
                }
                switch (menu.items[menu.columns[menuIndex].selected].textId) {
                    case 10:
                        // Sound toggle: pending becomes the text id of the opposite choice, so the
                        // reopened column shows it; switching sound on plays sound 4.
                        GameCore.pending = 11;
                        GameScreen.soundOn = false;
                        this.resources.stopSound();
                        break;
                    case 11:
                        GameCore.pending = 10;
                        GameScreen.soundOn = true;
                        this.resources.stopSound();
                        this.resources.playSound((byte) 4);
                        break;
                    case 23:
                        // Resume: the timer restarts, and the flag keeps a menu column from being
                        // reopened over the game.
                        flag = true;
                        GameCore.timer.reset();
                        GameCore.state = 4;
                        GameCore.lastLeft = -1;
                        GameCore.lastRight = -1;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                // Since only 8, 27 and 21 reach this method, just key 27 acts in menus 1 and 3:
                // menu 1 starts loading and returns to column 0, menu 3 quits to the main menu.
                if ((keyCode == 21) || (keyCode == 8)) {
                    return;
                }
                GameCore.state = 16;
                menuIndex = 0;
                break;
            case 3:
                if ((keyCode == 21) || (keyCode == 8)) {
                    return;
                }
                releaseLevel();
                MenuScreen.currentScreen = 0;
                GameCore.selectedIndex = 0;
                BaseScreen.setMode(1, true);
                break;
            default:
                break;
        }

        if ((!flag) && (menu.hasValue(menuIndex))) {
            int nextMenu = menu.getValue(menuIndex);
            boolean resetFlag;
            if (nextMenu != menuIndex)
                resetFlag = true;
            else
                resetFlag = false;
            openMenu(nextMenu, resetFlag);
        }
    }

    public final void onKeyReleased(int keyCode) {
        // Any release clears all four flags before the switch, so releasing one key also stops
        // movement from another still held until it is pressed again; the switch below only
        // repeats these clears.
        playerMovingLeft = false;
        playerMovingRight = false;
        moveUpPending = false;
        moveDownPending = false;

        switch (keyCode) {
            case 1:
            case 18:
                switch (GameCore.state) {
                    case 4:
                    case 5:
                        moveUpPending = false;
                        break;
                    default:
                        break;
                }
                return;
            case 2:
            case 20:
                switch (GameCore.state) {
                    case 4:
                    case 5:
                        playerMovingLeft = false;
                        break;
                    default:
                        break;
                }
                return;
            case 5:
            case 22:
                switch (GameCore.state) {
                    case 4:
                    case 5:
                        playerMovingRight = false;
                        break;
                    default:
                        break;
                }
                return;
            case 6:
            case 24:
                switch (GameCore.state) {
                    case 3:
                    case 4:
                    case 5:
                    case 8:
                        moveDownPending = false;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }


    private void tickPause() {
        // The counter only moves while input is locked; on the 21st frame the lock lifts and the
        // count restarts at 0.
        if (this.inputDisabled) {
            this.pauseFrames++;
            if (this.pauseFrames > 20) {
                this.inputDisabled = false;
                this.pauseFrames = 0;
            }
        }
    }


    private void drawPausedScreen(Graphics g) {
        // The picture sits flush with the right edge and is centred vertically, as (screenHeight -
        // height) >> 1; it needs checkLevelGoals to have loaded it.
        g.setColor(2621500);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        g.drawImage(this.conclusionImage, GameCore.screenWidth - this.conclusionImage.getWidth(), GameCore.screenHeight - this.conclusionImage.getHeight() >> 1, 20);
        this.game.drawSoftKeys(44, -1, g);
    }


    private void showLevelMessage() {
        // Levels 1 to 12 map onto text ids 68 to 79, that is 67 + level; any other level leaves
        // messageId as it was.
        switch (GameCore.level) {
            case 1:
                this.messageId = 68;
                break;
            case 2:
                this.messageId = 69;
                break;
            case 3:
                this.messageId = 70;
                break;
            case 4:
                this.messageId = 71;
                break;
            case 5:
                this.messageId = 72;
                break;
            case 6:
                this.messageId = 73;
                break;
            case 7:
                this.messageId = 74;
                break;
            case 8:
                this.messageId = 75;
                break;
            case 9:
                this.messageId = 76;
                break;
            case 10:
                this.messageId = 77;
                break;
            case 11:
                this.messageId = 78;
                break;
            case 12:
                this.messageId = 79;
                break;
            default:
                break;
        }

        GameScreen.strings.get(this.messageId);
    }

    private static void drawPanel(Graphics g, int x, int y, int width, int height) {
        // Fills the panel from one pixel below y, then draws two outlines 2 and 3 px inside its
        // edge, giving a double border.
        g.setColor(0, 58, 34);
        g.fillRect(x, y + 1, width, height - 1);

        g.setColor(62, 226, 135);
        g.drawRect(x + 2, y + 2, width - 4, height - 4);

        g.setColor(62, 226, 135);
        g.drawRect(x + 2 + 1, y + 2 + 1, width - 4 - 2, height - 4 - 2);
    }


    private void drawResultPanel(Graphics g) {
        // Draws the open hint popup: the first flag found at 1 chooses the panel height from
        // DisplayInfo, the panel is vertically centred and the text block is centred on the
        // middle. A 120 px intro panel with a 16 px header and 14 px lines holds (120 - 32) / 14 -
        // 1 = 5 rows, so on a 320 px screen the text starts at 160 - 35 = 125.
        hudWidth = GameCore.screenWidth;
        this.resources.font.setStyle(GameScreen.frameSetC);
        int rows;

        if ((this.introP1 == 1) || (this.introP2 == 1)) {
            rows = (DisplayInfo.introPanelHeight - (GameCore.headerImage.getHeight() << 1)) / GameCore.lineHeight - 1;
            hudHeightLarge = (GameCore.screenHeight >> 1) - (DisplayInfo.introPanelHeight >> 1);
            drawPanel(g, 0, hudHeightLarge, hudWidth, DisplayInfo.introPanelHeight);
            this.resources.textBox.paint(g, (GameCore.screenHeight >> 1) - (rows * GameCore.lineHeight >> 1), true);
            g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            this.game.drawSoftKeys(44, -1, g);
        } else if ((this.unlockStage0 == 1) || (this.stage0Started == 1)) {
            hudHeightSmall = (GameCore.screenHeight >> 1) - (DisplayInfo.healthPanelHeight >> 1);
            drawPanel(g, 0, hudHeightSmall, hudWidth, DisplayInfo.healthPanelHeight);
            rows = (DisplayInfo.healthPanelHeight - (GameCore.headerImage.getHeight() << 1)) / GameCore.lineHeight - 1;
            this.resources.textBox.paint(g, (GameCore.screenHeight >> 1) - (rows * GameCore.lineHeight >> 1), true);
            g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            this.game.drawSoftKeys(44, -1, g);
        } else if ((this.unlockStage1 == 1) || (this.stage1Started == 1)) {
            rows = (DisplayInfo.powerPanelHeight - (GameCore.headerImage.getHeight() << 1)) / GameCore.lineHeight - 1;
            hudHeightSmall = (GameCore.screenHeight >> 1) - (DisplayInfo.powerPanelHeight >> 1);
            drawPanel(g, 0, hudHeightSmall, hudWidth, DisplayInfo.powerPanelHeight);
            this.resources.textBox.paint(g, (GameCore.screenHeight >> 1) - (rows * GameCore.lineHeight >> 1), true);
            g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            this.game.drawSoftKeys(44, -1, g);
        } else if ((this.unlockStage2 == 1) || (this.stage2Started == 1)) {
            rows = (DisplayInfo.shieldPanelHeight - (GameCore.headerImage.getHeight() << 1)) / GameCore.lineHeight - 1;
            hudHeightSmall = (GameCore.screenHeight >> 1) - (DisplayInfo.shieldPanelHeight >> 1);
            drawPanel(g, 0, hudHeightSmall, hudWidth, DisplayInfo.shieldPanelHeight);
            this.resources.textBox.paint(g, (GameCore.screenHeight >> 1) - (rows * GameCore.lineHeight >> 1), true);
            g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            this.game.drawSoftKeys(44, -1, g);
        }
    }


    private void drawPlaying(Graphics g) {
        // Result screen for states 9 and 10. A win plays the animation 140 px right of its base
        // point and refreshes the menu widget once; a loss centres the fail image and plays the
        // animation 15 px above its base. Both animations only run while GameCore holds one.
        drawBackground(g);

        if (GameCore.gameWon) {
            if (this.game.animation != null) {
                this.game.animState = 2;
                this.game.drawAnimation(g, DisplayInfo.winAnimX + 140, DisplayInfo.winAnimY);
                this.game.advanceAnimation();
            }

            if (this.deferredSound) {
                this.game.menuWidget.refresh();
                this.deferredSound = false;
            }

            g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            this.game.drawSoftKeys(44, -1, g);
        } else {
            if (this.game.animation != null) {
                this.game.animState = 1;
                g.drawImage(failImage, GameCore.screenWidth - failImage.getWidth() >> 1, GameCore.screenHeight - failImage.getHeight() >> 1, 20);
                this.game.drawAnimation(g, DisplayInfo.failAnimX, DisplayInfo.failAnimY - 15);
                this.game.advanceAnimation();
            }
            g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            this.game.drawSoftKeys(44, 54, g);
        }

        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    private void drawSubmitPrompt(Graphics g) {
        // Centres the prompt vertically in the content area as contentTop + ((contentHeight -
        // fontHeight) >> 1).
        drawBackground(g);
        g.setColor(0xffffff);
        this.resources.font.drawString(g, "Submit Online?", GameCore.screenWidth >> 1, DisplayInfo.contentTop + (DisplayInfo.contentHeight - this.resources.font.getHeight() >> 1), 17);

        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        this.game.drawSoftKeys(2, 3, g);
    }


    private void drawEndScreen(Graphics g) {
        // Level intro screen. The text is set again on every frame from showLevelMessage with 10
        // rows; its top is (screenHeight - (bottomEdge - bottomInset) - lines * fontHeight) >> 3,
        // e.g. (320 - 40 - 5 * 16) >> 3 = 25. The intro image loads on first use and is centred.
        drawBackground(g);

        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        showLevelMessage();
        g.setColor(2621500);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        this.resources.textBox.setText(this.messageId, 10);
        this.resources.textBox.paint(g, GameCore.screenHeight - (DisplayInfo.bottomEdge - DisplayInfo.bottomInset) - this.resources.textBox.lineCount * this.resources.font.getHeight() >> 3, true);

        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        if (this.levelIntroImage == null) {
            this.levelIntroImage = ImageLoader.loadImage(5120);
        }
        g.drawImage(this.levelIntroImage, GameCore.screenWidth - this.levelIntroImage.getWidth() >> 1, GameCore.screenHeight - this.levelIntroImage.getHeight() >> 1, 20);

        this.game.drawSoftKeys(44, -1, g);
    }


    private static void drawBorder(Graphics g) {
        // Fills the screen and draws two outlines 1 and 2 px inside its edge.
        g.setColor(11160064);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        g.setColor(3347968);
        g.drawRect(1, 1, GameCore.screenWidth - 1, GameCore.screenHeight - 1);
        g.drawRect(2, 2, GameCore.screenWidth - 3, GameCore.screenHeight - 3);
    }


    private static void drawBackground(Graphics g) {
        // Loads the background on first use; anchor 3 is HCENTER|VCENTER, so the image is centred
        // on the screen.
        if (backgroundImage == null) {
            backgroundImage = ImageLoader.loadImage(4096);
        }
        g.drawImage(backgroundImage, GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 3);
    }

    private void startLevel() {
        // Builds a level for GameCore.level and gameMode: frees the previous one, loads the button
        // sprites once, creates the hero, enemy slots, power-ups and tile maps, loads the level
        // images, places the hero, derives his hit boxes from the skin and resets score and
        // timers. It must run before any play-state frame, since updateGame and drawScene read
        // these objects directly.
        releaseLevel();
        GameCore.timer.reset();
        // Sprites survive releaseLevel, so they are only loaded by the first level of the process.
        if (sprites == null) {
            sprites = ImageLoader.loadSprites(10240);
            spritesAlt = new Sprite[sprites.length];
            for (int i = 0; i < sprites.length; i++) {
                spritesAlt[i] = sprites[i].copyWithDelay(160);
            }
        }
        this.ready = false;
        GameCore.looping = false;
        GameCore.gameWon = false;
        // lastScreen 4 means play continues; paint acts when it changes.
        GameCore.lastScreen = 4;

        if (GameCore.gameMode == 0) {
            // These ranges together cover levels 1 to 12, so mode 0 uses hero type 1 for every one
            // of them; other levels keep the previous heroType.
            if (GameCore.level > 0 && GameCore.level < 4 || GameCore.level >= 4 && GameCore.level < 7 || GameCore.level >= 7 && GameCore.level < 10 || GameCore.level >= 10 && GameCore.level <= 11 || GameCore.level == 12) {
                GameCore.heroType = 1;
            }
        } else {
            // Mode 1 uses hero type 1 for attempts 0 and 1 and keeps the previous type otherwise.
            switch (GameCore.attempts) {
                case 0:
                    GameCore.heroType = 1;
                    break;
                case 1:
                    GameCore.heroType = 1;
                    break;
                default:
                    break;
            }
        }
        this.barReady = true;
        releaseImages();
        this.player = new Hero();
        this.player.skin = new TileMap();
        if (this.cloudImage == null) {
            this.cloudImage = ImageLoader.loadImage(17408);
        }
        if (this.skyImage == null)
            this.skyImage = ImageLoader.loadImage(18432);
        if (GameCore.heroType == 0) {
            // Each hero type has its own tile and level ids in the skin map.
            int[] tiles = {13313};
            this.player.skin.loadTiles(tiles);
            this.player.skin.loadLevel(13312);
        } else if (GameCore.heroType == 1) {
            int[] tiles = {16385};
            this.player.skin.loadTiles(tiles);
            this.player.skin.loadLevel(16384);
        }
        this.player.rect.x = 0;
        this.player.rect.y = DisplayInfo.topLimit;
        // The mode-0 boss level has a single slot, which spawnEnemy turns into the boss.
        if ((GameCore.level == 12) && (GameCore.gameMode != 1))
            enemyCount = 1;
        else if ((GameCore.level >= 8) && (GameCore.gameMode != 1))
            enemyCount = 6;
        else
            enemyCount = 5;
        this.enemies = new Enemy[enemyCount];
        for (int tileX = 0; tileX < enemyCount; tileX++) {
            this.enemies[tileX] = new Enemy();
        }
        this.specialShots = new PowerUp[1];
        for (int tileX = 0; tileX <= 0; tileX++) {
            this.specialShots[0] = new PowerUp();
        }
        if (this.enemySprites == null) {
            this.enemySprites = new TileMap();
            int[] enemies1 = {14337};
            this.enemySprites.loadTiles(enemies1);
            this.enemySprites.loadLevel(14336);
        }
        this.powerUps = new PowerUp[3];
        for (int tileX = 0; tileX < 3; tileX++) {
            this.powerUps[tileX] = new PowerUp();
        }

        this.powerUpSprites = new TileMap();
        int[] atk = {15361};
        this.powerUpSprites.loadTiles(atk);
        this.powerUpSprites.loadLevel(15360);
        loadImages();

        if (backgroundImage == null) {
            backgroundImage = ImageLoader.loadImage(4096);
        }

        if (lifeIcon == null) {
            lifeIcon = ImageLoader.loadImage(10245);
        }

        // Gauge full and health at its cap of 30.
        this.barValue = progressMax;
        this.player.health = 30;
        // initGroundSprites and initCloudSprites read groundTiles[0] and backdropTiles[0] and [1],
        // so loadImages must come first.
        initGroundSprites();
        initCloudSprites();
        initLevelLayout();
        for (int tileX = 0; tileX < enemyCount; tileX++) {
            this.enemies[tileX].active = false;
            this.enemies[tileX].frame = 0;
        }
        for (int tileX = 0; tileX <= 0; tileX++) {
            this.powerUps[0].active = false;
            this.powerUps[0].frame = 0;
        }
        this.tickCount = 0;
        this.player.animState = 0;
        this.player.frame = 0;
        moveDownPending = false;
        moveUpPending = false;
        playerMovingRight = false;
        playerMovingLeft = false;
        new FrameRef();
        FrameRef t;
        // Anchor points from the skin: point 40 gives the top of hit box 0 and point 41 (39 for
        // hero type 0) the top of box 1; box 0 spans the distance between them.
        if (GameCore.heroType == 0)
            t = this.player.skin.findCell(false, this.player.animState, this.player.frame, 40, this.player.rect.x, this.player.rect.y);
        else
            t = this.player.skin.findCell(false, this.player.animState, this.player.frame, 40, this.player.rect.x, this.player.rect.y);
        this.player.cells[0].x = t.x;
        this.player.cells[0].y = t.y;
        this.player.cells[0].width = DisplayInfo.bodyWidth;
        if (GameCore.heroType == 0) {
            t = this.player.skin.findCell(false, this.player.animState, this.player.frame, 39, this.player.rect.x, this.player.rect.y);
        } else {
            t = this.player.skin.findCell(false, this.player.animState, this.player.frame, 41, this.player.rect.x, this.player.rect.y);
        }
        this.player.cells[1].x = t.x;
        this.player.cells[1].y = t.y;
        this.player.cells[0].height = (this.player.cells[1].y - this.player.cells[0].y);
        this.player.cells[1].width = DisplayInfo.bodyWidth;
        if (GameCore.heroType == 0) {
            // Hero type 0 also gets a third box below box 1, ending at the bottom of the 40 px
            // body.
            FrameRef tail = this.player.skin.findCell(false, this.player.animState, this.player.frame, 40, this.player.rect.x, this.player.rect.y);
            this.player.cells[2].x = tail.x;
            this.player.cells[2].y = tail.y;
            this.player.cells[1].height = (this.player.cells[2].y - this.player.cells[1].y);
            this.player.cells[2].width = (this.player.cells[2].x - (this.player.rect.x + 11));
            this.player.cells[2].height = (40 - (this.player.cells[0].height + this.player.cells[1].height) - (this.player.cells[0].y - this.player.rect.y - 10));
            this.player.cells[2].x = this.player.rect.x;
            this.player.cells[2].y -= 10;
            this.player.rect.width = this.player.cells[0].width;
            this.player.rect.height = 40;
        } else {
            // Hero type 1: box 1 takes what is left of the 40 px body. With rect.y 50, box 0 at y
            // 62 and box 1 at y 80, box 0 is 18 tall and box 1 is 40 - 18 - (62 - 50 - 10) = 20;
            // box 2 is empty.
            this.player.cells[1].height = (40 - this.player.cells[0].height - (this.player.cells[0].y - this.player.rect.y - 10));

            this.player.cells[2].x = 0;
            this.player.cells[2].y = 0;
            this.player.cells[2].width = 0;
            this.player.cells[2].height = 0;
            this.player.rect.width = this.player.cells[0].width;
            this.player.rect.height = 40;
        }
        // Box x positions become fixed offsets from the hero at x 0, and both boxes move up 10 px
        // to match the sprite, which drawScene draws at rect.y - 10; moveHero later shifts all
        // boxes with the hero.
        this.player.cells[0].x = DisplayInfo.bodyOffset;
        this.player.cells[1].x = 30;
        this.player.cells[0].y -= 10;
        this.player.cells[1].y -= 10;
        // Boss level: box 0 is stretched up to the top of the hero rect.
        if ((GameCore.level == 12) && (GameCore.gameMode != 1)) {
            this.player.cells[0].y = this.player.rect.y;
            this.player.cells[0].height = (this.player.cells[1].y - this.player.rect.y);
        }
        this.powerUpActive = false;
        for (int tileX = 0; tileX < enemyCount; tileX++) {
            this.enemies[tileX].active = false;
        }
        // The level score restarts; in mode 0 the total continues from baseY, banked at the last
        // completion.
        this.game.levelScore = 0;
        GameCore.score = 0;
        if (GameCore.gameMode == 0) {
            GameCore.score = GameCore.baseY;
        }
        this.chargeLevel = 6;

        for (int tileX = 0; tileX <= 0; tileX++) {
            this.powerUps[tileX].animState = 0;
            this.powerUps[tileX].frame = 0;
        }
        // Level 10, for example, gives 9 / 3 + 7 = 10.
        enemySpeed = (GameCore.level - 1) / 3 + 7;
    }

    private void updateGame() {
        // One gameplay tick, only in state 4. Enemies spawn, the power-up respawns, the hero
        // animation may launch shots, shots and enemies move, contacts and hits are resolved,
        // progress and goals are checked, the power-up moves and pickups are tested, and the hero
        // and backdrops move last.
        if (GameCore.state != 4)
            return;
        this.tickCount++;

        spawnEnemies();

        // Outside the mode-0 boss level the single power-up respawns as soon as it is inactive.
        if ((GameCore.level != 12) || (GameCore.gameMode == 1)) {
            for (int i = 0; i <= 0; i++) {
                if (this.powerUps[0].active)
                    continue;

                // randomRange(0, 0) always returns 0, so levels 1 to 5 always give type 1; level 6
                // picks from {2, 1, 2}, and level 7 falls through to the table shared by levels 8
                // to 11. Other levels keep the previous type.
                switch (GameCore.level) {
                    case 1: {
                        randomRange(0, 0);
                        byte[] types = {1};
                        this.powerUps[0].type = types[randomRange(0, 0)];
                        break;
                    }
                    case 2: {
                        randomRange(0, 0);
                        byte[] types = {1};
                        this.powerUps[0].type = types[randomRange(0, 0)];
                        break;
                    }
                    case 3: {
                        byte[] types = {1};
                        this.powerUps[0].type = types[randomRange(0, 0)];
                        break;
                    }
                    case 4: {
                        randomRange(0, 2);
                        byte[] types = {1};
                        this.powerUps[0].type = types[randomRange(0, 0)];
                        break;
                    }
                    case 5: {
                        randomRange(0, 2);
                        byte[] types = {1, 2};
                        this.powerUps[0].type = types[randomRange(0, 0)];
                        break;
                    }
                    case 6: {
                        randomRange(0, 2);
                        byte[] types = {2, 1, 2};
                        this.powerUps[0].type = types[randomRange(0, 2)];
                        break;
                    }
                    case 7:
                        randomRange(0, 3);
                    case 8:
                    case 9:
                    case 10:
                    case 11: {
                        byte[] types = {2, 1, 0, 2};
                        this.powerUps[0].type = types[randomRange(0, 3)];
                        break;
                    }
                    default:
                        break;
                }

                int atype = this.powerUps[0].type;
                int enemy_top = this.backdropTiles[0].getHeight();

                if (enemyMargin <= 0) {
                    enemyMargin = 50;
                }
                // The spawn band ends above the ground by hero box 2's height and twice
                // enemyMargin.
                int enemy_bottom = DisplayInfo.groundY - this.player.cells[2].height - (enemyMargin << 1);
                if (GameCore.gameMode == 1) {
                    if (enemyMargin <= 0) {
                        enemyMargin = 50;
                    }
                    enemy_bottom = DisplayInfo.groundY - this.player.cells[2].height - (enemyMargin << 1);
                }
                switch (atype) {
                    case 0: {
                        // Type 0 heals when collected; in mode 1 its hint popup opens once by
                        // switching to state 5. It starts four screen widths to the right, or
                        // three from level 8.
                        if ((GameCore.level != 12) || (GameCore.gameMode == 1)) {
                            if ((this.unlockStage0 != 0 || GameCore.gameMode != 0) && this.stage0Started == 0 && GameCore.gameMode == 1) {
                                GameCore.state = 5;
                                this.stage0Started = 1;
                            }
                            this.messageId = 57;
                            int visiblerows = (DisplayInfo.healthPanelHeight - (GameCore.headerImage.getHeight() << 1)) / GameCore.lineHeight - 1;
                            this.resources.textBox.setText(this.messageId, visiblerows);
                        }

                        // Speed 7 to 10: from three screen widths on a 240 px screen, 720 px, it
                        // needs 48 to 69 ticks to reach the right edge.
                        this.powerUps[0].speed = randomRange(7, 10);
                        this.powerUps[0].animState = 0;
                        if (GameCore.level >= 8)
                            this.powerUps[0].rect.x = GameCore.screenWidth * 3;
                        else {
                            this.powerUps[0].rect.x = (GameCore.screenWidth << 2);
                        }
                        this.powerUps[0].rect.width = this.powerUpSprites.layers[0].width;
                        this.powerUps[0].rect.height = this.powerUpSprites.layers[0].height;
                        this.powerUps[0].frame = 0;
                        this.powerUps[0].active = true;
                        break;
                    }
                    case 1: {
                        // Type 1 gives the triple shot when collected; its hint likewise opens
                        // once in mode 1.
                        if ((this.unlockStage1 != 0 || GameCore.gameMode != 0) && this.stage1Started == 0 && GameCore.gameMode == 1) {
                            GameCore.state = 5;
                            this.stage1Started = 1;
                        }
                        this.messageId = 59;
                        int visiblerows = (DisplayInfo.powerPanelHeight - (GameCore.headerImage.getHeight() << 1)) / GameCore.lineHeight - 1;
                        this.resources.textBox.setText(this.messageId, visiblerows);

                        this.powerUps[0].speed = randomRange(7, 10);
                        this.powerUps[0].animState = 1;
                        this.powerUps[0].rect.x = GameCore.screenWidth * 3;
                        this.powerUps[0].rect.width = this.powerUpSprites.layers[1].width;
                        this.powerUps[0].rect.height = this.powerUpSprites.layers[1].height;
                        this.powerUps[0].frame = 0;
                        this.powerUps[0].active = true;
                        break;
                    }
                    case 2: {
                        // Type 2 starts the shield when collected; its hint likewise opens once in
                        // mode 1.
                        if ((this.unlockStage2 != 0 || GameCore.gameMode != 0) && this.stage2Started == 0 && GameCore.gameMode == 1) {
                            GameCore.state = 5;
                            this.stage2Started = 1;
                        }
                        this.messageId = 58;
                        int visiblerows = (DisplayInfo.shieldPanelHeight - (GameCore.headerImage.getHeight() << 1)) / GameCore.lineHeight - 1;
                        this.resources.textBox.setText(this.messageId, visiblerows);

                        this.powerUps[0].speed = randomRange(7, 10);
                        this.powerUps[0].animState = 2;
                        this.powerUps[0].rect.x = GameCore.screenWidth * 3;
                        this.powerUps[0].rect.width = this.powerUpSprites.layers[2].width;
                        this.powerUps[0].rect.height = this.powerUpSprites.layers[2].height;
                        this.powerUps[0].frame = 0;
                        this.powerUps[0].active = true;
                        break;
                    }
                    default:
                        break;
                }
                // Lowest top for the power-up: the bottom of the band minus the height of its
                // sprite layer.
                int shot_spawn = enemy_bottom - this.powerUpSprites.layers[this.powerUps[0].animState].height;

                // The cases above set active, so types 0 to 2 take the first branch and land in
                // the half of the band opposite the previous height: with a band of 40 to 200 and
                // midpoint 120, a previous y of 100 gives a new y between 120 and 200.
                if (this.powerUps[0].active) {
                    if (this.powerUps[0].rect.y <= enemy_top + (shot_spawn - enemy_top >> 1))
                        this.powerUps[0].rect.y = randomRange(enemy_top + (shot_spawn - enemy_top >> 1), shot_spawn);
                    else {
                        this.powerUps[0].rect.y = randomRange(enemy_top, enemy_top + (shot_spawn - enemy_top >> 1));
                    }
                } else {
                    this.powerUps[0].rect.y = randomRange(enemy_top, shot_spawn);
                }

                Rect localRect = new Rect();
                // Keeps the power-up off live enemies: each one overlapping a box a third of the
                // screen larger pushes it 60 px right and gives it that enemy's speed, so the gap
                // between them holds.
                for (int e = 0; e < enemyCount; e++) {
                    if (this.enemies[e].health > 0) {
                        localRect.x = this.powerUps[0].rect.x;
                        localRect.y = this.powerUps[0].rect.y;
                        localRect.width = this.powerUps[0].rect.width + GameCore.screenWidth / 3;
                        localRect.height = this.powerUps[0].rect.height + GameCore.screenHeight / 3;
                        if (intersects(this.enemies[e].rect, localRect)) {
                            this.powerUps[0].rect.x += 60;
                            this.powerUps[0].speed = this.enemies[e].speed;
                        }
                    }
                }
            }
        }

        updatePlayerState();

        // Shots fly 20 px right per tick and are dropped past the right edge; with the power-up
        // the two side shots also drift 10 px down and up per tick.
        if (this.player.shots[0].active) {
            this.player.shots[0].rect.x += 20;
            if (this.player.shots[0].rect.x > GameCore.screenWidth)
                this.player.shots[0].active = false;
        }

        if (this.powerUpActive) {
            if (this.player.shots[1].active) {
                this.player.shots[1].rect.x += 20;
                this.player.shots[1].rect.y += 10;
                if (this.player.shots[1].rect.x > GameCore.screenWidth)
                    this.player.shots[1].active = false;
            }
            if (this.player.shots[2].active) {
                this.player.shots[2].rect.x += 20;
                this.player.shots[2].rect.y -= 10;
                if (this.player.shots[2].rect.x > GameCore.screenWidth)
                    this.player.shots[2].active = false;
            }
        }

        updateEnemies();

        // Animation 123 ignores body contact with enemies.
        if (this.player.animState != 123) {
            checkEnemyCollisions();
        }
        checkEnemyHits();

        new Rect();

        updateProgress();

        checkLevelGoals();

        updatePowerUps();

        checkPowerUpPickups();

        // moveHero only runs while a direction flag is set.
        if (moveUpPending || moveDownPending || playerMovingLeft || playerMovingRight) {
            moveHero();
        }
        scrollClouds();
        // A hero at 0 health enters hurt animation 1 with keys locked; on the next tick
        // updatePlayerState sets lastScreen and paint leaves play in that same frame.
        if (this.player.health <= 0) {
            this.player.animState = 1;
            this.inputDisabled = true;
        }
    }


    private void scrollClouds() {
        // Moves both backdrop strips 5 px left per tick. A strip fully off the left edge is put at
        // the other strip's x plus its own width; strip 0 subtracts 5 because strip 1 has not
        // moved yet in this tick, while strip 1 is placed after strip 0 has moved.
        for (int i = 0; i < 2; i++) {
            this.skySprites[i].x = this.skySprites[i].x - 5;
            if (this.skySprites[i].x + this.skySprites[i].image.getWidth() < 0) {
                this.skySprites[i].image = this.backdropTiles[i];
                this.skySprites[i].x = this.skySprites[(i + 1) % 2].x + this.skySprites[i].image.getWidth() - (i + 1) % 2 * 5;
                this.skySprites[i].y = 0;
            }
        }
    }


    private void moveHero() {
        // Moves the hero 6 px in one direction per tick, in the priority up, left, right, down,
        // clamped between topLimit and the ground and within the screen width. The three hit boxes
        // are shifted by the same change so they stay on the body.
        int bgX = this.player.rect.x;
        int bgY = this.player.rect.y;

        if (moveUpPending) {
            if (this.player.rect.y > DisplayInfo.topLimit) {
                this.player.rect.y = this.player.rect.y - 6;
            } else {
                this.player.rect.y = DisplayInfo.topLimit;
            }
        } else if (playerMovingLeft) {
            if (this.player.rect.x > 0) {
                this.player.rect.x = this.player.rect.x - 6;
            } else
                this.player.rect.x = 0;
        } else if (playerMovingRight) {
            if (this.player.rect.x < GameCore.screenWidth - this.player.rect.width) {
                this.player.rect.x = this.player.rect.x + 6;
            } else
                this.player.rect.x = GameCore.screenWidth - this.player.rect.width;
        } else if (moveDownPending) {
            if (this.player.rect.y < DisplayInfo.groundY - this.player.rect.height) {
                this.player.rect.y = this.player.rect.y + 6;
            } else {
                this.player.rect.y = DisplayInfo.groundY - this.player.rect.height;
            }
        }

        this.player.cells[0].x += this.player.rect.x - bgX;
        this.player.cells[0].y += this.player.rect.y - bgY;
        this.player.cells[1].x += this.player.rect.x - bgX;
        this.player.cells[1].y += this.player.rect.y - bgY;
        this.player.cells[2].x += this.player.rect.x - bgX;
        this.player.cells[2].y += this.player.rect.y - bgY;
    }


    private void updatePowerUps() {
        // Moves the active power-up left by its speed each tick. Whether it has left the screen is
        // only tested when frame reaches its layer's frameCount, the end of an animation cycle.
        // Animation 30 marks a collected power-up, which is deactivated on the next tick.
        for (int i = 0; i <= 0; i++) {
            if (this.powerUps[0].active)
                switch (this.powerUps[0].animState) {
                    case 0:
                        this.powerUps[0].frame++;
                        this.powerUps[0].rect.x -= this.powerUps[0].speed;
                        if (this.powerUps[0].frame == this.powerUpSprites.layers[0].frameCount) {
                            if (this.powerUps[0].rect.x + this.powerUpSprites.layers[0].width < 0) {
                                this.powerUps[0].active = false;
                                this.powerUps[0].health = 0;
                            }
                            this.powerUps[0].frame = 0;
                            this.powerUps[0].animState = 0;
                        }
                        break;
                    case 1:
                        this.powerUps[0].frame++;
                        this.powerUps[0].rect.x -= this.powerUps[0].speed;
                        if (this.powerUps[0].frame == this.powerUpSprites.layers[1].frameCount) {
                            if (this.powerUps[0].rect.x + this.powerUpSprites.layers[1].width < 0) {
                                this.powerUps[0].active = false;
                                this.powerUps[0].health = 0;
                            }
                            this.powerUps[0].frame = 0;
                            this.powerUps[0].animState = 1;
                        }
                        break;
                    case 2:
                        this.powerUps[0].frame++;
                        this.powerUps[0].rect.x -= this.powerUps[0].speed;
                        if (this.powerUps[0].frame == this.powerUpSprites.layers[2].frameCount) {
                            if (this.powerUps[0].rect.x + this.powerUpSprites.layers[2].width < 0) {
                                this.powerUps[0].active = false;
                                this.powerUps[0].health = 0;
                            }
                            this.powerUps[0].frame = 0;
                            this.powerUps[0].animState = 2;
                        }
                        break;
                    case 30:
                        this.powerUps[0].active = false;
                        break;
                    default:
                        break;
                }
        }
    }


    private void checkLevelGoals() {
        // Mode 0 only. For levels 1 to 11, progress reaching progressWidth locks keys, plays sound
        // 5, moves to the stage-finished state 21 or, after levels 3, 6 and 9, to the conclusion
        // state 23, and advances the level. The level score gains 500, is added to score, and
        // baseY takes the new total: a score of 1200 with level score 340 becomes 1200 + 840 =
        // 2040.
        if (GameCore.gameMode == 0) {
            switch (GameCore.level) {
                case 1:
                    if (this.progress >= this.progressWidth) {
                        if (this.conclusionImage != null) {
                            this.conclusionImage = null;
                        }
                        this.inputDisabled = true;
                        this.resources.stopSound();
                        this.resources.playSound((byte) 5);
                        GameCore.state = 21;
                        GameCore.level++;
                        this.game.reachedLevel = GameCore.level;
                        this.game.levelScore += 500;
                        GameCore.baseY = GameCore.score += this.game.levelScore;
                        this.deferredSound = true;
                        return;
                    }
                    break;
                case 2:
                    if (this.progress >= this.progressWidth) {
                        if (this.conclusionImage != null) {
                            this.conclusionImage = null;
                        }
                        this.resources.stopSound();
                        this.resources.playSound((byte) 5);
                        this.inputDisabled = true;
                        GameCore.state = 21;
                        this.game.levelScore += 500;
                        GameCore.baseY = GameCore.score += this.game.levelScore;
                        GameCore.level++;
                        this.game.reachedLevel = GameCore.level;
                        this.deferredSound = true;
                        return;
                    }
                    break;
                case 3:
                    if (this.progress >= this.progressWidth) {
                        if (this.conclusionImage == null) {
                            this.conclusionImage = ImageLoader.loadImage(7168);
                        }
                        this.resources.stopSound();
                        this.resources.playSound((byte) 5);
                        this.inputDisabled = true;
                        GameCore.state = 23;
                        // Level 3's completion also sets hero type 1.
                        GameCore.heroType = 1;
                        GameCore.level++;
                        this.game.reachedLevel = GameCore.level;
                        this.game.levelScore += 500;
                        GameCore.baseY = GameCore.score += this.game.levelScore;
                        this.deferredSound = true;
                        return;
                    }
                    break;
                case 4:
                case 5:
                case 7:
                case 8:
                    if (this.progress >= this.progressWidth) {
                        if (this.conclusionImage != null) {
                            this.conclusionImage = null;
                        }
                        this.resources.stopSound();
                        this.resources.playSound((byte) 5);
                        this.inputDisabled = true;
                        GameCore.state = 21;
                        GameCore.level++;
                        this.game.reachedLevel = GameCore.level;
                        this.game.levelScore += 500;
                        GameCore.baseY = GameCore.score += this.game.levelScore;
                        this.deferredSound = true;
                        return;
                    }
                    break;
                case 6:
                    if (this.progress >= this.progressWidth) {
                        if (this.conclusionImage == null) {
                            this.conclusionImage = ImageLoader.loadImage(49152);
                        }
                        this.resources.stopSound();
                        this.resources.playSound((byte) 5);
                        this.inputDisabled = true;
                        GameCore.state = 23;
                        GameCore.level++;
                        this.game.reachedLevel = GameCore.level;
                        this.game.levelScore += 500;
                        GameCore.baseY = GameCore.score += this.game.levelScore;
                        this.deferredSound = true;
                        return;
                    }
                    break;
                case 9:
                    if (this.progress >= this.progressWidth) {
                        if (this.conclusionImage == null) {
                            this.conclusionImage = ImageLoader.loadImage(50176);
                        }
                        this.resources.stopSound();
                        this.resources.playSound((byte) 5);
                        this.inputDisabled = true;
                        GameCore.state = 23;
                        GameCore.level++;
                        this.game.reachedLevel = GameCore.level;
                        this.game.levelScore += 500;
                        GameCore.baseY = GameCore.score += this.game.levelScore;
                        this.deferredSound = true;
                        return;
                    }
                    break;
                case 10:
                    if (this.progress >= this.progressWidth) {
                        this.resources.stopSound();
                        this.resources.playSound((byte) 5);
                        this.inputDisabled = true;
                        GameCore.state = 21;
                        GameCore.level++;
                        this.game.reachedLevel = GameCore.level;
                        this.game.levelScore += 500;
                        GameCore.baseY = GameCore.score += this.game.levelScore;
                        this.deferredSound = true;
                        return;
                    }
                    break;
                case 11:
                    if (this.progress >= this.progressWidth) {
                        this.resources.stopSound();
                        this.resources.playSound((byte) 5);
                        this.inputDisabled = true;
                        GameCore.state = 21;
                        this.game.reachedLevel = GameCore.level + 1;
                        // reachedLevel gets level + 1 before the level itself is advanced, so both
                        // end on the same number; hero type 0 is set here.
                        GameCore.heroType = 0;
                        this.game.levelScore += 500;
                        GameCore.baseY = GameCore.score += this.game.levelScore;
                        GameCore.level++;
                        this.deferredSound = true;
                        return;
                    }
                    break;
                case 12:
                    // Boss level: once the boss's health is at 0, or its death animation 14 has
                    // ended, lastScreen 10 makes paint run the win sequence and 500 more points
                    // are scored; this test runs every tick.
                    for (int i = 0; i < enemyCount; i++) {
                        if ((this.enemies[i].health <= 0) || ((this.enemies[i].animState == 14) && (this.enemies[i].frame == this.enemySprites.layers[14].frameCount))) {
                            GameCore.lastScreen = 10;
                            this.game.levelScore += 500;
                            GameCore.score += this.game.levelScore;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void updateProgress() {
        // tickCount * progressWidth / divisor, with the divisor growing from 1200 ticks on level 1
        // to 3600 on level 11; on a 240 px screen, tick 600 of level 1 gives 120. Other levels
        // leave progress unchanged.
        int levelFactor = this.tickCount * this.progressWidth;
        switch (GameCore.level) {
            case 1:
                this.progress = levelFactor / 1200;
                return;
            case 2:
                this.progress = levelFactor / 1500;
                return;
            case 3:
                this.progress = levelFactor / 1800;
                return;
            case 4:
                this.progress = levelFactor / 2100;
                return;
            case 5:
                this.progress = levelFactor / 2400;
                return;
            case 6:
                this.progress = levelFactor / 2600;
                return;
            case 7:
                this.progress = levelFactor / 2800;
                return;
            case 8:
                this.progress = levelFactor / 3000;
                return;
            case 9:
                this.progress = levelFactor / 3200;
                return;
            case 10:
                this.progress = levelFactor / 3400;
                return;
            case 11:
                this.progress = levelFactor / 3600;
                break;
            default:
                break;
        }
    }


    private void checkPowerUpPickups() {
        // A pickup needs a body box shifted 30 px down and at least one hit box to touch the
        // power-up, and none happens during the shield (animation 3). The power-up then goes to
        // animation 30 and is removed next tick.
        Rect t = new Rect();

        for (int i = 0; i <= 0; i++) {
            if ((this.powerUps[0].active) && (this.player.animState != 3)) {
                t.x = this.player.rect.x;
                t.y = this.player.rect.y + 30;
                t.width = this.player.rect.width;
                t.height = this.player.rect.height;

                if ((intersects(t, this.powerUps[0].rect)) &&
                        ((intersects(this.player.cells[0], this.powerUps[0].rect)) || (intersects(this.player.cells[1], this.powerUps[0].rect)) || (intersects(this.player.cells[2], this.powerUps[0].rect)))) {
                    if (this.powerUps[0].animState == 0) {
                        // Type 0 heals 5, capped at 30: health 27 becomes 30.
                        if (this.player.health <= 30) {
                            this.player.health = this.player.health + 5;
                            if (this.player.health >= 30)
                                this.player.health = 30;
                        }
                        this.powerUps[0].animState = 30;
                        this.powerUps[0].frame = 0;
                    } else if (this.powerUps[0].animState == 1) {
                        this.powerUps[0].animState = 30;
                        this.player.animState = 2;
                        this.powerUpActive = true;
                        this.powerUps[0].frame = 0;
                        this.player.frame = 0;
                    } else if (this.powerUps[0].animState == 2) {
                        this.player.animState = 3;
                        this.powerUps[0].animState = 30;
                        this.powerUps[0].frame = 0;
                        this.player.frame = 0;
                    }
                }
            }
        }
    }


    private void checkEnemyHits() {
        // Resolves the hero's attacks on active enemies; nothing happens while player.dirty is
        // set, from a boss hit until the boss's hurt animation ends.
        Rect enemyA = new Rect();
        Rect enemyB = new Rect();
        for (int loop = 0; loop < enemyCount; loop++) {
            if ((!this.enemies[loop].active) || (this.player.dirty)) {
                continue;
            }
            boolean hit = false;
            // The boss can only be hit in a 30 × 40 box 28 px into its sprite.
            if ((GameCore.level == 12) && (GameCore.gameMode == 0)) {
                enemyB.x = this.enemies[loop].rect.x + 28;
                enemyB.y = this.enemies[loop].rect.y;
                enemyB.width = 30;
                enemyB.height = 40;
            } else {
                enemyB.x = this.enemies[loop].rect.x;
                enemyB.y = this.enemies[loop].rect.y;
                enemyB.width = this.enemies[loop].rect.width;
                enemyB.height = this.enemies[loop].rect.height;
            }

            switch (this.player.animState) {
                case 0:
                case 10:
                    // Each active shot is enlarged by 10 px for the test, is used up by a hit and
                    // does 2 damage with the power-up, 1 without.
                    for (int innerLoop = 0; innerLoop < DisplayInfo.shotCount; innerLoop++) {
                        if (this.player.shots[innerLoop].active) {
                            enemyA.x = this.player.shots[innerLoop].rect.x;
                            enemyA.y = this.player.shots[innerLoop].rect.y;
                            enemyA.width = this.player.shots[innerLoop].rect.width + 10;
                            enemyA.height = this.player.shots[innerLoop].rect.height + 10;

                            if (intersects(enemyA, enemyB)) {
                                hit = true;
                                this.player.shots[innerLoop].active = false;
                                if (this.powerUpActive)
                                    this.enemies[loop].health = this.enemies[loop].health - 2;
                                else
                                    this.enemies[loop].health = this.enemies[loop].health - 1;
                            }
                        }
                    }
                    break;
                case 60:
                    // Special attack box: in front of hit box 1, starting 10 px above the hero and
                    // (10 + box 1's offset below the hero top) << 1 tall, so an offset of 20 gives
                    // 60 px. It does 2 damage on each tick of the animation, and on the mode-0
                    // boss level it hits without an overlap test.
                    enemyA.x = this.player.cells[1].x + this.player.cells[1].width;
                    enemyA.width = this.player.skin.layers[this.player.animState].width - this.player.cells[1].width - 11;
                    enemyA.y = this.player.rect.y - 10;
                    enemyA.height = 10 + (this.player.cells[1].y - this.player.rect.y) << 1;

                    if (!intersects(enemyA, enemyB) && (GameCore.level != 12 || GameCore.gameMode != 0)) {
                        break;
                    }
                    hit = true;
                    this.enemies[loop].health = this.enemies[loop].health - 2;
                    break;
                default:
                    break;
            }
            if (!hit) {
                continue;
            }
            // A killed enemy switches once to its death animation and moves 8 px up and left:
            // types 0 and 3 to 6 use 100 (10 points), type 1 uses 40 (10), type 2 uses 70 or 73 by
            // hero type (20) and the boss uses 14 (20).
            if (this.enemies[loop].health <= 0) {
                if ((this.enemies[loop].type == 0 || this.enemies[loop].type > 2 && this.enemies[loop].type < 7) && (this.enemies[loop].animState != 100)) {
                    this.enemies[loop].animState = 100;
                    this.enemies[loop].rect.x -= 8;
                    this.enemies[loop].rect.y -= 8;
                    this.game.levelScore += 10;
                    this.enemies[loop].frame = 0;
                } else if ((this.enemies[loop].type == 1) && (this.enemies[loop].animState != 40)) {
                    this.enemies[loop].animState = 40;
                    this.enemies[loop].rect.x -= 8;
                    this.enemies[loop].rect.y -= 8;
                    this.game.levelScore += 10;
                    this.enemies[loop].frame = 0;
                } else if ((this.enemies[loop].type == 2) && (this.enemies[loop].animState != (byte) (70 + GameCore.heroType * 3))) {
                    this.enemies[loop].animState = (byte) (70 + GameCore.heroType * 3);
                    this.enemies[loop].rect.x -= 8;
                    this.enemies[loop].rect.y -= 8;
                    this.game.levelScore += 20;
                    this.enemies[loop].frame = 0;
                } else if ((this.enemies[loop].type == 7) && (this.enemies[loop].animState != 14)) {
                    this.enemies[loop].animState = 14;
                    this.enemies[loop].rect.x -= 8;
                    this.enemies[loop].rect.y -= 8;
                    this.game.levelScore += 20;
                    this.enemies[loop].frame = 0;
                }
            } else if ((this.enemies[loop].health != 0) && (this.enemies[loop].type == 2)) {
                this.enemies[loop].animState = (byte) (81 + GameCore.heroType * 3);
                this.enemies[loop].frame = 0;
            } else if ((this.enemies[loop].health != 0) && (this.enemies[loop].type == 7)) {
                this.enemies[loop].animState = 13;
                this.enemies[loop].frame = 0;
                this.player.dirty = true;
            }
        }
    }

    private void checkEnemyCollisions() {
        // Body contact with a live enemy costs the hero 1 health per tick unless shielded and
        // costs non-boss enemies 1, so a 2-health enemy overlapping for two ticks costs the hero
        // 2. When the enemy dies this way the hero plays hurt animation 1 with sound 3 unless
        // shielded, and types 0 to 2 go back to their travelling animation.
        Rect t = new Rect();

        for (int i = 0; i < enemyCount; i++) {
            if ((this.enemies[i].active) && (this.enemies[i].health > 0)) {
                t.x = this.player.rect.x;
                t.y = this.player.rect.y + 30;
                t.width = this.player.rect.width;
                t.height = this.player.rect.height;
                if ((intersects(t, this.enemies[i].rect)) &&
                        ((intersects(this.player.cells[0], this.enemies[i].rect)) || (intersects(this.player.cells[1], this.enemies[i].rect)))) {
                    if (this.enemies[i].type != 7)
                        this.enemies[i].health = this.enemies[i].health - 1;
                    if (this.player.animState != 3)
                        this.player.health = this.player.health - 1;
                    if (this.enemies[i].health <= 0) {
                        this.player.frame = 0;
                        if (this.player.animState != 3) {
                            this.player.animState = 1;
                            if (GameScreen.soundOn)
                                this.resources.playSound((byte) 3);
                        }
                        if (this.enemies[i].type == 0) {
                            this.enemies[i].animState = 0;
                            this.enemies[i].rect.x -= 8;
                            this.enemies[i].rect.y -= 8;
                            this.game.levelScore += 10;
                        } else if (this.enemies[i].type == 1) {
                            this.enemies[i].animState = 1;
                            this.game.levelScore += 10;
                        } else if (this.enemies[i].type == 2) {
                            this.enemies[i].animState = 2;
                            this.enemies[i].rect.x -= 8;
                            this.enemies[i].rect.y -= 8;
                            this.game.levelScore += 20;
                        }
                        this.enemies[i].frame = 0;
                    }
                }
            }
        }
    }

    private static boolean intersects(Rect paramRectA, Rect paramRectB) {
        // x edges are exclusive, but the vertical test also counts touching: a first rect whose
        // bottom is y 50 meets a second starting at y 50, while a first rect ending at x 50 does
        // not meet one starting at x 50.
        if ((paramRectA.x + paramRectA.width > paramRectB.x) && (paramRectA.x < paramRectB.x + paramRectB.width) && (paramRectA.y + paramRectA.height >= paramRectB.y) && (paramRectA.y < paramRectB.y + paramRectB.height)) {
            return true;
        }
        return false;
    }


    private void updateEnemies() {
        // Advances each active enemy by its animState. Travelling states move left by speed and,
        // at the end of each animation cycle, free the slot if it is past the left edge. Death
        // animations play once and then free the slot for spawnEnemies; hurt animations 80, 81 and
        // 84 return to state 0. Boss states 13, 14, 82 and 120 do not move sideways and call
        // updateBossHover.
        for (int loop = 0; loop < enemyCount; loop++) {
            if (this.enemies[loop].active)
                switch (this.enemies[loop].animState) {
                    case 0:
                    case 3:
                        this.enemies[loop].frame++;
                        this.enemies[loop].rect.x -= this.enemies[loop].speed;
                        if (this.enemies[loop].frame == this.enemySprites.layers[this.enemies[loop].animState].frameCount) {
                            if (this.enemies[loop].rect.x + this.enemySprites.layers[0].width < 0) {
                                this.enemies[loop].active = false;
                                this.enemies[loop].health = 0;
                            }
                            this.enemies[loop].frame = 0;
                        }
                        break;
                    case 1:
                        this.enemies[loop].frame++;
                        this.enemies[loop].rect.x -= this.enemies[loop].speed;
                        if (this.enemies[loop].frame == this.enemySprites.layers[this.enemies[loop].animState].frameCount) {
                            if (this.enemies[loop].rect.x + this.enemySprites.layers[1].width < 0) {
                                this.enemies[loop].active = false;
                                this.enemies[loop].health = 0;
                            }
                            this.enemies[loop].frame = 0;
                        }
                        break;
                    case 2:
                        this.enemies[loop].frame++;
                        this.enemies[loop].rect.x -= this.enemies[loop].speed;
                        if (this.enemies[loop].frame == this.enemySprites.layers[this.enemies[loop].animState].frameCount) {
                            if (this.enemies[loop].rect.x + this.enemySprites.layers[2].width < 0) {
                                this.enemies[loop].active = false;
                                this.enemies[loop].health = 0;
                            }
                            this.enemies[loop].frame = 0;
                        }
                        break;
                    case 4:
                        this.enemies[loop].frame++;
                        this.enemies[loop].rect.x -= this.enemies[loop].speed;
                        if (this.enemies[loop].frame == this.enemySprites.layers[this.enemies[loop].animState].frameCount) {
                            if (this.enemies[loop].rect.x + this.enemySprites.layers[4].width < 0) {
                                this.enemies[loop].active = false;
                                this.enemies[loop].health = 0;
                            }
                            this.enemies[loop].frame = 0;
                            this.enemies[loop].animState = 4;
                        }
                        break;
                    case 5:
                        this.enemies[loop].frame++;
                        this.enemies[loop].rect.x -= this.enemies[loop].speed;
                        if (this.enemies[loop].frame == this.enemySprites.layers[this.enemies[loop].animState].frameCount) {
                            if (this.enemies[loop].rect.x + this.enemySprites.layers[0].width < 0) {
                                this.enemies[loop].active = false;
                                this.enemies[loop].health = 0;
                            }
                            this.enemies[loop].frame = 0;
                        }
                        break;
                    case 6:
                        this.enemies[loop].frame++;
                        this.enemies[loop].rect.x -= this.enemies[loop].speed;
                        if (this.enemies[loop].frame == this.enemySprites.layers[this.enemies[loop].animState].frameCount) {
                            if (this.enemies[loop].rect.x + this.enemySprites.layers[0].width < 0) {
                                this.enemies[loop].active = false;
                                this.enemies[loop].health = 0;
                            }
                            this.enemies[loop].frame = 0;
                        }
                        break;
                    case 13:
                        this.enemies[loop].frame++;
                        if (this.enemies[loop].frame == this.enemySprites.layers[this.enemies[loop].animState].frameCount) {
                            this.enemies[loop].frame = 0;
                            // The boss's hurt animation is over: back to idle 82, and the hero's
                            // attacks count again.
                            this.enemies[loop].animState = 82;
                            this.player.dirty = false;
                        }
                        updateBossHover();
                        break;
                    case 14:
                        this.enemies[loop].frame++;
                        if (this.enemies[loop].frame >= this.enemySprites.layers[this.enemies[loop].animState].frameCount) {
                            // Boss death animation finished; the slot stays inactive.
                            this.enemies[loop].active = false;
                            this.enemies[loop].animState = 14;
                        }
                        updateBossHover();
                        break;
                    case 40:
                        this.enemies[loop].frame++;
                        if (this.enemies[loop].frame >= this.enemySprites.layers[this.enemies[loop].animState].frameCount) {
                            this.enemies[loop].active = false;
                            this.enemies[loop].animState = 1;
                            this.enemies[loop].frame = 0;
                        }
                        break;
                    case 70:
                    case 73:
                    case 101:
                        this.enemies[loop].frame++;
                        if (this.enemies[loop].frame >= this.enemySprites.layers[this.enemies[loop].animState].frameCount) {
                            this.enemies[loop].active = false;
                            this.enemies[loop].animState = 0;
                            this.enemies[loop].frame = 0;
                        }
                        break;
                    case 80:
                    case 81:
                    case 84:
                        this.enemies[loop].frame++;
                        if (this.enemies[loop].frame == this.enemySprites.layers[this.enemies[loop].animState].frameCount) {
                            this.enemies[loop].frame = 0;
                            this.enemies[loop].active = true;
                            this.enemies[loop].animState = 0;
                        }
                        break;
                    case 82:
                        this.enemies[loop].frame++;
                        if (this.enemies[loop].frame == this.enemySprites.layers[this.enemies[loop].animState].frameCount) {
                            this.enemies[loop].frame = 0;
                            this.enemies[loop].active = true;
                            this.enemies[loop].animState = 82;
                        }
                        updateBossHover();
                        break;
                    case 100:
                        this.enemies[loop].frame++;
                        if (this.enemies[loop].frame >= this.enemySprites.layers[this.enemies[loop].animState].frameCount) {
                            this.enemies[loop].active = false;
                            this.enemies[loop].animState = 4;
                            this.enemies[loop].frame = 0;
                        }
                        break;
                    case 110:
                        this.enemies[loop].frame++;
                        this.enemies[loop].rect.x -= this.enemies[loop].speed;
                        if (this.enemies[loop].frame == this.enemySprites.layers[this.enemies[loop].animState].frameCount) {
                            if (this.enemies[loop].rect.x + this.enemySprites.layers[1].width < 0) {
                                this.enemies[loop].active = false;
                            }
                            this.enemies[loop].frame = 0;
                            this.enemies[loop].animState = 1;
                        }
                        break;
                    case 120:
                        // The boss attack only advances while the hero is alive. At the end of the
                        // cycle one of the three shots is launched 27 px right and 8 px below the
                        // boss's corner and the boss returns to 82, which updateBossHover turns
                        // back into 120, so the boss fires once per attack cycle.
                        if (this.player.health > 0) {
                            this.enemies[loop].frame++;
                            if (this.enemies[loop].frame == this.enemySprites.layers[this.enemies[loop].animState].frameCount) {
                                this.enemies[loop].frame = 0;
                                this.enemies[loop].active = true;
                                // fire the first idle boss projectile
                                for (int i = 0; i < 3; i++) {
                                    if (!this.enemies[loop].shots[i].active) {
                                        this.enemies[loop].animState = 82;
                                        this.enemies[loop].shots[i].timer = 0;
                                        this.enemies[loop].shots[i].active = true;
                                        this.enemies[loop].shots[i].rect.x = this.enemies[loop].rect.x + 27;
                                        this.enemies[loop].shots[i].rect.y = this.enemies[loop].rect.y + 8;
                                        break;
                                    }
                                    this.enemies[loop].animState = 82;
                                }
                            }
                            updateBossHover();
                        }
                        break;
                    default:
                        break;
                }
        }
    }

    private void spawnEnemies() {
        // Refills every inactive slot each tick. In mode 0 the type comes from a per-level table
        // whose early ticks only reach the first entries: level 7 draws from indices 0 to 3 before
        // tick 360, 0 to 4 before tick 840 and all 10 after. Mode 1 draws from {4, 1, 0, 5, 2},
        // widening at ticks 600 and 750.
        if (GameCore.gameMode == 0) {
            for (int loop = 0; loop < enemyCount; loop++) {
                if (!this.enemies[loop].active) {
                    switch (GameCore.level) {
                        case 1: {
                            byte[] types = {4, 1};
                            this.enemies[loop].type = types[randomRange(0, 1)];
                            break;
                        }
                        case 2: {
                            byte[] types = {4, 4, 4, 4, 0, 4, 1};
                            if (this.tickCount < 600) {
                                this.enemies[loop].type = types[randomRange(0, 0)];
                                break;
                            }
                            this.enemies[loop].type = types[randomRange(0, 6)];
                            break;
                        }
                        case 3: {
                            byte[] types = {4, 0, 6, 4, 4, 4, 1};
                            if (this.tickCount < 480) {
                                this.enemies[loop].type = types[randomRange(0, 0)];
                                break;
                            }
                            this.enemies[loop].type = types[randomRange(0, 6)];
                            break;
                        }
                        case 4: {
                            byte[] types = {4, 1, 2, 4, 4, 2, 5, 1};
                            if (this.tickCount < 360) {
                                this.enemies[loop].type = types[randomRange(0, 2)];
                                break;
                            }
                            this.enemies[loop].type = types[randomRange(0, 7)];
                            break;
                        }
                        case 5: {
                            byte[] types = {4, 1, 2, 4, 2, 5, 1};
                            if (this.tickCount < 300) {
                                this.enemies[loop].type = types[randomRange(0, 3)];
                                break;
                            }
                            this.enemies[loop].type = types[randomRange(0, 6)];
                            break;
                        }
                        case 6: {
                            byte[] types = {4, 1, 2, 5, 4, 5, 1};
                            if (this.tickCount < 300) {
                                this.enemies[loop].type = types[randomRange(0, 0)];
                                break;
                            }
                            this.enemies[loop].type = types[randomRange(0, 6)];
                            break;
                        }
                        case 7: {
                            byte[] types = {4, 3, 1, 4, 1, 0, 4, 1, 4, 0};
                            if (this.tickCount < 360) {
                                this.enemies[loop].type = types[randomRange(0, 3)];
                                break;
                            }
                            if (this.tickCount < 840) {
                                this.enemies[loop].type = types[randomRange(0, 4)];
                                break;
                            }
                            this.enemies[loop].type = types[randomRange(0, 9)];
                            break;
                        }
                        case 8: {
                            byte[] types = {4, 1, 3, 0, 1, 4, 3, 1, 0, 4, 3};
                            if (this.tickCount < 480) {
                                this.enemies[loop].type = types[randomRange(0, 3)];
                                break;
                            }
                            if (this.tickCount < 960) {
                                this.enemies[loop].type = types[randomRange(0, 4)];
                                break;
                            }
                            this.enemies[loop].type = types[randomRange(0, 10)];
                            break;
                        }
                        case 9: {
                            byte[] types = {4, 1, 0, 3, 1, 4, 3, 1, 0, 4, 3};
                            if (this.tickCount < 360) {
                                this.enemies[loop].type = types[randomRange(0, 3)];
                                break;
                            }
                            if (this.tickCount < 960) {
                                this.enemies[loop].type = types[randomRange(0, 4)];
                                break;
                            }
                            this.enemies[loop].type = types[randomRange(0, 10)];
                            break;
                        }
                        case 10: {
                            byte[] types = {0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 2};
                            if (this.tickCount < 360) {
                                this.enemies[loop].type = types[randomRange(0, 0)];
                                break;
                            }
                            if (this.tickCount < 960) {
                                this.enemies[loop].type = types[randomRange(0, 4)];
                                break;
                            }
                            this.enemies[loop].type = types[randomRange(0, 10)];
                            break;
                        }
                        case 11: {
                            byte[] types = {0, 0, 0, 1, 1, 0, 0, 0, 1, 0, 2};
                            if (this.tickCount < 300) {
                                this.enemies[loop].type = types[randomRange(0, 0)];
                                break;
                            }
                            if (this.tickCount < 900) {
                                this.enemies[loop].type = types[randomRange(0, 4)];
                                break;
                            }
                            this.enemies[loop].type = types[randomRange(0, 10)];
                            break;
                        }
                        case 12:
                            this.enemies[loop].type = 7;
                            break;
                        default:
                            break;
                    }
                    spawnEnemy(this.enemies[loop].type, loop);
                }
                // Level 12 stops after slot 0, so only the boss slot is ever spawned.
                if (GameCore.level == 12)
                    loop = enemyCount;
            }
            return;
        }
        if (GameCore.gameMode == 1) {
            for (int loop = 0; loop < enemyCount; loop++) {
                if (!this.enemies[loop].active) {
                    byte[] types = {4, 1, 0, 5, 2};
                    if (this.tickCount < 600) {
                        this.enemies[loop].type = types[randomRange(0, 1)];
                    } else if (this.tickCount < 750) {
                        this.enemies[loop].type = types[randomRange(0, 2)];
                    } else {
                        this.enemies[loop].type = types[randomRange(0, 4)];
                    }
                    spawnEnemy(this.enemies[loop].type, loop);
                }
            }
        }
    }

    private void updatePlayerState() {
        // Advances the hero's animation; most states return to idle 0 when frame reaches the
        // layer's frameCount. Hurt animation 1 requests the end screen while health is at 0
        // (lastScreen 9 in mode 0, 15 otherwise), and animation 123 holds its last frame and does
        // the same.
        switch (this.player.animState) {
            case 0:
                this.player.frame++;
                if (this.player.frame == this.player.skin.layers[this.player.animState].frameCount) {
                    this.player.frame = 0;
                    this.player.animState = 0;
                    return;
                }
                break;
            case 1:
                this.player.frame++;
                if (this.player.health <= 0) {
                    if (GameCore.gameMode == 0)
                        GameCore.lastScreen = 9;
                    else {
                        GameCore.lastScreen = 15;
                    }
                }
                if (this.player.frame == this.player.skin.layers[this.player.animState].frameCount) {
                    this.player.frame = 0;
                    this.player.animState = 0;
                    return;
                }
                break;
            case 2:
                // Power-up animation 2 heals 1 on finishing, up to 30, resets the shield counter
                // and clears the hit lock.
                this.player.frame++;
                if (this.player.frame == this.player.skin.layers[2].frameCount) {
                    this.player.frame = 0;
                    this.invulnerableTicks = 0;
                    if (this.player.health < 30)
                        this.player.health = this.player.health + 1;
                    this.player.animState = 0;
                    this.player.dirty = false;
                }
                break;
            case 3:
                this.player.frame++;
                if (this.player.frame == this.player.skin.layers[3].frameCount) {
                    this.player.frame = 0;
                    // The shield loops until more than 80 frames have been counted.
                    if (this.invulnerableTicks > 80) {
                        this.player.animState = 0;
                        this.invulnerableTicks = 0;
                        return;
                    }
                    this.player.animState = 3;
                    return;
                }
                break;
            case 10:
                this.player.frame++;
                if (this.player.frame == this.player.skin.layers[10].frameCount) {
                    this.player.frame = 0;
                    this.player.animState = 0;
                }
                // Shots launch from the hero's position on frame 1: all shotCount shots with the
                // power-up, otherwise the loop stops after the first.
                if (this.player.frame == 1) {
                    for (int i = 0; i < DisplayInfo.shotCount; i++) {
                        this.player.shots[i].active = true;
                        this.player.shots[i].rect.x = this.player.rect.x;
                        this.player.shots[i].rect.y = this.player.rect.y;
                        if (!this.powerUpActive)
                            i = DisplayInfo.shotCount;
                    }
                    return;
                }
                break;
            case 60:
                this.player.frame++;
                if (this.player.frame == this.player.skin.layers[this.player.animState].frameCount) {
                    this.player.frame = 0;
                    this.player.animState = 0;
                    return;
                }
                break;
            case 123:
                this.player.frame++;
                if (this.player.frame >= this.player.skin.layers[this.player.animState].frameCount) {
                    this.player.frame = this.player.skin.layers[this.player.animState].frameCount - 1;
                    if (GameCore.gameMode == 0) {
                        GameCore.lastScreen = 9;
                        return;
                    }
                    GameCore.lastScreen = 15;
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void drawScene(Graphics g) {
        // Draws the world for states 1, 2, 4, 5, 6, 8 and 11 in this order: scrolling ground,
        // backdrop strips, the power-up behind the hero, enemies behind and then in front of him,
        // the power-up in front, the hero, his shots and the HUD. Front or behind depends on y
        // against hit box 0. It also advances the gauge, the health-bar blink and the shield
        // counter, so these change per drawn frame.
        switch (GameCore.state) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 8:
            case 11: {
                if (this.powerUpActive)
                    DisplayInfo.shotCount = 3;
                else {
                    DisplayInfo.shotCount = 1;
                }

                if (this.groundTiles[0] != null) {
                    int tileWidth = this.groundTiles[0].getWidth();
                    // The ground shifts 5 px per tick: with a 48 px tile at tick 13, 65 % 48 = 17,
                    // so tiling starts at x -17 and repeats until the screen is covered.
                    int tileX = -(this.tickCount * 5 % tileWidth);
                    int tileY = this.backdropTiles[0].getHeight();
                    for (; tileX < GameCore.screenWidth; tileX += tileWidth) {
                        g.drawImage(this.groundTiles[0], tileX, tileY, 20);
                    }
                }
                for (int i = 0; i < 2; i++) {
                    g.drawImage(this.skySprites[i].image, this.skySprites[i].x, this.skySprites[i].y, 20);
                }
                drawPowerUps(g, false);
                for (int i = 0; i <= 0; i++) {
                    // A collected power-up is pinned beside the hero while it waits to be removed.
                    if (this.powerUps[0].animState == 30) {
                        this.powerUps[0].rect.x = this.player.rect.x - 10;
                        this.powerUps[0].rect.y = this.player.rect.y - 4;
                    }
                }
                drawEnemies(g, false);
                drawEnemies(g, true);
                drawPowerUps(g, true);

                // The hero sprite is drawn 11 px left of and 10 px above rect, the same offsets
                // startLevel used for the hit boxes.
                this.player.skin.draw(g, GameCore.drawer, false, this.player.animState, this.player.frame, this.player.rect.x - 11, this.player.rect.y - 10, 1);
                for (int i = 0; i < DisplayInfo.shotCount; i++) {
                    if (this.player.shots[i].active)
                        Rect.fill(g, new Rect(this.player.shots[i].rect.x, this.player.shots[i].rect.y, 10, 4), 16776960);
                }

                Rect localRect = new Rect(DisplayInfo.healthBarX - 1, DisplayInfo.healthBarY - 1, DisplayInfo.healthBarWidth + 2, DisplayInfo.barHeight + 1);
                new Rect(DisplayInfo.energyBarX - 1, DisplayInfo.energyBarY - 1, DisplayInfo.energyBarWidth + 2, DisplayInfo.barHeight + 1);
                Rect localRect3 = new Rect();

                g.drawImage(this.hudImage, 5, 0, 20);
                Rect localRect4;
                (localRect4 = new Rect()).set(DisplayInfo.energyBarX, DisplayInfo.energyBarY, this.barValue * DisplayInfo.energyBarWidth / progressMax, DisplayInfo.barHeight);
                Rect.fill(g, localRect4, 52479);
                if (!this.barReady) {
                    // The gauge drains and refills only outside states 2 and 5, so it stands still
                    // in the menu and under popups.
                    if ((this.barValue > 0) && (GameCore.state != 2) && (GameCore.state != 5)) {
                        this.barValue -= 5;
                    } else if (this.barValue <= 0) {
                        this.barReady = true;
                    }
                } else if ((this.barReady) && (this.barValue < progressMax) && (GameCore.state != 2) && (GameCore.state != 5)) {
                    this.barValue++;
                }
                // The health bar is health / 30 of healthBarWidth.
                localRect3.set(DisplayInfo.healthBarX, DisplayInfo.healthBarY, this.player.health * DisplayInfo.healthBarWidth / 30, DisplayInfo.barHeight);
                if (this.barFlashOn)
                    Rect.fill(g, localRect3, 16711680);
                else {
                    Rect.fill(g, localRect3, 65280);
                }

                // blink the health bar while it is low
                if (this.player.health * localRect.width / 30 < 30) {
                    // The threshold uses the framed width, healthBarWidth + 2: with 62 px, health
                    // 14 gives 28 and blinks while 15 gives 31 and does not. The bar lights at
                    // count 2 of every 6 and darkens at 5, three frames each, and stays dark in
                    // state 2.
                    this.barFlashTimer++;
                    if (this.barFlashTimer % 6 == 2) {
                        if (GameCore.state != 2)
                            this.barFlashOn = true;
                        else
                            this.barFlashOn = false;
                    } else if (this.barFlashTimer % 6 == 5) {
                        this.barFlashOn = false;
                    }
                    if (this.barFlashTimer > 100) {
                        this.barFlashTimer = 0;
                    }
                } else {
                    this.barFlashOn = false;
                    this.barFlashTimer = 0;
                }

                if (this.player.animState == 3) {
                    // Shield frames are counted per drawn frame; updatePlayerState reads the
                    // count.
                    this.invulnerableTicks++;
                }
                break;
            }
            default:
                break;
        }
    }


    private void drawProgressBar(Graphics g) {
        // For levels 1 to 11 it draws the track image on the ground line, a fill from
        // progressFillX rightwards and the marker at progress. progressFillX is updated after the
        // fill is drawn, so the fill lags the marker by one frame. Once progress passes
        // screenWidth - endThreshold the fill blinks with the same 6-frame cycle as the health
        // bar.
        switch (GameCore.level) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11: {
                if (this.trackImage == null) {
                    this.trackImage = ImageLoader.loadImage(8192);
                }

                if (this.markerImage == null) {
                    this.markerImage = ImageLoader.loadImage(10242);
                }
                new Rect(0, DisplayInfo.groundY - 1, this.progressWidth, this.progressHeight - 4);
                Rect localRect2 = new Rect(this.progressFillX, DisplayInfo.groundY + 1, this.progressWidth, this.progressHeight);

                g.drawImage(this.trackImage, 0, DisplayInfo.groundY, 20);
                if (!this.barFlashEndState)
                    Rect.fill(g, localRect2, 5101824);
                else {
                    Rect.fill(g, localRect2, 16711680);
                }

                this.progressFillX = this.progress + 3;
                this.resources.font.setStyle(GameScreen.frameSetC);
                g.drawImage(this.markerImage, this.progressLeft + this.progress + 1, this.progressTop - 1 - (this.resources.font.getHeight() - this.progressHeight >> 1) - 1, 20);

                // blink when the end of the level is near
                if (this.progress > GameCore.screenWidth - this.endThreshold) {
                    this.barFlashEndTimer++;
                    if (this.barFlashEndTimer % 6 == 2) {
                        if (GameCore.state != 2)
                            this.barFlashEndState = true;
                        else
                            this.barFlashEndState = false;
                    } else if (this.barFlashEndTimer % 6 == 5) {
                        this.barFlashEndState = false;
                    }
                    if (this.barFlashEndTimer > 100) {
                        this.barFlashEndTimer = 0;
                        return;
                    }
                    break;
                }
                this.barFlashEndState = false;
                this.barFlashEndTimer = 0;
                break;
            }
            default:
                break;
        }
    }


    private void drawEnemies(Graphics g, boolean front) {
        for (int i = 0; i < enemyCount; i++) {
            // Called once for enemies at or above hit box 0 and once for those below it, so lower
            // enemies overlap the ones drawn before them.
            if (front && this.enemies[i].rect.y > this.player.cells[0].y || !front && this.enemies[i].rect.y <= this.player.cells[0].y) {
                if ((GameCore.level == 12) && (GameCore.gameMode != 1)) {
                    if (this.enemies[i].active) {
                        this.enemySprites.draw(g, GameCore.drawer, false, this.enemies[i].animState, this.enemies[i].frame, this.enemies[i].rect.x, this.enemies[i].rect.y, 1);
                    }

                    // boss health gauge
                    Slot enemy = this.enemies[i];
                    Rect b;
                    (b = new Rect()).set(enemy.rect.x + enemy.rect.width - 4, enemy.rect.y, 7, 32);
                    Rect.fill(g, b, 16777215);
                    b.set(enemy.rect.x + enemy.rect.width - 4 + 1, enemy.rect.y + 1, 5, 30);
                    Rect.fill(g, b, 0);
                    // Boss gauge: fill height is health * 24 / 50, growing up from the bottom, so
                    // 25 health gives 12 px starting 14 px below the boss's top. The gauge is
                    // drawn even while the boss slot is inactive.
                    int i5 = enemy.health * 24 / 50;
                    b.set(enemy.rect.x + enemy.rect.width - 4 + 2, enemy.rect.y + 2 + (24 - i5), 3, i5);
                    Rect.fill(g, b, 3394610);
                    b.set(enemy.rect.x + enemy.rect.width - 4 + 2, enemy.rect.y + 4 + 24, 3, 1);
                    Rect.fill(g, b, 3394610);
                    b.set(enemy.rect.x + enemy.rect.width - 4 + 3, enemy.rect.y + 3 + 24, 1, 3);
                    Rect.fill(g, b, 3394610);
                    continue;
                }
                if (this.enemies[i].active) {
                    this.enemySprites.draw(g, GameCore.drawer, false, this.enemies[i].animState, this.enemies[i].frame, this.enemies[i].rect.x, this.enemies[i].rect.y, 1);
                }
            }
        }
    }


    private void drawPowerUps(Graphics g, boolean front) {
        for (int i = 0; i <= 0; i++) {
            // The layer is chosen by type, and a collected power-up (animation 30) is not drawn.
            if ((front && this.powerUps[0].rect.y > this.player.cells[0].y || !front && this.powerUps[0].rect.y <= this.player.cells[0].y) && this.powerUps[0].active && this.powerUps[0].animState != 30) {
                this.powerUpSprites.draw(g, GameCore.drawer, false, this.powerUps[0].type, this.powerUps[0].frame, this.powerUps[0].rect.x, this.powerUps[0].rect.y, 1);
            }
        }
    }


    private void drawLevelComplete(Graphics g) {
        drawBackground(g);
        g.setColor(255, 255, 255);
        this.resources.font.setStyle(GameScreen.frameSetC);

        // Level was already advanced at completion, so level - 1 is the number of levels finished.
        this.resources.font.drawString(g, new StringBuffer("Levels Completed: ").append(GameCore.level - 1).toString(), GameCore.screenWidth >> 1, DisplayInfo.contentTop - 5, 17);

        String text = GameScreen.strings.get(85);
        this.resources.textBox.setText(text, 5);
        this.resources.textBox.paint(g, DisplayInfo.contentTop + (this.resources.font.getHeight() << 1) + 25, true);

        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        this.resources.font.drawString(g, new StringBuffer("Your Score : ").append(GameCore.score).toString(), GameCore.screenWidth >> 1, DisplayInfo.contentTop + (DisplayInfo.contentHeight + this.resources.font.getHeight()) >> 1, 17);

        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        // Soft keys differ after a loss, which set looping.
        if (!GameCore.looping) {
            this.game.drawSoftKeys(44, -1, g);
        } else {
            this.game.drawSoftKeys(40, 7, g);
        }
        // refresh one frame after the screen first shows
        if (this.deferredSound) {
            if (this.logoDrawn) {
                this.game.menuWidget.refresh();
                this.deferredSound = false;
                this.logoDrawn = false;
            } else {
                this.logoDrawn = true;
            }
        }
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }


    private void initLevelLayout() {
        // progressTop = groundY + ((5 - 3) >> 1) = groundY + 1, centring the 3 px inner height in
        // the 5 px bar.
        this.progressHeight = 5;
        this.progressWidth = GameCore.screenWidth;
        this.progressFillX = 0;
        this.progress = 0;
        this.progressInnerHeight = this.progressHeight - 2;
        this.progressLeft = this.progressFillX;
        this.progressTop = DisplayInfo.groundY + (this.progressHeight - this.progressInnerHeight >> 1);
    }


    private void initCloudSprites() {
        // Strip 1 starts where strip 0 ends, both at the top of the screen.
        this.skySprites = new FrameImage[2];
        for (int i = 0; i < 2; i++) {
            this.skySprites[i] = new FrameImage();
        }

        this.skySprites[0].image = this.backdropTiles[0];
        this.skySprites[0].x = 0;
        this.skySprites[0].y = 0;

        this.skySprites[1].image = this.backdropTiles[1];
        this.skySprites[1].x = this.skySprites[0].x + this.skySprites[0].image.getWidth();
        this.skySprites[1].y = 0;
    }


    private void initGroundSprites() {
        // Both ground strips rest on the bottom of the screen, the second starting where the first
        // ends.
        this.groundSprites = new FrameImage[2];
        for (int i = 0; i < 2; i++) {
            this.groundSprites[i] = new FrameImage();
        }

        this.groundSprites[0].image = this.groundTiles[0];
        this.groundSprites[0].x = 0;
        this.groundSprites[0].y = GameCore.screenHeight - this.groundSprites[0].image.getHeight();

        this.groundSprites[1].image = this.groundTiles[0];
        this.groundSprites[1].x = this.groundSprites[0].x + this.groundSprites[0].image.getWidth();
        this.groundSprites[1].y = GameCore.screenHeight - this.groundSprites[0].image.getHeight();
    }


    private void prepareEndScreen() {
        // The loss state 9 loads the fail image; states 9 and 10 load GameCore's animation and
        // start it at index 0 with animState 2, which drawPlaying sets to 1 for a loss.
        if ((GameCore.state == 9) && (failImage == null)) {
            failImage = ImageLoader.loadImage(48128);
        }
        switch (GameCore.state) {
            case 9:
            case 10:
                this.game.loadAnimation();
                this.game.animState = 2;
                this.game.animIndex = 0;
                break;
            case 13:
                return;
            default:
                break;
        }
    }

    private void releaseEndAnimation() {
        this.game.releaseAnimation();
    }


    private void loadImages() {
        // releaseImages runs first, so every call loads fresh images into the kept arrays. Mode 0
        // picks images by level group 1 to 3, 4 to 6 or 7 to 12, mode 1 by attempts 0 or 1; any
        // other case leaves the slots null.
        releaseImages();

        if (this.hudImage == null) {
            this.hudImage = ImageLoader.loadImage(27648);
        }

        if (this.groundTiles == null) {
            this.groundTiles = new Image[1];
        }

        if (this.backdropTiles == null) {
            this.backdropTiles = new Image[3];
        }

        if (GameCore.gameMode == 0) {
            if ((GameCore.level > 0) && (GameCore.level < 4)) {
                if (this.groundTiles[0] == null) {
                    this.groundTiles[0] = ImageLoader.loadImage(35840);
                }
                if (this.backdropTiles[0] == null) {
                    this.backdropTiles[0] = ImageLoader.loadImage(36864);
                }
                if (this.backdropTiles[1] == null) {
                    this.backdropTiles[1] = ImageLoader.loadImage(20481);
                }
                if (this.backdropTiles[2] == null) {
                    this.backdropTiles[2] = this.backdropTiles[0];
                }
            } else if ((GameCore.level >= 4) && (GameCore.level < 7)) {
                if (this.groundTiles[0] == null) {
                    this.groundTiles[0] = ImageLoader.loadImage(40960);
                }
                if (this.backdropTiles[0] == null) {
                    this.backdropTiles[0] = ImageLoader.loadImage(38912);
                }
                if (this.backdropTiles[1] == null) {
                    this.backdropTiles[1] = ImageLoader.loadImage(39936);
                }
                if (this.backdropTiles[2] == null) {
                    this.backdropTiles[2] = this.backdropTiles[0];
                }
            } else if ((GameCore.level >= 7) && (GameCore.level <= 12)) {
                if (this.groundTiles[0] == null) {
                    this.groundTiles[0] = ImageLoader.loadImage(41984);
                }
                if (this.backdropTiles[0] == null) {
                    this.backdropTiles[0] = ImageLoader.loadImage(43009);
                }
                if (this.backdropTiles[1] == null) {
                    this.backdropTiles[1] = ImageLoader.loadImage(44032);
                }
                if (this.backdropTiles[2] == null) {
                    this.backdropTiles[2] = this.backdropTiles[0];
                }
            }
        } else if (GameCore.gameMode == 1) {
            switch (GameCore.attempts) {
                case 0:
                    if (this.groundTiles[0] == null) {
                        this.groundTiles[0] = ImageLoader.loadImage(35840);
                    }
                    if (this.backdropTiles[0] == null) {
                        this.backdropTiles[0] = ImageLoader.loadImage(36864);
                    }
                    if (this.backdropTiles[1] == null) {
                        this.backdropTiles[1] = ImageLoader.loadImage(20481);
                    }
                    if (this.backdropTiles[2] == null) {
                        this.backdropTiles[2] = this.backdropTiles[0];
                    }
                    break;
                case 1:
                    if (this.groundTiles[0] == null) {
                        this.groundTiles[0] = ImageLoader.loadImage(40960);
                    }
                    if (this.backdropTiles[0] == null) {
                        this.backdropTiles[0] = ImageLoader.loadImage(38912);
                    }
                    if (this.backdropTiles[1] == null) {
                        this.backdropTiles[1] = ImageLoader.loadImage(39936);
                    }
                    if (this.backdropTiles[2] == null) {
                        this.backdropTiles[2] = this.backdropTiles[0];
                    }
                    break;
                default:
                    break;
            }
        }
    }


    private void releaseImages() {
        // Clears the HUD image and every entry of the ground, backdrop and strip arrays while
        // keeping the arrays themselves, so loadImages can refill them by index.
        if (this.hudImage != null) {
            this.hudImage = null;
        }
        if (this.groundTiles != null) {
            for (int i = 0; i <= 0; i++) {
                this.groundTiles[0] = null;
            }
        }
        if (this.groundSprites != null) {
            for (int i = 0; i < 2; i++) {
                this.groundSprites[i] = null;
            }
        }
        if (this.backdropTiles != null) {
            for (int i = 0; i <= 2; i++) {
                this.backdropTiles[i] = null;
            }
        }
        if (this.skySprites != null) {
            for (int i = 0; i < 2; i++)
                this.skySprites[i] = null;
        }
    }


    private static int randomRange(int min, int max) {
        // Returns a value from min to max inclusive: the remainder of nextInt by (max - min + 1)
        // lies between -(n - 1) and n - 1, and its absolute value between 0 and n - 1.
        // randomRange(7, 10) uses n 4 and returns 7 to 10; min equal to max always returns min.
        return Math.abs(random.nextInt() % (max + 1 - min)) + min;
    }


    private void spawnEnemy(int type, int index) {
        // Mode-0 boss level: 50 health, no horizontal speed, idle animation 82, placed 5 px from
        // the right edge and vertically centred, with its three shots reset at its left edge.
        if ((GameCore.level == 12) && (GameCore.gameMode != 1)) {
            this.enemies[index].health = 50;
            this.enemies[index].speed = 0;
            this.enemies[index].animState = 82;
            this.enemies[index].rect.x = GameCore.screenWidth - this.enemySprites.layers[82].width - 5;
            this.enemies[index].rect.y = (GameCore.screenHeight - this.enemySprites.layers[82].height) / 2;
            this.enemies[index].rect.width = this.enemySprites.layers[82].width;
            this.enemies[index].rect.height = this.enemySprites.layers[82].height;
            this.enemies[index].frame = 0;
            for (int start = 0; start < 3; start++) {
                this.enemies[index].shots[start].active = false;
                this.enemies[index].shots[start].timer = 0;
                this.enemies[index].shots[start].rect.x = this.enemies[index].rect.x;
                this.enemies[index].shots[start].rect.y = this.enemies[index].rect.y + this.enemySprites.layers[82].height / 2 + 8;
                this.enemies[index].shots[start].rect.width = 9;
                this.enemies[index].shots[start].rect.height = 8;
            }
            this.enemies[index].active = true;
            return;
        }
        int baseY = this.backdropTiles[0].getHeight();
        if (enemyMargin <= 0) {
            enemyMargin = 50;
        }
        // Spawn band for regular enemies: from the backdrop's bottom down to enemyMargin above
        // hero box 2's height over the ground.
        int minY = DisplayInfo.groundY - this.player.cells[2].height - enemyMargin;
        int minSpeed;
        int maxSpeed;
        // In state 1 speeds are random from 7 to 12; otherwise every enemy gets enemySpeed
        // exactly.
        if (GameCore.state == 1) {
            minSpeed = 7;
            maxSpeed = 12;
            if (enemyMargin <= 0) {
                enemyMargin = 50;
            }
            minY = DisplayInfo.groundY - this.player.cells[2].height - enemyMargin;
        } else {
            minSpeed = enemySpeed;
            maxSpeed = enemySpeed;
        }
        System.out.println(new StringBuffer("EnemyType").append(type).toString());
        // Types 0 and 1 have 1 health, types 2 to 6 have 2; each type uses the layer with its own
        // number as its travelling animation.
        switch (type) {
            case 0:
                this.enemies[index].health = 1;
                this.enemies[index].speed = randomRange(minSpeed, maxSpeed);
                this.enemies[index].animState = 0;
                break;
            case 1:
                this.enemies[index].health = 1;
                this.enemies[index].speed = randomRange(minSpeed, maxSpeed);
                this.enemies[index].animState = 1;
                break;
            case 2:
                this.enemies[index].health = 2;
                this.enemies[index].speed = randomRange(minSpeed, maxSpeed);
                this.enemies[index].animState = 2;
                break;
            case 3:
                this.enemies[index].health = 2;
                this.enemies[index].speed = randomRange(minSpeed, maxSpeed);
                this.enemies[index].animState = 3;
                break;
            case 4:
                this.enemies[index].health = 2;
                this.enemies[index].speed = randomRange(minSpeed, maxSpeed);
                this.enemies[index].animState = 4;
                break;
            case 5:
                this.enemies[index].health = 2;
                this.enemies[index].speed = randomRange(minSpeed, maxSpeed);
                this.enemies[index].animState = 5;
                break;
            case 6:
                this.enemies[index].health = 2;
                this.enemies[index].speed = randomRange(minSpeed, maxSpeed);
                this.enemies[index].animState = 6;
                break;
            default:
                break;
        }
        // Heights alternate relative to enemy 0: when it is active and in the upper half of the
        // band the new enemy goes to the lower half, and the other way round.
        int limit = minY - this.enemySprites.layers[this.enemies[index].animState].height;
        if (enemyCount > 0) {
            if (this.enemies[0].active) {
                if (this.enemies[0].rect.y <= baseY + (limit - baseY >> 1))
                    this.enemies[index].rect.y = randomRange(baseY + (limit - baseY >> 1), limit);
                else {
                    this.enemies[index].rect.y = randomRange(baseY, baseY + (limit - baseY >> 1));
                }
            } else {
                this.enemies[index].rect.y = randomRange(baseY, limit);
            }
        }
        // x lies past the right edge by the sprite's width plus a random gap from screenWidth / 16
        // to screenWidth / 8 + screenWidth / 16 * (level + 1): on a 240 px screen at level 3, 15
        // to 30 + 15 * 4 = 90 px.
        this.enemies[index].rect.x = GameCore.screenWidth + this.enemySprites.layers[this.enemies[index].animState].width + randomRange(GameCore.screenWidth >> 4, (GameCore.screenWidth >> 3) + (GameCore.screenWidth >> 4) * (GameCore.level + 1));

        this.enemies[index].rect.width = this.enemySprites.layers[this.enemies[index].animState].width;
        this.enemies[index].rect.height = this.enemySprites.layers[this.enemies[index].animState].height;
        this.enemies[index].frame = 0;

        this.enemies[index].active = true;
        // push the new enemy further right for every overlapping pair
        for (int i = 0; i < enemyCount - 1; i++) {
            Rect localRect = new Rect();
            for (int m = i + 1; m < enemyCount; m++) {
                localRect.x = this.enemies[i].rect.x;
                localRect.y = this.enemies[i].rect.y;
                localRect.width = this.enemies[i].rect.width;
                localRect.height = this.enemies[i].rect.height;
                if (intersects(localRect, this.enemies[m].rect)) {
                    this.enemies[index].rect.x += 100;
                }
            }
        }
    }

    private void updateBossHover() {
        // Makes the boss follow the hero vertically by 3 px per tick. It moves down when the
        // hero's quarter point, box 0's top plus a quarter of boxes 0 and 1, is at or below the
        // boss top + 8, and up when the hero's half point is at or above it; between the two it
        // holds. With box 0 at y 100 and 40 px of boxes, 110 and 120: a boss reference of 105
        // moves down, 115 holds, 125 moves up.
        for (int i = 0; i <= 0; i++) {
            if ((this.enemies[0].animState == 82) || (this.enemies[0].animState == 120)) {
                if (this.player.cells[0].y + (this.player.cells[0].height + this.player.cells[1].height >> 2) >= this.enemies[0].rect.y + 8) {
                    this.enemies[0].rect.y += 3;
                    int floor = GameCore.screenHeight;
                    // The boss stops at the screen bottom, or at groundY on screens taller than
                    // 220 px.
                    if (GameCore.screenHeight > 220) {
                        floor = DisplayInfo.groundY;
                    }
                    if (this.enemies[0].rect.y > floor - this.enemies[0].rect.height)
                        this.enemies[0].rect.y = floor - this.enemies[0].rect.height;
                } else if (this.player.cells[0].y + (this.player.cells[0].height + this.player.cells[1].height) / 2 <= this.enemies[0].rect.y + 8) {
                    this.enemies[0].rect.y -= 3;
                }
                // An idle boss is switched to attack animation 120 from its first frame.
                if (this.enemies[0].animState != 120) {
                    this.enemies[0].frame = 0;
                    this.enemies[0].animState = 120;
                }
            }
        }
    }


    public static void setWeapon(int weapontype) {
        // Stores the slot, then picks the sprite: type 1 uses sprite 5, types 0, 2 and 3 use
        // sprite 3, and other values keep the previous sprite. The slot indexes buttonX and
        // buttonY, so it must stay within 0 to 7.
        weaponSlot = weapontype;
        switch (weapontype) {
            case 0:
                weaponSprite = 3;
                return;
            case 1:
                weaponSprite = 5;
                return;
            case 2:
                weaponSprite = 3;
                return;
            case 3:
                weaponSprite = 3;
                break;
            default:
                break;
        }
    }
}
