/*
 * Drives the game on a Host. While loading, paint runs one step per frame, advancing GameCore.mode
 * to build the core, screen manager, sprites, font, touch layout, resources, sounds and screens;
 * after that it hands painting to the ScreenManager and sleeps to stretch short frames to 100 ms.
 * update polls keys and turns touch events into manager key codes: press events call pressKey
 * after hit tests chosen by GameCore.musicTrack, GameCore.state and lastScreen, and event types 2
 * and 3 go to handleTouch, which calls releaseKey. All hit tests use the static buttonX/buttonY
 * slots, PlayScreen's panels and the rowY list rows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import main.GameMIDlet;

public final class GameScreen extends Host {
   private SoundControl animator;
   public TextRenderer font;
   public ScreenManager manager;
   public GameCore level;
   /**
    * Set at loading step 11; until then update ignores all input and paint never reaches the
    * manager.
    */
   public static boolean loaded;
   private boolean ready;
   private boolean transitioning;
   public static boolean paused;
   public static boolean started;
   public static Sprite[] frameSetA;
   public static Sprite[] frameSetB;
   public static Sprite[] frameSetC;
   public static StringTable strings;
   public static GameResources resources;
   private int loadPercent;
   /**
    * True from construction until GameCore.mode reaches 25 in paint. While it is set, paint runs
    * loading steps, onAction leaves the manager alone (the manager only exists from step 4) and
    * taps are not hit-tested.
    */
   private boolean firstRun;
   public static GameScreen instance;
   public static boolean soundOn;
   public Hud hud;
   public Hud textBox;
   public static Hud paragraph;
   /**
    * True while getWidth() is not 640. Comparing it with the current width lets update call
    * changeState only on the frame the width changes, not on every frame.
    */
   private static boolean wasWide;
   /**
    * Mirrors wasWide; while it is true, touch presses skip every hit test.
    */
   private static boolean resized;
   private long frameStart;
   private long frameEnd;
   private Timing timer;
   /**
    * Set to 1 by the constructor; paint loads the two images only while it is 1.
    */
   private static byte loadPhase;
   public static Image bigImage;
   public static Image smallImage;
   /**
    * Milliseconds paint last slept to stretch a short frame to 100 ms.
    */
   private static int sleepMs = 0;
   private int waitMs;
   private static int rightInset = 50;
   public static int listX = 0;
   /**
    * Top y of each tappable list row. Each row spans listX to listX + rowWidth and rowY[i] to
    * rowY[i] + rowHeight, and the array length sets how many rows are tested.
    */
   public static int[] rowY;
   private static int rowWidth = 240;
   private static int rowHeight = 20;
   private static int panelPad = 32;
   /**
    * Top-left corners of the touch slots, indexed by the btn constants below and filled at loading
    * step 6; hitSlot gives each slot a slotWidth by slotHeight box.
    */
   public static int[] buttonX;
   public static int[] buttonY;
   public static boolean shotFired;
   private static int buttonCount = 19;
   /**
    * Indices 0 to 18 into buttonX and buttonY, one for each entry of the buttonCount-sized arrays.
    */
   private static byte btnA = 0;
   private static byte btnB = 1;
   public static byte btnC = 2;
   public static byte btnD = 3;
   public static byte btnE = 4;
   public static byte btnF = 5;
   private static byte btnG = 6;
   private static byte btnH = 7;
   private static byte btnI = 8;
   private static byte btnJ = 9;
   private static byte btnK = 10;
   private static byte btnL = 11;
   private static byte btnM = 12;
   private static byte btnN = 13;
   private static byte btnO = 14;
   private static byte btnP = 15;
   private static byte btnQ = 16;
   private static byte btnR = 17;
   private static byte btnS = 18;
   private static int slotWidth = 50;
   private static int slotHeight = 50;
   /**
    * Margin that hitPanel adds on every side of the two weapon panels.
    */
   private static int padding = 10;
   /**
    * Keypad slot matched by the last press in state 15, with buttonPressed set beside it;
    * handleTouch clears buttonPressed on every type 2 or 3 event.
    */
   public static byte pendingButton;
   public static boolean buttonPressed;
   private static int touchX;
   private static int touchY;
   private static int layoutX;
   private static int layoutY;
   /**
    * Row index of the last tapped list row, set just before key 27 is sent.
    */
   public static int selected;

   /**
    * Starts loading from scratch: GameCore.mode 0 is the first step paint runs, and firstRun keeps
    * paint in the loader until mode reaches 25.
    */
   public GameScreen(MIDlet midlet) {
      super(midlet);
      instance = this;
      this.firstRun = true;
      started = false;
      GameCore.mode = 0;
      loadPhase = 1;
   }

   /**
    * Action 0 switches display mode and records the screen size; 1 stops sound and pauses the
    * manager; 2 restores and resumes; 5 re-enables sound. Every action, handled here or not, is
    * then passed on to Host.
    */
   public final void onAction(int action) {
      if (action == 0) {
         this.setDisplayMode(1);
         GameCore.screenWidth = (short)this.getScreenWidth();
         GameCore.screenHeight = (short)this.getScreenHeight();
      } else if (action == 1) {
         if (this.animator != null) {
            this.animator.stop();
            this.animator.setEnabled(false);
         }

         // The manager is created at loading step 4, so the firstRun guard keeps this call from
         // reaching a null manager; state 16 is never paused or resumed here.
         if (!this.firstRun && GameCore.state != 16) {
            this.manager.pause();
         }
      } else if (action == 2) {
         this.restore();
         // While paused is set, nothing resumes here; the next tap in update clears the flag and
         // resumes instead.
         if (!paused && !this.firstRun && GameCore.state != 16) {
            this.manager.resume();
         }
      } else if (action == 5 && this.animator != null) {
         this.animator.setEnabled(true);
      }

      super.onAction(action);
   }

   /**
    * Runs once per frame: checks the gap since the last frame, tracks width changes, then reads
    * keys and at most one touch event.
    */
   public final void update() {
      this.frameStart = System.currentTimeMillis();
      // frameEnd is 0 until the first update finishes, so the first frame never triggers this.
      // After that, a gap of more than 10 000 ms between frames calls changeState(1) and then
      // changeState(2).
      if (this.frameStart - this.frameEnd > 10000L && this.frameEnd != 0L) {
         this.changeState(1);
         this.changeState(2);
      }

      int width = this.getWidth();
      // Entering a width other than 640 calls changeState(1) once; returning to 640 calls
      // changeState(2) and resets input. Each change therefore fires one call, not one per frame.
      if (640 != width) {
         if (!wasWide) {
            resized = true;
            this.changeState(1);
         }

         wasWide = true;
         resized = true;
      } else {
         if (wasWide) {
            this.changeState(2);
            this.resetInput();
         }

         wasWide = false;
         resized = false;
      }

      // Input is handled only after loading and only at width 640; in state 16 input is reset
      // every frame instead.
      if (loaded && 640 == width) {
         if (GameCore.state != 16) {
            this.pollKeys();
            if (this.isKeyPressed((byte)15)) {
               this.manager.pressKey(15);
            }

            // Only one touch event is taken per update, so queued events are handled over later
            // frames.
            if (TouchInput.hasEvent()) {
               TouchInput.nextEvent();
               byte state;
               events:
               switch(state = TouchInput.getType()) {
               case 0:
               default:
                  break;
               // Press: the tests run in priority order, and the first match breaks out of the
               // switch, which also skips the paused check at the end. Only the state 15 keypad
               // tests keep going after a match.
               case 1:
                  touchX = TouchInput.getX();
                  touchY = TouchInput.getY();
                  int x = touchX;
                  int y = touchY;
                  int x1 = x;
                  GameScreen self = this;
                  // Nothing is hit-tested during loading or while paused.
                  if (!firstRun && !paused && !resized) {
                     // A tap while SplashScreen.state2 is 3 sends key 21 and moves state2 to 10,
                     // so the splash takes exactly one tap before other tests can match.
                     if (SplashScreen.state2 == 3) {
                        self.manager.pressKey(21);
                        SplashScreen.state2 = 10;
                        break;
                     }

                     // Bottom-left slot 0 and bottom-right slot btnB send 27 and 29, but only
                     // while GameCore.lastLeft or lastRight, respectively, is not -1.
                     if (GameCore.lastLeft != -1 && hitSlot(x1, y, 0, 0)) {
                        self.manager.pressKey(27);
                        break;
                     }

                     if (GameCore.lastRight != -1 && hitSlot(x1, y, btnB, 0)) {
                        self.manager.pressKey(29);
                        break;
                     }

                     // Track 1: screens 0, 1, 7, 8 and 10 use the list rows (else branch). Screens
                     // 2 and 3 test slots btnC and btnD with a 20 px margin, and screen 5 tests
                     // btnE and btnF with 10 px. At their loading-time positions all four slots
                     // sit at the origin, so the first test of each pair wins there.
                     if (GameCore.musicTrack == 1) {
                        if (GameCore.lastScreen != 0 && GameCore.lastScreen != 1 && GameCore.lastScreen != 7 && GameCore.lastScreen != 10 && GameCore.lastScreen != 8) {
                           if (GameCore.lastScreen == 2 || GameCore.lastScreen == 3) {
                              if (hitSlot(x1, y, btnC, 20)) {
                                 self.manager.pressKey(1);
                                 break;
                              }

                              if (hitSlot(x1, y, btnD, 20)) {
                                 self.manager.pressKey(6);
                                 break;
                              }
                           }

                           if (GameCore.lastScreen == 5) {
                              if (hitSlot(x1, y, btnE, 10)) {
                                 self.manager.pressKey(2);
                                 break;
                              }

                              if (hitSlot(x1, y, btnF, 10)) {
                                 self.manager.pressKey(5);
                                 break;
                              }
                           }
                        } else {
                           for(int row = 0; row < rowY.length; ++row) {
                              if (hitButton(x1, y, row)) {
                                 // Row 1 on screen 1 is ignored while the menu widget reports it
                                 // unavailable; that tap then sends nothing.
                                 if (GameCore.lastScreen == 1 && row == 1 && !self.level.menuWidget.isAvailable()) {
                                    break events;
                                 }

                                 selected = row;
                                 self.manager.pressKey(27);
                                 break events;
                              }
                           }
                        }
                     }

                     if (GameCore.musicTrack == 2) {
                        // Track 2, state 4: weapon panels 0 and 1 pick a weapon, send 1 or 6 and
                        // set shotFired; after them, the center area sends 16 and panels 6 and 7
                        // send 27 and 17.
                        if (GameCore.state == 4) {
                           if (hitPanel(x1, y, 0, padding)) {
                              PlayScreen.setWeapon(0);
                              self.manager.pressKey(1);
                              shotFired = true;
                              break;
                           }

                           if (hitPanel(x1, y, 1, padding)) {
                              PlayScreen.setWeapon(1);
                              self.manager.pressKey(6);
                              shotFired = true;
                              break;
                           }

                           if (hitCenter(x1, y, 5)) {
                              self.manager.pressKey(16);
                              break;
                           }

                           if (hitPanel(x1, y, 6, 10)) {
                              self.manager.pressKey(27);
                              break;
                           }

                           if (hitPanel(x1, y, 7, 10)) {
                              self.manager.pressKey(17);
                              break;
                           }
                        }

                        // State 2 tests the list rows first; only if none is hit and
                        // PlayScreen.menuIndex is 2 does it test slots btnC and btnD, with no
                        // margin.
                        if (GameCore.state == 2) {
                           int i2;
                           for(i2 = 0; i2 < rowY.length; ++i2) {
                              if (hitButton(x1, y, i2)) {
                                 selected = i2;
                                 self.manager.pressKey(27);
                                 break events;
                              }
                           }

                           if (PlayScreen.menuIndex == 2) {
                              if (hitSlot(x1, y, btnC, 0)) {
                                 self.manager.pressKey(1);
                                 break;
                              }

                              if (hitSlot(x1, y, btnD, 0)) {
                                 self.manager.pressKey(6);
                                 break;
                              }
                           }
                        }
                     }

                     // Keypad in state 15: every slot is tested without breaking, so pendingButton
                     // ends as the last match. With layoutX 190 and layoutY 4, btnG covers x 205
                     // to 255 and y 149 to 199, so a tap at (230, 170) sends 17 and sets
                     // pendingButton to btnG (6).
                     if (GameCore.state == 15) {
                        if (hitSlot(x1, y, btnP, 0)) {
                           self.manager.pressKey(16);
                           pendingButton = btnP;
                           buttonPressed = true;
                        }

                        if (hitSlot(x1, y, btnG, 0)) {
                           self.manager.pressKey(17);
                           pendingButton = btnG;
                           buttonPressed = true;
                        }

                        if (hitSlot(x1, y, btnH, 0)) {
                           self.manager.pressKey(18);
                           pendingButton = btnH;
                           buttonPressed = true;
                        }

                        if (hitSlot(x1, y, btnI, 0)) {
                           self.manager.pressKey(19);
                           pendingButton = btnI;
                           buttonPressed = true;
                        }

                        if (hitSlot(x1, y, btnJ, 0)) {
                           self.manager.pressKey(20);
                           pendingButton = btnJ;
                           buttonPressed = true;
                        }

                        if (hitSlot(x1, y, btnK, 0)) {
                           self.manager.pressKey(21);
                           pendingButton = btnK;
                           buttonPressed = true;
                        }

                        if (hitSlot(x1, y, btnL, 0)) {
                           self.manager.pressKey(22);
                           pendingButton = btnL;
                           buttonPressed = true;
                        }

                        if (hitSlot(x1, y, btnM, 0)) {
                           self.manager.pressKey(23);
                           pendingButton = btnM;
                           buttonPressed = true;
                        }

                        if (hitSlot(x1, y, btnN, 0)) {
                           self.manager.pressKey(24);
                           pendingButton = btnN;
                           buttonPressed = true;
                        }

                        if (hitSlot(x1, y, btnO, 0)) {
                           self.manager.pressKey(25);
                           pendingButton = btnO;
                           buttonPressed = true;
                        }

                        if (hitSlot(x1, y, btnQ, 0)) {
                           self.manager.pressKey(3);
                           pendingButton = btnQ;
                           buttonPressed = true;
                        }
                     }
                  }

                  // A tap while paused skips all the tests above and lands here, so any tap clears
                  // paused and resumes the manager.
                  if (paused) {
                     paused = false;
                     self.manager.resume();
                  }
                  break;
               // Types 2 and 3 both record the position and go through handleTouch, which sends
               // the matching releaseKey codes.
               case 2:
                  touchX = TouchInput.getX();
                  touchY = TouchInput.getY();
                  this.handleTouch(touchX, touchY);
                  break;
               case 3:
                  touchX = TouchInput.getX();
                  touchY = TouchInput.getY();
                  this.handleTouch(touchX, touchY);
               }
            }
         } else {
            // In state 16 no key or touch is read, and resetInput runs on every frame.
            this.resetInput();
         }
      }

      // Recorded last, so the next update measures the gap from the end of this frame.
      this.frameEnd = System.currentTimeMillis();
   }

   /**
    * Runs one loading step per call until firstRun clears; after that it draws either a paused
    * message or the manager's frame.
    */
   public final void paint(Graphics graphics) {
      if (!this.firstRun) {
         if (paused) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            graphics.setColor(0);
            this.font.setStyle(frameSetC);
            // Anchor 17 is HCENTER | TOP; y = (screenHeight - fontHeight) >> 1 centers one line of
            // text vertically.
            this.font.drawString(graphics, strings.getString(86), GameCore.screenWidth >> 1, GameCore.screenHeight - GameCore.fontHeight >> 1, 17);
            return;
         }

         if (loaded) {
            this.manager.paint(graphics);
            // Stretches short frames to 100 ms: if the game timer reports 30 ms elapsed, paint
            // sleeps 70 ms. A reading of 0, or of 100 or more, sleeps nothing.
            this.waitMs = GameCore.timer.elapsedMillis();
            if (this.waitMs > 0 && this.waitMs < 100) {
               sleepMs = 100 - this.waitMs;

               try {
                  Thread.sleep((long)sleepMs);
               } catch (Exception ex) {
               }

               return;
            }
         }
      } else {
         // Loading runs one step per frame while the progress bar is drawn.
         GameScreen self = this;
         // Screen size is read again on every loading frame. Layout.offset is half the difference
         // from a 320 px height: for height 360, (320 - 360) >> 1 gives -20.
         GameCore.screenWidth = (short)self.getScreenWidth();
         GameCore.screenHeight = (short)self.getScreenHeight();
         Layout.offset = 320 - GameCore.screenHeight >> 1;
         // Each image loads only while its field is null, so later loading frames skip the decode
         // but still call finishLoading.
         if (loadPhase == 1) {
            if (bigImage == null) {
               bigImage = ImageLoader.loadImage(54272);
            }

            if (smallImage == null) {
               smallImage = ImageLoader.loadImage(1024);
            }

            ImageLoader.finishLoading();
         }

         // Step order matters. Step 4 creates the core and manager that steps 7, 9 and 11 use;
         // step 5 loads frameSetC and frameSetA before step 6 measures the font with them; step 8
         // creates the timer that step 9 gives to screen 0.
         if (GameCore.mode == 4) {
            self.transitioning = false;
            paused = false;
            self.level = new GameCore();
            self.manager = new ScreenManager();
            self.manager.register(5, self.level);
         }

         if (GameCore.mode == 5) {
            frameSetC = ImageLoader.loadSprites(19456);
            frameSetA = ImageLoader.loadSprites(21504);
            frameSetB = ImageLoader.loadSprites(20480);
         }

         // lineHeight is measured with frameSetC and fontHeight with frameSetA, which leaves the
         // font styled with frameSetA.
         if (GameCore.mode == 6) {
            self.font = new TextRenderer();
            self.font.setStyle(frameSetC);
            GameCore.lineHeight = (byte)self.font.getHeight();
            self.font.setStyle(frameSetA);
            GameCore.fontHeight = (byte)self.font.getHeight();
            TouchInput.setEnabled(true);
            TouchInput.setTracking(false);
            // Touch input is enabled just above. btnC, btnD, btnE, btnF and btnR go to the origin;
            // slot 0 sits at the bottom left and btnB rightInset from the right edge, both
            // panelPad above the bottom; btnS sits 80 px from the right at the top.
            buttonX = new int[buttonCount];
            buttonY = new int[buttonCount];
            buttonX[btnC] = 0;
            buttonY[btnC] = 0;
            buttonX[btnD] = 0;
            buttonY[btnD] = 0;
            buttonX[0] = 0;
            buttonY[0] = GameCore.screenHeight - panelPad;
            buttonX[btnB] = GameCore.screenWidth - rightInset;
            buttonY[btnB] = GameCore.screenHeight - panelPad;
            buttonX[btnE] = 0;
            buttonY[btnE] = 0;
            buttonX[btnF] = 0;
            buttonY[btnF] = 0;
            buttonX[btnR] = 0;
            buttonY[btnR] = 0;
            buttonX[btnS] = GameCore.screenWidth - 80;
            buttonY[btnS] = 0;
            // Keypad grid offsets: rows at y 149, 204 and 259, four columns at x 205, 261, 316 and
            // 372, and a bottom row of three at x 233, 290 and 344.
            layoutX = 190;
            layoutY = 4;
            buttonX[btnG] = 15 + layoutX;
            buttonY[btnG] = 145 + layoutY;
            buttonX[btnH] = 71 + layoutX;
            buttonY[btnH] = 145 + layoutY;
            buttonX[btnI] = 126 + layoutX;
            buttonY[btnI] = 145 + layoutY;
            buttonX[btnJ] = 182 + layoutX;
            buttonY[btnJ] = 145 + layoutY;
            buttonX[btnK] = 15 + layoutX;
            buttonY[btnK] = 200 + layoutY;
            buttonX[btnL] = 71 + layoutX;
            buttonY[btnL] = 200 + layoutY;
            buttonX[btnM] = 126 + layoutX;
            buttonY[btnM] = 200 + layoutY;
            buttonX[btnN] = 182 + layoutX;
            buttonY[btnN] = 200 + layoutY;
            buttonX[btnO] = 43 + layoutX;
            buttonY[btnO] = 255 + layoutY;
            buttonX[btnP] = 100 + layoutX;
            buttonY[btnP] = 255 + layoutY;
            buttonX[btnQ] = 154 + layoutX;
            buttonY[btnQ] = 255 + layoutY;
         }

         // Needs the core from step 4; textBox is taken from the new resources.
         if (GameCore.mode == 7) {
            resources = new GameResources(self);
            self.level.initialize();
            self.hud = new Hud(self);
            self.textBox = resources.textBox;
            paragraph = new Hud(self);
         }

         // Sounds load here, and the timer is set to repeat every 70 ms before step 9 hands it to
         // screen 0.
         if (GameCore.mode == 8) {
            self.loadSounds();
            self.timer = new Timing();
            self.timer.enabled = true;
            self.timer.repeating = true;
            self.timer.delay = 70L;
         }

         // Registers screen ids 0 to 4; only the splash screen (0) gets the timer.
         if (GameCore.mode == 9) {
            self.manager.addScreen(0, new SplashScreen(), self.timer);
            self.manager.addScreen(1, new MenuScreen(), null);
            self.manager.addScreen(3, new IntroScreen(), null);
            self.manager.addScreen(4, new LoadingScreen(), null);
            self.manager.addScreen(2, new PlayScreen(), null);
         }

         System.out.println((new StringBuffer("loadingCounter")).append(GameCore.mode).toString());
         // Last real step: shows screen 0, sets musicTrack 0 and loaded, and shifts the layout by
         // Layout.offset. With offset -20, each shifted y moves 20 px down; bottomY becomes a
         // distance from the bottom, so bottomY 40 on a 360 px screen ends as 320.
         if (GameCore.mode == 11) {
            self.manager.show(0, true);
            GameCore.musicTrack = 0;
            self.ready = false;
            loaded = true;
            Layout.titleY -= Layout.offset;
            Layout.bottomY = GameCore.screenHeight - Layout.bottomY;
            Layout.menuY -= Layout.offset;
            Layout.infoY -= Layout.offset;
            Layout.hintY -= Layout.offset;
         }

         graphics.setColor(2621500);
         graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
         // mode goes up after the step checks above, so each step runs on exactly one frame; mode
         // stops rising at 100.
         if (GameCore.mode < 100) {
            GameCore.mode++;
         }

         // Percent of the 25 loading frames: mode 10 gives 40, and 25 or more is clamped to 100.
         self.loadPercent = GameCore.mode * 100 / 25;
         if (self.loadPercent >= 100) {
            self.loadPercent = 100;
         }

         // Bar width is the screen width rounded down to a multiple of 100, plus 4: a 360 px width
         // gives 304, placed at x 28 and 40 px above the bottom.
         int barWidth = GameCore.screenWidth / 100 * 100 + 4;
         int barY = GameCore.screenHeight - 30 - 10;
         int barX = GameCore.screenWidth - barWidth >> 1;
         graphics.setColor(4276545);
         Host.fillRoundRect(graphics, barX, barY, barWidth, 15, 15, 15);
         graphics.setColor(1907997);
         Host.fillRoundRect(graphics, barX + 1, barY + 1, barWidth - 2, 13, 13, 13);
         graphics.setColor(16776960);
         // The fill grows in whole pixels per percent: barWidth / 100 is 3 for 304, so 100 % fills
         // 300 px of the 302 px inner track.
         Host.fillRoundRect(graphics, barX + 2, barY + 2, self.loadPercent * (barWidth / 100), 11, 11, 11);
         graphics.drawString("Loading...", GameCore.screenWidth >> 1, GameCore.screenHeight - 50, 33);
         // At 25 paint stops loading; mode has already passed 11 by then, so every step has run.
         if (GameCore.mode >= 25) {
            self.firstRun = false;
         }

      }
   }

   /**
    * Exits through the running GameMIDlet instance.
    */
   public static void exitApp() {
      GameMIDlet.getInstance().destroyApp(false);
   }

   /**
    * Creates the SoundManager (argument 7) on first use, then loads slots 0, 3, 4, 5 and 6, each
    * only if it is not loaded yet, so repeated calls load nothing again.
    */
   private void loadSounds() {
      if (this.animator == null) {
         this.animator = new SoundManager(this, 7);
      }

      if (!this.animator.isLoaded(0)) {
         this.animator.load(0, 30720, 1, 1);
      }

      if (!this.animator.isLoaded(3)) {
         this.animator.load(3, 29696, 1, 1);
      }

      if (!this.animator.isLoaded(4)) {
         this.animator.load(4, 31744, 1, 1);
      }

      if (!this.animator.isLoaded(5)) {
         this.animator.load(5, 33792, 1, 1);
      }

      if (!this.animator.isLoaded(6)) {
         this.animator.load(6, 32768, 1, 1);
      }

      ImageLoader.finishLoading();
   }

   /**
    * Does nothing while soundOn is false. Sounds load on first play, and a new sound starts only
    * when slot 0 is not playing, whatever slot is asked for, so a playing slot 0 is never cut off.
    */
   public final void playSound(byte slot) {
      if (soundOn) {
         if (this.animator == null) {
            this.loadSounds();
         }

         if (!this.animator.isPlaying(0)) {
            this.animator.reset();
            this.animator.setEnabled(true);
            this.animator.play(slot);
         }
      }

   }

   /**
    * Same stop-and-disable as action 1; does nothing before any sound has loaded.
    */
   public final void stopSound() {
      if (this.animator != null) {
         this.animator.stop();
         this.animator.setEnabled(false);
      }

   }

   /**
    * List row hit test using the shared listX and that row's rowY entry; row must be below
    * rowY.length.
    */
   private static boolean hitButton(int x, int y, int row) {
      return inRect(x, y, listX, rowY[row], rowWidth, rowHeight);
   }

   /**
    * Edges are inclusive, so a box of width 50 accepts 51 columns, from left to left + 50.
    */
   private static boolean inRect(int x, int y, int left, int top, int width, int height) {
      return x >= left && x <= left + width && y >= top && y <= top + height;
   }

   /**
    * Every panel uses the size of PlayScreen.sprites[0]. pad widens each side, so pad 10 adds 20
    * to width and height and moves the corner 10 up and left.
    */
   private static boolean hitPanel(int x, int y, int index, int pad) {
      return inRect(x, y, PlayScreen.buttonX[index] - pad, PlayScreen.buttonY[index] - pad, PlayScreen.sprites[0].width + (pad << 1), PlayScreen.sprites[0].height + (pad << 1));
   }

   /**
    * The box starts at PlayScreen button 5 and reaches screenWidth to the right and half the
    * screen height plus panelPad down: 212 px on a 360 px screen.
    */
   private static boolean hitCenter(int x, int y, int index) {
      return inRect(x, y, PlayScreen.buttonX[5], PlayScreen.buttonY[5], GameCore.screenWidth, (GameCore.screenHeight >> 1) + panelPad);
   }

   /**
    * The slot box is slotWidth by slotHeight, grown by pad on each side: pad 20 gives a 90 by 90
    * box starting 20 px above and left of the corner.
    */
   private static boolean hitSlot(int x, int y, int slot, int pad) {
      return inRect(x, y, buttonX[slot] - pad, buttonY[slot] - pad, slotWidth + (pad << 1), slotHeight + (pad << 1));
   }

   /**
    * Counterpart of the press handling for event types 2 and 3: clears the press flags and
    * PlayScreen's move flags, then sends releaseKey for the areas hit. Unlike presses, it runs
    * without the firstRun, paused or splash checks and has no track 1 branch.
    */
   private void handleTouch(int x, int y) {
      int unused = 0;
      shotFired = false;
      buttonPressed = false;
      PlayScreen.moveDownPending = false;
      PlayScreen.moveUpPending = false;
      int i;
      // The two bottom slots release 27 and 29, swapped while GameCore.mirrored is set. These
      // tests do not return, so the later tests still run.
      if (hitSlot(x, y, 0, 0)) {
         i = 27;
         if (GameCore.mirrored) {
            i = 29;
         }

         this.manager.releaseKey(i);
      }

      if (hitSlot(x, y, btnB, 0)) {
         i = 29;
         if (GameCore.mirrored) {
            i = 27;
         }

         this.manager.releaseKey(i);
      }

      // Same areas and codes as the press tests, but each match returns at once.
      if (GameCore.musicTrack == 2) {
         if (GameCore.state == 4) {
            if (hitPanel(x, y, 0, padding)) {
               this.manager.releaseKey(1);
               return;
            }

            if (hitPanel(x, y, 1, padding)) {
               this.manager.releaseKey(6);
               return;
            }

            if (hitCenter(x, y, 5)) {
               this.manager.releaseKey(16);
               return;
            }

            if (hitPanel(x, y, 6, 10)) {
               this.manager.releaseKey(27);
               return;
            }

            if (hitPanel(x, y, 7, 10)) {
               this.manager.releaseKey(17);
               return;
            }
         }

         if (GameCore.state == 2) {
            for(i = 0; i < rowY.length; ++i) {
               if (hitButton(x, y, i)) {
                  selected = i;
                  this.manager.releaseKey(27);
                  return;
               }
            }

            if (PlayScreen.menuIndex == 2) {
               if (hitSlot(x, y, btnC, 0)) {
                  this.manager.releaseKey(1);
                  return;
               }

               if (hitSlot(x, y, btnD, 0)) {
                  this.manager.releaseKey(6);
                  return;
               }
            }
         }
      }

      // Keypad releases are tested without returning, the same as the presses.
      if (GameCore.state == 15) {
         if (hitSlot(x, y, btnP, 0)) {
            this.manager.releaseKey(16);
         }

         if (hitSlot(x, y, btnG, 0)) {
            this.manager.releaseKey(17);
         }

         if (hitSlot(x, y, btnH, 0)) {
            this.manager.releaseKey(18);
         }

         if (hitSlot(x, y, btnI, 0)) {
            this.manager.releaseKey(19);
         }

         if (hitSlot(x, y, btnJ, 0)) {
            this.manager.releaseKey(20);
         }

         if (hitSlot(x, y, btnK, 0)) {
            this.manager.releaseKey(21);
         }

         if (hitSlot(x, y, btnL, 0)) {
            this.manager.releaseKey(22);
         }

         if (hitSlot(x, y, btnM, 0)) {
            this.manager.releaseKey(23);
         }

         if (hitSlot(x, y, btnN, 0)) {
            this.manager.releaseKey(24);
         }

         if (hitSlot(x, y, btnO, 0)) {
            this.manager.releaseKey(25);
         }

         if (hitSlot(x, y, btnQ, 0)) {
            this.manager.releaseKey(3);
         }
      }

   }
}
