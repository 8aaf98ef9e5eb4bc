/*
 * Shows a Google map inside a child SupportMapFragment and draws Hitomebo and SpotColumn markers
 * on it. onResume requests the map asynchronously, and onMapReady stores it in mMap and positions
 * the camera from the last saved point or a fixed view. The marker, camera and lookup methods need
 * mMap, so they only work after onMapReady has run. Marker lists are filled on the caller's thread
 * and drawn later in a runnable posted to handler. Each drawn marker is wrapped in a
 * GoogleMapAvater kept in avater_list. centerMapMove(CenterGeometry) saves the point that setUpMap
 * later restores.
 */
package tv.selrerix.ad.hitomebo.fragment;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.activity.EpisodeActivity;
import tv.selrerix.ad.hitomebo.activity.HitomeboActivity;
import tv.selrerix.ad.hitomebo.adapter.HitomeboMapInfoAdapter;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.GeoLib;
import tv.selrerix.ad.hitomebo.lib.GoogleMapAvater;
import tv.selrerix.ad.hitomebo.lib.HitomeboPreference;
import tv.selrerix.ad.hitomebo.lib.StartActivity;
import tv.selrerix.ad.hitomebo.model.CenterGeometry;
import tv.selrerix.ad.hitomebo.model.Hitomebo;
import tv.selrerix.ad.hitomebo.model.MapInfo;
import tv.selrerix.ad.hitomebo.model.SpotColumn;
import tv.selrerix.ad.hitomebo.view.HelpView;

public class MapsFragment extends Fragment implements OnMapReadyCallback ,GoogleMap.OnCameraMoveStartedListener,GoogleMap.OnCameraIdleListener,GoogleMap.OnCameraMoveListener{
    public GoogleMap mMap;
    private RequestQueue mQueue;
    /**
     * Created with the fragment, so marker drawing posted through it runs on the Looper of the
     * thread that constructed the fragment.
     */
    private Handler handler = new Handler();
    private Timer timer1;
    
    public static final int MODE_HITOMEBO = 1;
    public static final int MODE_HISTORY = 2;
    public static final int MODE_SWITCH = 3;
    public static final int MODE_SWITCH_SEND = 4;
    public static final int MODE_CHEES = 5;
    public static final int MODE_WORLD = 0;
    /**
     * MODE_HISTORY and MODE_CHEES make setUpMap ignore the saved point; MODE_HITOMEBO makes
     * onSetMaker also draw entries whose checkLatLonSecret is true.
     */
    public int mode = MODE_WORLD;
    
    public ArrayList<Hitomebo> hitomeboList;
    public ArrayList<SpotColumn> spotList;

    /**
     * Reset to 0 each time a camera move starts.
     */
    public int mapmove_count = 0;
	private float dpi;
	public boolean reload = false;
	/**
	 * Set by the programmatic camera moves so that the next onCameraMoveStarted captures start
	 * again.
	 */
	public boolean pos_start = false;
	/**
	 * Map coordinate under the top-left screen corner when a tracked camera move began.
	 */
	public LatLng start;
	public Point old;
	
	/**
	 * One entry per drawn marker, Hitomebo and column markers mixed in insertion order; set to
	 * null by clearAllMarker and recreated on the next onSetMaker or onSetMakerColumn.
	 */
	private ArrayList<GoogleMapAvater> avater_list;
	/**
	 * Positions inside avater_list of the column markers, recorded as each one is added.
	 */
	public ArrayList<Integer> column_list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dpi is handed to every GoogleMapAvater created for a marker.
        dpi = def.getDpi(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpMapIfNeeded();
    }

