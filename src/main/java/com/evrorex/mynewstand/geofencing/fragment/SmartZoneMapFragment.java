/*
 * Shows a map of reading zones around the device and records which zone the device is in. The
 * device's last known fix comes from a GoogleApiClient fused location client. It is sent to
 * GeoFenceLoader as an "Arrival" check. A non-empty result makes its first entry the current zone:
 * it gets a green marker, and its details are written to PrefsManager. loadGeoFences then draws
 * every other zone in red and fits the camera to them. Layouts switch between a location-off view,
 * a permission-denied view and the map. When the stored referrer contains both "tcs" and
 * "splogin", the map flow is skipped and a login layout is shown; a login result or stored
 * coordinates then feed handleLocation directly.
 */
package com.evrorex.mynewstand.geofencing.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talvarex.evrorex.utils.CommonUtils;
import com.talvarex.evrorex.utils.PrefsManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evrorex.mynewstand.geofencing.mylocation.GeoModel;
import com.evrorex.mynewstand.loginnew.LoginNewActivity;
import com.evrorex.mynewstand.models.UserDetails;
import com.evrorex.mynewstand.pdf.WebPageActivity;
import com.evrorex.yctbooks.R;

import app.api.ApiClientFactory;
import app.tasks.GeoFenceLoader;
import storage.DatabaseHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

import retrofit2.Call;

/**
 * Serves as its own map-ready callback and as the connection callbacks of the client built in
 * onCreateView, so a successful connection leads straight to reading the last location.
 */
