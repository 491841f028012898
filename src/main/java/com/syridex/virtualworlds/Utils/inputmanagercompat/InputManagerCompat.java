/*
 * Wraps the platform InputManager so callers can list input devices and hear about devices being
 * added, removed or changed. Factory always builds a PlatformInputManager, which forwards lookups
 * directly and wraps each caller's listener in a platform listener. The wrappers are kept in a map
 * keyed by the caller's listener, so unregistering can find the exact object that was registered.
 * Register and unregister must go through the same instance, because each instance has its own
 * map.
 */
package com.syridex.virtualworlds.Utils.inputmanagercompat;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows game controllers being added, removed and changed, over the platform InputManager.
 */
public interface InputManagerCompat {

    InputDevice getInputDevice(int id);

    int[] getInputDeviceIds();

    void registerInputDeviceListener(InputDeviceListener listener, Handler handler);

    void unregisterInputDeviceListener(InputDeviceListener listener);

    void onGenericMotionEvent(MotionEvent event);

    void onPause();

    void onResume();

    interface InputDeviceListener {
        void onInputDeviceAdded(int deviceId);

        void onInputDeviceRemoved(int deviceId);

        void onInputDeviceChanged(int deviceId);
    }

    class Factory {
        /**
         * Returns a new instance on every call, so a listener registered through one instance is
         * unknown to another.
         */
        public static InputManagerCompat getInputManager(Context context) {
            return new PlatformInputManager(context);
        }
    }

    /**
     * The platform InputManager reports device changes itself, so motion events and the
     * lifecycle calls need no work here.
     */
    class PlatformInputManager implements InputManagerCompat {
        private final InputManager mInputManager;
        /**
         * Needed because the platform unregister call takes the wrapper object, not the caller's
         * listener.
         */
        private final Map<InputDeviceListener, InputManager.InputDeviceListener> mListeners =
                new HashMap<InputDeviceListener, InputManager.InputDeviceListener>();

        PlatformInputManager(Context context) {
            mInputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        }

        @Override
        public InputDevice getInputDevice(int id) {
            return mInputManager.getInputDevice(id);
        }

        @Override
        public int[] getInputDeviceIds() {
            return mInputManager.getInputDeviceIds();
        }

        @Override
        public void registerInputDeviceListener(final InputDeviceListener listener, Handler handler) {
            // A listener already in the map is ignored, so it is wrapped and registered only once,
            // and the handler passed on the second call is unused.
            if (mListeners.containsKey(listener)) {
                return;
            }
            InputManager.InputDeviceListener platformListener = new InputManager.InputDeviceListener() {
                @Override
                public void onInputDeviceAdded(int deviceId) {
                    listener.onInputDeviceAdded(deviceId);
                }

                @Override
                public void onInputDeviceRemoved(int deviceId) {
                    listener.onInputDeviceRemoved(deviceId);
                }

                @Override
                public void onInputDeviceChanged(int deviceId) {
                    listener.onInputDeviceChanged(deviceId);
                }
            };
            // Recording the wrapper here lets a later unregister call find it.
            mListeners.put(listener, platformListener);
            mInputManager.registerInputDeviceListener(platformListener, handler);
        }

        @Override
        public void unregisterInputDeviceListener(InputDeviceListener listener) {
            // remove yields null for a listener that was never registered or is already removed,
            // so such a call does nothing.
            InputManager.InputDeviceListener platformListener = mListeners.remove(listener);
            if (platformListener != null) {
                mInputManager.unregisterInputDeviceListener(platformListener);
            }
        }

        @Override
        public void onGenericMotionEvent(MotionEvent event) {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }
    }
}
