/*
 * Shows a Google Map in one of two modes chosen in onCreate. In capture mode the camera follows
 * the device location and Accept returns it. In view mode a double array extra under "gp" places a
 * fixed marker. onCreate sets the mode before getMapAsync, because onMapReady reads
 * mCaptureLocation and mLatLng. returnLocation reads the last location saved by the change
 * listener.
 */
package org.raltalor.collect.android.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.Geopointmapv2LayoutBinding
import com.lanteren.xs.android.core.utils.GingerbreadUtil
import java.text.DecimalFormat

class GeoPointMapV2Activity : AppCompatActivity(), OnMapReadyCallback {

    private var mCaptureLocation: Boolean = true
    private var mLatLng: LatLng? = null
    /**
     * Last fix seen by the my-location listener; it stays null until the first update, and then
     * Accept finishes without a result.
     */
    private var mLocation: Location? = null

    private val binding by lazy(LazyThreadSafetyMode.NONE) { Geopointmapv2LayoutBinding.inflate(layoutInflater) }

    /**
     * Zoom is applied before the centre, and each is an immediate camera move with no animation.
     */
    private fun moveCameraAndZoomIn(map: GoogleMap, latLng: LatLng) {
        map.moveCamera(CameraUpdateFactory.zoomTo(16f))
        map.moveCamera(CameraUpdateFactory.newLatLng(latLng))
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        googleMap.uiSettings.isMapToolbarEnabled = false

        if (mCaptureLocation) {
            googleMap.isMyLocationEnabled = true
            binding.locationAccept.setOnClickListener { returnLocation() }

            // Each update rewrites the accuracy label, recentres the map and replaces mLocation,
            // so the camera keeps following the device.
            googleMap.setOnMyLocationChangeListener { location ->
                binding.locationStatus.text = getString(R.string.location_accuracy, truncateFloat(location.accuracy))
                moveCameraAndZoomIn(
                    googleMap,
                    LatLng(location.latitude, location.longitude)
                )
                mLocation = location
            }
        } else {
            googleMap.isMyLocationEnabled = false
            val markerOptions = MarkerOptions().title(getString(R.string.view_geopoint_marker))
            // Non-null here, because view mode is only chosen when onCreate built mLatLng from the
            // extra.
            val position = mLatLng!!
            markerOptions.position(position)
            googleMap.addMarker(markerOptions)
            moveCameraAndZoomIn(
                googleMap,
                position
            )
            binding.locationAccept.visibility = View.GONE
            binding.locationStatus.visibility = View.GONE

            binding.locationShow.visibility = View.VISIBLE
            // Recentres on the stored point so the user can get back to it after panning.
            binding.locationShow.setOnClickListener { moveCameraAndZoomIn(googleMap, mLatLng!!) }
        }
    }

    private fun returnLocation() {
        val location = mLocation

        if (location != null) {
            val intent = Intent()
            // Space-separated latitude, longitude, altitude and accuracy, e.g. "12.5 -3.25 100.0
            // 4.0".
            intent.putExtra("LOCATION_RESULT", "${location.latitude} ${location.longitude} ${location.altitude} ${location.accuracy}")
            setResult(AppCompatActivity.RESULT_OK, intent)
        }

        // Finishes in both cases; without a fix the caller receives RESULT_CANCELED because
        // setResult was never called.
        finish()
    }

    /**
     * Keeps at most two decimals and drops trailing zeros, e.g. 4.567 gives "4.57" and 3.0 gives
     * "3".
     */
    private fun truncateFloat(f: Float) =
        DecimalFormat("#.##").format(f)

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature has to run before content is added, which setContentView does
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        (application as FormEntryHost).setWindowFlags(window)

        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        val extras = intent.extras
        if (extras != null) {
            val location = intent.getDoubleArrayExtra(LOCATION)
            if (location != null) {
                // Index 0 is read as latitude and index 1 as longitude; extra elements are ignored
                // and a shorter array throws.
                mLatLng = LatLng(location[0], location[1])
                mCaptureLocation = false
            }
        }

        setContentView(binding.root)

        // Cancel finishes without calling setResult, so the caller sees a cancelled result.
        binding.cancelLocation.setOnClickListener { finish() }

        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment)
            .getMapAsync(this)

        GingerbreadUtil.forceLowerCaseTitleOnButton(binding.locationAccept, binding.cancelLocation, binding.locationShow)
    }

    companion object {
        private const val LOCATION = "gp"
    }
}
