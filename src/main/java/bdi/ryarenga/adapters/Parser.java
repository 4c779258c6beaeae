/*
 * Turns JSON objects from the API into User and MediaRyarenga models. parseRyarengas walks an
 * array and hands each element to parseRyarenga. That method reads the post's fields, its _links
 * hrefs and its creation time, and passes the nested auteur object to parseUser. Optional keys are
 * checked with has() and keep their defaults when absent. Keys read without that check make the
 * whole parse throw JSONException. Utils.JOUR decides whether the time label is relative or
 * absolute.
 */
package bdi.ryarenga.adapters;

import android.text.format.DateUtils;

import bdi.ryarenga.model.MediaRyarenga;
import bdi.ryarenga.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

    /**
     * Builds a User from one user object, which may be nested as a post's auteur. username and
     * every _links entry read below are required, so a missing one throws JSONException. All other
     * fields fall back to empty strings, zero or false.
     */
    public static User parseUser(JSONObject response) throws JSONException{

        String img;
        String username;String name;String surname;
        String desc = "";
        String email = "";
        String emploi = "";
        String url_follow;String url_unfollow;String url_acceptfollower;String url_followings;String url_followers;
        int num_follower;int num_follower_accept;
        int points = 0;
        boolean istextable = false;boolean isvisible = false;boolean isvotable = false;boolean isbloque = false;boolean issurbloque = false;

        // A user without a photo gets the literal "default" instead of an empty string or null.
        if (response.has("photo")) {
            img = response.getString("photo");
        }else
            img= "default";

        username = response.getString("username");

        if (response.has("description"))
            desc = response.getString("description");

        if (response.has("last_name"))
            surname = response.getString("last_name");
        else
            surname = "";

        if (response.has("first_name"))
            name = response.getString("first_name");
        else
            name = "";

        if (response.has("email"))
            email = response.getString("email");

        if (response.has("emploi"))
            emploi = response.getString("emploi");

        // Each flag becomes true only when its key is present and true, so an absent key and a
        // false value give the same result.
        if(response.has("is_visible"))
            if(response.getBoolean("is_visible"))
                isvisible = true;

        if(response.has("votable"))
            if(response.getBoolean("votable"))
                isvotable = true;

        if(response.has("textable"))
            if(response.getBoolean("textable"))
                istextable = true;

        if(response.has("bloque"))
            if(response.getBoolean("bloque"))
                isbloque = true;

        if(response.has("surbloque"))
            if(response.getBoolean("surbloque"))
                issurbloque = true;

        if (response.has("pts")) {
            points = response.getInt("pts");
        }

        // _links is looked up again for each entry, and each entry must exist with an href, or the
        // whole user fails to parse.
        url_follow = response.getJSONObject("_links").getJSONObject("url_follow").getString("href");

        url_acceptfollower = response.getJSONObject("_links").getJSONObject("url_acceptfollower").getString("href");

        url_unfollow = response.getJSONObject("_links").getJSONObject("url_unfollow").getString("href");


        url_followers = response.getJSONObject("_links").getJSONObject("url_followers").getString("href");

        url_followings = response.getJSONObject("_links").getJSONObject("url_followings").getString("href");

        // Both follower counts come from an href field but are read with getInt, so that href must
        // hold a number.
        num_follower = response.getJSONObject("_links").getJSONObject("num_follower").getInt("href");

        num_follower_accept = response.getJSONObject("_links").getJSONObject("num_follower_accepted").getInt("href");

        // Arguments are positional, with surname before name, so they must follow the User
        // constructor's parameter order exactly.
        return new User(surname,name,username,img,desc,points,email,url_follow,url_acceptfollower,
                url_unfollow,num_follower,num_follower_accept,istextable,isvisible,emploi,url_followers,url_followings);
    }

    /**
     * Builds one post. It throws JSONException when created_at or _links is missing, or when a
     * present auteur fails parseUser. It throws ParseException when created_at does not match the
     * date pattern.
     */
    public static MediaRyarenga parseRyarenga(JSONObject jsonObject) throws JSONException,ParseException {

        SimpleDateFormat format;
        String timeago;
        Date date;
        String info ="";
        String url_ryarenga= null;
        String url_response= null;
        String url_delete= null;
        String url_comment= null;
        String num_comment= null;
        String photo1 = null;
        String photo2 = null;
        String audio = null;
        String video = null;
        String url_meta = null;
        String titre_meta = null;
        String audio_meta = null;
        String video_meta = null;
        String desc_meta = null;
        String photo_meta = null;
        String created_at;
        User auteur = null;
        String num_view="0";
        String num_like="0";
        boolean ispub=false;


        // The Z letter expects a numeric offset such as +0200 after the seconds, and text that
        // does not fit fails in parse below.
        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        created_at = jsonObject.getString("created_at");
        date = format.parse(created_at);

        // _links is required here, while every entry inside it is optional.
        JSONObject links = jsonObject.getJSONObject("_links");

        if (jsonObject.has("info"))
            info = jsonObject.getString("info");

        if (jsonObject.has("photo1"))
            photo1 = jsonObject.getString("photo1");

        if (jsonObject.has("photo2"))
            photo2 = jsonObject.getString("photo2");

        if (jsonObject.has("audio"))
            audio = jsonObject.getString("audio");

        if (jsonObject.has("video"))
            video = jsonObject.getString("video");

        if (jsonObject.has("url_meta"))
            url_meta = jsonObject.getString("url_meta");

        if (jsonObject.has("titre_meta"))
            titre_meta = jsonObject.getString("titre_meta");

        if (jsonObject.has("audio_meta"))
            audio_meta = jsonObject.getString("audio_meta");

        if (jsonObject.has("video_meta"))
            video_meta = jsonObject.getString("video_meta");

        if (jsonObject.has("desc_meta"))
            desc_meta = jsonObject.getString("desc_meta");

        if (jsonObject.has("photo_meta"))
            photo_meta = jsonObject.getString("photo_meta");

        // Links that are absent stay null and are passed to MediaRyarenga as null.
        if(links.has("url_ryarenga"))
            url_ryarenga = links.getJSONObject("url_ryarenga").getString("href");

        if(links.has("url_delete"))
            url_delete = links.getJSONObject("url_delete").getString("href");

        if(links.has("url_response"))
            url_response = links.getJSONObject("url_response").getString("href");

        if(links.has("url_comment"))
            url_comment = links.getJSONObject("url_comment").getString("href");

        // The comment count is taken as a string from the num_children link's href.
        if(links.has("num_children"))
            num_comment = links.getJSONObject("num_children").getString("href");

        // Views and likes default to the string "0", not null, when the key is missing.
        if(jsonObject.has("views"))
            num_view = jsonObject.getString("views");

        if(jsonObject.has("likes"))
            num_like=jsonObject.getString("likes");

        if (jsonObject.has("is_pub"))
            if (jsonObject.getBoolean("is_pub"))
                ispub = true;

        long epoch = date.getTime();

        long milliseconds=System.currentTimeMillis();

        // Gives a relative phrase counted from now, with one-second resolution, in the device
        // locale.
        timeago = DateUtils.getRelativeTimeSpanString(epoch, milliseconds, DateUtils.SECOND_IN_MILLIS).toString();

        if (jsonObject.has("auteur")) {
            auteur = parseUser(jsonObject.getJSONObject("auteur"));
        }

        // Posts older than JOUR (86,400,000 ms) swap the relative phrase for an absolute label.
        // For example, a post 25 hours old differs by 90,000,000 ms, which is larger, so it is
        // shown as "dd MMM yyyy HH:mm". Exactly 24 hours, or a timestamp in the future, keeps the
        // relative text.
        if ((milliseconds - epoch) > (Utils.JOUR)){

            SimpleDateFormat format2 = new SimpleDateFormat("dd MMM yyyy HH:mm");
            timeago=format2.format(date);

        }

        // Arguments are positional, so their order must match the MediaRyarenga constructor.
        return new MediaRyarenga(timeago,info, url_ryarenga, url_response, url_delete, photo1, photo2,
                audio, video, photo_meta, audio_meta, video_meta, titre_meta, desc_meta, url_meta,
                url_comment, auteur, num_comment, num_like,num_view,false,null, ispub);

    }

    /**
     * Parses a list of posts. A malformed post is skipped, and the rest are still added.
     */
    public static ArrayList<Object> parseRyarengas(JSONArray response) {
        // Elements keep the array's order, minus any that failed. An empty array gives an empty
        // list.
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            try {
                list.add(parseRyarenga(response.getJSONObject(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

}
