/*
 * Rendering activity base that holds the in-memory lists of nearby players and zones, together
 * with the network jobs that refresh them. The lifecycle methods start and stop head tracking,
 * background sound and EventBus delivery in step with pause and resume. Each job is an inner
 * class, so it can reach the activity's application and its players and zones fields. A job calls
 * the application's network service from the job queue and posts the reply on the default EventBus
 * for subscribers. PostUpdateJob also merges the reply into fresh copies of players and zones and
 * swaps them in before posting.
 */
package com.syridex.virtualworlds.Base;

import android.os.Bundle;
import android.util.Log;

import com.syridex.virtualworlds.Database.CubeEntity;
import com.syridex.virtualworlds.Database.ErrorObjectEntity;
import com.syridex.virtualworlds.Database.PlayerEntity;
import com.syridex.virtualworlds.Database.PlayerUpdateViewModel;
import com.syridex.virtualworlds.Database.ZoneEntity;
import com.syridex.virtualworlds.Rendering.Objects.PlayerEntity3d;
import com.syridex.virtualworlds.Rendering.Objects.ZoneEntity3d;
import com.google.vrtoolkit.cardboard.sensors.HeadTracker;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseRenderActivity extends ControllerActivity {
    /**
     * Replaced wholesale by PostUpdateJob with merged copies, while the PlayerEntity3d objects
     * inside are updated in place.
     */
    public List<PlayerEntity3d> players;
    public List<ZoneEntity3d> zones;
    public PlayerEntity playerEntity;

    /**
     * Must be assigned before onResume runs, since onResume and onPause call it without a null
     * check.
     */
    protected HeadTracker mHeadTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists start empty, so the first server update adds every player and zone as new.
        players = new ArrayList<PlayerEntity3d>();
        zones = new ArrayList<ZoneEntity3d>();
        setupVoiceRecognition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SoundSystem.stopBackground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHeadTracker.stopTracking();
        SoundSystem.pauseBackground();
        // Pairs with the register call in onResume; EventBus rejects registering the same
        // subscriber twice, so the two calls must stay balanced.
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        mHeadTracker.startTracking();
        EventBus.getDefault().register(this);

    }



    protected void listenForCommand(){





        // Speech and background music are silenced before the recognizer starts; the player is set
        // to zero volume rather than paused, so it keeps playing silently.
        if (application.myTTS.isSpeaking()) {
            application.myTTS.stop();
        }

        if (SoundSystem.mp != null) {
            SoundSystem.mp.setVolume(0f, 0f);
        }

        startVoiceRecognitionActivity();



    }




    /**
     * Sends the local player's state and merges the returned players and zones into the activity's
     * lists; a null reply changes nothing and posts nothing.
     */
    public class PostUpdateJob extends Job {

        PlayerEntity playerEntity;



        public PostUpdateJob(PlayerEntity playerEntity){
            // Priority 1 with requireNetwork, so the queue holds the job until a network
            // connection is available.
            super(new Params(1).requireNetwork());

                this.playerEntity = playerEntity;
        }

        @Override
        public void onAdded() {
            Log.d("tag", "onAdded");
        }

        /**
         * Merges by zoneId: a known zone takes the new level, an unknown one is wrapped in a new
         * ZoneEntity3d, and any old zone absent from the reply is dropped. Example: current ids
         * {1,2} and reply {2,3}: zone 2 takes the new level, 3 is appended giving [1,2,3], then 1
         * is removed, leaving [2,3].
         */
        public List<ZoneEntity3d> updateZones(List<ZoneEntity> newZoneEntities){
            boolean found = false;

            List<ZoneEntity3d> oldZones = new ArrayList<ZoneEntity3d>(zones);
            // Lookups and the removal pass use this untouched snapshot, so zones added during the
            // merge are never matched; a reply that repeats an id therefore yields two entries for
            // it.
            List<ZoneEntity3d> oldZonesCopies = new ArrayList<ZoneEntity3d>(zones);

            for(ZoneEntity newZoneEntity: newZoneEntities ){
                if(oldZones.size()== 0){
                    ZoneEntity3d newZone3d = new ZoneEntity3d(newZoneEntity);
                    oldZones.add(newZone3d);
                }else{
                    found = false;

                    for(ZoneEntity3d oldZone: oldZonesCopies){
                        if(oldZone.zoneId == newZoneEntity.zoneId){
                            found = true;
                            // Updates the shared ZoneEntity3d in place, so the object already held
                            // in zones sees the new level before the list is swapped.
                            oldZone.level = newZoneEntity.level;
                            break;
                        }
                    }
                    if(!found){
                        ZoneEntity3d newZone3d = new ZoneEntity3d(newZoneEntity);
                        oldZones.add(newZone3d);
                    }
                }
            }



            for(ZoneEntity3d oldZone: oldZonesCopies){
                found = false;

                for(ZoneEntity newZoneEntity: newZoneEntities ) {

                    if (oldZone.zoneId == newZoneEntity.zoneId) {

                        found = true;
                        break;
                    }

                }

                if(!found){

                    oldZones.remove(oldZone);
                }
            }


            return oldZones;
        }

        /**
         * Matches by userId, copies position, rotation and a fresh lastUpdated time onto the
         * existing object, and appends unknown players. Players missing from the reply stay in the
         * list. The search also covers players appended earlier in this call, so a repeated userId
         * updates the entry that was just added.
         */
        public List<PlayerEntity3d>  updatePlayers(List<PlayerEntity> newTempPlayerEntity){
            boolean found;
            List<PlayerEntity3d> oldPlayers = new ArrayList<PlayerEntity3d>(players);
            for(PlayerEntity newPlayerEntity: newTempPlayerEntity ){
                found = false;
                for(PlayerEntity3d oldPlayer: oldPlayers){
                    if(oldPlayer.userId == newPlayerEntity.userId){
                        found = true;
                        oldPlayer.x = newPlayerEntity.x;
                        oldPlayer.y = newPlayerEntity.y;
                        oldPlayer.z = newPlayerEntity.z;
                        oldPlayer.rotation = newPlayerEntity.rotation;
                        oldPlayer.lastUpdated = new Date();
                        break;
                    }
                }
                if(!found){
                    PlayerEntity3d newPlayer3d= new PlayerEntity3d(newPlayerEntity);
                    oldPlayers.add(newPlayer3d);
                }
            }

            return oldPlayers;
        }




        @Override
        public void onRun() throws Throwable {
            Log.d("tag", "onRun");
            MainApplication myApp = (MainApplication)getApplication();
            // Runs on a job-queue thread and makes the network call here; a throw from this method
            // asks for a rerun, because shouldReRunOnThrowable returns true.
            PlayerUpdateViewModel temp = myApp.networkJobObject.getNetworkService().postUpdate(playerEntity);

            if(temp != null){
                if(temp.playerPositions != null){
                    // The field is reassigned to a new list rather than mutated, so a list object
                    // a reader already holds keeps its old membership.
                    players = updatePlayers(temp.playerPositions);

                }
                if(temp.zones != null){
                    zones = updateZones(temp.zones);

                }

                // Posted only after both lists are swapped, so subscribers handling the event see
                // the merged players and zones.
                EventBus.getDefault().post(temp);


            }

        }

        @Override
        protected void onCancel() {
            Log.d("tag", "onCancel");
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            Log.d("tag", "shouldReRunOnThrowable");
            // Returning true asks the queue to run the job again after a failure, up to its retry
            // limit.
            return true;
        }
    }



    /**
     * Fetches the cubes of the zone stored in playerEntity at construction and posts the list for
     * subscribers; failures are not retried.
     */
    public class GetCubesJob extends Job {

        PlayerEntity playerEntity;



        public GetCubesJob(PlayerEntity playerEntity){
            super(new Params(1).requireNetwork());

            this.playerEntity = playerEntity;
        }

        @Override
        public void onAdded() {
            Log.d("tag", "onAdded");
        }




        @Override
        public void onRun() throws Throwable {
            Log.d("tag", "onRun");
            MainApplication myApp = (MainApplication)getApplication();
            List<CubeEntity> cubes = myApp.networkJobObject.getNetworkService().getCubes(playerEntity.zoneId);

            EventBus.getDefault().post(cubes);



        }

        @Override
        protected void onCancel() {
            Log.d("tag", "onCancel");
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            Log.d("tag", "shouldReRunOnThrowable");
            return false;
        }
    }

    /**
     * Uploads the cubes for the given zone and user and posts the ErrorObjectEntity that the
     * service returns; failures are not retried.
     */
    public class PutCubesJob extends Job {

        List<CubeEntity> cubes;
        int zoneId;
        int userId;




        public PutCubesJob(List<CubeEntity> cubes,int zoneId,int userId){
            super(new Params(1).requireNetwork());

            this.cubes = cubes;
            this.zoneId = zoneId;
            this.userId = userId;
        }

        @Override
        public void onAdded() {
            Log.d("tag", "onAdded");
        }




        @Override
        public void onRun() throws Throwable {
            Log.d("tag", "onRun");
            MainApplication myApp = (MainApplication)getApplication();
            ErrorObjectEntity errorObjectEntity = myApp.networkJobObject.getNetworkService().putCubes(cubes,zoneId,userId);

            EventBus.getDefault().post(errorObjectEntity);



        }

        @Override
        protected void onCancel() {
            Log.d("tag", "onCancel");
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            Log.d("tag", "shouldReRunOnThrowable");
            return false;
        }
    }

    /**
     * Uploads one zone and posts the service's int result; failures are not retried.
     */
    public class PutZoneJob extends Job {

        ZoneEntity zone;




        public PutZoneJob(ZoneEntity zone){
            super(new Params(1).requireNetwork());

            this.zone = zone;
        }

        @Override
        public void onAdded() {
            Log.d("tag", "onAdded");
        }




        @Override
        public void onRun() throws Throwable {
            Log.d("tag", "onRun");
            MainApplication myApp = (MainApplication)getApplication();
            int result = myApp.networkJobObject.getNetworkService().putZone(zone);

            // post takes an Object, so the int is autoboxed and subscribers receive it as an
            // Integer event.
            EventBus.getDefault().post(result);



        }

        @Override
        protected void onCancel() {
            Log.d("tag", "onCancel");
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            Log.d("tag", "shouldReRunOnThrowable");
            return false;
        }
    }




}
