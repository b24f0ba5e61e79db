/*
 * Runs the game's front-end menu as a set of numbered sub-screens held in the static
 * currentScreen. enterScreen builds a sub-screen by loading MenuList with row text ids, per-row
 * screen ids and soft keys, or by loading a text box; paint then draws whichever sub-screen is
 * current. onKeyPressed turns key codes into scrolling, going back or selecting, and
 * handleSelection runs the chosen row's action before moving on to the next sub-screen. State is
 * shared through GameCore statics, GameScreen.selected and the MenuList columns. Resources are
 * loaded, and the current sub-screen is rebuilt, when onHide(false) runs; onShow(false) releases
 * them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

/**
 * Screen object swapped in through BaseScreen, which supplies the shared core object and the
 * background field used here.
 */
public final class MenuScreen extends BaseScreen
{

    /**
     * Needs BaseScreen.shared to already hold a GameCore, since the cast fails otherwise.
     * Resetting selectedIndex to 0 means the first rebuild in onHide highlights the first row.
     */
    public MenuScreen()
    {
        game = (GameCore)shared;
        FrameTimer.frameDelay = 70L;
        FrameTimer.running = true;
        uiHelper = GameScreen.instance;
        GameCore.selectedIndex = 0;
        menuController = new MenuList(game);
        overlay = new ConnectScreen(game);
    }

