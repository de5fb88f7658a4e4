/*
 * Shows charging piles on a Baidu map around the user's location, and lets the user open a pile's
 * details, walk to it, phone it or navigate to it. In onCreate the fragment sets up the map
 * delegate, the walking-route search and in-app navigation. onStart loads the full pile list once.
 * After that, panning the map re-filters that cached list to a radius around the new map centre.
 * Tapping a marker does three things: it opens the detail dialog, plans a walking route from the
 * last stored location, and requests the pile's details from the server. The fields
 * currentLocation, allPiles and shownPiles tie these flows together.
 */
package com.soltevel.app.car.activity

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Toast

import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.route.BikingRouteResult
import com.baidu.mapapi.search.route.DrivingRouteResult
import com.baidu.mapapi.search.route.IndoorRouteResult
import com.baidu.mapapi.search.route.MassTransitRouteResult
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener
import com.baidu.mapapi.search.route.PlanNode
import com.baidu.mapapi.search.route.RoutePlanSearch
import com.baidu.mapapi.search.route.TransitRouteResult
import com.baidu.mapapi.search.route.WalkingRoutePlanOption
import com.baidu.mapapi.search.route.WalkingRouteResult
import com.baidu.mapapi.utils.DistanceUtil
import com.baidu.navisdk.adapter.BNRoutePlanNode
import com.baidu.navisdk.adapter.BaiduNaviManager
import com.baidu.navisdk.adapter.PackageUtil
import com.base.sdk.net.http.ApiResponseHandler
import com.base.sdk.net.http.HttpManager
import com.base.sdk.net.http.ResponseResult
import com.base.sdk.util.CallIntentFactory
import com.base.sdk.util.PackageUtils
import com.soltevel.app.car.MainApp
import com.soltevel.app.car.R
import com.soltevel.app.car.charging.ChargingPileMapFragment
import com.soltevel.app.car.common.mvpbase.presenter.FragmentPresenter
import com.soltevel.app.car.entity.ChargingPile
import com.soltevel.app.car.entity.event.LocationEvent
import com.soltevel.app.car.request.ChargingPileInfoRequest
import com.soltevel.app.car.request.ChargingPileInfoRequest.ChargingPileInfoResponse
import com.soltevel.app.car.request.ChargingPileInfoRequest.ChargingPileInfoResponse.ChargingPileInfo
import com.soltevel.app.car.request.ChargingPileListRequest
import com.soltevel.app.car.utils.ToastUtils

import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch

import java.io.File
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Presenter half of an MVP pair. All drawing, dialogs and loading indicators go through
 * viewDelegate (a ChargingPileMapFragment). This class handles lifecycle, map callbacks, network
 * requests and navigation choices.
 */
