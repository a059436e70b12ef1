/*
 * Creates a fragment of a given class by reflection and attaches the arguments gathered on the
 * way. forFragment, create and of are interchangeable entry points, and put, putInt and putString
 * forward to the matching putArgument overload; build() ends the chain.
 */
package com.ss.union.login.sdk.support;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public final class FragmentBuilder {

    public static ArgumentsBuilder forFragment(Class<? extends Fragment> fragmentClass) {
        return new ArgumentsBuilder(fragmentClass);
    }

    public static ArgumentsBuilder create(Class<? extends Fragment> fragmentClass) {
        return forFragment(fragmentClass);
    }

    public static ArgumentsBuilder of(Class<? extends Fragment> fragmentClass) {
        return forFragment(fragmentClass);
    }

    public static class ArgumentsBuilder {

        private Class<? extends Fragment> fragmentClass;
        private Bundle arguments;

        private ArgumentsBuilder(Class<? extends Fragment> clazz) {
            this.fragmentClass = clazz;
            this.arguments = new Bundle();
        }

        public ArgumentsBuilder putArgument(String key, int value) {
            this.arguments.putInt(key, value);
            return this;
        }

        public ArgumentsBuilder putArgument(String key, String value) {
            this.arguments.putString(key, value);
            return this;
        }

        public ArgumentsBuilder putArgument(String key, long value) {
            this.arguments.putLong(key, value);
            return this;
        }

        public ArgumentsBuilder put(String key, int value) {
            return putArgument(key, value);
        }

        public ArgumentsBuilder put(String key, String value) {
            return putArgument(key, value);
        }

        public ArgumentsBuilder putInt(String key, int value) {
            return putArgument(key, value);
        }

        public ArgumentsBuilder putString(String key, String value) {
            return putArgument(key, value);
        }

        /**
         * Bundle.putAll overwrites keys already present, so merged values replace earlier ones; a
         * null bundle is ignored.
         */
        public ArgumentsBuilder putArguments(Bundle extras) {
            if (extras != null) {
                arguments.putAll(extras);
            }
            return this;
        }

        /**
         * Needs an accessible no-argument constructor; any failure is printed and null returned,
         * so callers must check the result.
         */
        public Fragment build() {
            try {
                Fragment fragment = fragmentClass.newInstance();
                // Arguments are attached only when something was put, so with none the fragment's
                // arguments stay unset.
                if (!arguments.isEmpty()) {
                    fragment.setArguments(arguments);
                }
                return fragment;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
