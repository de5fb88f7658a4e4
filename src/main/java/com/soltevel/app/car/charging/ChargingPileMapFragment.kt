/*
 * Drives a Baidu map hosted in a child SupportMapFragment: it shows charging piles as markers,
 * swaps a marker's icon when it is tapped, draws one walking route at a time and opens a bottom
 * popup with pile details or errors. Calls must come in order: initMapFragment sets mapFragment,
 * attachMapFragment places it, and initMap fetches baiduMap. setMapStatusListener,
 * showChargingPiles, onMarkerSelected and showRoute then dereference baiduMap with !!. The fields
 * markerOptions and overlays are parallel lists with the same indexes, so a tapped Marker is
 * mapped back to its ChargingPile through the Bundle stored in the options at the same index.
 */
package com.soltevel.app.car.charging

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.baidu.location.BDLocation
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BaiduMapOptions
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.map.SupportMapFragment
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay
import com.baidu.mapapi.search.route.WalkingRouteLine
import com.soltevel.app.car.R
import com.soltevel.app.car.activity.ChargingPileFragment
import com.soltevel.app.car.common.AppManager
import com.soltevel.app.car.common.mvpbase.view.ViewDelegate
import com.soltevel.app.car.entity.ChargingPile
import com.soltevel.app.car.request.ChargingPileInfoRequest
import com.soltevel.app.car.utils.MapUtils2
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch

class ChargingPileMapFragment : ViewDelegate() {

    /**
     * Bundle key under which each marker's options carry its ChargingPile; showChargingPiles
     * writes it, and onMarkerSelected and getMarkerPileId read it.
     */
    private val pileExtraKey = "charging_pile"
    private val fragmentTag = "map_fragment"
    /**
     * False until the map reports it has loaded; until then updateLocation moves the camera to
     * each fix instead of feeding my-location data.
     */
    private var followLocation: Boolean = false
    private var clickListener: View.OnClickListener? = null
    /**
     * Overlays added for the current pile list, in the same order as markerOptions; entries are
     * swapped in place when the selection changes, so index i keeps standing for the same pile.
     */
    private var overlays: MutableList<Overlay>? = null
    private var markerOptions: MutableList<MarkerOptions>? = null

    lateinit var mapFragment: SupportMapFragment

    private var mapView: MapView? = null
    private var baiduMap: BaiduMap? = null

    /**
     * Pile whose marker currently shows the selected icon; it is matched by id, not by marker,
     * because its overlay is replaced on every selection change.
     */
    private var selectedPile: ChargingPile? = null

    /**
     * Box around every pile of the last list that had more than one pile; it stays null until
     * then, and a later list of zero or one pile leaves it as it was.
     */
    private var bounds: LatLngBounds? = null

    private var routeOverlay: RouteOverlay? = null

    fun setClickListener(clickListener: View.OnClickListener?) {
        this.clickListener = clickListener
    }

    fun getClickListener(): View.OnClickListener? {
        return clickListener
    }

    fun setBounds(bounds: LatLngBounds?) {
        this.bounds = bounds
    }

    fun getBaiduMap(): BaiduMap? {
        return baiduMap
    }

    /**
     * The popup is built on first use and captures getClickListener() at that moment, so a
     * listener set after the first showDialog, showChargingPile or showDialogMessage call never
     * reaches it. It is inflated against rootView for layout params but not attached to it.
     */
    private val dialogLazy by lazy {
        val inflater = LayoutInflater.from(getActivity<Activity>())
        ChargingPilePopup(inflater.inflate(R.layout.dialog_chargingpile_des, rootView as ViewGroup, false),
                getView<View>(R.id.view_chargingPile_forground), getClickListener())
    }

    /**
     * 22.96% of screen width; for example, a 1080 px screen gives (1080 × 0.2296).toInt() = 247.
     * Nothing reads it: ChargingPilePopup is full width and wraps its height.
     */
    private var dialogWidth: Int = (AppManager.getInstance().screenWidth * 0.2296F).toInt()

