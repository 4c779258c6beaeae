/*
 * Holds one post as a Parcelable record that Android can pass between components: text fields,
 * media and _meta fields, counters kept as strings, the author as a User, and an optional parent
 * post of the same type. writeToParcel and the Parcel constructor must handle the fields in
 * exactly the same order, because a Parcel stores values by position and not by name. The parent
 * is written recursively, so a whole chain of parents travels with the post. Only the six _meta
 * fields can change after construction, through their setters.
 */
package bdi.ryarenga.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaRyarenga implements Parcelable {
    private String date;
    private String info;
    private String url_ryarenga;
    private String url_responses;
    private String url_delete;
    private String photo;
    private String photo2;
    private String audio;
    private String video;
    private String photo_meta;
    private String audio_meta;
    private String video_meta;
    private String titre_meta;
    private String desc_meta;
    private String url_meta;
    private String url_comment;
    /**
     * The three counters are kept as strings exactly as given, so callers must parse them before
     * doing arithmetic; nothing here checks that they are numeric.
     */
    private String num_comment;
    private String num_like;
    private String num_view;
    /**
     * Author of the post, parceled through User's own Parcelable methods, so adding a field to
     * User also changes the bytes written here.
     */
    private User user;
    private boolean isQuoted;
    /**
     * Post this one refers to, or null; the parent may itself have a parent, so parceling and
     * toString both walk the whole chain.
     */
    private MediaRyarenga parent;
    private boolean is_pub;

    /**
     * The argument order differs from the parcel order: user comes before the three counters here
     * but after them in writeToParcel, so mapping one list onto the other by position would
     * misplace values.
     */
    public MediaRyarenga(String date, String info, String url_ryarenga, String url_responses, String url_delete,
                         String photo, String photo2, String audio, String video, String photo_meta,
                         String audio_meta, String video_meta, String titre_meta, String desc_meta,
                         String url_meta, String url_comment, User user, String num_comment,
                         String num_like, String num_view, boolean isQuoted, MediaRyarenga parent, boolean is_pub) {
        this.date = date;
        this.info = info;
        this.url_ryarenga = url_ryarenga;
        this.url_responses = url_responses;
        this.url_delete = url_delete;
        this.photo = photo;
        this.photo2 = photo2;
        this.audio = audio;
        this.video = video;
        this.photo_meta = photo_meta;
        this.audio_meta = audio_meta;
        this.video_meta = video_meta;
        this.titre_meta = titre_meta;
        this.desc_meta = desc_meta;
        this.url_meta = url_meta;
        this.url_comment = url_comment;
        this.user = user;
        this.num_comment = num_comment;
        this.num_like = num_like;
        this.num_view = num_view;
        this.isQuoted = isQuoted;
        this.parent = parent;
        this.is_pub = is_pub;
    }

    /**
     * Rebuilds a post by reading every field in the order writeToParcel wrote them; a mismatch in
     * order or type shifts every later value. A user or parent written as null comes back as null
     * from readParcelable.
     */
    protected MediaRyarenga(Parcel in) {
        date = in.readString();
        info = in.readString();
        url_ryarenga = in.readString();
        url_responses = in.readString();
        url_delete = in.readString();
        photo = in.readString();
        photo2 = in.readString();
        audio = in.readString();
        video = in.readString();
        photo_meta = in.readString();
        audio_meta = in.readString();
        video_meta = in.readString();
        titre_meta = in.readString();
        desc_meta = in.readString();
        url_meta = in.readString();
        url_comment = in.readString();
        num_comment = in.readString();
        num_like = in.readString();
        num_view = in.readString();
        user = in.readParcelable(User.class.getClassLoader());
        // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // as true.
        isQuoted = in.readByte() != 0;
        // Reading the parent runs this same constructor again through CREATOR, so a chain of three
        // parents is rebuilt by three nested calls.
        parent = in.readParcelable(MediaRyarenga.class.getClassLoader());
        is_pub = in.readByte() != 0;
    }

    public boolean is_pub() {
        return is_pub;
    }

    public String getDate() {
        return date;
    }

    public String getInfo() {
        return info;
    }

    public String getUrl_ryarenga() {
        return url_ryarenga;
    }

    public String getUrl_responses() {
        return url_responses;
    }

    public String getUrl_delete() {
        return url_delete;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhoto2() {
        return photo2;
    }

    public String getAudio() {
        return audio;
    }

    public String getVideo() {
        return video;
    }

    public String getPhoto_meta() {
        return photo_meta;
    }

    public String getAudio_meta() {
        return audio_meta;
    }

    public String getVideo_meta() {
        return video_meta;
    }

    public String getTitre_meta() {
        return titre_meta;
    }

    public String getDesc_meta() {
        return desc_meta;
    }

    public String getUrl_meta() {
        return url_meta;
    }

    public String getUrl_comment() {
        return url_comment;
    }

    public User getUser() {
        return user;
    }

    public String getNum_comment() {
        return num_comment;
    }

    public String getNum_like() {
        return num_like;
    }

    public String getNum_view() {
        return num_view;
    }

    public boolean isQuoted() {
        return isQuoted;
    }

    public MediaRyarenga getParent() {
        return parent;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so the content-description bitmask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(info);
        dest.writeString(url_ryarenga);
        dest.writeString(url_responses);
        dest.writeString(url_delete);
        dest.writeString(photo);
        dest.writeString(photo2);
        dest.writeString(audio);
        dest.writeString(video);
        dest.writeString(photo_meta);
        dest.writeString(audio_meta);
        dest.writeString(video_meta);
        dest.writeString(titre_meta);
        dest.writeString(desc_meta);
        dest.writeString(url_meta);
        dest.writeString(url_comment);
        dest.writeString(num_comment);
        dest.writeString(num_like);
        dest.writeString(num_view);
        dest.writeParcelable(user, flags);
        dest.writeByte((byte) (isQuoted ? 1 : 0));
        dest.writeParcelable(parent, flags);
        dest.writeByte((byte) (is_pub ? 1 : 0));
    }

    /**
     * Android finds this static field by its exact name to rebuild posts and arrays of posts, and
     * readParcelable uses it for the nested parent.
     */
    public static final Parcelable.Creator<MediaRyarenga> CREATOR = new Parcelable.Creator<MediaRyarenga>() {
        @Override
        public MediaRyarenga createFromParcel(Parcel in) { return new MediaRyarenga(in); }

        @Override
        public MediaRyarenga[] newArray(int size) {
            return new MediaRyarenga[size];
        }
    };

    /**
     * Setters exist only for the six _meta fields; every other field is fixed once the constructor
     * has run.
     */
    public void setPhoto_meta(String photo_meta) {
        this.photo_meta = photo_meta;
    }

    public void setAudio_meta(String audio_meta) {
        this.audio_meta = audio_meta;
    }

    public void setVideo_meta(String video_meta) {
        this.video_meta = video_meta;
    }

    public void setTitre_meta(String titre_meta) {
        this.titre_meta = titre_meta;
    }

    public void setDesc_meta(String desc_meta) {
        this.desc_meta = desc_meta;
    }

    public void setUrl_meta(String url_meta) {
        this.url_meta = url_meta;
    }

    /**
     * User prints through the default Object toString, since User does not override it, and parent
     * prints recursively, so a long chain gives a long string.
     */
    @Override
    public String toString() {
        return "MediaRyarenga{" +
                "date='" + date + '\'' +
                ", info='" + info + '\'' +
                ", url_ryarenga='" + url_ryarenga + '\'' +
                ", url_responses='" + url_responses + '\'' +
                ", url_delete='" + url_delete + '\'' +
                ", photo='" + photo + '\'' +
                ", photo2='" + photo2 + '\'' +
                ", audio='" + audio + '\'' +
                ", video='" + video + '\'' +
                ", photo_meta='" + photo_meta + '\'' +
                ", audio_meta='" + audio_meta + '\'' +
                ", video_meta='" + video_meta + '\'' +
                ", titre_meta='" + titre_meta + '\'' +
                ", desc_meta='" + desc_meta + '\'' +
                ", url_meta='" + url_meta + '\'' +
                ", url_comment='" + url_comment + '\'' +
                ", num_comment='" + num_comment + '\'' +
                ", num_like='" + num_like + '\'' +
                ", num_view='" + num_view + '\'' +
                ", user=" + user +
                ", isQuoted=" + isQuoted +
                ", parent=" + parent +
                '}';
    }
}
