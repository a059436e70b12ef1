// Stand-in for the device's screen capture (Robolectric shadows, on the test class path only): the granted
// projection, its virtual display and the encoder's input surface.
package com.ss.union.sdk.videoshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The screen-capture device calls Robolectric has no shadow for. The display draws a frame into
 * the encoder behind its surface every 33 ms, as the screen does on a device, until the encoder is
 * released.
 */
public class ScreenCaptureShadows {
    static final Map<Surface, MediaCodec> inputSurfaces = new ConcurrentHashMap<>();

    @Implements(MediaCodec.class)
    public static class ShadowSurfaceEncoder extends ShadowMediaCodec {
        @RealObject
        private MediaCodec codec;

        @Implementation
        protected Surface createInputSurface() {
            Surface surface = new Surface();
            inputSurfaces.put(surface, codec);
            return surface;
        }

        @Implementation
        protected void native_release() {
            inputSurfaces.values().remove(codec);
        }
    }

    @Implements(MediaProjectionManager.class)
    public static class ShadowProjectionManager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return null;
            }
            // Unlike Android, which builds the projection from the IMediaProjection carried in the
            // granted intent, this stub passes a null one.
            return ReflectionHelpers.callConstructor(MediaProjection.class,
                    ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()),
                    ClassParameter.from(IMediaProjection.class, null));
        }
    }

    @Implements(MediaProjection.class)
    public static class ShadowProjection {
        /**
         * This constructor has an empty body, so unlike Android nothing in the projection is set
         * up.
         */
        @Implementation
        protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
        }

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            final MediaCodec encoder = inputSurfaces.get(surface);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] frame = new byte[64];
                    try {
                        while (inputSurfaces.containsValue(encoder)) {
                            int index = encoder.dequeueInputBuffer(10000);
                            if (index >= 0) {
                                ByteBuffer buffer = encoder.getInputBuffer(index);
                                buffer.put(frame);
                                encoder.queueInputBuffer(index, 0, frame.length, System.nanoTime() / 1000, 0);
                            }
                            Thread.sleep(33);
                        }
                    } catch (Exception stopped) {
                        // the encoder was stopped
                    }
                }
            }, "screen").start();
            // Unlike Android's createVirtualDisplay, which returns the VirtualDisplay it made,
            // this stub always returns null. It ignores the name, size, density, flags, callback
            // and handler, and only feeds the encoder behind the surface.
            return null;
        }
    }
}