    /**
     * i is the sub-screen id, and flag asks for that screen's column selection to be reset. An id
     * of -1 means the main menu with a forced reset: previousScreen and currentScreen both end at
     * 0.
     */
    private void enterScreen(int i, boolean flag)
    {
        if (i == -1)
        {
            previousScreen = 0;
            i = 0;
            currentScreen = 0;
            flag = true;
        }
        previousScreen = currentScreen;
        currentScreen = i;
        // Capacity and mode are put back to defaults on every entry, and bounds are sized for 6
        // rows. List screens then recompute the bounds for their own row count.
        menuController.capacity = 7;
        menuController.mode = 0;
        if (flag)
        {
            menuController.columns[i].reset();
        }
        menuController.computeBounds(6);
        // Tells ConnectScreen which sub-screen is now showing.
        ConnectScreen.requestState = i;
        switch (i)
        {
            case 0:
                // Main menu. ai1 holds the row text ids and ai2 the parallel per-row values; the
                // values in ai2 match screen ids handled by this switch.
                int ai1[] = null;
                int ai2[] = null;
                // With the extra item there are 7 rows instead of 6. The added row has text 19 and
                // value 12.
                if (GameMIDlet.hasExtraItem)
                {
                    ai1 = new int[]
                    {
                        14, 15, 16, 17, 18, 19, 20
                    };
                    ai2 = new int[]
                    {
                        7, 1, 2, 3, 8, 12, 4
                    };
                    try
                    {
                        // Row 4 leads to screen 8 only when linkEnabled is "true" and webSite is
                        // non-empty; otherwise it leads to 5. A null linkEnabled makes equals
                        // throw, and the catch then picks 5.
                        if (GameMIDlet.linkEnabled.equals("true") && GameMIDlet.webSite != null && !GameMIDlet.webSite.equals(""))
                        {
                            ai2[4] = 8;
                        }
                        else
                        {
                            ai2[4] = 5;
                        }
                    }
                    catch (Exception _ex)
                    {
                        ai2[4] = 5;
                    }
                }
                else
                {
                    ai1 = new int[]
                    {
                        14, 15, 16, 17, 18, 20
                    };
                    ai2 = new int[]
                    {
                        7, 1, 2, 3, 8, 4
                    };
                    try
                    {
                        // Same rule as the seven-row branch, applied to index 4 of the six-row
                        // arrays.
                        if (GameMIDlet.linkEnabled.equals("true") && GameMIDlet.webSite != null && !GameMIDlet.webSite.equals(""))
                        {
                            ai2[4] = 8;
                        }
                        else
                        {
                            ai2[4] = 5;
                        }
                    }
                    catch (Exception _ex)
                    {
                        ai2[4] = 5;
                    }
                }
                int ai3[] = ai1;
                int ai4[] = ai2;
                // Row count is 7 or 6. It sizes the bounds before setItems and populate lay out
                // the rows.
                int i2 = ai3.length;
                menuController.computeBounds(i2);
                menuController.setItems(i, ai3, ai4, -1, -1, i2, -1, -1, -1, -1);
                menuController.populate(i, ai3, i2);
                // Only the main menu starts a sound here; most other sub-screens stop it on entry.
                uiHelper.playSound((byte)0);
                if (!GameMIDlet.hasExtraItem)
                {
                    Settings.showNotice = false;
                }
                return;

            case 11: // '\013'
                String s1 = GameScreen.strings.get(84);
                // Fits the text into the list height after reserving two font heights. For
                // example, height 200 and fontHeight 16 give (200-32)/16 = 10 lines, the remainder
                // dropped by integer division.
                int j2 = (menuController.bounds.height - (GameCore.fontHeight << 1)) / GameCore.fontHeight;
                uiHelper.textBox.setText(s1, j2);
                menuController.setItems(i, null, null, -1, -1, 0, -1, -1, 2, 3);
                return;

            case 12: // '\f'
                uiHelper.stopSound();
                String s2 = GameScreen.strings.get(47);
                int k2 = (menuController.bounds.height - (GameCore.fontHeight << 1)) / GameCore.fontHeight;
                uiHelper.textBox.setText(s2, k2);
                menuController.setItems(i, null, null, -1, -1, 0, -1, 0, 2, 3);
                return;

            case 4: // '\004'
                uiHelper.stopSound();
                // Visible line count uses lineHeight and keeps one line back. For example,
                // textAreaHeight 240, fontHeight 16 and lineHeight 18 give 208/18 = 11, minus 1 =
                // 10.
                int l2 = (DisplayInfo.textAreaHeight - (GameCore.fontHeight << 1)) / GameCore.lineHeight - 1;
                String s3 = GameScreen.strings.get(26);
                uiHelper.textBox.setText(s3, l2);
                menuController.setItems(i, null, null, -1, -1, 0, -1, 0, 2, 3);
                return;

            case 3: // '\003'
                uiHelper.stopSound();
                String s4 = GameScreen.strings.get(32);
                // Keeps back two lines instead of one because paint draws a title above the text
                // on screens 2 and 3.
                int i3 = (DisplayInfo.textAreaHeight - (GameCore.fontHeight << 1)) / GameCore.lineHeight - 2;
                uiHelper.textBox.setText(s4, i3);
                menuController.setItems(i, null, null, 17, -1, 0, -1, 0, -1, 1);
                return;

            case 2: // '\002'
                uiHelper.stopSound();
                int j3 = (DisplayInfo.textAreaHeight - (GameCore.fontHeight << 1)) / GameCore.lineHeight - 2;
                String s5 = GameScreen.strings.get(80);
                uiHelper.textBox.setText(s5, j3);
                menuController.setItems(i, null, null, 16, -1, 0, -1, 0, -1, 1);
                return;

            case 1: // '\001'
                // previousScreen was already updated above, so sound stops only when arriving from
                // the main menu.
                if (previousScreen == 0)
                {
                    uiHelper.stopSound();
                }
                // The first row's text is whatever GameCore.pending holds. handleSelection swaps
                // it between 10 and 11 and then re-enters this same screen, because that row's
                // value is 1, so the label is rebuilt.
                int ai7[] =
                {
                    GameCore.pending, 12
                };
                int ai8[] =
                {
                    1, 9
                };
                int i5 = ai7.length;
                menuController.computeBounds(i5);
                menuController.setItems(i, ai7, ai8, -1, -1, i5, -1, 0, -1, 1);
                menuController.populate(i, ai7, i5);
                return;

            case 10: // '\n'
                uiHelper.stopSound();
                // Both rows have value -1. handleSelection marks screen 10 as handled and uses the
                // row index itself, not a target.
                int ai9[] =
                {
                    65, 67
                };
                int ai10[] =
                {
                    -1, -1
                };
                int k5 = ai9.length;
                menuController.computeBounds(k5);
                menuController.setItems(i, ai9, ai10, -1, -1, k5, -1, 7, 0, 1);
                GameScreen.selected = menuController.columns[i].selected; // the Select soft key takes the highlighted row
                menuController.populate(i, ai9, k5);
                return;

            case 8: // '\b'
                uiHelper.stopSound();
                int ai11[] =
                {
                    52, 55
                };
                int ai12[] =
                {
                    5, 6
                };
                int l5 = ai11.length;
                menuController.computeBounds(l5);
                menuController.setItems(i, ai11, ai12, -1, -1, l5, -1, 0, -1, 1);
                menuController.populate(i, ai11, l5);
                Settings.showNotice = false;
                return;

            case 5: // '\005'
                uiHelper.stopSound();
                // Marking the overlay finished makes paint draw the menu widget instead of the
                // connecting view.
                overlay.finished = true;
                try
                {
                    if (GameMIDlet.linkEnabled.equals("true") && GameMIDlet.webSite != null && !GameMIDlet.webSite.equals(""))
                    {
                        menuController.setItems(i, null, null, 52, -1, 0, -1, 8, -1, 1);
                    }
                    else
                    {
                        menuController.setItems(i, null, null, 18, -1, 0, -1, 0, -1, 1);
                    }
                }
                catch (Exception _ex)
                {
                    menuController.setItems(i, null, null, 18, -1, 0, -1, 0, -1, 1);
                }
                return;

            case 6: // '\006'
                uiHelper.stopSound();
                // The overlay starts unfinished here, so paint shows drawConnecting until it
                // finishes.
                overlay.start();
                menuController.setItems(i, null, null, 55, -1, 0, -1, 8, -1, 1);
                return;

            case 7: // '\007'
                uiHelper.stopSound();
                int ai5[] =
                {
                    21, 22
                };
                int ai6[] = new int[2];
                // The first row gets value 11 only after level 1 has been passed. Otherwise it is
                // -1, and handleSelection starts the game directly.
                if (GameCore.reachedLevel > 1)
                {
                    ai6[0] = 11;
                }
                else
                {
                    ai6[0] = -1;
                }
                ai6[1] = 10;
                int j5 = ai5.length;
                menuController.computeBounds(j5);
                if (GameCore.reachedLevel > 1)
                {
                    menuController.setItems(i, ai5, ai6, -1, -1, j5, 11, 0, -1, 1);
                }
                else
                {
                    menuController.setItems(i, ai5, ai6, -1, -1, j5, -1, 0, -1, 1);
                }
                menuController.populate(i, ai5, j5);
                return;

            case 9: // '\t'
                // Same line budget as screen 4. handleSelection for screen 9 clears and then saves
                // the menu widget's data.
                int k3 = (DisplayInfo.textAreaHeight - (GameCore.fontHeight << 1)) / GameCore.lineHeight - 1;
                String s6 = GameScreen.strings.get(13);
                uiHelper.textBox.setText(s6, k3);
                menuController.setItems(i, null, null, -1, 0, -1, 1, 1, 2, 3);
                return;
        }
    }

