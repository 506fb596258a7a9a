/*
 * Supplies the pages of the home banner pager. The first card, when its type is 5, becomes a video
 * page: a TextureView whose surface feeds a looping MediaPlayer. Every other page is an image
 * loaded from the card's thumbnail. The adapter itself listens for the texture's surface and for
 * player errors. It builds the player in the constructor and rebuilds it when a surface appears
 * with no player. When the surface goes away it pauses the player, and on an error it releases it.
 * Clicks pass through a debounced listener that reads the card from the view tag.
 */
package cn.beldevan.nilai.adapter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.beldevan.nilai.R;
import cn.beldevan.nilai.data.HomeBean;
import cn.beldevan.nilai.fragment.HomeFragment;
import cn.beldevan.nilai.listener.NoDoubleClickListener;
import cn.beldevan.nilai.views.autoscrollviewpager.AutoScrollViewPager;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenteno.core.log.Logger;

import java.util.List;

public class HomeBannerAdapter extends PagerAdapter
        implements MediaPlayer.OnErrorListener, TextureView.SurfaceTextureListener {

    private static final String TAG = "HomeBannerAdapter";
    private List<HomeBean.Data.AdCardList> adCards;
    private HomeFragment.HomeFragmentBannerOnClickListener listener;
    /**
     * Makes sure auto-scroll starts only on the first video-page instantiation.
     */
    private boolean autoScrolled;
    /**
     * Becomes false once one TextureView is made; later video pages show a static image.
     */
    private boolean useTexture = true;
    private Context context;
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            // The card comes from the tag set in instantiateItem.
            HomeBean.Data.AdCardList adCard = (HomeBean.Data.AdCardList) view.getTag();
            if (adCard != null) {
                listener.onBannerClick(adCard);
            }

        }
    };
    private MediaPlayer mediaPlayer;
    /**
     * Set when player setup throws; after that the video page always uses the static image.
     */
    private boolean videoFailed;
    /**
     * Wraps the texture's SurfaceTexture and is released when the texture is destroyed.
     */
    private Surface videoSurface;

    public HomeBannerAdapter(Context context, List<HomeBean.Data.AdCardList> adCards,
                             HomeFragment.HomeFragmentBannerOnClickListener listener) {
        this.context = context;
        this.adCards = adCards;
        this.listener = listener;
        // The player is ready before any page exists, so the surface callback can start playback
        // at once.
        initMediaPlayer();
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return adCards == null ? 0 : adCards.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Logger.debug(TAG, "destroyItem pos = " + position);
        container.removeView((View) object);

    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Logger.debug(TAG, "instantiateItem pos = " + position);
        View view;
        HomeBean.Data.AdCardList adCard = adCards.get(position);
        // Only position 0 can be a video page; a type 5 card at any other position shows as an
        // image.
        if ((position == 0) && (adCard.type == 5)) {
            if (!autoScrolled) {
                ((AutoScrollViewPager) container).startAutoScroll(10000);
                autoScrolled = true;
            }
            // Inflated with no parent; the page is attached by container.addView below.
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_home_banner_video, null);
            if (useTexture && !videoFailed) {
                TextureView textureView = new TextureView(context);
                textureView.setSurfaceTextureListener(this);
                ((RelativeLayout) view).addView(textureView, 0, new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
                // E.g. when page 0 is destroyed and made again after swiping away and back, it
                // gets the screenshot image instead.
                useTexture = false;
            } else {
                ImageView imageView = new ImageView(context);
                imageView.setBackgroundResource(R.drawable.home_screen_shot);
                ((RelativeLayout) view).addView(imageView, 0, new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            }
        } else {
            view = new SimpleDraweeView(context);
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                    .setPlaceholderImage(R.drawable.shape_placeholder_image_big)
                    .setPlaceholderImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).build();
            ((SimpleDraweeView)view).setHierarchy(hierarchy);
            ((SimpleDraweeView) view).setImageURI(adCards.get(position).thumbnail);
        }
        // Lets the shared click listener find this page's card.
        view.setTag(adCard);
        view.setOnClickListener(clickListener);
        container.addView(view);
        Logger.debug(TAG, "instantiateItem  return " + " pos = " + position);
        return view;
    }



    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.debug("videoView", "onSurfaceTextureAvailable");
        Surface s = new Surface(surface);
        videoSurface = s;
        // The player may have been released after an error or a failed pause; it is rebuilt here.
        if (mediaPlayer == null) {
            initMediaPlayer();
        }
        // Still null when setup failed, in which case nothing plays.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(s);
            mediaPlayer.start();
        }
    }

    private void initMediaPlayer() {
        try {
            // MediaPlayer.create returns a prepared player or null on failure.
            mediaPlayer = MediaPlayer.create(context, R.raw.index_video);
            if (mediaPlayer == null) { // create() failed, load the resource by URI instead
                mediaPlayer = new MediaPlayer();
                // The fallback loads by an android.resource URI and prepares synchronously.
                String path = "android.resource://" + context.getPackageName() + "/2131230720";
                mediaPlayer.setDataSource(context, Uri.parse(path));
                mediaPlayer.prepare();
            }
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setLooping(true);
        } catch (Exception e) {
            // Frees any partly built player and marks video as failed.
            releaseMediaPlayer();
            videoFailed = true;
            Logger.debug(TAG, "initMediaPlayer Error");
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surface.release();
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        if (mediaPlayer != null) {
            try {
                // Pausing keeps the player for the next surface; if pausing fails, the player is
                // released and rebuilt on the next surface.
                mediaPlayer.pause();
            } catch (Exception e) {
                releaseMediaPlayer();
            }
        }
        return true;
    }

    /**
     * Nulls the field so later callbacks see no player and build a new one.
     */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Releases both the failing player and the held one; the next available surface builds a
        // fresh player.
        mp.release();
        releaseMediaPlayer();
        return false;
    }
}
