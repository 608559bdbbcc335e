/*
 * Checks the p5waves_2d_hi sketch without a window. Each test builds the sketch and calls setup()
 * afresh. The helpers write the pointer and key fields directly and then call the sketch's
 * handlers, and loop() is called by hand to step one frame. The tests read their results from the
 * sketch's arrays (zed, v, walls, osc) and from the pixels of g. The buttons are clicked in the
 * column at x = 380 and the sliders near y = 360.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// each control of the sketch, driven the way the window drives it
class p5waves_2d_hiTest {

  p5waves_2d_hi s;

  @BeforeEach
  void start() {
    s = new p5waves_2d_hi();
    s.setup();
  }

  void press(int x, int y) {
    // A press puts the previous and current position on one point, so the sketch sees no motion
    // yet.
    s.pmouseX = s.mouseX = x;
    s.pmouseY = s.mouseY = y;
    s.mousePressed(null);
  }

  void drag(int x, int y) {
    s.pmouseX = s.mouseX; s.pmouseY = s.mouseY;
    s.mouseX = x; s.mouseY = y;
    s.mouseDragged();
  }

  void click(int x, int y) {
    press(x,y);
    s.mouseReleased();
  }

  // a key held for one frame, after the debounce time
  void key(char k) {
    // Moving lastPress 300 ms into the past lets the sketch accept the key. keyPressed is cleared
    // after the one frame, so the key does not act again.
    s.lastPress = s.millis() - 300;
    s.key = k; s.keyPressed = true;
    s.loop();
    s.keyPressed = false;
  }

  // the screen pixel of cell (x,y), as rgb
  int pixel(int x, int y) {
    // Each cell is res pixels wide on screen, offset by the dampzone border. This reads the
    // top-left pixel of the cell's block and drops the alpha byte.
    return s.g.pixels[(y-s.dampzone)*s.res*s.width + (x-s.dampzone)*s.res] & 0xffffff;
  }

  p5waves_2d_hi.GUIslider slider(String id) {
    return (p5waves_2d_hi.GUIslider) s.gui.getGUIelementByID(id);
  }

  @Test
  void loopStepsTheFieldFromTheOscillator() {
    for (int i = 0; i < 20; i++) s.loop();
    assertEquals(20*s.dt, s.t, 1e-4f);
    // After 20 frames t is 20·dt, yet the source cell holds 2·cos(2π·freq·19·dt). That is the
    // phase for the time before the last step.
    assertEquals(2*Math.cos(2*Math.PI*19*s.dt*s.freq), s.zed[70][30], 1e-4);
    assertNotEquals(0f, s.zed[74][32]);
    assertEquals(0f, s.zed[150][150]);
    // The expected grey is 255 − |colorScale·zed|, floored at 0. Multiplying by 0x010101 copies it
    // into red, green and blue.
    int grey = Math.max(0, 255 - Math.abs((int) (s.colorScale*s.zed[74][32])));
    assertEquals(grey*0x010101, pixel(74,32));
  }

  @Test
  void pulseAddsABumpOnTheFieldOnly() {
    press(100,200);
    // The press at (100,200) lands on cell (70,120), from cell = pixel/2 + 20. It sets a height of
    // 5 there and leaves the cell 6 to the side at 0.
    assertEquals(5f, s.zed[70][120], 1e-5f);
    assertEquals(0f, s.zed[76][120]);
    press(380,45);
    assertEquals(0f, s.zed[210][42]);
  }

  @Test
  void wallsToolDrawsAlongTheDragAndErasesFromAWall() {
    click(380,71);
    press(100,200); drag(120,200); s.mouseReleased();
    for (int x = 70; x <= 81; x++) assertEquals(1f, s.walls[x][120]);
    // This drag starts on a wall cell (75), so it erases: cells 75 to 86 go back to innerDamping
    // while 74 stays a wall.
    press(110,200); drag(130,200);
    assertEquals(1f, s.walls[74][120]);
    for (int x = 75; x <= 86; x++) assertEquals(s.innerDamping, s.walls[x][120]);
    s.zed[72][118] = 1f;
    // Two frames spread the raised cell's wave, yet the wall cell two rows away stays at 0.
    s.loop(); s.loop();
    assertEquals(0f, s.zed[72][120]);
    click(100,200);
    assertEquals(s.innerDamping, s.walls[70][120]);
    assertEquals(s.outerDamping, s.walls[0][0]);
  }

  @Test
  void oscsToolPlacesAndRemovesAnOscillator() {
    click(380,97);
    click(200,200);
    assertEquals(1f, s.osc[120][120]);
    s.loop();
    // The value 2 is 2·cos(0), so the new oscillator drives its cell from the first frame.
    assertEquals(2f, s.zed[120][120]);
    click(200,200);
    assertEquals(0f, s.osc[120][120]);
  }

  @Test
  void distToolMeasuresAPressDragRelease() {
    click(380,133);
    press(100,100); drag(130,140); s.mouseReleased();
    s.loop();
    // The drag runs from (100,100) to (130,140), a 30 by 40 move, which measures 50 pixels.
    assertEquals("Dist = 50.0", s.helper.result);
    press(200,200);
    assertEquals("Dist = 0.0", s.helper.result);
  }

  @Test
  void angleToolMeasuresTheAngleAtTheFirstPoint() {
    click(380,159);
    press(100,100); drag(200,100); s.mouseReleased();
    press(100,200);
    // The second press sets a ray straight down from the first point, at a right angle to the
    // dragged ray. The degrees are padded to three integer digits.
    assertEquals("Angle = 1.57 rad, 090.00 deg", s.helper.result);
    s.mouseReleased();
    press(300,300);
    assertEquals("Angle = 0.00 rad, 000.00 deg", s.helper.result);
  }

  @Test
  void slidersFollowThePointerAndSetFreqAndContrast() {
    click(380,71);
    press(80,360);
    assertEquals(0.055f, s.freq, 1e-6f);
    // The drag is sent again after a frame, and only then is the knob checked at 65 and freq read
    // from it.
    drag(100,360); s.loop(); drag(100,360);
    assertEquals(65, slider("slider01").slidex);
    assertEquals(slider("slider01").getValue(), s.freq);
    assertEquals(s.innerDamping, s.walls[70][200]);
    s.mouseReleased();
    press(200,360); drag(230,360); s.loop(); drag(230,360); s.mouseReleased();
    assertEquals(75/90f*4000, s.colorScale, 1e-2f);
    drag(100,100);
    assertEquals(1f, s.walls[70][70]);
  }

  // raises cell (120,120) and lowers (130,130), steps one frame and gives their colour values
  int[] shade() {
    // Zeroing v makes the single step start from rest, so the sign of each cell is known.
    s.zed[120][120] = 0.1f; s.v[120][120] = 0f;
    s.zed[130][130] = -0.1f; s.v[130][130] = 0f;
    s.loop();
    return new int[] { (int) (s.colorScale*s.zed[120][120]), -(int) (s.colorScale*s.zed[130][130]) };
  }

  @Test
  void colorButtonAndKeyCycleTheColourModes() {
    int[] c = shade();
    assertEquals((255-c[0])*0x010101, pixel(120,120));
    assertEquals((255-c[1])*0x010101, pixel(130,130));
    click(380,221);
    assertEquals(1, s.icolorMode);
    c = shade();
    // In mode 1, raised cells show red while green and blue fade, and lowered cells show blue
    // while red and green fade.
    assertEquals(0xff0000 | (255-c[0])*0x0101, pixel(120,120));
    assertEquals((255-c[1])*0x010100 | 0xff, pixel(130,130));
    key('c');
    assertEquals(2, s.icolorMode);
    c = shade();
    assertEquals(c[0] << 16, pixel(120,120));
    assertEquals(c[1], pixel(130,130));
    key('c');
    assertEquals(0, s.icolorMode);
  }

  @Test
  void clearButtonResetsTheArrays() {
    // A fresh sketch gives the walls that setup() builds, and clear must restore those rather than
    // zeros.
    p5waves_2d_hi fresh = new p5waves_2d_hi();
    fresh.setup();
    press(100,100);
    s.walls[50][50] = 1f;
    for (int i = 0; i < 5; i++) s.loop();
    click(380,195);
    for (float[][] a : new float[][][] { s.zed, s.v, s.osc }) {
      for (float[] column : a) assertArrayEquals(new float[s.col], column);
    }
    assertArrayEquals(fresh.walls, s.walls);
  }

  @Test
  void examplesCycleFromTheButtonAndTheKeys() {
    String[] labels = { "single slit", "double slit", "barrier", "ranch house", "reflection" };
    float[] freqs = { 0.095f, 0.057f, 0.095f, 0.095f, 0.057f };
    for (int i = 0; i < 6; i++) {
      click(280,355);
      assertEquals(i%5 + 1, s.example);
      assertEquals("examples - " + labels[i%5], s.gui.getGUIelementByID("examplebutton").getLabel());
      assertEquals(freqs[i%5], s.freq);
    }
    key('3');
    assertEquals(1f, s.walls[120][45]);
    assertEquals(1f, s.osc[100][20]);
    key('6');
    assertEquals(s.innerDamping, s.walls[120][45]);
    assertEquals(1f, s.osc[100][20]);
    key('7');
    for (float[] column : s.osc) assertArrayEquals(new float[s.col], column);
  }

  @Test
  void pauseHoldsTheFieldAndStillDraws() {
    s.lastPress = s.millis() - 300;
    s.key = 'p'; s.keyPressed = true;
    s.loop();
    assertTrue(s.paused);
    float t = s.t;
    float[] column = s.zed[72].clone();
    Arrays.fill(s.g.pixels, 0);
    // The key is still held but lastPress is now recent, so this frame does not toggle. Time and
    // field hold while the frame is still redrawn, as the white pixel at a calm cell shows.
    s.loop();
    assertTrue(s.paused);
    assertEquals(t, s.t);
    assertArrayEquals(column, s.zed[72]);
    assertEquals(0xffffff, pixel(150,150));
    s.lastPress = s.millis() - 300;
    s.loop();
    assertFalse(s.paused);
  }

  @Test
  void shiftDrawsWallsAndCtrlOscillatorsWithAnyTool() {
    press(100,100);
    s.key = KeyEvent.VK_SHIFT; s.keyPressed = true;
    drag(120,100);
    // With the default tool, a shift-drag puts walls on the cells between the press and the
    // pointer.
    assertEquals(1f, s.walls[75][70]);
    s.key = KeyEvent.VK_CONTROL;
    press(200,200); drag(210,200);
    assertEquals(1f, s.osc[125][120]);
  }

  @Test
  void fieldEdgesAndText() {
    click(380,71);
    press(300,300);
    float[][] walls = new float[s.row][];
    for (int i = 0; i < s.row; i++) walls[i] = s.walls[i].clone();
    assertDoesNotThrow(() -> { drag(450,300); drag(-5,300); drag(300,450); });
    assertArrayEquals(walls, s.walls);
    drag(300,300);
    // The drag comes back from (300,450) and draws a wall in column 170 up to cell 239.
    assertEquals(1f, s.walls[170][239]);
    click(380,97);
    press(300,300);
    assertDoesNotThrow(() -> drag(500,300));

    assertEquals(95, s.ft.characters);
    s.loop();
    int black = 0;
    for (int y = 116; y < 126; y++) {
      for (int x = 370; x < 400; x++) if ((s.g.pixels[y*s.width + x] & 0xffffff) == 0) black++;
    }
    assertTrue(black > 10, "the dist label is written in black");
  }

}
