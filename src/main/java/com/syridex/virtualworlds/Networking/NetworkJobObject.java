/*
 * Builds the app's connection to the web API and the background job queue that runs calls to it.
 * The constructor creates a Retrofit RestAdapter and turns the NetworkService interface into a
 * callable proxy, then configures a JobManager with one to three worker threads. Callers reach
 * both through the getters, and the activity queues jobs such as PostUpdateJob on the manager
 * rather than calling the blocking service methods itself. hashParameters produces a salted
 * SHA-256 digest of a string, and UUID exposes the device's Android ID, read once when the class
 * loads.
 */
package com.syridex.virtualworlds.Networking;

import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.syridex.virtualworlds.Base.MainApplication;
import com.syridex.virtualworlds.Database.CubeEntity;
import com.syridex.virtualworlds.Database.ErrorObjectEntity;
import com.syridex.virtualworlds.Database.PlayerEntity;
import com.syridex.virtualworlds.Database.PlayerUpdateViewModel;
import com.syridex.virtualworlds.Database.ZoneEntity;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Query;

public class NetworkJobObject {

    /**
     * For accessing the network api methods
     */
    private NetworkService networkService;
	/**
	 * Job queue for processing networking functions in job queue
	 */
	private JobManager jobManager;
    /**
     * The player's UUID number unique identifier to identify persistent players
     */
    public static final String UUID = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);

	 /**
     * Constructor for the network connection to the web API and the jobqueue loader
     */

    public NetworkJobObject() {
		/*
		 * Create the Retrofit network service for accessing the API all methods
		 * are created in the interface
		 */
		RestAdapter restAdapter = new RestAdapter.Builder()
        .setEndpoint(System.getProperty("api.endpoint", "http://api.example/"))
		.build();
		// create returns a proxy whose methods issue the HTTP requests described by the
		// NetworkService annotations; the endpoint comes from the api.endpoint system property
		// when it is set.
		networkService = restAdapter.create(NetworkService.class);

		/*
		 * Configure the network job queue to set how many threads
		 */
		configureJobManager();

	}

	/**
	 * Getter for the job queue
	 */
	public JobManager getJobManager() {
		// This would be null only if read before configureJobManager had run; the constructor
		// always runs it, so a constructed instance returns a manager.
		return jobManager;
	}

	/**
	 * Getter for the networkService interface
	 */
	public NetworkService getNetworkService() {
		return networkService;
	}


	/**
	 * Configure the number of jobs and threads load manager
	 */
	private void configureJobManager() {
		// Starts with at least one consumer thread and adds more, up to three, as queued jobs grow
		// at three jobs per consumer; idle consumers are kept alive for 120 seconds.
		Configuration configuration = new Configuration.Builder(MainApplication.getAppContext())
		.customLogger(new CustomLogger() {
			private static final String TAG = "JOBS";
			@Override
			public boolean isDebugEnabled() {
				// Debug output is always on, so every job queue debug message goes to the JOBS log
				// tag.
				return true;
			}
			@Override
			public void d(String text, Object... args) {
				// Messages are built with String.format, so text holds format specifiers that are
				// filled from args.
				Log.d(TAG, String.format(text, args));
			}
			@Override
			public void e(Throwable t, String text, Object... args) {
				Log.e(TAG, String.format(text, args), t);
			}
			@Override
			public void e(String text, Object... args) {
				Log.e(TAG, String.format(text, args));
			}
		}).minConsumerCount(1).maxConsumerCount(3).loadFactor(3).consumerKeepAlive(120).build();
		jobManager = new JobManager(MainApplication.getAppContext(), configuration);
	}

    /**
     * Method used to hash password via hash key of known value shared between server and client
     */
    public static String hashParameters(String password) {
        final String HASH_KEY = "HASH_KEY_PLACEHOLDER";
        // Get the salted password
        final String saltedPassword = HASH_KEY + password;

        // Create a UTF-8 encoded array of bytes
        final byte[] passwordData = saltedPassword.getBytes(Charset.forName("UTF-8"));

        MessageDigest md;
        String encodedString = null;
        try {
            // The digest is SHA-256 over the UTF-8 bytes of the key followed by the password;
            // Base64 with NO_WRAP turns the 32-byte digest into a 44-character string with no line
            // breaks.
            md = MessageDigest.getInstance("SHA-256");
            md.update(passwordData);
            encodedString = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        }
        catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        // Returns null when the platform has no SHA-256 provider, because the exception is only
        // printed.
        return encodedString;

    }




    /**
     * Set how api access methods should be formatted and returned
     */
    public interface NetworkService {

        /**
         * This will check is player has logged in on another device
         */
        @GET("/api/Player/GetDeviceLoginPlayer")
        PlayerEntity getDeviceLogin(@Query("username") String username, @Query("apnToken") String apnToken, @Query("deviceId") String deviceId, @Query("hash") String hash);

        /**
         * Takes the same query parameters as getDeviceLogin, with the password added.
         */
        @GET("/api/Player/GetLoginPlayer")
        PlayerEntity getLogin(@Query("username") String username, @Query("password") String password, @Query("apnToken") String apnToken, @Query("deviceId") String deviceId, @Query("hash") String hash);

        @GET("/api/Player/GetRegisterPlayer")
        PlayerEntity getRegister(@Query("username") String username, @Query("password") String password, @Query("email") String email, @Query("apnToken") String apnToken, @Query("deviceId") String deviceId, @Query("hash") String hash);

        /**
         * Post player position to update other players players positions
         */
        @POST("/api/Player/PostUpdatePlayer")
        PlayerUpdateViewModel postUpdate(@Body PlayerEntity position);


        /**
         * Create a new zone
         */
        @PUT("/api/Zone/PutZone")
        int putZone(@Body ZoneEntity zone);

        /**
         * Upload the placed objects of a zone
         */
        @PUT("/api/PlaceableObject/PutPlaceableObject")
        ErrorObjectEntity putCubes(@Body List<CubeEntity> cube, @Query("zoneId") int zoneId, @Query("userId") int userId);

        /**
         * Get the placed objects of a zone
         */
        @GET("/api/PlaceableObject/GetPlaceableObjects")
        List<CubeEntity> getCubes(@Query("zoneId") int zoneId);








    };


}
