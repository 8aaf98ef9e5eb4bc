/*
 * Shows an episode thumbnail slot with a camera button, an image and a close button, and reports
 * clicks to one EpisodeImageLayoutListener. Each constructor inflates view_episode_image_layout
 * and adds it as a child. refresh then uses a Hitomebo and the send mode to pick which children
 * are visible. It also decides whether the image comes from the local square.jpeg or from
 * pictures.square_url through Picasso. deleteImageButton clears the item's picture fields and the
 * camera file, then runs refresh again. Camera clicks, and close clicks after a confirmation,
 * reach the listener only while one is set.
 */
package tv.selrerix.ad.hitomebo.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.EventListener;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.activity.HitomeboEpisodeSendActivity;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.model.Hitomebo;

public class EpisodeImageLayout extends FrameLayout {

    /**
     * Single listener slot. addListener replaces it, deleteListener clears it, and every click
     * handler checks it for null.
     */
    public EpisodeImageLayoutListener listener = null;

    public EpisodeImageLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Views built from XML start with the camera button hidden.
     */
    public EpisodeImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        findViewById(R.id.camera).setVisibility(View.GONE);
    }

    public EpisodeImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        // The layout is inflated without a parent and then added, so its root becomes the only
        // child of this FrameLayout.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.view_episode_image_layout, null));
        findViewById(R.id.camera).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCameraClick();
                }
            }
        });
    }

    /**
     * Switch type 1 hides the whole view. For a send_mode other than MODE_SEND, missing pictures
     * also hide the whole view, and nothing here makes it visible again. For MODE_SEND, the local
     * square.jpeg is shown when there is camera data or a non-empty file_path; otherwise all three
     * children are hidden. No branch shows the close button.
     */
    public void refresh(final Hitomebo hitomebo, int send_mode) {

        if(hitomebo.getSwitchType() == 1 ){
            setVisibility(View.GONE);
        } else if (send_mode == HitomeboEpisodeSendActivity.MODE_SEND) {
            if (hitomebo.cameraData != null) {
                findViewById(R.id.camera).setVisibility(View.GONE);
                findViewById(R.id.episode_image).setVisibility(View.VISIBLE);
                findViewById(R.id.episode_image_close).setVisibility(View.GONE);
                ImageView image = (ImageView) findViewById(R.id.episode_image);
                image.setImageBitmap(def.loadApplFileBitmap(getContext(), "square.jpeg"));
            } else if (hitomebo.file_path == null || hitomebo.file_path.equals("")) {
                findViewById(R.id.camera).setVisibility(View.GONE);
                findViewById(R.id.episode_image).setVisibility(View.GONE);
                findViewById(R.id.episode_image_close).setVisibility(View.GONE);
            } else {
                findViewById(R.id.camera).setVisibility(View.GONE);
                findViewById(R.id.episode_image).setVisibility(View.VISIBLE);
                findViewById(R.id.episode_image_close).setVisibility(View.GONE);
                ImageView image = (ImageView) findViewById(R.id.episode_image);
                image.setImageBitmap(def.loadApplFileBitmap(getContext(), "square.jpeg"));
            }
        } else {
            if (hitomebo.pictures == null) {
                setVisibility(View.GONE);
            } else {
                findViewById(R.id.camera).setVisibility(View.GONE);
                findViewById(R.id.episode_image).setVisibility(View.VISIBLE);
                findViewById(R.id.episode_image_close).setVisibility(View.GONE);
                ImageView image = (ImageView) findViewById(R.id.episode_image);
                Timber.d("====thum:" + hitomebo.pictures.original_url);
                Timber.d("====thum:" + hitomebo.pictures.square_url);
                Picasso
                        .get()
                        .load(hitomebo.pictures.square_url)
                        .into(image);
            }
        }
        // The close handler is attached again on every refresh. With no listener set, a click does
        // nothing. The confirmation's positive button is labelled R.string.no and has no action.
        // Only the negative button, labelled R.string.yes, calls onCameraImageDelete.
        findViewById(R.id.episode_image_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    AlertDialog.Builder alertDlg = new AlertDialog.Builder(getContext());
                    alertDlg.setMessage(getContext().getString(R.string.episode_thumbnail_delete_detail));
                    alertDlg.setPositiveButton(
                            R.string.no,
                            null);
                    alertDlg.setNegativeButton(
                            R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    listener.onCameraImageDelete();
                                }
                            });
                    alertDlg.show();
                }
            }
        });
    }
    public void deleteImage(int data_type){
    }


    /**
     * Clears pictures and file_path on the passed item, deletes the stored camera file and
     * redraws, then returns the same item. cameraData is not touched. So in MODE_SEND, a non-null
     * cameraData still picks the square.jpeg branch.
     */
    public Hitomebo deleteImageButton(Hitomebo hitomebo, int send_mode) {
        hitomebo.pictures = null;
        hitomebo.file_path = null;
        def.deleteCameraFile(getContext());
        refresh(hitomebo, send_mode);
        return hitomebo;
    }

    public void addListener(EpisodeImageLayoutListener listener) {
        this.listener = listener;
    }

    public void deleteListener() {
        this.listener = null;
    }

    public interface EpisodeImageLayoutListener extends EventListener {
        void onCameraClick();

        void onCameraImageDelete();
    }
}
