/*
 * Lets the user pick a nearby place on a map and returns it to the caller as one location
 * attachment. onCreate binds views and runs setupMap, which centres the map on a saved position
 * and registers for location fixes. onResume then starts location updates or asks for permission.
 * The first fix centres the map and hooks map-move events, so each finished pan reverse-geocodes
 * the new centre into poiList, sorted nearest first, with the nearest selected. The confirm button
 * snapshots the map; SnapshotCallback and SnapshotTask build the attachment and either return it
 * directly or upload the image first.
 */
package com.elnoren.mobile.chat.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttMapLocation;
import com.elnoren.mobile.chat.widget.LocationMapView;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.sign.util.LocationUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import core.common.library.activity.BaseActivity;
import app.common.util.StringUtils;
import app.toolbar.ArgumentKeys;
import lib.base.mobile.chat.ui.CancelListener;
import lib.base.mobile.chat.ui.OpenSettingsListener;
import lib.base.mobile.chat.ui.PoiAdapter;
import lib.base.mobile.location.permission.LocationPermissions;
import lib.base.mobile.util.ImageUploader;
import app.study.prefs.SharedPrefs;
import lib.base.widget.view.ViewFinder;
import e.o.g.GsonProvider;
import app.common.util.ActivityUtils;
import app.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * 我的位置，地图页 (发送位置功能)
 */
