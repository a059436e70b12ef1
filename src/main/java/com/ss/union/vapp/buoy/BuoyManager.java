/*
 * Creates floating overlay views by class and hands back weak handles to them. showBuoy builds the
 * view reflectively, so each view class needs a constructor that takes no arguments. It then runs
 * init, setupView and attachToWindow in that order, and callers get a handle that neither keeps
 * the view alive nor fails once the view is collected. showFloatBall and getHideTips are shortcuts
 * that fill in the parameters for the two concrete view types.
 */
package com.ss.union.vapp.buoy;

import android.app.Activity;

import com.ss.union.gamecommon.reflect.Reflector;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BuoyManager {
    private static BuoyManager instance = new BuoyManager();
    private Map<Class<? extends BaseFloatView>, BaseFloatView> buoyMap = new HashMap<>();

    public static BuoyManager getInstance() {
        return instance;
    }


    public BuoyHandle showFloatBall(Activity activity, int x, int y) {
        return showBuoy(new BuoyParams(activity, FloatBall.class).setX(x).setY(y));
    }

    <T extends BuoyHandle> T getHideTips(Activity activity) {
        WeakBuoyHandle tip = (WeakBuoyHandle) showBuoy(new BuoyParams(activity, HideTipsBuoy.class));
        return tip.getTarget();
    }

    @SuppressWarnings("unchecked")
    public BuoyHandle showBuoy(BuoyParams params) {
        // Reflective creation: a view class that has no no-argument constructor fails here, before
        // init runs.
        BaseFloatView floatView = Reflector.on(params.viewClass).create().get();

        floatView.init(params);
        floatView.setupView();
        floatView.attachToWindow();
        return new WeakBuoyHandle(floatView);
    }

    static class WeakBuoyHandle implements BuoyHandle {
        /**
         * The handle only weakly refers to its target, so holding it never stops the view from
         * being garbage-collected.
         */
        private WeakReference<BuoyHandle> targetRef;

        public WeakBuoyHandle(BuoyHandle target) {
            targetRef = new WeakReference<>(target);
        }

        public <T extends BuoyHandle> T getTarget() {
            return (T) targetRef.get();
        }

        @Override
        public void show() {
            // Each call re-reads the reference, and calls made after the target is collected do
            // nothing.
            if (targetRef == null || targetRef.get() == null) {
                return;
            }

            targetRef.get().show();
        }

        @Override
        public void hide() {
            if (targetRef == null || targetRef.get() == null) {
                return;
            }

            targetRef.get().hide();
        }

        @Override
        public void destroy() {
            if (targetRef == null || targetRef.get() == null) {
                return;
            }

            targetRef.get().destroy();
        }
    }
}
