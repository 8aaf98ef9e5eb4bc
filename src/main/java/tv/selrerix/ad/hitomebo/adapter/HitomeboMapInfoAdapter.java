/*
 * Supplies Google Maps with a custom info window for markers whose tag is a MapInfo. getInfoWindow
 * redraws the one view built in the constructor each time the map asks, and getInfoContents
 * returns null, so the map uses that whole view as the window. For image episodes the thumbnail
 * comes from an in-memory map keyed by hitomebo id. On a miss a placeholder is shown and Picasso
 * loads the image; when the bitmap arrives it is stored and the marker's window is shown again,
 * which runs render a second time and now finds the cached bitmap.
 */
package tv.selrerix.ad.hitomebo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Set;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.model.Hitomebo;
import tv.selrerix.ad.hitomebo.model.MapInfo;
import tv.selrerix.ad.hitomebo.model.SpotColumn;

/**
 * Draws either a hitomebo (MapInfo.MODE_AVATER) or a spot column (MODE_COLUMN) on one inflated view
 * reused for every marker. The context must be an Activity for the cast.
 */
public class HitomeboMapInfoAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Inflated once with a null parent; every marker shares this same view, so each render has to
     * set the fields it shows.
     */
    private final View mWindow;
    private Context context;
    private Marker mMarker;
    /**
     * Keyed by the hitomebo id as a string; onBitmapLoaded adds entries and removes one whenever
     * the size passes 10.
     */
    private HashMap<String, Bitmap> thumb_list;
    private String time;
    private int mode = 0;
    // Picasso holds its target weakly, so the pending thumbnail target is kept here.
    private Target thumb_target;

    public HitomeboMapInfoAdapter(Context context, Marker marker) {
        mWindow = ((Activity) context).getLayoutInflater().inflate(R.layout.map_info_window, null);
        this.mMarker = marker;
        this.context = context;
        thumb_list = new HashMap<>();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // The map draws the returned view as a snapshot, so later changes to mWindow appear only
        // after showInfoWindow is called again.
        render(marker, mWindow);
        return mWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    private void render(final Marker marker, View view) {
        // The tag's mode decides the cast: MODE_AVATER must be a Hitomebo and MODE_COLUMN a
        // SpotColumn. Any other mode leaves the view as it was last drawn.
        MapInfo mapInfo = (MapInfo)marker.getTag();

        LinearLayout root = (LinearLayout) view.findViewById(R.id.root);
        LinearLayout avater = (LinearLayout) view.findViewById(R.id.avater);
        LinearLayout column = (LinearLayout) view.findViewById(R.id.column);

        if(mapInfo.mode == MapInfo.MODE_AVATER) {
            root.setBackgroundResource(R.mipmap.map_avater_info_frame);
            avater.setVisibility(View.VISIBLE);
            column.setVisibility(View.GONE);

            Hitomebo hitomebo = (Hitomebo) mapInfo;

            TextView body = (TextView) view.findViewById(R.id.body);

            LinearLayout timeLayout = (LinearLayout) view.findViewById(R.id.timeLayout);
            hitomebo.setMapWindowTime(timeLayout);

            body.setText(Html.fromHtml(hitomebo.getMapWindowBody(context)));

            // Looked up on mWindow rather than the view argument; both are the same object, since
            // getInfoWindow passes mWindow in.
            ImageView button = (ImageView) mWindow.findViewById(R.id.button);
            final ImageView thum_image = (ImageView) mWindow.findViewById(R.id.thum_image);

            // Switch type 1 shows the hitomebo button. Otherwise an image episode shows a thumbnail
            // and any other type shows the hitokoto button.
            if (hitomebo.getSwitchType() == 1) {
                Timber.d("====thum_url:hitomebore");
                button.setVisibility(View.VISIBLE);
                button.setImageResource(R.mipmap.map_hitomebo_button);
                thum_image.setVisibility(View.GONE);
            } else {

                if (hitomebo.getEpisodeType() == Hitomebo.TYPE_IMAGE) {
                    Timber.d("====thum_url:" + hitomebo.pictures.square_url);
                    button.setVisibility(View.GONE);
                    thum_image.setVisibility(View.VISIBLE);

                    Bitmap thum = null;
                    try {
                        if (thumb_list.containsKey(String.valueOf(hitomebo.hitomebo_id))) {
                            thum = thumb_list.get(String.valueOf(hitomebo.hitomebo_id));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (thum != null) {
                            thum_image.setImageBitmap(thum);
                        } else {
                            // On a miss the placeholder is shown now and the download runs in the
                            // background, so the window is first drawn without the thumbnail.
                            thum_image.setImageResource(R.mipmap.image_none);

                            Picasso.get().load(hitomebo.pictures.square_url).placeholder(R.mipmap.image_none).into(thumb_target = new Target() {

                                @Override
                                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom arg1) {

                                    try {
                                        thumb_list.put(String.valueOf(hitomebo.hitomebo_id), bitmap);

                                        Timber.d("=======put:" + hitomebo.hitomebo_id + "/" + thumb_list.size());
                                        Set<String> strings = thumb_list.keySet();
                                        for (int i = 0; i < strings.size(); i++) {
                                            String key = strings.toArray(new String[0])[i];
                                            Timber.d("=======puts:" + key);
                                        }
                                        // Keep the thumbnail cache at no more than 10 entries
                                        if (thumb_list.size() > 10) {
                                            Timber.d("=======put_delete1======");
                                            String delete_key = thumb_list.keySet().toArray(new String[0])[0];
                                            if (!delete_key.equals(String.valueOf(hitomebo.hitomebo_id))) {
                                                thumb_list.remove(delete_key);
                                                Timber.d("=======put_delete:" + delete_key);
                                            } else {
                                                Timber.d("=======put_delete_same");
                                            }
                                        }

                                        Timber.d("=======put_delete2======");
                                        for (int i = 0; i < strings.size(); i++) {
                                            String key = strings.toArray(new String[0])[i];
                                            Timber.d("=======puts:" + key);
                                        }

                                        try {
                                            // Picasso delivers this callback on the main thread,
                                            // so the 200 ms sleep holds that thread before the
                                            // window is redrawn.
                                            Thread.sleep(200);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Re-show the window so the loaded thumbnail is drawn
                                        marker.showInfoWindow();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                //これは読み込みに失敗したときの処理ですが、特に何も変更していません
                                public void onBitmapFailed(Exception e, Drawable d) {
                                }

                                // The placeholder was already set before the load began, so
                                // nothing is done here.
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Timber.d("====thum_url:hitokoto");
                    button.setVisibility(View.VISIBLE);
                    button.setImageResource(R.mipmap.map_hitokoto_button);
                    thum_image.setVisibility(View.GONE);
                }
            }
        } else if(mapInfo.mode == MapInfo.MODE_COLUMN) {
            // A column marker shows its name and the title at index 0 of the spot column.
            root.setBackgroundResource(R.mipmap.map_column_info_frame);
            avater.setVisibility(View.GONE);
            column.setVisibility(View.VISIBLE);

            TextView area = (TextView) view.findViewById(R.id.area);
            TextView title = (TextView) view.findViewById(R.id.title);

            SpotColumn spotColumn = (SpotColumn) mapInfo;

            area.setText(spotColumn.name);
            title.setText(spotColumn.getColumnTitle(0));
        }
    }
}
