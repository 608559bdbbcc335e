// stand-in for the early Processing core's BApplet, written from what the sketch calls: a Canvas
// that keeps the pointer and key state, draws into g through java.awt, and from main runs a
// sketch in a window

import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Locale;
import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.Timer;

public class BApplet extends Canvas implements MouseListener, MouseMotionListener, KeyListener {

  static final float PI = (float) Math.PI;
  static final float TWO_PI = 2*PI;

  // a first surface, as setup() sets g.depthTest before size()
  BGraphics g = new BGraphics(100,100);
  int width = 100, height = 100;
  int mouseX, mouseY, pmouseX, pmouseY;
  // the key's character, or its key code when it has none (VK_SHIFT, VK_CONTROL)
  char key;
  boolean keyPressed;

  Graphics2D pen = g.image.createGraphics();
  Color fillColor = Color.white, strokeColor = Color.black;
  int rectMode;
  long start = System.currentTimeMillis();

  public BApplet() {
    addMouseListener(this);
    addMouseMotionListener(this);
    addKeyListener(this);
  }

  // the sketch's hooks
  void setup() { }
  void loop() { }
  void mouseDragged() { }
  void mouseReleased() { }

  // mouseX and mouseY are current before any listener runs
  protected void processMouseEvent(MouseEvent e) { track(e); super.processMouseEvent(e); }
  protected void processMouseMotionEvent(MouseEvent e) { track(e); super.processMouseMotionEvent(e); }

  void track(MouseEvent e) {
    pmouseX = mouseX; pmouseY = mouseY;
    mouseX = e.getX(); mouseY = e.getY();
  }

  public void mousePressed(MouseEvent e) { }
  public void mouseDragged(MouseEvent e) { mouseDragged(); }
  public void mouseReleased(MouseEvent e) { mouseReleased(); }
  public void mouseMoved(MouseEvent e) { }
  public void mouseClicked(MouseEvent e) { }
  public void mouseEntered(MouseEvent e) { }
  public void mouseExited(MouseEvent e) { }

  public void keyPressed(KeyEvent e) {
    keyPressed = true;
    key = (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED) ? e.getKeyChar() : (char) e.getKeyCode();
  }
  public void keyReleased(KeyEvent e) { keyPressed = false; }
  public void keyTyped(KeyEvent e) { }

  void size(int w, int h) {
    width = w; height = h;
    g = new BGraphics(w,h);
    pen = g.image.createGraphics();
    setPreferredSize(new Dimension(w,h));
  }

  void background(float r, float gr, float b) {
    pen.setColor(new Color(color((int) r,(int) gr,(int) b)));
    pen.fillRect(0,0,width,height);
  }

  // 0..255 is a grey, any other value a colour made by color()
  Color toColor(int c) { return new Color((c >= 0 && c <= 255) ? color(c,c,c) : c); }

  void fill(int c) { fillColor = toColor(c); }
  void fill(int r, int gr, int b) { fillColor = new Color(color(r,gr,b)); }
  void fill(float r, float gr, float b, float a) { fillColor = new Color((int) r,(int) gr,(int) b,(int) a); }
  void noFill() { fillColor = null; }
  void stroke(int c) { strokeColor = toColor(c); }
  void stroke(float r, float gr, float b) { strokeColor = new Color(color((int) r,(int) gr,(int) b)); }
  void noStroke() { strokeColor = null; }

  // 0 draws from the corner, 3 around the centre
  void rectMode(int mode) { rectMode = mode; }

  void rect(float x, float y, float w, float h) {
    if (rectMode == 3) { x -= w/2; y -= h/2; }
    if (fillColor != null) {
      pen.setColor(fillColor);
      pen.fillRect((int) x,(int) y,(int) w,(int) h);
    }
    if (strokeColor != null) {
      pen.setColor(strokeColor);
      pen.drawRect((int) x,(int) y,(int) w,(int) h);
    }
  }

  void line(float x1, float y1, float x2, float y2) {
    if (strokeColor != null) {
      pen.setColor(strokeColor);
      pen.drawLine((int) x1,(int) y1,(int) x2,(int) y2);
    }
  }

  // opaque, each part clamped to 0..255
  int color(int r, int gr, int b) {
    return 0xff000000 | constrain(r,0,255) << 16 | constrain(gr,0,255) << 8 | constrain(b,0,255);
  }

  int abs(int v) { return Math.abs(v); }
  float cos(float a) { return (float) Math.cos(a); }
  float sqrt(float a) { return (float) Math.sqrt(a); }
  float atan2(float y, float x) { return (float) Math.atan2(y,x); }
  float dist(float x1, float y1, float x2, float y2) { return sqrt((x2-x1)*(x2-x1) + (y2-y1)*(y2-y1)); }
  int constrain(int v, int lo, int hi) { return Math.max(lo,Math.min(hi,v)); }
  int millis() { return (int) (System.currentTimeMillis() - start); }

  // the integer part padded with zeros to left digits, then right decimals
  String nf(float v, int left, int right) {
    int len = left + ((right > 0) ? right + 1 : 0) + ((v < 0) ? 1 : 0);
    return String.format(Locale.ROOT,"%0" + len + "." + right + "f",v);
  }

  // an image from the classpath, as ARGB ints
  BImage loadImage(String name) {
    try {
      BufferedImage img = ImageIO.read(getClass().getResource("/" + name));
      int w = img.getWidth(), h = img.getHeight();
      return new BImage(img.getRGB(0,0,w,h,null,0,w),w,h);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void update(Graphics screen) { paint(screen); }
  public void paint(Graphics screen) { screen.drawImage(g.image,0,0,null); }

  // runs the sketch named in args[0] in a window; loop() and the events share the event thread
  public static void main(String[] args) {
    EventQueue.invokeLater(() -> {
      try {
        BApplet applet = (BApplet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        applet.setup();
        JFrame frame = new JFrame(args[0]);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setResizable(false);
        frame.add(applet);
        frame.pack();
        frame.setVisible(true);
        applet.requestFocus();
        // Every 20 ms this Swing timer calls loop() and repaint() on the event thread, so frames
        // and input events never overlap. Processing's BApplet instead runs loop() on its own
        // thread.
        new Timer(20,e -> { applet.loop(); applet.repaint(); }).start();
      } catch (ReflectiveOperationException e) {
        throw new RuntimeException(e);
      }
    });
  }

}