    /**
     * With false, drops the background reference and the animation so they can be reclaimed. With
     * true, it does nothing.
     */
    public final void onShow(boolean flag)
    {
        if (!flag)
        {
            if (background != null)
            {
                background = null;
            }
            game.releaseAnimation();
        }
    }

    /**
     * With false, reloads what onShow(false) released and then rebuilds the current sub-screen.
     */
    public final void onHide(boolean flag)
    {
        if (!flag)
        {
            if (background == null)
            {
                background = ImageLoader.loadImage(4096);
            }
            game.loadAnimation();
            game.repeatDelay = 3;
            // The cache is cleared before frameSetC is loaded again, so the new frame set is
            // loaded after the clear rather than before it.
            ImageLoader.clearCache();
            if (GameScreen.frameSetC != null)
            {
                GameScreen.frameSetC = null;
            }
            GameScreen.frameSetC = ImageLoader.loadFrameSet(19456);
            game.ready = false;
            // Columns must be reinitialised before enterScreen touches columns[currentScreen].
            // flag false keeps the old highlight, and the next line then applies the index paint
            // last saved.
            menuController.reinit(7, 13);
            enterScreen(currentScreen, false);
            menuController.columns[currentScreen].selected = GameCore.selectedIndex;
        }
    }

    /**
     * Fills the screen white, draws the background, then the content of the current sub-screen and
     * its soft keys, and finally records the screen in GameCore.lastScreen.
     */
    public final void paint(Graphics graphics)
    {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        // Only the main, new-game and screen 10 menus advance the widget's animation each frame.
        if (currentScreen == 0 || currentScreen == 7 || currentScreen == 10)
        {
            game.menuWidget.animate();
        }
        drawBackground(graphics);
        // Screens 5 and 6 show either the connecting view or the widget, with no list or soft
        // keys.
        if (currentScreen == 5 || currentScreen == 6)
        {
            if (!overlay.finished)
            {
                overlay.drawConnecting(graphics);
            }
            else
            {
                game.menuWidget.paint(graphics, currentScreen);
            }
        }
        else
        {
            MenuList list = menuController;
            int i = currentScreen;
            if (i != -1)
            {
                if (i == 2 || i == 3)
                {
                    list.bounds.y = DisplayInfo.titleY;
                    if (list.columns[i].titleId != -1)
                    {
                        list.screen.font.setStyle(GameScreen.frameSetA);
                        String s1 = GameScreen.strings.get(list.columns[i].titleId).toUpperCase();
                        int w1 = list.screen.font.stringWidth(s1.toUpperCase());
                        // The shift binds after the subtraction, so x = (screenWidth - width) / 2.
                        // For example, 240 and 100 give 70. Anchor 20 is TOP|LEFT.
                        list.screen.font.drawString(graphics, s1, GameCore.screenWidth - w1 >> 1, list.bounds.y, 20);
                    }
                    // Text begins two font heights plus half the header image height below the
                    // title's y. Restoring the full clip afterwards undoes any clip the text box
                    // set.
                    list.screen.textBox.paint(graphics, (GameCore.headerImage.getHeight() >> 1) + list.bounds.y + (GameCore.fontHeight << 1), true);
                    list.screen.textBox.placeScrollButtons();
                    graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                }
                else if (i == 11)
                {
                    // Centres the text vertically in the space above the soft-key bar, then lifts
                    // it 15 pixels. For example, (320 - 40 - 10*16) >> 1 = 60, and 60 - 15 = 45.
                    list.screen.textBox.paint(graphics, (GameCore.screenHeight - (DisplayInfo.barBottom - DisplayInfo.barTop) - list.screen.textBox.lineCount * list.screen.font.getHeight() >> 1) - 15, true);
                    graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                }
                else if (i == 12)
                {
                    // The whole difference is halved here, with no 15-pixel lift, giving 60 in the
                    // same example.
                    list.screen.textBox.paint(graphics, GameCore.screenHeight - (DisplayInfo.barBottom - DisplayInfo.barTop) - list.screen.textBox.lineCount * list.screen.font.getHeight() >> 1, true);
                    graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                }
                else if (i == 4 || i == 9)
                {
                    list.screen.font.setStyle(GameScreen.frameSetC);
                    list.screen.textBox.paint(graphics, (GameCore.screenHeight - (DisplayInfo.barBottom - DisplayInfo.barTop) - list.screen.textBox.lineCount * list.screen.font.getHeight() >> 1) - 15, true);
                    graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                }
                else
                {
                    // Saved every frame so that onHide can restore the highlight after a rebuild.
                    GameCore.selectedIndex = list.columns[i].selected;
                    int k2 = list.visibleRows;
                    // A first item with text id -2 suppresses drawing of every row.
                    if (list.items[0].textId == -2)
                    {
                        k2 = 0;
                    }
                    // Stops at the first empty slot or at a row whose text id is -1. Each row is
                    // drawn centred at its state's y.
                    for (int j4 = 0; j4 < k2 && list.indices[j4] != -1 && list.items[list.indices[j4]].textId != -1; j4++)
                    {
                        int l = list.indices[j4];
                        list.screen.font.setStyle(GameScreen.frameSetB);
                        if (list.items[l].textId == -1 || list.items[l].textId == -2)
                        {
                            continue;
                        }
                        String s3 = GameScreen.strings.get(list.items[l].textId);
                        int l4 = list.screen.font.stringWidth(s3.toUpperCase());
                        int j5 = GameCore.screenWidth - l4 >> 1;
                        list.screen.font.drawString(graphics, s3.toUpperCase(), j5, list.states[j4].y, 20);
                        // The highlighted row is drawn a second time in the frameSetA style over
                        // the plain one.
                        if (list.columns[i].selected == l)
                        {
                            list.screen.font.setStyle(GameScreen.frameSetA);
                            // The underscore marker appears only when exactly two rows are
                            // visible. It sits 5 pixels left of the text and 2 pixels higher.
                            if (k2 == 2)
                            {
                                list.screen.font.drawString(graphics, "_", j5 - list.screen.font.stringWidth("_") - 5, list.states[j4].y - 2, 20);
                            }
                            list.screen.font.drawString(graphics, s3.toUpperCase(), j5, list.states[j4].y, 20);
                        }
                        // On the options screen, row 1 is struck through when the menu widget
                        // reports it is not available. handleSelection also refuses that row.
                        if (i == 1 && l == 1 && !list.host.menuWidget.isAvailable())
                        {
                            graphics.setColor(-9496821);
                            Host.drawUnderline(graphics, j5, list.states[j4].y + (list.screen.font.charHeight('R') >> 1), list.screen.font.stringWidth(s3.toUpperCase()), 1);
                        }
                    }

                    // Steps and draws the host animation at a fixed offset from the cursor
                    // position.
                    list.host.advanceAnimation();
                    list.host.drawAnimation(graphics, DisplayInfo.cursorX + 50, DisplayInfo.cursorY + 10);
                }
                list.host.drawSoftKeys(list.columns[i].leftKey, list.columns[i].rightKey, graphics);
            }
        }
        // Stored as a byte, which is enough because the ids used here run from 0 to 12.
        GameCore.lastScreen = (byte) currentScreen;
    }

