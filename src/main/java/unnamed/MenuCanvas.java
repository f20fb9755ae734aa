/*
 * Runs the title screen: a timed splash, then a main menu of six entries with settings, help and
 * about pages. The constructor loads the images and starts a thread whose run method counts
 * introProgress up to 80 and then repaints every 30 ms. paint chooses what to draw from
 * introProgress, loading, inSubMenu, selectedItem and scrollOffset. keyPressed changes those same
 * fields. For the first two entries it may start music through playMusic and then calls
 * RpgMidlet.startGame with continueGame set. All drawing assumes a 176 by 208 screen.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import src.RpgMidlet;

public final class MenuCanvas extends Canvas implements Runnable {
    /**
     * Indexes 0-5 are the main menu labels, which selectedItem indexes directly. Indexes 6-12 are
     * the about page and 13-27 the help page.
     */
    public static String[] menuTexts = new String[]{"开始游戏", "继续游戏", "游戏设置", "游戏帮助", "关于游戏", "离开游戏", "示例游戏公司", "网址:www.game.example", "客服电话:0000000000 ", "客服邮箱:", "support@game.example", "公司地址:示例市示例区", "示例大街1号", "游戏介绍:", "在繁华的大城洛阳", "的一个角落里,.", "有一家名为[同福]", "的小客栈.[同福]", "客栈虽然没有那些大", "客栈名气大,也没有", "什么拿手的特色服务…", "游戏类型:角色扮演类", "按键帮助:", "2,8,4,6对应上下左右", "上下左右对应行走与选择", "左软键调出游戏菜单", "左软键与中键继续对话", "中键与人物对话."};
    /**
     * Small proportional font shared by the menu label and every sub page.
     */
    public static Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Cycles 0 through 16 and back to 0, advancing one step on each main menu paint.
     */
    public byte blinkTick = 0;
    /**
     * Number of 15 px lines the help page is scrolled by. keyPressed keeps it in 0..8 and resets
     * it to 0 when a page is left.
     */
    public byte scrollOffset = 0;
    /**
     * Current main menu entry, 0..5. While inSubMenu is set it also picks the page: 2 settings, 3
     * help, 4 about.
     */
    public byte selectedItem;
    /**
     * Splash frame counter. run adds one every 30 ms until it reaches 80, and any key jumps it to
     * 81. Values from 80 up mean the menu is active.
     */
    public short introProgress;
    /**
     * Set by playMusic and cleared with midiPlayer by stopMusic.
     */
    public InputStream midiStream;
    public Player midiPlayer = null;
    /**
     * Static and released to null when a game starts from the menu.
     */
    public static Image menuBackground;
    /**
     * Holds the first splash image, then the "sp" image from frame 41. It is set to null once the
     * intro is over.
     */
    public Image logoImage;
    /**
     * True while a settings, help or about page covers the menu. Key -7 clears it.
     */
    public boolean inSubMenu;
    /**
     * Thread running run. keyPressed sets this field to null when a game starts.
     */
    public Thread animThread;
    public RpgMidlet midlet;
    /**
     * Set only around the synchronous repaint in keyPressed that shows the loading text.
     */
    public boolean loading;

    /**
     * Images are loaded before the thread starts, so the first repaint already has a non-null
     * logoImage to measure and draw.
     */
    public MenuCanvas(RpgMidlet rpgMidlet) {
        this.setFullScreenMode(true);
        menuBackground = ImageLoader.loadImage("menu");
        this.logoImage = ImageLoader.loadImage("logo");
        this.midlet = rpgMidlet;
        this.animThread = new Thread(this);
        this.animThread.start();
    }

    public final void paint(Graphics graphics) {
        // 16777215 is 0xFFFFFF. Clearing the full screen to white each frame removes whatever the
        // previous state drew.
        graphics.setColor(16777215);
        graphics.setClip(0, 0, 176, 208);
        graphics.fillRect(0, 0, 176, 208);
        // Tested first so the loading text replaces every other state for that single frame.
        if (this.loading) {
            graphics.setColor(0);
            graphics.drawString("加载中...", 88, 104, Graphics.HCENTER | Graphics.TOP);
        } else if (this.introProgress < 80) {
            // Intro splash: logo first, then the second splash image
            if (this.introProgress < 40) {
                // From the top-left corner, (176 - width) / 2 centres the image. For example, a
                // 100 px wide logo is drawn at x = 38.
                graphics.drawImage(this.logoImage, (176 - this.logoImage.getWidth()) / 2, (208 - this.logoImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            } else if (this.introProgress == 41) {
                // The image swap happens inside paint on frame 41 only. Frame 40 and frames 42 to
                // 79 fall to the else branch and draw whatever logoImage holds at that moment.
                this.logoImage = null;
                this.logoImage = ImageLoader.loadImage("sp");
                graphics.drawImage(this.logoImage, (176 - this.logoImage.getWidth()) / 2, (208 - this.logoImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(this.logoImage, (176 - this.logoImage.getWidth()) / 2, (208 - this.logoImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // Past the intro the splash image is dropped so only the menu images stay referenced.
            if (this.logoImage != null) {
                this.logoImage = null;
            }
            if (!this.inSubMenu) {
                // Example: at 16 the next main menu paint sets it to 0, otherwise it goes up by 1.
                if (this.blinkTick < 16) {
                    this.blinkTick = (byte)(this.blinkTick + 1);
                } else {
                    this.blinkTick = 0;
                }
                graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.setFont(menuFont);
                graphics.setClip(0, 0, 176, 208);
                graphics.setColor(0xFFFFFF);
                // Only the selected label is drawn, at (60, 182) over the background. selectedItem
                // indexes menuTexts entries 0..5 directly.
                graphics.drawString(menuTexts[this.selectedItem], 60, 182, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, 176, 208);
            } else {
                graphics.setFont(menuFont);
                graphics.setColor(0);
                // Every sub page starts from a black screen, so the text colour is switched to
                // white before it is drawn.
                graphics.fillRect(0, 0, 176, 208);
                // Shows the current RpgMidlet.musicEnabled value. keyPressed toggles it with FIRE
                // or key -6 while any page is open.
                if (this.selectedItem == 2) {
                    graphics.setColor(0xFFFFFF);
                    if (RpgMidlet.musicEnabled) {
                        graphics.drawString("音乐: 开", 60, 90, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawString("音乐: 关", 60, 90, Graphics.TOP | Graphics.LEFT);
                    }
                    // Soft key labels sit in the bottom corners: labels[1] anchored bottom right,
                    // labels[0] bottom left.
                    graphics.drawString(SoftKeyLabels.labels[1], 176, 208, Graphics.RIGHT | Graphics.BOTTOM);
                    graphics.drawString(SoftKeyLabels.labels[0], 0, 208, Graphics.LEFT | Graphics.BOTTOM);
                }
                if (this.selectedItem == 3) {
                    // Help text, scrolled by scrollOffset lines
                    graphics.setColor(0xFFFFFF);
                    graphics.setClip(0, 0, 176, 208);
                    // Lines are 15 px apart, and each scroll step lifts the page by 15. At offset
                    // 8 the last line, index 27, sits at 250 - 120 = 130. Each later line is drawn
                    // only once the offset has grown enough to bring it on screen.
                    graphics.drawString(menuTexts[13], 0, 40 - this.scrollOffset * 15, 0);
                    graphics.drawString(menuTexts[14], 0, 55 - this.scrollOffset * 15, 0);
                    graphics.drawString(menuTexts[15], 0, 70 - this.scrollOffset * 15, 0);
                    graphics.drawString(menuTexts[16], 0, 85 - this.scrollOffset * 15, 0);
                    graphics.drawString(menuTexts[17], 0, 100 - this.scrollOffset * 15, 0);
                    graphics.drawString(menuTexts[18], 0, 115 - this.scrollOffset * 15, 0);
                    graphics.drawString(menuTexts[19], 0, 130 - this.scrollOffset * 15, 0);
                    if (this.scrollOffset > 0) {
                        graphics.drawString(menuTexts[20], 0, 145 - this.scrollOffset * 15, 0);
                    }
                    if (this.scrollOffset > 1) {
                        graphics.drawString(menuTexts[21], 0, 160 - this.scrollOffset * 15, 0);
                    }
                    if (this.scrollOffset > 2) {
                        graphics.drawString(menuTexts[22], 0, 175 - this.scrollOffset * 15, 0);
                    }
                    if (this.scrollOffset > 3) {
                        graphics.drawString(menuTexts[23], 0, 190 - this.scrollOffset * 15, 0);
                    }
                    if (this.scrollOffset > 4) {
                        graphics.drawString(menuTexts[24], 0, 205 - this.scrollOffset * 15, 0);
                    }
                    if (this.scrollOffset > 5) {
                        graphics.drawString(menuTexts[25], 0, 220 - this.scrollOffset * 15, 0);
                    }
                    if (this.scrollOffset > 6) {
                        graphics.drawString(menuTexts[26], 0, 235 - this.scrollOffset * 15, 0);
                    }
                    if (this.scrollOffset > 7) {
                        graphics.drawString(menuTexts[27], 0, 250 - this.scrollOffset * 15, 0);
                    }
                    // Down arrow
                    if (this.scrollOffset < 8) {
                        // Drawn while more lines lie below, so it vanishes at offset 8, the value
                        // DOWN clamps to.
                        graphics.drawLine(17, 168, 19, 176);
                        graphics.drawLine(21, 168, 19, 176);
                        graphics.drawLine(17, 168, 21, 168);
                    }
                    // Up arrow
                    if (this.scrollOffset > 0) {
                        graphics.drawLine(23, 176, 27, 176);
                        graphics.drawLine(23, 176, 25, 168);
                        graphics.drawLine(25, 168, 27, 176);
                    }
                    graphics.drawString(SoftKeyLabels.labels[1], 176, 208, Graphics.RIGHT | Graphics.BOTTOM);
                }
                if (this.selectedItem == 4) {
                    graphics.setColor(0xFFFFFF);
                    // About rows are 20 px apart starting at y = 10. Entries 6 to 12 fill y = 10
                    // to 130, and two literal lines follow at 150 and 170.
                    graphics.drawString(menuTexts[6], 0, 10, 0);
                    graphics.drawString(menuTexts[7], 0, 30, 0);
                    graphics.drawString(menuTexts[8], 0, 50, 0);
                    graphics.drawString(menuTexts[9], 0, 70, 0);
                    graphics.drawString(menuTexts[10], 0, 90, 0);
                    graphics.drawString(menuTexts[11], 0, 110, 0);
                    graphics.drawString(menuTexts[12], 0, 130, 0);
                    graphics.drawString("示例大厦A座1层.", 0, 150, 0);
                    graphics.drawString("传真:00000000", 0, 170, 0);
                    graphics.drawString(SoftKeyLabels.labels[1], 176, 208, Graphics.RIGHT | Graphics.BOTTOM);
                }
            }
        }
    }

    /**
     * Drives all animation by calling repaint on a fixed 30 ms sleep. paint does the actual state
     * changes for the intro images.
     */
    public final void run() {
        // 80 ticks of 30 ms give about 2.4 s of splash. A key press setting 81 ends this loop at
        // its next check.
        while (this.introProgress < 80) {
            ++this.introProgress;
            this.repaint();
            try {
                Thread.sleep(30L);
            } catch (Exception exception) {
                System.out.println("the Menu Thread sleep is Error.");
            }
        }
        // Never exits, so the canvas keeps repainting about 33 times a second for as long as the
        // thread runs.
        while (true) {
            this.repaint();
            try {
                Thread.sleep(30L);
            } catch (Exception exception) {
                System.out.println("the Menu Thread sleep is Error.");
            }
        }
    }

    /**
     * During the intro any key only skips it. After that, key -6 and the FIRE action select, key
     * -7 leaves a page, and the arrow actions move the selection or scroll.
     */
    public final void keyPressed(int keyCode) {
        // Any key skips the intro
        if (this.introProgress < 80) {
            // Any value of 80 or more ends both run's first loop and paint's splash branch.
            this.introProgress = 81;
            return;
        }
        // Key code -6 acts as select. On a page it toggles music; on the menu it does what FIRE
        // does, plus showing a loading frame first.
        if (keyCode == -6) {
            if (this.inSubMenu) {
                // Toggles music on any open page, not only the settings page.
                RpgMidlet.musicEnabled = !RpgMidlet.musicEnabled;
                return;
            }
            if (this.selectedItem == 0) {
                // serviceRepaints forces the loading frame to be painted before startGame runs.
                // loading is then cleared so later paints draw normally.
                menuBackground = null;
                this.animThread = null;
                this.loading = true;
                this.repaint();
                this.serviceRepaints();
                this.loading = false;
                if (RpgMidlet.musicEnabled) {
                    this.playMusic();
                }
                // false starts a new game, while entry 1 sets true to continue.
                RpgMidlet.continueGame = false;
                RpgMidlet.startGame();
                return;
            }
            if (this.selectedItem == 1) {
                menuBackground = null;
                this.animThread = null;
                this.loading = true;
                this.repaint();
                this.serviceRepaints();
                this.loading = false;
                if (RpgMidlet.musicEnabled) {
                    this.playMusic();
                }
                RpgMidlet.continueGame = true;
                RpgMidlet.startGame();
                return;
            }
            if (this.selectedItem == 2) {
                this.inSubMenu = true;
                return;
            }
            if (this.selectedItem == 3) {
                this.inSubMenu = true;
                return;
            }
            if (this.selectedItem == 4) {
                this.inSubMenu = true;
                return;
            }
            if (this.selectedItem == 5) {
                // The MIDlet is told it is destroyed, then its own cleanup runs with the
                // unconditional flag set.
                this.midlet.notifyDestroyed();
                this.midlet.destroyApp(true);
            }
            return;
        }
        // Leaving a page also returns the menu to its first entry and the help page to its top.
        // The switch below still runs with this key.
        if (keyCode == -7 && this.inSubMenu) {
            this.scrollOffset = 0;
            this.selectedItem = 0;
            this.inSubMenu = false;
        }
        // LEFT and RIGHT step through the menu, clamped to 0..5. UP and DOWN scroll only the help
        // page, clamped to 0..8.
        switch (this.getGameAction(keyCode)) {
            case Canvas.UP: {
                // Only the help page scrolls. Example: at offset 0, UP gives -1, which is clamped
                // back to 0.
                if (!this.inSubMenu || this.selectedItem != 3) break;
                --this.scrollOffset;
                if (this.scrollOffset >= 0) break;
                this.scrollOffset = 0;
                break;
            }
            case Canvas.LEFT: {
                if (this.inSubMenu) break;
                // No wrap-around: at entry 0, LEFT gives -1, which is reset to 0.
                --this.selectedItem;
                if (this.selectedItem >= 0) break;
                this.selectedItem = 0;
                break;
            }
            case Canvas.RIGHT: {
                if (this.inSubMenu) break;
                // At entry 5, RIGHT gives 6, which is clamped to 5.
                ++this.selectedItem;
                if (this.selectedItem <= 5) break;
                this.selectedItem = 5;
                break;
            }
            case Canvas.DOWN: {
                if (!this.inSubMenu || this.selectedItem != 3) break;
                ++this.scrollOffset;
                if (this.scrollOffset <= 8) break;
                this.scrollOffset = 8;
                break;
            }
            case Canvas.FIRE: {
                // Mirrors key -6, except that starting a game shows no loading frame and ends with
                // break rather than return.
                if (this.inSubMenu) {
                    RpgMidlet.musicEnabled = !RpgMidlet.musicEnabled;
                    return;
                }
                if (this.selectedItem == 0) {
                    menuBackground = null;
                    this.animThread = null;
                    if (RpgMidlet.musicEnabled) {
                        this.playMusic();
                    }
                    RpgMidlet.continueGame = false;
                    RpgMidlet.startGame();
                    break;
                }
                if (this.selectedItem == 1) {
                    menuBackground = null;
                    this.animThread = null;
                    if (RpgMidlet.musicEnabled) {
                        this.playMusic();
                    }
                    RpgMidlet.continueGame = true;
                    RpgMidlet.startGame();
                    break;
                }
                if (this.selectedItem == 2) {
                    this.inSubMenu = true;
                    return;
                }
                if (this.selectedItem == 3) {
                    this.inSubMenu = true;
                    return;
                }
                if (this.selectedItem == 4) {
                    this.inSubMenu = true;
                    return;
                }
                if (this.selectedItem != 5) break;
                this.midlet.notifyDestroyed();
                this.midlet.destroyApp(true);
                break;
            }
        }
    }

    /**
     * Opens /res/title.mid as a MIDI player and starts it. A loop count of -1 makes it repeat
     * indefinitely. A MediaException is printed and any other exception is ignored, so a failed
     * call can leave midiStream set while midiPlayer is not.
     */
    public final void playMusic() {
        try {
            this.midiStream = this.getClass().getResourceAsStream("/res/title.mid");
            this.midiPlayer = Manager.createPlayer(this.midiStream, "audio/midi");
            this.midiPlayer.setLoopCount(-1);
            this.midiPlayer.start();
        } catch (MediaException mediaException) {
            System.out.println(mediaException);
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Does nothing unless both midiPlayer and midiStream are set. It stops and closes the player,
     * closes the stream, and then clears both fields, so a second call returns at once. If stop or
     * close throws, the fields stay set.
     */
    public final void stopMusic() {
        try {
            if (this.midiPlayer == null || this.midiStream == null) return;
            this.midiPlayer.stop();
            this.midiPlayer.close();
            this.midiStream.close();
            this.midiPlayer = null;
            this.midiStream = null;
        } catch (MediaException mediaException) {
            System.out.println(mediaException);
        } catch (IOException ioException) {
            System.out.println(ioException);
        }
    }
}
