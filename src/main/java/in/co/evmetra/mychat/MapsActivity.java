/*
 * Shows the live position of one item, named by the "vno" intent extra, on a Google Map,
 * repeatedly fetching get_location_one.php on the host for the branch code that login stored as
 * SCODE. onMapReady sets up the map and sends the first request. Each reply arrives as a local
 * broadcast and is parsed by the receiver, which, for every entry, sets the coordinates, address
 * and time, draws a path segment from the previous point, turns and slides the marker, and moves
 * the camera. Each reply other than the three error strings then calls againStartGPSAndSendFile,
 * which sends the next request after 5 s. onResume and onPause register and unregister the
 * receiver and start or stop the timer, while marker, olds, oldbearing, angle, mysign and timer
 * carry state between replies.
 */
package in.co.evmetra.mychat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapsActivity extends BaseActivity
        implements OnMapReadyCallback {

    /**
     * Set in onMapReady, where the first request is also sent; the receiver draws on it for every
     * fix.
     */
    private GoogleMap mMap;
    String s_code;
    private SigninActivity mysign;
    private BroadcastReceiver receiver;
    private ProgressDialog progressDialog;
    String vno;
    String vname;
    /**
     * The heading the marker last turned to; rotateMarker starts from it, and changeMarkerPosition
     * reapplies it.
     */
    private double oldbearing=0;
    Double lati;
    Double longi;
    LatLng sydney;
    String vtime,vaddress;
    /**
     * Static, so it is shared by every instance; only changeMarkerPosition writes it.
     */
    private static float angle;
    private Geocoder geocoder;

    private UiSettings mUiSettings;

    /**
     * Collects every point received, and each fix redraws the whole path as a new polyline.
     */
    PolylineOptions polylineOptions = new PolylineOptions();
    private Marker marker=null;//initialized your marker null
    LatLng olds = null;//initialized your position null
    /**
     * The camera returns to this zoom on each fix.
     */
    float zoomLevel = 16.0f;
    Boolean isMarkerRotating = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // The screen stays on while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // SCODE is written by the login screen; an empty default would leave the host name without
        // its first label.
        s_code = prefs.getString("SCODE","");
        geocoder = new Geocoder(this);
        Intent i=getIntent();
        vno=i.getStringExtra("vno");
        vname="";
        ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(this);

        // Unlike the login receiver, this one has no started flag; it reads whichever task mysign
        // holds now.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Latest Position !", Toast.LENGTH_SHORT).show();
                } else if (mysign.webresult.equals("Error")) {
                    Toast.makeText(context, "Error Connecting Server ! \n Can not Fetch Latest Position !", Toast.LENGTH_SHORT).show();
                } else {
                    if (mysign.webresult.equals("NO")) {
                        Toast.makeText(context, " Can not Fetch Latest Position !", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject obj = new JSONObject(mysign.webresult);
                            JSONArray jArr = obj.getJSONArray("result");
                            // Entries are handled from the last index down to 0, so entry 0 is
                            // where the marker and camera end up and the value olds keeps.
                            for (int i = jArr.length()-1; i >= 0; i--) {
                                JSONObject json_data = jArr.getJSONObject(i);
                                lati=json_data.getDouble("lati");
                                longi=json_data.getDouble("longi");
                                vaddress=json_data.optString("address");
                                // An absent or JSON-null address is rebuilt from the Geocoder's
                                // first match as "line0, line1, \n subAdminArea \n adminArea". An
                                // empty match list throws, and the outer catch then skips the
                                // remaining entries.
                                if(json_data.isNull("address")){
                                List<Address> addresses;
                                addresses = geocoder.getFromLocation(lati, longi, 1);
                                String cityAddress = addresses.get(0).getSubAdminArea();
                                String stateAddress = addresses.get(0).getAdminArea();
                                String address1 = addresses.get(0).getAddressLine(0);
                                String address2 = addresses.get(0).getAddressLine(1);
                                vaddress = address1 + ", " + address2;
                                vaddress = vaddress + ", \n" + cityAddress + "\n" + stateAddress;
                                                    }
                                // getString throws if "ltime" is missing, which also ends the loop
                                // through the catch.
                                vtime=json_data.getString("ltime");
                                sydney = new LatLng(lati, longi);

                               // The adapter reads vno, vtime and vaddress only when the window
                               // opens, so it always shows the latest fix.
                               mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                                    @Override
                                    public View getInfoWindow(Marker marker) {

                                        // Returning null keeps the default frame, and
                                        // getInfoContents supplies only the inner view.
                                        return null;
                                    }

                                    @Override
                                    public View getInfoContents(Marker marker) {

                                        View view = getLayoutInflater().inflate(R.layout.info_window,null);
                                        TextView vn = view.findViewById(R.id.vno);
                                        TextView tt = view.findViewById(R.id.time);
                                        TextView lc = view.findViewById(R.id.location);

                                        vn.setText(vno);
                                        tt.setText(vtime);
                                        lc.setText(vaddress);

                                        return view;
                                    }
                                });

                                // The turn and the path segment need a previous point, so the
                                // first fix only places the marker.
                                if (marker != null && olds !=null) {
                                    double heading = bearingBetweenLocations(olds, sydney);
                                    float[] results = new float[5];
                                    Location.distanceBetween(olds.latitude, olds.longitude, sydney.latitude, sydney.longitude, results);
                                    // results[0] is the distance in metres. A move of 1 m or more
                                    // turns the marker to the new heading; for example, the same
                                    // point twice gives 0 m and keeps the old heading.
                                    if(results[0] >= 1){
                                        rotateMarker((float) heading);
                                        // Updated after rotateMarker has captured the old value as
                                        // its starting angle.
                                        oldbearing=heading;
                                    } else {
                                        changeMarkerPosition(oldbearing);
                                    }
                                    polylineOptions.add(olds, sydney).color(Color.BLUE).width(2);
                                    mMap.addPolyline(polylineOptions);
                                }

                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.position(sydney);
                                markerOptions.title(vno);
                                markerOptions.snippet(vtime+ " " + vaddress);
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.mkr));

                                // Only the first fix creates the marker, so its title and snippet
                                // stay those of that fix; later fixes only slide it.
                                if (marker == null) {
                                    marker = mMap.addMarker(markerOptions);
                                } else {
                                    animateMarker(sydney, false);
                                }

                                // The camera follows each fix at zoom 16 with a 30° tilt.
                                CameraPosition cameraPosition = new CameraPosition.Builder().target(sydney).zoom(zoomLevel).tilt(30).build();
                                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                                // Updated last, so the next entry measures distance and bearing
                                // from this point.
                                olds = sydney;
                            } //end FOR
                        } catch (Exception e) {
                        }
                        // One call per reply, also when an entry fails to parse. After a "Nonet",
                        // "Error" or "NO" response polling resumes only through onResume.
                        againStartGPSAndSendFile();
                    } //end ELSE
                }
            } //end onReceive
        };//end receiver
    }//END ONCREATE

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setBuildingsEnabled(true);
        mUiSettings = mMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(true);
        mUiSettings.setCompassEnabled(true);
        mUiSettings.setMapToolbarEnabled(true);

        // A fixed wide view at zoom 5 is shown until the first fix moves the camera.
        LatLng East = new LatLng(28.61390,77.20900);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(East, 5));

        String loginurl="https://"+s_code+"."+ QuickstartPreferences.url_name +"get_location_one.php";
        String data="";
        try {
            // The body is vno=<encoded value>. A null extra makes encode throw, and the catch
            // sends an empty body.
            data = URLEncoder.encode("vno", "UTF-8") + "=" + URLEncoder.encode(vno, "UTF-8");
        } catch (Exception e){
            data="";
        }

        // Replaces mysign, so the receiver reads this task's result.
        mysign = new SigninActivity(MapsActivity.this, 1, loginurl, data);
        mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "aaa", "bbb");


    } /* end - onMapReady */

    /**
     * Null before the first poll and after each pause; onResume starts polling only when it is
     * null.
     */
    CountDownTimer timer;
    public void againStartGPSAndSendFile() {
        // One-shot 5000 ms wait with the 1000 ms ticks ignored. Each finish sends one request, and
        // its response schedules the next, so fixes arrive about every 5 s plus request time. A
        // timer still waiting is cancelled first, so the polls of onResume and onMapReady make one
        // chain.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {

            }
            @Override
            public void onFinish() {
                // Rebuilds the same body and URL as onMapReady, because vno and s_code stay fixed
                // for this screen.
                String data="";
                try {
                    data = URLEncoder.encode("vno", "UTF-8") + "=" + URLEncoder.encode(vno, "UTF-8");
                } catch (Exception e){
                }
                String loginurl="https://"+s_code+"."+ QuickstartPreferences.url_name +"get_location_one.php";
                // Replacing mysign here is what lets the next broadcast read the newest reply.
                mysign = new SigninActivity(MapsActivity.this, 1, loginurl, data);
                mysign.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "aaa", "bbb");
            }
        };
        timer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
        if (timer == null) {
            againStartGPSAndSendFile();
        }
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Clearing the field makes the next onResume start a new 5 s poll.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onPause();
    } /* end - onPause */


    /*
        changeMarkerPosition rotates marker onto its axis.
        A bearing of 360 keeps the last stored angle.
    */
    private void changeMarkerPosition(double bearing) {
        // Otherwise the marker turns to the given bearing and the static angle records it for
        // later calls.
        if ((float) bearing == 360.0 ){
            marker.setRotation(angle);
        } else {

            marker.setRotation((float) bearing);
            angle = (float) bearing;
        }
    }

    /*
        bearingBetweenLocations() finds the bearing in degrees (0 to 360)
        from location1 coordinates to location2 coordinates.
    */
    private double bearingBetweenLocations(LatLng latLng1, LatLng latLng2) {

        // Computes the initial great-circle bearing from degrees converted to radians. atan2 gives
        // −180..180, and (brng+360)%360 maps it to 0..360. For example, two points on the equator
        // with the second one further east give y>0 and x=0, so the bearing is 90.
        double PI = 3.14159;
        double lat1 = latLng1.latitude * PI / 180;
        double long1 = latLng1.longitude * PI / 180;
        double lat2 = latLng2.latitude * PI / 180;
        double long2 = latLng2.longitude * PI / 180;

        double dLon = (long2 - long1);

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        double brng = Math.atan2(y, x);

        brng = Math.toDegrees(brng);
        brng = (brng + 360) % 360;

        return brng;
    }

    /*
        rotateMarker() animates the marker rotation from the last bearing to toRotation
        over 400 ms.
    */
    public void rotateMarker(final float toRotation){
        // This handler uses the calling thread's looper, which is the main thread when the
        // receiver calls it, so marker updates stay on the UI thread.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final float fromRotation = (float) oldbearing;
        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {

                long elapsed = SystemClock.uptimeMillis() - start;
                // LinearInterpolator returns its input, so t = elapsed/400; frames repeat every 16
                // ms until t reaches 1, and the last frame can have t slightly above 1.
                float t = interpolator.getInterpolation((float)elapsed/400);
                // For example, a turn from 0 to 90 at 200 ms gives t=0.5 and rot=45.
                float rot = t * toRotation + (1 - t) * (fromRotation);
                // When rot is below −180 the value set is rot/2; otherwise it is rot.
                marker.setRotation((-rot > 180) ? rot / 2 : rot);

                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    } //end-rotateMarker



    /*
        animateMarker() will move the marker from current position to the next position which is
        comming from your server.*/
    public void animateMarker(final LatLng toPosition, final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();
        // The start is taken from the marker's current position, converted to screen coordinates
        // and back through the projection.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        // 900 ms at 16 ms per frame is about 56 position steps.
        final long duration = 900;
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                // Straight linear interpolation of latitude and longitude; t=0.5 puts the marker
                // at the midpoint.
                double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                } else {
                    // Visibility is set only once the move ends; the receiver passes false, so the
                    // marker stays shown.
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }


} /* END Activity Maps */
