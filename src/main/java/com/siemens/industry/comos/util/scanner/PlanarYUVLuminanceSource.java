/*
 * Wraps a camera luminance frame as a ZXing LuminanceSource, doing any rotation, inversion,
 * contrast stretch and mirroring once in the constructor so that later reads are plain array
 * copies. The constructor picks one transform path. Without transpose it either turns the data 180
 * degrees or keeps its orientation. With transpose it does a quarter turn that swaps dataWidth and
 * dataHeight. Inversion and contrast are folded into that same pass, and all contrast changes go
 * through a static 256-entry lookup table that every instance shares and that is built on first
 * construction. getRow, getMatrix and renderCroppedGreyscaleBitmap then read the crop rectangle at
 * left/top from the stored array.
 */
package com.siemens.industry.comos.util.scanner;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.LuminanceSource;
import com.siemens.industry.comos.util.Comos;

/**
 * This object extends LuminanceSource around an array of YUV data returned from the camera driver,
 * with the option to crop to a rectangle within the full data. This can be used to exclude
 * superfluous pixels around the perimeter and speed up decoding.
 *
 */
public final class PlanarYUVLuminanceSource extends LuminanceSource {

  /**
   * Luma bytes in row-major order, dataWidth bytes per row; either a transformed copy or, when no
   * transform applies, the caller's own array.
   */
  private final byte[] yuvData;
  private final int dataWidth;
  private final int dataHeight;
  /**
   * Crop origin within the stored data, kept unchanged even after a quarter turn.
   */
  private final int left;
  private final int top;
  protected int rectWidth;
  protected int rectHeight;
  /**
   * Read only by createContrastValues, so changing it after the table exists has no effect until
   * that method runs again.
   */
  public static float contrast = 2.5f;
  public static double PI = 3.14159;
  /**
   * Maps an unsigned luma value to its stretched value; indexed with b & 0xFF.
   */
  public static byte[] contrastBytes = new byte[256]; // contrast Look Up Table
  public static boolean contrastBytesGenerated = false; // check if table is done

