/*
 * Decodes a whole GIF held in memory into a list of full-screen bitmaps, each with its delay in
 * milliseconds. parse buffers the stream into a byte array and walks its blocks with one shared
 * position cursor. Each nested block class measures and copies one block. For every image block,
 * decodeFrame rebuilds a one-frame GIF from the saved header, the latest graphic control block and
 * that image block, decodes it with BitmapFactory, and draws it over the previous result.
 * Disposal, delay, graphic control and previous-frame state carry from block to block in file
 * order, so parse must run before getFrame or getFrameCount return anything.
 */
package app.media;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * One instance holds the results of the latest parse; each call to parse replaces the frame list.
 */
public class GifDecoder {

    /**
     * Global frame count.
     */
    protected int frameCount;
    /**
     * Total decoded bitmap frames.
     */
    protected ArrayList<Frame> frames;
    /**
     * Parse result: 0 ok, 1 not a GIF, 2 no input stream.
     */
    protected int status;
    /**
     * Global frame width.
     */
    protected int width;
    /**
     * Global frame height.
     */
    protected int height;
    /**
     * Logical screen descriptor of the gif file (Header).
     */
    private LogicalScreenDescriptor header;
    /**
     * Image descriptor of current frame.
     */
    private ImageDescriptor imageDescriptor;
    /**
     * Optional graphic control of current frame.
     */
    private GraphicControlExtension graphicControl;
    /**
     * Current frame bitmap.
     */
    protected Bitmap frame;
    /**
     * Previous frame bitmap.
     */
    protected Bitmap previousFrame;
    /**
     * Current frame disposal.
     */
    protected int disposal = 0;
    /**
     * Previous frame disposal.
     */
    protected int prevDisposal = 0;
    /**
     * Current frame delay.
     */
    protected int delayTime = 0;
    /**
     * Current reading byte position.
     */
    private int position = 0;