public class SmartZoneMapFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private MapView mapView;
    private GoogleMap googleMap;
    private CameraUpdate cameraUpdate;
    private Button turnOnLocationButton,permissionSettingsButton,loginButton;
    private ImageView magazinesImage,menuImage;
    private RelativeLayout failureLayout,permissionDisabledLayout,addSmartZoneLayout,loginLayout;
    private FrameLayout mapLayout;
    private TextView loginSmartTcsText,smartLoginText;
    /**
     * Read from a string resource in onCreateView: "1" centres the failure layout horizontally,
     * and any other value centres it vertically.
     */
    private String screenType;
    private Activity activity;
    /**
     * Static context set by newInstance; used for click tracking and most preference writes, and
     * checked in onAttach(Activity) to find the dialog listener.
     */
    private static Context appContext;
    /**
     * Last instance created by newInstance; used to start the location settings resolution.
     */
    private static SmartZoneMapFragment sInstance;
    /**
     * Opened in onCreateView if its database is not already open, then read once for the user
     * details that decide whether the login button shows.
     */
    private DatabaseHelper userSession;
    private NavigationListener navigationListener;
    /**
     * Written only by updateLastLocation from the fused fix; the info window measures marker
     * distance from these, so they stay 0.0 until a fix has been read.
     */
    private double latitude,longitude;
    private GoogleApiClient apiClient;
    private Location lastLocation;
    /**
     * The full zone list from loadGeoFences; marker tags and titles are resolved against its data
     * list when an info window is built.
     */
    private GeoModel geoModel;
    public interface NavigationListener {
        void openMagazines();
        void openHamburgerMenu();
    }
    /**
     * Taken from the static context in onAttach(Activity) when that context implements the
     * listener; notified only in the tcs plus splogin mode after a zone is found.
     */
    private GeoFenceDialog.GeoFenceDialogListener dialogListener;
    ArrayList markers = new ArrayList();
    /**
     * libraryId holds the lib id of the zone found at the current location, so loadGeoFences skips
     * that entry and the info window colours it green. referrer is loaded from the "referral"
     * preferences in onCreateView, and its "tcs" and "splogin" checks pick the mode.
     */
    private String libraryId = "", referrer = "";
    /**
     * autoRequestLocation is cleared after the settings dialog answers, so onResume does not rerun
     * updateMapVisibility, and the turn-on button sets it again. viewCreated keeps
     * setMenuVisibility from touching views before onCreateView has built them and read the
     * referrer.
     */
    private boolean autoRequestLocation = true, viewCreated = false;


    /**
     * Fetches every zone on the thread pool, then on the UI thread adds a red marker per drawable
     * entry and animates the camera to fit all of them.
     */
    private void loadGeoFences() {
        new AsyncTask<Void, Void, GeoModel>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected GeoModel doInBackground(Void... params) {
                // Works on a local; onPostExecute stores the result in the field on the UI thread.
                // The info window later reads this field. A failed or empty call leaves it null, so
                // no markers are drawn and info windows show only the blank layout.
                GeoModel geoModel = null;
                try {
                    Call<GeoModel> smartReadModelCall = ApiClientFactory.createLambServicesApi().getAllGeoFence();
                    geoModel = smartReadModelCall.execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return geoModel;
            }

            @Override
            protected void onPostExecute(GeoModel geoModel) {
                super.onPostExecute(geoModel);
                SmartZoneMapFragment.this.geoModel = geoModel;
                // The fetch can return after the fragment is detached, and getResources needs an
                // attached fragment, so nothing is drawn in that case; the field is still updated
                // above.
                if (SmartZoneMapFragment.this.isAdded()) {
                    if (geoModel != null) {

                        // Set once any marker is added, because a bounds builder with no points
                        // included cannot build bounds.
                        Boolean isAddFirstMarker = false;
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        Drawable drawable = getResources().getDrawable(R.drawable.redbook_img);
                        BitmapDescriptor markerIcon = toMarkerIcon(drawable);
                        // Each marker's tag is its index in the data list, so the info window can
                        // look up the matching entry.
                        for (int i = 0; i < geoModel.getData().size(); i++) {
                            // This if has no braces, so its body is the coordinate check below:
                            // entries matching libraryId are skipped, and so are entries without
                            // both coordinates. For example, with libraryId "7" and entries with
                            // lib ids "7" and "9", only the second gets a red marker.
                            if (!libraryId.equals(geoModel.getData().get(i).getLib_id()))
                            if(geoModel.getData().get(i).getLat()!=null && geoModel.getData().get(i).getLng()!=null) {
                                // If the map is not ready yet, the entry is neither drawn nor
                                // included in the bounds.
                                if (googleMap != null) {
                                    LatLng latLng = new LatLng(Double.valueOf(geoModel.getData().get(i).getLat()), Double.valueOf(geoModel.getData().get(i).getLng()));
                                    googleMap.addMarker(new MarkerOptions().position(latLng).icon(markerIcon).title(geoModel.getData().get(i).getLoc_name())).setTag(i);
                                    isAddFirstMarker = true;
                                    builder.include(latLng);
                                }

                            }

                        }
                        if (isAddFirstMarker) {
                            LatLngBounds bounds = builder.build();
                            // The whole screen size stands in for the map size. Padding is a tenth
                            // of the width: a 1080 px wide screen gives 108 px on each side.
                            int width = getResources().getDisplayMetrics().widthPixels;
                            int height = getResources().getDisplayMetrics().heightPixels;
                            int padding = (int) (width * 0.1);
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                            googleMap.animateCamera(cu);
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Needs a connected client, otherwise it does nothing. It clears the map first, so markers
     * from an earlier pass do not pile up when handleLocation and loadGeoFences draw again. A null
     * fix leaves the map empty and the coordinates unchanged.
     */
    private void updateLastLocation() {
        if (!apiClient.isConnected()) {
            return;
        }
        if (googleMap != null) {
            googleMap.clear();
        }
        Location lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        lastLocation=lastKnownLocation;
        if(lastKnownLocation!=null) {
            longitude = lastKnownLocation.getLongitude();
            latitude = lastKnownLocation.getLatitude();
            double altitude = lastKnownLocation.getAltitude();
            handleLocation(lastLocation);
        }
    }

    /**
     * Paints the drawable at its intrinsic size onto an ARGB_8888 bitmap and wraps it as a marker
     * icon; the drawable needs a positive intrinsic width and height for the bitmap to be created.
     */
    private BitmapDescriptor toMarkerIcon(Drawable drawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Records the new fragment as the static instance and keeps the given context, so the latest
     * fragment made here is the one that later starts the settings resolution.
     */
    public static SmartZoneMapFragment newInstance(Context context) {
        sInstance = new SmartZoneMapFragment();
        Bundle args = new Bundle();
        sInstance.setArguments(args);
        appContext=context;
        return sInstance;
    }

    /**
     * Both branches make the same request with code 0, whose answer arrives in
     * onRequestPermissionsResult. When permission is already granted and the fragment is attached,
     * the visible layout is refreshed right away.
     */
    private void requestLocationPermission() {
        boolean permissionGranted = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!permissionGranted) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);

            } else {
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        0);

            }
        } else if (SmartZoneMapFragment.this.isAdded())
            updateMapVisibility();

    }

    /**
     * Replaces the connected client with a new one that has no connection callbacks, so
     * onConnected is not called for it. Later updateLastLocation calls and onStart and onStop use
     * this new client. The settings check runs against it while it is still connecting.
     */
    private void checkLocationSettings() {
        apiClient.disconnect();
        apiClient = new GoogleApiClient.Builder(SmartZoneMapFragment.this.getContext()).addApi(LocationServices.API).
                build();
        apiClient.connect();
        // High accuracy with a 10 s interval and a 5 s fastest interval. This request only
        // describes what the settings check must satisfy; no updates are requested with it here.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                int statusCode = status.getStatusCode();
                // Only RESOLUTION_REQUIRED leads to any action; success and unavailable settings
                // are only logged, and other codes are ignored.
                switch (statusCode) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i("@@@@", "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("@@@@", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            // Ask the user to turn on location; the answer arrives in onActivityResult() with code 1010.
                            if (SmartZoneMapFragment.this.isAdded())
                                getInstance().startIntentSenderForResult(status.getResolution().getIntentSender(), 1010, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("@@@@", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("@@@@", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });

    }

    /**
     * Returns a listener that does nothing when the camera moves; onMapReady installs it.
     */
    public GoogleMap.OnCameraChangeListener createCameraChangeListener() {
              return new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }
        };
    }

    /**
     * Sends the location to GeoFenceLoader as an "Arrival" check. A non-empty result marks its
     * first entry as the current zone, draws it in green, stores its details and loads all zones.
     * An empty or null result shows the no-subscription text in tcs plus splogin mode, and
     * otherwise still centres the camera and loads all zones.
     */
    public void handleLocation(final Location location){

        new GeoFenceLoader(getContext(),location,"Arrival"){
            @Override
            public void onGeoResult(GeoModel geoModel) {
                if(geoModel!=null && geoModel.getData().size()>0) {
                    try {
                        PrefsManager.getInstance(SmartZoneMapFragment.this.getContext()).getStringWithDefault("smartzone_passcode", "");

                                // The green marker sits at the queried location, not at the zone's
                                // coordinates, and has tag 0; its title is later used to find the
                                // entry in the full list.
                                Drawable drawable = getResources().getDrawable(R.drawable.green_location);
                                BitmapDescriptor markerIcon = toMarkerIcon(drawable);
                                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                                googleMap.addMarker(new MarkerOptions().position(latLng).icon(markerIcon).title(geoModel.getData().get(0).getLoc_name())).setTag(0);
                                // Set before loadGeoFences so that the fetch skips this zone's red
                                // marker and the info window colours it green.
                                SmartZoneMapFragment.this.libraryId = geoModel.getData().get(0).getLib_id();
                                PrefsManager.getInstance(SmartZoneMapFragment.this.getContext()).getStringOrEmpty("smartzone_name");
                                loadGeoFences();
                                // Validity is now plus time_access seconds, stored as epoch
                                // seconds; a time_access of 3600 makes it valid for one hour from
                                // now.
                                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                            gregorianCalendar.add(GregorianCalendar.SECOND, geoModel.getData().get(0).getTime_access());
                                long time = gregorianCalendar.getTimeInMillis() / 1000;




                            // The tcs_lib_id is written only when both words are present, and the
                            // validity only when neither is; a referrer with just one of them
                            // writes neither.
                            if(SmartZoneMapFragment.this.referrer.contains("tcs") && SmartZoneMapFragment.this.referrer.contains("splogin")){
                                PrefsManager.getInstance(getAppContext()).putString("tcs_lib_id",libraryId);
                            }
                            if(!SmartZoneMapFragment.this.referrer.contains("tcs") && !SmartZoneMapFragment.this.referrer.contains("splogin")){
                                PrefsManager.getInstance(getAppContext()).putLong("smartzone_valdity", time);
                            }

                            PrefsManager.getInstance(getAppContext()).putString("smartzone_thanks_msg", geoModel.getData().get(0).getThankmsg());
                                PrefsManager.getInstance(getAppContext()).putString("smartzone_lat", String.valueOf(location.getLatitude()));
                                PrefsManager.getInstance(getAppContext()).putString("smartzone_long", String.valueOf(location.getLongitude()));
                                PrefsManager.getInstance(getAppContext()).putString("libraryId", geoModel.getData().get(0).getLib_id());
                                PrefsManager.getInstance(getAppContext()).putString("smartzone_banner", geoModel.getData().get(0).getImage_url());
                                // The previous zone name is copied to the last-location key before
                                // the new name overwrites it.
                                String prvname=PrefsManager.getInstance(getAppContext()).getStringWithDefault("smartzone_name","");
                                PrefsManager.getInstance(getAppContext()).putString("smartzone_lastlocation_name", prvname);
                                PrefsManager.getInstance(getAppContext()).putString("smartzone_name", geoModel.getData().get(0).getLoc_name());
                                PrefsManager.getInstance(getAppContext()).putString("smartzone_accesstype", geoModel.getData().get(0).getAccess_type());
                                PrefsManager.getInstance(getAppContext()).putString("smartzone_passcode", geoModel.getData().get(0).getPasscode());
                                PrefsManager.getInstance(getAppContext()).putString("smartzone_starttime", geoModel.getData().get(0).getStart_time());
                                PrefsManager.getInstance(getAppContext()).putString("smartzone_endtime", geoModel.getData().get(0).getEnd_time());
                                PrefsManager.getInstance(getAppContext()).putString("smartzone_icon", geoModel.getData().get(0).getIcon_url());
                                PrefsManager.getInstance(SmartZoneMapFragment.this.getContext()).putString("smartzone_welcome", geoModel.getData().get(0).getWelcome());
                                // The dialog listener hears of the zone only in tcs plus splogin
                                // mode.
                                if(SmartZoneMapFragment.this.referrer.contains("splogin") && SmartZoneMapFragment.this.referrer.contains("tcs")){
                                    if(dialogListener!=null) {
                                        dialogListener.onSmartZoneRequested();
                                    }
                                }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Centres on the queried location at zoom level 15.
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    if (googleMap != null)
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                }else{
                    // In tcs plus splogin mode, no map work happens; only the message replaces the
                    // login button.
                    if (SmartZoneMapFragment.this.referrer.contains("splogin") && SmartZoneMapFragment.this.referrer.contains("tcs")) {
                        loginSmartTcsText.setVisibility(View.VISIBLE);
                        loginButton.setVisibility(View.GONE);
                        loginSmartTcsText.setText("No subscription available");
                    }
                    else {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        if (googleMap != null)
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                        // All zones are still drawn when the device is in none of them.
                        loadGeoFences();
                    }
                }



            }
        };
    }

    /**
     * Acts only in normal mode once attached. The GPS provider state picks the layout: off shows
     * the failure layout, and on reads the last location and shows the map. The permission-denied
     * layout is left as it is.
     */
    public void updateMapVisibility(){
            if (activity != null && !referrer.contains("tcs") && !referrer.contains("splogin")) {
                LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!gps_enabled) {
                    failureLayout.setVisibility(View.VISIBLE);
                    permissionSettingsButton.setVisibility(View.GONE);
                    mapLayout.setVisibility(View.GONE);
                    addSmartZoneLayout.setVisibility(View.GONE);
                } else {
                    updateLastLocation();
                    mapLayout.setVisibility(View.VISIBLE);
                    addSmartZoneLayout.setVisibility(View.GONE);
                    failureLayout.setVisibility(View.GONE);
                    permissionSettingsButton.setVisibility(View.GONE);
                }

            }

    }
    /**
     * Rebuilds a location from stored coordinate strings. If either is missing or empty, the
     * no-subscription text is shown instead.
     */
    public void restoreLocation(String lat,String lng){
        // The provider name is empty because only the coordinates are used.
        Location location=new Location("");
        if(lat!=null && lng!=null && !lat.isEmpty() && !lng.isEmpty()) {
            location.setLatitude(Double.valueOf(lat));
            location.setLongitude(Double.valueOf(lng));
            loginLayout.setVisibility(View.GONE);
            handleLocation(location);
        } else {
            loginSmartTcsText.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            loginSmartTcsText.setText("No subscription available");
        }
    }

    /**
     * Handles the settings dialog (1010) and login (111); any other code returns before the
     * coordinate step at the end. After either handled code, latitude and longitude extras in the
     * result, when present, are passed to handleLocation.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Answer to the location settings dialog
            case 1010:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Cleared so that the onResume that follows the dialog does not run
                        // updateMapVisibility a second time.
                        autoRequestLocation = false;
                        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        mapLayout.setVisibility(View.VISIBLE);
                        addSmartZoneLayout.setVisibility(View.GONE);
                        failureLayout.setVisibility(View.GONE);
                        permissionDisabledLayout.setVisibility(View.GONE);
                        // The Handler binds to the main thread's looper, and the last fix is read
                        // 3000 ms after the user agreed rather than at once.
                        Handler handler = new Handler();

                        handler.postDelayed(new Runnable() {
                            public void run() {
                                updateLastLocation();
                            }
                        }, 3000);

                        break;
                    case Activity.RESULT_CANCELED:
                        // A declined dialog leaves only the failure layout visible, whose button
                        // can start the check again.
                        autoRequestLocation = false;
                        addSmartZoneLayout.setVisibility(View.GONE);
                        mapLayout.setVisibility(View.GONE);
                        permissionDisabledLayout.setVisibility(View.GONE);
                        failureLayout.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }

                break;
            // Return from the login screen
            case 111:
                break;
            default:
                return;

        }
        // A result without data, or with either coordinate missing, changes nothing more.
        if(data!=null){
            String lat = data.getStringExtra("latitude");
            String lng = data.getStringExtra("longitude");
            Location location=new Location("");

            if(lat!=null && lng!=null) {
                location.setLatitude(Double.valueOf(lat));
                location.setLongitude(Double.valueOf(lng));
                loginLayout.setVisibility(View.GONE);
                handleLocation(location);
            }
        }
    }

    /**
     * Keeps the host as the activity and takes it as the navigation listener when it implements
     * the interface; without that, the magazine and menu taps do nothing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        if (context instanceof NavigationListener) {
            navigationListener = (NavigationListener) context;
        }

    }


    /**
     * Runs only for the client built in onCreateView. In normal mode it reads the location once
     * fine location is granted, or when there is no activity to check against.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (!referrer.contains("splogin") && !referrer.contains("tcs")) {
            if (getActivity() == null
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                updateLastLocation();
            }
        }
    }



    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Inflates the layout, reads the referrer, wires the map, the client and the buttons, and then
     * sets up either the normal map flow or the login flow. The client is built here and first
     * connected in onStart, which the fragment lifecycle runs after this method.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.location_fragment, container, false);
        // Every later mode check depends on this value, so it must be read before any branch on
        // the referrer.
        SharedPreferences preferences = getContext().getSharedPreferences("referral", 0);
        referrer = preferences.getString("referrer","");
        mapView = (MapView) view.findViewById(R.id.mapView);
        // The MapView gets its lifecycle by hand here and in onResume, onPause, onDestroy and
        // onLowMemory.
        mapView.onCreate(null);
        turnOnLocationButton = (Button) view.findViewById(R.id.smartturnon_location);
        failureLayout = (RelativeLayout) view.findViewById(R.id.failurelayout);
        mapLayout = (FrameLayout) view.findViewById(R.id.smartread_map);
        permissionSettingsButton = (Button) view.findViewById(R.id.locationpermission_on);
        permissionDisabledLayout = (RelativeLayout) view.findViewById(R.id.locationpermission_disable);
        addSmartZoneLayout = (RelativeLayout) view.findViewById(R.id.addsmart_zone);
        loginButton=(Button) view.findViewById(R.id.loginbutton);
        loginLayout=(RelativeLayout) view.findViewById(R.id.loginlayout);
        magazinesImage=(ImageView)view.findViewById(R.id.img_open_magazines);
        menuImage=(ImageView)view.findViewById(R.id.img_open_menu);
        loginSmartTcsText=(TextView) view.findViewById(R.id.login_smart_tcs);
        smartLoginText=(TextView) view.findViewById(R.id.login_smart);
        mapView.onResume();
        screenType = getResources().getString(R.string.screen_type);

        userSession = new DatabaseHelper(getContext());
        if (!(userSession.getDatabase().isOpen()))
            userSession.open();

        try {
            MapsInitializer.initialize(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (activity == null) {
            activity=getActivity();
        }
        // Two callbacks are registered. The fragment's own onMapReady sets up the marker and info
        // window listeners, and the anonymous one turns on the my-location layer; both store the
        // same map.
        mapView.getMapAsync(this);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;
                // The my-location layer needs fine or coarse permission, so with neither granted
                // the layer and the stored camera move are skipped.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                googleMap.setMyLocationEnabled(true);
                if (cameraUpdate != null) {
                    googleMap.moveCamera(cameraUpdate);
                }
            }
        });
        apiClient = new GoogleApiClient.Builder(SmartZoneMapFragment.this.getContext()).
                addConnectionCallbacks(this).
                addOnConnectionFailedListener(this).
                addApi(LocationServices.API).
                build();
        // Allows onResume to refresh the layout again and restarts the settings check that may
        // show the enable-location dialog.
        turnOnLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoRequestLocation = true;
                checkLocationSettings();
            }
        });

        // Logs a tracking event, then opens this app's details page in system settings so the user
        // can grant the location permission by hand.
        permissionSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HashMap<String, Object> paramsMap2 = new HashMap<>();
                paramsMap2.put("OS", "Android");
                paramsMap2.put("Action", "SRZ - Turn On Location");
                paramsMap2.put("Type", "SRZ Page");
                paramsMap2.put("Page", "SRZ Page");
                CommonUtils.trackAppClick(appContext, paramsMap2);
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        addSmartZoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebPageActivity.class);
                intent.putExtra("url", "https://publisher.example/smartreadingzone/enquiry/app");
                startActivity(intent);
            }
        });
        // Adds a centring rule to the failure layout's existing parameters; -1 is
        // RelativeLayout.TRUE.
        if (screenType.equals("1")) {
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) failureLayout.getLayoutParams();
            layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            failureLayout.setLayoutParams(layoutParams2);
        } else {
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) failureLayout.getLayoutParams();
            layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            failureLayout.setLayoutParams(layoutParams2);
        }
        // The permission is asked for here only if the page is already visible in normal mode;
        // otherwise setMenuVisibility asks once the page becomes visible.
        viewCreated = true;
        if (getUserVisibleHint() && !referrer.contains("tcs") && !referrer.contains("splogin")) {
            requestLocationPermission();
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LoginNewActivity.class);
                // The login answer comes back through onActivityResult with code 111, where
                // returned coordinates are used.
                startActivityForResult(intent, 111);
            }
        });
        UserDetails userDetails = userSession.getUserDetails();
        // "0" stands for no logged-in user, and so does a missing, empty or "0" user id.
        String userId="0";
        if(userDetails!=null && userDetails.getUserID()!=null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {
            userId=userDetails.getUserID();
        }

        // In tcs plus splogin mode the login layout is shown. A logged-out user gets the login
        // button, while a logged-in user resumes from the coordinates that handleLocation stored
        // earlier. The map-related views are hidden either way.
        if(referrer.contains("splogin") && referrer.contains("tcs")){
        loginLayout.setVisibility(View.VISIBLE);
            smartLoginText.setText("Example Corp");
            if(userId=="0"){
                loginButton.setVisibility(View.VISIBLE);
                loginSmartTcsText.setText("Please login to read your magazines");
            }
            else{
                String lat=PrefsManager.getInstance(appContext).getStringOrEmpty("smartzone_lat");
                String lng=PrefsManager.getInstance(appContext).getStringOrEmpty("smartzone_long");
                restoreLocation(lat,lng);
            }
        permissionSettingsButton.setVisibility(View.GONE);
        mapLayout.setVisibility(View.GONE);
        addSmartZoneLayout.setVisibility(View.GONE);
        }
        magazinesImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(navigationListener!=null)
                    navigationListener.openMagazines();
            }
        });
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> paramsMap2 = new HashMap<>();
                paramsMap2.put("OS", "Android");
                paramsMap2.put("Action", "SRZ - Hamburger");
                paramsMap2.put("Page", "SRZ Page");
                paramsMap2.put("Type","Hamburger Page");
                CommonUtils.trackAppClick(appContext, paramsMap2);
                if(navigationListener!=null)
                    navigationListener.openHamburgerMenu();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();

    }

    /**
     * Installs the listeners: tapping an info window hides it, and tapping a marker sets a new
     * info window adapter. Returning false from the marker listener keeps the map's default
     * behaviour, which centres the marker and shows its info window.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker arg0) {
                arg0.hideInfoWindow();

            }
        });
        googleMap.setOnCameraChangeListener(createCameraChangeListener());
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    // Rounds half-up to the given number of decimal places using the exact binary
                    // value of the double; for example 1234.5678 becomes 1234.57.
                    public double roundTo(double value, int places) {
                        if (places < 0) throw new IllegalArgumentException();

                        BigDecimal bd = new BigDecimal(value);
                        bd = bd.setScale(places, RoundingMode.HALF_UP);
                        return bd.doubleValue();
                    }

                    @Override
                    public View getInfoWindow(Marker marker) {
                        LatLng localLatLng = marker.getPosition();
                        String markertitle= marker.getTitle();
                        // Starts from the marker's tag, but the first entry whose loc_name equals
                        // the title takes its place. This maps the green marker, which has tag 0
                        // from the arrival result, to its entry in the full list. With no name
                        // match, the tag itself is used as the index.
                        int tag = (int) marker.getTag();
                        if(geoModel!=null) {
                            for (int m = 0; m < geoModel.getData().size(); m++) {
                                if (geoModel.getData().get(m).getLoc_name().equals(markertitle)) {
                                    tag = m;
                                    break;
                                }
                            }
                        }
                        int infoWindow = tag;

                        // A new view is inflated for each info window; returning it from
                        // getInfoWindow replaces the whole window, so getInfoContents is never
                        // asked.
                        View v = (getActivity().getLayoutInflater().inflate(R.layout.markerlayout, null));
                        CardView markerlayout_card=(CardView) v.findViewById(R.id.markerlayout_card);
                        TextView name = (TextView) v.findViewById(R.id.locationname);
                        TextView location = (TextView) v.findViewById(R.id.locationaddress);
                        TextView distance = (TextView) v.findViewById(R.id.locationdistance);
                        if(geoModel!=null) {
                            name.setText(geoModel.getData().get(infoWindow).getLoc_name());
                            location.setText(geoModel.getData().get(infoWindow).getDescription());
                        // The zone found at the current location gets a green card, and every
                        // other zone gets the default colour.
                        if(libraryId.equals(geoModel.getData().get(infoWindow).getLib_id())){
                            markerlayout_card.setCardBackgroundColor(ContextCompat.getColor(getActivity(),R.color.green));
                        }
                        else{
                            markerlayout_card.setCardBackgroundColor(ContextCompat.getColor(getActivity(),R.color.smart_readfab));
                        }
                            // Distance runs from the last fused fix to the entry's stored
                            // coordinates. Before any fix, that start point is 0.0, 0.0.
                            Location locationA = new Location("");
                            Location locationB = new Location("");
                            locationA.setLatitude(latitude);
                            locationA.setLongitude(longitude);
                            locationB.setLatitude(Double.valueOf(geoModel.getData().get(infoWindow).getLat()));
                            locationB.setLongitude(Double.valueOf(geoModel.getData().get(infoWindow).getLng()));

                            // An example in metres: 1234.5678 rounds to 1234.57, which is 1.23457
                            // km. Its whole part is 1, so the text is "Distance: 1.23 km". For
                            // 850.4 m the whole kilometres are 0, so the text is "Distance: 850.4
                            // meters".
                            double distanceFrom = locationA.distanceTo(locationB);
                            distanceFrom = roundTo(distanceFrom, 2);
                            double distanceKM = distanceFrom / 1000.00;
                            int mydistance = (int) distanceKM;
                            double distanceFrom2 = distanceKM , roundOffDistance;
                                roundOffDistance = Math.round(distanceFrom2 * 100.0) / 100.0;
                        if (mydistance > 0) {
                            distance.setText("Distance: " +  String.valueOf(roundOffDistance) + " km");
                        } else {
                            distance.setText("Distance: " + String.valueOf(distanceFrom) + " meters");
                        }
                        }
                        return v;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });
                return false;
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }

    /**
     * Handles the answer to request code 0. A grant is tracked, then the GPS provider decides
     * between starting the settings check with the failure layout shown, or reading the location
     * with the map shown. A denial is tracked as a plain deny when a rationale may still be shown,
     * and otherwise as don't-ask-again; both show the permission-denied layout.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    HashMap<String, Object> paramsMap2 = new HashMap<>();
                    paramsMap2.put("OS", "Android");
                    paramsMap2.put("Action", "SRZ - Allow");
                    paramsMap2.put("Type", "SRZ Page");
                    paramsMap2.put("Page", "SRZ Page");
                    CommonUtils.trackAppClick(appContext, paramsMap2);
                    LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                    boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (!gps_enabled) {
                        checkLocationSettings();

                        failureLayout.setVisibility(View.VISIBLE);
                        permissionSettingsButton.setVisibility(View.GONE);
                        mapLayout.setVisibility(View.GONE);
                        addSmartZoneLayout.setVisibility(View.GONE);
                    } else {

                        updateLastLocation();
                        mapLayout.setVisibility(View.VISIBLE);
                        addSmartZoneLayout.setVisibility(View.GONE);
                        failureLayout.setVisibility(View.GONE);
                        permissionSettingsButton.setVisibility(View.GONE);
                    }

                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.ACCESS_FINE_LOCATION)) {
                        HashMap<String, Object> paramsMap2 = new HashMap<>();
                        paramsMap2.put("OS", "Android");
                        paramsMap2.put("Action", "SRZ - Deny");
                        paramsMap2.put("Type", "SRZ Page");
                        paramsMap2.put("Page", "SRZ Page");
                        CommonUtils.trackAppClick(appContext, paramsMap2);
                    }else{
                        HashMap<String, Object> paramsMap2 = new HashMap<>();
                        paramsMap2.put("OS", "Android");
                        paramsMap2.put("Action", "SRZ - Don't ask again");
                        paramsMap2.put("Type", "SRZ Page");
                        paramsMap2.put("Page", "SRZ Page");
                        CommonUtils.trackAppClick(appContext, paramsMap2);
                    }
                    permissionDisabledLayout.setVisibility(View.VISIBLE);
                    mapLayout.setVisibility(View.GONE);
                    addSmartZoneLayout.setVisibility(View.GONE);
                    failureLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Resumes the MapView. In normal mode it hides the permission-denied layout once permission is
     * granted (0 is PERMISSION_GRANTED). On API levels above 23, with autoRequestLocation set, it
     * also refreshes the layout; a device on exactly API 23 skips the refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

        if (!referrer.contains("splogin") && !referrer.contains("tcs")) {
            if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)==0){
                permissionDisabledLayout.setVisibility(View.GONE);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
                    if (autoRequestLocation) {
                        updateMapVisibility();
                    }
                }
            }
        }

    }

    /**
     * Connects the current client on each start; a successful connection of the client from
     * onCreateView then calls onConnected.
     */
    @Override
    public void onStart() {
        apiClient.connect();
        super.onStart();
    }

    @Override
    public void onStop() {
        // Disconnects on each stop, and the next onStart connects again.
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Called when the page becomes the visible one; once views exist and the mode is normal, it
     * asks for location permission or refreshes the layout if permission is already granted.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible && viewCreated && !referrer.contains("tcs") && !referrer.contains("splogin")) {
            requestLocationPermission();
        }
    }

    /**
     * Reached through super.onAttach(Context) when the host is an activity. It takes the dialog
     * listener from the static context given to newInstance, not from the activity passed in.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (appContext instanceof GeoFenceDialog.GeoFenceDialogListener){
            dialogListener=(GeoFenceDialog.GeoFenceDialogListener) appContext;
        }

    }

    /**
     * Returns the fragment from the latest newInstance call, which starts the settings resolution.
     */
    static SmartZoneMapFragment getInstance() {
        return sInstance;
    }

    /**
     * Returns the context stored by the latest newInstance call, or null before any call.
     */
    static Context getAppContext() {
        return appContext;
    }

}