  public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left,
                                  int top, int width, int height, boolean reverseHorizontal, boolean reverse, boolean transpose, boolean invert, boolean changeContrast) {
    super(width, height);
    // size of the crop rectangle
    rectWidth = width;
    rectHeight = height;
     if(Comos.DEBUG) Log.d("Comos",getClass().getName()+"(dw="+dataWidth+", dh="+dataHeight+", l="+left+", t="+top+", w="+width+", h="+height+", portrait="+transpose+")");
    // Bounds are checked only against the untransposed dimensions; in the transposed case no check
    // is made here.
    if (!transpose && (left + width > dataWidth || top + height > dataHeight)) {
      throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
    }
    // Built on first construction with the current contrast; later instances reuse the same table.
    if(!contrastBytesGenerated) createContrastValues();
    // start convertion yData for diffent transformation, if set before calling (transpose or not changes view)
    if (!transpose) {
    	if(reverse ) {
    		this.yuvData = this.rotate180(dataWidth, dataHeight, yuvData,invert,changeContrast);
    	} else {
            // inverse applies the contrast table itself when changeContrast is set, so contrast is
            // not applied a second time.
            if(invert) yuvData = this.inverse(dataWidth, dataHeight, yuvData,changeContrast);
            else if(changeContrast) {
                yuvData = this.changeContrast(contrast, dataWidth, dataHeight, yuvData);
            }
            // With no flags set, the caller's array is stored as is, so reverseHorizontal below
            // mirrors the caller's buffer in place.
            this.yuvData = yuvData;
  		}
      this.dataWidth = dataWidth;
      this.dataHeight = dataHeight;
      this.left = left;
      this.top = top;
    } else {
	    if(reverse ) {
	    	this.yuvData = this.rotateCCW(dataWidth, dataHeight, yuvData,invert,changeContrast);
	    } else {
	    	this.yuvData = this.rotateCW(dataWidth, dataHeight, yuvData,invert,changeContrast);
	    }
		// After a quarter turn each row holds dheight bytes and there are dwidth rows, so the
		// dimensions swap.
		this.dataWidth = dataHeight;
		this.dataHeight = dataWidth;
		this.left = left;
		this.top = top;
    }
    // Mirroring runs last, on the stored array, and touches only the crop rectangle.
    if (reverseHorizontal) {
        reverseHorizontal(width, height);
      }
  }

  
  @Override
  public byte[] getRow(int y, byte[] row) {
    if (y < 0 || y >= getHeight()) {
      throw new IllegalArgumentException("Requested row is outside the image: " + y);
    }
    int width = getWidth();
    // The caller's buffer is reused when it is long enough; a null or shorter one is replaced.
    if (row == null || row.length < width) {
      row = new byte[width];
    }
    // Row y of the crop starts left bytes into data row top+y; e.g. top=10, left=5, dataWidth=640,
    // y=2 gives 12*640+5=7685.
    int offset = (top + y) * dataWidth + left;
    System.arraycopy(yuvData, offset, row, 0, width);
    return row;
  }

  @Override
  public byte[] getMatrix() {
    int width = getWidth();
    int height = getHeight();

    // If the caller asks for the entire underlying image, save the copy and give them the
    // original data. The docs specifically warn that result.length must be ignored.
    if (width == dataWidth && height == dataHeight) {
      return yuvData;
    }

    int area = width * height;
    byte[] matrix = new byte[area];
    int inputOffset = top * dataWidth + left;

    // If the width matches the full width of the underlying data, perform a single copy.
    if (width == dataWidth) {
      System.arraycopy(yuvData, inputOffset, matrix, 0, area);
      return matrix;
    }

    // Otherwise copy one cropped row at a time.
    byte[] yuv = yuvData;
    for (int y = 0; y < height; y++) {
      int outputOffset = y * width;
      System.arraycopy(yuv, inputOffset, matrix, outputOffset, width);
      inputOffset += dataWidth;
    }
    return matrix;
  }

  @Override
  public boolean isCropSupported() {
    return true;
  }

  public Bitmap renderCroppedGreyscaleBitmap() {

    int width = getWidth();
    int height = getHeight();
    int[] pixels = new int[width * height];

    byte[] yuv = yuvData;
    int inputOffset = top * dataWidth + left;

    for (int y = 0; y < height; y++) {
      int outputOffset = y * width;
      for (int x = 0; x < width; x++) {
        int grey = yuv[inputOffset + x] & 0xff; // in this version color for barcode read not used
        // Copies grey into red, green and blue with full alpha, so grey 0x80 becomes 0xFF808080.
        pixels[outputOffset + x] = 0xFF000000 | (grey * 0x00010101);
      }
      inputOffset += dataWidth;
    }

    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    return bitmap;
  }

  /**
   * Swaps bytes from both ends of each crop row toward the middle; with an odd width the centre
   * byte stays put.
   */
  private void reverseHorizontal(int width, int height) {
    byte[] yuvData = this.yuvData;
    for (int y = 0, rowStart = top * dataWidth + left; y < height; y++, rowStart += dataWidth) {
      int middle = rowStart + width / 2;
      for (int x1 = rowStart, x2 = rowStart + width - 1; x1 < middle; x1++, x2--) {
        byte temp = yuvData[x1];
        yuvData[x1] = yuvData[x2];
        yuvData[x2] = temp;
      }
    }
  }
  
  /**
   * Output row x, column y takes source row y, column dwidth-1-x, so with dwidth=4 the source's
   * top-right byte becomes output index 0. Only the first dwidth*dheight bytes are written; any
   * rest of the same-length array stays zero.
   */
  private byte[] rotateCCW(int dwidth, int dheight, byte[] data, boolean invert, boolean change) {
	  byte[] rotYUVData = new byte[data.length];
	  if(Comos.DEBUG) Log.d("Comos",getClass().getName()+".rotateCCW("+dwidth+","+dheight+","+invert+","+change+")");
	  for (int x = 0, x2 = dwidth - 1; x < dwidth; x++, x2--) {
	    for (int y = 0; y < dheight; y++) {
	      byte b;
	      // (byte)(-v - 1) equals 255 minus the unsigned value, e.g. 16 becomes 239.
	      if(invert) b = (byte) (-data[(y * dwidth +x2)] - 1);
	      else b = data[(y * dwidth +x2)];
	      // Contrast is applied after inversion, on the unsigned byte value.
	      if(change) b = contrastBytes[b & 0xFF];
	      rotYUVData[(x * dheight + y)] = b;
	    }
	  }
	  return rotYUVData;
  }
  /**
   * Output row x, column y takes source row dheight-1-y, column x, so the bottom-left source byte
   * lands at output index 0.
   */
  private byte[] rotateCW(int dwidth, int dheight, byte[] data, boolean invert, boolean change) {
	  byte[] rotYUVData = new byte[data.length];
	  if(Comos.DEBUG) Log.d("Comos",getClass().getName()+".rotateCW("+dwidth+","+dheight+","+invert+","+change+")");
	  for (int x = 0, x2 = 0; x < dwidth; x++, x2++) {
	    for (int y = 0; y < dheight; y++) {
	      byte b;
	      if(invert) b = (byte) (-data[(dheight - y - 1) * dwidth + x2] - 1);
	      else b = data[(dheight - y - 1) * dwidth + x2];
	      if(change) b = contrastBytes[(b & 0xFF)];
	      rotYUVData[(x * dheight + y)] = b;
	    }
	  }
      if(Comos.DEBUG) Log.d("Comos",getClass().getName()+".rotateCW("+dwidth+","+dheight+","+invert+","+change+") ended");
	  return rotYUVData;
  }
  
  /**
   * Maps pixel (x, y) to (width-1-x, height-1-y); the dimensions stay the same.
   */
  private byte[] rotate180(int width, int height, byte[] data, boolean invert, boolean change) {
	  byte[] rotYUVData = new byte[data.length];
	  if(Comos.DEBUG) Log.d("Comos",getClass().getName()+".rotateCCW("+width+","+height+","+invert+","+change+")");
	  for (int y = height - 1; y >= 0; y--) {
	    for (int x = width - 1; x >= 0; x--) {
	      byte b;
	      if(invert) b = (byte) (-data[(y * width + x)] - 1);
	      else b = data[(y * width + x)];
	      if(change) b = contrastBytes[(b & 0xFF)];
	      rotYUVData[((height - 1 - y) * width + (width - 1 - x))] = b;
	    }
	  }
	  return rotYUVData;
  }
  /**
   * Reads and writes the same index x*height+y, which covers every one of the first width*height
   * bytes, so the loop order does not change the result.
   */
  private byte[] inverse(int width, int height, byte[] data, boolean change) {
	  byte[] invYUVData = new byte[data.length];
	  if(Comos.DEBUG) Log.d("Comos",getClass().getName()+".inverse("+width+","+height+","+change+")");
	  for (int x = 0, x2 = 0; x < width; x++, x2++) {
	    for (int y = 0; y < height; y++) {
	      byte b = (byte) (-data[(x * height + y)] - 1);
	      if(change) b = contrastBytes[(b & 0xFF)];
	      invYUVData[(x * height + y)] = b;
	    }
	  }
	  return invYUVData;
  }
  
  /**
   * Element-wise lookup through the shared table over the first width*height bytes, with the same
   * indexing as inverse.
   */
  private byte[] changeContrast(float newContrast, int width, int height, byte[] data) {
	  byte[] invYUVData = new byte[data.length];
	  if(Comos.DEBUG) Log.d("Comos",getClass().getName()+".changeContrast("+width+","+height+")");
	  for (int x = 0, x2 = 0; x < width; x++, x2++) {
	    for (int y = 0; y < height; y++) {
	      byte b = data[(x * height + y)];
	      b = contrastBytes[(b & 0xFF)]; // contrast change
	      invYUVData[(x * height + y)] = b;
	    }
	  }
	  return invYUVData;
  }
  
  public int max(int a,int b) {
	return a <= b ? b:a;
  }
  
  public int min(int a,int b) {
	return a >= b ? b:a;
  }

	/**
	 * Centres each value on 127.5, scales it by contrast, shifts it back by 128 and clamps it to
	 * 0..255. With 2.5, 100 maps to round(-68.75)+128=59, 127 to 127, 128 to 129, and 200 to 309,
	 * which clamps to 255.
	 */
	public void createContrastValues() {
		float b = contrast;
		float yVal;
		for (short i=0;i <= 255;i++) {
			yVal = (float)(b*(i-127.5)); // stretch around the center value
			short y = (short)(min(255,max(0,Math.round(yVal) + 128))); // back translation and normalize to 0-255 range
			contrastBytes[i] = (byte)(y & 0xFF);
		}
		contrastBytesGenerated = true;
	}
  

}