    private void setUpMapIfNeeded() {
    	Timber.d("====map2");
        if (mMap == null) {
        	Timber.d("====map2null");

            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_map)).getMapAsync(this);
            // mMap is assigned only in onMapReady, the callback passed to getMapAsync.
            if (mMap != null) {
            	Timber.d("====map2notnull");
            }
        }else{
        	Timber.d("====map2notnull");
        }
    }

    /**
     * Disables zoom controls and the map toolbar, registers this fragment for camera events, then
     * places the camera without animation.
     */
    private void setUpMap() {
    	mMap.getUiSettings().setZoomControlsEnabled(false);
    	mMap.getUiSettings().setMapToolbarEnabled(false);

    	mMap.setOnCameraMoveStartedListener(MapsFragment.this);
    	mMap.setOnCameraIdleListener(MapsFragment.this);
    	mMap.setOnCameraMoveListener(MapsFragment.this);

    	LatLng latlng;

    	// ホーム画面用マップ最後のポイント
		Double last_lat = HitomeboPreference.getDataFloat(getContext(),HitomeboPreference.LAST_MAP_LAT).doubleValue();
    	Double last_lon = HitomeboPreference.getDataFloat(getContext(),HitomeboPreference.LAST_MAP_LON).doubleValue();
    	float last_zoom = HitomeboPreference.getDataFloat(getContext(),HitomeboPreference.LAST_MAP_ZOOM);
    	
    	CameraPosition.Builder builder = new CameraPosition.Builder();

    	// A saved point of exactly 0,0 counts as no saved point. For example, last_lat 35.68 and
    	// last_lon 139.76 restore that point and last_zoom in MODE_WORLD, but in MODE_HISTORY give
    	// the fixed view at zoom 4.5.
    	if((last_lat != 0 || last_lon != 0 ) && mode != MODE_HISTORY && mode != MODE_CHEES){
	    	latlng = new LatLng(last_lat,last_lon);
	    	builder.zoom(last_zoom);
    	}else{
           	// 日本の画面にする
        	latlng = new LatLng(37.018046, 138.002056);
        	builder.zoom(4.5f);
    	}
    	    	
    	builder.target(latlng);
     	// cameraの角度です。
    	builder.bearing(0); //北向き
    	builder.tilt(0.0f);
        
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
    }

    /**
     * Removes each marker from the map, then drops both lists to null. An exception during removal
     * ends the loop early, but the lists are still cleared.
     */
    public void clearAllMarker() {
		if(avater_list != null){
			try{
	    		for(int i = 0 ;i < avater_list.size() ; i++){
	    			avater_list.get(i).marker.remove();
	    		}
			}catch(Exception e){
				e.printStackTrace();
			}
    		avater_list.clear();
			avater_list = null;
		}
		if(column_list != null){
    		column_list.clear();
    		column_list = null;
		}
    }
    
    /**
     * index is a position in avater_list and must be below its size.
     */
    public void showMarkerInfo(int index){
		if(avater_list != null && avater_list.size() > 0){
			avater_list.get(index).marker.showInfoWindow();
		}
    }
    /**
     * Needs avater_list to be non-null. For each open info window, a HitomeboActivity host records
     * that avatar as select_avater; any other host is cast to EpisodeActivity and shown its
     * episode. The window is then closed.
     */
    public void hideMarkerInfo(){
    	for(int i = 0; i < avater_list.size(); i++){
    		if(avater_list.get(i).marker.isInfoWindowShown()){
        		if(this.getActivity().getClass() == HitomeboActivity.class){
					((HitomeboActivity)this.getActivity()).select_avater = avater_list.get(i);
    			}else{
    				((EpisodeActivity)this.getActivity()).showEpisode();
    			}
    			avater_list.get(i).marker.hideInfoWindow();
    		}
    	}
    }
    /**
     * Needs avater_list to be non-null.
     */
    public void hideMakerAll(){
		for(int i = 0 ;i < avater_list.size() ; i++){
			avater_list.get(i).marker.setVisible(false);
		}
    }
    public void showMakerAll(){
    	// Any exception here, including a null avater_list, sends the app to its top screen
    	// through StartActivity.AppliTop.
    	try {
    		for(int i = 0 ;i < avater_list.size() ; i++){
    			avater_list.get(i).marker.setVisible(true);
    		}    		
    	} catch (Exception e) {
			e.printStackTrace();
			StartActivity.AppliTop(getContext());
    	}
    }

    /**
     * Swaps the stored record on the first marker whose id matches, comparing int values, so later
     * info-window clicks see the new data.
     */
    public void changeAvaterHitomeboList(Hitomebo hitomebo){
		for(int i = 0 ;i < avater_list.size() ; i++){
			GoogleMapAvater avater = avater_list.get(i);
			Hitomebo hito = (Hitomebo)avater.marker.getTag(); 
			if(hito.hitomebo_id.intValue() == hitomebo.hitomebo_id.intValue()){
				avater.marker.setTag(hitomebo);
				break;
			}
		}    	
    }
	/**
	 * From here on the other methods can use mMap.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
            mMap = googleMap;
            setUpMap();
	}

    /**
     * Entries are appended to hitomeboList now and drawn later in the posted runnable, which nulls
     * the list at the end. Two calls before the runnable runs share one list: the first runnable
     * draws both batches, and the second finds null and draws nothing.
     */
    public void onSetMaker(final CenterGeometry geo,ArrayList<Hitomebo> hito_list) {
    	if(hitomeboList == null){
        	hitomeboList = new ArrayList<Hitomebo>();
    	}
    	if(avater_list == null){
    		avater_list = new ArrayList<GoogleMapAvater>();
    	}
    	if(column_list == null){
    		column_list = new ArrayList<Integer>();
    	}
    	for(int i = 0 ; i < hito_list.size() ; i++){
    		hitomeboList.add(hito_list.get(i));
    	}
        handler.post(new Runnable() {
            @Override
            public void run() {
            	Timber.d("====aaaaaaaaa");
			    GoogleMapAvater ga;
			    Marker marker= null;
            	 try{
            		// mapの移動
            		centerMapMove(geo);

		            
             		if(hitomeboList != null){
			            for(int i = 0 ;i < hitomeboList.size() ; i++){
			            	Hitomebo hitomebo = hitomeboList.get(i);
			            	// Entries for which checkLatLonSecret is true are drawn only in
			            	// MODE_HITOMEBO; entries with a null coordinate are skipped.
			            	if(hitomebo.checkLatLonSecret() == false || mode == MODE_HITOMEBO){
				            	String body = hitomebo.hitomebo_body;
				            	
				            	if(body == null || body.equals("")){
				            		body = getString(R.string.no_body);
				            	}
				
				                // Add the marker to the map
				                if(hitomebo.hitomebo_lat == null || hitomebo.hitomebo_lon == null){
				                }else{
					                // Coordinates are narrowed to float first, keeping only about
					                // seven significant digits.
					                LatLng spot_pos = new LatLng(hitomebo.hitomebo_lat.floatValue(),hitomebo.hitomebo_lon.floatValue());

									MarkerOptions mark = new MarkerOptions();
									mark.position(spot_pos);


					                marker = mMap.addMarker(mark);
					                // The tag carries the record that info-window clicks,
					                // getSelectAvater and changeAvaterHitomeboList read back.
					                marker.setTag(hitomebo);

					                ga = new GoogleMapAvater(getActivity(),marker,dpi,GoogleMapAvater.MODE_AVATER);
				                	avater_list.add(ga);
				                	HitomeboMapInfoAdapter ia = new HitomeboMapInfoAdapter(getContext(), marker);
				                	// The adapter and the click listener apply to the whole map,
				                	// so each marker replaces the previous ones; the last marker
				                	// drawn decides the adapter.
				                	mMap.setInfoWindowAdapter(ia);
				                	mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				        				@Override
				        				public void onInfoWindowClick(Marker marker) {
				        					MapInfo map_info = (MapInfo)marker.getTag();

				        					// The tag's mode picks the cast: MODE_AVATER means Hitomebo and
				        					// MODE_COLUMN means SpotColumn, so each tag's mode must match
				        					// its class.
				        					if(map_info.mode == MapInfo.MODE_AVATER){
					                        	// The current camera position is saved in
					                        	// HitomeboActivity before the episode view opens.
					                        	CameraPosition camera = mMap.getCameraPosition();
				                        		if(getActivity().getClass() == HitomeboActivity.class){
				                        			((HitomeboActivity)getActivity()).setOldCameraPosition(camera);
				                        		}
				            					
				                        		Hitomebo hito = (Hitomebo)map_info;
				                        		Timber.d("====aiaiaiaiai" + hito.getEpisode(getContext()));
				        						hideMarkerInfo();
				        						if(getActivity().getClass() == HitomeboActivity.class){
				        							if(((HitomeboActivity)getActivity()).history_view != null){
				        								((HitomeboActivity)getActivity()).history_view.viewInitClose();
				        							}
				        							((HitomeboActivity)getActivity()).openEpisodeView(hito);
				                        		}
				        					}
											else if(map_info.mode == MapInfo.MODE_COLUMN){
												SpotColumn spot_column = (SpotColumn)map_info;
												if(getActivity().getClass() == HitomeboActivity.class){
													((HitomeboActivity)getActivity()).openSpotColumnList(spot_column);
												}
											}
				        				}
				        			});
				                }
				            }
			            }
			            // The list is emptied here and set to null after the try, even after an
			            // exception, so the next onSetMaker starts a fresh list.
			            hitomeboList.clear();
						// A tap on empty map closes the spot column list in HitomeboActivity.
						mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener(){
							@Override
							public void onMapClick(LatLng latLng) {
								Timber.d("====camera onTouch");
								if(getActivity().getClass() == HitomeboActivity.class){
									((HitomeboActivity)getActivity()).closeSpotColumList();
								}
							}
						});
						
						mMap.setOnMarkerClickListener(
								new GoogleMap.OnMarkerClickListener() {
							@Override
							public boolean onMarkerClick(Marker marker) {
								if(getActivity().getClass() == HitomeboActivity.class){
									((HitomeboActivity)getActivity()).closeSpotColumList();
								}
								// Returning false keeps the map's default marker click handling,
								// which centres the marker and opens its info window.
								return false;
							}
						});
		            }
                }catch(Exception e){
                	e.printStackTrace();
                }
				hitomeboList = null;
            }
        });
    }

    /**
     * The parameter shadows the column_list field, so the field is reached through this. Columns
     * are queued and drawn the same way as in onSetMaker, but the camera is not moved.
     */
    public void onSetMakerColumn(ArrayList<SpotColumn> column_list) {
    	if(spotList == null){
        	spotList = new ArrayList<SpotColumn>();
    	}
    	if(avater_list == null){
    		avater_list = new ArrayList<GoogleMapAvater>();
    	}
    	if(this.column_list == null){
    		this.column_list = new ArrayList<Integer>();
    	}
    	for(int i = 0 ; i < column_list.size() ; i++){
    		spotList.add(column_list.get(i));
    	}
        handler.post(new Runnable() {
            @Override
            public void run() {
            	Timber.d("========column2");
            	Marker marker = null;
				GoogleMapAvater ga;
            	 try{
             		if(spotList != null){
			            for(int i = 0 ;i < spotList.size() ; i++){
			            	SpotColumn column = spotList.get(i);
			            	Timber.d("========column2|" + column.latitude);
			            	LatLng latlng = new LatLng(column.latitude,column.longitude);
							Timber.d("========column2 avater" + column.latitude + "|" + column.longitude);
					        MarkerOptions mark = new MarkerOptions();
					        mark.position(latlng);
							marker = mMap.addMarker(mark);
					        marker.setTag(column);
	                		ga = new GoogleMapAvater(getActivity(),marker,dpi,GoogleMapAvater.MODE_COLUMN);
		                		avater_list.add(ga);
		                		// Records where the new column avatar sits; for example, after
		                		// three Hitomebo markers the first column gets index 3.
		                		MapsFragment.this.column_list.add(avater_list.size() -1 );
				            }
			            spotList.clear();
		            }
                }catch(Exception e){
                	e.printStackTrace();
                }
				spotList = null;
            }
        });
    }
    
    /**
     * Moves the camera immediately to the given point and zoom, facing north with no tilt. Unlike
     * the CenterGeometry overload, it does not save the point.
     */
    public void centerMapMove(Double lat,Double lon, float zoom){
    	try{
    		pos_start = true;
        	//カメラの位置
			Timber.d("====camera mapstart centermapmove1");
            LatLng latlng = new LatLng(lat, lon);
    	    CameraPosition.Builder builder = new CameraPosition.Builder();
    	    builder.target(latlng);
    	    builder.zoom(zoom);
    	 
    	    // cameraの角度です。
    	    builder.bearing(0); //北向き
    	    builder.tilt(0.0f);
    	 
    	    // これで実際にカメラのビューが更新されます。
    	    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));

    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    /**
     * The zoom comes from the geometry's radius through GeoLib.getZoomLevel. The centre and zoom
     * are saved as the last map point that setUpMap restores. A null geo only sets pos_start.
     */
    public void centerMapMove(final CenterGeometry geo){
    	try{
        	//カメラの位置

			Timber.d("====camera mapstart centermapmove2");
    		pos_start = true;
    		if(geo != null){
	            LatLng latlng = new LatLng(Float.valueOf(geo.center_lat),Float.valueOf(geo.center_lon));
		        
		        float zoom = GeoLib.getZoomLevel(geo.center_radius);
		        
	    	    CameraPosition.Builder builder = new CameraPosition.Builder();
	    	    builder.target(latlng);
	    	    builder.zoom(zoom);
	    	 
	    	    // cameraの角度です。
	    	    builder.bearing(0); //北向き
	    	    builder.tilt(0.0f);
	    	 
	    	    // これで実際にカメラのビューが更新されます。
				if(mMap == null){
					// A null map is only logged; moveCamera then throws into the catch below, so
					// the preferences are not written.
					Timber.d("====カメラポスエラー1");
				}
	    	    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
				// ホーム画面用マップ最後のポイントセット
				HitomeboPreference.setDataFloat(getContext(),HitomeboPreference.LAST_MAP_LAT,Float.valueOf(geo.center_lat));
				HitomeboPreference.setDataFloat(getContext(),HitomeboPreference.LAST_MAP_LON,Float.valueOf(geo.center_lon));
				HitomeboPreference.setDataFloat(getContext(),HitomeboPreference.LAST_MAP_ZOOM,zoom);
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    /**
     * Same fixed view as the setUpMap fallback. It saves no preference and catches no exception.
     */
    public void setJapanMapMove(){
    	//カメラの位置
		Timber.d("====camera mapstart centermapmove3");
    	pos_start = true;
        LatLng latlng = new LatLng(37.018046, 138.002056);
        
	    CameraPosition.Builder builder = new CameraPosition.Builder();
	    builder.target(latlng);
	    builder.zoom(4.5f);
	 
	    // cameraの角度です。
	    builder.bearing(0); //北向き
	    builder.tilt(0.0f);
	 
	    // これで実際にカメラのビューが更新されます。
	    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
    }
    
    /**
     * Returns three values in a fixed order: [0] a radius derived from the zoom by
     * GeoLib.getRadius, [1] the centre latitude and [2] the centre longitude.
     */
    public double[] getNowMap(){
    	// 現在表示している地図の範囲と中心点の座標を返す
    	CameraPosition stra = mMap.getCameraPosition();
        Timber.d("====zoom:" + stra.zoom);
	
        Timber.d("====" + stra.target.latitude);
        Timber.d("====" + stra.target.longitude);
        double[] radius = new double[3];
        radius[0] = GeoLib.getRadius(stra.zoom);
        radius[1] = stra.target.latitude;
        radius[2] = stra.target.longitude;
        return radius;
    }
    
    /**
     * Returns the Hitomebo avatar whose id equals hito's, or null when none matches or the list is
     * null. Objects.equals also matches two null ids.
     */
    public GoogleMapAvater getSelectAvater(Hitomebo hito){
    	try{
			if(avater_list != null){
	    		for(int i = 0 ;i < avater_list.size() ; i++){
	    			// Column markers share the list and are skipped.
	    			if(!(avater_list.get(i).marker.getTag() instanceof Hitomebo)) continue;
	    			Hitomebo hito2 = (Hitomebo) avater_list.get(i).marker.getTag();
	    			if(Objects.equals(hito2.hitomebo_id, hito.hitomebo_id)){
	    				return avater_list.get(i);
	    			}
	    		}
			}
    	}catch(Exception e){
			e.printStackTrace();
    	}
    	return null;
    }

	/**
	 * カメラの移動が開始した時 */
	@Override
	public void onCameraMoveStarted(int reason) {
		try{
			reload = false;
			mapmove_count = 0;

			// start is re-captured only after a programmatic move or on the first move, so user
			// drags keep the earlier origin.
			if(pos_start == true || start == null){
				pos_start = false;
				start = mMap.getProjection().fromScreenLocation(new Point(0, 0));
			}
			Timber.d("====camera movie start");

			((HelpView)(((Activity)getContext()).findViewById(R.id.help))).closeOutAnimation();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * カメラがアイドル状態の時
	 */
	@Override
	public void onCameraIdle() {
		try{
			((HelpView)(((Activity)getContext()).findViewById(R.id.help))).inAnimation();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Registered in setUpMap, but per-frame movement needs no handling.
	 */
	@Override
	public void onCameraMove() {
	}


}