    /**
     * Decodes the current frame.
     */
    @SuppressLint("NewApi")
    private Bitmap decodeFrame() {
        // The header bytes include any global color table, so the rebuilt one-frame stream carries
        // the palette the frame may depend on.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap result = null;
        try {
            baos.write(header.data);

            // graphicControl is reset only when parse starts, so a frame without its own control
            // block reuses the last one read.
            if (graphicControl != null) {
                // Image descriptor bytes 5-6 and 7-8 hold the frame width and height,
                // little-endian; for example, bytes 0x40 0x01 give 64 + 256 = 320.
                if (((width) != (imageDescriptor.data[5] & 0xFF) + ((imageDescriptor.data[6] & 0xFF) << 8)) || ((height) != (imageDescriptor.data[7]&0xFF) + ((imageDescriptor.data[8]&0xFF) << 8))) // width, height
                {
                    // Frame size differs from the logical screen: rewrite the packed field
                    if ((graphicControl.data[3]&1) == 0) // no trans color
                    {
                        // Rebuilds the packed byte with bit 0, the transparency flag, forced on:
                        // disposal goes back into bits 2-4, and the top three bits and bit 1 are
                        // kept. For example, packed 0x04 gives disposal 1, then 4 | 1 = 0x05, "05"
                        // and 5. The change is made in place, so later frames that reuse this
                        // block see it too.
                        graphicControl.data[3] = (byte)Integer.parseInt(toPaddedHex(
                                (graphicControl.getDisposalMethod() << 2) | (graphicControl.data[3]&0xE0) | (graphicControl.data[3]&2) | 1), 16);
                    }
                }
                baos.write(graphicControl.data);
            }
            baos.write(imageDescriptor.data);
            baos.write(";".getBytes()); // GIF trailer
            baos.flush();

            final BitmapFactory.Options o = new BitmapFactory.Options();
            o.inMutable = true;
            // RGB_565 stores no alpha channel; inMutable asks BitmapFactory for a writable bitmap.
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            // decodeStream returns null when the rebuilt bytes cannot be decoded, which is handled
            // below.
            Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(new ByteArrayInputStream(baos.toByteArray())), null, o);
            if (bitmap != null) {
                if (previousFrame == null) {
                    result = bitmap;
                } else {
                    // Composites onto a new bitmap the size of the logical screen: the previous
                    // frame first, then the decoded frame, both drawn at the origin.
                    Bitmap bitmapResult = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmapResult);
                    canvas.drawBitmap(previousFrame, 0, 0, null);
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    result = bitmapResult;
                }
            } else {
                // When decoding fails, the previous composite is repeated; with no previous frame
                // the result stays null.
                if (previousFrame != null) {
                    result = previousFrame;
                }
            }
        } catch (IOException e) {
            // A write failure is logged, and null is returned unless a result was already set.
            e.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Formats i as exactly two uppercase hex digits: short values get leading zeros and long ones
     * keep only the last two digits, so 0x5 gives "05" and 0x1A3 gives "A3".
     */
    private static String toPaddedHex(int i) {
        String result = Integer.toHexString(i).toUpperCase();
        if (result.length() < 2) {
            while (result.length() < 2) {
                result = "0" + result;
            }
        } else if (result.length() > 2) {
            result = result.substring(result.length() - 2);
        }
        return result;
    }

    /**
     * Reads to end of stream in 1 KB chunks and closes the input, also when reading fails. A
     * failure on close is only logged.
     */
    private static byte[] readAll(InputStream input) throws IOException {
        final byte[] bytes = new byte[1024];
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        int length;
        try {
            while ((length = input.read(bytes)) != -1) {
                output.write(bytes, 0, length);
            }
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return output.toByteArray();
    }

    /**
     * Gets the global frame count.
     */
    public final int getFrameCount() {
        return this.frameCount;
    }

    /**
     * Initialize this decoder.
     * We have a source containing the GIF byte array.
     */
    public final int parse(InputStream inStream) throws IOException {
        // Resets the frame list, counters, cursor, previous-frame state and graphic control before
        // a new stream is read.
        this.status = 0;
        this.frameCount = 0;
        this.frames = new ArrayList<Frame>();
        this.position = 0;
        this.previousFrame = null;
        this.prevDisposal = 0;
        this.graphicControl = null;
        do {
            if (inStream != null) {
                // The whole stream is buffered, and closed, before parsing starts; every block
                // offset below indexes this array.
                final byte[] bytes = readAll(inStream);
                try {
                    header = new LogicalScreenDescriptor(bytes, position);
                    position += header.size;
                    // Retrieve the total GIF dimensions
                    width = (header.data[6] & 0xFF) + ((header.data[7] & 0xFF) << 8);
                    height = (header.data[8] & 0xFF) + ((header.data[9] & 0xFF) << 8);
                    // The signature is checked only after the header has been measured, so input
                    // shorter than the header throws first and comes back as an IOException from
                    // the catch below.
                    if (!new String(header.data, 0, 3).equals("GIF")) {
                        return 1;
                    }
                    // Loops until the trailer byte. Each branch moves the cursor past the whole
                    // block it just measured, and an unknown introducer or extension label throws
                    // IOException.
                    do {
                        if (bytes[position] == (byte)0x3B) // end of file
                        {
                            break;
                        } else if (bytes[position] == (byte)0x2C) // image descriptor
                        {
                            imageDescriptor = new ImageDescriptor(bytes, position);
                            position += imageDescriptor.size;
                            // frameCount is raised before decoding, so within this branch frames
                            // holds frameCount - 1 entries.
                            ++frameCount;
                            // For restore-to-previous, the base becomes the frame before the
                            // previous one. At the fourth image (frameCount 4), getFrame(1)
                            // returns the second frame; before the third image there is no such
                            // frame, so the base is null.
                            if (prevDisposal > 0 && prevDisposal == 3) { // previous restore
                                this.previousFrame = (frameCount-2 > 0) ? getFrame(frameCount-2-1) : null;
                            }
                            // decodeFrame reads imageDescriptor, graphicControl, previousFrame,
                            // width and height as they are set at this point.
                            this.frame = decodeFrame();
                            // The delay comes from the control block read since the last image, or
                            // 0 if there was none.
                            frames.add(new Frame(frame, delayTime));
                            prevDisposal = disposal;
                            // This composite becomes the base for the next image; this frame's
                            // disposal takes effect only when the next image is read.
                            previousFrame = frame;
                            disposal = 0;
                            delayTime = 0;
                        } else if (bytes[position] == (byte)0x21) {
                            if (bytes[position+1] == (byte)0xF9) // graphic control
                            {
                                graphicControl = new GraphicControlExtension(bytes, position);
                                position += graphicControl.size;
                                disposal = graphicControl.getDisposalMethod();
                                // An unspecified disposal (0) is stored as 1, so any frame that
                                // has a control block leaves prevDisposal above 0.
                                if (disposal == 0)
                                    disposal = 1;
                                delayTime = (graphicControl.data[4] & 0xFF) + ((graphicControl.data[5] & 0xFF) << 8); // delay x 1/100 sec.
                                // Converts hundredths of a second to milliseconds: delay bytes
                                // 0x0A 0x00 give 10, stored as 100.
                                delayTime *= 10;
                            } else if (bytes[position+1] == (byte)0xFF) // application identifier
                            {
                                // Application, comment and plain-text blocks are measured only so
                                // they can be skipped; their contents are not used.
                                ApplicationExtension applicationExtension = new ApplicationExtension(bytes, position);
                                position += applicationExtension.size;
                            } else if (bytes[position+1] == (byte)0xFE) // comment
                            {
                                CommentExtension commentExtension = new CommentExtension(bytes, position);
                                position += commentExtension.size;
                            } else if (bytes[position+1] == (byte)0x01) // plainTextExtension
                            {
                                PlainTextExtension plainTextExtension = new PlainTextExtension(bytes, position);
                                position += plainTextExtension.size;
                            } else {
                                throw new IOException();
                            }
                        } else {
                            throw new IOException();
                        }
                    } while (true);
                } catch (IndexOutOfBoundsException e) {
                    // Block sizes or offsets run past the end of the data
                    throw new IOException(e);
                }
            } else {
                // A null stream reads nothing and returns 2, leaving the frame list empty.
                status = 2;
            }
        } while (false);
        return status;
    }

    /**
     * Get the specific frame image.
     * @param index The frame index
     * @return Returns the frame image
     */
    public final Bitmap getFrame(int index) {
        // With no decoded frames the result is null rather than an exception.
        if (this.frameCount <= 0) {
            return null;
        }
        // The index wraps modulo the frame count, so with 3 frames index 4 gives frame 1; a
        // negative index leaves a negative remainder, which ArrayList.get rejects.
        return this.frames.get(index % this.frameCount).image;
    }

    /**
     * Encapsulates a single frame containing the image bitmap and the delay value in milliseconds.
     */
    static final class Frame {

        /**
         * Constructor for the single frame.
         * @param img   Frame image bitmap.
         * @param delay Frame delay time in millis.
         */
        public Frame(Bitmap img, int delay) {
            image = img;
            this.delay = delay;
        }

        /**
         * Bitmap image of this single frame.
         */
        public Bitmap image;
        /**
         * Delay time in millis for this frame.
         */
        public int delay;
    }

    /**
     * Covers the 6-byte signature and version, the 7-byte screen descriptor and any global color
     * table.
     */
    final class LogicalScreenDescriptor {

        public byte[] data;
        public int size;

        public LogicalScreenDescriptor(byte[] bytes, int pos) {
            // Byte 10 is the packed field: its high bit flags a global color table and its low
            // three bits give the table's size exponent.
            boolean globalColorTable = (bytes[pos + 4 + 6] & 0x80) != 0;
            int globalColorTableSize = bytes[pos + 4 + 6] & 7;
            size = 13;
            if (globalColorTable) {
                // The table has 2^(n+1) RGB entries: n = 7 gives 256 entries and 768 bytes, so
                // size becomes 781.
                size += 3.0d * Math.pow(2, globalColorTableSize + 1);
            }
            data = new byte[size];
            System.arraycopy(bytes, pos, data, 0, size);
        }
    }

    /**
     * Covers one image: its 10-byte descriptor, any local color table and all of its compressed
     * data sub-blocks.
     */
    final class ImageDescriptor {

        public byte[] data;
        public int size;

        public ImageDescriptor(byte[] bytes, int pos) {
            // Byte 9 is the packed field and uses the same color-table layout as the header's
            // packed byte.
            boolean localColorTable = (bytes[pos + 9] & 0x80) != 0;
            int localColorTableSize = bytes[pos + 9] & 7;
            size = 10;
            if (localColorTable) {
                size += 3.0d * Math.pow(2, localColorTableSize + 1);
            }
            // Adds the single LZW minimum code size byte that comes before the data sub-blocks.
            size += 1;
            // Sub-blocks up to and including the zero terminator
            int blockSize;
            // Each sub-block is a length byte followed by that many bytes, ending with a zero
            // length. For example, lengths 255, 10 and 0 add 256, 11 and 1. Data that ends without
            // the zero length runs past the array and throws.
            do {
                blockSize = bytes[pos + size] & 0xFF;
                size += 1 + blockSize;
            } while (blockSize != 0);
            data = new byte[size];
            System.arraycopy(bytes, pos, data, 0, size);
        }
    }

    /**
     * A fixed 8-byte block: introducer, label, block size, packed byte, 2-byte delay, transparent
     * color index and terminator.
     */
    final class GraphicControlExtension {

        public byte[] data;
        public int size = 8;

        public GraphicControlExtension(byte[] bytes, int pos) {
            data = new byte[size];
            System.arraycopy(bytes, pos, data, 0, size);
        }

        public final int getDisposalMethod() {
            // Disposal sits in bits 2-4 of the packed byte; for example, 0x08 gives 2.
            return (data[3] & 0x1C) >> 2;
        }
    }

    final class ApplicationExtension {

        public byte[] data;
        /**
         * 14 bytes: introducer, label, length byte and the 11 identifier bytes, followed by
         * sub-blocks walked as in ImageDescriptor.
         */
        public int size = 14;

        public ApplicationExtension(byte[] bytes, int pos) {
            int blockSize;
            do {
                blockSize = bytes[pos + size] & 0xFF;
                size += 1 + blockSize;
            } while (blockSize != 0);
            data = new byte[size];
            System.arraycopy(bytes, pos, data, 0, size);
        }
    }

    final class CommentExtension {

        public byte[] data;
        /**
         * Only the introducer and label come before the sub-blocks.
         */
        public int size = 2;

        public CommentExtension(byte[] bytes, int pos) {
            int blockSize;
            do {
                blockSize = bytes[pos + size] & 0xFF;
                size += 1 + blockSize;
            } while (blockSize != 0);
            data = new byte[size];
            System.arraycopy(bytes, pos, data, 0, size);
        }
    }

    final class PlainTextExtension {

        public byte[] data;
        /**
         * 15 bytes: introducer, label, length byte and 12 bytes of text-grid fields, followed by
         * sub-blocks.
         */
        public int size = 15;

        public PlainTextExtension(byte[] bytes, int pos) {
            int blockSize;
            do {
                blockSize = bytes[pos + size] & 0xFF;
                size += 1 + blockSize;
            } while (blockSize != 0);
            data = new byte[size];
            System.arraycopy(bytes, pos, data, 0, size);
        }
    }
}
