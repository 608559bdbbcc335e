// stand-in for the early Processing core's BImage, written from what the sketch calls:
// an image as ARGB ints, row after row

public class BImage {

  int[] pixels;
  int width, height;

  BImage(int[] pixels, int width, int height) {
    this.pixels = pixels;
    this.width = width;
    this.height = height;
  }

}
