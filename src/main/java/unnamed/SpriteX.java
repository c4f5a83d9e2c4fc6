/*
 * Loads an animated sprite from a binary resource of image regions, frames and sequences, and
 * paints the current frame of the current sequence with MIDP drawRegion. Parsed tables and loaded
 * images are shared through a static cache, matched by asset path and by image path, so sprites
 * built from the same files reuse the same arrays. A sequence lists frame indices and one
 * transform, and a frame lists parts, each an image or sheet region with an offset and its own
 * transform. Callers pick a sequence with setSequence, step with nextFrame, set the position, then
 * call paint.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteX {

  // Combined transform: transforms[partTransform][sequenceTransform]
  private static int[][] transforms = new int[][] {
      { 0, 1, 2, 3, 4, 5, 6, 7 },
      { 1, 0, 3, 2, 5, 4, 7, 6 },
      { 2, 3, 0, 1, 6, 7, 4, 5 },
      { 3, 2, 1, 0, 7, 6, 5, 4 },
      { 4, 6, 5, 7, 0, 2, 1, 3 },
      { 5, 7, 4, 6, 1, 3, 0, 2 },
      { 6, 4, 7, 5, 2, 0, 3, 1 },
      { 7, 5, 6, 4, 3, 1, 2, 0 },
  };

  private String path;
  private String key;

  /**
   * Each sequence holds its length, its frame count, a flag that is 1 when each entry has two
   * shorts, and the sequence transform, followed by the frame entries.
   */
  private short[][] sequences;
  private int sequenceCount;

  /**
   * Each frame holds its length, its part count, two more counts and four more shorts. Part
   * records of four shorts follow (image or region index, x, y, transform), then the other
   * records.
   */
  private short[][] frames;
  private int frameCount;

  /**
   * Used in single-image mode only: the x, y, width and height of each region in the one sheet
   * image.
   */
  private short[][] regions;
  private int imageCount;

  private int sequence;
  private int frame;

  private Image image;
  private Image[] images;

  private int[] imageSizes;

  /**
   * True when the data flags ask for one image file per index instead of regions in one sheet.
   */
  private boolean multiImage;

  private String baseName;
  private String extension;

  private int flags;
  private int x;
  private int y;

  private boolean ready;
  private long lastUsed;
  private boolean frameReset;
  private boolean loopDone;

  /**
   * Holds every sprite that loaded data or images itself. Constructors copy from entries with the
   * same paths.
   */
  private static Vector cache = new Vector();

  /**
   * Later constructors reload from files, while sprites already built keep the arrays they hold.
   */
  public final void clearCache() {
    cache.removeAllElements();
    image = null;
  }

  public SpriteX(String assetPath, String imagePath) {
    path = assetPath;
    key = imagePath;

    boolean loadedData = false;
    boolean loadedImage = false;

    // The loop stops once both data and image are found. The image branch reads multiImage as set
    // by a data match in this entry or an earlier one.
    for (int i = 0; i < cache.size() && (!loadedData || !loadedImage); i++) {
      SpriteX copy = (SpriteX) cache.elementAt(i);

      if (!loadedData && copy.path.equals(assetPath)) {
        loadedData = true;
        sequences = copy.sequences;
        sequenceCount = copy.sequenceCount;
        frames = copy.frames;
        frameCount = copy.frameCount;
        regions = copy.regions;
        imageCount = copy.imageCount;
        images = copy.images;
        imageSizes = copy.imageSizes;
        multiImage = copy.multiImage;
        baseName = copy.baseName;
        extension = copy.extension;
        flags = copy.flags;
      }

      if (!loadedImage && copy.key.equals(imagePath)) {
        loadedImage = true;
        if (multiImage) {
          baseName = copy.baseName;
          extension = copy.extension;
          images = copy.images;
          imageSizes = copy.imageSizes;
        } else {
          image = copy.image;
        }
      }
    }

    // Only sprites that had to load data or images themselves join the cache.
    if (!loadedImage || !loadedData) cache.addElement(this);

    // Data is parsed first, so multiImage is known before the images are loaded.
    if (!loadedData) loadData(assetPath, image);

    if (!loadedImage) {
      if (multiImage) {
        // Extract base name and extension
        int length = imagePath.length();
        // Scanning from the end splits at the last dot, so "a.b/c.png" gives the base "a.b/c" and
        // the extension ".png".
        for (int i = length - 1; i >= 0; i--) {
          if (imagePath.charAt(i) == '.') {
            extension = imagePath.substring(i);
            baseName = imagePath.substring(0, i);
            break;
          }
        }
        // With no dot, the whole path is the base and the extension is empty.
        if (extension == null) {
          baseName = imagePath;
          extension = "";
        }
        images = new Image[imageCount];
        imageSizes = new int[imageCount];
        // One image per index between base name and extension: "a/b.png" gives "a/b0.png" and so on.
        try {
          for (int i = 0; i < imageCount; i++) images[i] = Image.createImage(baseName + i + extension);
        } catch (IOException e) {
          System.out.println("can't load spx image\n");
          images = null;
        }
      } else {
        Image image = null;
        try {
          image = Image.createImage(imagePath);
        } catch (IOException e) {
          // A failed image load leaves the image null, and the sprite is not ready.
          System.out.println("can't load spx image\n");
        }

        this.image = image;
      }
    }

    // A sprite whose data or images failed to load draws nothing.
    ready = sequences != null && (multiImage ? images != null : image != null);
  }

  /**
   * Shares the source's tables and single image, and copies its position and playback state.
   * multiImage, images, path and key are not copied, so the copy draws in single-image mode, and
   * ready is set true whatever the source held.
   */
  public SpriteX(SpriteX copy) {
    sequenceCount = copy.sequenceCount;
    frameCount = copy.frameCount;
    imageCount = copy.imageCount;

    sequences = copy.sequences;
    frames = copy.frames;
    regions = copy.regions;
    sequence = copy.sequence;
    frame = copy.frame;
    image = copy.image;
    x = copy.x;
    y = copy.y;
    ready = copy.ready;
    lastUsed = copy.lastUsed;
    frameReset = copy.frameReset;
    loopDone = copy.loopDone;

    ready = true;
  }

  private void loadData(String assetPath, Image image) {
    InputStream is = null;
    try {
      is = assetPath.getClass().getResourceAsStream(assetPath);
      DataInputStream dis = new DataInputStream(is);

      // The header is an int signature, a version byte and a flags byte, each checked in that
      // order.
      int sig = 1397772888;
      int magic = dis.readInt(); // "SPRX"
      if (magic != sig) throw new Exception("invalid SpriteX format\n");

      int ver = 34;
      byte version = dis.readByte();
      if (version != ver) throw new Exception("version no matching\n");

      byte formatFlags = dis.readByte();
      // Bit 0 must be set, and bit 1 turns on multi-image mode.
      if ((formatFlags & 1) != 1) throw new Exception("byte sequence error\n");
      if ((formatFlags & 2) != 0) multiImage = true;

      // This is the region count in single-image mode and the image file count in multi-image
      // mode.
      imageCount = dis.readInt();

      if (!multiImage) {
        regions = new short[imageCount][4];

        for (int i = 0; i < imageCount; i++) {
          regions[i][0] = dis.readShort();
          regions[i][1] = dis.readShort();
          regions[i][2] = dis.readShort();
          regions[i][3] = dis.readShort();
        }
      }

      frameCount = dis.readInt();
      frames = new short[frameCount][];

      for (int i = 0; i < frameCount; i++) {
        int fq = dis.readInt();
        int pq = dis.readInt();
        int q = dis.readInt();
        // Record size in shorts: fq=2, pq=1, q=3 gives 8 + 8 + 4 + 6 = 26. paint reads only the fq
        // part records that start at offset 8.
        int frameLength = 8 + (fq << 2) + (pq << 2) + (q << 1);
        frames[i] = new short[frameLength];
        frames[i][0] = (short) frames[i].length;
        frames[i][1] = (short) fq;
        frames[i][2] = (short) pq;
        frames[i][3] = (short) q;
        frames[i][4] = dis.readShort();
        frames[i][5] = dis.readShort();
        frames[i][6] = dis.readShort();
        frames[i][7] = dis.readShort();
        int offset = 8;

        for (int j = 0; j < fq; j++) {
          frames[i][offset + 0] = dis.readShort();
          frames[i][offset + 1] = dis.readShort();
          frames[i][offset + 2] = dis.readShort();
          frames[i][offset + 3] = dis.readShort();
          offset += 4;
        }
        for (int j = 0; j < pq; j++) {
          frames[i][offset + 0] = dis.readShort();
          frames[i][offset + 1] = dis.readShort();
          frames[i][offset + 2] = dis.readShort();
          frames[i][offset + 3] = dis.readShort();
          offset += 4;
        }
        for (int j = 0; j < q; j++) {
          frames[i][offset + 0] = dis.readShort();
          frames[i][offset + 1] = dis.readShort();
          offset += 2;
        }
      }

      sequenceCount = dis.readInt();
      sequences = new short[sequenceCount][];

      for (int i = 0; i < sequenceCount; i++) {
        int fq = dis.readInt();
        byte q = dis.readByte();
        int seqLength = 0;
        // With q == 1 each frame entry is two shorts, so fq = 5 gives 4 + 10 = 14. Otherwise it
        // gives 4 + 5 = 9.
        if (q == 1) seqLength = 4 + (fq << 1);
        else seqLength = 4 + fq;
        sequences[i] = new short[seqLength];
        sequences[i][0] = (short) sequences[i].length;
        sequences[i][1] = (short) fq;
        sequences[i][2] = (short) q;
        int value = dis.readInt();
        // The transform is narrowed to short and later indexes the transforms table, so it must be
        // 0 to 7.
        sequences[i][3] = (short) value;
        int offset = 4;

        if (q == 1) {
          for (int j = 0; j < fq; j++) {
            sequences[i][offset] = dis.readShort();
            sequences[i][offset + 1] = dis.readShort();
            offset += 2;
          }
        } else {
          for (int j = 0; j < fq; j++) {
            sequences[i][offset] = dis.readShort();
            offset++;
          }
        }
      }

      // The constructor recomputes ready after this call, so the value set here is overwritten.
      this.image = image;
      ready = true;
    } catch (Exception e) {
      // Errors are only printed. No sequences are kept, so the constructor leaves the sprite not
      // ready.
      e.printStackTrace();
      sequences = null;
    } finally {
      try {
        if (is != null) is.close();
      } catch (IOException e) {
      }
    }
  }

  public final void setX(int x) {
    this.x = x;
  }

  public final void setY(int y) {
    this.y = y;
  }

  /**
   * Selecting the current sequence again keeps the frame, and a different one restarts at frame 0.
   * An index outside 0 to sequenceCount - 1 throws.
   */
  public final void setSequence(int sequence) {
    if (sequence == this.sequence) {
      return;
    }

    if (sequence < 0 || sequence >= sequenceCount) {
      throw new IndexOutOfBoundsException();
    } else {
      this.sequence = sequence;
      frame = 0;
      frameReset = false;
    }
  }

  public final int getSequence() {
    return sequence;
  }

  // Always rewinds to the first frame
  public final void resetFrame(int f) {
    if (0 >= getFrameCount()) {
      throw new IndexOutOfBoundsException();
    } else {
      frame = 0;
      frameReset = false;
    }
  }

  public final int getFrame() {
    return frame;
  }

  public final void nextFrame() {
    // Wraps after the last frame, so with 6 frames, frame 5 goes to 0. A sequence with no frames
    // throws ArithmeticException here.
    frame = (frame + 1) % getFrameCount();
    frameReset = false;
  }

  private int getFrameIndex() {
    // Maps the playback position to a frame table index. With two shorts per entry the first of
    // the pair is used, so frame 2 reads entry 4 + 4 = 8.
    boolean hasMetaData = (sequences[sequence][2] == 1);
    if (hasMetaData) return sequences[sequence][4 + (frame << 1)];
    return sequences[sequence][4 + frame];
  }

  /**
   * Counts the frames in the current sequence, not the frameCount of the frame table.
   */
  public final int getFrameCount() {
    return sequences[sequence][1];
  }

  /**
   * Returns false only when the part lies wholly outside the clip. Shared edges count, so a part
   * at x 10 with width 5 still overlaps a clip starting at x 15.
   */
  private static boolean overlaps(int x, int y, int frameWidth, int frameHeight, int clipX, int clipY, int clipWidth, int clipHeight) {
    if (clipY + clipHeight < y || clipY > y + frameHeight || clipX + clipWidth < x || clipX > x + frameWidth) return false;
    return true;
  }

  public final void paint(Graphics g) {
    int ax = Graphics.LEFT | Graphics.TOP;
    int ox = x;
    int oy = y;
    short sequenceTransform;

    // A null Graphics throws even for a sprite that is not ready.
    if (g == null) throw new NullPointerException();

    if (!ready) return;

    int cx = g.getClipX();
    int cy = g.getClipY();
    int cw = g.getClipWidth();
    int ch = g.getClipHeight();

    // Transform 0 draws each part at its stored offset with its own transform. Any other value
    // also mirrors or rotates the layout around the sprite origin.
    if ((sequenceTransform = sequences[sequence][3]) == 0) {  // no transform

      int frameIndex = getFrameIndex();
      // Index 1 holds the part count. Parts start at offset 8, four shorts each.
      int frameLength = frames[frameIndex][1];
      int i = 8;

      for (int j = 0; j < frameLength; j++) {
        if (multiImage) {
          int imgIndex = frames[frameIndex][i + 0];
          int fx = frames[frameIndex][i + 1] + ox;
          int fy = frames[frameIndex][i + 2] + oy;
          int t = frames[frameIndex][i + 3];
          int rx = 0;
          int ry = 0;
          // In multi-image mode a part is a whole image, so the source region is the full image
          // from 0,0.
          int frameWidth = images[imgIndex].getWidth();
          int frameHeight = images[imgIndex].getHeight();
          int tempWidth, tempHeight;

          // In MIDP transform codes, 4 to 7 swap the axes, so the clip test uses the swapped size.
          if ((t & 4) != 0) {
            tempWidth = frameHeight;
            tempHeight = frameWidth;
          } else {
            tempWidth = frameWidth;
            tempHeight = frameHeight;
          }

          if (overlaps(fx, fy, tempWidth, tempHeight, cx, cy, cw, ch)) {
            drawPart(g, images[imgIndex], rx, ry, frameWidth, frameHeight, t, fx, fy, ax);
          }
        } else {
          int imgIndex = frames[frameIndex][i + 0];
          int fx = frames[frameIndex][i + 1] + ox;
          int fy = frames[frameIndex][i + 2] + oy;
          int t = frames[frameIndex][i + 3];
          // In single-image mode a part is a region of the sheet image.
          short rx = regions[imgIndex][0];
          short ry = regions[imgIndex][1];
          short frameWidth = regions[imgIndex][2];
          short frameHeight = regions[imgIndex][3];
          short tempWidth, tempHeight;

          if ((t & 4) != 0) {
            tempWidth = frameHeight;
            tempHeight = frameWidth;
          } else {
            tempWidth = frameWidth;
            tempHeight = frameHeight;
          }

          if (overlaps(fx, fy, tempWidth, tempHeight, cx, cy, cw, ch)) {
            drawPart(g, image, rx, ry, frameWidth, frameHeight, t, fx, fy, ax);
          }
        }

        i += 4;
      }

    } else {  // transformed

      int frameIndex = getFrameIndex();
      int frameLength = frames[frameIndex][1];
      int i = 8;

      for (int j = 0; j < frameLength; j++) {
        int t;
        int drawWidth, drawHeight;

        if (multiImage) {
          int imgIndex = frames[frameIndex][i + 0];
          int fx = frames[frameIndex][i + 1] + ox;
          int fy = frames[frameIndex][i + 2] + oy;
          int partTransform = frames[frameIndex][i + 3];
          int rx = 0;
          int ry = 0;
          int frameWidth = images[imgIndex].getWidth();
          int frameHeight = images[imgIndex].getHeight();
          int tempWidth, tempHeight;

          if ((partTransform & 4) != 0) {
            tempWidth = frameHeight;
            tempHeight = frameWidth;
          } else {
            tempWidth = frameWidth;
            tempHeight = frameHeight;
          }

          // xx and yy are the part's offset from the origin with the sign flipped.
          int xx = ox - fx;
          int yy = oy - fy;
          // Combines the part transform and the sequence transform into the single transform that
          // drawRegion applies.
          t = transforms[partTransform][sequenceTransform];

          // Reposition the part around the sprite origin for the sequence transform
          switch (sequenceTransform) {
            // Mirrors vertically about the origin. With oy 100, a part at fy 110 with height 20
            // gives yy -10 and fy = 100 - (20 + 10) = 70, so the span 110..130 becomes 70..90.
            case 1: {
              fy = oy - (tempHeight - yy);
              break;
            }
            case 2: {
              // Mirrors horizontally, with the same arithmetic on x.
              fx = ox - (tempWidth - xx);
              break;
            }
            case 3: {
              fx = ox - (tempWidth - xx);
              fy = oy - (tempHeight - yy);
              break;
            }
            case 4: {
              // Cases 4 to 7 swap the axes, so the new x comes from the y offset and the new y
              // from the x offset.
              fx = ox - yy;
              fy = oy - xx;
              break;
            }
            case 5: {
              fx = ox - (tempHeight - yy);
              fy = oy - xx;
              break;
            }
            case 6: {
              fx = ox - yy;
              fy = oy - (tempWidth - xx);
              break;
            }
            case 7: {
              fx = ox - (tempHeight - yy);
              fy = oy - (tempWidth - xx);
              break;
            }
          }

          // The clip size follows the combined transform, since that transform decides how the
          // part is drawn.
          if ((t & 4) != 0) {
            drawWidth = frameHeight;
            drawHeight = frameWidth;
          } else {
            drawWidth = frameWidth;
            drawHeight = frameHeight;
          }

          if (overlaps(fx, fy, drawWidth, drawHeight, cx, cy, cw, ch)) {
            drawPart(g, images[imgIndex], 0, 0, frameWidth, frameHeight, t, fx, fy, ax);
          }
        } else {
          int imgIndex = frames[frameIndex][i + 0];
          int fx = frames[frameIndex][i + 1] + ox;
          int fy = frames[frameIndex][i + 2] + oy;
          int partTransform = frames[frameIndex][i + 3];
          short rx = regions[imgIndex][0];
          short ry = regions[imgIndex][1];
          short frameWidth = regions[imgIndex][2];
          short frameHeight = regions[imgIndex][3];
          short tempWidth, tempHeight;

          if ((partTransform & 4) != 0) {
            tempWidth = frameHeight;
            tempHeight = frameWidth;
          } else {
            tempWidth = frameWidth;
            tempHeight = frameHeight;
          }

          // Applies the same repositioning as the branch above, here to a region of the sheet
          // image.
          int xx = ox - fx;
          int yy = oy - fy;
          t = transforms[partTransform][sequenceTransform];

          // Reposition the part around the sprite origin for the sequence transform
          switch (sequenceTransform) {
            case 1: {
              fy = oy - (tempHeight - yy);
              break;
            }
            case 2: {
              fx = ox - (tempWidth - xx);
              break;
            }
            case 3: {
              fx = ox - (tempWidth - xx);
              fy = oy - (tempHeight - yy);
              break;
            }
            case 4: {
              fx = ox - yy;
              fy = oy - xx;
              break;
            }
            case 5: {
              fx = ox - (tempHeight - yy);
              fy = oy - xx;
              break;
            }
            case 6: {
              fx = ox - yy;
              fy = oy - (tempWidth - xx);
              break;
            }
            case 7: {
              fx = ox - (tempHeight - yy);
              fy = oy - (tempWidth - xx);
              break;
            }
          }

          if ((t & 4) != 0) {
            drawWidth = frameHeight;
            drawHeight = frameWidth;
          } else {
            drawWidth = frameWidth;
            drawHeight = frameHeight;
          }

          if (overlaps(fx, fy, drawWidth, drawHeight, cx, cy, cw, ch)) {
            drawPart(g, image, rx, ry, frameWidth, frameHeight, t, fx, fy, ax);
          }
        }

        i += 4;
      }
    }
  }

  /**
   * Draws the given source region at ox, oy, anchored top-left, applying tform.
   */
  private static void drawPart(Graphics g, Image source, int x, int y, int frameWidth, int frameHeight,
                               int tform, int ox, int oy, int ax) {
    g.drawRegion(source, x, y, frameWidth, frameHeight, tform, ox, oy, Graphics.LEFT | Graphics.TOP);
  }
}
