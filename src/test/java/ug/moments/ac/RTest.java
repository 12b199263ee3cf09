/*
 * Robolectric tests that check the packaged app against its generated resource ids: each R id
 * resolves back to its type and name, the application info carries the expected label, icons and
 * theme, the splash theme resolves to the expected values, and bundled images, audio and fonts
 * decode. Each test reads only through the two fields below, so the tests can run in any order.
 */
package ug.moments.ac;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.TypedValue;
import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.*;
import javax.sound.sampled.AudioSystem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Looks up R's ids in the packed app; Inter's own Thin and ExtraLight files carry weight class 250. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RTest {
  /**
   * JUnit builds a new instance for each test, so both fields are fetched afresh every time.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  private final Resources res = app.getResources();

  @Test
  public void everyIdResolvesToItsTypeAndName() throws Exception {
    for (Class<?> type : R.class.getDeclaredClasses()) {
      for (Field f : type.getFields()) {
        // Style fields use underscores where resource names use dots, so Theme_App_SplashScreen
        // must match style/Theme.App.SplashScreen.
        String name = type == R.style.class ? f.getName().replace('_', '.') : f.getName();
        assertEquals("ug.moments.ac:" + type.getSimpleName() + "/" + name, res.getResourceName(f.getInt(null)));
      }
    }
    // An id 1000 past app_name must not resolve to any string.
    assertThrows(Resources.NotFoundException.class, () -> res.getString(R.string.app_name + 1000));
  }

  @Test
  public void applicationUsesLabelIconsAndTheme() {
    ApplicationInfo info = app.getApplicationInfo();
    assertEquals("Access Control", info.loadLabel(app.getPackageManager()));
    assertEquals(R.mipmap.ic_launcher, info.icon);
    assertEquals(R.mipmap.ic_launcher_round, info.roundIconRes);
    assertEquals(R.style.AppTheme, info.theme);
  }

  @Test
  public void splashThemeInheritsAppTheme() {
    Resources.Theme theme = res.newTheme();
    theme.applyStyle(R.style.Theme_App_SplashScreen, true);
    // Each pair is an attribute and its expected raw data; -1 is how a boolean true is stored.
    int[][] expected = {
      {android.R.attr.colorPrimary, R.color.colorPrimary},
      {android.R.attr.windowBackground, R.color.activityBackground},
      {android.R.attr.editTextBackground, R.drawable.rn_edit_text_material},
      {android.R.attr.windowSplashScreenBackground, R.color.splashscreen_background},
      {android.R.attr.windowSplashScreenAnimatedIcon, R.drawable.splashscreen_logo},
      {android.R.attr.windowNoTitle, -1},
      {android.R.attr.isLightTheme, -1}
    };
    for (int[] e : expected) {
      TypedValue v = new TypedValue();
      // Passing false leaves references unresolved, so data holds the referenced resource id
      // rather than the final colour or drawable.
      assertTrue(theme.resolveAttribute(e[0], v, false));
      assertEquals(e[1], v.data);
    }
  }

  @Test
  public void brandIconsDecode() throws Exception {
    for (Field f : R.drawable.class.getFields()) {
      // decodeResource returns null when the bytes are not a decodable image.
      if (f.getName().startsWith("assets_brand")) assertNotNull(BitmapFactory.decodeResource(res, f.getInt(null)));
    }
  }

  @Test
  public void beepsOpenAsAudio() throws Exception {
    for (Field f : R.raw.class.getFields()) {
      if (f.getName().contains("audio")) {
        // getAudioInputStream needs mark and reset support, which the buffered wrapper supplies.
        InputStream in = new BufferedInputStream(res.openRawResource(f.getInt(null)));
        // An unknown length is reported as -1, which also fails this check.
        assertTrue(AudioSystem.getAudioInputStream(in).getFrameLength() > 0);
      }
    }
  }

  @Test
  public void fontsLoadWithTheirWeightAndStyle() throws Exception {
    for (Field f : R.raw.class.getFields()) {
      String name = f.getName();
      if (!name.contains("fonts")) continue;
      // createFromFile takes only a file, so the raw stream is copied out; REPLACE_EXISTING is
      // needed because createTempFile has already made the empty file.
      Path file = Files.createTempFile(name, ".ttf");
      Files.copy(res.openRawResource(f.getInt(null)), file, StandardCopyOption.REPLACE_EXISTING);
      Typeface font = Typeface.createFromFile(file.toFile());
      String digits = name.replaceAll("\\D", "");
      // With digits, their first three give the weight, raised to at least 250 (100 becomes 250,
      // 400 stays); without digits, extralight gives 200, medium 500, and anything else 800.
      int weight = !digits.isEmpty() ? Math.max(250, Integer.parseInt(digits.substring(0, 3)))
          : name.contains("extralight") ? 200 : name.contains("medium") ? 500 : 800;
      // A font that fails to load falls back to the default typeface.
      assertNotSame(name, Typeface.DEFAULT, font);
      assertEquals(name, weight, font.getWeight());
      assertEquals(name, name.endsWith("italic"), font.isItalic());
    }
  }

  @Test
  public void settingsPointAtThisMachine() {
    assertEquals("localhost", res.getString(R.string.react_native_dev_server_ip));
    assertEquals(8081, res.getInteger(R.integer.react_native_dev_server_port));
    assertEquals("contain", res.getString(R.string.expo_splash_screen_resize_mode));
    assertEquals("light", res.getString(R.string.expo_system_ui_user_interface_style));
  }

  @Test
  public void keepListNamesAssetsOnlyCodeUses() throws Exception {
    // The bytes are decoded with the platform's default charset.
    String keep = new String(res.openRawResource(R.raw.keep).readAllBytes());
    // This attribute keeps every raw resource and every drawable named assets_ when unused
    // resources are stripped.
    assertTrue(keep.contains("tools:keep=\"@raw/*,@drawable/assets_*\""));
  }
}
