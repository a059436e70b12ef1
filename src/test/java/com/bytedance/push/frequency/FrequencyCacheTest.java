package com.bytedance.push.frequency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.bytedance.push.model.FrequencyConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FrequencyCacheTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        dropProcessCache();
    }

    private static void dropProcessCache() throws Exception {
        Field cache = FrequencyCache.class.getDeclaredField("cache");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    private static FrequencyConfig config(int id) {
        FrequencyConfig config = new FrequencyConfig();
        config.id = id;
        return config;
    }

    @Test
    public void savedConfigIsReadBackByIdAndAfterRestart() throws Exception {
        assertNull(FrequencyCache.getFrequency(context, 3));
        FrequencyConfig first = config(3);
        FrequencyCache.saveFrequency(context, first);
        FrequencyCache.saveFrequency(context, config(5));
        assertSame(first, FrequencyCache.getFrequency(context, 3));

        FrequencyConfig replacement = config(3);
        FrequencyCache.saveFrequency(context, replacement);
        assertSame(replacement, FrequencyCache.getFrequency(context, 3));

        // a new process reads the stored settings again
        dropProcessCache();
        assertEquals(3, FrequencyCache.getFrequency(context, 3).id);
        assertEquals(5, FrequencyCache.getFrequency(context, 5).id);
        assertNull(FrequencyCache.getFrequency(context, 4));
    }
}
