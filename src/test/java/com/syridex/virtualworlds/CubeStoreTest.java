/*
 * Walks two cubes through DatabaseHandler's add, read, update, list, count and delete. It then
 * checks that YourWorldRenderer.createCubeList builds its objects from what remains stored.
 */
package com.syridex.virtualworlds;

import com.syridex.virtualworlds.Database.CubeEntity;
import com.syridex.virtualworlds.Database.DatabaseHandler;
import com.syridex.virtualworlds.Rendering.YourWorldRenderer;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CubeStoreTest extends AppHarness {

    @Test
    public void cubesAreAddedReadListedCountedUpdatedAndDeleted() {
        DatabaseHandler db = new DatabaseHandler(app());
        int first = db.addCube(new CubeEntity(0, 7, 2, 0, 4, 3, "red", 0));
        int second = db.addCube(new CubeEntity(0, 7, 4, 2, 4, 5, "blue", 0));
        assertEquals(2, db.getCubeCount());

        CubeEntity read = db.getCube(second);
        assertEquals(7, read.userId);
        assertEquals(4f, read.x, 0f);
        assertEquals(2f, read.y, 0f);
        assertEquals(5, read.texture);
        assertEquals("blue", read.colour);

        read.x = 10;
        read.texture = 9;
        read.colour = "green";
        // Adding an entity that already carries its id replaces that row and returns the same id,
        // so the count stays at 2.
        assertEquals(second, db.addCube(read));
        assertEquals(2, db.getCubeCount());
        assertEquals(10f, db.getCube(second).x, 0f);
        assertEquals(9, db.getCube(second).texture);
        assertEquals("green", db.getCube(second).colour);

        db.deleteCube(first);
        // Reading a deleted id gives null rather than an empty entity.
        assertNull(db.getCube(first));
        List<CubeEntity> all = db.getAllCube();
        assertEquals(1, all.size());
        assertEquals(second, all.get(0).placeableObjectId);

        YourWorldRenderer renderer = new YourWorldRenderer(app());
        renderer.createCubeList();
        // Only the second cube survives, and the renderer shows its updated x of 10, so the list
        // comes from the database.
        assertEquals(1, renderer.objectList.size());
        assertEquals(10f, renderer.objectList.get(0).x, 0f);
    }
}