public class MyLocationMapActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Request code for the app-details settings screen opened by openAppSettings; onActivityResult
     * checks for it by this constant.
     */
    private static final int REQUEST_CODE_APP_SETTINGS = 16529;
    private TitleBarView titleBar;
    private MapView mapView;
    private BaiduMap baiduMap;
    private LocationMapView locationView;
    private ListView addressList;
    private TextView loadingText;
    private ImageView locateButton;
    private View loadingView;

    /**
     * Built over poiList itself, so the list changes by editing poiList and calling
     * notifyDataSetChanged; it also holds the selected PoiInfo that captureSnapshot sends.
     */
    private PoiAdapter adapter;

    /**
     * Comes from the launching intent's "hasPermission" extra. The first onResume consumes it and
     * resets it, so every later resume goes through requestLocationPermission.
     */
    private boolean hasPermission;
    /**
     * True while the go-to-settings dialog is up and reset when it is dismissed or permission is
     * granted; requestLocationPermission returns early while it is set, so a resume does not stack
     * a second request.
     */
    private boolean requestingPermission;//正在请求权限的标识
    /**
     * Package-private because SnapshotTask reads it to choose between returning without upload and
     * uploading the snapshot; defaults to 0 when the intent has no value.
     */
    int mode;
    /**
     * Guards the one-time work in onLocated, so only the first fix recentres the map and installs
     * the map-change listener.
     */
    private boolean located = false;//是否定位过的标识

    /**
     * Filled only by the reverse-geocode callback, which sorts it nearest-first by distance to the
     * map centre.
     */
    private List<PoiInfo> poiList = new ArrayList<>();

    /**
     * Must run before setupMap and the title-bar setup in onCreate, which use these fields.
     */
    private void bindViews() {
        titleBar = (TitleBarView) ViewFinder.find(this, R.id.viewTitleBar);
        mapView = (MapView) ViewFinder.find(this, R.id.bmapView);
        locationView = (LocationMapView) ViewFinder.find(this, R.id.locationView);
        addressList = (ListView) ViewFinder.find(this, R.id.lvAddress);
        loadingText = (TextView) ViewFinder.find(this, R.id.tvLoading);
        locateButton = (ImageView) ViewFinder.find(this, R.id.ivStartLocated);
        loadingView = ViewFinder.find(this, R.id.viewLoading);
    }

    /**
     * Registers the location callback before onResume starts updates, so the first fix is not
     * missed.
     */
    private void setupMap() {
        adapter = new PoiAdapter(poiList);
        addressList.setAdapter(adapter);

        baiduMap = mapView.getMap();
        // Turns on the my-location layer that setMyLocationData draws into; captureSnapshot turns
        // it off before capturing.
        baiduMap.setMyLocationEnabled(true);//设置可定位的标识

        //获取上次存储在sp中的地址信息
        String myLocation = SharedPrefs.getString(this, "sp_my_location_data", "");
        // The saved value is read as LatLng JSON; when it is empty or parses to null, the map
        // keeps its default view until the first fix.
        if (!TextUtils.isEmpty(myLocation)) {
            LatLng myLatlng = GsonProvider.getGson().fromJson(myLocation, LatLng.class);
            if (myLatlng != null) {
                // Zoom 18 is the same level used when the first fix recentres the map.
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(myLatlng, 18f);
                baiduMap.setMapStatus(mapStatusUpdate);
            }
        }

        //地址定位
        LocationUtils.getInstance(getApplicationContext()).register(this, new LocationUtils.LocationCallback() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onLocating(BDLocation location) {
            }

            @Override
            public void onLocated(final BDLocation location) {
                //即使已经界面销毁了，不进行任何处理
                if (ActivityUtils.isDestroyed(MyLocationMapActivity.this)) {
                    return;
                }
                LatLng lastLatlng = new LatLng(location.getLatitude(), location.getLongitude());//获取纬度和经度

                // 设置定位数据
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(0).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                baiduMap.setMyLocationData(locData);

                // Later fixes only move the marker, so the map does not jump back while the user
                // is panning.
                if (!located) {    //没有定位过
                    // The confirm button starts grey in onCreate and changes colour here as a cue.
                    // captureSnapshot still returns early until a POI has been selected.
                    titleBar.rightButton.setTextColor(0xff0099ff);

                    MapStatusUpdate lastStatus = MapStatusUpdateFactory.newLatLngZoom(lastLatlng, 18f);

                    baiduMap.setMapStatus(lastStatus);

                    // Fills the list for the position just centred, since the listener below is
                    // not installed yet.
                    refreshAddress();//定位地址信息查询赋值

                    //地图变化监听
                    baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                        @Override
                        public void onMapStatusChangeStart(MapStatus mapStatus) {
                        }

                        @Override
                        public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
                        }

                        @Override
                        public void onMapStatusChange(MapStatus mapStatus) {
                        }

                        @Override
                        public void onMapStatusChangeFinish(MapStatus mapStatus) {
                            refreshAddress();
                        }
                    });
                    locationView.setVisibility(View.VISIBLE);

                    located = true;
                }
            }
        });
        locateButton.setOnClickListener(this);
        addressList.setOnItemClickListener(this);
    }

    /**
     * Non-cancellable dialog: the positive button opens app settings and cancel finishes the
     * activity. The flag is set first and reset only on dismiss, so no new request starts while it
     * shows.
     */
    private void showPermissionDialog() {
        requestingPermission = true;
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitleRes(R.string.request_permission);
        dialog.setMessageRes(R.string.request_permission_location);
        dialog.setPositiveButton(R.string.go_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openAppSettings();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                requestingPermission = false;
            }
        });
        dialog.show();
    }

    //开启权限弹窗
    private void requestLocationPermission() {
        // Without this check each onResume, including the one after returning from settings, would
        // start another request while the dialog is still pending.
        if (requestingPermission) {
            return;
        }
        RxPermissions permissions = new RxPermissions(this);
        // requestEachCombined emits one combined result, granted only when both permissions are
        // granted. Both denial branches show the same settings dialog.
        permissions.requestEachCombined(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(result -> {
                    if (result.granted) {
                        requestingPermission = false;
                        // Three outcomes: location service on means start; otherwise any enabled
                        // provider means a toast and start anyway; none enabled means a blocking
                        // dialog whose buttons are handled by OpenSettingsListener and
                        // CancelListener.
                        if (LocationPermissions.isLocationServiceEnabled(this)) {//定位服务启用
                            LocationUtils.getInstance(getApplicationContext()).start();
                        } else if (LocationPermissions.isAnyProviderEnabled(this)) {
                            ToastUtils.showText(this, "");
                            LocationUtils.getInstance(getApplicationContext()).start();
                        } else {//定位服务关闭
                            CustomerDialog dialog = new CustomerDialog(this);
                            dialog.setMessageText("请开启位置信息服务，开启后如果依然无法定位，请检查位置信息服务为高精度模式后重试");
                            dialog.setPositiveButton(android.R.string.ok, new OpenSettingsListener(this));
                            dialog.setNegativeButton(android.R.string.cancel, new CancelListener(this));
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    } else if (result.shouldShowRequestPermissionRationale) {
                        showPermissionDialog();
                    } else {
                        showPermissionDialog();
                    }
                });
    }

    //地址栏列表刷新
    private GeoCoder geoCoder;

    /**
     * Lazily creates one GeoCoder and its listener on the first call and reuses them afterwards.
     * Each call shows the loading text and reverse-geocodes the current map centre; results arrive
     * later in onGetReverseGeoCodeResult.
     */
    public void refreshAddress() {
        //Geo搜索对象
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
            OnGetGeoCoderResultListener geoCoderResultListener = new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult result) {
                    if (result != null) {
                        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                        }
                    }
                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    // Results can arrive after the activity is destroyed; the views are then left
                    // alone.
                    if (ActivityUtils.isDestroyed(MyLocationMapActivity.this)) {
                        return;
                    }
                    loadingText.setVisibility(View.GONE);

                    // Cleared before the error check, so a failed lookup with no POIs leaves the
                    // list empty.
                    poiList.clear();

                    if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                        ToastUtils.showText(MyLocationMapActivity.this, "地址查询失败！");
                    }

                    // POIs carried by the result are still used after the failure toast; only a
                    // null result or a null POI list adds nothing.
                    List<PoiInfo> data = result == null ? null : result.getPoiList();
                    if (data != null) {
                        // Sorted by distance to the map centre at response time. Example: POIs at
                        // 120 m, 30 m and 75 m become 30, 75, 120, and the 30 m one is selected
                        // below.
                        Collections.sort(data, new MyLocationMapActivity.DistanceComparator(baiduMap.getMapStatus().target));
                        poiList.addAll(data);
                    }

                    // Preselects the nearest POI, so confirm can send without a tap on the list.
                    if (!poiList.isEmpty()) {
                        adapter.setSelectedPoi(poiList.get(0));
                    }

                    adapter.notifyDataSetChanged();
                }
            };
            geoCoder.setOnGetGeoCodeResultListener(geoCoderResultListener);
        }
        loadingText.setVisibility(View.VISIBLE);

        // Target is the current centre of the map view, which the user moves by panning.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(baiduMap.getMapStatus().target));
    }

    /**
     * Opens the system details screen for this package with a result request; any exception from
     * starting it is printed and ignored.
     */
    private void openAppSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, REQUEST_CODE_APP_SETTINGS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 地图截屏
     */
    public void captureSnapshot() {
        // Does nothing until reverse geocoding has produced and selected at least one POI.
        final PoiInfo info = adapter.getSelectedPoi();
        if (info == null) {
            return;
        }

        // While loadingView is visible onClick ignores every click. It is hidden again only when
        // the upload fails or returns no URLs.
        loadingView.setVisibility(View.VISIBLE);
        // Hides the location marker so it does not appear in the snapshot.
        baiduMap.setMyLocationEnabled(false);
        // The bitmap is delivered later to SnapshotCallback, which carries the POI selected now.
        baiduMap.snapshot(new SnapshotCallback(this, info));
    }

    /**
     * 发送截屏
     */
    void uploadSnapshot(Bitmap snapshotBitmap, final Attachment attachment) {
        // A success with at least one URL finishes with the result. An empty or null list, or a
        // failure, shows a toast and hides loadingView so the user can confirm again.
        ImageUploader.upload(this, snapshotBitmap, new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(List<String> resultList) {
                if (ActivityUtils.isDestroyed(MyLocationMapActivity.this)) {
                    return;
                }

                if (resultList != null && !resultList.isEmpty()) {
                    returnAttachments(resultList, attachment);
                } else {
                    ToastUtils.showText(MyLocationMapActivity.this, "发送失败！请稍后重试！");
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String message) {
                if (ActivityUtils.isDestroyed(MyLocationMapActivity.this)) {
                    return;
                }
                ToastUtils.showRes(MyLocationMapActivity.this, R.string.send_failure_please);
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    Bitmap passThroughBitmap(Bitmap bitmap) {
        return bitmap;
    }

    /**
     * Copies the POI's coordinates, name and address into a new AttMapLocation with a random UUID
     * id, and wraps it with type 33. The icon URL is added later by returnAttachments.
     */
    Attachment buildAttachment(PoiInfo info) {
        AttMapLocation location = new AttMapLocation();
        location.setId(UUID.randomUUID().toString());
        location.setLatitude(info.location.latitude);
        location.setLongitude(info.location.longitude);
        location.setName(info.name);
        location.setAddress(info.address);

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(33);
        attachment.setAtt_map_location(location);

        return attachment;
    }

    /**
     * 返回所有截屏图片
     */
    void returnAttachments(List<String> resultList, Attachment attachment) {
        // Returns a one-element list under "attachmentList" with RESULT_OK and closes the
        // activity.
        Intent intent = new Intent();

        // Only resultList's first entry becomes the icon URL. The no-upload path in SnapshotTask
        // passes an empty list.
        if (StringUtils.isNotEmpty(resultList)) {
            attachment.getAtt_map_location().setIconUrl(resultList.get(0));
        }

        ArrayList<Attachment> attachmentList = new ArrayList<>();
        attachmentList.add(attachment);
        intent.putParcelableArrayListExtra("attachmentList", attachmentList);
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    /**
     * 地址定位信息距离排序
     */
    public static class DistanceComparator implements Comparator<PoiInfo> {

        /**
         * Fixed when the comparator is built; refreshAddress builds a new one for each result,
         * using the centre at that moment.
         */
        private LatLng origin;

        public DistanceComparator(LatLng origin) {
            this.origin = origin;
        }

        @Override
        public int compare(PoiInfo left, PoiInfo right) {
            // Compares straight-line distances from each POI to origin. Example: 40 m against 90 m
            // returns -1, so the nearer POI sorts first; equal distances return 0.
            double leftDistance = DistanceUtil.getDistance(left.location, origin);
            double rightDistance = DistanceUtil.getDistance(right.location, origin);

            if (leftDistance == rightDistance) {
                return 0;
            }

            return leftDistance < rightDistance ? -1 : 1;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_location_map);
        bindViews();
        setupMap();
        // Read after setupMap has run but before the first onResume, which is the only place it is
        // used.
        hasPermission = getIntent().getBooleanExtra("hasPermission", false);
        mode = getIntent().getIntExtra(ArgumentKeys.KEY_MODE, 0);
        titleBar.backButton.setVisibility(View.VISIBLE);
        titleBar.titleView.setText(R.string.attach_location);
        titleBar.rightButton.setVisibility(View.VISIBLE);
        titleBar.rightButton.setText(R.string.ok);
        titleBar.rightButton.setOnClickListener(this);
        // Grey until the first location fix changes it in onLocated.
        titleBar.rightButton.setTextColor(0xff999999);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The map view is given the activity's pause, resume and destroy events. Location updates
        // stop here and restart in onResume.
        mapView.onPause();
        LocationUtils.getInstance(getApplicationContext()).stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // When the caller said permission is already held, updates start directly, once. Otherwise
        // the RxPermissions request runs and starts them only on grant.
        if (hasPermission) {
            LocationUtils.getInstance(getApplicationContext()).start();
            hasPermission = false;
        } else {
            requestLocationPermission();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Blocks the locate and confirm buttons while a snapshot or upload is in progress.
        if (loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (view == locateButton) {
            // Uses the last cached fix. When there is no fix yet, the tap does nothing.
            BDLocation location = LocationUtils.getInstance(getApplicationContext()).getLastLocation();
            if (location != null) {
                LatLng lastLatlng = new LatLng(location.getLatitude(), location.getLongitude());//获取纬度和经度
                moveMapTo(lastLatlng);
                refreshAddress();
            }
        } else if (titleBar.rightButton == view) {
            captureSnapshot();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10500 re-checks the location service the same way requestLocationPermission does,
        // but finishes the activity when no provider is on. Code 10501 re-checks permission and
        // finishes with a toast if it is still missing.
        if (requestCode == 10500) {
            if (LocationPermissions.isLocationServiceEnabled(this)) {//定位服务已经启用
                LocationUtils.getInstance(getApplicationContext()).start();
            } else if (LocationPermissions.isAnyProviderEnabled(this)) {
                ToastUtils.showText(this, "");
                LocationUtils.getInstance(getApplicationContext()).start();
            } else {//定位服务未启用，关闭当前定位地图界面，不处理
                ToastUtils.showText(this, "");
                finish();
            }
        } else if (requestCode == REQUEST_CODE_APP_SETTINGS) {
        } else if (requestCode == 10501) {
            if (LocationPermissions.hasLocationPermission(this)) {//权限开启
                LocationUtils.getInstance(getApplicationContext()).start();
            } else {//权限未开启
                ToastUtils.showRes(this, R.string.public_permission_get_location_failed);
                finish();
            }
        }
    }

    /**
     * 接收栈返回事件
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 点击地址栏每行响应的事件
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The check is by reference, so tapping the row that is already selected does nothing.
        PoiInfo info = (PoiInfo) adapterView.getItemAtPosition(i);
        if (info != null && info != adapter.getSelectedPoi()) {
            adapter.setSelectedPoi(info);
            moveMapTo(info.location);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Changes only the centre, keeping the current zoom level.
     */
    public void moveMapTo(LatLng center) {
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(center, baiduMap.getMapStatus().zoom);
        baiduMap.setMapStatus(mapStatusUpdate);
    }

    /**
     * True for a null or empty array. Returns false at the first denied permission; for example,
     * coarse granted and fine denied gives false.
     */
    public static boolean hasAllPermissions(Context context, String... permissions) {
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * False for a null or empty array. True as soon as any one permission should show a rationale.
     */
    public static boolean shouldShowPermissionRationale(Activity activity, String... permissions) {
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
