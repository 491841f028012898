/*
 * Copies another player's fields from a PlayerEntity and stamps the copy time. createPlayer builds
 * an orange cube for the player, and render draws the cube and then the username through the
 * renderer.
 */
package com.syridex.virtualworlds.Rendering.Objects;

import android.content.Context;

import com.syridex.virtualworlds.Base.BaseRenderer;
import com.syridex.virtualworlds.Database.PlayerEntity;
import com.syridex.virtualworlds.Utils.OpenGl.Vector3;

import java.util.Date;

/**
 * Another player as drawn in the world: a cube spanning ±1, the box checkTouch tests, with the
 * username above it.
 */
public class PlayerEntity3d extends PlayerEntity {
    public Date lastUpdated;
    public Cube cube;

    public PlayerEntity3d(PlayerEntity player) {
        userId = player.userId;
        x = player.x;
        y = player.y;
        z = player.z;
        zoneId = player.zoneId;
        errorDesc = player.errorDesc;
        errorCode = player.errorCode;
        username = player.username;
        rotation = player.rotation;
        zoneCredits = player.zoneCredits;
        // The timestamp starts as the moment this copy was made.
        lastUpdated = new Date();
    }

    public void createPlayer(Context context, BaseRenderer renderer) {
        cube = Cube.makeSimpleCube(context, renderer);
        // The cube gets its own Vector3 built from x, y and z now, so later changes to those
        // fields do not move it by themselves.
        cube.position = new Vector3(x, y, z);
        cube.scale = new Vector3(2, 2, 2);
        cube.colour = new float[]{1f, 0.5f, 0f, 1f};
        cube.wireUpShader();
    }

    public void render(float[] V, float[] P, BaseRenderer renderer) {
        cube.draw(V, P, false);
        if (username != null) {
            // Drawing 1.5 above y puts the name half a unit over the cube's top, which is at y +
            // 1.
            renderer.drawText(V, P, 0.5f, x, y + 1.5f, z, rotation, username);
        }
    }
}
