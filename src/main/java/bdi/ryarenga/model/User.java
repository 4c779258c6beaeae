/*
 * Describes a user profile that Android can carry between components as a Parcelable, and that
 * MediaRyarenga embeds as a post's author. Three constructors fill different subsets of the
 * fields; whatever a shorter constructor leaves out stays null, 0 or false. writeToParcel and the
 * Parcel constructor must list the fields in the same order and with the same types, because the
 * values are read back by position.
 */
package bdi.ryarenga.model;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {
    private String name;
    private String firstname;
    private String username;
    private String profil_photo;
    private String desciption;
    private String email;
    private String url_follow;
    private String url_accept;
    private String url_unfollowed;
    /**
     * Counts and points are real ints, unlike the string counters in MediaRyarenga, and are
     * parceled with writeInt and readInt.
     */
    private int num_follower;
    private int num_follow_accepted;
    private int pts;
    private boolean textable;
    private boolean visible;
    private String job;
    private String url_followers;
    private String url_followings;

    /**
     * Full constructor; pts comes right after desciption here, but it is written after the two
     * counts in the parcel.
     */
    public User(String name, String firstname, String username, String profil_photo, String desciption,
                int pts, String email, String url_follow, String url_accept,
                String url_unfollowed, int num_follower, int num_follow_accepted, boolean textable, boolean visible,
                String job, String url_followers, String url_followings) {
        this.name = name;
        this.firstname = firstname;
        this.username = username;
        this.profil_photo = profil_photo;
        this.desciption = desciption;
        this.pts = pts;
        this.email = email;
        this.url_follow = url_follow;
        this.url_accept = url_accept;
        this.url_unfollowed = url_unfollowed;
        this.num_follower = num_follower;
        this.num_follow_accepted = num_follow_accepted;
        this.textable = textable;
        this.visible = visible;
        this.job = job;
        this.url_followers = url_followers;
        this.url_followings = url_followings;
    }

    /**
     * Short form with no URLs, counts, flags or job, so isTextable and isVisible return false and
     * the URL getters return null.
     */
    public User(String name, String firstname, String username, String profil_photo, String desciption,
                int pts, String email) {
        this.name = name;
        this.firstname = firstname;
        this.username = username;
        this.profil_photo = profil_photo;
        this.desciption = desciption;
        this.pts = pts;
        this.email = email;
    }

    /**
     * Same as the short form plus two URLs; url_addfriend is stored as url_follow, so
     * getUrl_follow returns it.
     */
    public User(String name, String firstname, String username, String profil_photo, String desciption,
                int pts, String email, String url_addfriend, String url_accept) {
        this.name = name;
        this.firstname = firstname;
        this.username = username;
        this.profil_photo = profil_photo;
        this.desciption = desciption;
        this.pts = pts;
        this.email = email;
        this.url_follow = url_addfriend;
        this.url_accept = url_accept;
    }

    /**
     * Returns the field called name, which every constructor takes as its first argument.
     */
    public String getLastname() {
        return name;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getUsername() {
        return username;
    }

    public String getProfil_photo() {
        return profil_photo;
    }

    public String getDesciption() {
        return desciption;
    }


    public String getEmail() {
        return email;
    }

    public String getUrl_follow() {
        return url_follow;
    }

    public String getUrl_accept() {
        return url_accept;
    }

    public String getUrl_unfollowed() {
        return url_unfollowed;
    }

    public int getNum_follower() {
        return num_follower;
    }

    public int getNum_follow_accepted() {
        return num_follow_accepted;
    }

    public int getPts() {
        return pts;
    }

    public boolean isTextable() {
        return textable;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getJob() {
        return job;
    }

    public String getUrl_followers() {
        return url_followers;
    }

    public String getUrl_followings() {
        return url_followings;
    }

    @Override
    public int describeContents() {
        // Contains no file descriptors, so the bitmask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(firstname);
        parcel.writeString(username);
        parcel.writeString(profil_photo);
        parcel.writeString(desciption);
        parcel.writeString(email);
        parcel.writeString(url_follow);
        parcel.writeString(url_accept);
        parcel.writeString(url_unfollowed);
        parcel.writeInt(num_follower);
        parcel.writeInt(num_follow_accepted);
        parcel.writeInt(pts);
        // Booleans become a byte, 1 or 0, and the reader treats any nonzero byte as true.
        parcel.writeByte((byte) (textable ? 1 : 0));
        parcel.writeByte((byte) (visible ? 1 : 0));
        parcel.writeString(job);
        parcel.writeString(url_followers);
        parcel.writeString(url_followings);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them.
     */
    protected User(Parcel in) {
        name = in.readString();
        firstname = in.readString();
        username = in.readString();
        profil_photo = in.readString();
        desciption = in.readString();
        email = in.readString();
        url_follow = in.readString();
        url_accept = in.readString();
        url_unfollowed = in.readString();
        num_follower = in.readInt();
        num_follow_accepted = in.readInt();
        pts = in.readInt();
        textable = in.readByte() != 0;
        visible = in.readByte() != 0;
        job = in.readString();
        url_followers = in.readString();
        url_followings = in.readString();
    }

    /**
     * Android looks this up under its exact name, including when MediaRyarenga reads its user with
     * readParcelable.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
