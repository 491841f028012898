package com.syridex.virtualworlds.Rendering;

import android.content.Intent;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.syridex.virtualworlds.AppHarness;
import com.syridex.virtualworlds.Base.SoundSystem;
import com.syridex.virtualworlds.Database.CubeEntity;
import com.syridex.virtualworlds.Database.PlayerEntity;
import com.syridex.virtualworlds.Database.ZoneEntity;
import com.syridex.virtualworlds.R;
import com.syridex.virtualworlds.Utils.OpenGl.Vector3;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class YourWorldTest extends AppHarness {

    private PlayerEntity owner;
    private ZoneEntity zone;
    private YourWorldActivity screen;
    private YourWorldRenderer renderer;

    @Before
    public void ownerWithOneCube() {
        owner = register(newName());
        zone = new ZoneEntity(owner.userId, new Vector3(0, 0, 0), owner.username);
        zone.zoneId = api().putZone(zone);
        api().putCubes(Arrays.asList(new CubeEntity(0, owner.userId, 0, 0, -20, 4, "colour", zone.zoneId)),
                zone.zoneId, owner.userId);
    }

    private void open(PlayerEntity player) {
        screen = launch(YourWorldActivity.class, new Intent().putExtra("Player", player).putExtra("Zone", zone));
        drawUntilCubesArrive();
    }

    private void drawUntilCubesArrive() {
        renderer = screen.mGLView.getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1920, 1080);
        waitFor(() -> {
            renderer.onDrawFrame(null);
            return renderer.objectList != null;
        });
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            renderer.onDrawFrame(null);
        }
    }

    /** Stands at z 10 and pulls the right stick down to 45 degrees: the floor spot at z 6. */
    private void lookDownFromZ10() {
        renderer.mCamera.mPosZ = 10;
        renderer.mdControllerAngleY = 2.5f;
        frames(18);
        renderer.mdControllerAngleY = 0;
        frames(2);
    }

    private void key(int keyCode) {
        screen.onKeyUp(keyCode, null);
        frames(3);
    }

    private static CubeEntity cube(float x, float y, float z) {
        return new CubeEntity(0, 1, x, y, z, 0, "colour", 1);
    }

    @Test
    public void ownerBuildsTheZoneAndSavesIt() {
        open(owner);
        assertEquals(1, renderer.objectList.size());
        assertEquals(4, renderer.objectList.get(0).texture);
        assertTrue(lastSpoken().startsWith("Use A to place a cube"));

        lookDownFromZ10();
        key(KeyEvent.KEYCODE_BUTTON_L1);
        assertEquals(37, renderer.textureIndex);
        key(KeyEvent.KEYCODE_BUTTON_A);
        CubeEntity placed = renderer.objectList.get(1);
        assertEquals(6f, placed.z, 0f);
        assertEquals(37, placed.texture);
        assertEquals(owner.userId, placed.userId);
        assertEquals(0, placed.placeableObjectId);

        key(KeyEvent.KEYCODE_BUTTON_R1);
        assertEquals(0, renderer.textureIndex);
        screen.findViewById(R.id.nextTexture).performClick();
        screen.findViewById(R.id.placeButton).performClick();
        frames(3);
        assertEquals(3, renderer.objectList.size());
        assertEquals(8f, renderer.objectList.get(2).z, 0f);
        assertEquals(1, renderer.objectList.get(2).texture);

        key(KeyEvent.KEYCODE_BUTTON_B);
        assertEquals(screen.getString(R.string.delete_mode), screen.modeButton.getText().toString());
        assertEquals(screen.getString(R.string.delete_button), screen.placeButton.getText().toString());
        key(KeyEvent.KEYCODE_BUTTON_A);
        assertEquals(2, renderer.objectList.size());
        assertEquals(6f, renderer.objectList.get(1).z, 0f);

        key(KeyEvent.KEYCODE_BUTTON_Y);
        assertEquals("Saving", lastSpoken());
        waitFor(() -> screen.isFinishing());
        List<CubeEntity> saved = api().getCubes(zone.zoneId);
        assertEquals(2, saved.size());
        assertEquals(-20f, saved.get(0).z, 0f);
        assertEquals(6f, saved.get(1).z, 0f);
        assertEquals(owner.userId, saved.get(1).userId);
    }

    @Test
    public void cubesArriveWhenTheScreenResumesAfterTheReplyCouldHaveCome() throws InterruptedException {
        ActivityController<YourWorldActivity> controller = Robolectric.buildActivity(YourWorldActivity.class,
                new Intent().putExtra("Player", owner).putExtra("Zone", zone)).create();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        screen = controller.start().resume().get();
        drawUntilCubesArrive();
        assertEquals(-20f, renderer.objectList.get(0).z, 0f);
    }

    @Test
    public void deleteNeedsTheExactPositionOfACube() {
        open(owner);
        screen.modeButton.performClick();
        assertTrue(screen.deleteMode);
        lookDownFromZ10();
        screen.placeButton.performClick();
        frames(3);
        assertEquals(1, renderer.objectList.size());
    }

    @Test
    public void visitorGetsNoEditControlsAndLeavesWithoutSaving() {
        open(register(newName()));
        assertEquals(View.GONE, screen.placeButton.getVisibility());
        assertEquals(View.GONE, screen.modeButton.getVisibility());
        assertEquals(View.GONE, screen.nextTextureButton.getVisibility());
        assertEquals(View.GONE, screen.previousTextureButton.getVisibility());
        assertEquals(View.VISIBLE, screen.exitButton.getVisibility());
        key(KeyEvent.KEYCODE_BUTTON_A);
        assertEquals(1, renderer.objectList.size());
        key(KeyEvent.KEYCODE_BUTTON_Y);
        assertTrue(screen.isFinishing());
        assertEquals(1, api().getCubes(zone.zoneId).size());
    }

    @Test
    public void ownerWithNoCubesJustLeaves() {
        api().putCubes(new ArrayList<CubeEntity>(), zone.zoneId, owner.userId);
        open(owner);
        key(KeyEvent.KEYCODE_BUTTON_X);
        assertTrue(lastSpoken().startsWith("Use A to place a cube"));
        key(KeyEvent.KEYCODE_BUTTON_C);
        assertTrue(screen.isFinishing());
        assertTrue(api().getCubes(zone.zoneId).isEmpty());
    }

    @Test
    public void walkingClimbsAtMostTwoUpWithinTheZone() {
        open(owner);
        renderer.objectList = new ArrayList<CubeEntity>(Arrays.asList(cube(10, 0, 10), cube(20, 0, 20), cube(20, 2, 20)));
        assertEquals(0f, renderer.didCollide(0, 0, 0), 0f);
        assertEquals(1f, renderer.didCollide(10.5f, 0, 10), 0f);
        assertEquals(-1f, renderer.didCollide(20, 0, 20), 0f);
        assertEquals(3f, renderer.didCollide(20, 1, 20), 0f);
        assertEquals(-1f, renderer.didCollide(100.5f, 0, 0), 0f);
        assertEquals(-1f, renderer.didCollide(0, 0, -100.5f), 0f);
        // On top of a stack of four, whatever order the list holds it in.
        renderer.objectList = new ArrayList<CubeEntity>(Arrays.asList(cube(40, 7, 40), cube(40, 5, 40), cube(40, 3, 40), cube(40, 1, 40)));
        assertEquals(8f, renderer.didCollide(40, 8, 40), 0f);
    }

    @Test
    public void aBatchOfStickSamplesLeavesTheNewestInEffect() {
        open(owner);
        int source = InputDevice.SOURCE_JOYSTICK;
        InputDeviceBuilder pad = InputDeviceBuilder.newBuilder().setSources(source);
        for (int axis : new int[]{MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z,
                MotionEvent.AXIS_RX, MotionEvent.AXIS_RY, MotionEvent.AXIS_RZ}) {
            pad.addMotionRange(axis, source, -1f, 1f, 0.1f, 0f, 0f);
        }
        MotionEvent.PointerCoords pushed = new MotionEvent.PointerCoords();
        pushed.setAxisValue(MotionEvent.AXIS_Y, 1f);
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{new MotionEvent.PointerProperties()},
                new MotionEvent.PointerCoords[]{pushed}, 0, 0, 1f, 1f, 1, 0, source, 0);
        // The stick is let go: the pushed sample becomes history, the released one is current.
        event.addBatch(10, new MotionEvent.PointerCoords[]{new MotionEvent.PointerCoords()}, 0);
        shadowOf(event).setDevice(pad.build());
        screen.onGenericMotionEvent(event);
        assertEquals(0f, renderer.mdControllerPosX, 0f);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(SoundSystem.sp).getState());
    }
}
