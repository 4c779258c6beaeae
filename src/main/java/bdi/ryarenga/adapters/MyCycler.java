/*
 * Feeds a RecyclerView from one mixed list. MediaRyarenga entries become post rows,
 * NativeExpressAdView entries are placed in an ad container row, and Boolean entries get an empty
 * ad container. getItemViewType maps each entry to a type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it. For a post, binding links its #tags and @names,
 * starts Volley image loads and a background video-frame task, and decides which media views to
 * show. Rows are recycled, so each bind resets the row's images and tags the row with its item,
 * and every async callback checks that tag before touching views. Taps on a post, its text or its
 * avatar start DetailActivity or ProfilActivity for a result, from whichever known activity the
 * adapter's context is.
 */
package bdi.ryarenga.adapters;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bdi.ryarenga.DetailActivity;
import bdi.ryarenga.DetailNotiActivity;
import bdi.ryarenga.HashTagActivity;
import bdi.ryarenga.HomeActivity;
import bdi.ryarenga.ProfilActivity;
import bdi.ryarenga.R;
import bdi.ryarenga.model.MediaRyarenga;
import bdi.ryarenga.volley.VolleySingleton;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.ads.NativeExpressAdView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * One adapter serves three kinds of entries in the same list, and the view type is worked out
 * again from each entry's class, so the list alone decides each row's layout.
 */
