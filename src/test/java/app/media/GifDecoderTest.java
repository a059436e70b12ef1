/*
 * Robolectric tests of GifDecoder's result codes, frame count, delays and disposal handling. The
 * GIFs are built in memory: one is fixed, and the rest come from gif(), which writes a control
 * block, an image descriptor and one small data block per frame.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {

    /** A 1x1 GIF: two-colour table, a graphic control block of 10/100 s, one image, the trailer. */
    static final byte[] ONE_PIXEL_GIF = {
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, 0, 0,
            0x21, (byte) 0xF9, 4, 0, 10, 0, 0, 0,
            0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
            0x3B};

    @Test
    public void readsTheFramesOfAGif() throws Exception {
        GifDecoder decoder = new GifDecoder();
        // parse returns 0 on success. The 10/100 s delay is expected back as 100, that is, in
        // milliseconds.
        assertEquals(0, decoder.parse(new ByteArrayInputStream(ONE_PIXEL_GIF)));
        assertEquals(1, decoder.getFrameCount());
        assertNotNull(decoder.getFrame(0));
        assertEquals(100, decoder.frames.get(0).delay);
    }

    @Test
    public void aFrameAfterARestoreToPreviousIsDrawnOverTheFrameBeforeIt() throws Exception {
        // red on the whole screen; green on the whole screen, then restore to previous; blue on the left
        GifDecoder decoder = new GifDecoder();
        assertEquals(0, decoder.parse(new ByteArrayInputStream(gif(new int[]{1, 2, 1, 1}, new int[]{3, 2, 2, 2}, new int[]{1, 1, 3}))));
        // Frame 2 is read after frame 1's restore-to-previous. So pixel 1, which blue leaves
        // alone, must show frame 0's red, not green.
        Bitmap last = decoder.getFrame(2);
        assertEquals(Color.BLUE, last.getPixel(0, 0));
        assertEquals(Color.RED, last.getPixel(1, 0));
    }

    /** A 2x1 screen with white, red, green and blue; each frame is {disposal, width, colour indexes}. */
    private static byte[] gif(int[]... frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a', 2, 0, 1, 0, (byte) 0x81, 0, 0,
                -1, -1, -1, -1, 0, 0, 0, -1, 0, 0, 0, -1}, 0, 25);
        for (int[] frame : frames) {
            // frame[0] << 2 puts the disposal value two bits up in the packed byte, so disposal 3
            // becomes 12.
            out.write(new byte[]{0x21, (byte) 0xF9, 4, (byte) (frame[0] << 2), 10, 0, 0, 0}, 0, 8);
            out.write(new byte[]{0x2C, 0, 0, 0, 0, (byte) frame[1], 0, 1, 0, 0, 2}, 0, 11);
            // 3-bit codes: clear (4), the indexes, end (5)
            int codes = 4 | 5 << 3 * (frame.length - 1);
            for (int i = 2; i < frame.length; i++) {
                codes |= frame[i] << 3 * (i - 1);
            }
            // Only the low sixteen bits of codes are written; a 2-pixel frame uses twelve of them
            // (four 3-bit codes).
            out.write(new byte[]{2, (byte) codes, (byte) (codes >> 8), 0}, 0, 4);
        }
        out.write(0x3B);
        return out.toByteArray();
    }

    @Test
    public void saysNotAGifForOtherBytes() throws Exception {
        byte[] png = new byte[32];
        png[0] = (byte) 0x89; png[1] = 'P'; png[2] = 'N'; png[3] = 'G';
        // Bytes that are not a GIF give 1, and a null stream gives 2.
        assertEquals(1, new GifDecoder().parse(new ByteArrayInputStream(png)));
        assertEquals(2, new GifDecoder().parse(null));
    }
}
