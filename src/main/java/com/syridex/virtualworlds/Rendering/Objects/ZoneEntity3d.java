/*
 * Copies a zone's fields and builds a scaled plain cube that fills the zone's box; render then
 * just draws that cube.
 */
package com.syridex.virtualworlds.Rendering.Objects;

import android.content.Context;

import com.syridex.virtualworlds.Base.BaseRenderer;
import com.syridex.virtualworlds.Database.ZoneEntity;
import com.syridex.virtualworlds.Utils.OpenGl.Vector3;

/**
 * A bought zone as drawn in the main world: a blue hut filling the box checkTouch tests, ±6.25 in
 * x and z and from 0.5 below to 5 above the zone's position. checkTouch recolours it when picked.
 */
public class ZoneEntity3d extends ZoneEntity {
    public boolean selected;
    public Cube cube;

    public ZoneEntity3d(ZoneEntity zone) {
        userId = zone.userId;
        x = zone.x;
        y = zone.y;
        z = zone.z;
        zoneId = zone.zoneId;
        errorDesc = zone.errorDesc;
        errorCode = zone.errorCode;
        zoneName = zone.zoneName;
        level = zone.level;
    }

    public void createZone(Context context, BaseRenderer renderer) {
        cube = Cube.makeSimpleCube(context, renderer);
        // Scale 5.5 spans ±2.75, so centring at y + 2.25 runs from y - 0.5 to y + 5; scale 12.5
        // spans ±6.25.
        cube.position = new Vector3(x, y + 2.25f, z);
        cube.scale = new Vector3(12.5f, 5.5f, 12.5f);
        // The colour follows selected only at this moment; later changes need the cube's colour
        // set again.
        cube.colour = selected ? new float[]{0f, 1f, 1f, 1f} : new float[]{0f, 0f, 1f, 1f};
        cube.wireUpShader();
    }

    public void render(float[] V, float[] P) {
        cube.draw(V, P, false);
    }
}
