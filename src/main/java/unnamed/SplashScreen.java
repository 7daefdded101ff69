/*
 * Draws a centered logo and an animated loading row, then hands over to a menu and finally to a
 * garage screen. paint drives the flow. While settingsMenu is null it animates and waits for the
 * static splashDone flag and 2.5 s of elapsed time, then creates a MenuScreen in mode 8 and starts
 * music. While that menu's state stays 8 it paints the menu. Once the state changes, it reads the
 * tutorial stage, drops the menu and switches to GarageScreen for stage 0 or GarageScreen2
 * otherwise. Input is forwarded only while the menu exists.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.telrilin.dragracing.GameCanvas;
import com.telrilin.dragracing.RaceAudio;

public class SplashScreen implements Screen {
  /**
   * Static flag set outside this class; the loading animation keeps running until it is true.
   */
  public static boolean splashDone = false;
  private Image logo;
  private long elapsed;
  private boolean finished;
  private MenuScreen settingsMenu;
  private static Class tutorialStateClass;
  private static Class initialScreenClass;
  private static Class resumeScreenClass;

  public final void init() {
    this.logo = GameCanvas.loadImage("/splash.png");
  }

  public final void release() {
    GameCanvas.releaseImage(this.logo);
    this.logo = null;
    System.gc();
  }

  public final void paint(Graphics graphics, long delta) {
    if(this.logo != null) {
      // Anchor 3 is HCENTER | VCENTER, which centers the logo on the point (160, 120).
      graphics.drawImage(this.logo, 160, 120, 3);
    }

    if(!this.finished) {
      if(this.settingsMenu != null) {
        if(this.settingsMenu.getState() == 8) {
          this.settingsMenu.paintScreen(graphics, delta);
          return;
        }

        Class type;
        // Class objects are looked up by name once and cached in static fields for later calls.
        if(tutorialStateClass == null) {
          type = tutorialStateClass = classFor("unnamed.TutorialState");
        } else {
          type = tutorialStateClass;
        }

        int stage = ((TutorialState)GameApp.registry.get(type)).getStage();
        this.settingsMenu.releaseButtons();
        this.settingsMenu = null;
        // Once finished is true, paint draws only the logo, and the menu or handover code never
        // runs again.
        this.finished = true;
        if(stage == 0) {
          if(initialScreenClass == null) {
            type = classFor("unnamed.GarageScreen");
            initialScreenClass = type;
          } else {
            type = initialScreenClass;
          }
        } else if(resumeScreenClass == null) {
          type = classFor("unnamed.GarageScreen2");
          resumeScreenClass = type;
        } else {
          type = resumeScreenClass;
        }

        GameCanvas.changeScreen(type);
        RaceAudio.playTrack(0);
      } else {
        this.elapsed += delta;
        int x = 260;
        TextRenderer.setColor(-1);
        if(GameApp.strings != null) {
          TextRenderer.drawText(graphics, GameApp.strings.getString((short)208), 250, 223, 10);
        }

        // frame cycles from 0 to 4 each second. For elapsed 1450, 450 / 200 = 2.25, truncated to
        // 2, so three arrows are drawn.
        int frame = (int)(this.elapsed % 1000L / 200.0F);
        graphics.setColor(0);

        int index;
        // Black arrows are drawn 2 px right and 2 px down from the white ones that follow, forming
        // a shadow.
        for(index = 0; index <= frame; ++index) {
          graphics.fillTriangle(x, 220, x + 5, 225, x, 230);
          x += 10;
        }

        x = 258;
        graphics.setColor(16777215);

        for(index = 0; index <= frame; ++index) {
          graphics.fillTriangle(x, 218, x + 5, 223, x, 228);
          x += 10;
        }

        if(splashDone && this.elapsed > 2500L) {
          this.settingsMenu = new MenuScreen(false, false);
          this.settingsMenu.setMode(8);
          RaceAudio.startMusic();
          this.elapsed = Long.MIN_VALUE;
        }

      }
    }
  }

  /**
   * Drag events reach the menu as pointerPressed.
   */
  public final void onPointerDragged(int x, int y) {
    if(this.settingsMenu != null) {
      this.settingsMenu.pointerPressed(x, y);
    }

  }

  public final void onPointerReleased(int x, int y) {
    if(this.settingsMenu != null) {
      this.settingsMenu.pointerReleased(x, y);
    }

  }

  public final void onKeyReleased(int key) {
  }

  public final void onKeyPressed(int key) {
    if(this.settingsMenu != null) {
      this.settingsMenu.keyPressed(key);
    }

  }

  public final boolean isPopup() {
    return false;
  }

  private static Class classFor(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // A missing class is rethrown as an Error, so the caller gets an unchecked failure instead
      // of a checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
