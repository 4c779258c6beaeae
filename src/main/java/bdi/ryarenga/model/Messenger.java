/*
 * Holds one message as a value with no setters: sender, receiver, text, date, a ref string, a
 * photo, its id and a read value, plus a toString for debugging.
 */
package bdi.ryarenga.model;

public class Messenger {
    private String sender;
    private String receiver;
    private String message;
    private String date;
    private String ref;
    /**
     * Stored as an int exactly as passed in; nothing here limits its range.
     */
    private int read;
    private int id;
    private String photo;

    /**
     * The id comes first here although it is declared after the other fields, so callers must keep
     * this argument order.
     */
    public Messenger(int id, String sender, String receiver, String message, String date, String ref,
                     int read, String photo) {
        this.sender = sender;
        this.receiver = receiver;
        this.message = message;
        this.date = date;
        this.ref = ref;
        this.read = read;
        this.id = id;
        this.photo = photo;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }


    public String getRef() {
        return ref;
    }

    public String getPhoto() {
        return photo;
    }

    public int getId() { return id; }

    public int getRead() {
        return read;
    }

    @Override
    public String toString() {
        return "Messenger{" +
                "sender='" + sender + '\'' +
                ", receiver='" + receiver + '\'' +
                ", message='" + message + '\'' +
                ", date='" + date + '\'' +
                ", ref='" + ref + '\'' +
                ", photo='" + photo + '\'' +
                ", id=" + id +
                ", read=" + read +
                '}';
    }
}
