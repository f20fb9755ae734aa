package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import src.RpgCanvas;
import src.RpgMidlet;

/**
 * The menu's jobs, in the order that a user meets them, on one MIDlet that the phone starts once.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public final class MenuCanvasTest {
    static MenuCanvas menu;
    static boolean loadingPainted;

    @BeforeClass
    public static void startPhone() throws Exception {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "src.RpgMidlet"});
        menu = RpgMidlet.menuCanvas;
        // Notes whether the phone's screen was painted while the menu showed its loading frame.
        Field context = Common.class.getDeclaredField("emulatorContext");
        context.setAccessible(true);
        ((EmulatorContext) context.get(MIDletBridge.getMicroEmulator())).getDisplayComponent()
                .addDisplayRepaintListener(image -> loadingPainted |= menu.loading);
    }

    @Before
    public void backToTheFirstItem() {
        menu.inSubMenu = false;
        menu.selectedItem = 0;
        menu.scrollOffset = 0;
    }

    static void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            menu.keyPressed(keyCode);
        }
    }

    static int key(int gameAction) {
        return menu.getKeyCode(gameAction);
    }

    /** The colours of the frame that the menu paints now. */
    static int[] frame() {
        Image image = Image.createImage(176, 208);
        menu.paint(image.getGraphics());
        int[] rgb = new int[176 * 208];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    /** How many pixels in the band of rows y0 to y1 are not the background. */
    static int ink(int[] frame, int y0, int y1, int background) {
        int count = 0;
        for (int i = y0 * 176; i < y1 * 176; i++) {
            count += frame[i] != background ? 1 : 0;
        }
        return count;
    }

    static int[] band(int[] frame, int y0, int y1) {
        return Arrays.copyOfRange(frame, y0 * 176, y1 * 176);
    }

    /** Waits for the phone to show a screen of the given class, as Display.setCurrent is not at once. */
    static void awaitScreen(Class<?> screen) throws InterruptedException {
        for (int i = 0; i < 100 && !screen.isInstance(RpgMidlet.display.getCurrent()); i++) {
            Thread.sleep(20);
        }
        assertTrue(screen.isInstance(RpgMidlet.display.getCurrent()));
    }

    /** The game has taken over, and dropped the menu's background: a new run's menu again. */
    static void showMenuAgain() throws InterruptedException {
        MenuCanvas.menuBackground = ImageLoader.loadImage("menu");
        RpgMidlet.display.setCurrent(menu);
        awaitScreen(MenuCanvas.class);
    }

    @Test
    public void job1StartShowsTheSplashThenTheMenu() throws Exception {
        awaitScreen(MenuCanvas.class);
        assertSame(menu, RpgMidlet.display.getCurrent());
        assertEquals(220, menu.getHeight());
        int[] logo = frame();
        assertTrue(menu.introProgress < 40);
        assertEquals(0xC02020, logo[104 * 176 + 88]);
        // Any key only skips the splash.
        press(key(Canvas.RIGHT), 1);
        assertEquals(81, menu.introProgress);
        assertEquals(0, menu.selectedItem);
        assertEquals(0x202040, frame()[5 * 176 + 5]);
        assertNull(menu.logoImage);
        // The splash thread wakes within 30 ms and sees the skip, before the frames below are set.
        Thread.sleep(100);
        menu.introProgress = 41;
        assertEquals(0x208020, frame()[104 * 176 + 88]);
        menu.introProgress = 60;
        assertEquals(0x208020, frame()[104 * 176 + 88]);
        menu.introProgress = 81;
    }

    @Test
    public void job2MainMenuStepsThroughItsLabelsAndHoldsAtBothEnds() {
        press(key(Canvas.LEFT), 1);
        assertEquals(0, menu.selectedItem);
        int[] first = frame();
        assertEquals(0x202040, first[5 * 176 + 5]);
        assertTrue(ink(first, 182, 200, 0x202040) > 20);
        press(key(Canvas.RIGHT), 1);
        assertEquals(1, menu.selectedItem);
        assertFalse(Arrays.equals(band(first, 182, 200), band(frame(), 182, 200)));
        press(key(Canvas.RIGHT), 9);
        assertEquals(5, menu.selectedItem);
        press(key(Canvas.LEFT), 9);
        assertEquals(0, menu.selectedItem);
    }

    @Test
    public void job3SettingsTurnsTheMusicOnAndOff() {
        // FIRE and the left soft key each open the page and each turn the music.
        for (int openKey : new int[]{-6, key(Canvas.FIRE)}) {
            press(key(Canvas.RIGHT), 2);
            press(openKey, 1);
            assertTrue(menu.inSubMenu);
            int[] on = frame();
            assertTrue(ink(on, 195, 208, 0) > 20);
            for (int toggleKey : new int[]{-6, key(Canvas.FIRE)}) {
                press(toggleKey, 1);
                assertFalse(RpgMidlet.musicEnabled);
                assertFalse(Arrays.equals(band(on, 85, 105), band(frame(), 85, 105)));
                press(toggleKey, 1);
                assertTrue(RpgMidlet.musicEnabled);
            }
            press(key(Canvas.LEFT), 1);
            assertEquals(2, menu.selectedItem);
            press(-7, 1);
            assertFalse(menu.inSubMenu);
            assertEquals(0, menu.selectedItem);
        }
    }

    @Test
    public void job4HelpScrollsToEveryLine() {
        press(key(Canvas.RIGHT), 3);
        press(-6, 1);
        press(key(Canvas.UP), 2);
        assertEquals(0, menu.scrollOffset);
        int[] top = frame();
        assertTrue(ink(top, 40, 55, 0) > 20);
        // Only the down arrow, whose top edge runs along row 168.
        assertEquals(0xFFFFFF, top[168 * 176 + 19]);
        assertEquals(0, top[168 * 176 + 25]);
        press(key(Canvas.DOWN), 10);
        assertEquals(8, menu.scrollOffset);
        int[] bottom = frame();
        // The last help line, menuTexts[27], stands at 250 - 8 * 15 = 130.
        assertTrue(ink(bottom, 130, 145, 0) > 20);
        assertEquals(0, bottom[168 * 176 + 19]);
        assertEquals(0xFFFFFF, bottom[168 * 176 + 25]);
        press(key(Canvas.UP), 1);
        assertEquals(7, menu.scrollOffset);
        press(-7, 1);
        assertFalse(menu.inSubMenu);
        assertEquals(0, menu.scrollOffset);
        assertEquals(0, menu.selectedItem);
    }

    @Test
    public void job5AboutShowsTheCompany() {
        press(key(Canvas.RIGHT), 4);
        press(-6, 1);
        int[] about = frame();
        assertTrue(ink(about, 10, 25, 0) > 20);
        assertTrue(ink(about, 170, 185, 0) > 20);
        press(-7, 1);
        assertFalse(menu.inSubMenu);
        assertEquals(0, menu.selectedItem);
    }

    @Test
    public void job6NewGameShowsTheLoadingFrameAndLoopsTheTune() throws Exception {
        RpgMidlet.continueGame = true;
        press(-6, 1);
        assertTrue(loadingPainted);
        assertFalse(menu.loading);
        assertFalse(RpgMidlet.continueGame);
        awaitScreen(RpgCanvas.class);
        Player player = menu.midiPlayer;
        assertEquals(Player.STARTED, player.getState());
        // The tune is one bar, two seconds long; looped, it still plays after its end.
        Thread.sleep(2500);
        assertEquals(Player.STARTED, player.getState());
        menu.stopMusic();
    }

    @Test
    public void job7ContinueWithTheMusicOffStaysSilent() throws Exception {
        RpgMidlet.musicEnabled = false;
        showMenuAgain();
        press(key(Canvas.RIGHT), 1);
        press(-6, 1);
        assertTrue(RpgMidlet.continueGame);
        awaitScreen(RpgCanvas.class);
        assertNull(menu.midiPlayer);
        RpgMidlet.musicEnabled = true;
    }

    @Test
    public void job7FireStartsTheGameToo() throws Exception {
        showMenuAgain();
        press(key(Canvas.FIRE), 1);
        assertFalse(RpgMidlet.continueGame);
        awaitScreen(RpgCanvas.class);
        assertEquals(Player.STARTED, menu.midiPlayer.getState());
    }

    @Test
    public void job8LeaveEndsTheMidletAndStopsTheMusic() {
        // The title tune still plays from the game's start; destroyApp(true) stops it, once.
        Player player = menu.midiPlayer;
        InputStream stream = menu.midiStream;
        menu.midlet.destroyApp(true);
        // Stopped, then closed: the player and its stream are released.
        assertEquals(Player.CLOSED, player.getState());
        assertThrows(IOException.class, stream::read);
        assertNull(menu.midiPlayer);
        menu.stopMusic();
        assertNull(menu.midiStream);
        press(key(Canvas.RIGHT), 5);
        press(-6, 1);
        assertNull(MIDletBridge.getMIDletContext(menu.midlet));
    }
}