    /**
     * A fixed ratio to dialogWidth: 247 × 0.6129 = 151.4, truncated to 151. Nothing reads it either.
     */
    private var dialogHeight: Int = (dialogWidth * 0.6129F).toInt()

    override fun getLayoutId(): Int {
        return R.layout.fragment_charging_pile
    }

    override fun onDestroy() {
        super.onDestroy()
        // Puts the title bar text back to the plain screen title when this delegate is destroyed.
        getView<TextView>(R.id.tv_title_bar_title).text = "充电桩"
    }

    /**
     * Must run before attachMapFragment and initMap, which read the lateinit mapFragment; the map
     * starts at zoom 17 with tilt and rotate gestures, compass and zoom buttons turned off.
     */
    fun initMapFragment() {
        val baiduMapOptions = BaiduMapOptions()
        baiduMapOptions.mapStatus(MapStatus.Builder().zoom(17f).build())
        mapFragment = SupportMapFragment.newInstance(baiduMapOptions
                .overlookingGesturesEnabled(false)
                .rotateGesturesEnabled(false)
                .compassEnabled(false)
                .zoomControlsEnabled(false))
    }

    fun attachMapFragment(fragment: Fragment) {
        val existing = fragment.childFragmentManager.findFragmentByTag(fragmentTag)
        // Any fragment already under the tag gets onDetach called directly before replace puts the
        // new one in the container.
        existing?.let { it.onDetach() }
        val ft = fragment.childFragmentManager.beginTransaction()
        // commit is scheduled rather than run at once, so the map fragment may not have its view
        // yet when this returns.
        ft.replace(R.id.fl_chargingpile_map, mapFragment, fragmentTag).commit()
    }

