package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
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
        assertEquals(0, decoder.parse(new ByteArrayInputStream(ONE_PIXEL_GIF)));
        assertEquals(1, decoder.getFrameCount());
        assertNotNull(decoder.getFrame(0));
        assertEquals(100, decoder.frames.get(0).delay);
    }

    @Test
    public void saysNotAGifForOtherBytes() throws Exception {
        byte[] png = new byte[32];
        png[0] = (byte) 0x89; png[1] = 'P'; png[2] = 'N'; png[3] = 'G';
        assertEquals(1, new GifDecoder().parse(new ByteArrayInputStream(png)));
        assertEquals(2, new GifDecoder().parse(null));
    }
}
