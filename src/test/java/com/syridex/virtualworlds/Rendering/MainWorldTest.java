/*
 * Drives MainWorldActivity and its MainWorldRenderer without a real GL surface. The surface
 * callbacks and onDrawFrame are called directly on the test thread, and controller fields are set
 * between frames to move and look. Tests cover merging zone and player updates from the API, the
 * spoken welcome, floor and zone selection, buying with confirmation, the world edge, the VR
 * layout and the update job's merge rules. Each test instance takes its own x spot, so a zone
 * bought in one test does not sit in front of another.
 */
package com.syridex.virtualworlds.Rendering;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syridex.virtualworlds.AppHarness;
import com.syridex.virtualworlds.Base.BaseRenderActivity;
import com.syridex.virtualworlds.Base.SharedPrefs;
import com.syridex.virtualworlds.Database.PlayerEntity;
import com.syridex.virtualworlds.Database.ZoneEntity;
import com.syridex.virtualworlds.R;
import com.syridex.virtualworlds.Rendering.Objects.PlayerEntity3d;
import com.syridex.virtualworlds.Rendering.Objects.ZoneEntity3d;
import com.syridex.virtualworlds.Utils.OpenGl.Vector3;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainWorldTest extends AppHarness {

    /**
     * The counter grows per test instance, giving 20 slots 480 apart: 1 gives -4320, 19 gives
     * 4320, and 20 wraps to -4800.
     */
    private static final AtomicInteger spots = new AtomicInteger();
    private MainWorldActivity world;
    private MainWorldRenderer renderer;
    /** Each test stands on its own spot, away from the zones that other tests bought. */
    private final float spot = -4800 + 480 * (spots.incrementAndGet() % 20);

    private void open(PlayerEntity player) {
        world = launch(MainWorldActivity.class, new Intent().putExtra("Player", player));
        renderer = world.mGLView.getRenderer();
        // The renderer gets null GL objects and a 1920 by 1080 viewport before any frame is drawn.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1920, 1080);
        // Only the camera's x moves to this test's spot; z is left as set up.
        renderer.mCamera.mPosX = spot;
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            renderer.onDrawFrame(null);
        }
    }

    /** Pulls the right stick down until the view is pitch degrees down, then lets go. */
    private void lookDown(float pitch) {
        renderer.mdControllerAngleY = 2.5f;
        // At 2.5 per frame, 45 degrees takes round(18) = 18 frames; the two frames at zero let the
        // view settle with the stick released.
        frames(Math.round(pitch / 2.5f));
        renderer.mdControllerAngleY = 0;
        frames(2);
    }

    private static ZoneEntity3d zone(List<ZoneEntity3d> zones, int zoneId) {
        // Scans a copy, so a change to the list during the search cannot break the loop.
        for (ZoneEntity3d zone : new ArrayList<ZoneEntity3d>(zones)) {
            if (zone.zoneId == zoneId) {
                return zone;
            }
        }
        return null;
    }

    private static PlayerEntity3d player(List<PlayerEntity3d> players, int userId) {
        for (PlayerEntity3d player : new ArrayList<PlayerEntity3d>(players)) {
            if (player.userId == userId) {
                return player;
            }
        }
        return null;
    }

    private static PlayerEntity seenBy(PlayerEntity other, int userId) {
        // Each call also posts the other player's own position, then scans the reply for userId.
        for (PlayerEntity seen : api().postUpdate(other).playerPositions) {
            if (seen.userId == userId) {
                return seen;
            }
        }
        return null;
    }

    private String enterLabel() {
        return world.enterButton.getText().toString();
    }

    @Test
    public void updatesMergeOthersAndSendThePlayersPositionAgain() {
        PlayerEntity player = register(newName());
        PlayerEntity other = register(newName());
        other.x = spot + 3;
        other.z = -40;
        api().postUpdate(other);
        // The other player at z -40 and the zone at z -60 both sit at this test's spot, so the
        // player's update replies can include them.
        int zoneId = api().putZone(new ZoneEntity(other.userId, new Vector3(spot, 0, -60), other.username));

        open(player);
        waitFor(() -> zone(world.zones, zoneId) != null && player(world.players, other.userId) != null);
        assertEquals(spot + 3, player(world.players, other.userId).x, 0f);
        frames(3);
        // The 3d objects get their cubes during drawing, so three frames run before this check.
        assertTrue(zone(world.zones, zoneId).cube != null);
        assertTrue(player(world.players, other.userId).cube != null);

        renderer.mdControllerPosX = 1;
        frames(10);
        renderer.mdControllerPosX = 0;
        // posX of 1 for ten frames moves the camera's z by 1 per frame, from 0 to 10, while x
        // stays at the spot.
        assertEquals(10f, renderer.mCamera.mPosZ, 0.001f);
        // The new position reaches the server with a later update, so the test waits until the
        // other player sees z 10.
        waitFor(() -> seenBy(other, player.userId) != null && seenBy(other, player.userId).z == 10f);
        assertEquals(spot, seenBy(other, player.userId).x, 0f);
    }

    @Test
    public void welcomeIsSpokenOncePerInstallAndShownOnScreen() throws Exception {
        open(register(newName()));
        assertTrue(lastSpoken().startsWith("Welcome To Virtual Worlds"));
        // systemMessage is private, so it is read by reflection.
        java.lang.reflect.Field message = MainWorldRenderer.class.getDeclaredField("systemMessage");
        message.setAccessible(true);
        frames(5);
        assertEquals(1195, ((com.syridex.virtualworlds.Base.SystemMessage) message.get(renderer)).length);

        world.onKeyUp(KeyEvent.KEYCODE_BUTTON_Y, null);
        assertTrue(world.isFinishing());
        open(register(newName()));
        // The harness reset runs per test, not per open, so this second open counts as the same
        // install and stays silent.
        assertNull(lastSpoken());
        world.onKeyUp(KeyEvent.KEYCODE_BUTTON_X, null);
        // X speaks the welcome again on demand.
        assertTrue(lastSpoken().startsWith("Welcome To Virtual Worlds"));
    }

    @Test
    public void lookingDownPutsTheIndicatorOnTheFloorGrid() {
        open(register(newName()));
        renderer.mCamera.mPosZ = 30;
        lookDown(45);
        assertNull(renderer.selectedZone);
        // x snaps to the nearest multiple of 24; for spot -4320 that is -180 * 24 = -4320, and
        // from z 30 the indicator's z lands on 24.
        assertEquals(Math.round(spot / 24) * 24, renderer.indicator.position.x, 0f);
        assertEquals(24f, renderer.indicator.position.z, 0f);
        // With no zone selected, the button offers to buy.
        waitFor(() -> enterLabel().equals(world.getString(R.string.buy_button)));
    }

    @Test
    public void lookingAtAZoneSelectsItAndEnteringOpensYourWorld() {
        PlayerEntity owner = register(newName());
        // The zone at z -20 on this spot is selected after three frames without any change to the
        // view.
        int zoneId = api().putZone(new ZoneEntity(owner.userId, new Vector3(spot, 0, -20), owner.username));
        open(register(newName()));
        waitFor(() -> zone(world.zones, zoneId) != null);
        frames(3);
        assertEquals(zoneId, renderer.selectedZone.zoneId);
        assertTrue(renderer.selectedZone.selected);
        waitFor(() -> enterLabel().equals(world.getString(R.string.enter_button)));

        // A with a zone selected opens YourWorldActivity, passing the zone and the viewing player
        // as extras.
        world.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, null);
        Intent intent = shadowOf(world).getNextStartedActivity();
        assertEquals(YourWorldActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(zoneId, ((ZoneEntity) intent.getSerializableExtra("Zone")).zoneId);
        assertEquals(owner.userId, ((ZoneEntity) intent.getSerializableExtra("Zone")).userId);
        assertEquals(world.playerEntity.userId, ((PlayerEntity) intent.getSerializableExtra("Player")).userId);
    }

    @Test
    public void buyingAsksToConfirmThenTheZoneAppearsWithTheNextUpdate() {
        PlayerEntity buyer = register(newName());
        open(buyer);
        lookDown(45);
        // This is the indicator's own Vector3; no frames run before the comparison below, so it
        // still holds the spot that was bought.
        Vector3 spotBought = renderer.indicator.position;

        world.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, null);
        assertEquals(1, confirmPrompts());
        // Any other button cancels: the next A asks again.
        world.onKeyUp(KeyEvent.KEYCODE_BUTTON_L1, null);
        world.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, null);
        assertEquals(2, confirmPrompts());
        // After two prompts the enter button confirms, and the bought zone then arrives at level 1
        // with a later update.
        world.findViewById(R.id.enterButton).performClick();
        waitFor(() -> {
            for (ZoneEntity3d zone : new ArrayList<ZoneEntity3d>(world.zones)) {
                if (zone.userId == buyer.userId) {
                    return zone.x == spotBought.x && zone.z == spotBought.z && zone.level == 1;
                }
            }
            return false;
        });
        // A purchase ends the confirmation: the next A asks again.
        world.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, null);
        assertEquals(3, confirmPrompts());
    }

    private long confirmPrompts() {
        return shadowOf(world.application.myTTS).getSpokenTextList().stream()
                .filter(text -> text.startsWith("Are you sure you want to buy this zone")).count();
    }

    @Test
    public void buyingWithoutCreditsIsRefused() {
        PlayerEntity poor = register(newName());
        // Credits are zeroed on the local entity before opening, so the refusal is spoken instead
        // of a prompt.
        poor.zoneCredits = 0;
        open(poor);
        lookDown(45);
        world.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, null);
        assertEquals("You can not buy this area as you have no zone credits", lastSpoken());
    }

    @Test
    public void worldEdgeBlocksWalking() {
        open(register(newName()));
        // didCollide gives 0 inside and -1 past 5000 on x or z; exactly -5000 and 5000 still count
        // as inside.
        assertEquals(0f, renderer.didCollide(-5000, 0, 5000), 0f);
        assertEquals(-1f, renderer.didCollide(5000.5f, 0, 0), 0f);
        assertEquals(-1f, renderer.didCollide(0, 0, -5000.5f), 0f);
        renderer.mCamera.mPosZ = 4999.5f;
        renderer.mdControllerPosX = 1;
        frames(1);
        // From 4999.5, one frame at posX 1 would reach 5000.5, so the move is refused and z stays
        // unchanged.
        assertEquals(4999.5f, renderer.mCamera.mPosZ, 0f);
    }

    /**
     * Counts direct children of the frame that are ImageViews with a plain red background.
     */
    private int redDots() {
        int dots = 0;
        ViewGroup frame = world.findViewById(R.id.frame);
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child instanceof ImageView && child.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) child.getBackground()).getColor() == Color.RED) {
                dots++;
            }
        }
        return dots;
    }

    @Test
    public void vrSettingChoosesAimingDotsAndTouchButtons() {
        world = launch(MainWorldActivity.class, new Intent().putExtra("Player", register(newName())));
        // With VR disabled, the harness default, the screen shows one dot and the touch buttons;
        // enabling VR shows two dots and hides enter and exit.
        assertEquals(1, redDots());
        assertEquals(View.VISIBLE, world.enterButton.getVisibility());
        SharedPrefs.saveVRDisabled(false);
        world = launch(MainWorldActivity.class, new Intent().putExtra("Player", register(newName())));
        assertEquals(2, redDots());
        assertEquals(View.GONE, world.enterButton.getVisibility());
        assertEquals(View.GONE, world.exitButton.getVisibility());
    }

    private static ZoneEntity zoneEntity(int zoneId, int level) {
        ZoneEntity zone = new ZoneEntity();
        zone.zoneId = zoneId;
        zone.level = level;
        return zone;
    }

    @Test
    public void updateRepliesMergeZonesAndPlayers() {
        world = launch(MainWorldActivity.class, new Intent().putExtra("Player", register(newName())));
        // The job is an inner class of the activity, built with world.new, so its merges read
        // world.zones and world.players.
        BaseRenderActivity.PostUpdateJob job = world.new PostUpdateJob(world.playerEntity);
        ZoneEntity3d kept = new ZoneEntity3d(zoneEntity(2, 1));
        world.zones = new ArrayList<ZoneEntity3d>(Arrays.asList(new ZoneEntity3d(zoneEntity(1, 1)), kept));
        // Zone 2 keeps its existing object with the level raised to 3, zone 1 is dropped because
        // the reply lacks it, and zone 3 is added; an empty reply clears all.
        List<ZoneEntity3d> zones = job.updateZones(Arrays.asList(zoneEntity(2, 3), zoneEntity(3, 1)));
        assertEquals(2, zones.size());
        assertSame(kept, zones.get(0));
        assertEquals(3, kept.level);
        assertEquals(3, zones.get(1).zoneId);
        assertTrue(job.updateZones(Collections.<ZoneEntity>emptyList()).isEmpty());

        PlayerEntity known = new PlayerEntity();
        known.userId = 5;
        PlayerEntity3d known3d = new PlayerEntity3d(known);
        world.players = new ArrayList<PlayerEntity3d>(Collections.singletonList(known3d));
        PlayerEntity moved = new PlayerEntity();
        moved.userId = 5;
        moved.x = 12;
        moved.rotation = 90;
        PlayerEntity newcomer = new PlayerEntity();
        newcomer.userId = 6;
        // Player 5 is updated in place with x, rotation and lastUpdated, and player 6 is added.
        List<PlayerEntity3d> players = job.updatePlayers(Arrays.asList(moved, newcomer));
        assertEquals(2, players.size());
        assertSame(known3d, players.get(0));
        assertEquals(12f, known3d.x, 0f);
        assertEquals(90f, known3d.rotation, 0f);
        assertNotEquals(null, known3d.lastUpdated);
        assertEquals(6, players.get(1).userId);
        // Unlike zones, an empty reply still returns the one player already in world.players.
        assertEquals(1, job.updatePlayers(Collections.<PlayerEntity>emptyList()).size());
    }
}