    /**
     * Returns true only on the call that first fetches the map and installs the location mode,
     * marker click listener and load callback; later calls change nothing and return false.
     */
    fun initMap(markerClick: BaiduMap.OnMarkerClickListener): Boolean {
        var changed = false
        if (baiduMap == null) {
            changed = true
            mapView = mapFragment.mapView
            baiduMap = mapFragment.baiduMap
            MapUtils2.hideBaiduLogo(mapView)

            baiduMap!!.let { map ->
                map.isMyLocationEnabled = true
                map.setMyLocationConfigeration(MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, false, null))
                map.setOnMarkerClickListener(markerClick)
                map.setOnMapLoadedCallback { followLocation = true}
            }
        }
        return changed
    }

    /**
     * A null fix gives latitude and longitude 0.0. Before the map has loaded, the camera is
     * animated to the fix; afterwards the fix becomes my-location data, which the FOLLOWING mode
     * set in initMap uses.
     */
    fun updateLocation(bdLocation: BDLocation?) {
        baiduMap?.let {
            if (followLocation) {
                it.setMyLocationData(MyLocationData.Builder()
                        .latitude(bdLocation?.latitude?:0.0)
                        .longitude(bdLocation?.longitude?:0.0)
                        .build())
            } else {
                MapUtils2.animateToLatLng(it, LatLng(bdLocation?.latitude?:0.0, bdLocation?.longitude?:0.0))
            }
        }
    }

    fun setMapStatusListener(mapStatusListener: BaiduMap.OnMapStatusChangeListener) {
        baiduMap!!.setOnMapStatusChangeListener(mapStatusListener)
    }

    /**
     * The returned Job lets callers cancel or join the update. A null list still clears the map
     * and leaves both markerOptions and overlays null.
     */
    fun showChargingPiles(chargingPiles: MutableList<ChargingPile>?): Job {
        return launch(UI) {
            // markers are built off the UI thread, then added to the map
            val newMarkerOptions = async {
                chargingPiles?.map {
                    val markerOptions = buildMarkerOptions(it, false, true)
                    val bundle = Bundle()
                    bundle.putParcelable(pileExtraKey, it)
                    markerOptions.extraInfo(bundle)
                    markerOptions
                }
            }.await()

            // Clearing removes every overlay, including a drawn route and any selected-icon
            // marker, before the new markers go in.
            getBaiduMap()!!.clear()

            // The cast is needed because map yields a read-only List type; overlays then come back
            // in the same order.
            markerOptions = newMarkerOptions as MutableList<MarkerOptions>?
            overlays = newMarkerOptions?.let { getBaiduMap()!!.addOverlays(it) }
            // With two or more piles, bounds cover them all and navigation is marked ready. The
            // zoom is derived from the distance between the first and last pile only, and the
            // camera keeps its current centre rather than moving to the centre of the bounds.
            if (chargingPiles != null && chargingPiles.size > 1) {
                val boundsBuilder = LatLngBounds.Builder()
                chargingPiles.map { LatLng(it.lat, it.lng) }.forEach { boundsBuilder.include(it) }
                setBounds(boundsBuilder.build())
                ChargingPileFragment.setNaviReady(true)
                val startPosition = chargingPiles[0]
                val endPosition = chargingPiles[chargingPiles.size - 1]
                val startPoint = LatLng(startPosition.lat, startPosition.lng)
                val endPoint = LatLng(endPosition.lat, endPosition.lng)
                MapUtils2.animateToLatLngZoom(getBaiduMap(), getBaiduMap()?.mapStatus?.target, MapUtils2.zoomLevelForDistance(startPoint, endPoint))
            }
        }
    }

    private fun buildMarkerOptions(chargingPile: ChargingPile, selected: Boolean, animate: Boolean): MarkerOptions {
        val markerOptions = MarkerOptions()
        markerOptions.position(LatLng(chargingPile.lat, chargingPile.lng))
        markerOptions.icon(getMarkerIcon(chargingPile.iconId, selected))
        if (animate) markerOptions.animateType(MarkerOptions.MarkerAnimateType.grow)
        return markerOptions
    }

    private val selectedIconCache: HashMap<Int, BitmapDescriptor> = HashMap()
    private val normalIconCache: HashMap<Int, BitmapDescriptor> = HashMap()

    /**
     * One descriptor is made per icon id and state, then reused; the first request for, say,
     * iconId 3 unselected builds and stores it, and later requests return the stored one.
     */
    private fun getMarkerIcon(iconId: Int, selected: Boolean): BitmapDescriptor {
        val cache = if (selected) selectedIconCache else normalIconCache
        return cache[iconId] ?: createIconDescriptor(AppManager.getInstance().getFirstMarkerBitmap(iconId, selected), selected).also {
            cache[iconId] = it
        }
    }

    private fun createIconDescriptor(bitmap: Bitmap?, selected: Boolean): BitmapDescriptor {
        val imageView = ImageView(getActivity<Activity>())
        // setImageBitmap returns Unit, so the fallback drawable is used only when the bitmap is
        // null.
        bitmap?.let { imageView.setImageBitmap(it) } ?: if (selected) {
            imageView.setImageResource(R.drawable.ic_chargingpile_marker)
        } else {
            imageView.setImageResource(R.drawable.ic_chargingpile_marker_normal)
        }
        return BitmapDescriptorFactory.fromView(imageView)
    }

    fun showDialog() {
        dialogLazy.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
    }

    /**
     * Runs in two phases: the previously selected pile's marker is rebuilt with the normal icon,
     * then the tapped marker is rebuilt with the selected icon. For example, with A, B and C shown
     * and A selected, tapping C replaces overlay 0 with a normal A and overlay 2 with a selected
     * C; tapping A again returns at once.
     */
    fun onMarkerSelected(marker: Marker?) {
        selectedPile?.let {
            val previousOptions = markerOptions?.firstOrNull { option -> (option.extraInfo[pileExtraKey] as ChargingPile).id == it.id }
            val previousIndex = markerOptions!!.indexOf(previousOptions)
            if (previousIndex >= 0) {
                if (previousIndex == overlays!!.indexOf(marker as Overlay))
                    return
                //取消上次的选择
                val markerOptions = buildMarkerOptions(it, false, false)
                // A fresh overlay is added before the old one is removed and its slot overwritten,
                // which keeps overlays aligned with markerOptions; markerOptions itself stays
                // unchanged because it only carries the pile data.
                val newOverlay = baiduMap!!.addOverlay(markerOptions)
                overlays!![previousIndex].remove()
                overlays!![previousIndex] = newOverlay
            }
        }

        if (overlays == null || markerOptions == null)
            return

        val index = overlays!!.indexOf(marker as Overlay)
        // A marker not in the list, such as one drawn by the route overlay, stops here after the
        // earlier selection has already been reverted.
        if (index < 0)
            return
        selectedPile = markerOptions!![index].extraInfo.get(pileExtraKey) as ChargingPile
        val markerOptions = buildMarkerOptions(selectedPile!!, true, false)
        val newOverlay = baiduMap!!.addOverlay(markerOptions)
        overlays!![index] = newOverlay
        marker.remove()
    }

    /**
     * Only one route is kept: the previous RouteOverlay is removed before the new one is built,
     * filled and added. Marker options in the list returned by overlayOptions get zIndex 10 before
     * addToMap.
     */
    fun showRoute(routeLineData: WalkingRouteLine) {
        routeOverlay?.removeFromMap()

        val overlay = RouteOverlay(baiduMap!!)
        overlay.setData(routeLineData)
        overlay.overlayOptions.forEach { if (it is MarkerOptions) it.zIndex(10) }
        overlay.addToMap()
        routeOverlay = overlay
    }

    /**
     * False while no bounds exist yet.
     */
    fun isInBounds(latLng: LatLng): Boolean{
        return this.bounds!=null&&this.bounds!!.contains(latLng)
    }

    fun showChargingPile(chargingPileInfo: ChargingPileInfoRequest.ChargingPileInfoResponse.ChargingPileInfo) = dialogLazy.showChargingPile(chargingPileInfo)

    /**
     * Has three outcomes: null when no piles have been shown, an empty string when the marker
     * isn't among the pile overlays or has no matching options, otherwise the pile's id.
     */
    fun getMarkerPileId(marker: Marker?): String? {
        overlays?.apply {
            val index = indexOf(marker as Overlay)
            if (index >= 0) {
                val markerOptions = markerOptions
                markerOptions?.apply {
                    if (index < this.size) {
                        val item = this[index]
                        val pile = item.extraInfo[pileExtraKey] as ChargingPile
                        return pile.id
                    }
                }
            }
            return ""
        }
        return null
    }

    fun showDialogMessage(message: String) {
        dialogLazy.showError(message)
    }

    /**
     * Forwards the host's lifecycle to the map view; this and onMapResume do nothing before
     * initMap.
     */
    fun onMapPause() {
        mapView?.onPause()
    }

    fun onMapResume() {
        mapView?.onResume()
    }

    /**
     * Walking route overlay drawn with this screen's own icons: the start and end points share one
     * drawable, and intermediate nodes use a direction icon.
     */
    private inner class RouteOverlay constructor(baiduMap: BaiduMap) : WalkingRouteOverlay(baiduMap) {

        override fun getStartMarker(): BitmapDescriptor {
            return BitmapDescriptorFactory.fromResource(R.drawable.common_icon_rb_right_normal)
        }

        override fun getTerminalMarker(): BitmapDescriptor {
            return BitmapDescriptorFactory.fromResource(R.drawable.common_icon_rb_right_normal)
        }

        override fun getLineColor(): Int {
            return -0xd92660
        }

        override fun getNodeMarker(): BitmapDescriptor {
            return BitmapDescriptorFactory.fromResource(R.drawable.common_icon_direction)
        }

    }
}
