// stand-in for the early Processing core's BGraphics, written from what the sketch calls:
// the sketch's drawing surface, a BImage whose pixels are the ints of the image shown on screen

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class BGraphics extends BImage {

  boolean depthTest = true;
  float[] zbuffer;
  BufferedImage image;

  BGraphics(int w, int h) {
    this(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB));
  }

  private BGraphics(BufferedImage image) {
    super(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), image.getWidth(), image.getHeight());
    this.image = image;
    zbuffer = new float[width*height];
  }

}