    /**
     * Copies GameScreen.selected into the current column first, so every branch below sees the
     * highlight the user moved to.
     */
    protected final void onKeyPressed(int i)
    {
        menuController.columns[currentScreen].selected = GameScreen.selected;
        // Key 15 opens screen 4 from the main menu and then matches no case below. On any other
        // screen it is treated as key 29, the back key.
        if (i == 15)
        {
            if (currentScreen == 0)
            {
                enterScreen(4, false);
            }
            else
            {
                i = 29;
            }
        }
        switch (i)
        {
            default:
                break;

            // Key 21 is ignored on screens 9 and 4. Otherwise it falls through to act as
            // selection, the same as key 27.
            case 21: // '\025'
                if (currentScreen == 9 || currentScreen == 4)
                {
                    return;
                }
                // fall through

            case 27: // '\033'
                handleSelection();
                return;

            case 2: // '\002'
            case 20: // '\024'
                switch (currentScreen)
                {
                    default:
                        break;

                    case 5: // '\005'
                        softKeyLeft = true;
                        // Only values 0 and 1 swap. Any other gameMode value is left as it is.
                        if (GameCore.gameMode == 0)
                        {
                            GameCore.gameMode = 1;
                        }
                        else if (GameCore.gameMode == 1)
                        {
                            GameCore.gameMode = 0;
                        }
                        break;
                }
                break;

            case 5: // '\005'
            case 22: // '\026'
                switch (currentScreen)
                {
                    default:
                        break;

                    case 5: // '\005'
                        softKeyRight = true;
                        if (GameCore.gameMode == 0)
                        {
                            GameCore.gameMode = 1;
                        }
                        else if (GameCore.gameMode == 1)
                        {
                            GameCore.gameMode = 0;
                        }
                        break;
                }
                break;

            case 18: // '\022'
            case 1: // '\001'
                // On screens 2 and 3 the keys scroll the text box. Elsewhere they move the list
                // highlight and reset the key-repeat counters, so a held key starts its repeat
                // timing over.
                if (currentScreen == 2 || currentScreen == 3)
                {
                    uiHelper.textBox.scroll(true);
                    return;
                }
                menuController.scrollUp(currentScreen);
                game.repeatDelay = 0;
                game.repeatCount = 0;
                return;

            case 24: // '\030'
            case 6: // '\006'
                if (currentScreen == 2 || currentScreen == 3)
                {
                    uiHelper.textBox.scroll(false);
                    return;
                }
                menuController.scrollDown(currentScreen);
                game.repeatDelay = 0;
                game.repeatCount = 0;
                return;

            case 29: // '\035'
                // Going back clears the HTTP status and the overlay's finished flag and worker, so
                // a later screen 5 or 6 starts from a fresh state.
                GameCore.httpStatus = 0;
                overlay.finished = false;
                overlay.worker = null;
                // Backing out of screen 11 starts a new game from level 1 instead of returning. It
                // resets the reached level and saves before switching to mode 2.
                if (currentScreen == 11)
                {
                    GameCore.reachedLevel = 1;
                    GameCore.level = 1;
                    GameCore.gameMode = 0;
                    GameCore.musicTrack = 2;
                    GameCore.state = 16;
                    GameCore.loadCounter = 0;
                    GameCore.world = 1;
                    GameCore.baseY = 0;
                    game.menuWidget.saveData();
                    BaseScreen.setMode(2, true);
                    return;
                }
                // For other screens, the column's own return index decides where back leads, if
                // the column has one.
                if (menuController.isActive(currentScreen))
                {
                    int l = menuController.getIndex(currentScreen);
                    enterScreen(l, false);
                }
                break;
        }
    }