class ChargingPileFragment : FragmentPresenter<ChargingPileMapFragment>(),
        View.OnClickListener,
        BaiduMap.OnMapStatusChangeListener,
        BaiduMap.OnMarkerClickListener,
        OnGetRoutePlanResultListener,
        ChargingPileActivity.BackedPressedable {

    /**
     * The flag lives in the companion object, so it is shared by every instance of this fragment,
     * not held per instance.
     */
    companion object {
        /**
         * A one-shot flag. When it is true, the next onMapStatusChangeFinish clears it and skips
         * the nearby-pile query for that single map movement.
         */
        private var naviReady = false
        fun setNaviReady(naviState: Boolean) {
            naviReady = naviState
        }

        fun isNaviReady(): Boolean {
            return naviReady
        }
    }

    override fun getViewDelegateClass(): Class<ChargingPileMapFragment> {
        return ChargingPileMapFragment::class.java
    }

    /**
     * The order of setup matters. EventBus registration must come before location events can
     * arrive, and the route search must exist before any marker tap calls planWalkingRoute.
     * onDestroy undoes the registration and the route search.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        viewDelegate.initMapFragment()
        viewDelegate.setClickListener(this)
        initRoutePlanSearch()
        initNavi()
    }

    private fun initNavi() {
        // ensureNaviDir also stores sdcardPath, which initBaiduNavi then passes to the navigator.
        // Navigation is therefore only initialised when a storage path was found.
        if (ensureNaviDir()) {
            initBaiduNavi()
        }
    }

    /**
     * Returns false when no storage directory is available, or when creating the folder throws.
     * Returns true when the folder already exists or mkdir returns without throwing.
     */
    private fun ensureNaviDir(): Boolean {
        sdcardPath = PackageUtil.getSdcardDir()
        if (sdcardPath != null) {
            val mDir = File(sdcardPath, NAVIDIR)
            if (!mDir.exists()) {
                try {
                    mDir.mkdir()
                } catch (e: Exception) {
                    e.printStackTrace()
                    return false
                }
            }
            return true
        }
        return false
    }

    fun setNaviInitialized(initialized: Boolean) {
        this.naviInitialized = initialized
    }

    /**
     * Becomes true only through the navigator's initSuccess callback. navigateInApp does nothing
     * while this is false.
     */
    private var naviInitialized = false

    /**
     * 初始化百度导航
     */
    private fun initBaiduNavi() {
        // Initialisation finishes asynchronously. Only initSuccess and initFailed have an effect
        // here: success enables navigateInApp, and failure shows a long toast.
        BaiduNaviManager.getInstance().init(activity, sdcardPath, NAVIDIR, object : BaiduNaviManager.NaviInitListener {
            override fun onAuthResult(status: Int, msg: String) {

            }

            override fun initSuccess() {
                setNaviInitialized(true)
            }

            override fun initStart() {
            }

            override fun initFailed() {
                ToastUtils.showLongText("导航初始化失败", activity)
            }
        }, null)

    }


    private fun initRoutePlanSearch() {
        routeSearch = RoutePlanSearch.newInstance()
        routeSearch!!.setOnGetRoutePlanResultListener(this)
    }


    /**
     * The map fragment is attached to this presenter before the base class builds the view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewDelegate.attachMapFragment(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initViews() {
        super.initViews()
        (viewDelegate.getView<View>(R.id.ib_chargingPile_loc) as ImageButton).setOnClickListener(this)
        val titleBarLeft: View = viewDelegate.getView(R.id.ib_title_bar_left)
        (titleBarLeft as ImageButton).setOnClickListener {
            // The title-bar back button only forwards to the activity when this fragment is hosted
            // by ChargingPileActivity. In any other host the button does nothing.
            if (activity is ChargingPileActivity) {
                activity!!.onBackPressed()
            }
        }
    }


    override fun onStart() {
        super.onStart()
        // The full pile list is requested only if the map initialised successfully. The status
        // listener is registered either way.
        val initSuccess = viewDelegate.initMap(this)
        viewDelegate.setMapStatusListener(this)
        if (initSuccess) {
            requestChargingPiles()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the stored location each time the fragment resumes. Walking routes and in-app
        // navigation both start from currentLocation.
        refreshLocation()
        viewDelegate.onMapResume()
    }


    override fun onPause() {
        super.onPause()
        viewDelegate.onMapPause()
    }

    override fun onClick(v: View?) {
        // The navi and call rows carry the selected ChargingPileInfo in their view tag. The safe
        // cast turns a missing or foreign tag into null.
        when (v!!.id) {
            R.id.ib_chargingPile_loc -> {
                refreshLocation()
            }
            R.id.rl_chargingPile_navi -> {
                val pileInfo = v.tag as? ChargingPileInfo
                showNaviChooser(pileInfo)
            }
            R.id.rl_chargingPile_callPhone -> {
                val pileInfo = v.tag as? ChargingPileInfo
                callPhone(pileInfo)
            }
        }
    }

    private fun showNaviChooser(pileInfo: ChargingPileInfo?) {
        // A pile with a blank longitude (jing) or latitude (wei) is rejected here, before any
        // navigation option is offered.
        if (pileInfo != null && (TextUtils.isEmpty(pileInfo.jing) || TextUtils.isEmpty(pileInfo.wei))) {
            viewDelegate.showToast("没有获取到网点位置信息")
            return
        }
        val isBaiduInstalled = PackageUtils.isBaiduMapInstalled(context)
        val isGaoDeInstalled = PackageUtils.isAutoNaviInstalled(context)
        // With neither external map app installed, the chooser is skipped and the in-app navigator
        // is used directly.
        if (!isBaiduInstalled && !isGaoDeInstalled) {
            navigateInApp(pileInfo)
        } else {
            val list = mutableListOf<String>()
            if (isBaiduInstalled) {
                list.add("百度地图")
            }
            if (isGaoDeInstalled) {
                list.add("高德地图")
            }
            // The in-app option is always listed last. With both apps installed the items are
            // Baidu, Gaode, system. Picking index 1 then matches the Gaode label below.
            list.add("系统地图")
            val items: Array<String> = list.toTypedArray()
            // Passing -1 leaves no item pre-selected. The click handler dispatches on the label
            // text, so these labels must match the when branches exactly.
            AlertDialog.Builder(context)
                    .setSingleChoiceItems(items, -1) { di, i ->
                        di.dismiss()
                        when (items[i]) {
                            "高德地图" -> navigateWithGaode(pileInfo)
                            "百度地图" -> navigateWithBaidu(pileInfo)
                            "系统地图" -> navigateInApp(pileInfo)
                            else -> viewDelegate.showToast("Error")
                        }
                    }
                    .create()
                    .show()
        }
    }

    private fun navigateWithGaode(pileInfo: ChargingPileInfo?) {
        if (pileInfo != null) {
            // The pile's stored coordinates are treated as Baidu BD-09 values. They are converted
            // to GCJ-02 before being written into the Gaode URI.
            val bdLocationFrom = BDLocation().apply {
                latitude = (pileInfo.wei.toDouble())
                longitude = pileInfo.jing.toDouble()
            }
            val bdLocation = LocationClient.getBDLocationInCoorType(bdLocationFrom, "bd09ll2gcj")
            val intent = Intent().apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                // The URI template comes from a string resource. Its lonValue and latValue
                // placeholders are replaced textually with the converted coordinates.
                data = Uri.parse(getString(R.string.uri_gaode_navigation)
                        .replace("lonValue", "" + bdLocation.longitude)
                        .replace("latValue", "" + bdLocation.latitude)
                )
                // Restricts the intent to the Gaode map package. If that app cannot handle the
                // intent, startActivity throws, and the catch shows an error toast.
                `package` = "com.autonavi.minimap"
            }
            try {
                startActivity(intent)
            } catch (e: Exception) {
                ToastUtils.showAppToast(getString(R.string.msg_mainjourney_gaodeerror))
            }
        }
    }

    private fun navigateWithBaidu(pileInfo: ChargingPileInfo?) {
        if (pileInfo != null) {
            val intent = Intent().apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                // Unlike the Gaode path, the raw stored jing/wei strings go straight into the
                // Baidu URI, with no coordinate conversion.
                data = Uri.parse(getString(R.string.uri_baidu_navigation)
                        .replace("lonValue", pileInfo.jing)
                        .replace("latValue", pileInfo.wei)
                )
            }
            try {
                startActivity(intent)
            } catch (e: Exception) {
                ToastUtils.showAppToast(getString(R.string.msg_mainjourney_baiduerror))
            }
        }
    }

    private fun navigateInApp(pileInfo: ChargingPileInfo?) {
        if (naviInitialized && pileInfo != null) {
            // Nothing happens when no location has been stored yet. Both the start and the
            // destination are converted from BD-09 to GCJ-02, matching the coordinate type
            // declared on the route nodes.
            currentLocation?.let { currentLocation ->
                val bdLocation = LocationClient.getBDLocationInCoorType(currentLocation, "bd09ll2gcj")
                val bdLocationTo = BDLocation().apply {
                    latitude = (pileInfo.wei.toDouble())
                    longitude = pileInfo.jing.toDouble()
                }
                val bdDestLocation = LocationClient.getBDLocationInCoorType(bdLocationTo, "bd09ll2gcj")
                val nodeFrom = BNRoutePlanNode(bdLocation.longitude, bdLocation.latitude, "", null, BNRoutePlanNode.CoordinateType.GCJ02)
                val nodeTo = BNRoutePlanNode(bdDestLocation.longitude, bdDestLocation.latitude, "", null, BNRoutePlanNode.CoordinateType.GCJ02)
                val list = mutableListOf<BNRoutePlanNode>()
                list.add(nodeFrom)
                list.add(nodeTo)

                // The list holds exactly two nodes, start then destination. The loading indicator
                // stays up until NaviRoutePlanCallback hides it on success or on failure.
                BaiduNaviManager.getInstance().launchNavigator(activity, list, 2, true, NaviRoutePlanCallback())
                viewDelegate.showLoading()
            }
        }
    }

    private fun callPhone(pileInfo: ChargingPileInfo?) {
        // A pile with a blank phone number shows a toast instead of dialling.
        if (pileInfo != null && TextUtils.isEmpty(pileInfo.telephone)) {
            viewDelegate.showToast("没有获取到电话信息")
        } else {
            val intent = CallIntentFactory.createCallIntent(pileInfo?.telephone)
            startActivity(intent)
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        routeSearch?.destroy()
    }




    //返回键不在此处消费
    override fun consumeBackPress(): Boolean {
        return false
    }

    /**
     * The last location read from MainApp. It is refreshed on resume and by the locate button, and
     * read by planWalkingRoute and navigateInApp.
     */
    private var currentLocation: BDLocation? = null

    /**
     * Created in onCreate and released in onDestroy. The non-null assertions elsewhere rely on
     * onCreate having run first.
     */
    private var routeSearch: RoutePlanSearch? = null

    private fun refreshLocation() {
        currentLocation = MainApp.getLocation()
    }


    /**
     * Runs on the main thread, so the delegate can update the map directly. The location is
     * applied whatever errorCode the event carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveLocation(event: LocationEvent) {
        val location = event.payload.location

        viewDelegate.updateLocation(location)
        if (event.errorCode != -1) {
        }
    }


    override fun onGetTransitRouteResult(result: TransitRouteResult?) {
    }

    override fun onGetBikingRouteResult(result: BikingRouteResult?) {
    }

    override fun onGetWalkingRouteResult(result: WalkingRouteResult?) {
        // Errors and null results are dropped silently. Only the first returned route line is
        // drawn.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            return
        }
        if (result.routeLines.isNotEmpty()) {
            val routeLine = result.routeLines[0]
            viewDelegate.showRoute(routeLine)
        }
    }

    override fun onGetIndoorRouteResult(result: IndoorRouteResult?) {
    }

    override fun onGetDrivingRouteResult(result: DrivingRouteResult?) {
    }

    override fun onGetMassTransitRouteResult(result: MassTransitRouteResult?) {
    }


    override fun onMapStatusChangeStart(status: MapStatus?) {
    }

    override fun onMapStatusChange(status: MapStatus?) {

    }

    override fun onMapStatusChangeFinish(status: MapStatus?) {
        // A pending naviReady flag absorbs exactly one map movement. Otherwise a query runs only
        // when the new centre falls outside the delegate's current bounds, so small pans inside
        // them cause no recalculation.
        if (isNaviReady()) {
            setNaviReady(false)
        } else if (viewDelegate != null && status != null && status.target != null && !viewDelegate.isInBounds(status.target)) {
            val ll = LatLng(status.target.latitude, status.target.longitude)
            // The coroutine body is dispatched to the UI thread after this method returns, so the
            // loading text below is shown before the results arrive and are hidden.
            launch(UI) {
                val deferred = queryPilesNear(ll)
                val piles = deferred.await()
                showPilesOnMap(piles)
                viewDelegate.hideLoading()
            }
            viewDelegate.showLoadingText("疯狂计算中")
        }
    }

    /**
     * Returning true marks the tap as handled. The dialog opens right away, and the walking route
     * and pile details fill it in asynchronously.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        val pileId = viewDelegate.getMarkerPileId(marker)
        viewDelegate.onMarkerSelected(marker)
        viewDelegate.showDialog()
        planWalkingRoute(marker?.position)
        requestPileInfo(pileId)
        return true
    }

    private fun requestPileInfo(pileId: String?) {
        if (pileId != null) {
            val request = ChargingPileInfoRequest(pileId)
            ApiResponseHandler(request, object : ResponseResult.ResultCallback {
                override fun onResult(result: ResponseResult) {
                    // The response may arrive after the fragment is detached or hidden. In that
                    // case it is ignored, so the view is never touched.
                    if (activity != null && isVisible) {
                        viewDelegate.hideLoading()
                        // A status of 0 together with the expected response type counts as
                        // success. Any other result shows the server message in the dialog.
                        if (result.status == 0 && result is ChargingPileInfoResponse) {
                            viewDelegate.showChargingPile(result.info!!)
                        } else {
                            val message: String = result.message
                            viewDelegate.showDialogMessage(message)
                        }
                    }
                }
            })
            HttpManager.execute(request)
            viewDelegate.showLoading()
        }
    }

    private fun planWalkingRoute(location: LatLng?) {
        if (location != null && currentLocation != null) {
            val walkingRoutePlanOption = WalkingRoutePlanOption()
            val option = walkingRoutePlanOption
                    .from(PlanNode.withLocation(LatLng(currentLocation!!.latitude, currentLocation!!.longitude)))
                    .to(PlanNode.withLocation(location))
            routeSearch!!.walkingSearch(option)
        }
    }

    private fun requestChargingPiles() {
        // This reads MainApp's lastLocation, not currentLocation, as the centre for the first
        // filtered display.
        val currentLocation = MainApp.getInstance().lastLocation
        if (currentLocation != null) {
            val request = ChargingPileListRequest()
            ApiResponseHandler(request, object : ResponseResult.ResultCallback {
                override fun onResult(result: ResponseResult) {

                    // Only hiding the loader depends on visibility. The cache update and the map
                    // refresh below run whenever the response succeeds.
                    if (activity != null && isVisible) {
                        viewDelegate.hideLoading()
                    }
                    if (result.status == 0 && result is ChargingPileListRequest.ChargingPileListResponse
                            && result.chargingPiles != null && result.chargingPiles is Collection<*>) {

                        // The whole server list replaces the cache. Later map pans filter this
                        // cached list locally and do not request it again.
                        allPiles.clear()
                        allPiles.addAll(result.chargingPiles as Collection<ChargingPile>)
                        val ll = LatLng(currentLocation.latitude, currentLocation.longitude)
                        launch(UI) {
                            val deferred = queryPilesNear(ll)
                            val piles = deferred.await()
                            showPilesOnMap(piles)
                        }
                    }
                }
            })
            HttpManager.execute(request)
            viewDelegate.showLoading()
        }
    }

    private var sdcardPath: String? = null

    /**
     * Used both as the folder created under the storage path and as the folder name handed to the
     * navigator.
     */
    private val NAVIDIR = "/YiDu/Car/"

    private val allPiles = ArrayList<ChargingPile>()

    /**
     * A radius in metres, as returned by DistanceUtil. A pile 2,500 m from the centre is kept. One
     * at exactly 3,000 m is dropped, because the comparison is strict.
     */
    val SEARCH_RADIUS = 3000


    /**
     * Inner class so the callbacks can reach viewDelegate and start activities from this fragment.
     * Both outcomes first hide the loader shown by navigateInApp.
     */
    inner class NaviRoutePlanCallback : BaiduNaviManager.RoutePlanListener {
        override fun onJumpToNavigator() {
            viewDelegate.hideLoading()
            val intent = Intent(activity, BNavigatorActivity::class.java)
            val bundle = Bundle()
            intent.putExtras(bundle)
            startActivity(intent)
        }

        override fun onRoutePlanFailed() {
            viewDelegate.hideLoading()
            Toast.makeText(activity, R.string.journey_route_plan_failed, Toast.LENGTH_SHORT).show()
        }
    }

    //当前已显示在地图上的充电桩数据
    private val shownPiles = ArrayList<ChargingPile>()


    private fun showPilesOnMap(piles: ArrayList<ChargingPile>?) {
        if (viewDelegate != null){
        piles?.let {
            // ArrayList equality compares the elements in order. A result identical to what is
            // already drawn therefore skips the redraw and leaves shownPiles unchanged.
            if (viewDelegate != null && piles != shownPiles && piles != null) {
                viewDelegate.showChargingPiles(it)
                shownPiles.clear()
                shownPiles.addAll(it)
            }
        }
       }

    }

    /**
     * Runs on the coroutine default dispatcher, away from the UI thread. As a side effect it
     * writes each cached pile's distance from the given centre.
     */
    private fun queryPilesNear(center: LatLng): Deferred<ArrayList<ChargingPile>> = async {
        val piles = ArrayList<ChargingPile>()
        // 只保留搜索半径内的充电桩，按距离排序
        allPiles.forEach {
            it.distance = DistanceUtil.getDistance(center, LatLng(it.lat, it.lng))
            if (it.distance < SEARCH_RADIUS) {
                piles.add(it)
            }
        }
        if (piles.size > 1) {
            // Sorting is ascending, so the nearest pile comes first. For example, distances 2,900,
            // 400 and 1,200 are ordered 400, 1,200, 2,900.
            piles.sortBy(ChargingPile::distance)
        }
        piles
    }

}