public class MyCycler extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate views and load drawables and strings, and as the activity that starts the
     * detail and profile screens; which activity it is also changes text size and request codes.
     */
    private Context context;
    /**
     * Holds MediaRyarenga posts, NativeExpressAdView ads and Boolean entries side by side; the
     * constructor replaces this initial empty list with its argument.
     */
    private ArrayList<Object> list = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * The shared Volley loader from VolleySingleton, used for avatars, photos and link-preview
     * images.
     */
    private ImageLoader imageLoader;
    /**
     * Only 0 gets the post layout; both 1 and the -1 returned for any other entry fall to the
     * default branches, which use the ad container.
     */
    private static final int RYARENGA_VIEW_TYPE = 0;
    private static final int ADS_VIEW_TYPE = 1;
    private VolleySingleton volleySingleton;

    /**
     * Stores the caller's list reference rather than a copy, so getItemCount and binding read
     * whatever that list holds at the time of the call.
     */
    public MyCycler(Context context, ArrayList<Object> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        // Fetches the loader once, so every row's requests use the one loader the singleton hands
        // out.
        volleySingleton=VolleySingleton.getInstance();
        imageLoader = volleySingleton.getImageLoader();

    }

    /**
     * Inflates custom_row for type 0. Every other type, including -1 for Boolean entries, gets the
     * ad container layout wrapped in an AdsViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        RecyclerView.ViewHolder holder;
        switch (viewType){
            case RYARENGA_VIEW_TYPE:
                view = inflater.inflate(R.layout.custom_row, parent, false);
                holder = new MyViewHolder(view);
                return holder;
            default:
                View nativeExpressLayoutView = inflater.inflate(R.layout.native_express_ad_container, parent, false);
                holder=new AdsViewHolder(nativeExpressLayoutView);
                return holder;
        }

    }

    /**
     * Dispatches on the entry's type at this position, not on the holder class. Posts are filled
     * field by field, ads are moved into the container, and Boolean entries leave the container as
     * it was inflated.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType){
            case RYARENGA_VIEW_TYPE:
                final MyViewHolder myViewHolder=(MyViewHolder)viewHolder;
                // The cast holds because type 0 is returned only for MediaRyarenga entries.
                final MediaRyarenga media=(MediaRyarenga)list.get(position);
                String infos=media.getInfo();
                // Each result entry is read below as a start and end offset into infos, one pair
                // per match that Utils.getSpans finds for the given character.
                ArrayList<int[]>spans_tag=Utils.getSpans(infos,'#');
                ArrayList<int[]>spans_at=Utils.getSpans(infos,'@');
                SpannableString content=new SpannableString(infos);
                Intent intent;
                int[] range_tag,range_at;
                int start,end;
                // Each span gets its own new Intent, so links in the same text never share one. A
                // # span opens HashTagActivity and an @ span opens ProfilActivity, and CalloutLink
                // receives tag or pseudo as the kind.
                for (int i=0;i<spans_tag.size();i++) {
                    range_tag=spans_tag.get(i);
                    start=range_tag[0];
                    end=range_tag[1];
                    intent = new Intent(context, HashTagActivity.class);
                    content.setSpan(new CalloutLink(context, intent,"tag"), start, end, 0);

                }
                 for (int i=0;i<spans_at.size();i++) {
                    range_at=spans_at.get(i);
                    start=range_at[0];
                    end=range_at[1];
                    intent = new Intent(context, ProfilActivity.class);
                    content.setSpan(new CalloutLink(context, intent, "pseudo"), start,end, 0);

                }
                myViewHolder.info.setText(content);
                myViewHolder.date.setText(media.getDate());
                // Formats the name through the at string resource, which takes the username as its
                // argument.
                myViewHolder.username.setText(context.getString(R.string.at,media.getUser().getUsername()));

                // Clears images left by the previous item in a recycled row before the async loads
                // below can fill them. The tag names the item the row now shows, so a load that
                // ends after the row is bound to another item leaves it alone.
                myViewHolder.itemView.setTag(media);
                myViewHolder.imageView.setImageBitmap(null);
                myViewHolder.imageView2.setImageBitmap(null);
                myViewHolder.imageprofil.setImageBitmap(null);
                myViewHolder.image_meta.setImageBitmap(null);
                myViewHolder.thumbnail.setImageBitmap(null);
                // The counts are written on every bind, so a recycled row never keeps the previous
                // post's numbers.
                myViewHolder.num_like.setText(media.getNum_like());
                myViewHolder.num_comment.setText(media.getNum_comment());
                myViewHolder.num_views.setText(media.getNum_view());

                // A profile photo whose name contains default is not fetched; the bundled
                // ic_default icon is shown instead. Any other name is loaded from the profil
                // folder under HOST_MEDIA.
                if(!media.getUser().getProfil_photo().contains("default")) {
                    imageLoader.get(Utils.HOST_MEDIA + "profil/" + media.getUser().getProfil_photo(), new ImageLoader.ImageListener() {
                        // Volley's ImageLoader calls this at once with isImmediate true, holding
                        // either a cached bitmap or null, and calls it again when a network load
                        // ends. A null bitmap leaves the avatar blank until that second call.
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (myViewHolder.itemView.getTag() != media) return;
                            myViewHolder.imageprofil.setImageDrawable(null);
                            myViewHolder.imageprofil.setImageBitmap(response.getBitmap());
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed avatar load falls back to the same default icon used for
                            // default names.
                            if (myViewHolder.itemView.getTag() != media) return;
                            myViewHolder.imageprofil.setImageResource(R.drawable.ic_default);
                        }
                    });
                }else{
                    myViewHolder.imageprofil.setImageDrawable(null);
                    myViewHolder.imageprofil.setImageResource(R.drawable.ic_default);
                }

                // The listener is set again on every bind, replacing the one from the row's
                // previous item, so it always sends the username of the post now shown.
                myViewHolder.imageprofil.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ProfilActivity.class);
                        intent.putExtra("pseudo", media.getUser().getUsername());
                        // getAdapterPosition is read at tap time, so it reflects inserts or
                        // removals made since the row was bound.
                        intent.putExtra("POSITION",myViewHolder.getAdapterPosition());
                        Bundle b = ActivityOptions.makeCustomAnimation(context, R.anim.in_left, R.anim.out_left).toBundle();
                        // Only these three activities start the profile screen, each with request
                        // code 100; from any other context the tap does nothing.
                        if(context instanceof HomeActivity) {
                            ((HomeActivity) context).startActivityForResult(intent,100,b);
                        }else if(context instanceof DetailActivity){
                            ((DetailActivity) context).startActivityForResult(intent,100,b);
                        }else if(context instanceof HashTagActivity){
                            ((HashTagActivity) context).startActivityForResult(intent,100,b);
                        }
                    }
                });
                // photo2 is fetched from the photos folder when present. With no photo2, the video
                // frame and thumbnail are hidden too, and the audio and video blocks further down
                // show them again when needed.
                if (media.getPhoto2() != null && !media.getPhoto2().isEmpty()) {
                    myViewHolder.imageView2.setVisibility(View.VISIBLE);
                    imageLoader.get(Utils.HOST_MEDIA + "photos/" + media.getPhoto2(), new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (myViewHolder.itemView.getTag() != media) return;
                            myViewHolder.imageView2.setImageBitmap(response.getBitmap());
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (myViewHolder.itemView.getTag() != media) return;
                            // A failed load removes the second image slot from the layout.
                            myViewHolder.imageView2.setImageBitmap(null);
                            myViewHolder.imageView2.setVisibility(View.GONE);
                        }
                    });
                } else {
                    myViewHolder.imageView2.setVisibility(View.GONE);
                    myViewHolder.videoView.setVisibility(View.GONE);
                    myViewHolder.thumbnail.setVisibility(View.GONE);
                    myViewHolder.imageView2.setImageBitmap(null);
                    myViewHolder.thumbnail.setImageBitmap(null);
                }
                // Follows the same pattern for the main photo. A missing or empty photo also
                // clears and hides the thumbnail and video frame, which later blocks may show
                // again.
                if (media.getPhoto() != null && !media.getPhoto().isEmpty()) {
                    myViewHolder.imageView.setVisibility(View.VISIBLE);
                    imageLoader.get(Utils.HOST_MEDIA + "photos/" + media.getPhoto(), new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (myViewHolder.itemView.getTag() != media) return;
                            myViewHolder.imageView.setImageBitmap(response.getBitmap());
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (myViewHolder.itemView.getTag() != media) return;
                            myViewHolder.imageView.setVisibility(View.GONE);
                            myViewHolder.imageView.setImageDrawable(null);
                        }
                    });
                } else {
                    myViewHolder.imageView.setImageDrawable(null);
                    myViewHolder.thumbnail.setImageDrawable(null);
                    myViewHolder.imageView.setVisibility(View.GONE);
                    myViewHolder.videoView.setVisibility(View.GONE);
                    myViewHolder.thumbnail.setVisibility(View.GONE);
                }

                // Audio takes priority over video: when both are set, only the play-audio icon
                // shows. This block also hides both photo views, so photo loads started above can
                // still finish, but their bitmaps land in hidden views.
                if (media.getAudio() != null && !media.getAudio().isEmpty()) {
                    myViewHolder.thumbnail.setVisibility(View.VISIBLE);
                    myViewHolder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    myViewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.playaudio));
                    myViewHolder.videoView.setVisibility(View.GONE);
                    myViewHolder.imageView2.setVisibility(View.GONE);
                    myViewHolder.imageView.setVisibility(View.GONE);
                }else if (media.getVideo() != null && !media.getVideo().isEmpty()) {
                    // For a video, the play icon shows at once in thumbnail, and a frame taken
                    // from the video is put into videoView later.
                    myViewHolder.thumbnail.setVisibility(View.VISIBLE);
                    myViewHolder.imageView2.setVisibility(View.GONE);
                    myViewHolder.imageView.setVisibility(View.GONE);
                    myViewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.playvideo));
                    // Pulls the frame off the main thread. bitmapVideo is written in
                    // doInBackground and read in onPostExecute, which AsyncTask runs on the main
                    // thread after the background step ends.
                    new AsyncTask<String,String,String>(){

                        Bitmap bitmapVideo;
                        @Override
                        protected String doInBackground(String... strings) {
                            try {
                                // strings[0] is the full video URL passed to execute. Any
                                // Throwable is printed and leaves bitmapVideo null, so no frame is
                                // shown.
                                bitmapVideo=Utils.getThumbnailFromUrl(strings[0]);

                            }catch (Throwable throwable){
                                throwable.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            // Shows the frame only if one was made and the row still shows this
                            // media; otherwise videoView keeps the state it had.
                            if(bitmapVideo!=null && myViewHolder.itemView.getTag() == media) {
                                myViewHolder.videoView.setVisibility(View.VISIBLE);
                                myViewHolder.videoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                myViewHolder.videoView.setImageBitmap(bitmapVideo);
                            }
                        }
                    }.execute(Utils.HOST_MEDIA+"videos/"+media.getVideo());
                }else{
                    // Neither audio nor video is set, so the row shows no thumbnail and no frame.
                    myViewHolder.thumbnail.setImageDrawable(null);
                    myViewHolder.videoView.setVisibility(View.GONE);
                    myViewHolder.thumbnail.setVisibility(View.GONE);
                }

                // The link-preview title and description each show only when non-empty.
                if(media.getTitre_meta()!=null && !media.getTitre_meta().isEmpty()){
                    myViewHolder.titre_meta.setVisibility(View.VISIBLE);
                    myViewHolder.titre_meta.setText(media.getTitre_meta());
                }else{
                    myViewHolder.titre_meta.setVisibility(View.GONE);
                }
                if(media.getDesc_meta()!=null && !media.getDesc_meta().isEmpty()){
                    myViewHolder.desc_meta.setVisibility(View.VISIBLE);
                    myViewHolder.desc_meta.setText(media.getDesc_meta());
                }else{
                    myViewHolder.desc_meta.setVisibility(View.GONE);
                }
                // Unlike the other images, photo_meta is used as a complete URL, with no
                // HOST_MEDIA prefix.
                if(media.getPhoto_meta()!=null && !media.getPhoto_meta().isEmpty()){
                    myViewHolder.image_meta.setVisibility(View.VISIBLE);
                    imageLoader.get(media.getPhoto_meta(), new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (myViewHolder.itemView.getTag() != media) return;
                            myViewHolder.image_meta.setImageBitmap(response.getBitmap());
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (myViewHolder.itemView.getTag() != media) return;
                            myViewHolder.image_meta.setImageDrawable(null);
                            myViewHolder.image_meta.setVisibility(View.GONE);
                        }
                    });
                }else{
                    myViewHolder.image_meta.setImageDrawable(null);
                    myViewHolder.image_meta.setVisibility(View.GONE);
                }

                // A video link preview reuses the thumbnail slot with the play-video icon. Without
                // video_meta, the thumbnail is cleared only if audio and video are both null; an
                // empty string counts as set in this check, and the earlier blocks have already
                // decided the thumbnail in that case.
                if(media.getVideo_meta()!=null && !media.getVideo_meta().isEmpty()){
                    myViewHolder.thumbnail.setVisibility(View.VISIBLE);
                    myViewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.playvideo));
                }else{
                    if(media.getAudio()==null && media.getVideo()==null) {
                        myViewHolder.thumbnail.setImageDrawable(null);
                        myViewHolder.thumbnail.setVisibility(View.GONE);
                    }
                }
                // Runs after the video_meta block, so when both meta fields are set the audio icon
                // wins, and when only video_meta is set its icon stays. It is skipped whenever audio
                // is non-null, even if empty.
                if(media.getAudio_meta()!=null && !media.getAudio_meta().isEmpty() && media.getAudio()==null){
                    myViewHolder.thumbnail.setVisibility(View.VISIBLE);
                    myViewHolder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    myViewHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.playaudio));
                }else{
                    // Clears the thumbnail only when nothing else could have put an icon there.
                    // For example, with audio, video and video_meta null and audio_meta empty, the
                    // thumbnail ends up hidden.
                    if(media.getAudio()==null && media.getVideo()==null && media.getVideo_meta()==null) {
                        myViewHolder.thumbnail.setImageDrawable(null);
                        myViewHolder.thumbnail.setVisibility(View.GONE);
                    }
                }
                // The preview container hides only when all three fields are null. With empty
                // strings it stays visible, even though its children were hidden above.
                if(media.getTitre_meta()==null && media.getDesc_meta()==null && media.getPhoto_meta()==null){
                    myViewHolder.view_meta.setVisibility(View.GONE);
                }else{
                    myViewHolder.view_meta.setVisibility(View.VISIBLE);
                }
                break;
            default:
                // Boolean entries mark slots with no ad object, so the container inflated for them
                // is left empty.
                if(list.get(position) instanceof Boolean)
                    break;
                AdsViewHolder adsViewHolder=(AdsViewHolder)viewHolder;
                NativeExpressAdView adView=(NativeExpressAdView) list.get(position);
                ViewGroup adCardView=(ViewGroup)adsViewHolder.itemView;
                // The container is emptied first, so a recycled row never holds two ads.
                if(adCardView.getChildCount()>0){
                    adCardView.removeAllViews();
                }
                // A View can have only one parent, and addView throws otherwise, so the ad is
                // first detached from whichever row held it before, for example when it scrolls
                // back into a different holder.
                if(adView.getParent()!=null){
                    ((ViewGroup)adView.getParent()).removeView(adView);
                }
                adCardView.addView(adView);
                break;
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return (null == list ? 0 : list.size());
    }

    /**
     * Returns the view type of the item at position for the purposes of view recycling.
     *
     * <p>If the item is a ryarenga return a 0 vs 1 for an Ad, -1 otherwise.
     */
    @Override
    public int getItemViewType(int position) {
        // Routes by runtime class. An entry of any other class, such as Boolean, gets -1, and
        // onCreateViewHolder treats that like an ad.
        return list.get(position) instanceof MediaRyarenga
                ? RYARENGA_VIEW_TYPE
                : (list.get(position) instanceof NativeExpressAdView ? ADS_VIEW_TYPE : -1);
    }

    /**
     * Finds each post view once, when the row is created, and wires the taps that open
     * DetailActivity; binding then only sets the content.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView username,date,info,titre_meta,desc_meta;
        ImageView imageView,imageView2,image_meta,thumbnail,videoView;
        ImageView audioview;
        CircleImageView imageprofil;
        TextView num_comment, num_like,num_views;

        View view_meta;

        private MyViewHolder(View itemView) {
            super(itemView);
                username = itemView.findViewById(R.id.username);
                date = itemView.findViewById(R.id.date);
                titre_meta = itemView.findViewById(R.id.title_meta);
                desc_meta = itemView.findViewById(R.id.desc_meta);
                info = itemView.findViewById(R.id.info);
                // Lets a tap on a #tag or @name reach its CalloutLink.
                info.setMovementMethod(LinkMovementMethod.getInstance());
                imageView = itemView.findViewById(R.id.image1);
                imageView2 = itemView.findViewById(R.id.image2);
                thumbnail = itemView.findViewById(R.id.thumbnail);
                image_meta = itemView.findViewById(R.id.image_meta);
                view_meta = itemView.findViewById(R.id.view_meta);
                videoView = itemView.findViewById(R.id.videoView);
                imageprofil=itemView.findViewById(R.id.imageprofil);
                num_comment=itemView.findViewById(R.id.comment_num);
                num_like=itemView.findViewById(R.id.like_num);
                num_views=itemView.findViewById(R.id.view_num);
                // Detail screens use a smaller 14sp text for the body and the username.
                if(context instanceof DetailActivity || context instanceof  DetailNotiActivity){
                    info.setTextSize(14);
                    username.setTextSize(14);
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayIntent();
                    }
                });
                // Once info has a movement method it handles its own taps, so it needs this
                // listener too, letting a tap on plain text open the detail like a tap elsewhere
                // in the row.
                info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayIntent();
                    }
                });

        }

        /**
         * Copies every field of the post at this row's position into extras, so DetailActivity
         * gets it all without the list. The cast assumes this holder serves only MediaRyarenga
         * rows, which onCreateViewHolder ensures.
         */
        private void displayIntent() {
            Intent i = new Intent(context, DetailActivity.class);

            // POSITION is the layout position, the index the row was last drawn at, and every
            // lookup below uses the same index.
            i.putExtra("POSITION", this.getLayoutPosition());
            i.putExtra("info", ((MediaRyarenga)list.get(getLayoutPosition())).getInfo());
            i.putExtra("date", ((MediaRyarenga)list.get(getLayoutPosition())).getDate());
            i.putExtra("pseudo", ((MediaRyarenga)list.get(getLayoutPosition())).getUser().getUsername());
            i.putExtra("profil_photo", ((MediaRyarenga)list.get(getLayoutPosition())).getUser().getProfil_photo());
            i.putExtra("url_ryarengas", ((MediaRyarenga)list.get(getLayoutPosition())).getUrl_ryarenga());
            i.putExtra("url_delete", ((MediaRyarenga)list.get(getLayoutPosition())).getUrl_delete());
            i.putExtra("url_responses", ((MediaRyarenga)list.get(getLayoutPosition())).getUrl_responses());
            i.putExtra("url_comments", ((MediaRyarenga)list.get(getLayoutPosition())).getUrl_comment());
            i.putExtra("photo", ((MediaRyarenga)list.get(getLayoutPosition())).getPhoto());
            i.putExtra("photo2", ((MediaRyarenga)list.get(getLayoutPosition())).getPhoto2());
            i.putExtra("video", ((MediaRyarenga)list.get(getLayoutPosition())).getVideo());
            i.putExtra("audio", ((MediaRyarenga)list.get(getLayoutPosition())).getAudio());
            i.putExtra("video_meta", ((MediaRyarenga)list.get(getLayoutPosition())).getVideo_meta());
            i.putExtra("audio_meta", ((MediaRyarenga)list.get(getLayoutPosition())).getAudio_meta());
            i.putExtra("photo_meta", ((MediaRyarenga)list.get(getLayoutPosition())).getPhoto_meta());
            i.putExtra("titre_meta", ((MediaRyarenga)list.get(getLayoutPosition())).getTitre_meta());
            i.putExtra("desc_meta", ((MediaRyarenga)list.get(getLayoutPosition())).getDesc_meta());
            i.putExtra("url_meta", ((MediaRyarenga)list.get(getLayoutPosition())).getUrl_meta());
            i.putExtra("num_comment", ((MediaRyarenga)list.get(getLayoutPosition())).getNum_comment());
            i.putExtra("num_like", ((MediaRyarenga)list.get(getLayoutPosition())).getNum_like());
            i.putExtra("num_view", ((MediaRyarenga)list.get(getLayoutPosition())).getNum_view());
            i.putExtra("is_pub", ((MediaRyarenga)list.get(getLayoutPosition())).is_pub());
            // Uses the same slide-in animation as the avatar tap.
            Bundle b = ActivityOptions.makeCustomAnimation(context, R.anim.in_left, R.anim.out_left).toBundle();
            // Home and detail screens pass their own Utils request codes, while profile,
            // notification-detail and hashtag screens pass 100; any other context starts nothing.
            if(context instanceof HomeActivity) {
                ((HomeActivity) context).startActivityForResult(i,Utils.CODE_HOMEACTIVITY_TO_DETAIL,b);
            }else if(context instanceof DetailActivity) {
                ((DetailActivity) context).startActivityForResult(i,Utils.CODE_DETAILACTIVITY_TO_DETAIL,b);
            }else if(context instanceof ProfilActivity){
                ((ProfilActivity) context).startActivityForResult(i,100,b);
            }else if(context instanceof DetailNotiActivity){
                ((DetailNotiActivity) context).startActivityForResult(i,100,b);
            }else if(context instanceof HashTagActivity){
                ((HashTagActivity) context).startActivityForResult(i,100,b);
            }
        }
    }

    /**
     * Has no fields, because binding uses itemView directly as the ViewGroup that receives the ad.
     */
    private class AdsViewHolder extends RecyclerView.ViewHolder{

        AdsViewHolder(View view) {
            super(view);

        }
    }

    /**
     * Turns web addresses in the view into links, then swaps each URLSpan for a URLSpanNoUnderline
     * over the same range. Offsets are read from s, so s must be the Spannable whose spans
     * textView.getUrls returns; the view is then given s.
     */
    private void stripUnderlines(TextView textView, Spannable s) {
        Linkify.addLinks(textView, Linkify.WEB_URLS);
        URLSpan[] spans = textView.getUrls();

        for(URLSpan span: spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

}