    /**
     * Runs the action for the current screen's highlighted row. Unless handled is set, it then
     * enters the screen the row's value names.
     */
    private void handleSelection()
    {
        boolean handled = false;
        menuController.columns[currentScreen].selected = GameScreen.selected;
        switch (currentScreen)
        {
            default:
                break;

            case 0: // '\0'
                if (menuController.items[menuController.columns[currentScreen].selected].textId != -1)
                {
                    int action = menuController.items[menuController.columns[currentScreen].selected].textId;
                }
                break;

            case 1: // '\001'
                if (menuController.items[menuController.columns[currentScreen].selected].textId != -1 && menuController.items[menuController.columns[currentScreen].selected].textId != -2)
                {
                    switch (menuController.items[menuController.columns[currentScreen].selected].textId)
                    {
                        // Choosing the sound-off row sets pending to 11, and choosing the sound-on
                        // row sets it to 10. Screen 1 is then rebuilt showing the other label.
                        case 10: // '\n'
                            GameCore.pending = 11;
                            GameScreen.soundOn = false;
                            uiHelper.stopSound();
                            break;

                        case 11: // '\013'
                            GameCore.pending = 10;
                            GameScreen.soundOn = true;
                            uiHelper.stopSound();
                            uiHelper.playSound((byte)4);
                            break;

                        case 12: // '\f'
                            // Returning here skips the navigation below, so the row cannot open
                            // its target while the widget is unavailable.
                            if (!game.menuWidget.isAvailable())
                            {
                                return;
                            }
                            break;
                    }
                }
                break;

            case 4: // '\004'
                GameScreen.exitApp();
                break;

            case 7: // '\007'
                // with a single level the new game item starts playing directly
                if (GameCore.reachedLevel <= 1 && menuController.items[menuController.columns[currentScreen].selected].textId != -1 && menuController.items[menuController.columns[currentScreen].selected].textId != -2 && menuController.items[menuController.columns[currentScreen].selected].textId == 21)
                {
                    GameCore.gameMode = 0;
                    GameCore.musicTrack = 2;
                    GameCore.state = 16;
                    GameCore.loadCounter = 0;
                    GameCore.world = 1;
                    GameCore.level = GameCore.reachedLevel;
                    // Continues at the saved level and restores baseY from the saved image index
                    // before switching to mode 2.
                    GameCore.baseY = GameCore.savedImageIndex;
                    BaseScreen.setMode(2, true);
                }
                break;

            case 9: // '\t'
                game.menuWidget.clearData();
                game.menuWidget.saveData();
                break;

            case 10: // '\n'
                handled = true;
                GameCore.gameMode = 1;
                GameCore.state = 16;
                GameCore.world = 1;
                GameCore.loadCounter = 0;
                GameCore.musicTrack = 2;
                // The highlighted row index becomes the attempts value. For example, row 1 gives
                // attempts 1.
                GameCore.attempts = (byte)menuController.columns[currentScreen].selected;
                GameCore.lastKey = 0;
                System.out.println(new StringBuffer("SCore in Environment").append(GameCore.lastKey).toString());
                BaseScreen.setMode(2, true);
                break;

            case 11: // '\013'
                GameCore.gameMode = 0;
                GameCore.musicTrack = 2;
                GameCore.state = 16;
                GameCore.loadCounter = 0;
                GameCore.world = 1;
                // Same setup as a direct new game: it resumes at reachedLevel with the saved
                // baseY.
                GameCore.level = GameCore.reachedLevel;
                GameCore.baseY = GameCore.savedImageIndex;
                BaseScreen.setMode(2, true);
                break;

            case 12: // '\f'
                // back to the main menu in the game's own thread (it paints the menu); StartTask opens the link
                handled = true;
                currentScreen = 0;
                GameCore.state = 5;
                BaseScreen.setMode(1, true);
                new Thread(new StartTask(this)).start();
                break;
        }
        if (!handled && menuController.hasValue(currentScreen))
        {
            int j = menuController.getValue(currentScreen);
            // The selection is reset only when moving to a different screen. For example, screen 1
            // row 0 leads back to 1, so flag is false and the highlight stays.
            boolean flag1 = j != currentScreen;
            enterScreen(j, flag1);
        }
    }

    /**
     * Loads the background lazily if onShow released it. Anchor 3 is HCENTER|VCENTER, which
     * centres the image on the screen.
     */
    private void drawBackground(Graphics graphics)
    {
        if (background == null)
        {
            background = ImageLoader.loadImage(4096);
        }
        graphics.drawImage(background, GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 3);
    }

    private GameCore game;
    /**
     * Static so that other classes and later screen instances can see which sub-screen is showing.
     */
    public static int currentScreen;
    /**
     * The sub-screen shown before the last enterScreen call. Screen 1 reads it to decide whether
     * to stop sound.
     */
    private int previousScreen;
    GameScreen uiHelper;
    private MenuList menuController;
    private Image background;
    private ConnectScreen overlay;
    private int menuIds[] =
    {
        10, 17, 19, 23, 25, 3
    };
    /**
     * Set to true by the left and right soft keys while on screen 5.
     */
    public static boolean softKeyLeft;
    public static boolean softKeyRight;

}
